/*
 * Follows email login from the launcher against MiHServerStandIn. A known account with a profile
 * reaches the dashboard, stores the login and writes settings.fit and weight.fit, and the
 * dashboard's sync uploads the weight file. Logging in twice from the same launcher works too. A
 * wrong password, an emptied field, an unactivated address and a missing network each end in the
 * app's own dialog text. logIn is shared with AutoLoginTest and returns without waiting for the
 * server.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncServer.SyncServerServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void server() throws Exception {
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
        CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);   // as the app starts
    }

    /** From the launcher's "Log In" to the email screen, filled in and sent. */
    static LoginActivity logIn(String email, String password) {
        // Asserts that "Log In" starts LoginActivity, then fills in both fields and sends them.
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        main.findViewById(R.id.btn_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editUsername)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btn_next).performClick();
        return login;
    }

    @Test
    public void logInWithEmailReachesTheDashboard() throws Exception {
        Ui.account("ann@example.com", "secret1", Ui.WITH_PROFILE);
        assertEquals(DashboardActivity.class.getName(), Ui.waitForNext(logIn("ann@example.com", "secret1")));
        // the profile came from the server; goals and weight files are in place for the next start
        assertEquals("ann@example.com", MyParameters.getInstance().getLocalDbMgr().getExistLoginAccount());
        assertTrue(MyParameters.getInstance().getLocalDbMgr().isAccountSignupCompleted("ann@example.com"));
        assertTrue(new File(CommonDefine.getDataFileRootPath(), "settings.fit").isFile());
        assertTrue(new File(CommonDefine.getDataFileRootPath(), "weight.fit").isFile());

        // the dashboard the login opens starts the server sync, which uploads the new weight file
        Robolectric.buildActivity(DashboardActivity.class).setup();
        SyncServerServiceTest.runSync(MyParameters.getInstance());
        String token = MyParameters.getInstance().getLocalDbMgr().getUserMioToken();
        assertTrue(SyncServerServiceTest.http("GET", "/api/fitfiles/weight", null, token).contains("weight.fit"));
    }

    @Test
    public void logInAgainFromTheLauncherReachesTheDashboard() throws Exception {
        Ui.account("amy@example.com", "secret1", Ui.WITH_PROFILE);
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        for (int i = 0; i < 2; i++) { // the second time after Back from the dashboard, still signed in
            main.findViewById(R.id.btn_login).performClick();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.editUsername)).setText("amy@example.com");
            ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
            login.findViewById(R.id.btn_next).performClick();
            assertEquals(DashboardActivity.class.getName(), Ui.waitForNext(login));
        }
    }

    @Test
    public void wrongPasswordEmptyFieldAndNoActivationShowTheAppsMessages() throws Exception {
        Ui.account("bob@example.com", "secret1", Ui.ACTIVATED);
        LoginActivity login = logIn("bob@example.com", "secret2");
        assertEquals(login.getString(R.string.DIALOG_INVALID_PW_MSG), Ui.waitForDialog(null));

        // The dialog shown now is kept so the next wait can tell a new dialog from this one.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editPassword)).setText("");
        // An empty password disables the button, so processLogin is called directly to reach its
        // own check.
        assertFalse(login.findViewById(R.id.btn_next).isEnabled());
        login.processLogin();
        assertEquals(login.getString(R.string.DIALOG_INVALID_PW_MSG), Ui.waitForDialog(shown));

        // an address not yet activated: the verify dialog, whose second button mails the link again
        Ui.account("cid@example.com", "secret1", Ui.SIGNED_UP);
        // The current link is kept so a new one can be detected after asking for the mail again.
        String first = MiHServerStandIn.lastLink("cid@example.com");
        login = logIn("cid@example.com", "secret1");
        // Login runs in the background, so the latest dialog may still be the earlier one; the
        // wait is for a newer dialog.
        shown = ShadowDialog.getLatestDialog();
        Ui.waitForDialog(shown);
        assertEquals(login.getString(R.string.DIALOG_EMAIL_VERIFY_MSG), Ui.dialogText(R.id.dialogMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogNegativeButton).performClick();
        // The negative button asks the server to mail the link again, which replaces the last link
        // for that address.
        Ui.waitFor(() -> !first.equals(MiHServerStandIn.lastLink("cid@example.com")));
    }

    @Test
    public void noNetworkShowsTheAppsMessage() throws Exception {
        // With no active network the login stops before any request, and the message is read
        // without waiting.
        shadowOf(MyParameters.getInstance().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity login = logIn("dan@example.com", "secret1");
        assertEquals(login.getString(R.string.DIALOG_NOINTERNET_MSG), Ui.dialogText(R.id.dialogMessage));
    }
}
