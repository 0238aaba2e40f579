/*
 * Shared fixture for band tests. setUp resets the BleHelper and Mercury singletons and the
 * app-wide sync flags, grants permissions, turns location on and installs a new Band. connect
 * pairs and connects the band the way the app does on start, and login creates and signs in an
 * account on MiHServerStandIn. tearDown undoes what a test left behind, and waitFor is the single
 * bounded wait every caller relies on. setUp must run first, since band and app are only set
 * there.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BadgeUtil;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceActivity;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import org.robolectric.RuntimeEnvironment;

import com.quanotra.mih.Controllers.Others.SearchingDevice.DeviceCategory;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.FeatureManager;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;

import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.band.Band;
import stubs.server.MiHServerStandIn;

/** Test helper: a fresh band stand-in and fresh band singletons per test, bounded waits. */
public class BandKit {
    /**
     * Replaced in every setUp, so a reference kept from an earlier test points at a band that has
     * been shut down.
     */
    public Band band;
    public Application app;

    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singletons are set to null through reflection, so getInstance builds new ones bound
        // to this test's application.
        clearStatic(BleHelper.class, "instance");
        clearStatic(com.quanotra.ble.mercury.Mercury.class, "mIntance");
        CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);
        CommonDefine.setForceStopSyncServerServiceFlag(false); // as a login clears it
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers report enabled, in addition to the coarse location grant above.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        band = new Band();
        band.install(app);
        // a band search screen that an earlier test left open would hold back the reconnect
        SearchingDeviceActivity.isForeground = false;
    }

    public void tearDown() {
        // The disconnect runs before the band shuts down and before the singleton is cleared, so
        // it acts on this test's connection.
        BleHelper.getInstance().disconnectDevice();
        band.shutdown();
        // the band singletons and the more menu's band row would outlive this test
        clearStatic(BleHelper.class, "instance");
        clearStatic(com.quanotra.ble.mercury.Mercury.class, "mIntance");
        FeatureManager.getInstance().removeDeviceFeature(DeviceCategory.MERCURY);
        // nor would the band's versions, which a later sync's firmware check sends, and the badge flags
        com.quanotra.mih.Controllers.Others.AddNewDevice.Mercury.getFirmwareVersions().clear();
        BadgeUtil.getInstance().setFirmwareUpdate(false);
        BadgeUtil.getInstance().setEpoBadge(false);
    }

    /** The band as the user's paired device, connected the way the app reconnects on start. */
    public BleHelper connect() throws InterruptedException {
        // Writes the paired address that connectLatest reads; apply updates the in-memory
        // preferences at once even though the disk write is deferred.
        app.getSharedPreferences(app.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_ADDRESS), Band.ADDRESS).apply();
        BleHelper bleHelper = BleHelper.getInstance();
        bleHelper.setApplicationContext(app);
        List<Intent> connected = new ArrayList<>();
        // The receiver is registered before connectLatest so an early CONNECT_SUCCESS broadcast is
        // not missed; other connect messages are ignored.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(BleHelper.CONNECTED_MESSAGE, 0) == BleHelper.CONNECT_SUCCESS) {
                    connected.add(intent);
                }
            }
        }, new IntentFilter(BleHelper.BROADCAST_ACTION));
        bleHelper.connectLatest();
        // Fails the test if no success broadcast arrives within 10 s.
        waitFor(() -> !connected.isEmpty(), 10);
        return bleHelper;
    }

    /**
     * A logged-in user with sign-up done: the account is made and activated on the server
     * replacement over its HTTP API, then stored the way the app's login stores it.
     */
    public String login(String email) throws Exception {
        // The port comes from startServer, which may first wait for another run to free it.
        String host = "http://127.0.0.1:" + startServer();
        String form = "customerEmail=" + email + "&customerPassword=secret1&loginType=1";
        post(host + "/api/signup", form);
        // Requesting the link from lastLink activates the account, and getResponseCode forces the
        // request to be sent.
        HttpURLConnection activate = (HttpURLConnection) new URL(MiHServerStandIn.lastLink(email)).openConnection();
        activate.getResponseCode();
        // Authentication returns the account under message, and its token is what login returns.
        JSONObject auth = new JSONObject(post(host + "/api/auth", form)).getJSONObject("message");
        AccountInfo account = new AccountInfo();
        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        account.customEmail = email;
        account.password = "secret1";
        new HandleJsonDataUtils().parseLoginInfo(app, account, auth.toString());
        // Marks sign-up as completed for this email in the local database and saves the current
        // settings back.
        MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email, 1);
        SettingManager settings = MyParameters.getInstance().getProfileSettingMgr();
        settings.saveSettingData(settings.getSettingData());
        return auth.getString("token");
    }

    /** Starts the server replacement, waiting a while if another run holds its port. */
    private static int startServer() throws Exception {
        // Retries every 500 ms on BindException; the assertion fails once i reaches 180, after
        // about 90 s of waiting.
        for (int i = 0; ; i++) {
            try {
                return MiHServerStandIn.start();
            } catch (BindException e) {
                assertTrue("server port busy", i < 180);
                Thread.sleep(500);
            }
        }
    }

    /**
     * setDoOutput makes this a POST with the form as its body, and ClientKey comes from the app
     * resources; the \A delimiter makes next return the whole response, and an empty body makes
     * next throw.
     */
    private String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("ClientKey", app.getString(R.string.ClientKey));
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Runs the main looper, its clock moving with real time, until done. */
    public void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 1000L is computed in long, so large values do not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Each pass advances the looper clock by 10 ms and runs whatever falls due, then
            // sleeps 10 ms, so looper time keeps pace with real time; done is checked first, so a
            // condition that is already true returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertTrue("not done in " + seconds + " s", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Sets a static field to null; a missing or renamed field surfaces as an IllegalStateException
     * instead of leaving the singleton in place.
     */
    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
