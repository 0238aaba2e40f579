/*
 * Checks what the launcher does with a stored login. After one email login, a new launcher goes
 * straight to the dashboard and finishes itself. Deleting the account's weight.fit makes the next
 * launcher show the login-failed message, start nothing and clear the stored account, so a later
 * launcher stays on screen. The Facebook buttons, directly or through the email login screen, lead
 * to activities in the com.facebook package.
 */
package com.quanotra.mih.Controllers.Login;

import android.content.Intent;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Before
    public void server() throws Exception {
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
    }

    @Test
    public void secondStartGoesToTheDashboardUntilLogoutClearsTheAccount() throws Exception {
        Ui.account("ann@example.com", "secret1", Ui.WITH_PROFILE);
        assertEquals(DashboardActivity.class.getName(), Ui.waitForNext(LoginActivityTest.logIn("ann@example.com", "secret1")));

        LoginMainActivity again = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), Ui.next(again));
        assertTrue(again.isFinishing());

        // a stored account whose files are gone is logged out, with the app's message
        new File(CommonDefine.getDataFileRootPath(), "weight.fit").delete();
        LoginMainActivity broken = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertEquals(broken.getString(R.string.DIALOG_LOGIN_FAILED_MSG2), Ui.dialogText(R.id.dialogMessage));
        assertNull(shadowOf(broken).getNextStartedActivity());
        assertNull(MyParameters.getInstance().getLoginMgr().getExistLoginAccount());
        // A third launcher shows that the logout was saved, not only acted on once.
        LoginMainActivity loggedOut = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
    }

    @Test
    public void facebookSignUpAndLogInOpenTheFacebookSdk() throws Exception {
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        main.findViewById(R.id.btn_fb).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        // The class name is also the assertion message, so a failure shows which activity was
        // started.
        assertTrue(facebook.getComponent().getClassName(), facebook.getComponent().getClassName().startsWith("com.facebook."));

        // "log in with Facebook" on the email screen hands back to the launcher, which opens the SDK's login
        main.findViewById(R.id.btn_login).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.btn_login_fb).performClick();
        // The launcher receives the login screen's result by hand; it is the launcher, not the
        // login screen, that then starts the SDK.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(Ui.next(main).startsWith("com.facebook."));
    }
}
