/*
 * Runs the Add Device flow against the band that BandKit provides. Others opens the category
 * screen, the first row there opens SearchingDeviceActivity, and its Next button starts the scan.
 * Main-looper time is then advanced so the scan can finish, and the screen's title and code text
 * are read. The first test confirms the code, pairs, hands the result back to the category screen
 * and finds the band listed in Others. The other tests scan with only GPS location enabled and
 * with the band shut down.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.OthersActivity;
import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.Feature;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.band.Band;

@RunWith(RobolectricTestRunner.class)
public class SearchingDeviceActivityTest {
    /**
     * Each test instance gets its own kit; setUp and tearDown bracket every test so no band state
     * carries over.
     */
    private final BandKit kit = new BandKit();

    @Before
    public void setUp() {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    /**
     * These are set by openSearch and read when the search's result is handed back, so openSearch
     * must run before that hand-back.
     */
    private Activity categories;
    private Intent search;

    /** Others → Add Device, as a signed-in user opens it. */
    private Intent addDevice() throws Exception {
        // The Others screen is built for a signed-in account, so the sign-in runs first.
        SignedInHelper.setUp();
        OthersActivity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        ListView rows = others.findViewById(R.id.morefunclist);
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row is checked and the matching one clicked; if none matches, nothing starts
            // and the method returns null.
            if ("AddNewDevice".equals(((Feature) rows.getItemAtPosition(i)).classname)) shadowOf(rows).performItemClick(i);
        }
        return shadowOf(others).getNextStartedActivity();
    }

    /** The device category screen that the intent opens, its band row, and the search started. */
    private SearchingDeviceActivity openSearch(Intent start) {
        categories = Robolectric.buildActivity(SearchingDeviceCategoryActivity.class, start).setup().get();
        ListView list = categories.findViewById(R.id.searchingDeviceCategoryListView);
        // Row 0 is the band category, which starts SearchingDeviceActivity.
        shadowOf(list).performItemClick(0);
        search = shadowOf(categories).getNextStartedActivity();
        SearchingDeviceActivity activity = Robolectric.buildActivity(SearchingDeviceActivity.class, search).setup().get();
        // Pressing Next starts the scan; without it no search runs.
        activity.findViewById(R.id.button_next).performClick();
        return activity;
    }

    /** The identity code the search shows once it found the band, as the user compares it with the band's. */
    public static String shownCode(Intent category) {
        // The method is static but openSearch uses instance fields, so a throwaway instance runs
        // it; the band comes from the calling test's kit, which that test sets up and tears down.
        SearchingDeviceActivity activity = new SearchingDeviceActivityTest().openSearch(category);
        // Fourteen seconds of looper time lets the delayed scan callbacks run without real
        // waiting.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        return code(activity);
    }

    private static String code(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_steps)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_description)).getText().toString();
    }

    @Test
    public void scanListsTheBandAndPairingStoresIt() throws Exception {
        SearchingDeviceActivity activity = openSearch(addDevice());
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        // a new band: the code it advertises is shown for the user to confirm
        assertEquals(activity.getString(R.string.OTHER_PLEASE_CHECK), title(activity));
        // %04d pads the PIN to four digits, so a PIN of 7 would show as 0007.
        assertEquals(String.format("%04d", Band.PIN), code(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_yes).getVisibility());

        activity.findViewById(R.id.button_yes).performClick();
        // Pairing does not finish within the click, so the test polls until the title shows the
        // paired message.
        kit.waitFor(() -> title(activity).equals(activity.getString(R.string.OTHERS_PAIRED_MSG)), 20);
        activity.findViewById(R.id.button_next).performClick();

        // Next after pairing closes the search screen.
        assertTrue(activity.isFinishing());
        BleHelper bleHelper = BleHelper.getInstance();
        assertEquals(Band.ADDRESS, bleHelper.getLastMercuryAddress());
        assertTrue(bleHelper.hasDownloadMercuryDeviceFit());
        // back on the category screen, the band gets its row in Others
        shadowOf(categories).receiveResult(search, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        OthersActivity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        ListView rows = others.findViewById(R.id.morefunclist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) names.add(((Feature) rows.getItemAtPosition(i)).classname);
        // The list itself is the failure message, so a missing row shows what was there instead.
        assertTrue(names.toString(), names.contains("Mercury"));
    }

    @Test
    public void scanRunsWithLocationOnGpsOnly() throws Exception {
        LocationManager location = (LocationManager) kit.app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off only GPS remains, and the scan must still find the band
        // and show its code.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(String.format("%04d", Band.PIN), shownCode(addDevice()));
    }

    @Test
    public void aFailedScanShowsTheAppsMessage() throws Exception {
        // A band that is shut down never answers, so the scan ends with the not-found dialog.
        kit.band.shutdown();
        SearchingDeviceActivity activity = openSearch(addDevice());
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        // The dialog's own message view holds the app's text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
        assertEquals(activity.getString(R.string.DIALOG_PAIRING_DEVICE_NOT_FOUND), message.getText().toString());
        // After the failure the title asks the user to turn Bluetooth on.
        assertEquals(activity.getString(R.string.DIALOG_BLE_TURN_ON), title(activity));
    }
}
