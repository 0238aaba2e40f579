/*
 * Robolectric tests of the first screen. A plain launch runs the application's start-up, which
 * creates the local database and leaves no stored account, and the buttons and version label show
 * fixed texts. A second launch follows the signed-in setup helper and the removal of weight.fit:
 * the screen still ends with no stored account, and a "Login_FB_UNCOMPLETED" broadcast then sends
 * it to device search.
 */
package com.quanotra.mih.Controllers.Login;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity;
import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {

    @Test
    public void appStartsOnTheLoginScreen() {
        // Building the activity also runs the Application's onCreate, which the next asserts rely
        // on.
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();

        // the Application's onCreate ran: data folder, database and no stored account
        MyParameters app = MyParameters.getInstance();
        assertTrue(new File(CommonDefine.getDataFileRootPath(), "mihLocal.db").exists());
        assertNull(app.getLoginMgr().getExistLoginAccount());

        assertEquals("Log In", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Sign up with Email", ((Button) activity.findViewById(R.id.btn_signup_email)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.login_version_name)).getText().toString());
    }

    @Test
    public void aSocialLoginAfterAFailedAutoLoginLeavesTheLoginScreen() throws Exception {
        SignedInHelper.setUp();
        // weight.fit is removed before the screen starts; the assert below shows the screen then
        // holds no stored account.
        new File(CommonDefine.getDataFileRootPath(), "weight.fit").delete();
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertNull(MyParameters.getInstance().getLoginMgr().getExistLoginAccount());

        // the Facebook login ends with an account whose sign-up is not complete yet
        activity.sendBroadcast(new Intent("Login_FB_UNCOMPLETED"));
        // The broadcast is only delivered to registered receivers when the main looper runs, so it
        // is idled before the next activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(SearchingDeviceCategoryActivity.class.getName(), Ui.next(activity));
    }
}
