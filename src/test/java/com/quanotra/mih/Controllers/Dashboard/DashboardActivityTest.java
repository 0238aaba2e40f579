/*
 * Robolectric tests for the dashboard pages, the weight editor and the unit rules, run against the
 * local server. Before each test, logIn() starts the server, authenticates over HTTP, stores the
 * login and writes the first goal and weight FIT files. The add helpers write FIT files into the
 * app's folders, register them with the data center and upload them through the app's own server
 * client. await() blocks on each upload until its callback arrives. show() switches period and
 * page and waits until the activity's waitTags empties, and then tests read texts from the page
 * currently shown.
 */
package com.quanotra.mih.Controllers.Dashboard;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.fit.DateTime;
import com.garmin.fit.SleepDataMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.activity.RunFiles;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.weight.WeightScaleData;
import com.quanotra.miofit.sleep.RawData;
import com.quanotra.miofit.sleep.Sleep;
import com.quanotra.miofit.sleep.SleepData;
import com.quanotra.miofit.monitoring.MonitorRawData;
import com.quanotra.miofit.monitoring.Monitoring;
import com.quanotra.miofit.monitoring.MonitoringData;
import com.quanotra.mih.Controllers.Dashboard.Fitness.Fitness4WeeksView;
import com.quanotra.mih.Controllers.Dashboard.Fitness.Fitness7DaysView;
import com.quanotra.mih.Controllers.Dashboard.Fitness.FitnessDayChartActivity;
import com.quanotra.mih.Controllers.Dashboard.Fitness.FitnessDayView;
import com.quanotra.mih.Controllers.Dashboard.Fitness.FitnessYearView;
import com.quanotra.mih.Controllers.Dashboard.Running.Running4WeeksView;
import com.quanotra.mih.Controllers.Dashboard.Running.Running7DaysView;
import com.quanotra.mih.Controllers.Dashboard.Running.RunningDayView;
import com.quanotra.mih.Controllers.Dashboard.Running.RunningYearView;
import com.quanotra.mih.Controllers.Dashboard.Sleep.Sleep7DaysView;
import com.quanotra.mih.Controllers.Dashboard.Sleep.SleepDayView;
import com.quanotra.mih.Controllers.Dashboard.Sleep.SleepYearView;
import com.quanotra.mih.Controllers.Dashboard.Weight.AddWeightActivity;
import com.quanotra.mih.Controllers.Dashboard.Weight.Weight7DaysView;
import com.quanotra.mih.Controllers.Dashboard.Weight.WeightDayView;
import com.quanotra.mih.Controllers.Dashboard.Weight.WeightYearView;
import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.NotificationForwarderService;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Lets a lambda start an app call with the callback that await() supplies.
     */
    interface Call {
        void run(QueryResultsCallback callback);
    }

    /** Runs an app call and idles the main looper until its callback (up to 10 s). */
    static Object await(Call call) throws InterruptedException {
        // Slot 0 holds the result and slot 1 is the done flag; the flag is separate so that a null
        // result still ends the wait. An array is used because the lambda can only capture
        // effectively final variables.
        final Object[] box = {null, null};
        call.run(results -> {
            box[0] = results;
            box[1] = Boolean.TRUE;
        });
        // Up to 200 rounds of 50 ms, or 10 s. Each round idles the main looper first, so callbacks
        // posted there can run. On timeout the method returns null, which the callers'
        // assertNotNull catches.
        for (int i = 0; i < 200 && box[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return box[0];
    }

    static void idle(int ms) throws InterruptedException {
        // Rounds down to whole 50 ms steps: idle(300) makes six rounds, and anything under 50
        // makes none.
        for (int i = 0; i < ms / 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** A text on the page the dashboard shows. */
    static String text(DashboardActivity activity, int id) {
        // Looks inside the page held in currentView, not the activity's own layout.
        return ((TextView) activity.currentView.getView().findViewById(id)).getText().toString();
    }

    static Date today(int hour) {
        return day(0, hour);
    }

    /**
     * Uses local time. For example, day(1, 7) is yesterday at 07:00:00.000.
     */
    static Date day(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Logs in at the server replacement and stores the account and token as the login flow does. */
    @Before
    public void logIn() throws Exception {
        // start() is called again for the auth request to get the port.
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
        Robolectric.buildActivity(LoginMainActivity.class).setup(); // the app starts: data folders
        AccountInfo account = new AccountInfo();
        account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK;
        account.customEmail = "dash@example.com";
        // Logs in with loginType=2, a token and the email. The response code is not checked; a
        // failing reply surfaces when the stream or JSON is read.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MiHServerStandIn.start() + "/api/auth").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("ClientKey", RuntimeEnvironment.getApplication().getString(R.string.ClientKey));
        c.getOutputStream().write("loginType=2&token=fb-token&customerEmail=dash@example.com".getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Passes the whole message object from the reply as the login data, unlike the leaderboard
        // tests, which send only a token.
        new HandleJsonDataUtils().parseLoginInfo(RuntimeEnvironment.getApplication(), account, reply.getJSONObject("message").toString());
        // These files give every test its goal and first weight; the pages later show 66.6 kg held
        // and a 65.9 goal with no other weight entered.
        CommonDefine.generateFirstGoalFit(RuntimeEnvironment.getApplication());
        CommonDefine.generateFirstWeightFit(RuntimeEnvironment.getApplication());
    }

    /** Today's monitoring file (cumulative samples), registered in the app's database and uploaded. */
    static void addMonitoring(float cycles, int calories, float distance) throws Exception {
        addMonitoring(0, cycles, calories, distance);
    }

    static void addMonitoring(int daysAgo, float cycles, int calories, float distance) throws Exception {
        Monitoring monitoring = new Monitoring();
        MonitoringData data = monitoring.getMonitoringData();
        // The file is dated to midnight of the chosen day, and its one sample is stamped 09:00 of
        // that day.
        data.timeCreated = day(daysAgo, 0);
        data.timestamp = day(daysAgo, 0);
        data.localTimestamp = day(daysAgo, 0);
        data.goalSteps = 10000;
        MonitorRawData raw = new MonitorRawData();
        raw.timestamp = day(daysAgo, 9);
        raw.cycles = cycles;
        raw.calories = calories;
        // Half the calories count as active: 1800 gives the 900 the day page shows.
        raw.activeCalories = calories / 2;
        // Metres: 4500 is shown as 4.50 km.
        raw.distance = distance;
        raw.activeTime = 1800;
        data.rawDataList.add(raw);
        // For example, today's file is named MON<yyMMdd>000000.fit; the day chart's intent must
        // carry this same name.
        String name = "MON" + new SimpleDateFormat("yyMMdd").format(day(daysAgo, 0)) + "000000.fit";
        monitoring.encode(new File(CommonDefine.getFitFileFullPathByType(FileType.MONITOR.getValue()), name));
        // Registers the file with the data center before the upload.
        MyParameters.getInstance().getDataCenter().addFitFileInfo(name, 0);
        assertNotNull(await(cb -> MyParameters.getInstance().getMiHServer().uploadMonitorFiles(new String[]{name}, cb)));
    }

    /** Last night's sleep, from 22:00, eight stages of 4 min: deep 12 min, light 16 min, awake 4 min. */
    static void addSleep() throws Exception {
        Sleep sleep = new Sleep();
        SleepData data = sleep.getSleepData();
        // 22:00 the evening before: today's midnight minus two hours. The day page shows it as
        // 10:00.
        data.goBedTime = new Date(today(0).getTime() - 2 * 3600000L);
        data.wakeupTime = today(6);
        data.timeCreated = data.wakeupTime;
        data.quality = 0.8f;
        // Each stage covers 240 s, that is 4 minutes.
        data.recordInterval = 240;
        SleepDataMesg stages = new SleepDataMesg();
        stages.setTimestamp(new DateTime(data.goBedTime));
        byte[] codes = {0x34, 0x12, 0x21, 0x03};
        for (int i = 0; i < codes.length; i++) {
            stages.setSleepStage(i, codes[i]);
        }
        data.rawDataList.add(new RawData(stages));
        // Named after today with the 06:00 wake time.
        String name = "SLP" + new SimpleDateFormat("yyMMdd").format(today(0)) + "060000.fit";
        sleep.encode(new File(CommonDefine.getFitFileFullPathByType(FileType.SLEEP.getValue()), name));
        MyParameters.getInstance().getDataCenter().addFitFileInfo(name, 0);
        assertNotNull(await(cb -> MyParameters.getInstance().getMiHServer().uploadSleep(name, cb)));
    }

    /** Shows a period (its button below the pages) and a page (the spinner), and waits for its data. */
    static DashboardView show(DashboardActivity activity, int periodButton, int page) throws InterruptedException {
        // The period button goes first, then the spinner selects the page.
        activity.findViewById(periodButton).performClick();
        activity.spDashboard.setSelection(page);
        // Gives the page time to start its requests before waitTags is checked; an empty list at
        // that point would end the wait too early.
        idle(300);
        for (int i = 0; i < 200 && !activity.waitTags.isEmpty(); i++) {
            idle(50);
        }
        // A further 500 ms lets the results reach the views after the requests finish.
        idle(500);
        return activity.currentView;
    }

    @Test
    public void eachPageShowsItsPeriodFromTheHeldData() throws Exception {
        addMonitoring(3000f, 1800, 4500f);
        addSleep();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Lets the first load finish before the day page is read.
        idle(800);
        // signed in, the notification forwarding to the band runs
        assertEquals(NotificationForwarderService.class.getName(),
                Shadows.shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Spinner positions of the four pages.
        int fitness = 0, sleep = 1, weight = 2, running = 3;

        assertTrue(activity.currentView instanceof FitnessDayView);
        assertEquals("4.50", text(activity, R.id.fit_distance_value));
        assertEquals("1800", text(activity, R.id.fit_total_calories));
        assertEquals("900", text(activity, R.id.fit_active_value));
        activity.currentView.getView().findViewById(R.id.fit_view_chart_btn).performClick();
        Intent chart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("MON" + new SimpleDateFormat("yyMMdd").format(today(0)) + "000000.fit", chart.getStringExtra("filenameMON"));
        // The chart is only built; it must set up from that intent without throwing.
        Robolectric.buildActivity(FitnessDayChartActivity.class, chart).setup();
        idle(500);

        assertTrue(show(activity, R.id.dashboard_period_day, sleep) instanceof SleepDayView);
        assertEquals("10:00", text(activity, R.id.sleep_day_gobedtime));
        // Deep sleep is 12 minutes, shown as hours:minutes.
        assertEquals("00:12", text(activity, R.id.deep_sleep_time));
        assertTrue(show(activity, R.id.dashboard_period_day, weight) instanceof WeightDayView);
        assertEquals("66.6", text(activity, R.id.weight_day_current_weight_value));
        assertTrue(show(activity, R.id.dashboard_period_day, running) instanceof RunningDayView);
        // With no run held the day page shows -- instead of a number.
        assertEquals("--", text(activity, R.id.running_day_total_dist_value)); // no run held

        assertTrue(show(activity, R.id.dashboard_period_7days, running) instanceof Running7DaysView);
        assertEquals("0.00", text(activity, R.id.running_chart_total_dist_value));
        assertTrue(show(activity, R.id.dashboard_period_7days, fitness) instanceof Fitness7DaysView);
        assertEquals("1800", text(activity, R.id.fit_7days_calories_total_value));
        assertEquals("4.50", text(activity, R.id.fit_7days_distance_total_value));
        assertTrue(show(activity, R.id.dashboard_period_7days, sleep) instanceof Sleep7DaysView);
        // One night of 12 min deep plus 16 min light: the 4 awake minutes are left out of the
        // 28-minute average.
        assertEquals("00:28", text(activity, R.id.sleep_avg_duration_value));
        assertTrue(show(activity, R.id.dashboard_period_7days, weight) instanceof Weight7DaysView);
        assertEquals("65.9", text(activity, R.id.weight_current_goal_value));

        assertTrue(show(activity, R.id.dashboard_period_4weeks, fitness) instanceof Fitness4WeeksView);
        assertEquals("1800", text(activity, R.id.fit_4weeks_total_calorie_value));
        assertTrue(show(activity, R.id.dashboard_period_4weeks, running) instanceof Running4WeeksView);
        assertEquals("0.00", text(activity, R.id.running_chart_total_dist_value));
        assertTrue(show(activity, R.id.dashboard_period_year, fitness) instanceof FitnessYearView);
        // The year page shows the 4.5 km with one decimal.
        assertEquals("4.5", text(activity, R.id.fit_year_total_distance_value));
        assertTrue(show(activity, R.id.dashboard_period_year, sleep) instanceof SleepYearView);
        assertEquals("00:28", text(activity, R.id.sleep_avg_duration_value));
        assertTrue(show(activity, R.id.dashboard_period_year, weight) instanceof WeightYearView);
        assertTrue(show(activity, R.id.dashboard_period_year, running) instanceof RunningYearView);
        assertEquals("0.00", text(activity, R.id.running_chart_total_dist_value));
    }

    static void enterWeight(Intent intent, String kg) throws InterruptedException {
        // Each call builds a new editor from the same intent, so each entry starts from the held
        // data.
        AddWeightActivity screen = Robolectric.buildActivity(AddWeightActivity.class, intent).setup().get();
        idle(500);
        ((EditText) screen.findViewById(R.id.weight_day_current_weight_value)).setText(kg);
        // Leaving the editor is what stores a valid entry; the following test shows that an empty
        // value and 300 store nothing.
        screen.onBackPressed();
    }

    @Test
    public void addedWeightIsStoredWrittenUploadedAndShown() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        show(activity, R.id.dashboard_period_day, 2);
        // a touch on today's weight opens the editor
        activity.currentView.getView().findViewById(R.id.weight_day_current_weight_value)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWeightActivity.class.getName(), intent.getComponent().getClassName());

        File fit = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
        // Counts the entries before editing, so the checks do not depend on how many the setup
        // wrote.
        int held = new Weight(fit).getWeightData().weightScaleDataList.size();
        enterWeight(intent, "");
        enterWeight(intent, "300"); // above the 250 kg limit
        assertEquals(held, new Weight(fit).getWeightData().weightScaleDataList.size());
        enterWeight(intent, "72.5");
        List<WeightScaleData> scale = new Weight(fit).getWeightData().weightScaleDataList;
        assertEquals(held + 1, scale.size());
        // The new entry is appended at the end, at index held.
        assertEquals(72.5f, scale.get(held).weight, 0.01f);

        // the server sync uploads the weight file as it does after a change
        assertNotNull(await(cb -> MyParameters.getInstance().getMiHServer().uploadWeight("weight.fit", cb)));
        // the dashboard's first visit stored today's latest weight (66.6); the 7 days page shows the day's mean
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // the day page shows the day's last weight, after the entry it stored itself
        show(activity, R.id.dashboard_period_day, 2);
        assertEquals("72.5", text(activity, R.id.weight_day_current_weight_value));
        assertEquals("25.1", text(activity, R.id.weight_day_bmi_value));
        // Sign and value are separate views: 72.5 - 65.9 goal = +6.6.
        assertEquals("+6.6", text(activity, R.id.weight_day_progress_sign) + text(activity, R.id.weight_day_progress_value));
        show(activity, R.id.dashboard_period_7days, 2);
        // Waits a further 1.5 s for the seven-day list to fill.
        idle(1500);
        ListView days = (ListView) activity.currentView.getView().findViewById(R.id.weight_list);
        // Row 6, today, shows the day's mean: (66.6 + 72.5) / 2 = 69.55, shown as 69.6.
        assertEquals("69.6", ((TextView) days.getAdapter().getView(6, null, days).findViewById(R.id.weight_7days_listitem_weight_value)).getText().toString());
        // The mean minus the goal: 69.6 - 65.9 = 3.7.
        assertEquals("3.7", text(activity, R.id.weight_weight_lose_value));
    }

    /** The rules the pages apply to the statistics: the period's maximum day, units, the weight day's mean. */
    @Test
    public void periodPagesTakeTheMaximumDayAndTheProfileUnits() throws Exception {
        addMonitoring(1, 2000f, 1200, 6000f);
        addMonitoring(0, 3000f, 1800, 4500f);
        // Set on the held settings before the activity is built, so the pages read miles from the
        // start.
        MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType = 1; // miles
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        show(activity, R.id.dashboard_period_7days, 0);
        // Total is 1200 + 1800; the maximum is today's 1800.
        assertEquals("3000", text(activity, R.id.fit_7days_calories_total_value));
        assertEquals("1800", text(activity, R.id.fit_7days_calories_max_value));
        // 10.5 km / 1.609344 = 6.524 mi, shown as 6.52.
        assertEquals("6.52", text(activity, R.id.fit_7days_distance_total_value)); // 10.5 km
        // The distance maximum is yesterday's 6 km, 3.728 mi, while the calorie maximum is
        // today's: each figure takes its own best day.
        assertEquals("3.73", text(activity, R.id.fit_7days_distance_max_value)); // 6 km
        assertEquals("mi", text(activity, R.id.fit_7days_distance_total_unit));
    }

    /** A 2.5 km run of 823 s yesterday: 8:49 a mile on the 7 days and 4 weeks pages. */
    @Test
    public void runningPeriodPagesShowThePacePerMile() throws Exception {
        String name = "ACT" + new SimpleDateFormat("yyMMdd").format(day(1, 0)) + "070000.fit";
        // mkdirs makes sure the activity folder exists before the file is written.
        File dir = new File(CommonDefine.getFitFileFullPathByType(FileType.ACTIVITY.getValue()));
        dir.mkdirs();
        RunFiles.writeRun(new File(dir, name), day(1, 7), 25.0);
        MyParameters.getInstance().getDataCenter().addFitFileInfo(name, 0);
        // The run is registered and uploaded like the other files before the dashboard is built.
        assertNotNull(await(cb -> MyParameters.getInstance().getMiHServer().uploadOneActivity(name, cb)));
        MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType = 1; // miles
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        show(activity, R.id.dashboard_period_7days, 3);
        ListView rows = (ListView) activity.currentView.getView().findViewById(R.id.running_record_list);
        // 2.5 km is 1.5534 mi, and 823 s / 1.5534 = 529.8 s a mile, shown as 8:49.
        assertEquals("8:49", ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.running_7days_listitem_average_value)).getText().toString());
        show(activity, R.id.dashboard_period_4weeks, 3);
        rows = (ListView) activity.currentView.getView().findViewById(R.id.running_record_list);
        assertEquals("8:49", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.running_4weeks_listitem_average_value)).getText().toString());
    }

    /** In pounds the editor shows 146.8 for 66.6 kg; leaving it unchanged stores nothing. */
    @Test
    public void unchangedWeightInPoundsIsNotStored() throws Exception {
        MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType = 1; // pounds
        File fit = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
        int held = new Weight(fit).getWeightData().weightScaleDataList.size();
        AddWeightActivity screen = Robolectric.buildActivity(AddWeightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddWeightActivity.class)).setup().get();
        idle(500);
        // 66.6 kg x 2.20462 = 146.83, shown as 146.8.
        assertEquals("146.8", ((EditText) screen.findViewById(R.id.weight_day_current_weight_value)).getText().toString());
        screen.onBackPressed();
        // Leaving with the shown value unchanged must not add an entry.
        assertEquals(held, new Weight(fit).getWeightData().weightScaleDataList.size());
    }

    /** With only yesterday's weight held, the day page stores today's entry once, however often it is refreshed. */
    @Test
    public void weightDayPageStoresTodaysEntryOnce() throws Exception {
        File fit = new File(CommonDefine.getDataFileRootPath(), "weight.fit");
        Weight weight = new Weight(fit);
        // Moves the one held weight to yesterday 08:00 and re-encodes the file, so no weight is
        // held for today.
        weight.getWeightData().weightScaleDataList.get(0).timestamp = day(1, 8);
        weight.encode(fit);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        show(activity, R.id.dashboard_period_day, 2);
        // The forced refresh loads the page a second time.
        activity.currentView.sendRefreshDashboardRequest(true);
        idle(1000);
        // Two entries: yesterday's plus a single entry for today, even after two loads.
        assertEquals(2, new Weight(fit).getWeightData().weightScaleDataList.size());
    }
}
