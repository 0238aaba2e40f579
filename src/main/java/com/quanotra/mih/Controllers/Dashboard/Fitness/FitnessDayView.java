/*
 * Fills a one-day fitness dashboard panel with active time, a step-goal donut, distance and
 * calories, drawing on three sources: server statistics through updateData, a local monitoring
 * .fit file read in the background after ResetView, and live instantaneous values from the BLE
 * device while today's date is shown. The fields hold the current figures. ResetView clears them
 * and shows placeholders, each source writes them, and RefreshView copies them into the widgets.
 * EnterView and LeaveView switch the live feed on and off. While it is on, server updates and late
 * file results are dropped so live values win. The chart button opens a day-chart screen for the
 * same date and file.
 */
package com.quanotra.mih.Controllers.Dashboard.Fitness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchInstantaneousCallback;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.DateUtils;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Receives instantaneous-data callbacks from BleHelper and taps on its own chart button. context,
 * dataCenter, enddate and unitType are inherited fields, not declared here.
 */
public class FitnessDayView extends DashboardView implements FetchInstantaneousCallback, View.OnClickListener {
    String TAG = getClass().getSimpleName();

    TextView tvtotalExerciseTime;
    private DonutChart pieStepAchieveRate;

    TextView tvDistance;
    TextView tvDistanceUnit;

    ImageView ivDayChartBtn;

    TextView tvBasalCal;
    TextView tvActiveCal;
    TextView tvTotalCal;

    /**
     * Active time in seconds, as RefreshView formats it with DurationSecondToHourMin.
     */
    int activeTime;

    private int stepCount;
    /**
     * Can exceed 100 when steps pass the goal; RefreshView clamps it only for the donut.
     */
    private float stepAchieveRate;//百分比
    /**
     * Already converted from meters, and to miles when unitType is 1, before it is stored.
     */
    float totalDist;

    /**
     * BasalCal is never read from a source; each writer derives it as TotalCal minus ActiveCal.
     */
    float BasalCal;
    float ActiveCal;
    float TotalCal;

    /**
     * Taken from the first server record; any value above zero makes the chart button visible in
     * RefreshView.
     */
    int daychartTimestamp;
    /**
     * Set to the composed name by LoadMonitoringFile and possibly replaced by the server's
     * filename; passed unchanged to the chart activity.
     */
    String filenameMON;

    /**
     * stepGoal is overwritten by the goal stored in the file, while stepGoalForRealTime keeps the
     * dataCenter goal for live percentages.
     */
    private long stepGoal;
    private long stepGoalForRealTime;
    boolean isExistLocalMonitoringData;

    /**
     * Becomes true only after BleHelper reports a successful enable; a failed disable leaves it
     * true.
     */
    boolean isRealTimeDisplayEnabled;
    /**
     * While true, RefreshView leaves the basal and active texts as they are, so they keep their
     * "--" placeholders.
     */
    boolean hasOnlyTotalCalData;

    public FitnessDayView(Context context, View container) {
        super(context, container);

        // Widget lookups happen only when a container is given.
        if (container != null) {
            tvtotalExerciseTime = (TextView) container.findViewById(R.id.fit_active_time);
            pieStepAchieveRate = new DonutChart(container.findViewById(R.id.fit_piechart_panel), DonutChartType.STEP, false);

            tvDistance = (TextView) container.findViewById(R.id.fit_distance_value);
            tvDistanceUnit = (TextView) container.findViewById(R.id.fit_distance_unit);

            ivDayChartBtn = (ImageView) container.findViewById(R.id.fit_view_chart_btn);
            ivDayChartBtn.setOnClickListener((View.OnClickListener) context);
            // A View holds a single click listener, so this replaces the one set just above and
            // taps reach this class's onClick.
            ivDayChartBtn.setOnClickListener(this);

            tvBasalCal = (TextView) container.findViewById(R.id.fit_basal_value);
            tvActiveCal = (TextView) container.findViewById(R.id.fit_active_value);
            tvTotalCal = (TextView) container.findViewById(R.id.fit_total_calories);
        }
        isRealTimeDisplayEnabled = false;
        hasOnlyTotalCalData = true;


        // Runs after the two flag assignments and sets hasOnlyTotalCalData to true again.
        resetData();
    }

