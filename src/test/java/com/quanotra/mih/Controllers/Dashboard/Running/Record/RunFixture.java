/*
 * Builds the state the running-record tests rely on. It registers an account on MiHServerStandIn
 * and stores the login through the app's own JSON parser. It writes FIT files into the app's data
 * folders with the app's FIT classes and can upload them through the app's server client. Uploads
 * answer on callbacks, so await and waitUntil poll while idling the main looper to let posted work
 * run. logIn resets the server, so it has to run before any upload in a test.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import com.garmin.fit.DateTime;
import com.garmin.fit.SleepDataMesg;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.activity.RunFiles;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.sleep.RawData;
import com.quanotra.miofit.sleep.Sleep;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.MiHServerStandIn;

/** Test data: a logged-in account on the server replacement and the FIT files of one day (2026-03-10), made with the app's FIT classes. */
public class RunFixture {
    /**
     * These are bare file names; dir supplies the ACT, SLP or MON folder they are written into.
     */
    public static final String ACT = "ACT260310070000.fit";
    public static final String SLP = "SLP260310.fit";
    public static final String MON = "MON260310.fit";
    /**
     * Latitude of the run's first track point, which the map test compares against.
     */
    public static final double LAT0 = 25.0;

    /**
     * clear() zeroes the fields that set() leaves alone, such as seconds and milliseconds, so
     * equal arguments always give equal Dates. The result uses the default time zone.
     */
    public static Date at(int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, min);
        return c.getTime();
    }

    /**
     * Relative paths get the local address and the port that start() returns; full URLs, such as
     * an activation link, are used as given. Every request sends the app's ClientKey resource. A
     * non-null form turns on output, which makes HttpURLConnection send a POST. For statuses of
     * 400 and up the error stream is read, so the body comes back instead of an IOException.
     */
    static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : "http://127.0.0.1:" + MiHServerStandIn.start() + path).openConnection();
        c.setRequestProperty("ClientKey", RuntimeEnvironment.getApplication().getString(R.string.ClientKey));
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies one byte at a time until read() returns -1, then decodes the whole body as UTF-8.
        for (int b = in.read(); b >= 0; b = in.read()) {
            bos.write(b);
        }
        return bos.toString("UTF-8");
    }

    /** Signs up, activates and logs in on the server replacement, and stores the login as the app's login screen does. */
    public static void logIn(String email) throws Exception {
        MiHServerStandIn.start();
        // reset follows start so accounts and links left by earlier tests are gone.
        MiHServerStandIn.reset();
        String account = "customerEmail=" + email + "&customerPassword=secret1";
        http("/api/signup", account);
        // Opening the link mailed at sign-up activates the account, which the login below needs.
        http(MiHServerStandIn.lastLink(email), null);
        // The same email and password form with loginType=1; parseLoginInfo receives only the
        // reply's "message" object as text.
        JSONObject reply = new JSONObject(http("/api/auth", "loginType=1&" + account));
        AccountInfo info = new AccountInfo();
        info.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_MIO;
        info.customEmail = email;
        info.password = "secret1";
        new HandleJsonDataUtils().parseLoginInfo(RuntimeEnvironment.getApplication(), info, reply.getJSONObject("message").toString());
    }

    /** Runs the main looper until the value is set (up to 10 s). */
    public static Object await(AtomicReference<Object> ref) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. On timeout it returns null instead of failing,
        // so the caller's own check reports the problem.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return ref.get();
    }

    /**
     * Same polling as await, but for a condition; exceptions from the condition propagate. A final
     * idle lets work posted by the step that met the condition run before the caller asserts.
     */
    public static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static File dir(String folder) {
        File d = new File(CommonDefine.getDataFileRootPath(), folder);
        // The result of mkdirs is ignored, since the folder may already exist from an earlier
        // write.
        d.mkdirs();
        return d;
    }

    /** The run of RunFiles.writeRun at 07:00, in the app's ACT folder. */
    public static void writeRun() {
        RunFiles.writeRun(new File(dir("ACT"), ACT), at(10, 7, 0), LAT0);
    }

    /** The run uploaded by the app's own upload call; the reply is stored as the sync service stores it. */
    public static void uploadRun() throws Exception {
        // The file is entered in the data center before the upload call names it.
        MyParameters.getInstance().getDataCenter().addFitFileInfo(ACT, 0);
        final AtomicReference<Object> reply = new AtomicReference<>();
        MyParameters.getInstance().getMiHServer().uploadOneActivity(ACT, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                reply.set(results);
            }
        });
        // Assumes the reply is a String; if await timed out, null goes to the parser.
        new HandleJsonDataUtils().parseUploadAnActivity(RuntimeEnvironment.getApplication(), (String) await(reply));
    }

    /** 9,000 of 10,000 steps, 6.3 km, 2,100 kcal (600 active) in 75 active minutes, uploaded by the app. */
    public static void writeAndUploadDay() throws Exception {
        Monitoring mon = new Monitoring();
        mon.getMonitoringData().timestamp = at(10, 0, 0);
        mon.getMonitoringData().goalSteps = 10000L;
        mon.getFileIdData().timeCreated = at(10, 0, 0);
        MonitorRawData raw = new MonitorRawData();
        raw.timestamp = at(10, 20, 0);
        raw.cycles = 4500f; // 9000 steps: a cycle is two steps
        raw.distance = 6300f;
        raw.calories = 2100;
        raw.activeCalories = 600;
        // 4500 s is the 75 active minutes in the doc comment (4500 / 60 = 75).
        raw.activeTime = 4500f;
        mon.getMonitoringData().rawDataList.add(raw);
        mon.encode(new File(dir("MON"), MON));

        Sleep sleep = new Sleep();
        sleep.getSleepData().goBedTime = at(9, 23, 0);
        sleep.getSleepData().wakeupTime = at(10, 7, 0);
        sleep.getSleepData().quality = 0.85f;
        sleep.getSleepData().recordInterval = 240;
        SleepDataMesg stages = new SleepDataMesg();
        stages.setTimestamp(new DateTime(at(9, 23, 0)));
        byte[] codes = {0x33, 0x31, 0x11, 0x10};
        for (int i = 0; i < codes.length; i++) {
            stages.setSleepStage(i, codes[i]);
        }
        sleep.getSleepData().rawDataList.add(new RawData(stages));
        sleep.encode(new File(dir("SLP"), SLP));

        // Both uploads are started before either is awaited, so they can run at the same time.
        // Their results are only waited for, never checked.
        final AtomicReference<Object> mon1 = new AtomicReference<>(), slp1 = new AtomicReference<>();
        MyParameters.getInstance().getMiHServer().uploadMonitorFiles(new String[]{MON}, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                mon1.set(results);
            }
        });
        MyParameters.getInstance().getMiHServer().uploadSleep(SLP, new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                slp1.set(results);
            }
        });
        await(mon1);
        await(slp1);
    }
}
