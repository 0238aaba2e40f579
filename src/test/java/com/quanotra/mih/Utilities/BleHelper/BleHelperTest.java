/*
 * Tests BleHelper against the Band from stubs.band, with BandKit giving each test fresh singletons
 * and a connected band. One test fetches today's monitoring file and then reads live totals. The
 * other checks that the wake lock follows the link's state through a drop and a reconnect.
 */
package com.quanotra.mih.Utilities.BleHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.BandKit;
import com.quanotra.miofit.FileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {
    /**
     * BandKit holds the per-test state, so setUp and tearDown must bracket every test to keep the
     * BleHelper singleton from being shared.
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

    @Test
    public void todaysMonitoringAndTheLiveTotalsComeFromTheBand() throws Exception {
        // The name is MON, then today as yyMMdd, then six zeros; the content of an existing
        // monitoring file is copied under it, so only the name marks it as today's.
        String today = "MON" + new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + "000000";
        kit.band.putFile(0x02, today, kit.band.file(0x02, "MON170714024000"));
        BleHelper bleHelper = kit.connect();
        List<Intent> results = new ArrayList<>();
        // The receiver is registered before the fetch so the result broadcast cannot be missed;
        // only intents carrying FETCH_TODAY_MONITORING are kept.
        kit.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(BleHelper.FETCH_TODAY_MONITORING)) {
                    results.add(intent);
                }
            }
        }, new IntentFilter(BleHelper.BROADCAST_ACTION));

        bleHelper.fetchTodayMonitoringFile();
        kit.waitFor(() -> !results.isEmpty(), 20);
        assertTrue(results.get(0).getBooleanExtra(BleHelper.FETCH_TODAY_MONITORING, false));
        FitFileInfo[] stored = MyParameters.getInstance().getDataCenter().getFitFileInfoList(FileType.MONITOR.getValue());
        // The first stored monitoring entry is the fetched file, kept under its band name plus
        // .fit.
        assertEquals(today + ".fit", stored[0].path);

        AtomicReference<InstantaneousData> live = new AtomicReference<>();
        // A true return only means the request was accepted; the data arrives later through the
        // consumer, hence the wait.
        assertTrue(bleHelper.setInstantaneousAvailability(true, live::set));
        kit.waitFor(() -> live.get() != null, 10);
        // The accumulated step count must equal element 1 of the band's activity totals.
        assertEquals(kit.band.activity()[1], live.get().accumulateSteps);
    }

    @Test
    public void aLostLinkLetsThePhoneSleepUntilTheBandIsBack() throws Exception {
        BleHelper bleHelper = kit.connect();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The band is silenced before the drop so it stays away until it is unsilenced; the wake
        // lock must be released once the disconnect is seen and held again after the reconnect.
        kit.band.setSilent(true);
        kit.band.dropLink();
        kit.waitFor(() -> !bleHelper.isDeviceConnected(), 10);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        kit.band.setSilent(false);
        kit.waitFor(bleHelper::isDeviceConnected, 30);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