    @Override
    public void EnterView() {
        super.EnterView();
        // Any unitType other than 0 is labelled as miles, although values are converted to miles
        // only when unitType is 1.
        int strID = (unitType == 0) ? R.string.COMMON_UNIT_KM : R.string.DASHBOARD_UNIT_MI;
        tvDistanceUnit.setText(strID);

        stepGoal = dataCenter.getStepGoal();
        stepGoalForRealTime = dataCenter.getStepGoal();
        Log.i(TAG, "stepGoal: " + stepGoal);

        //only today's view gets real-time data from mercury
        boolean isToday = DateUtils.isToday(enddate);
        // Past days are served only by file and server data; the live feed is requested just for
        // today.
        SetMercuryRealTimeDataEnabled(isToday);
    }

    @Override
    public void LeaveView() {
        super.LeaveView();
        //disable mercury
        SetMercuryRealTimeDataEnabled(false);
    }

    /**
     * Returns BleHelper's result and updates the flag to match. A failed enable clears the flag,
     * while a failed disable leaves it unchanged.
     */
    private boolean SetMercuryRealTimeDataEnabled(boolean Enabled) {
        boolean result = false;

        if (Enabled) {
            //enable instantaneous data from mercury
            result = BleHelper.getInstance().setInstantaneousAvailability(true, this);
            String LogStr = String.format("Enable RealTime Data: %s", (result)?"Success":"Fail");
            Log.i(TAG, LogStr);
            if (result) {
                isRealTimeDisplayEnabled = true;
            }
            else {
                isRealTimeDisplayEnabled = false;
            }
        }
        else {
            result = BleHelper.getInstance().setInstantaneousAvailability(false, this);
            String LogStr = String.format("Disable RealTime Data: %s", (result)?"Success":"Fail");
            Log.i(TAG, LogStr);
            if (result) {
                isRealTimeDisplayEnabled = false;
            }
        }

        return result;
    }

    /**
     * Leaves stepGoal, stepGoalForRealTime and isRealTimeDisplayEnabled untouched, so the live
     * state survives a reset.
     */
    private void resetData() {
        activeTime = 0;

        stepCount = 0;
        stepAchieveRate = 0f;
        totalDist = 0f;

        BasalCal = 0f;
        ActiveCal = 0f;
        TotalCal = 0f;

        daychartTimestamp = 0;
        filenameMON = "";
        isExistLocalMonitoringData = false;
        hasOnlyTotalCalData = true;
    }

    @Override
    public void ResetView() {
        super.ResetView();

        resetData();

        //view
        tvtotalExerciseTime.setText("--:--");

        tvDistance.setText("--");

        pieStepAchieveRate.setCenterText("--");
        pieStepAchieveRate.setPercentage(0);
        pieStepAchieveRate.show();

        tvBasalCal.setText("--");
        tvActiveCal.setText("--");
        tvTotalCal.setText("--");

        //monitoring data from .fit file
        LoadMonitoringFile();

        // Asked synchronously so the button can be shown before the background read finishes.
        isExistLocalMonitoringData = dataCenter.isExistLocalMonitoringDataByDate(enddate);

        if (isExistLocalMonitoringData || isRealTimeDisplayEnabled) {
            ivDayChartBtn.setVisibility(View.VISIBLE);
        }
        else {
            ivDayChartBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void RefreshView() {
        super.RefreshView();

        String durationStr = UnitFormatConverter.DurationSecondToHourMin(activeTime);

        tvtotalExerciseTime.setText(durationStr);

        // Two decimals, so 3.456 is shown as "3.46".
        tvDistance.setText(String.format("%.2f", totalDist));

        pieStepAchieveRate.setCenterText(String.valueOf(stepCount));
        // The cast truncates, so 57.9 shows as 57, and 130.5 is capped at 100.
        int progress = (stepAchieveRate > 100.0f)?100:(int)stepAchieveRate;
        pieStepAchieveRate.setPercentage(progress);
        pieStepAchieveRate.show();

        if (daychartTimestamp > 0 || isExistLocalMonitoringData || isRealTimeDisplayEnabled) {
            ivDayChartBtn.setVisibility(View.VISIBLE);
        }
        else {
            ivDayChartBtn.setVisibility(View.INVISIBLE);
        }

        // Calories are truncated to whole numbers, so 1834.7 shows as 1834.
        tvTotalCal.setText(String.format("%d", (int)TotalCal));
        if (!hasOnlyTotalCalData) {
            tvBasalCal.setText(String.format("%d", (int) BasalCal));
            tvActiveCal.setText(String.format("%d", (int) ActiveCal));
        }

    }

    /**
     * Carries the date and monitoring filename in the bundle; the cast assumes the context is an
     * Activity for the slide transition.
     */
    public void StartDayChartActivity() {
        Intent intent = new Intent();
        intent.setClass(context, FitnessDayChartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", enddate);
        bundle.putString("filenameMON", filenameMON);
        intent.putExtras(bundle);

        context.startActivity(intent);

        ((Activity) context).overridePendingTransition( R.anim.slide_right_in,R.anim.slide_left_out );
    }

    @Override
    public boolean updateData(StatisticsResults data) {
        if (isRealTimeDisplayEnabled) {
            return false;
        }

        Log.i(TAG, "update data from server");

        boolean isNullData = false;

        Number value;
        StatisticsValueReader valueReader = new StatisticsValueReader();

        //簡易統計值
        StatisticsData summaryData = data.summaryData;
        // An empty or missing summary leaves all figures at their previous values and reports
        // false.
        if (summaryData.values != null && summaryData.values.size() > 0) {
            //運動時間
            String key = "total_active_time";
            Object object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
                activeTime = 0;
            }
            else {
                activeTime = value.intValue();
            }

            //步數
            key = "total_steps";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
                stepCount = 0;
            }
            else {
                stepCount = value.intValue();
            }

            //步數達成率
            boolean isToday = DateUtils.isToday(enddate);

            if (isToday) {
                // For today the rate is recomputed from the current goal instead of the server's
                // rate, so 4500 steps against a 6000 goal gives 75.
                stepAchieveRate = (float)stepCount / dataCenter.getStepGoal() * 100.0f;
            }
            else {
                key = "achievement_rate_steps";
                object = summaryData.values.get(key);
                value = valueReader.readNumericData(object);

                if (value == null) {
                    isNullData = true;
                    stepAchieveRate = 0.0f;
                }
                else {
                    stepAchieveRate = value.floatValue();
                }
            }

            //活動距離
            key = "total_distance";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
                totalDist = 0.0f;
            }
            else {
                totalDist = value.floatValue();
            }

            // The server distance is in meters, so 5230 becomes 5.23 km before any mile
            // conversion.
            totalDist = totalDist/1000.0f;

            if (unitType == 1) {//mile
                totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);
            }

            //總消耗卡路里
            key = "total_calories";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
                TotalCal = 0.0f;
            }
            else {
                TotalCal = value.floatValue();
            }

