package com.quanotra.mih.Controllers.Dashboard;

import android.widget.TextView;

import com.quanotra.miofit.FileType;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.monitoring.MonitoringData;
import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.HandleJsonDataUtils;
import com.quanotra.mih.Utilities.MyParameters;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    interface Call {
        void run(QueryResultsCallback callback);
    }

    /** Runs an app call and idles the main looper until its callback (up to 10 s). */
    static Object await(Call call) throws InterruptedException {
        final Object[] box = {null, null};
        call.run(results -> {
            box[0] = results;
            box[1] = Boolean.TRUE;
        });
        for (int i = 0; i < 200 && box[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return box[0];
    }

    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** A text on the page the dashboard shows. */
    static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.currentView.getView().findViewById(id)).getText().toString();
    }

    static Date today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Logs in at the server replacement and stores the account and token as the login flow does. */
    @Before
    public void logIn() throws Exception {
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
        Robolectric.buildActivity(LoginMainActivity.class).setup(); // the app starts: data folders
        AccountInfo account = new AccountInfo();
        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK;
        account.customEmail = "dash@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MiHServerStandIn.start() + "/api/auth").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("ClientKey", RuntimeEnvironment.getApplication().getString(R.string.ClientKey));
        c.getOutputStream().write("loginType=2&token=fb-token&customerEmail=dash@example.com".getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        new HandleJsonDataUtils().parseLoginInfo(RuntimeEnvironment.getApplication(), account, reply.getJSONObject("message").toString());
        CommonDefine.generateFirstGoalFit(RuntimeEnvironment.getApplication());
        CommonDefine.generateFirstWeightFit(RuntimeEnvironment.getApplication());
    }

    /** Today's monitoring file (cumulative samples), registered in the app's database and uploaded. */
    static void addMonitoring(float cycles, int calories, float distance) throws Exception {
        Monitoring monitoring = new Monitoring();
        MonitoringData data = monitoring.getMonitoringData();
        data.timeCreated = today(0);
        data.timestamp = today(0);
        data.localTimestamp = today(0);
        data.goalSteps = 10000;
        MonitorRawData raw = new MonitorRawData();
        raw.timestamp = today(9);
        raw.cycles = cycles;
        raw.calories = calories;
        raw.activeCalories = calories / 2;
        raw.distance = distance;
        raw.activeTime = 1800;
        data.rawDataList.add(raw);
        String name = "MON" + new SimpleDateFormat("yyMMdd").format(today(0)) + "000000.fit";
        monitoring.encode(new File(CommonDefine.getFitFileFullPathByType(FileType.MONITOR.getValue()), name));
        MyParameters.getInstance().getDataCenter().addFitFileInfo(name, 0);
        assertNotNull(await(cb -> MyParameters.getInstance().getMiHServer().uploadMonitorFiles(new String[]{name}, cb)));
    }

    @Test
    public void fitnessDayShowsTodaysMonitoring() throws Exception {
        addMonitoring(3000f, 1800, 4500f);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(3000);
        assertEquals("4.50", text(activity, R.id.fit_distance_value));
        assertEquals("1800", text(activity, R.id.fit_total_calories));
        assertEquals("900", text(activity, R.id.fit_active_value));
    }
}
