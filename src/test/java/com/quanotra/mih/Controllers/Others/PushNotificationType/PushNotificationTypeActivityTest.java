/*
 * Checks the push-notification screen: turning one app's switch off is broadcast to the forwarder
 * and is remembered when the screen opens again. Before the screen is built, the test grants two
 * phone permissions, installs a package named by the first entry of that app's package-name array,
 * and lists NotificationForwarderService as an enabled notification listener. switchOf then finds
 * a row by its name string resource and builds the row's view to reach its switch.
 */
package com.quanotra.mih.Controllers.Others.PushNotificationType;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.quanotra.mih.Models.NotificationForwarderService;
import com.quanotra.mih.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTypeActivityTest {

    /**
     * Only rows of type ITEM_APP are matched, so header rows of other types are skipped. getView
     * gets no view to recycle, so the row it returns is built fresh from the adapter's item and
     * shows that item's current state.
     */
    private static SwitchCompat switchOf(PushNotificationTypeActivity a, int nameId) {
        ListView list = a.findViewById(R.id.push_notification_app_listview);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppListAdapter.AppListItem item = (AppListAdapter.AppListItem) adapter.getItem(i);
            if (item.getItemType() == AppListAdapter.ItemType.ITEM_APP && item.getAppNameStringID() == nameId) {
                View row = adapter.getView(i, null, list);
                return (SwitchCompat) row.findViewById(R.id.push_notification_switch);
            }
        }
        // The message uses the row's displayed name, so a missing app is easy to spot.
        throw new AssertionError("no row for " + a.getString(nameId));
    }

    @Test
    public void chosenAppsAreKeptAndTheForwarderIsTold() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        // the app is installed and the forwarder has notification access
        PackageInfo twitterApp = new PackageInfo();
        // Only the array's first package name is installed, and that is enough for the row to be
        // enabled, as the next assert checks.
        twitterApp.packageName = app.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_TWITTER)[0];
        shadowOf(app.getPackageManager()).installPackage(twitterApp);
        // The secure setting holds flattened component names, package and class joined by a slash,
        // so this line gives the forwarder notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationForwarderService.class).flattenToString());
        PushNotificationTypeActivity screen = Robolectric.buildActivity(PushNotificationTypeActivity.class).setup().get();
        SwitchCompat twitter = switchOf(screen, R.string.OTHERS_PUSH_NOTIFICATIONS_TWITTER);
        assertTrue(twitter.isEnabled());
        assertTrue("apps are forwarded until turned off", twitter.isChecked());
        // The click turns the checked switch off.
        twitter.performClick();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the one this click caused.
        Intent told = sent.get(sent.size() - 1);
        assertEquals("com.quanotra.mih.PUSH_NOTIFICATION_SETTING", told.getAction());
        // With a default of true, the assert fails both when the extra is true and when it is
        // missing.
        assertFalse(told.getBooleanExtra("isForwarded", true));
        // The app is named by its package-name array resource, not by a package string.
        assertEquals(R.array.ID_STRING_ARRAY_PACKAGENAME_TWITTER, told.getIntExtra("PackageNameStringID", 0));

        // A fresh activity has to read the choice back from storage.
        PushNotificationTypeActivity again = Robolectric.buildActivity(PushNotificationTypeActivity.class).setup().get();
        assertFalse(switchOf(again, R.string.OTHERS_PUSH_NOTIFICATIONS_TWITTER).isChecked());
        // Another app is still on, so only the clicked switch changed.
        assertTrue(switchOf(again, R.string.OTHERS_PUSH_NOTIFICATIONS_SKYPE).isChecked());
    }
}
