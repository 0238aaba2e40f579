/*
 * Shows the details of one recorded run: calories, average and maximum heart rate, average and
 * best pace, stride rate, the share of time spent in each of five heart-rate zones, and three
 * charts. onCreate reads the record name, date and activity file name from the launching intent
 * and binds the views. onResume reads unit and max-heart-rate settings, registers a broadcast
 * receiver, draws placeholder views, then starts GetDetailData, which asks the DataCenter for the
 * activity and receives it in onCompleted. onCompleted fills this activity's fields and chart data
 * objects and broadcasts ActionDataReady; the receiver then calls RefreshView on success or
 * ResetView otherwise. The broadcast carries only a flag, so the fields written by onCompleted are
 * the shared state that RefreshView reads.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.TimeSeriesData;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.BaseLineChart;
import com.quanotra.mih.Utilities.ChartHelper.HeartRateZoneChart;
import com.quanotra.mih.Utilities.ChartHelper.PaceChart;
import com.quanotra.mih.Utilities.ChartHelper.StrikeRateChart;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.SessionData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class RunningRecordDetailsActivity extends AppCompatActivity {
    /**
     * Action used only between GetDetailData and ActivityDataReadyReceiver; the receiver is
     * registered in onResume and unregistered in onPause, so it only hears this broadcast while
     * the screen is resumed.
     */
    String ActionDataReady = "com.quanotra.mih.RunningRecordDetail.ACTIVITY_DATA_READY";

    DataCenter dataCenter;
    SettingManager settingManager;
    /**
     * 0 selects per-kilometre pace; any other value selects per-mile pace, both for labels and for
     * pace values computed in onCompleted.
     */
    int unitType;

    String actFilename;
    String recordName;
    String recordDatetime;
    /**
     * Starts each resume equal to profileMHR and is replaced by the activity's own max heart rate
     * when that is above 0; it scales the zone limits read from the activity.
     */
    int recordUserMHR;
    int profileMHR;

    /**
     * Replaced by the lists returned from DataCenter.getActivityRecordData; a list becomes null
     * when its key is missing from that map, and its chart then keeps the placeholder points.
     */
    ArrayList<TimeSeriesData> heartRateDataList = new ArrayList<>();
    ArrayList<TimeSeriesData> paceDataList = new ArrayList<>();
    ArrayList<TimeSeriesData> strideDataList = new ArrayList<>();

    int totalCal;
    int avgHR;
    int maxHR;
    String avgPace;
    String bestPace;
    int avgStrideRate;
    int bestStrideRate;

    TextView tvTotalCal;
    TextView tvAvgHR;
    TextView tvMaxHR;
    TextView tvPaceUnit;
    TextView tvAvgPace;
    TextView tvBestPace;
    TextView tvStrideRateDesc;
    TextView tvAvgStrideRate;
    TextView tvBestStrideRate;

    /**
     * Five-element arrays indexed by zone 0..4, built by initHRZoneTable on every ResetView.
     */
    ViewGroup tvHRZone[];
    TextView tvHRZoneTitle[];
    TextView tvHRZonePercent[];
    int HRZonePercent[];
    int tvColorResId[];
    /**
     * Index of the zone with the largest percentage, highlighted by setMaxZone.
     */
    int maxHRZone;

    ActivityDataReadyReceiver dataReadyReceiver;
    IntentFilter dataReadyFilter;

    HeartRateZoneChart heartRateZoneChart;
    BaseLineChart.ChartData heartRateChartData;
    /**
     * Heart-rate limit lines in bpm, first derived from profile zone percentages in initHRChart
     * and overwritten in onCompleted when the activity carries its own zones.
     */
    float[] zonesMinValue;

    PaceChart paceChart;
    BaseLineChart.ChartData paceChartData;

    StrikeRateChart strideRateChart;
    BaseLineChart.ChartData strideRateChartData;

    /**
     * Tracks whether the full-screen wait circle is shown, so RefreshView or ResetView hides it
     * only once.
     */
    boolean isWaitingCircleRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_record_details);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Retrieve ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Request to enable "Back" (Up) button
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Use custom "Back" (Up) button icon
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
        }

        // parse additional parameters
        Bundle extras = getIntent().getExtras();
        // Expects the extras "recordName", "recordDatetime" and "filename"; an empty or absent
        // filename means onResume never starts the background load.
        recordName = extras.getString("recordName");
        recordDatetime = extras.getString("recordDatetime");
        actFilename = extras.getString("filename");

        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();
        // Placeholder until onResume reads the unit from the settings.
        unitType = 0;

        // create View
        TextView recordNameTV = this.findViewById(R.id.running_record_details_name);
        recordNameTV.setText(recordName);

        TextView recordDateTimeTv = this.findViewById(R.id.running_record_details_datetime);
        recordDateTimeTv.setText(recordDatetime);

        tvTotalCal = findViewById(R.id.running_record_details_max_calories);
        tvAvgHR = findViewById(R.id.running_record_details_heartrate_avg_value);
        tvMaxHR = findViewById(R.id.running_record_details_heartrate_max_value);

        tvPaceUnit = findViewById(R.id.running_record_pace_unit);
        tvAvgPace = findViewById(R.id.running_record_details_pace_avg_value);
        tvBestPace = findViewById(R.id.running_record_details_pace_best_value);

        tvStrideRateDesc = findViewById(R.id.running_record_details_striderate_title);
        tvAvgStrideRate = findViewById(R.id.running_record_details_striderate_avg_value);
        tvBestStrideRate = findViewById(R.id.running_record_details_striderate_best_value);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // get Pace unit
        if (settingManager != null) {
            unitType = settingManager.getSettingData().unitType;
        }
        // The unit is read on every resume, so a settings change made elsewhere shows when
        // returning to this screen.
        if (unitType == 0) {
            tvPaceUnit.setText(getString(R.string.DASHBOARD_UNIT_MIN_KM));
        } else {
            tvPaceUnit.setText(getString(R.string.DASHBOARD_UNIT_MIN_MI));
        }
        // Read on every resume; resetting recordUserMHR here lets onCompleted decide again whether
        // the activity's own value replaces it.
        profileMHR = settingManager.getSettingData().maxHeartRate;
        recordUserMHR = profileMHR;

        // The receiver and filter are created once and reused, while registration happens on each
        // resume and is paired with unregisterReceiver in onPause.
        if (dataReadyReceiver == null) {
            dataReadyReceiver = new ActivityDataReadyReceiver();
            dataReadyFilter = new IntentFilter();
            dataReadyFilter.addAction(ActionDataReady);
        }

        registerReceiver(dataReadyReceiver, dataReadyFilter);

        // init views
        ResetView();

        // ResetView above has already created the chart data objects and zonesMinValue, which
        // onCompleted writes into, so it must run before the task starts.
        if (actFilename != null && actFilename.length() > 0) {

            // wait circle to cover screen.
            CommonDefine.setUIToWait(this, true);
            // Cleared by RefreshView or ResetView when the data-ready broadcast arrives.
            isWaitingCircleRunning = true;

            // async get Detail Data
            GetDetailData getActData = new GetDetailData();
            // Parameter order is DataCenter first, file name second, matching the casts in
            // doInBackground.
            getActData.execute(dataCenter, actFilename);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(dataReadyReceiver);
    }

    /**
     * Binds the five zone rows, their highlight colours, titles and percent labels, and resets
     * every percentage and maxHRZone to 0.
     */
    private void initHRZoneTable() {
        tvHRZone = new ViewGroup[5];
        tvHRZone[0] = (ViewGroup) findViewById(R.id.running_record_details_zone1);
        tvHRZone[1] = (ViewGroup) findViewById(R.id.running_record_details_zone2);
        tvHRZone[2] = (ViewGroup) findViewById(R.id.running_record_details_zone3);
        tvHRZone[3] = (ViewGroup) findViewById(R.id.running_record_details_zone4);
        tvHRZone[4] = (ViewGroup) findViewById(R.id.running_record_details_zone5);

        tvColorResId = new int[5];
        tvColorResId[0] = R.color.colorMihGray;
        tvColorResId[1] = R.color.colorMihBlue;
        tvColorResId[2] = R.color.colorMihYellow;
        tvColorResId[3] = R.color.colorMihOrange;
        tvColorResId[4] = R.color.colorMihRed;

        tvHRZoneTitle = new TextView[5];
        tvHRZoneTitle[0] = (TextView) findViewById(R.id.running_record_details_zone1_title);
        tvHRZoneTitle[1] = (TextView) findViewById(R.id.running_record_details_zone2_title);
        tvHRZoneTitle[2] = (TextView) findViewById(R.id.running_record_details_zone3_title);
        tvHRZoneTitle[3] = (TextView) findViewById(R.id.running_record_details_zone4_title);
        tvHRZoneTitle[4] = (TextView) findViewById(R.id.running_record_details_zone5_title);
        // The template is formatted with the 1-based zone number, so index 0 yields the title for
        // zone 1.
        String title_template = getString(R.string.COMMON_HR_ZONE_N);
        for (int index=0; index<5; index++) {

            String title = String.format(title_template, (index+1));
            tvHRZoneTitle[index].setText(title);
        }

        tvHRZonePercent = new TextView[5];
        tvHRZonePercent[0] = (TextView) findViewById(R.id.running_record_details_zone1_percent);
        tvHRZonePercent[1] = (TextView) findViewById(R.id.running_record_details_zone2_percent);
        tvHRZonePercent[2] = (TextView) findViewById(R.id.running_record_details_zone3_percent);
        tvHRZonePercent[3] = (TextView) findViewById(R.id.running_record_details_zone4_percent);
        tvHRZonePercent[4] = (TextView) findViewById(R.id.running_record_details_zone5_percent);

        HRZonePercent = new int[5];
        for (int index=0; index<5; index++) {
            HRZonePercent[index] = 0;
            tvHRZonePercent[index].setText(String.valueOf(HRZonePercent[index])+"%");
        }

        maxHRZone = 0;

    }
    /**
     * Copies the first five percentages and records the index of the largest. A strict comparison
     * keeps the lower index on ties, so {10, 40, 40, 5, 5} gives maxHRZone 1; if all are 0,
     * maxHRZone keeps its earlier value, which is 0 after initHRZoneTable.
     */
    private void setZonePercents(int[] percentList) {

        int maxPercent = 0;

        for (int index=0; index<5; index++) {
            HRZonePercent[index] = percentList[index];
            if (HRZonePercent[index] > maxPercent) {
                maxPercent = HRZonePercent[index];
                maxHRZone = index;
            }
        }

    }

    /**
     * Writes the stored percentages to the labels, then highlights the largest zone.
     */
    private void UpdateHRTable() {
        for (int index=0; index<5; index++) {
            tvHRZonePercent[index].setText(String.valueOf(HRZonePercent[index])+"%");
        }
        setMaxZone(maxHRZone);
    }

    /**
     * The chosen zone gets its own colour as row background and percent text colour; every other
     * row is reset to a black background with white text, so an earlier highlight is cleared.
     */
    private void setMaxZone(int index) {

        for (int id=0; id<5; id++) {

            if (id == index) {
                tvHRZone[id].setBackgroundColor(getResources().getColor(tvColorResId[id]));
                tvHRZonePercent[id].setTextColor(getResources().getColor(tvColorResId[id]));
            }
            else {
                tvHRZone[id].setBackgroundColor(getResources().getColor(R.color.colorMihBlack));
                tvHRZonePercent[id].setTextColor(getResources().getColor(R.color.colorMihWhite));
            }
        }

    }

    // Charts
    private void initCharts() {
        // Recreates all three charts with new data objects, replacing any data drawn earlier.
        initHRChart();
        initPaceChart();
        initStrideChart();
    }

    /**
     * Builds a placeholder heart-rate chart with two zero points five and ten minutes after now,
     * plus zone limit lines from the profile settings.
     */
    private void initHRChart() {

        heartRateZoneChart = new HeartRateZoneChart(findViewById(R.id.running_record_heart_rate_chart_area));
        heartRateChartData = new BaseLineChart.ChartData();

        heartRateChartData.startTime = new Date();
        heartRateChartData.remainTime = 10;

        Pair<Long, Float> HR_00 = new Pair<>(heartRateChartData.startTime.getTime() + 5 * 60 * 1000, 0f);
        Pair<Long, Float> HR_01 = new Pair<>(heartRateChartData.startTime.getTime() + 10 * 60 * 1000, 0f);
        heartRateChartData.values = new ArrayList<>();
        heartRateChartData.values.add(HR_00);
        heartRateChartData.values.add(HR_01);
        heartRateZoneChart.setData(heartRateChartData);

        zonesMinValue = new float[5];
        // Each zone setting is taken as a percentage of profileMHR, e.g. 60 with a profile max of
        // 190 gives a limit of 114 bpm.
        zonesMinValue[0] = settingManager.getSettingData().heartRateZone1 * profileMHR / 100;
        zonesMinValue[1] = settingManager.getSettingData().heartRateZone2 * profileMHR / 100;
        zonesMinValue[2] = settingManager.getSettingData().heartRateZone3 * profileMHR / 100;
        zonesMinValue[3] = settingManager.getSettingData().heartRateZone4 * profileMHR / 100;
        zonesMinValue[4] = settingManager.getSettingData().heartRateZone5 * profileMHR / 100;
        heartRateZoneChart.setLimitLine(zonesMinValue);

        heartRateZoneChart.show();
    }

    private void initPaceChart() {

        // Placeholder pace line flat at 30, the same ceiling onCompleted applies to real pace
        // samples, spanning ten seconds from now.
        paceChart = new PaceChart(findViewById(R.id.running_record_pace_chart_area));
        paceChartData = new BaseLineChart.ChartData();

        paceChartData.startTime = new Date();
        paceChartData.remainTime = 10;

        Pair<Long, Float> pace_00 = new Pair<>(paceChartData.startTime.getTime() + 0, 30f);
        Pair<Long, Float> pace_01 = new Pair<>(paceChartData.startTime.getTime() + 10*1000, 30f);
        paceChartData.values = new ArrayList<>();
        paceChartData.values.add(pace_00);
        paceChartData.values.add(pace_01);
        paceChart.setData(paceChartData);

        paceChart.show();
    }

    private void initStrideChart() {

        // Placeholder stride-rate line flat at 0, spanning ten seconds from now.
        strideRateChart = new StrikeRateChart(findViewById(R.id.running_record_stride_rate_chart_area));
        strideRateChartData = new BaseLineChart.ChartData();

        strideRateChartData.startTime = new Date();
        strideRateChartData.remainTime = 10;

        Pair<Long, Float> stride_00 = new Pair<>(strideRateChartData.startTime.getTime() + 0, 0f);
        Pair<Long, Float> stride_01 = new Pair<>(strideRateChartData.startTime.getTime() + 10 * 1000, 0f);
        strideRateChartData.values = new ArrayList<>();
        strideRateChartData.values.add(stride_00);
        strideRateChartData.values.add(stride_01);
        strideRateChart.setData(strideRateChartData);

        strideRateChart.show();
    }

    private void drawStrideRateTitle() {
        // update Running Stride Rate title ( unit )
        String desc = getString(R.string.DASHBOARD_STRIDE_RATE);
        String unit = getString(R.string.COMMON_UNIT_SPM);
        // Produces "description (unit)" from the two string resources.
        String title = String.format("%s (%s)", desc , unit);
        tvStrideRateDesc.setText(title);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the slide transition overrides the default exit
        // animation.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // 在 Toolbar 中處理 Options Item Menu 按鈕事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the Up button is handled; for any other item the method returns false.
        switch (item.getItemId()) {
            // Option menu Back/Up 按鈕
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Background loader: doInBackground hands the DataCenter this object as QueryResultsCallback
     * and returns null, and onCompleted receives the activity data.
     */
    class GetDetailData extends AsyncTask implements QueryResultsCallback {

        @Override
        protected Object doInBackground(Object[] params) {

            Log.d("RunningRecordDetails", "doInBackground() starts.");
            DataCenter dc = (DataCenter)params[0];
            String actfilename = (String)params[1];
            dc.getActivityData(actfilename, this);

            Log.d("RunningRecordDetails", "doInBackground() ends.");
            return null;
        }

        @Override
        public void onCompleted(Object results) {

            Log.d("RunningRecordDetails", "onCompleted() called");

            // Stays false on every path except the one where a session was processed.
            boolean bDataReady = false;

            // process ActivityData object
            if (results != null && results instanceof ActivityData) {

                ActivityData data = (ActivityData) results;

                if (data.sessionList.size() > 0) {

                    // get the first Session data:
                    SessionData sessionData = data.sessionList.get(0);

                    Log.d("RunningRecordDetails", "start getting time info.");
                    // totalTimerTime is truncated to whole seconds and used both as the divisor
                    // for zone percentages and as the chart time span.
                    int totalTime = (int) sessionData.totalTimerTime;   // in seconds
                    Date startTime = sessionData.startTime;

                    Log.d("RunningRecordDetails", "start getting HR info.");
                    // The activity's own max heart rate wins when positive; otherwise the profile
                    // value set in onResume is kept.
                    if (data.maxHeartRate > 0) {
                        recordUserMHR = data.maxHeartRate;
                        Log.i("RunningRecordDetails", "load MaxHR from Activity Fit: " + recordUserMHR);
                    } else {
                        Log.i("RunningRecordDetails", "load MaxHR from Profile Fit: " + recordUserMHR);
                    }

                    // When present, the list is expected to hold at least five zones; each highBpm
                    // is treated as a percentage and scaled by recordUserMHR, e.g. 60 with a max
                    // of 190 gives a limit of 114 bpm.
                    if (data.hrZoneDataList != null && data.hrZoneDataList.size() > 0) {

                        // update Chart Zone high limit:
                        zonesMinValue[0] = data.hrZoneDataList.get(0).highBpm;
                        zonesMinValue[1] = data.hrZoneDataList.get(1).highBpm;
                        zonesMinValue[2] = data.hrZoneDataList.get(2).highBpm;
                        zonesMinValue[3] = data.hrZoneDataList.get(3).highBpm;
                        zonesMinValue[4] = data.hrZoneDataList.get(4).highBpm;

                        for (int index = 0; index < 5; index++) {
                            zonesMinValue[index] = zonesMinValue[index] * recordUserMHR / 100;
                        }

                    }

                    // update HR zone percent
                    float[] timeInHRZone = sessionData.timeInHrZone;

                    // Zone i takes timeInHrZone[i + 1], so element 0 of that array is skipped.
                    // With totalTime 1800 and 900 seconds at index 3, zone index 2 gets 50; when
                    // totalTime is 0 every zone stays 0.
                    int[] zonesPercent = new int[]{0, 0, 0, 0, 0};
                    if (totalTime > 0) {
                        for (int index = 0; index < 5; index++) {
                            zonesPercent[index] = (int) ((timeInHRZone[index + 1] * 100) / totalTime);
                        }
                    }
                    setZonePercents(zonesPercent);

                    totalCal = sessionData.totalCalories;
                    avgHR = sessionData.avgHeartRate;
                    maxHR = sessionData.maxHeartRate;

                    Log.d("RunningRecordDetails", "start getting pace info.");
                    // Speeds are converted to pace strings in the unit chosen on resume; the best
                    // pace comes from the maximum speed.
                    float avgspeed = sessionData.avgSpeed;
                    if (unitType == 0) {
                        avgPace = UnitFormatConverter.getPaceMinPerKmFromMps(avgspeed);
                    } else {
                        avgPace = UnitFormatConverter.getPaceMinPerMileFromMps(avgspeed);
                    }

                    float maxspeed = sessionData.maxSpeed;
                    if (unitType == 0) {
                        bestPace = UnitFormatConverter.getPaceMinPerKmFromMps(maxspeed);
                    } else {
                        bestPace = UnitFormatConverter.getPaceMinPerMileFromMps(maxspeed);
                    }

                    Log.d("RunningRecordDetails", "start getting stride info.");
                    avgStrideRate = sessionData.avgCadence;
                    bestStrideRate = sessionData.maxCadence;

                    Log.d("RunningRecordDetails", "start getting ACT data list.");
                    // Retrieve Data Lists:
                    Map<Object, Object> ActivityObjMap = dataCenter.getActivityRecordData(actFilename);
                    if (ActivityObjMap != null && ActivityObjMap.size() > 0) {
                        heartRateDataList = (ArrayList<TimeSeriesData>) ActivityObjMap.get("heartRate");
                        paceDataList = (ArrayList<TimeSeriesData>) ActivityObjMap.get("pace");
                        strideDataList = (ArrayList<TimeSeriesData>) ActivityObjMap.get("stride");
                    }

                    // process HeartRate Chart Data:
                    Log.d("RunningRecordDetails", "start processing HR chart data.");
                    if (heartRateDataList != null) {
                        // Placeholder points are dropped, and the chart span and origin are taken
                        // from the session's duration and start time.
                        heartRateChartData.values.clear();
                        heartRateChartData.remainTime = totalTime;
                        heartRateChartData.startTime = startTime;
                        for (int index = 0; index < heartRateDataList.size(); index++) {
                            TimeSeriesData record = heartRateDataList.get(index);
                            Pair<Long, Float> item = new Pair<>(record.time.getTime(), record.value.floatValue());
                            heartRateChartData.values.add(item);
                        }
                    }

                    // process Pace Chart Data:
                    Log.d("RunningRecordDetails", "start processing pace chart data.");
                    if (paceDataList != null) {
                        paceChartData.values.clear();
                        paceChartData.remainTime = totalTime;
                        paceChartData.startTime = startTime;
                        for (int index = 0; index < paceDataList.size(); index++) {
                            TimeSeriesData record = paceDataList.get(index);
                            float pace = record.value.floatValue();

                            // Samples are capped at 30 minutes per km, converted to seconds for
                            // the per-mile conversion, then back to minutes. For example, 5.5
                            // becomes 330 s and is charted as 5.5 in metric, while 45 is charted
                            // as 30.
                            if (pace > 30f) {
                                // max: 30 min per KM
                                pace = 30f;
                            }
                            pace = pace * 60;   // in seconds
                            if (unitType == 1) {
                                pace = (float) UnitFormatConverter.getPaceSecMileFromSecKm(pace);
                            }
                            Pair<Long, Float> item = new Pair<>(record.time.getTime(), pace/(float)(60));
                            paceChartData.values.add(item);
                        }
                    }

                    // process Stride Rate Chart Data:
                    Log.d("RunningRecordDetails", "start processing stride chart data.");
                    if (strideDataList != null) {
                        strideRateChartData.values.clear();
                        strideRateChartData.remainTime = totalTime;
                        strideRateChartData.startTime = startTime;

                        float max = 0f;
                        float total = 0f;
                        for (int index = 0; index < strideDataList.size(); index++) {
                            TimeSeriesData record = strideDataList.get(index);
                            Pair<Long, Float> item = new Pair<>(record.time.getTime(), record.value.floatValue());
                            strideRateChartData.values.add(item);

                            total = total + record.value.floatValue();
                            if (record.value.floatValue() > max) {
                                max = record.value.floatValue();
                            }
                        }
                    }
                    Log.d("RunningRecordDetails", "start sending broadcast.");
                    bDataReady = true;
                    // Only this path broadcasts true, which makes the receiver call RefreshView.
                    Intent intent = new Intent();
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", bDataReady);
                    RunningRecordDetailsActivity.this.sendBroadcast(intent);

                }
                else {
                    // ActivityData incomplete, refresh view with default:
                    Intent intent = new Intent();
                    // A broadcast of false makes the receiver call ResetView, which redraws
                    // placeholders and hides the wait circle.
                    intent.setAction(ActionDataReady);
                    intent.putExtra("DataReady", bDataReady);
                    RunningRecordDetailsActivity.this.sendBroadcast(intent);
                }

            } else {
                // ActivityData null, refresh view with default:
                Intent intent = new Intent();
                // Same false broadcast as for an empty session list, used when the result is null
                // or not an ActivityData.
                intent.setAction(ActionDataReady);
                intent.putExtra("DataReady", bDataReady);
                RunningRecordDetailsActivity.this.sendBroadcast(intent);

            }

            Log.d("RunningRecordDetails", "onCompleted() ends.");
        }
    }

    // receiver for activity data ready: to be updated to Charts
    class ActivityDataReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so the view is reset rather than refreshed.
            boolean bDataReady = intent.getBooleanExtra("DataReady", false);
            // if "DataReady == TRUE" then refresh View; else Reset View.
            if (bDataReady) {
                RefreshView();
            }
            else {
                ResetView();
            }
        }
    }

    /**
     * Copies the values stored by onCompleted into the labels, zone table and charts, then hides
     * the wait circle if it is still shown.
     */
    private void RefreshView() {
        Log.i("RunningRecordDetails", "RefreshView() starts.");

        tvTotalCal.setText(String.format("%d", totalCal));
        tvAvgHR.setText(String.format("%d", avgHR));
        tvMaxHR.setText(String.format("%d", maxHR));
        tvAvgPace.setText(avgPace);
        tvBestPace.setText(bestPace);
        tvAvgStrideRate.setText(String.format("%d", avgStrideRate));
        tvBestStrideRate.setText(String.format("%d", bestStrideRate));

        UpdateHRTable();

        // update Charts:
        heartRateZoneChart.setData(heartRateChartData);
        // Limit lines are applied again because onCompleted may have replaced zonesMinValue with
        // the activity's own zones.
        heartRateZoneChart.setLimitLine(zonesMinValue);
        heartRateZoneChart.show();

        paceChart.setData(paceChartData);
        paceChart.show();

        // The title is redrawn before the stride chart is updated.
        drawStrideRateTitle();

        strideRateChart.setData(strideRateChartData);
        strideRateChart.show();

        // The wait circle is hidden only if onResume started it and nothing has hidden it yet.
        if (isWaitingCircleRunning) {
            CommonDefine.setUIToWait(this, false);
            isWaitingCircleRunning = false;
        }

        Log.i("RunningRecordDetails", "RefreshView() ends.");

    }

    /**
     * Hides the wait circle if shown, then rebuilds the stride title, the zone table with zeros
     * and all three placeholder charts; it runs on every resume and whenever loading fails.
     */
    private void ResetView() {
        if (isWaitingCircleRunning) {
            CommonDefine.setUIToWait(this, false);
            isWaitingCircleRunning = false;
        }

        drawStrideRateTitle();
        initHRZoneTable();
        initCharts();
    }
}