            //運動消耗卡路里
            key = "total_active_calories";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
                ActiveCal = 0.0f;
            }
            else {
                ActiveCal = value.floatValue();
            }

            //基礎消耗卡路里
            BasalCal = (TotalCal - ActiveCal);

            //configure layout
            hasOnlyTotalCalData = false;

        } else {
            // Timestamp and filename below are still read even when the summary is empty.
            isNullData = true;
        }

        //查詢的第一筆資料
        ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
        if (statsDataList != null && statsDataList.size() > 0) {
            // Only the first record supplies the chart timestamp and filename.
            StatisticsData record = statsDataList.get(0);

            if (record.values != null && record.values.size() > 0) {
                //時間戳記
                Object object = record.values.get("timestamp");
                value = valueReader.readNumericData(object);
                if (value == null) {
                    daychartTimestamp = 0;
                }
                else {
                    daychartTimestamp = value.intValue();
                }

                //filename
                object = record.values.get("filename");

                // A non-string filename clears filenameMON; a name already containing ".fit"
                // anywhere is left as it is.
                if (object instanceof String) {
                    filenameMON = (String)object;

                    //加上副檔名, 方便後續直接作為檔案名稱來使用
                    if (filenameMON.contains(".fit") == false) {
                        filenameMON = filenameMON + ".fit";
                    }
                }else {
                    filenameMON = "";
                }
            }
        }

        // Reports whether every summary key was present.
        return (isNullData)?false:true;
    }

    @Override
    public void onGotInstantaneous(InstantaneousData data) {
        // Drops callbacks that arrive after LeaveView has disabled the feed.
        if (data != null && isRealTimeDisplayEnabled) {
            Log.i(TAG, "update data from Mercury");

            int Cal = data.accumulatedCalories;
            int CalFromActive = data.accumulatedCaloriesFromActive;
            long Dist = data.accumulatedDistance;
            long Step = data.accumulateSteps;
            long Period = data.activePeriod;

            String DbgStr = String.format("RealtimeData: [Cal] %d, [Active] %d, [Dist] %d, [Step] %d, [Period] %d", Cal, CalFromActive, Dist, Step, Period);
            Log.i("FitnessDayView", DbgStr);

            // Device distance is in meters and is divided by 1000 in double precision before the
            // optional mile conversion.
            double tmpDist = Dist / 1000.0;
            if (unitType == 1) {
                tmpDist = UnitFormatConverter.getMileFromKilometer(tmpDist);
            }
            activeTime = (int) Period;
            stepCount = (int) Step;
            // 7500 steps against a 10000 goal gives 75; a goal of zero or less shows as 100
            // percent.
            stepAchieveRate = (stepGoalForRealTime > 0) ? (stepCount * 100.0f / stepGoalForRealTime) : 100;
            totalDist = (float) tmpDist;

            TotalCal = Cal;
            ActiveCal = CalFromActive;

            //基礎消耗卡路里
            BasalCal = (TotalCal - ActiveCal);

            //configure layout
            hasOnlyTotalCalData = false;
            // Values are only stored here; widgets change when the dashboard refresh calls
            // RefreshView.
            sendRefreshDashboardRequest(true);
        }
    }

    /**
     * Digits are not pattern letters in SimpleDateFormat, so they are copied literally and the
     * name becomes "MON", then the date's yyMMdd, then "000000" and ".fit", formatted in the
     * default time zone.
     */
    private String composeMonitoringFitFilename() {
        //檔名的時間部分固定為 000000
        SimpleDateFormat SDF_yyMMdd = new SimpleDateFormat("yyMMdd000000");

        //補上副檔名
        String filename = "MON"+SDF_yyMMdd.format(enddate)+".fit";

        return filename;
    }

    /**
     * Resets filenameMON to the date-based name before any server filename arrives, then starts
     * the read.
     */
    private void LoadMonitoringFile() {
        filenameMON = composeMonitoringFitFilename();

        ReadMonitoringFile ReadFileTask = new ReadMonitoringFile();
        ReadFileTask.execute(filenameMON);
    }

    /**
     * Each ResetView creates a new task, so several reads can be in flight; each carries its own
     * date for the staleness check.
     */
    private class ReadMonitoringFile extends AsyncTask<String, Void, Void> implements QueryResultsCallback {
        /**
         * Captured when the task is created, before enddate can change again.
         */
        Date date = enddate;

        @Override
        protected Void doInBackground(String... Filenames) {
            // Only the first argument is used; LoadMonitoringFile always passes exactly one name.
            String filename = Filenames[0];

            // The file is read from the background thread. onCompleted may run on whichever thread
            // the dataCenter calls back on, so it hands the result to the UI thread.
            dataCenter.getMonitoringDataByFile(filename, date, this);

            // Nothing is returned because results arrive through onCompleted instead of
            // onPostExecute.
            return null;
        }

        @Override
        public void onCompleted(final Object results) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Data that arrives after real-time mode turned on, or after ResetView gave the
                    // view a new date (and a newer read), is dropped, so file values never replace
                    // live ones or another day's.
                    if (results != null && !isRealTimeDisplayEnabled && date == enddate) {
                        ReadMonitoringData(results);
                        sendRefreshDashboardRequest(true);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private void ReadMonitoringData(Object results) {
            Log.i(TAG, "update data from fit file");
            // The map values are unboxed by the casts below, so each key must hold the matching
            // numeric type.
            Map<Object, Object> monitorData = (Map<Object, Object>) results;
            if (monitorData != null) {
                activeTime = (int) monitorData.get("totalActiveTime");

                float totalCycle = (float) monitorData.get("totalCyc");
                // 2500.5 cycles become 5001 steps after truncation.
                stepCount = (int)(totalCycle*2);//一個 cycle 等於兩步

                // The file's own goal replaces the dashboard goal for this day's rate, so 5001
                // steps against an 8000 goal gives about 62.5.
                stepGoal = (int)monitorData.get("stepGoal");
                stepAchieveRate = (stepGoal > 0) ? (stepCount * 100.0f / stepGoal) : 100;

                totalDist = (float) monitorData.get("totalDistance");
                totalDist = totalDist/1000.0f;
                if (unitType == 1) {
                    totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);
                }
                // Stored as a whole number even though TotalCal is a float.
                TotalCal = (int)monitorData.get("totalCal");

                // Older files without active calories leave the basal and active texts on their
                // placeholders.
                if (monitorData.keySet().contains("totalActiveCalories")) {
                    ActiveCal = (int) monitorData.get("totalActiveCalories");
                    BasalCal = (TotalCal - ActiveCal);
                    hasOnlyTotalCalData = false;
                }
                else {
                    hasOnlyTotalCalData = true;
                }
            }
            else {
                Log.i("FitnessDayChart", "Monitor Data is null");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Other views routed here are ignored.
        if (v.getId() == R.id.fit_view_chart_btn) {
            StartDayChartActivity();
        }
    }
}
