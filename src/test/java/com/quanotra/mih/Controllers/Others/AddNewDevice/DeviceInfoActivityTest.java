package com.quanotra.mih.Controllers.Others.AddNewDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.SyncDevice.BandKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private final BandKit kit = new BandKit();

    @Before
    public void setUp() {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    private static String row(ViewGroup list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.nameTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.valueTextView)).getText();
    }

    @Test
    public void deviceInfoShowsTheBandsFirmwareVersions() throws Exception {
        // the first connect fetches the band's device file
        kit.connect();
        kit.waitFor(() -> Mercury.getFirmwareVersions().size() == 4, 10);

        Mercury settings = Robolectric.buildActivity(Mercury.class).setup().get();
        View deviceInfo = settings.findViewById(R.id.deviceInfoLayout);
        assertEquals(View.VISIBLE, deviceInfo.getVisibility());
        deviceInfo.performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, started).setup().get();

        ViewGroup list = info.findViewById(R.id.versionListLayout);
        assertEquals("MCU 0.0.02.07", row(list, 0));
        assertEquals("GPS 0.0.01.02", row(list, 1));
        assertEquals("OHR 0.0.01.01", row(list, 2));
        assertEquals("BLE 0.0.01.42", row(list, 3));
        assertEquals("SKU 750", row(list, 4));
        assertEquals("Serial number 2026000123", row(list, 5));
        // no update known (the firmware check needs HttpUtils' POST DATA mended)
        assertEquals(View.GONE, info.findViewById(R.id.updateLayout).getVisibility());
    }
}
