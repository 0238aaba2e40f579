/*
 * Creates a new account on the local test server and stores it in MyParameters, so that screens
 * built afterwards start signed in. setUp signs up, follows the confirmation link, authenticates,
 * passes the auth reply to the app's login parser, and then seeds the profile and the first fit
 * files. call is the plain HTTP client shared by setUp and userInformation, and waitFor polls the
 * main looper for results that arrive later.
 */
package com.quanotra.mih.Controllers.Others;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubs.server.MiHServerStandIn;

/**
 * Test helper: an active account on the server stand-in, stored in the app as LoginActivity's login
 * stores it (user row and token, sign-up completed, profile, first goals and weight files).
 */
public final class SignedInHelper {

    public static void setUp() throws Exception {
        // start() gives the port that every request below goes to.
        int port = MiHServerStandIn.start();
        // nanoTime makes each address unique, so repeated setUp calls in one run never sign up an
        // address that already exists.
        String email = "runner" + System.nanoTime() + "@example.com";
        String form = "customerEmail=" + email + "&customerPassword=secret1&loginType=1";
        call(port, "/api/signup", form + "&firstname=Ann&lastname=Lee");
        // The confirmation link comes from the server; stripping its scheme and host leaves the
        // path and query, which are then requested on the local port.
        call(port, MiHServerStandIn.lastLink(email).replaceAll("^http://[^/]+", ""), null);
        JSONObject auth = new JSONObject(call(port, "/api/auth", form));

        AccountInfo account = new AccountInfo();
        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        account.customEmail = email;
        account.password = "secret1";
        MyParameters app = MyParameters.getInstance();
        // Only the "message" object of the auth reply is handed to the parser as login data.
        new HandleJsonDataUtils().parseLoginInfo(app, account, auth.getJSONObject("message").toString());
        app.getLocalDbMgr().updateAccountSignupCompleted(email, 1);

        SettingManager mgr = app.getProfileSettingMgr();
        MioProfileSettingData profile = mgr.getSettingData();
        profile.firstname = "Ann";
        profile.lastname = "Lee";
        profile.activityClass = 10; // sign-up's activity level step stores one
        mgr.saveSettingData(profile);
        // Creates the first goal and weight fit files; ProfileActivityTest relies on the weight
        // file's first record.
        CommonDefine.generateFirstGoalFit(app);
        CommonDefine.generateFirstWeightFit(app);
    }

    /** The server's user information for the stored account, read with the app's token. */
    public static String userInformation() throws Exception {
        return call(MiHServerStandIn.start(), "/api/user/information", null);
    }

    /**
     * Every request carries the client key and, as a bearer header, whatever token the local
     * database holds at that moment.
     */
    static String call(int port, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestProperty("ClientKey", "mih-android-client-7f3a");
        c.setRequestProperty("Authorization", "Bearer " + MyParameters.getInstance().getLocalDbMgr().getUserMioToken());
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body; without
        // a form the request is a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // getInputStream throws an IOException on an error status, so a refused request fails the
        // caller.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toString("UTF-8");
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give the 10 s limit; each round first runs pending
        // main-looper tasks, so callbacks posted there can change the condition.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        // A timeout is returned instead of thrown, so callers wrap the call in assertTrue.
        return false;
    }
}
