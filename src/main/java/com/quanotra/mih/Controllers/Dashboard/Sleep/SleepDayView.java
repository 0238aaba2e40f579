/*
 * Shows one night's sleep on a dashboard: a quality donut, bed and wake-up times, deep, light and
 * total durations, and a chart of sleep stages per record. updateData fills the summary fields
 * from server statistics and clears hasFitfileData. RefreshView then shows those values and, while
 * hasFitfileData is false, starts a background read of the day's SLP fit file through the
 * DataCenter. When that read completes, ReadSLPfile.onCompleted overwrites quality, times and
 * durations from the file's stage array, sets hasFitfileData and requests a dashboard refresh, so
 * the next RefreshView draws the stage chart instead of loading again. ResetView clears every
 * field and shows placeholder text.
 */
package com.quanotra.mih.Controllers.Dashboard.Sleep;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SleepState;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.ChartHelper.SleepChart;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SleepDayView extends DashboardView {

    DonutChart donutchartSleepQuality;
    TextView tvGoBedTime, tvGoBedTimeAmPm, tvWakeupTime, tvWakeupTimeAmPm,
            tvDeepSleepTime, tvLightSleepTime, tvTotalSleepTime;
    SleepChart sleepChartSleepData;
    /**
     * Created once in the constructor and afterwards only changed in place with setTime, so code
     * holding these objects always sees the current value.
     */
    Timestamp GoBedTime, wakeupTime;
    /**
     * Durations are shown through DurationSecondToHourMin; TotalSleepTime is always deep plus
     * light, so awake time never counts toward it.
     */
    int SleepQuality, TotalDeepSleepTime, TotalLightSleepTime, TotalSleepTime;
    String filenameSLP;
    int deepRecordCount, lightRecordCount;
    DataCenter dataCenter;
    /**
     * One row per stage record, one column per SleepState ordinal below SLEEP_STATE_MAX; rows
     * built from the file hold 1.0 in at most one column.
     */
    float[][] SleepData;
    int stageDataCount;
    short stageRecordInterval;
    /**
     * hasFitfileData false means the stage file still has to be read; hasServerQueryResult is true
     * only when all five summary keys were read.
     */
    boolean hasFitfileData, hasServerQueryResult;

    public SleepDayView(Context context, View view) {
        super(context, view);

        // The widgets and charts are bound only when a view is supplied; otherwise they stay null.
        if (view != null) {
            donutchartSleepQuality = new DonutChart(view, DonutChartType.SLEEP, false);

            tvGoBedTime = (TextView)view.findViewById(R.id.sleep_day_gobedtime);
            tvGoBedTimeAmPm = (TextView)view.findViewById(R.id.sleep_day_gobedtime_ampm);
            tvWakeupTime = (TextView)view.findViewById(R.id.sleep_day_wakeuptime);
            tvWakeupTimeAmPm = (TextView)view.findViewById(R.id.sleep_day_wakeuptime_ampm);
            tvDeepSleepTime = (TextView)view.findViewById(R.id.deep_sleep_time);
            tvLightSleepTime = (TextView)view.findViewById(R.id.light_sleep_time);
            tvTotalSleepTime = (TextView)view.findViewById(R.id.total_sleep_time);

            sleepChartSleepData = new SleepChart(view.findViewById(R.id.sleep_day_data_bar_chart));
        }

        GoBedTime = new Timestamp(0);
        wakeupTime = new Timestamp(0);
        dataCenter = MyParameters.getInstance().getDataCenter();
        hasFitfileData = hasServerQueryResult = false;
    }

    private void resetData() {

        Log.d("SleepDayView", "resetData() called.");

        SleepQuality = 0;
        TotalDeepSleepTime = 0;
        TotalLightSleepTime = 0;
        TotalSleepTime = 0;
        GoBedTime.setTime(0);
        wakeupTime.setTime(0);
        filenameSLP = "";

        //initialize SleepData
        stageDataCount = 1;

        SleepData = null;
        // A single all-zero row gives ResetView an empty chart to draw before any file is loaded.
        SleepData = new float[stageDataCount][SleepState.SLEEP_STATE_MAX.ordinal()];

        for (int i = 0; i < stageDataCount; i++) {
            for (int j = 0 ; j < SleepState.SLEEP_STATE_MAX.ordinal() ; j++) {
                SleepData[i][j] = 0f;
            }
        }

        // With both flags cleared, the next RefreshView shows no values and starts the file load
        // again.
        hasFitfileData = hasServerQueryResult = false;
    }

    @Override
    public boolean updateData(StatisticsResults data) {
        super.updateData(data);

        // Any missing key marks the whole result as null data, but values read for the other keys
        // are still stored in the fields.
        boolean isNullData = false;

        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summaryData = data.summaryData;

        //Only the summary data is read for the day view
        if (summaryData != null && summaryData.values != null && summaryData.values.size() > 0) {
            String key = "quality";
            Object object = summaryData.values.get(key);

            Number value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
            } else {
                SleepQuality = value.intValue();
            }

            key = "deep_sleep_in_total";
            object = summaryData.values.get(key);

            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
            } else {
                TotalDeepSleepTime = value.intValue();
            }

            key = "light_sleep_in_total";
            object = summaryData.values.get(key);

            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
            } else {
                TotalLightSleepTime = value.intValue();
            }

            // For example, 7200 deep plus 14400 light gives 21600; awake time is not included.
            TotalSleepTime = TotalDeepSleepTime + TotalLightSleepTime;

            key = "go_bed_time";
            object = summaryData.values.get(key);

            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
            } else {
                // The server value is scaled by 1000 into the milliseconds Timestamp expects, so
                // 1,000 becomes 1,000,000 ms.
                long timestamp = value.longValue() * 1000;
                GoBedTime.setTime(timestamp);
            }

            key = "wakeup_time";
            object = summaryData.values.get(key);

            value = valueReader.readNumericData(object);

            if (value == null) {
                isNullData = true;
            } else {
                long timestamp = value.longValue() * 1000;
                wakeupTime.setTime(timestamp);
            }

        } else {
            isNullData = true;
        }

        if (!isNullData) {
            Log.d("SleepDayView", "updateData() with valid data");
            hasServerQueryResult = true;
        } else {
            Log.d("SleepDayView", "updateData() with null data");
            hasServerQueryResult = false;
        }

        // Clearing this after every server update makes RefreshView read the stage file again, so
        // file values replace the server ones once it arrives.
        hasFitfileData = false;

        // Returns true even when keys were missing; callers learn about missing data only through
        // the placeholder display.
        return true;
    }

    @Override
    public void ResetView () {
        super.ResetView();

        resetData();

        donutchartSleepQuality.setCenterText("-- %");
        donutchartSleepQuality.setPercentage(0);
        donutchartSleepQuality.show();

        tvGoBedTime.setText("--:--");
        tvGoBedTimeAmPm.setVisibility(View.GONE);

        tvWakeupTime.setText("--:--");
        tvWakeupTimeAmPm.setVisibility(View.GONE);

        tvDeepSleepTime.setText("--:--");
        tvLightSleepTime.setText("--:--");
        tvTotalSleepTime.setText("--:--");

        // Draws the single zero row from resetData, anchored at the inherited enddate.
        sleepChartSleepData.setDataCount(stageDataCount);
        sleepChartSleepData.setData(enddate, SleepData);
        sleepChartSleepData.show();
    }

    @Override
    public void RefreshView() {
        super.RefreshView();

        // Without either data source the text fields keep the placeholders set by ResetView.
        if (hasServerQueryResult || hasFitfileData) {
            setSleepQuality(SleepQuality);

            // Twelve-hour time with the AM/PM marker in its own field; 23:15 shows as "11:15" and
            // "PM", in the device's default locale and time zone.
            SimpleDateFormat hourmin = new SimpleDateFormat("hh:mm");
            SimpleDateFormat ampm = new SimpleDateFormat("a");


            tvGoBedTime.setText(hourmin.format(GoBedTime));
            tvGoBedTimeAmPm.setText(ampm.format(GoBedTime));
            tvGoBedTimeAmPm.setVisibility(View.VISIBLE);

            tvWakeupTime.setText(hourmin.format(wakeupTime));
            tvWakeupTimeAmPm.setText(ampm.format(wakeupTime));
            tvWakeupTimeAmPm.setVisibility(View.VISIBLE);

            String durationString = UnitFormatConverter.DurationSecondToHourMin(TotalDeepSleepTime);

            tvDeepSleepTime.setText(durationString);

            durationString = UnitFormatConverter.DurationSecondToHourMin(TotalLightSleepTime);
            tvLightSleepTime.setText(durationString);

            durationString = UnitFormatConverter.DurationSecondToHourMin(TotalSleepTime);

            tvTotalSleepTime.setText(durationString);

            getView().invalidate();
        }

        //read the local sleep file if not read yet, otherwise display its stage data
        if (!hasFitfileData) {
            // Runs on every refresh until a read succeeds; a null result leaves hasFitfileData
            // false, so the next refresh tries the file again.
            LoadSleepFile();
        } else if (stageDataCount > 0) {
            // The chart's time axis starts at the bed time taken from the file.
            Date StartSleepDateTime = new Date(GoBedTime.getTime());

            sleepChartSleepData.setDataCount(stageDataCount);
            sleepChartSleepData.setData(StartSleepDateTime, SleepData);
            sleepChartSleepData.show();
        }
    }

    /**
     * No clamping is applied here; for example, 85 shows as "85 %" and fills 85 of the donut.
     */
    private void setSleepQuality(int percentage)
    {
        donutchartSleepQuality.setPercentage(percentage);
        donutchartSleepQuality.setCenterText(String.format("%d %%", percentage));
        donutchartSleepQuality.show();
    }

    private String composeSleepFitFilename() {
        SimpleDateFormat SDF_yyMMdd = new SimpleDateFormat("yyMMdd");

        // The name is "SLP", then the enddate as six digits of two-digit year, month and day, then
        // ".fit".
        String filename = "SLP" + SDF_yyMMdd.format(enddate) + ".fit";

        return filename;
    }

    private void LoadSleepFile() {

        filenameSLP = composeSleepFitFilename();

        if (filenameSLP.length() > 0) {
            ReadSLPfile readSLPfile = new ReadSLPfile();
            readSLPfile.execute(filenameSLP);
        }
    }

    /**
     * doInBackground passes this task to the DataCenter as the result callback and returns null,
     * so results reach the view only through onCompleted.
     */
    class ReadSLPfile extends AsyncTask implements QueryResultsCallback {

        @Override
        protected Object doInBackground(Object[] params) {

            String filename = (String)params[0];
            dataCenter.getSleepStageByFileName(filename, this);

            return null;
        }

        @Override
        public void onCompleted(Object results) {

            if (results != null) {

                hasFitfileData = true;
                HashMap<String, Object> filedata = (HashMap<String, Object>)results;

                Log.d("SleepDayView", "ReadSLPfile.onCompleted() with valid data");

                // File values replace the server summary values; the casts expect quality as
                // Integer, the two times as Date, the interval as Short and stageArray as byte[].
                SleepQuality = (Integer)filedata.get("quality");

                Date date;

                date = (Date)filedata.get("go_bed_time");
                GoBedTime.setTime(date.getTime());

                date = (Date)filedata.get("wakeup_time");
                wakeupTime.setTime(date.getTime());

                // Counters restart for each file so totals cover only this file's records.
                deepRecordCount = lightRecordCount = 0;

                stageRecordInterval = (Short)filedata.get("stage_record_interval");

                byte[] stageArray = (byte[])filedata.get("stageArray");
                stageDataCount = stageArray.length;

                Log.i("SleepDayView", String.format("Data count: %d", stageDataCount));

                // An empty stage array keeps the previous SleepData and totals, and stageDataCount
                // 0 makes RefreshView skip drawing the chart.
                if (stageDataCount > 0) {
                    SleepData = null;

                    SleepData = new float[stageDataCount][SleepState.SLEEP_STATE_MAX.ordinal()];

                    for (int i = 0; i < stageDataCount; i++) {
                        for (int j = 0 ; j < SleepState.SLEEP_STATE_MAX.ordinal() ; j++) {
                            SleepData[i][j] = 0f;
                        }
                    }

                    for (int i = 0 ; i < stageDataCount ; i++) {
                        int stage = (int)stageArray[i];

                        // Stage 0 is awake, 1 and 2 are light, 3 and 4 are deep; any other value
                        // leaves its row all zero and is not counted.
                        switch (stage) {
                            case 0:
                                SleepData[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = 1.0f;
                                break;

                            case 1:
                            case 2:
                                SleepData[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = 1.0f;
                                lightRecordCount++;
                                break;

                            case 3:
                            case 4:
                                SleepData[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = 1.0f;
                                deepRecordCount++;
                                break;
                        }
                    }

                    // Each record spans one interval, so with an interval of 60 and 90 deep
                    // records the deep total is 5400.
                    TotalDeepSleepTime = stageRecordInterval * deepRecordCount;
                    TotalLightSleepTime = stageRecordInterval * lightRecordCount;

                    TotalSleepTime = TotalDeepSleepTime + TotalLightSleepTime;
                }

                // Triggers a dashboard refresh; RefreshView then shows the file values and,
                // because hasFitfileData is now true, draws the chart instead of reloading.
                sendRefreshDashboardRequest(true);
            }
        }
    }

}
