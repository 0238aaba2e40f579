/*
 * Shows one day's sleep: a donut of sleep quality, bed and wake-up times, deep, light and total
 * durations, and a bar chart of sleep stages. On each resume the view is reset to placeholders, a
 * waiting UI is shown, and a statistics query for the passed date goes to DataCenter. Its callback
 * parses the summary into fields and broadcasts a refresh intent to this activity's own receiver.
 * The receiver ends the waiting UI, redraws from the fields when data is ready, and can start a
 * second task that loads the day's stage file. That task overwrites quality, times and durations
 * and broadcasts again. The receiver is registered in onResume and unregistered in onPause, so
 * broadcasts are handled only while resumed.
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

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SleepState;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.DonutChart;
import com.quanotra.mih.Utilities.ChartHelper.DonutChartType;
import com.quanotra.mih.Utilities.ChartHelper.SleepChart;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SleepDayDashboard extends AppCompatActivity {

    DataCenter dataCenter = null;
    DonutChart donutchartSleepQuality;
    TextView tvGoBedTime, tvGoBedTimeAmPm, tvWakeupTime, tvWakeupTimeAmPm;
    TextView tvDeepSleepTime,tvLightSleepTime, tvTotalSleepTime, tvTimesTossAndTurn;
    SleepChart sleepChartSleepData;

    /**
     * Name of the day's stage file, set to empty by resetData and built from date by
     * LoadSleepFile.
     */
    String filenameSLP;
    /**
     * One row per stage record and one column per SleepState before SLEEP_STATE_MAX; a cell holds
     * 1 where that record is in that state, otherwise 0.
     */
    float[][] SleepData;
    /**
     * Number of rows in SleepData; resetData sets 1 so the chart always gets at least one all-zero
     * row.
     */
    int stageDataCount;
    /**
     * Span covered by each stage record; multiplied by the deep and light record counts to derive
     * the duration totals.
     */
    short stageRecordInterval;
    Date date;
    List<String> nullString ;

    /**
     * Quality percentage shown in the donut; filled from the summary first, then from the stage
     * file.
     */
    int SleepQuality;
    /**
     * Always deep plus light; awake time is not counted.
     */
    int TotalSleepTime;
    /**
     * GoBedTime and wakeupTime are created once in onCreate and later changed only through
     * setTime, so resetData and both callbacks update the same objects.
     */
    Timestamp GoBedTime ;
    Timestamp wakeupTime ;
    int TotalDeepSleepTime;
    int TotalLightSleepTime;
    /**
     * Counts of deep and light records in the last stage file, zeroed before each file is parsed.
     */
    int deepRecordCount;
    int lightRecordCount;


    /* Intent filter for receiving request*/
    RefreshDashboardRequestReceiver requestReceiver;
    /**
     * Built once on the first resume and reused for every registerReceiver call.
     */
    IntentFilter filter;
    /**
     * Action used both to send refresh broadcasts and to filter them, so sender and receiver must
     * use this same string.
     */
    String actionRefreshView = "com.quanotra.mih.Controller.Calendar.RefreshSleepDashboard";

    /**
     * Ensures the waiting UI is switched on once and off once; checked in onResume, onPause and
     * the receiver.
     */
    boolean isWaitingAnimationRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_day_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle( getString(R.string.DASHBOARD_SLEEP) );

        // Retrieve date from extras parameters of intent(date as parameter)
        date =  (Date) this.getIntent().getExtras().getSerializable("date");

        // setup text view title
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        // Shows the day as a four-digit year, month and day separated by dots.
        String timeString = df.format (date.getTime());
        TextView tvTimeBar = findViewById(R.id.time_description);
        tvTimeBar.setText(timeString);

        ImageView ivBack = findViewById(R.id.time_arrow_back);
        ImageView ivNext = findViewById(R.id.time_arrow_next);
        // Both arrows are hidden because the dashboard stays on the single date passed in.
        ivBack.setVisibility(View.INVISIBLE);
        ivNext.setVisibility(View.INVISIBLE);


        // Enable show back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);

        // make a doughnut style pie chart with sleep quality for a day
        donutchartSleepQuality = new DonutChart(findViewById(R.id.sleep_day_piechart_panel), DonutChartType.SLEEP, false);

        tvGoBedTime = findViewById(R.id.sleep_day_gobedtime);
        tvGoBedTimeAmPm = findViewById(R.id.sleep_day_gobedtime_ampm);

        tvWakeupTime = findViewById(R.id.sleep_day_wakeuptime);
        tvWakeupTimeAmPm = findViewById(R.id.sleep_day_wakeuptime_ampm);

        tvDeepSleepTime = findViewById(R.id.deep_sleep_time);
        tvLightSleepTime = findViewById(R.id.light_sleep_time);
        tvTotalSleepTime = findViewById(R.id.total_sleep_time);

        sleepChartSleepData = new SleepChart(findViewById(R.id.sleep_day_data_bar_chart));

        // Epoch-zero timestamps must exist before onResume, because resetData calls setTime on
        // them.
        GoBedTime = new Timestamp(0);
        wakeupTime = new Timestamp(0);

        // Get the instance of Data center
        dataCenter = MyParameters.getInstance().getDataCenter();

        // create a list of strings that describe a null string
        nullString = new ArrayList<>();
        nullString.add ("NULL" );
        nullString.add ("null" );
        nullString.add ("Null" );
        nullString.add ("" );

        // The waiting UI is not shown yet; onResume turns it on.
        isWaitingAnimationRunning = false;
    }


    // Enable back arrow in top task bar operation
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the home arrow returns false so default menu handling still applies.
        boolean result = true;

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = false;
        }

        return result;
    }
    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing screen slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears values from an earlier visit before the new query, so placeholders show while
        // data loads.
        ResetView();

        // The receiver and filter are created only on the first resume and reused afterwards.
        if (requestReceiver == null){
            requestReceiver = new RefreshDashboardRequestReceiver();

            filter = new IntentFilter();
            filter.addAction(actionRefreshView);
        }
        // Registered on every resume; onPause unregisters it, keeping the two calls paired.
        registerReceiver(requestReceiver, filter);

        if (!isWaitingAnimationRunning) {
            CommonDefine.setUIToWait(SleepDayDashboard.this, true);
            Log.i("SleepDayDashboard", "WaitUI starts.");
            isWaitingAnimationRunning = true;
        }
        // A new task is made on each resume because an AsyncTask runs only once; the argument
        // order type, period, date must match the casts in doInBackground.
        SleepDayDashboard.QueryStatisticsData queryTask = new SleepDayDashboard.QueryStatisticsData();
        queryTask.execute(StatisticsType.STATISTICS_SLEEP, TimePeriodType.TIME_PERIOD_DAY, date);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isWaitingAnimationRunning){
            CommonDefine.setUIToWait(SleepDayDashboard.this, false);
            Log.i("SleepDayDashboard", "WaitUI canceled.");
            isWaitingAnimationRunning = false;
        }
        // After this no refresh broadcast reaches the activity until the next onResume.
        unregisterReceiver(requestReceiver);
    }

    /**
     * Zeroes the values and sets stageDataCount to 1 with a 1 by SLEEP_STATE_MAX zero matrix, so
     * the chart draws one empty record instead of getting null.
     */
    private void resetData(){

        SleepQuality = 0;
        TotalDeepSleepTime = 0;
        TotalLightSleepTime = 0;
        TotalSleepTime = 0;
        GoBedTime.setTime(0);
        wakeupTime.setTime(0);

        filenameSLP = "";
        stageDataCount = 1;
        SleepData = null;
        int[] dim = {stageDataCount, SleepState.SLEEP_STATE_MAX.ordinal()};
        SleepData = new float[dim[0]][dim[1]];
        for (int i=0; i< stageDataCount; i++){
            for (int j=0; j<SleepState.SLEEP_STATE_MAX.ordinal(); j++){
                SleepData[i][j] = 0;
            }
        }
    }

    /**
     * Each of five keys is read through readNumericData; a null marks the data as incomplete, yet
     * the other keys are still read, and a missing key leaves its field at the reset zero. Any
     * missing key, or an absent or empty summary, gives DataReady false. ReadSleepFile is always
     * true here, so the stage file is loaded whatever the summary holds.
     */
    public void updateData(StatisticsResults data){
        boolean isNullData= false;
        StatisticsValueReader valueReader = new StatisticsValueReader();

        // Parsing the results
        StatisticsData summaryData = data.summaryData;

        if ((summaryData != null) && (summaryData.values != null) && (summaryData.values.size() > 0)) {
            Object object;
            Number value;
            String key;
            long timestamp;

            key = "quality";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);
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
            }
            else {
                TotalLightSleepTime = value.intValue();
            }

            // Computed even when a key is missing, using the zero left by resetData; for example
            // deep 3600 and light 7200 give 10800.
            TotalSleepTime = TotalDeepSleepTime + TotalLightSleepTime;

            key = "go_bed_time";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);
            if (value == null) {
                isNullData = true;
            } else {
                // The value is multiplied by 1000 before setTime, which takes milliseconds; so 1
                // becomes 1000.
                timestamp =  value.longValue() * 1000;
                GoBedTime.setTime(timestamp);
            }

            key = "wakeup_time";
            object = summaryData.values.get(key);
            value = valueReader.readNumericData(object);
            if (value == null) {
                isNullData = true;
            } else {
                timestamp =  value.longValue() * 1000;
                wakeupTime.setTime(timestamp);
            }
        }
        else {
            isNullData = true;
        }

        // BroadCast Intent
        Intent refreshintent = new Intent();
        refreshintent.setAction(actionRefreshView);
        if (!isNullData){
            refreshintent.putExtra("DataReady",true);
        }
        else {
            refreshintent.putExtra("DataReady",false);
        }
        refreshintent.putExtra("ReadSleepFile",true);
        sendBroadcast(refreshintent);
    }

    /**
     * Shows placeholders: the donut at 0 with "-- %", dashes for times and durations, and hidden
     * AM/PM labels. The stage chart gets the single zero row from resetData, anchored at date.
     */
    public void ResetView(){

        resetData();


        //default setting of pie chart
        donutchartSleepQuality.setCenterText("-- %");
        donutchartSleepQuality.setPercentage(0);
        donutchartSleepQuality.show();

        // For time setting
        tvGoBedTime.setText("--:--");
        tvGoBedTimeAmPm.setVisibility(View.INVISIBLE);
        tvWakeupTime.setText("--:--");
        tvWakeupTimeAmPm.setVisibility(View.INVISIBLE);

        //Set time
        tvDeepSleepTime.setText("--:--");
        tvLightSleepTime.setText("--:--");
        tvTotalSleepTime.setText("--:--");

        sleepChartSleepData.setDataCount(stageDataCount);
        sleepChartSleepData.setData(date,SleepData);
        sleepChartSleepData.show();
    }

    /**
     * Redraws from the current fields; called by the receiver only when a broadcast reports data
     * ready.
     */
    public void RefreshView(){

        // set data for pie chart
        setSleepQuality(SleepQuality);

        // Go to bed time at first
        SimpleDateFormat hourmin =  new SimpleDateFormat("hh:mm");
        // hh gives a 12-hour clock, so a bed time of 23:15 shows "11:15" with the marker from
        // pattern "a" beside it.
        SimpleDateFormat ampm = new SimpleDateFormat("a");
        tvGoBedTime.setText(hourmin.format(GoBedTime));
        tvGoBedTimeAmPm.setText(ampm.format(GoBedTime));
        tvGoBedTimeAmPm.setVisibility(View.VISIBLE);

        // Wakeup time at second
        tvWakeupTime.setText(hourmin.format(wakeupTime));
        tvWakeupTimeAmPm.setText(ampm.format(wakeupTime));
        tvWakeupTimeAmPm.setVisibility(View.VISIBLE);

        //Set time
        String durationString = UnitFormatConverter.DurationSecondToHourMin(TotalDeepSleepTime);
        tvDeepSleepTime.setText(durationString);
        durationString = UnitFormatConverter.DurationSecondToHourMin(TotalLightSleepTime);
        tvLightSleepTime.setText(durationString);
        durationString = UnitFormatConverter.DurationSecondToHourMin(TotalSleepTime);
        tvTotalSleepTime.setText(durationString);

        // A stage file with no records sets stageDataCount to 0, so the chart is skipped and keeps
        // its earlier drawing.
        if (stageDataCount > 0){
            // Starting the chart at bed time places each stage row after the moment sleep began,
            // not at the calendar day's start.
            Date StartSleepDateTime = new Date(GoBedTime.getTime());
            sleepChartSleepData.setDataCount(stageDataCount);
            sleepChartSleepData.setData(StartSleepDateTime,SleepData);
            sleepChartSleepData.show();
        }
    }

    /**
     * The centre text uses "%d %%", so 85 becomes "85 %".
     */
    private void setSleepQuality(int percentage) {
        // set data for value
        donutchartSleepQuality.setPercentage(percentage);

        // set text in the center of doughnut pit
        donutchartSleepQuality.setCenterText(String.format("%d %%",percentage));

        donutchartSleepQuality.show();
    }

    // Create filename of fit file
    private String composeSleepFitFilename(){
        String filename;
        SimpleDateFormat SDF_yyMMdd = new SimpleDateFormat("yyMMdd");
        // Produces "SLP" followed by the six-digit yyMMdd form of date and the ".fit" extension.
        filename = "SLP"+SDF_yyMMdd.format(date)+".fit";
        return filename;
    }

    private void LoadSleepFile(){
        filenameSLP = composeSleepFitFilename();
        // Starts the stage file task; its callback sends the next refresh broadcast.
        if (filenameSLP.length()>0){
            ReadSLPfile readSLPfile = new ReadSLPfile();
            readSLPfile.execute(filenameSLP);
        }
    }

    // Task for updating data
    class QueryStatisticsData extends AsyncTask<Object, Integer, Object> implements QueryResultsCallback {

        /**
         * Results come back through onCompleted, passed as this callback, not through the return
         * value, which is always null. If any argument is null no query runs, so no broadcast
         * follows and the waiting UI stays until onPause.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            if (params[0]==null || params[1]==null || params[2]==null){
                return null;
            }
            else {
                StatisticsType statType = (StatisticsType) params[0];
                TimePeriodType periodType = (TimePeriodType) params[1];
                Date endTime = (Date) params[2];

                dataCenter.getStatisticsData(statType, periodType, endTime, this);
            }
            return null;
        }

        /**
         * A null or wrongly typed result broadcasts DataReady false and ReadSleepFile false, so
         * the stage file is not loaded.
         */
        @Override
        public void onCompleted(Object results) {

            if (results != null && results instanceof StatisticsResults) {
                StatisticsResults data = (StatisticsResults) results;
                updateData(data);
            }
            else {
                Intent refreshintent = new Intent();
                refreshintent.setAction(actionRefreshView);
                refreshintent.putExtra("DataReady",false);
                refreshintent.putExtra("ReadSleepFile",false);
                sendBroadcast(refreshintent);
            }
        }
    }

    /**
     * Loads the stage records for one file name through DataCenter and writes the parsed values
     * into the activity's fields.
     */
    class ReadSLPfile extends AsyncTask implements QueryResultsCallback{
        @Override
        protected Object doInBackground(Object[] params) {
            String filename = (String) params[0];
            dataCenter.getSleepStageByFileName(filename, this);
            return null;
        }

        /**
         * Expects a map with an Integer under quality, Dates under go_bed_time and wakeup_time, a
         * Short under stage_record_interval and a byte array under stageArray; any other type
         * makes a cast throw. These values replace those from the summary query.
         */
        @Override
        public void onCompleted(Object results) {
            if (results != null) {
                HashMap<String, Object> filedata = (HashMap<String, Object>) results;
                SleepQuality = (int)filedata.get("quality");
                Date date = (Date) filedata.get("go_bed_time");
                GoBedTime.setTime(date.getTime());
                date = (Date) filedata.get("wakeup_time");
                wakeupTime.setTime(date.getTime());

                deepRecordCount = 0;
                lightRecordCount = 0;
                stageRecordInterval = (short)filedata.get("stage_record_interval");

                byte[] stageArray = (byte[]) filedata.get("stageArray");
                stageDataCount = stageArray.length;


                Log.i("SleepDayView", String.format("Data count: %d", stageDataCount));
                // An empty stage array keeps the previous SleepData and duration totals and leaves
                // stageDataCount at 0.
                if (stageDataCount>0) {
                    SleepData = null;
                    int[] dim = {stageDataCount, SleepState.SLEEP_STATE_MAX.ordinal()};
                    SleepData = new float[dim[0]][dim[1]];
                    for (int i = 0; i < stageDataCount; i++) {
                        for (int j = 0; j < SleepState.SLEEP_STATE_MAX.ordinal(); j++) {
                            SleepData[i][j] = 0;
                        }
                    }

                    // Codes 1 and 2 count as light and 3 and 4 as deep; awake records are marked
                    // in the matrix but add to no total, and unknown codes leave the row all zero.
                    for (int i = 0; i < stageDataCount; i++) {
                        int stage = stageArray[i];
                        switch (stage) {

                            case 0: // STAGE_AWAKE = 0
                                SleepData[i][SleepState.SLEEP_STATE_AWAKE.ordinal()] = 1;
                                break;

                            case 1: // STAGE_LIGHT = 1
                            case 2: // STAGE_LIGHT_PERSISTENT = 2
                                SleepData[i][SleepState.SLEEP_STATE_LIGHT.ordinal()] = 1;
                                lightRecordCount++;
                                break;

                            case 3: // STAGE_DEEP = 3
                            case 4: // STAGE_DEEP_PERSISTENT = 4
                                SleepData[i][SleepState.SLEEP_STATE_DEEP.ordinal()] = 1;
                                deepRecordCount++;
                                break;

                            default:
                                break;
                        }
                    }

                    // For an interval of 60 with 120 deep and 300 light records, deep is 7200,
                    // light 18000 and total 25200.
                    TotalDeepSleepTime = stageRecordInterval * deepRecordCount;
                    TotalLightSleepTime = stageRecordInterval * lightRecordCount;
                    TotalSleepTime = TotalDeepSleepTime + TotalLightSleepTime;
                    Log.i("SleepDayDashboard", "Re-calculate sleep time from stage recoreds.");
                }

                // Send intent to refresh view
                Intent refreshintent = new Intent();
                refreshintent.setAction(actionRefreshView);
                // No ReadSleepFile extra is added, so the receiver does not start another file
                // load and the chain ends here.
                refreshintent.putExtra("DataReady", true);
                sendBroadcast(refreshintent);
            }
            else{
                // With no file data, the fields keep what the summary query or resetData left in
                // them.
                Intent refreshintent = new Intent();
                refreshintent.setAction(actionRefreshView);
                refreshintent.putExtra("DataReady",false);
                sendBroadcast(refreshintent);
            }
        }
    }

    /**
     * Single dispatch point for refresh broadcasts from both background tasks.
     */
    class RefreshDashboardRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as false, so a broadcast without ReadSleepFile never starts a
            // file load.
            boolean dataReady = intent.getBooleanExtra("DataReady",false);
            boolean readSleepFile = intent.getBooleanExtra("ReadSleepFile",false);

            // The first broadcast after onResume ends the waiting UI; later ones skip this step.
            if (isWaitingAnimationRunning){
                CommonDefine.setUIToWait(context, false);
                Log.i("SleepDayDashboard", "WaitUI canceled.");
                isWaitingAnimationRunning = false;
            }

            // The view is refreshed before the file load starts, so summary values appear while
            // the stage file is read.
            if (dataReady){
                RefreshView();
            }
            if (readSleepFile){
                LoadSleepFile();
            }
        }
    }
}
