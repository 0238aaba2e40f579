/*
 * Runs SyncDeviceService syncs end to end against the Band from stubs.band and a logged-in account
 * on MiHServerStandIn, both set up by BandKit. A receiver records every SyncMessage the service
 * broadcasts. syncAfterConnect runs the services that a connect causes to be started, and awaitEnd
 * waits for the final message. The tests then check what ended up on the band, in the DataCenter,
 * in the sync log and in alarms and notifications. They also check how a dropped link or a damaged
 * file ends a sync.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SyncLogInfoActivity;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.AlarmReceiver;
import com.quanotra.mih.Utilities.BadgeUtil;
import com.quanotra.mih.Utilities.FloatingViewService;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.FileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncDeviceServiceTest {
    private final BandKit kit = new BandKit();
    /**
     * Filled by the receiver registered in setUp; each sync clears it first so awaitEnd reads only
     * that sync's messages.
     */
    private final List<SyncMessage> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        kit.setUp();
        // Login runs before any connect, so every test runs as a signed-up user.
        kit.login("ann@example.com");
        kit.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The SyncMessage travels as the serializable extra named title.
                messages.add((SyncMessage) intent.getSerializableExtra("title"));
            }
        }, new IntentFilter(SyncDeviceService.BROADCAST_ACTION));
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    /**
     * Matches an explicit intent by its component's class name; an intent without a component
     * never matches.
     */
    private static boolean is(Intent intent, Class<?> service) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName());
    }

    /** Connecting the band makes the app start the floating view and the sync service; runs them. */
    private FloatingViewService syncAfterConnect() throws Exception {
        messages.clear();
        kit.connect();
        List<Intent> started = new ArrayList<>();
        kit.waitFor(() -> {
            // Robolectric records started services instead of running them, so each wait step
            // drains the recorded intents until the sync service's intent appears.
            for (Intent next; (next = shadowOf(kit.app).getNextStartedService()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(i -> is(i, SyncDeviceService.class));
        }, 20);
        FloatingViewService floating = null;
        for (Intent intent : started) {
            if (is(intent, FloatingViewService.class)) {
                // The recorded services are then run in the order they were started, each built
                // with its own intent; the FloatingViewService is returned, or null if none was
                // started.
                floating = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
            } else if (is(intent, SyncDeviceService.class)) {
                Robolectric.buildService(SyncDeviceService.class, intent).create().startCommand(0, 1);
            }
        }
        return floating;
    }

    private SyncMessage awaitEnd() throws InterruptedException {
        // DATA_CRASH is not treated as an end, so the wait continues past it for up to 60 s, and
        // the last message received is the result.
        kit.waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1) != SyncMessage.DATA_CRASH, 60);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void syncFetchesSavesAndDeletesFilesAndPushesTheUsersFiles() throws Exception {
        // TimeIntervalSince1970 is subtracted from the Unix seconds to count on the band's clock
        // scale; the check below allows 60 s of drift.
        long hostClock = System.currentTimeMillis() / 1000 - QuanotraAttributes.TimeIntervalSince1970;
        kit.band.putFile(0x01, "ACT170714060000", kit.band.file(0x01, "A0001"));
        FloatingViewService floating = syncAfterConnect();

        assertEquals(SyncMessage.SYNC_SUCCESS, awaitEnd());
        assertTrue(Math.abs(kit.band.clock() - hostClock) < 60);
        DataCenter dataCenter = MyParameters.getInstance().getDataCenter();
        // The DataCenter stores three activity files, and the band still holds three afterwards,
        // so every activity file was fetched and none was deleted.
        assertEquals(3, dataCenter.getFitFileInfoList(FileType.ACTIVITY.getValue()).length);
        assertEquals(1, dataCenter.getFitFileInfoList(FileType.MONITOR.getValue()).length);
        assertEquals(1, dataCenter.getFitFileInfoList(FileType.SLEEP.getValue()).length);
        // monitoring and sleep older than a week leave the band; activities stay (the setting is off)
        assertTrue(kit.band.fileNames(0x02).isEmpty());
        assertTrue(kit.band.fileNames(0x05).isEmpty());
        assertEquals(3, kit.band.fileNames(0x01).size());
        assertFalse(kit.band.fileNames(0x06).isEmpty());
        assertFalse(kit.band.fileNames(0x07).isEmpty());
        // the floating view service shows the progress
        WindowManager windows = (WindowManager) floating.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The view added last to the window manager is taken to be the floating progress view.
        View bar = views.get(views.size() - 1);
        assertTrue(((ProgressBar) bar.findViewById(R.id.pop_progress)).getProgress() > 0);

        // the EPO reminder is set for the new data's expiry, the end of its last six-hour segment (GPS
        // hour, 3 bytes, leading each 72-byte record); its alarm notifies and badges the icon
        byte[] epo = kit.band.file(0x07, "EPO");
        // Each record is 72 bytes, so the last one starts 72 bytes from the end; its first three
        // bytes form a little-endian hour, so 0x10 0x27 0x00 gives 10000.
        int last = epo.length - 72;
        long lastHour = (epo[last] & 0xFF) | (epo[last + 1] & 0xFF) << 8 | (epo[last + 2] & 0xFF) << 16;
        AlarmManager alarms = (AlarmManager) kit.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm reminderAlarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger is six hours past that hour, in ms, plus a fixed offset; for hour 10000 that
        // is 10006 × 3600000 = 36021600000 plus the constant.
        assertEquals((lastHour + 6) * 3600000L + 315964800000L, reminderAlarm.getTriggerAtMs());
        Intent alarm = shadowOf(reminderAlarm.operation).getSavedIntent();
        BadgeUtil.getInstance().setApplicationContext(kit.app);
        // The alarm's saved intent is delivered to AlarmReceiver directly, after BadgeUtil gets
        // the application context.
        new AlarmReceiver().onReceive(kit.app, alarm);
        NotificationManager notifications = (NotificationManager) kit.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification("MIH", EpoProcessor.EPO_NOTIFICATION_ID);
        assertEquals(kit.app.getString(R.string.NOTIFICATION_CONNECT_DEVICE_UPDATE_GPS_FIX_ACCELERATOR), shadowOf(reminder).getContentText());
        List<Intent> sent = shadowOf(kit.app).getBroadcastIntents();
        // The last broadcast sent carries badge_count 1.
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void aSyncSetsTheBandsClockAndTimeZoneFirst() throws Exception {
        kit.connect();
        // the user has travelled since the band connected
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Asia/Taipei is UTC+8 without daylight saving, so the band must end with 8 × 3600 = 28800
        // s; the finally block restores the default zone for later tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Taipei"));
        try {
            messages.clear();
            // The service is started directly on the existing connection instead of waiting for
            // the connect to start it.
            Robolectric.buildService(SyncDeviceService.class).create().startCommand(0, 1);
            awaitEnd();
            assertEquals(8 * 3600, kit.band.timeZoneOffset());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSecondSyncSkipsSyncedFilesPassesEmptyListsAndRefusesADamagedFile() throws Exception {
        kit.band.putFile(0x01, "ACT170714060000", kit.band.file(0x01, "A0001"));
        syncAfterConnect();
        awaitEnd();
        // Bytes that are not a FIT file, stored under a new activity name, make the second sync
        // fail.
        kit.band.putFile(0x01, "ACT170715060000", "not a FIT file".getBytes());
        messages.clear();
        Robolectric.buildService(SyncDeviceService.class).create().startCommand(0, 2);
        assertEquals(SyncMessage.SOMETHING_WENT_WORN, awaitEnd());

        // The sync log screen shows one line per file: the first sync's file and the empty types
        // are skipped, and the new file fails its integrity check.
        String log = Robolectric.buildActivity(SyncLogInfoActivity.class).setup().get().<TextView>findViewById(R.id.syncLogTextView).getText().toString();
        assertTrue(log.contains("ACT170714060000 SKIP success"));
        assertTrue(log.contains("MONITOR EMPTY SKIP success"));
        assertTrue(log.contains("SLEEP EMPTY SKIP success"));
        assertTrue(log.contains("ACT170715060000 INTEGRITY CHECK fail"));
        // the damaged file is neither stored nor deleted from the band
        assertEquals(3, MyParameters.getInstance().getDataCenter().getFitFileInfoList(FileType.ACTIVITY.getValue()).length);
        assertNotNull(kit.band.file(0x01, "ACT170715060000"));
    }

    @Test
    public void aLinkLostMidSyncEndsTheSync() throws Exception {
        syncAfterConnect();
        // Waits until type 0x06 files appear on the band before dropping the link, so the drop
        // lands in the middle of the sync.
        kit.waitFor(() -> !kit.band.fileNames(0x06).isEmpty(), 30);
        kit.band.dropLink();
        assertEquals(SyncMessage.SOMETHING_WENT_WORN, awaitEnd());
        // the files after the goals were not fetched
        assertNull(MyParameters.getInstance().getDataCenter().getFitFileInfoList(FileType.SLEEP.getValue()));
        assertFalse(kit.band.fileNames(0x05).isEmpty());
    }

    @Test
    public void theFloatingViewStoppedBeforeItsMessageTimesOutStaysStopped() {
        Intent status = new Intent(kit.app, FloatingViewService.class);
        status.putExtra("message", kit.app.getString(R.string.OTHERS_SYNC_STATUS_SOMETHING_WENT_WRONG));
        status.putExtra("isProgressVisible", true);
        // The service is destroyed right after it starts, before its message's delayed work can
        // run.
        Robolectric.buildService(FloatingViewService.class, status).create().startCommand(0, 1).destroy();
        // Advancing the looper by 6 s runs that delayed work after destroy, and the test passes as
        // long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}
