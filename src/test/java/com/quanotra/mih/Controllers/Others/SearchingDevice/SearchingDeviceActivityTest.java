package com.quanotra.mih.Controllers.Others.SearchingDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.SyncDevice.BandKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.band.Band;

@RunWith(RobolectricTestRunner.class)
public class SearchingDeviceActivityTest {
    private final BandKit kit = new BandKit();

    @Before
    public void setUp() {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    private SearchingDeviceActivity openSearch() {
        Intent start = new Intent().putExtra("FLOW", SearchingDeviceFlow.NORMAL.getValue());
        Activity categories = Robolectric.buildActivity(SearchingDeviceCategoryActivity.class, start).setup().get();
        ListView list = categories.findViewById(R.id.searchingDeviceCategoryListView);
        shadowOf(list).performItemClick(0);
        Intent search = shadowOf(categories).getNextStartedActivity();
        SearchingDeviceActivity activity = Robolectric.buildActivity(SearchingDeviceActivity.class, search).setup().get();
        activity.findViewById(R.id.button_next).performClick();
        return activity;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_description)).getText().toString();
    }

    @Test
    public void scanListsTheBandAndPairingStoresIt() throws Exception {
        SearchingDeviceActivity activity = openSearch();
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        // a new band: its identity code is shown for the user to confirm
        assertEquals(activity.getString(R.string.OTHER_PLEASE_CHECK), title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_yes).getVisibility());

        activity.findViewById(R.id.button_yes).performClick();
        kit.waitFor(() -> title(activity).equals(activity.getString(R.string.OTHERS_PAIRED_MSG)), 20);
        activity.findViewById(R.id.button_next).performClick();

        assertTrue(activity.isFinishing());
        BleHelper bleHelper = BleHelper.getInstance();
        assertEquals(Band.ADDRESS, bleHelper.getLastMercuryAddress());
        assertTrue(bleHelper.hasDownloadMercuryDeviceFit());
    }

    @Test
    public void aFailedScanShowsTheAppsMessage() {
        kit.band.shutdown();
        SearchingDeviceActivity activity = openSearch();
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
        assertEquals(activity.getString(R.string.DIALOG_PAIRING_DEVICE_NOT_FOUND), message.getText().toString());
        assertEquals(activity.getString(R.string.DIALOG_BLE_TURN_ON), title(activity));
    }
}
