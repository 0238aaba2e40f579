/*
 * Follows the email sign-up flow from the launcher. Leaving the email field asks the server
 * whether the address is free. Then the passwords are sent, the mailed link is opened and OK leads
 * to the login screen with the address filled in. Without a profile, login continues to the band
 * search; the test checks the code it shows, then finishes on the dashboard with a completed
 * sign-up stored. Other tests cover an address already registered and a device with no network.
 */
package com.quanotra.mih.Controllers.Login;

import android.content.Intent;
import android.widget.EditText;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceActivityTest;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceCategoryActivity;
import com.quanotra.mih.Controllers.Others.TermsAndPolicy.TermsAndPolicyActivity;
import com.quanotra.mih.Models.MioDbManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.BandKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.band.Band;
import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckEmailExistActivityTest {

    @Before
    public void server() throws Exception {
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
    }

    private CheckEmailExistActivity openSignUp() {
        // Sign-up is reached through the launcher's email button, so the extras it adds are the
        // ones the activity gets.
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        main.findViewById(R.id.btn_signup_email).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CheckEmailExistActivity.class, intent).setup().get();
    }

    /** Leaving the email field sends the address to the server's check. */
    private static void leaveEmail(CheckEmailExistActivity check, String email) {
        EditText field = check.findViewById(R.id.editUsername);
        field.setText(email);
        // The check runs when the field loses focus, so it must gain focus before clearing it;
        // setText alone sends nothing.
        field.requestFocus();
        field.clearFocus();
    }

    @Test
    public void signUpWithEmailReachesTheDashboard() throws Exception {
        final CheckEmailExistActivity check = openSignUp();
        check.findViewById(R.id.txt_policy2).performClick();
        assertEquals(TermsAndPolicyActivity.class.getName(), Ui.next(check));

        leaveEmail(check, "ann@example.com");
        // isEmailCheckOk is set only once the server has answered that the address is free.
        Ui.waitFor(() -> check.isEmailCheckOk);
        ((EditText) check.findViewById(R.id.editPassword)).setText("secret1");
        ((EditText) check.findViewById(R.id.editConfirmPassword)).setText("secret1");
        check.findViewById(R.id.btn_signup_next).performClick();
        Ui.waitForDialog(null);
        // The confirmation title ends with a line break and the address the mail was sent to.
        assertTrue(Ui.dialogText(R.id.dialogTitle).endsWith("\nann@example.com"));

        // the mail's link activates the account; OK goes on to log in with the new address
        Ui.open(MiHServerStandIn.lastLink("ann@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        Intent toLogin = shadowOf(check).getNextStartedActivity();
        // The login screen gets the new address as the "signUpEmail" extra.
        assertEquals("ann@example.com", toLogin.getStringExtra("signUpEmail"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.btn_next).performClick();
        // no profile yet: the sign-up goes on with the band and profile screens (their own jobs), then finishes
        Ui.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toBand = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchingDeviceCategoryActivity.class.getName(), toBand.getComponent().getClassName());
        // its band search shows the code that the band advertises
        BandKit kit = new BandKit();
        kit.setUp();
        try {
            // The band's PIN is shown as four digits with leading zeros; for example, 42 would
            // appear as "0042".
            assertEquals(String.format("%04d", Band.PIN), SearchingDeviceActivityTest.shownCode(toBand));
        } finally {
            kit.tearDown();
        }

        // The finish screen is built without an intent because the screens between it and the band
        // search are left to their own tests.
        SignUpFinishActivity finish = Robolectric.buildActivity(SignUpFinishActivity.class).setup().get();
        finish.findViewById(R.id.btn_next).performClick();
        assertEquals(DashboardActivity.class.getName(), Ui.next(finish));
        MioDbManager db = MyParameters.getInstance().getLocalDbMgr();
        assertEquals("ann@example.com", db.getExistLoginAccount());
        assertTrue(db.isAccountSignupCompleted("ann@example.com"));
    }

    @Test
    public void registeredEmailOffersLogIn() throws Exception {
        // SIGNED_UP creates the account, so the server's check finds the address already taken.
        Ui.account("bob@example.com", "secret1", Ui.SIGNED_UP);
        CheckEmailExistActivity check = openSignUp();
        leaveEmail(check, "bob@example.com");
        assertEquals(check.getString(R.string.DIALOG_REGISTERED_EMAIL_MSG2), Ui.waitForDialog(null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.next(check));
    }

    @Test
    public void noNetworkStopsTheEmailCheck() throws Exception {
        CheckEmailExistActivity check = openSignUp();
        // With no active network the check stops before reaching the server. The message is read
        // without waiting, so the dialog is shown at once.
        shadowOf(MyParameters.getInstance().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        leaveEmail(check, "cid@example.com");
        assertEquals(check.getString(R.string.DIALOG_NOINTERNET_MSG), Ui.dialogText(R.id.dialogMessage));
    }
}
