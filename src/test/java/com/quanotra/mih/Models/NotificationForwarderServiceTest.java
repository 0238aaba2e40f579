/*
 * Drives NotificationForwarderService end to end. BleHelper connects to the Band from stubs.band,
 * and the per-app switches are written to the push-notification preferences. Notifications are
 * then posted to the service and checked against the band's list of received ones. idle pumps the
 * main looper on real time, and every connect and send here waits on it. A new Band is made for
 * each test and shut down afterwards.
 */
package com.quanotra.mih.Models;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableString;
import android.service.notification.StatusBarNotification;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.ConnectedCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubs.band.Band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification forwarding from the listener service through BleHelper to the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationForwarderServiceTest {
    /**
     * JUnit creates a new test instance for each method, so every test gets its own Band, which
     * tearDown releases.
     */
    private final Band band = new Band();

    @After
    public void tearDown() {
        band.shutdown();
    }

    /**
     * Loops on wall-clock time, not on the looper's clock, draining the main looper every 10 ms so
     * work posted to it while the test sleeps still runs; 2000 gives about 200 passes.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds a notification as posted by pkg, used both as package and as op package, with id 1,
     * no tag, and plain String title and text in the extras.
     */
    private static StatusBarNotification posted(String pkg, String title, String text) {
        Notification n = new Notification();
        n.extras.putString(Notification.EXTRA_TITLE, title);
        n.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aChosenAppsNotificationReachesTheBandOthersDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The connect and scan permissions are granted before any Bluetooth call is made.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        band.install(app);
        final boolean[] connected = {false};
        BleHelper.getInstance().setApplicationContext(app);
        // The callback only records whether the connect ended without an error; the result arrives
        // while the looper is pumped, so the check comes after idle.
        BleHelper.getInstance().connect(Band.ADDRESS, new ConnectedCallback() {
            @Override
            public void onConnectedDevice(Error error, com.quanotra.ble.QuanotraBleDevice device) {
                connected[0] = error == null;
            }
        });
        idle(2000);
        assertTrue(connected[0]);

        // the notification types screen's choice: WhatsApp on, Twitter off
        app.getSharedPreferences(app.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_DB), 0).edit()
                .putBoolean(app.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP), true)
                .putBoolean(app.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER), false)
                .commit();
        // The service is created only after the switches are stored; commit, unlike apply, writes
        // before returning.
        ServiceController<NotificationForwarderService> service =
                Robolectric.buildService(NotificationForwarderService.class).create().startCommand(0, 1);

        // Three apps are posted: WhatsApp switched on, Twitter switched off, and one with no
        // stored switch at all; only the first may reach the band.
        service.get().onNotificationPosted(posted("com.whatsapp", "Bob", "Lunch at noon?"));
        service.get().onNotificationPosted(posted("com.twitter.android", "Tweet", "not for the band"));
        service.get().onNotificationPosted(posted("com.example.other", "Other", "not for the band"));
        idle(2000);
        List<Band.Notification> shown = band.notifications();
        // Exactly one notification arrives, with the package as appId and the title and text
        // unchanged.
        assertEquals(1, shown.size());
        assertEquals("com.whatsapp", shown.get(0).appId);
        assertEquals("Bob", shown.get(0).title);
        assertEquals("Lunch at noon?", shown.get(0).message);

        // the logout's stop request ends forwarding
        service.withIntent(new Intent(app, NotificationForwarderService.class).putExtra("stopService", false)).startCommand(0, 2);
        // The stop intent, sent with start id 2, reaches the same service instance; the count
        // staying at 1 shows that the later WhatsApp post is dropped.
        service.get().onNotificationPosted(posted("com.whatsapp", "Bob", "Are you there?"));
        idle(1000);
        assertEquals(1, band.notifications().size());
    }

    @Test
    public void aStyledTitleAndTextReachTheBandWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        band.install(app);
        BleHelper.getInstance().setApplicationContext(app);
        BleHelper.getInstance().connect(Band.ADDRESS, new ConnectedCallback() {
            @Override
            public void onConnectedDevice(Error error, com.quanotra.ble.QuanotraBleDevice device) {
            }
        });
        idle(2000);
        app.getSharedPreferences(app.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_DB), 0).edit()
                .putBoolean(app.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP), true).commit();
        // Only WhatsApp is switched on here; the service instance is taken directly because no
        // stop request follows.
        NotificationForwarderService service = Robolectric.buildService(NotificationForwarderService.class).create().startCommand(0, 1).get();

        // messaging apps post styled text
        StatusBarNotification sbn = posted("com.whatsapp", null, null);
        // The title and text are replaced with SpannableString values, and the test expects them
        // to reach the band as the same plain text.
        sbn.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Bob"));
        sbn.getNotification().extras.putCharSequence(Notification.EXTRA_TEXT, new SpannableString("Lunch at noon?"));
        service.onNotificationPosted(sbn);
        idle(2000);
        List<Band.Notification> shown = band.notifications();
        // The list is read before disconnecting, and the 500 ms idle lets the disconnect run
        // before tearDown shuts the band down.
        BleHelper.getInstance().disconnectDevice();
        idle(500);
        assertEquals(1, shown.size());
        assertEquals("Bob", shown.get(0).title);
        assertEquals("Lunch at noon?", shown.get(0).message);
    }
}
