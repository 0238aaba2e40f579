/*
 * Runs the server sync end to end under Robolectric. Each test writes FIT files where the device
 * sync leaves them and registers them in the local database. It then broadcasts the device sync's
 * success message and drives the services the app starts until the sync status is idle again. The
 * http and login helpers call the local server from MiHServerStandIn directly, so the tests can
 * compare what the server holds with the local database. setUp resets the server and signs the
 * account up before every test, so each test starts from one confirmed account with nothing
 * uploaded.
 */
package com.quanotra.mih.Utilities.SyncServer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Utilities.BleHelper.Helper.Helper;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.SyncDeviceService;
import com.quanotra.mih.Utilities.SyncDevice.SyncMessage;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.activity.Activity;
import com.quanotra.miofit.activity.ActivitySummary;
import com.quanotra.miofit.goals.Goals;
import com.quanotra.miofit.messagecommon.FitFile;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.settings.Settings;
import com.quanotra.miofit.sleep.Sleep;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.workout.Workout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server sync as the receiver starts it after a device sync, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncServerServiceTest {
    /**
     * The one account all tests use: setUp signs it up, and every later login reuses it with
     * signUp false.
     */
    static final String EMAIL = "ann@example.com";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before its state is reset; http calls start again on every request
        // to get the port it listens on.
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // Signs up anew after the reset, so the account exists and the app holds its login before
        // any test body runs.
        login(EMAIL, true);
    }

    /**
     * Sends one request to the local server. The ClientKey header is always sent, the bearer token
     * only when one is given, and a body only when form is non-null. It returns the whole response
     * body as UTF-8 text, for error statuses too, so callers can parse the server's JSON either
     * way.
     */
    public static String http(String method, String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MiHServerStandIn.start() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("ClientKey", "mih-android-client-7f3a");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for a status of 400 or above, so the error stream is read instead;
        // if that is null, the loop below reads nothing and the result is an empty string.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; in != null && (n = in.read()) >= 0; ) {
            b.write(n);
        }
        return b.toString("UTF-8");
    }

    /** Signs the account up on the server (once) and stores the login as LoginActivity does. */
    public static String login(String email, boolean signUp) throws Exception {
        // The same URL-encoded form serves signup and auth, so both use the same fixed password.
        String form = "customerEmail=" + URLEncoder.encode(email, "UTF-8") + "&customerPassword=secret1&loginType=1";
        if (signUp) {
            http("POST", "/api/signup", form, null);
            // Only the path of the last link the server recorded for this address is requested,
            // because http always adds its own host and port; this completes the signup before the
            // auth call.
            http("GET", new URL(MiHServerStandIn.lastLink(email)).getPath(), null, null);
        }
        // The auth answer's message object is kept as text: parseLoginInfo stores it as the app's
        // login, and its token is returned for direct HTTP calls.
        String auth = new JSONObject(http("POST", "/api/auth", form, null)).getJSONObject("message").toString();
        AccountInfo account = new AccountInfo();
        account.customEmail = email;
        new HandleJsonDataUtils().parseLoginInfo(RuntimeEnvironment.getApplication(), account, auth);
        MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email, 1);
        // Every login leaves the force-stop flag false, so a sync started afterwards does not
        // begin with it set.
        CommonDefine.setForceStopSyncServerServiceFlag(false);
        return new JSONObject(auth).getString("token");
    }

    /** Writes a FIT file where the device sync leaves it and registers it as the device sync does. */
    static void deviceFile(FileType type, String name, FitFile fit) {
        // The file goes into the folder for its FIT type; mkdirs is needed because that folder may
        // not exist yet in a fresh test application.
        File file = new File(CommonDefine.getFitFileFullPathByType(type.getValue()), name);
        file.getParentFile().mkdirs();
        fit.encode(file);
        // Registering the file in the local database is what puts it on the list that
        // getAllNeedSyncFitFile returns.
        Helper.updateDataBase(type, name, 0, MyParameters.getInstance().getDataCenter());
    }

    /** Broadcasts what the device sync sends when it is done and runs the sync service the receiver starts. */
    static void syncAfterDevice(Context context) throws Exception {
        Intent done = new Intent("com.mio.mih.SyncDevice.MESSAGE");
        // The broadcast must go out before runSync, because runSync picks up the sync service that
        // the broadcast's receiver starts.
        done.putExtra("title", SyncMessage.SYNC_SUCCESS);
        context.sendBroadcast(done);
        runSync(context);
    }

    /** Runs the sync services the receiver starts until it is idle again. */
    public static void runSync(Context context) throws Exception {
        // a device sync among them pushes the EPO data again (some 15 s) while it expires within two days
        long end = System.currentTimeMillis() + 90000;
        // Each pass idles the main looper for 10 ms, which delivers broadcasts and posted work. It
        // then takes the next service start recorded by the shadow application and runs it if it
        // is one of the two sync services. The do-while makes at least one pass even if the status
        // already reads idle, and the assertion below fails when the 90 s run out first.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
            // No intent, or an intent without a component, gives an empty name, which matches
            // neither service and is skipped.
            String name = started == null || started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(SyncServerService.class.getName())) {
                // Builds a fresh service for each start and runs onCreate and onStartCommand with
                // flags 0 and start id 1.
                Robolectric.buildService(SyncServerService.class, started).create().startCommand(0, 1);
            } else if (name.equals(SyncDeviceService.class.getName())) {
                Robolectric.buildService(SyncDeviceService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        } while (CommonDefine.getSyncProcessStatus() != SyncProcessStatus.NO_PROCESS_SYNC && System.currentTimeMillis() < end);
        assertEquals("sync finished", SyncProcessStatus.NO_PROCESS_SYNC, CommonDefine.getSyncProcessStatus());
    }

    @Test
    public void syncUploadsEveryKindAndASecondInstallGetsThem() throws Exception {
        // One file of each of the eight kinds the server lists, so every kind goes through the
        // upload.
        deviceFile(FileType.ACTIVITY, "ACT0001.fit", new Activity());
        deviceFile(FileType.ACTIVITY_SUMMARY, "ACS0001.fit", new ActivitySummary());
        Monitoring monitoring = new Monitoring();
        monitoring.getMonitoringData().timestamp = new Date(1500000000000L);
        deviceFile(FileType.MONITOR, "MON0001.fit", monitoring);
        Sleep sleep = new Sleep();
        sleep.getSleepData().goBedTime = new Date(1500000000000L);
        // The wake-up time is 30,000,000 ms, that is 8 h 20 min, after the bedtime.
        sleep.getSleepData().wakeupTime = new Date(1500030000000L);
        deviceFile(FileType.SLEEP, "SLP0001.fit", sleep);
        deviceFile(FileType.WEIGHT, "weight.fit", new Weight());
        deviceFile(FileType.GOALS, "goals.fit", new Goals());
        deviceFile(FileType.WORKOUT, "WRK0001.fit", new Workout());
        Settings settings = new Settings();
        settings.getSettingsData().friendlyName = "Ann";
        deviceFile(FileType.SETTINGS, "settings.fit", settings);
        Thread.sleep(1100);  // a file synced within the second it was modified counts as unsynced

        syncAfterDevice(app);

        // A fresh token is fetched for the direct listing; the server files the monitoring data
        // under monitoring_b.
        String token = login(EMAIL, false);
        String all = http("GET", "/api/fitfiles/all", null, token);
        JSONObject held = new JSONObject(all).getJSONObject("message");
        String[] kinds = {"activity", "activity_summary", "monitoring_b", "sleep", "weight", "goals", "workout", "settings"};
        for (String kind : kinds) {
            assertEquals(kind, 1, held.getJSONArray(kind).length());
        }
        // The local database returns null rather than an empty list once nothing is left to sync.
        assertEquals(null, MyParameters.getInstance().getLocalDbMgr().getAllNeedSyncFitFile());

        // a second install of the same account: the app's data is gone, the sync downloads it back
        MyParameters.getInstance().getLoginMgr().logout();
        login(EMAIL, false);
        syncAfterDevice(app);
        // Activity, monitoring and sleep files come back into type subfolders, while weight, goals
        // and settings come back to the root.
        for (String name : new String[]{"ACT/ACT0001.fit", "MON/MON0001.fit", "SLP/SLP0001.fit", "weight.fit", "goals.fit", "settings.fit"}) {
            assertTrue(name, new File(CommonDefine.getDataFileRootPath(), name).isFile());
        }
        // each downloaded file is recorded with its server id and the CRC of its bytes
        com.quanotra.ble.mercury.file.Crc16 crc = new com.quanotra.ble.mercury.file.Crc16();
        // The CRC covers every byte of the downloaded file, and the id must equal the fit_file_id
        // from the first listing.
        crc.addBytes(java.nio.file.Files.readAllBytes(new File(CommonDefine.getDataFileRootPath(), "ACT/ACT0001.fit").toPath()));
        assertEquals(crc.finish(), MyParameters.getInstance().getLocalDbMgr().getFileCrc("ACT0001.fit"));
        assertEquals(held.getJSONArray("activity").getJSONObject(0).getLong("fit_file_id"),
                MyParameters.getInstance().getLocalDbMgr().getServerFileIdInFiles("ACT0001.fit"));
    }

    @Test
    public void everyMonitoringFileOfTheBatchIsMarkedSynced() throws Exception {
        for (int day = 0; day < 2; day++) {
            Monitoring monitoring = new Monitoring();
            // Two monitoring files 86,400,000 ms apart, one day each, named MON0001.fit and
            // MON0002.fit, so the sync has a batch of two.
            monitoring.getMonitoringData().timestamp = new Date(1500000000000L + day * 86400000L);
            deviceFile(FileType.MONITOR, "MON000" + (day + 1) + ".fit", monitoring);
        }
        // The same gap of over a second as in the first test, so the files do not count as
        // unsynced once the sync is done.
        Thread.sleep(1100);
        syncAfterDevice(app);
        assertEquals(null, MyParameters.getInstance().getLocalDbMgr().getAllNeedSyncFitFile());
    }

    /**
     * Logs in again for a fresh token on each call. It returns the first entry of that kind, or
     * null when the server's array for it is empty.
     */
    private static JSONObject held(String kind) throws Exception {
        return new JSONObject(http("GET", "/api/fitfiles/all", null, login(EMAIL, false))).getJSONObject("message")
                .getJSONArray(kind).optJSONObject(0);
    }

    @Test
    public void aChangedFileReplacesTheServerCopyAndACorruptOneStaysQueued() throws Exception {
        Activity walk = new Activity();
        walk.getActivityData().subject = "Walk";
        deviceFile(FileType.ACTIVITY, "ACT0001.fit", walk);
        syncAfterDevice(app);
        JSONObject first = held("activity");
        // the upload's answer gives the run its server id, which a title change replaces by
        assertEquals(first.getLong("fit_file_id"), MyParameters.getInstance().getLocalDbMgr().getServerFileIdInFiles("ACT0001.fit"));

        // Waits over a second so that rewriting the file changes its modification time.
        Thread.sleep(1100);
        Activity run = new Activity();
        run.getActivityData().subject = "Run";
        // The same file name with a new subject makes a changed file that the sync must upload
        // again.
        deviceFile(FileType.ACTIVITY, "ACT0001.fit", run);
        deviceFile(FileType.WORKOUT, "WRK0002.fit", new Workout());
        File workout = new File(CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue()), "WRK0002.fit");
        byte[] bytes = java.nio.file.Files.readAllBytes(workout.toPath());
        // Flips bits in one byte in the middle of the registered workout file, so its content no
        // longer matches what was encoded.
        bytes[bytes.length / 2] ^= 0x55;
        java.nio.file.Files.write(workout.toPath(), bytes);
        syncAfterDevice(app);

        JSONObject second = held("activity");
        // The same server id with a different CRC shows the server copy was replaced in place, not
        // added as a second file.
        assertEquals(first.getLong("fit_file_id"), second.getLong("fit_file_id"));
        assertTrue(first.getInt("crc") != second.getInt("crc"));
        assertEquals(null, held("workout"));
        boolean queued = false;
        for (com.quanotra.mih.Models.Data.FileBaseInfo info : MyParameters.getInstance().getLocalDbMgr().getAllNeedSyncFitFile()) {
            queued |= info.fileName.equals("WRK0002.fit");
        }
        assertTrue("the rejected file waits for the next sync", queued);
    }

    @Test
    public void withoutNetworkTheSyncEndsAtOnceAndSendsNothing() throws Exception {
        deviceFile(FileType.GOALS, "goals.fit", new Goals());
        // With no active network on the shadow ConnectivityManager, the sync meets no connection.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        syncAfterDevice(app);
        assertEquals(com.quanotra.mih.Models.Data.SyncStatusType.NO_INTERNET_CONNECT, CommonDefine.getSyncStatusType());
        assertEquals(null, held("goals"));
        // The registered goals file stays as the one queued file.
        assertEquals(1, MyParameters.getInstance().getLocalDbMgr().getAllNeedSyncFitFile().size());
    }

    /** Waits (bounded) for a callback's result, running what the app posts to the main looper. */
    private static Object await(Object[] result) throws InterruptedException {
        // Callbacks write into slot 0 of a one-element array, because anonymous classes can
        // capture only effectively final locals. null means no result yet, and null is also
        // returned after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void userInformationCalendarAndEpoAreFetched() throws Exception {
        Settings settings = new Settings();
        settings.getSettingsData().friendlyName = "Ann";
        deviceFile(FileType.SETTINGS, "settings.fit", settings);
        final Object[] stored = {null};
        // Uploads the settings file's user information; the callback result is expected to be the
        // server's answer as a String.
        MyParameters.getInstance().getMiHServer().updateUserInformation("settings.fit", "", new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                stored[0] = results;
            }
        });
        assertTrue(await(stored) instanceof String);

        // a second install: LoginActivity's user information step brings the settings file back
        MyParameters.getInstance().getLoginMgr().logout();
        login(EMAIL, false);
        final Object[] info = {null};
        final Object[] downloaded = {null};
        MyParameters.getInstance().getMiHServer().getUserInformation(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                info[0] = results;
            }
        });
        // parseGetUserInformation must accept the fetched text and report true through its
        // callback once settings.fit is downloaded.
        assertTrue(new HandleJsonDataUtils().parseGetUserInformation(app, (String) await(info), new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                downloaded[0] = results;
            }
        }));
        assertEquals(true, await(downloaded));
        assertTrue(new File(CommonDefine.getDataFileRootPath(), "settings.fit").isFile());

        final Object[] epo = {null};
        final Object[] calendar = {null};
        MyParameters.getInstance().getDataCenter().getEPOData(new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                epo[0] = results;
            }
        });
        // Both requests are issued before either is awaited: the EPO callback must give true and
        // leave a non-empty EPO.DAT, and the calendar callback must give a CalendarData array.
        MyParameters.getInstance().getDataCenter().getCalenderData(new Date(), new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                calendar[0] = results;
            }
        });
        assertEquals(true, await(epo));
        assertTrue(new File(CommonDefine.getDataFileRootPath(), "EPO.DAT").length() > 0);
        assertTrue(await(calendar) instanceof com.quanotra.mih.Models.Data.CalendarData[]);
    }
}
