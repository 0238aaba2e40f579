/*
 * Follows a band's firmware from the first connect to the update mail. BandKit connects the band,
 * and the device file it fetches fills Mercury's firmware versions. A server sync then learns of
 * newer firmware from MiHServerStandIn. The more menu, the launcher badge, the band settings
 * screen and the device info screen are then checked in turn. The waits poll state read through
 * Mercury's static calls, so these steps must run in this order.
 */
package com.quanotra.mih.Controllers.Others.AddNewDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.OthersActivity;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.SyncDevice.BandKit;
import com.quanotra.mih.Utilities.SyncServer.SyncServerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MiHServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    /**
     * One kit per test instance; setUp and tearDown bracket every test, so no connection or login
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
     * Joins a row's name and value with one space, so the expected strings read as "label value".
     */
    private static String row(ViewGroup list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.nameTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.valueTextView)).getText();
    }

    @Test
    public void deviceInfoShowsTheBandsFirmwareAndMailsTheUpdateLink() throws Exception {
        kit.login("eve@example.com");
        // the first connect fetches the band's device file
        kit.connect();
        // A count of four means the device file has listed all four firmware parts shown later in
        // the device info list.
        kit.waitFor(() -> Mercury.getFirmwareVersions().size() == 4, 10);
        // the end of the sync it starts asks the server replacement for newer firmware
        SyncServerServiceTest.runSync(kit.app);
        kit.waitFor(Mercury::hasNewFirmwareVersion, 15);
        // the more menu's band row shows it as new; the launcher badge counts the one update once
        ListView rows = Robolectric.buildActivity(OthersActivity.class).setup().get().findViewById(R.id.morefunclist);
        // Idling the main looper after the selection runs the pending layout, so the band row is
        // bound before the broadcasts are read.
        rows.setSelection(rows.getCount() - 1); // scrolled down to the band row
        shadowOf(Looper.getMainLooper()).idle();
        int badge = -1;
        // All broadcasts are scanned and the last badge update wins; if none was sent, badge stays
        // -1 and the check fails.
        for (Intent sent : shadowOf(kit.app).getBroadcastIntents()) {
            if (sent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                badge = sent.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(1, badge);

        Mercury settings = Robolectric.buildActivity(Mercury.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.newTextView).getVisibility());
        View deviceInfo = settings.findViewById(R.id.deviceInfoLayout);
        assertEquals(View.VISIBLE, deviceInfo.getVisibility());
        deviceInfo.performClick();
        // The intent captured from the band settings screen is reused, so DeviceInfoActivity gets
        // exactly the extras that screen passes.
        Intent started = shadowOf(settings).getNextStartedActivity();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, started).setup().get();

        ViewGroup list = info.findViewById(R.id.versionListLayout);
        assertEquals("MCU 0.0.02.07", row(list, 0));
        assertEquals("GPS 0.0.01.02", row(list, 1));
        assertEquals("OHR 0.0.01.01", row(list, 2));
        assertEquals("BLE 0.0.01.42", row(list, 3));
        assertEquals("SKU 750", row(list, 4));
        assertEquals("Serial number 2026000123", row(list, 5));
        View update = info.findViewById(R.id.updateLayout);
        assertEquals(View.VISIBLE, update.getVisibility());
        // Pressing install hides the update panel at once, but the mail arrives later, hence the
        // wait for a link ending in .bin. String.valueOf turns a link that is not there yet into
        // "null" rather than throwing.
        info.findViewById(R.id.installButton).performClick();
        assertEquals(View.GONE, update.getVisibility());
        kit.waitFor(() -> String.valueOf(MiHServerStandIn.lastLink("eve@example.com")).endsWith(".bin"), 10);
    }
}
