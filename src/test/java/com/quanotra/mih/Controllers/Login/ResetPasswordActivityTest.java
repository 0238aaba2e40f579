/*
 * Drives the forgotten-password flow end to end. LoginActivity passes the typed address to
 * ResetPasswordActivity through the intent it starts, and submitting calls MiHServerStandIn over
 * HTTP. Ui.waitForDialog idles the main looper until the app's response dialog appears, so each
 * check reads that dialog's message. Every test begins from a freshly reset MiHServerStandIn, so
 * accounts and mailed links never carry over between tests.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Before
    public void server() throws Exception {
        MiHServerStandIn.start();
        // Reset follows start because the server must be running before its stored accounts and
        // links can be cleared.
        MiHServerStandIn.reset();
    }

    /**
     * Reaches the reset screen the way a user does, by typing the address on the login screen and
     * clicking the forgot link. It then rebuilds ResetPasswordActivity from the captured intent,
     * so whatever extras the login screen added are carried over.
     */
    private static ResetPasswordActivity openReset(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUsername)).setText(email);
        login.findViewById(R.id.textViewForget).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void resetPasswordMailsTheLinkAndReturnsToLogIn() throws Exception {
        Ui.account("ann@example.com", "secret1", Ui.ACTIVATED);
        ResetPasswordActivity reset = openReset("ann@example.com");
        reset.findViewById(R.id.btn_submit).performClick();
        // Passing null means any dialog counts, since none has been shown yet in this test.
        assertEquals(reset.getString(R.string.DIALOG_RESET_PW_MAILSENT_MSG2), Ui.waitForDialog(null));
        assertTrue(MiHServerStandIn.lastLink("ann@example.com").contains("/reset/"));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("ann@example.com", shadowOf(reset).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void unknownAddressAndNoNetworkShowTheAppsMessages() throws Exception {
        ResetPasswordActivity reset = openReset("nobody@example.com");
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals(reset.getString(R.string.DIALOG_ACCOUNT_NOT_EXIST), Ui.waitForDialog(null));

        // The current dialog is kept so the next wait returns only once a new dialog replaces it.
        // Otherwise the unknown-account dialog still showing would satisfy the wait at once.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Clearing the active network makes the app's connectivity check fail, so the second
        // submit gets the no-internet message instead of a server reply.
        shadowOf(MyParameters.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals(reset.getString(R.string.DIALOG_NOINTERNET_MSG), Ui.waitForDialog(shown));
    }
}
