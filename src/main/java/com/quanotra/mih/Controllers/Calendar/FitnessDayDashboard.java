/*
 * Shows one day's fitness summary for a date passed in the launching intent: active time, steps
 * with a goal-achievement donut, distance, and basal, active and total calories. On each resume it
 * resets the views to placeholders, shows a wait animation and runs an AsyncTask that asks the
 * data center for daily fitness statistics. The query callback fills the activity's value fields
 * and broadcasts a refresh action, which the activity's own receiver turns into a view update and
 * the end of the wait animation. When the date is today it also turns on BLE instantaneous
 * readings, which write the same fields; while they are on, updateData leaves the fields alone.
 * The receiver is registered in onResume and unregistered in onPause, and it also re-enables live
 * data when the BLE helper reports a successful connection.
 */
package com.quanotra.mih.Controllers.Calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;
import com.quanotra.mih.Controllers.Dashboard.Fitness.FitnessDayChartActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchInstantaneousCallback;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.DateUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click listener for the day-chart button and as the BLE instantaneous-data
 * callback. The callbacks never touch views directly; they only write fields and broadcast, and
 * RefreshView, run from the receiver, copies the fields to the screen.
 */
public class FitnessDayDashboard extends AppCompatActivity implements
        FetchInstantaneousCallback, View.OnClickListener {

    DataCenter dataCenter;
    SettingManager settingManager;
    /**
     * A value of 0 selects kilometres. A value of 1 also makes updateData and onGotInstantaneous
     * convert distances to miles.
     */
    int unitType;

    TextView tvtotalExerciseTime;
    TextView tvDistance, tvDistanceUnit;

    ImageView ivDayChartBtn;

    TextView tvTotalCal;
    TextView tvBasalCal;
    TextView tvActiveCal;

    DonutChart pieStepAchieveRate;

    String TAG;
    String timeString;

    Date date;

    /**
     * Guards CommonDefine.setUIToWait so the wait UI starts once per resume and is cancelled once,
     * by whichever of onPause or the first refresh broadcast comes first.
     */
    boolean isWaitingAnimationRunning;

    // DayChart MONfile
    int daychartTimestamp;
    /**
     * Passed to the chart activity. It is empty when the statistics carry no filename, otherwise
     * it ends with ".fit".
     */
    String filenameMON;
    List<String> nullString;

    //Step Achievement Rate
    long stepGoalForRealTime;

    // Real-time ACM data on UI display
    boolean isRealTimeDisplayEndabled;

    // values for fitness activity
    int activeTime;
    /**
     * Display values, zeroed by resetData and filled either from stored statistics in updateData
     * or from live BLE data in onGotInstantaneous; RefreshView reads them all.
     */
    int StepCount;
    float StepAchieveRate;
    float totalDist;
    float BasalCal;
    float ActiveCal;
    float TotalCal;

    IntentFilter filter;
    RefreshDashboardRequestReceiver requestReceiver;
    /**
     * Broadcast action that carries results from the query and BLE callbacks to
     * RefreshDashboardRequestReceiver; its boolean extra "DataReady" decides whether the fields
     * are shown.
     */
    String actionRefreshView = "com.quanotra.mih.Controller.Calendar.RefreshFitnessDashboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_day_dashboard);

        TAG = getClass().getSimpleName();

        // Set ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.DASHBOARD_FITNESS));

        // Read the selected date
        Bundle bundle = getIntent().getExtras();
        // The caller must supply a Date under "date"; with no extras, or no such entry, the
        // getTime call below throws and the activity does not start.
        date = (Date) bundle.getSerializable("date");

        // The pattern gives a four-digit year, then two-digit month and day joined by dots; the
        // same string is passed on to the chart activity as its time description.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        timeString = df.format(date.getTime());

        TextView tvTimeBar = (TextView) findViewById(R.id.time_description);
        tvTimeBar.setText(timeString);
        ImageView ivBack = (ImageView) findViewById(R.id.time_arrow_back);
        ImageView ivNext = (ImageView) findViewById(R.id.time_arrow_next);
        // The previous and next arrows are hidden because this screen is fixed to a single date.
        ivBack.setVisibility(View.INVISIBLE);
        ivNext.setVisibility(View.INVISIBLE);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);


        // Both come from the shared MyParameters singleton; dataCenter is used without a null
        // check in onResume and the query task, while settingManager is checked.
        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        // metric by default
        unitType = 0;

        //Fitness Views
        tvtotalExerciseTime = (TextView) findViewById(R.id.fit_active_time);
        // The donut is bound to the included panel view and shows step count in its centre and
        // achievement rate as its fill.
        pieStepAchieveRate = new DonutChart(findViewById(R.id.fit_piechart_panel),
                DonutChartType.STEP, false);

        tvDistance = (TextView) findViewById(R.id.fit_distance_value);
        tvDistanceUnit = (TextView) findViewById(R.id.fit_distance_unit);

        ivDayChartBtn = (ImageView) findViewById(R.id.fit_view_chart_btn);
        ivDayChartBtn.setOnClickListener(this);

        tvBasalCal = (TextView) findViewById(R.id.fit_basal_value);
        tvActiveCal = (TextView) findViewById(R.id.fit_active_value);
        tvTotalCal = (TextView) findViewById(R.id.fit_total_calories);

        nullString = new ArrayList<String>();
        nullString.add("NULL");
        nullString.add("null");
        nullString.add("Null");
        nullString.add("");

        isWaitingAnimationRunning = false;
        isRealTimeDisplayEndabled = false;

    }

    /**
     * Closes with a left-to-right slide, the reverse of the transition used when opening the day
     * chart.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * The toolbar home arrow goes through onBackPressed so it gets the same slide animation; other
     * items are left to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            default:
                retVal = false;
        }

        return retVal;
    }

    /**
     * Order matters here: settings are reread so a unit change takes effect, views go back to
     * placeholders before new data arrives, the receiver is registered before any broadcast can be
     * sent, and the step goal is cached before live data is enabled because onGotInstantaneous
     * divides by it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // get current settings
        if (settingManager != null) unitType = settingManager.getSettingData().unitType;

        if (unitType == 0) {
            tvDistanceUnit.setText(getString(R.string.COMMON_UNIT_KM));
        } else {
            tvDistanceUnit.setText(getString(R.string.DASHBOARD_UNIT_MI));
        }

        // reset view datas
        ResetView();

        // register receiver
        if (requestReceiver == null) {

            // Created on the first resume and then reused. The filter takes both this screen's
            // refresh action and the BLE helper's connection message.
            requestReceiver = new RefreshDashboardRequestReceiver();
            filter = new IntentFilter();
            filter.addAction(actionRefreshView);
            filter.addAction("com.mio.mih.BleHelper.MESSAGE");
        }

        // Registered on every resume and matched by unregisterReceiver in onPause, so broadcasts
        // sent while paused are not delivered.
        registerReceiver(requestReceiver, filter);

        // Cache user's step goal
        stepGoalForRealTime = dataCenter.getStepGoal();

        // Enable real-time data refresh when showing today
        if (DateUtils.isToday(date)) {
            // Live readings only make sense for the current day; past dates show stored statistics
            // alone.
            SetMercuryRealTimeDataEnabled(true);
        }

        // set up wait ui animation
        if (!isWaitingAnimationRunning) {
            CommonDefine.setUIToWait(this, true);
            Log.i(TAG, "WaitUI starts.");
            isWaitingAnimationRunning = true;
        }

        // A new task is built each resume because an AsyncTask instance can run only once. The
        // parameter order of type, period and date must match the casts in doInBackground.
        QueryStatisticsData queryTask = new QueryStatisticsData();
        queryTask.execute(StatisticsType.STATISTICS_FITNESS, TimePeriodType.TIME_PERIOD_DAY, date);
    }

    @Override
    protected void onPause() {
        // Live data is turned off before the receiver goes away; SetMercuryRealTimeDataEnabled
        // only logs if it was never enabled.
        super.onPause();

        // Disable real-time data reports
        if (DateUtils.isToday(date)) {
            SetMercuryRealTimeDataEnabled(false);
        }

        // cancel wait ui animation
        if (isWaitingAnimationRunning) {
            CommonDefine.setUIToWait(this, false);
            Log.i(TAG, "WaitUI canceled.");
            isWaitingAnimationRunning = false;
        }

        // Unregister the request receiver
        unregisterReceiver(requestReceiver);
    }

    /**
     * ivDayChartBtn is the only view given this listener, so any click opens the day chart.
     */
    @Override
    public void onClick(View v) {
        StartDayChartActivity();
    }

    /**
     * Zeroing daychartTimestamp and emptying filenameMON keeps the chart button hidden until a new
     * statistics entry or live data shows otherwise.
     */
    private void resetData() {

        activeTime = 0;
        StepCount = 0;
        StepAchieveRate = 0;
        totalDist = 0;
        BasalCal = 0;
        ActiveCal = 0;
        TotalCal = 0;
        daychartTimestamp = 0;
        filenameMON = "";

    }

    /**
     * Clears the fields and shows "--" placeholders with an empty donut, so values from an earlier
     * date or session are not shown while the query runs.
     */
    public void ResetView() {
        resetData();

        // Exercise info views
        tvtotalExerciseTime.setText("--:--");
        tvDistance.setText("--");
        pieStepAchieveRate.setCenterText("--");
        pieStepAchieveRate.setPercentage(0);
        pieStepAchieveRate.show();
        ivDayChartBtn.setVisibility(View.INVISIBLE);
        tvBasalCal.setText("--");
        tvActiveCal.setText("--");
        tvTotalCal.setText("--");

    }

    /**
     * Formats the fields for display. For example, a distance of 5.4321 shows as "5.43", a rate of
     * 87.9 gives a donut of 87 percent, and 1499.8 calories shows as 1499, because the casts
     * truncate.
     */
    public void RefreshView() {
        String duration = UnitFormatConverter.DurationSecondToHourMin(activeTime);

        tvtotalExerciseTime.setText(duration);
        tvDistance.setText(String.format("%.2f", totalDist));

        pieStepAchieveRate.setCenterText(String.format("%d", StepCount));
        pieStepAchieveRate.setPercentage((int)StepAchieveRate);
        pieStepAchieveRate.show();

        // Day chart button is shown when a MON file exists or real-time data is on
        if (daychartTimestamp > 0 || isRealTimeDisplayEndabled)
            ivDayChartBtn.setVisibility(View.VISIBLE);
        else
            ivDayChartBtn.setVisibility(View.INVISIBLE);

        //Basal calories
        tvBasalCal.setText(String.format("%d", (int) BasalCal));

        //active calories
        tvActiveCal.setText(String.format("%d", (int) ActiveCal));

        //total calories
        tvTotalCal.setText(String.format("%d", (int) TotalCal));
    }

    /**
     * Hands the chart activity the formatted date, the Date itself and the MON filename. The
     * filename may be empty when only live data made the button visible.
     */
    public void StartDayChartActivity() {

        Intent intent = new Intent();
        intent.setClass(this, FitnessDayChartActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("timeDescString", timeString);
        bundle.putSerializable("date", date);
        bundle.putString("filenameMON", filenameMON);
        intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * doInBackground only starts the data-center request with this object as callback and returns
     * null, so results arrive solely through onCompleted. That method hands them to updateData or
     * broadcasts a not-ready refresh.
     */
    class QueryStatisticsData extends AsyncTask<Object, Integer, Object> implements QueryResultsCallback {

        @Override
        protected Object doInBackground(Object[] params) {
            // If any parameter is null no request is made, and this task sends no refresh
            // broadcast.
            if ((params[0] != null) &&
                    (params[1] != null) &&
                    (params[2] != null)) {

                StatisticsType statType = (StatisticsType) params[0];
                TimePeriodType periodType = (TimePeriodType) params[1];
                Date endTime = (Date) params[2];

                dataCenter.getStatisticsData(statType, periodType, endTime, this);
            }

            return null;
        }


        @Override
        public void onCompleted(Object results) {
            // Anything that is not a StatisticsResults, null included, still sends a refresh with
            // DataReady false. The receiver then stops the wait UI but keeps the placeholders.
            if (results instanceof StatisticsResults) {
                StatisticsResults data = (StatisticsResults) results;
                updateData(data);
            } else {
                Intent intent = new Intent();
                intent.setAction(actionRefreshView);
                intent.putExtra("DataReady", false);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Toggles BLE instantaneous reporting at most once per direction. The flag changes only when
     * BleHelper reports success, and a request matching the current state returns true without
     * calling BLE.
     */
    private boolean SetMercuryRealTimeDataEnabled(boolean Enabled) {

        boolean success = true;
        String LogStr;

        if (Enabled) {

            if (!isRealTimeDisplayEndabled) {

                success = BleHelper.getInstance().setInstantaneousAvailability(true, this);
                if (success) {
                    isRealTimeDisplayEndabled = true;
                }
                LogStr = String.format("Enable RealTime Data: %s", success ? "Success" : "Fail");
                Log.i(TAG, LogStr);
            } else {
                Log.i(TAG, "Enable RealTime Data --> Warning! Not disable before");
            }

        } else {

            if(isRealTimeDisplayEndabled) {

                success = BleHelper.getInstance().setInstantaneousAvailability(false, this);
                if (success) {
                    isRealTimeDisplayEndabled = false;
                }

                LogStr = String.format("Disable RealTime Data: %s", success ? "Success":"Fail");
                Log.i(TAG, LogStr);
            } else {
                Log.i(TAG, "Disable RealTime Data --> Not enable before");
            }
        }

        return success;
    }

    /**
     * Does nothing while live data is on, so stored totals never overwrite live values. Each
     * missing or unreadable summary key zeroes its field and marks the result as null data; one
     * missing key makes the broadcast say not ready, even though the other fields were filled.
     */
    public void updateData(StatisticsResults data) {

        if (!isRealTimeDisplayEndabled) {
            boolean isNullData = false;
            Object object;
            StatisticsValueReader valueReader = new StatisticsValueReader();

            StatisticsData summaryData = data.summaryData;

            if (summaryData != null) {

                if (summaryData.values.size() > 0) {

                    Number value;
                    String key;

                    // exercise time
                    key = "total_active_time";
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        activeTime = 0;
                    } else {
                        activeTime = value.intValue();
                    }

                    // total steps
                    key = "total_steps";
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        StepCount = 0;
                    } else {
                        StepCount = value.intValue();
                    }

                    // Step Achievement Rate
                    key = "achievement_rate_steps";
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        StepAchieveRate = 0;
                    } else {
                        StepAchieveRate = value.floatValue();
                    }

                    // total distance
                    key = "total_distance";
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        totalDist = 0;
                    } else {
                        totalDist = value.floatValue();
                    }

                    // convert to KM
                    totalDist /= 1000;

                    // trans unit if user preferred
                    if (unitType == 1) {
                        // Applied after the kilometre scaling, so the stored value is converted
                        // only once.
                        totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);
                    }

                    // total calories
                    key = "total_calories";
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        TotalCal = 0;
                    } else {
                        TotalCal = value.floatValue();
                    }

                    // active calories
                    key = "total_active_calories";
                    // Basal calories are derived after this read as total minus active; for
                    // example 2100 total and 600 active give 1500. A missing total reads as 0,
                    // which can make basal negative.
                    object = summaryData.values.get(key);
                    value = valueReader.readNumericData(object);
                    if (value == null) {
                        isNullData = true;
                        ActiveCal = 0;
                    } else {
                        ActiveCal = value.floatValue();
                    }

                    // basal calories
                    BasalCal = TotalCal - ActiveCal;

                } else {
                    isNullData = true;
                }
            } else {
                isNullData = true;
            }

            // Only the first entry of the list is read. A positive timestamp from it makes
            // RefreshView show the chart button.
            ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
            if (statsDataList != null) {
                if (statsDataList.size() > 0) {
                    StatisticsData dataEntry = statsDataList.get(0);
                    if (dataEntry.values != null && dataEntry.values.size() > 0) {

                        // get mon file timestamp
                        object = dataEntry.values.get("timestamp");
                        Number numberValue = valueReader.readNumericData(object);
                        if (numberValue == null) {
                            daychartTimestamp = 0;
                        } else {
                            daychartTimestamp = numberValue.intValue();
                        }

                        // get mon filename
                        object = dataEntry.values.get("filename");
                        if (object instanceof String) {
                            filenameMON = (String) object;
                            // A name without ".fit" anywhere in it gets the extension appended;
                            // for example "day01" becomes "day01.fit".
                            if (!filenameMON.contains(".fit")) {
                                filenameMON += ".fit";
                            }
                        } else {
                            filenameMON = "";
                        }
                    }
                }
            }

            // Readiness depends only on the six summary keys; whether a MON entry was found does
            // not affect it.
            if (!isNullData) {
                Intent intent = new Intent();
                intent.setAction(actionRefreshView);
                intent.putExtra("DataReady", true);
                sendBroadcast(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(actionRefreshView);
                intent.putExtra("DataReady", false);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Ignored unless live display is enabled, so callbacks that come in after disabling leave the
     * fields unchanged. Otherwise it replaces every display field with the accumulated device
     * values and always broadcasts ready.
     */
    @Override
    public void onGotInstantaneous(InstantaneousData data) {

        final String LOG_FORMAT = "RealtimeData: [Cal] %d, [Active] %d, [Dist] %d," +
                " [Step] %d, [Period] %d";
        String DbgStr;

        if ((data != null) && isRealTimeDisplayEndabled) {

            int Cal = data.accumulatedCalories;
            int CalFromActive = data.accumulatedCaloriesFromActive;
            long Dist = data.accumulatedDistance;
            long Step = data.accumulateSteps;
            long Period = data.activePeriod;

            DbgStr = String.format(LOG_FORMAT, Cal, CalFromActive, Dist, Step, Period);
            Log.i(TAG, DbgStr);

            // Update ACM Data to UI

            double tmpDist = (double)(Dist) / 1000;
            if (unitType == 1) {
                tmpDist = UnitFormatConverter.getMileFromKilometer(tmpDist);
            }

            activeTime = (int)Period;
            StepCount = (int)Step;

            // The rate is steps times 100 over the cached goal; for example 6500 steps against a
            // goal of 10000 gives 65.0. With a goal of zero or less the rate is fixed at 100 to
            // avoid dividing by it.
            if (stepGoalForRealTime > 0) {
                StepAchieveRate = (float) StepCount * 100 /
                        (float)stepGoalForRealTime;
            }
            else {
                StepAchieveRate = 100;
            }

            totalDist = (float)tmpDist;
            TotalCal = (float)Cal;
            ActiveCal = (float)CalFromActive;
            BasalCal = TotalCal - ActiveCal;

            Intent intent = new Intent();
            intent.setAction(actionRefreshView);
            intent.putExtra("DataReady", true);
            sendBroadcast(intent);
        }
    }

    /**
     * Runs the view work for both broadcast sources. BLE connection messages may re-enable live
     * data, and refresh messages end the wait UI and redraw when data is ready.
     */
    class RefreshDashboardRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A successful connection while viewing today turns live data back on; if it is
            // already on, the call only logs. The early return keeps this message from being
            // handled as a refresh.
            if (action.equals("com.mio.mih.BleHelper.MESSAGE")) {
                int connection = intent.getIntExtra("isConnected", -1);
                if (connection == BleHelper.CONNECT_SUCCESS) {
                    if (DateUtils.isToday(date)) {
                        SetMercuryRealTimeDataEnabled(true);
                    }
                }

                return;
            }

            if (action.equals(actionRefreshView)) {

                // cancel wait ui animation
                if (isWaitingAnimationRunning) {
                    // The wait UI is cancelled on the first refresh whether or not data is ready,
                    // so a failed query does not leave the screen waiting.
                    CommonDefine.setUIToWait(context, false);
                    Log.i(TAG, "WaitUI canceled.");
                    isWaitingAnimationRunning = false;
                }

                // A refresh without the extra counts as not ready and leaves the current views as
                // they are.
                boolean dataReady = intent.getBooleanExtra("DataReady", false);

                if (dataReady) {
                    RefreshView();
                }
            }
        }
    }

}
