/*
 * Robolectric tests of the "more" screen for a signed-in user. One test walks every adapter row:
 * it records each Feature classname, clicks each non-divider row and checks the activity each
 * click starts. It then opens device search from its Intent and backs out of it. Finally it runs
 * the Logout screen, which starts login, finishes and clears the stored account. The other test
 * checks that back with the drawer open does not leave the screen.
 */
package com.quanotra.mih.Controllers.Others;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.Controllers.Others.Logout.LogoutActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity;
import com.quanotra.mih.Models.Feature;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OthersActivityTest {

    @Test
    public void listsTheFeaturesOpensEachAndLogsOut() throws Exception {
        // Prepares a signed-in account; the final assert shows logout clearing it.
        SignedInHelper.setUp();
        OthersActivity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        ListView list = others.findViewById(R.id.morefunclist);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        int logout = -1;
        Intent addDevice = null;
        // Rows with an empty classname are dividers and start nothing, so only the other rows are
        // clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = ((Feature) adapter.getItem(i)).classname;
            rows.add(name);
            if (name.isEmpty()) continue; // dividers
            shadowOf(list).performItemClick(i);
            // Each click starts exactly one activity, read here before the next click.
            Intent next = shadowOf(others).getNextStartedActivity();
            opened.add(next.getComponent().getShortClassName());
            if (name.equals("AddNewDevice")) addDevice = next;
            // Ends as the index of the last non-divider row, which is Logout.
            logout = i;
        }
        // featurelist.xml's rows, with a divider (no class name) where the group changes
        assertEquals("[Profile, DailyGoal, Vo2Max, Interval, , PushNotificationType, Units, , AddNewDevice, , TermsAndPolicy, Logout]",
                rows.toString());
        // Short class names are relative to the app package; nine entries, one for each
        // non-divider row, in list order.
        assertEquals("[.Controllers.Others.Profile.ProfileActivity, .Controllers.Others.DailyGoal.DailyGoalActivity, "
                + ".Controllers.Others.Vo2Max.Vo2MaxActivity, .Controllers.Others.Interval.IntervalActivity, .Controllers.Others.PushNotificationType.PushNotificationTypeActivity, "
                + ".Controllers.Others.Units.UnitsActivity, .Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity, "
                + ".Controllers.Others.TermsAndPolicy.TermsAndPolicyActivity, .Controllers.Others.Logout.LogoutActivity]", opened.toString());

        // Add Device opens the band search in its normal flow, which the back arrow leaves
        SearchingDeviceCategoryActivity search = Robolectric.buildActivity(SearchingDeviceCategoryActivity.class, addDevice).setup().get();
        // Back on the search screen opened from settings finishes it rather than moving within the
        // search flow.
        search.onBackPressed();
        assertTrue(search.isFinishing());

        // The row is clicked a second time so the started Intent can be run in a real
        // LogoutActivity.
        shadowOf(list).performItemClick(logout);
        Intent toLogout = shadowOf(others).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), toLogout.getComponent().getClassName());
        LogoutActivity out = Robolectric.buildActivity(LogoutActivity.class, toLogout).setup().get();
        // Logout starts the login screen and finishes itself in the same setup pass.
        assertEquals(LoginMainActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(out.isFinishing());
        assertNull(MyParameters.getInstance().getLoginMgr().getExistLoginAccount());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() throws Exception {
        SignedInHelper.setUp();
        OthersActivity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        DrawerLayout drawer = others.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer is open at once without idling the looper.
        drawer.openDrawer(GravityCompat.START, false);
        others.onBackPressed();
        assertFalse(others.isFinishing());
        // No activity was started, which together with not finishing shows that back only closed
        // the drawer.
        assertNull(shadowOf(others).getNextStartedActivity());
    }
}
