/*
 * Shared helpers for the login tests. The app's HTTP calls finish on other threads and post back
 * to the main looper, so waitFor polls a condition while idling that looper, and the dialog,
 * next-activity and result helpers are all built on it. account creates an account through the
 * app's own LoginMgr calls and MiHServerStandIn's mailed link, each stage building on the previous
 * one. result and waitForResult share the single sResult slot, so only one app call can be awaited
 * at a time.
 */
package com.quanotra.mih.Controllers.Login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.MiHServerStandIn;

/** Test helpers for the account screens: waiting on the app's HTTP calls, reading its dialogs, mail links. */
final class Ui {
    private Ui() {
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time because the HTTP calls run on real threads; after about
        // 10000 ms the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            // The short sleep gives the background threads time to progress between idles instead
            // of spinning.
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs any callbacks still queued behind the one
        // that satisfied it.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a dialog other than the given one and returns the message it shows. */
    static String waitForDialog(Dialog before) throws Exception {
        // The dialog is compared by reference to before, so a dialog already showing is ignored;
        // with null, any dialog is enough.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return dialogText(R.id.dialogMessage);
    }

    /** The class name of the next activity started (taking it off Robolectric's list). */
    static String next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the activity starts another (after the app's HTTP calls) and returns its class name. */
    static String waitForNext(Activity activity) throws Exception {
        // peek leaves the intent on Robolectric's list so that next can take it off.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Opens a link the server replacement mailed, as the user would in a browser. */
    static void open(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            // Reading the whole body lets the GET complete, so whatever the link does on the
            // server has happened before this returns.
            while (in.read() >= 0) {
            }
        }
    }

    /**
     * The stages are ordered so account can compare with >=: each higher stage also runs the steps
     * of the lower ones.
     */
    static final int SIGNED_UP = 0, ACTIVATED = 1, WITH_PROFILE = 2;

    /**
     * An account made through the app's own calls, up to a stage: signed up; activated from its
     * mail; logged in with its profile saved and uploaded (as the sign-up's profile screen does),
     * then logged out again.
     */
    static void account(String email, String password, int stage) throws Exception {
        MyParameters app = MyParameters.getInstance();
        AccountInfo account = new AccountInfo();
        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        account.customEmail = email;
        account.password = password;
        account.firstname = "Ann";
        account.lastname = "Lee";
        app.getLoginMgr().signUp(account, result());
        // Each call is awaited before the next, so the link lookup and later calls only run after
        // the server has answered sign-up.
        waitForResult();
        if (stage >= ACTIVATED) {
            open(MiHServerStandIn.lastLink(email));
        }
        if (stage >= WITH_PROFILE) {
            app.getLoginMgr().login(account, result());
            // parseLoginInfo is handed the login reply as text, because waitForResult turns
            // whatever the callback delivered into a String.
            new HandleJsonDataUtils().parseLoginInfo(app, account, waitForResult());
            MioProfileSettingData profile = new MioProfileSettingData();
            profile.firstname = account.firstname;
            profile.lastname = account.lastname;
            app.getProfileSettingMgr().saveSettingData(profile);
            app.getMiHServer().updateUserInformation(app.getProfileSettingMgr().getSettingFileName(), "", result());
            waitForResult();
            // Logging out leaves the app with no stored account, while the account with its
            // profile stays on the server.
            app.getLoginMgr().logout();
        }
    }

    /**
     * Holds the result of the call being awaited; null means it is still pending.
     */
    private static final AtomicReference<Object> sResult = new AtomicReference<>();

    private static QueryResultsCallback result() {
        // The slot is cleared before the call is made, so waitForResult cannot return an earlier
        // call's result.
        sResult.set(null);
        return new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                // A null result is stored as the string "null", so a completed call can still be
                // told apart from a pending one.
                sResult.set(results == null ? "null" : results);
            }
        };
    }

    private static String waitForResult() throws Exception {
        waitFor(() -> sResult.get() != null);
        return sResult.get().toString();
    }
}
