/*
 * Shows one day's running totals and that day's run list for the Date passed in the launching
 * intent, and opens a run's summary when a row is tapped. On each onResume it blanks the view,
 * starts the wait UI and posts a statistics query for that date. The query callback stores totals
 * and per-run summaries in fields, then broadcasts refreshAction with a DataReady flag. The
 * receiver, registered only between onResume and onPause, ends the wait UI and, when the flag is
 * true, redraws the totals and list from those fields.
 */
package com.quanotra.mih.Controllers.Calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.Running.Record.RunningRecordSummaryActivity;
import com.quanotra.mih.Controllers.Dashboard.Running.RunningDayRecordAdapter;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.RunDaySummary;
import com.quanotra.mih.Models.Data.RunRecord;
import com.quanotra.mih.Models.Data.RunRecordDaySummary;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.StatisticsType;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RunningDayDashboard extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Date date;
    /**
     * The same string is used to send the broadcast and in the receiver's filter, so both uses
     * must stay identical.
     */
    String actionRefreshView = "com.quanotra.mih.Controller.Calendar.RefreshRunningDashboard";
    /**
     * Keeps setUIToWait calls paired: set to true when onResume starts the wait UI, and cleared by
     * whichever runs first, the receiver or onPause, so the UI is cancelled once.
     */
    boolean isWaitingAnimationRunning;

    DataCenter dataCenter;
    SettingManager settingManager;

    /**
     * Totals written by updateData and read by RefreshView; resetData zeroes them before each new
     * query.
     */
    int totalTime;
    int totalCal;
    float totalDist;

    TextView tvTotalDist;
    TextView tvTotalDistUnit;
    TextView tvTotalTime;
    TextView tvTotalCal;
    ListView lvRunningRecordList;

    /**
     * updateData replaces this list with the query result, and RefreshView converts it into
     * runningRecords for the adapter.
     */
    List<RunRecordDaySummary> recordSummaryList;
    List<RunRecord> runningRecords;
    RunningDayRecordAdapter adapter;

    /**
     * The wait UI is ended whether or not the data is valid, so a failed or empty query still
     * dismisses it and leaves the placeholders set by ResetView.
     */
    BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isWaitingAnimationRunning){
                Log.i("RunningDayDashboard", "WaitUI canceled.");
                CommonDefine.setUIToWait(context, false);
                isWaitingAnimationRunning = false;
            }

            // Check the given data is valid.
            boolean dataReady = intent.getBooleanExtra("DataReady", false);
            if (dataReady)
                RefreshView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization
        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        // Set View System.
        setContentView(R.layout.activity_running_day_dashboard);

        // Set Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  // Use the toolbar as the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.DASHBOARD_RUNNING));  // Set toolbar title
            actionBar.setDisplayHomeAsUpEnabled(true);  // Add "Back" icon"
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);  // Change "Back" icon"
        }

        // Get Data.
        date = (Date) getIntent().getExtras().getSerializable("date");

        // Set Time Description Bar.
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        // getTime() gives a millisecond long, which DateFormat.format accepts as a Number.
        String timeString = df.format(date.getTime());
        TextView tvTimeBar = (TextView) findViewById(R.id.time_description);
        tvTimeBar.setText(timeString);

        // Disable unnecessary arrow icons.
        ImageView ivBack = (ImageView) findViewById(R.id.time_arrow_back);
        ImageView ivNext = (ImageView) findViewById(R.id.time_arrow_next);
        // The arrows are hidden because this screen shows a single fixed day.
        ivBack.setVisibility(View.INVISIBLE);
        ivNext.setVisibility(View.INVISIBLE);

        // Get UI views.
        tvTotalTime = (TextView) findViewById(R.id.running_day_total_time);
        tvTotalDist = (TextView) findViewById(R.id.running_day_total_dist_value);
        tvTotalDistUnit = (TextView) findViewById(R.id.running_day_total_dist_unit);
        tvTotalCal = (TextView) findViewById(R.id.running_day_total_calories_value);
        lvRunningRecordList = (ListView) findViewById(R.id.running_day_record_list);

        adapter = new RunningDayRecordAdapter(this);
        lvRunningRecordList.setAdapter(adapter);
        lvRunningRecordList.setOnItemClickListener(this);  // Add onItemClickListener for ListView.

        runningRecords = new ArrayList<>();
        // The lists must exist before resetData, which clears them.
        recordSummaryList = new ArrayList<>();
        isWaitingAnimationRunning = false;

        // Reset data.
        resetData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(actionRefreshView);
        // Registered here and unregistered in onPause, so a refresh broadcast sent while paused is
        // lost; the next onResume queries again.
        registerReceiver(requestReceiver, filter);

        // Set the distance unit according to the setting preference.
        String unit = getUnitString();
        tvTotalDistUnit.setText(unit);
        if (adapter != null) {
            adapter.setUnitString(unit);
        }

        // Reset view.
        ResetView();

        // Enable wait UI.
        if (!isWaitingAnimationRunning){
            CommonDefine.setUIToWait(this, true);
            Log.i("RunningDayDashboard", "WaitUI starts.");
            isWaitingAnimationRunning = true;
        }

        // Send data request.
        queryStatisticsData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(requestReceiver);

        // Disable wait UI if needed.
        if (isWaitingAnimationRunning) {
            CommonDefine.setUIToWait(this, false);
            Log.i("RunningDayDashboard", "WaitUI canceled.");
            isWaitingAnimationRunning = false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Zeroes the totals and empties both lists in place; updateData later replaces
     * recordSummaryList with a new list.
     */
    private void resetData() {

        totalTime = 0;
        totalCal = 0;
        totalDist = 0;

        recordSummaryList.clear();
        runningRecords.clear();
    }

    public void updateData(StatisticsResults data) {
        // Results are ignored unless MyParameters reports this activity as current; in that case
        // no broadcast is sent and nothing is redrawn.
        if (this.equals(MyParameters.getInstance().getCurrentActivity())) {

            int unitType = settingManager.getSettingData().unitType;
            // Stays false for null data, so the broadcast still goes out and the receiver ends the
            // wait UI without redrawing.
            boolean isReady = false;

            if (data != null) {
                // Update summary data.
                RunDaySummary daySummary = new RunDaySummary(data.summaryData, unitType);
                totalTime = daySummary.time;
                totalDist = daySummary.distance;
                totalCal = daySummary.calories;
                // The run list is stored even when the summary is invalid, but it is only shown
                // when isValid is true.
                isReady = daySummary.isValid;

                // Update record data.
                List<StatisticsData> statList = data.statisticsDataList;
                recordSummaryList = RunRecordDaySummary.getList(statList, unitType);
            }

            Intent intent = new Intent();
            intent.setAction(actionRefreshView);
            intent.putExtra("DataReady", isReady);
            // The redraw goes through the receiver, which also ends the wait UI.
            sendBroadcast(intent);
        }
    }

    public void RefreshView() {
        // Update the total data.
        String timeString = UnitFormatConverter.DurationSecondToHourMinSecond(totalTime, true);
        tvTotalTime.setText(timeString);
        // Two decimals, so 5 becomes "5.00"; the decimal mark follows the default locale.
        tvTotalDist.setText(String.format(Locale.getDefault(), "%.2f", totalDist));
        tvTotalCal.setText(String.format(Locale.getDefault(), "%d", totalCal));

        // Update the running records.
        String s = android.text.format.DateFormat.is24HourFormat(this) ? "yyyy/MM/dd H:mm" : "yyyy/MM/dd h:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.getDefault());
        runningRecords = RunRecord.getList(recordSummaryList, sdf);

        adapter.setRecordList(runningRecords);
        // Resizes the ListView to fit its rows after each change of list content.
        DashboardActivity.setListViewHeightBasedOnChildren(lvRunningRecordList);
        lvRunningRecordList.invalidate();
    }

    public void ResetView() {

        resetData();

        // Placeholders shown until a valid result is drawn.
        tvTotalDist.setText("--");
        tvTotalCal.setText("--");
        tvTotalTime.setText("--:--:--");

        // runningRecords is empty after resetData, so this clears the list on screen.
        adapter.setRecordList(runningRecords);
        DashboardActivity.setListViewHeightBasedOnChildren(lvRunningRecordList);
        lvRunningRecordList.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        RunRecord record = (RunRecord) parent.getAdapter().getItem(position);

        String filename = record.filename;

        // Date/time, distance and run type are read from the row's displayed text, so the summary
        // screen receives exactly the strings formatted for this list.
        TextView dateTime = (TextView) view.findViewById(R.id.running_day_record_datetime);
        String datetime = (String) dateTime.getText();

        TextView distText = (TextView) view.findViewById(R.id.running_day_record_distance_value);
        String distance = (String) distText.getText();

        TextView runTypeTextView = (TextView) view.findViewById(R.id.running_day_record_runtype);
        String activityName = (String) runTypeTextView.getText();

        Intent ShowRecord = new Intent(this, RunningRecordSummaryActivity.class);
        // If the summary activity is already on top, it is reused instead of a new one being
        // stacked.
        ShowRecord.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extra = new Bundle();
        extra.putString("datetime", datetime);
        extra.putString("distance", distance);
        extra.putString("activityName", activityName);
        extra.putString("filename", filename);
        ShowRecord.putExtras(extra);
        startActivity(ShowRecord);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    private String getUnitString() {
        int unitType = settingManager.getSettingData().unitType;
        // unitType 0 selects kilometres; any other value selects miles.
        return unitType == 0 ?
                getString(R.string.COMMON_UNIT_KM) : getString(R.string.DASHBOARD_UNIT_MI);
    }

    private void queryStatisticsData() {
        QueryResultsCallback callback = new QueryResultsCallback() {
            @Override
            public void onCompleted(Object results) {
                // Anything that is not a StatisticsResults, null included, is reported as not
                // ready so the wait UI still ends.
                if (results != null && results instanceof StatisticsResults) {
                    updateData((StatisticsResults) results);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(actionRefreshView);
                    intent.putExtra("DataReady", false);
                    sendBroadcast(intent);
                }
            }
        };
        // Posting to the main looper runs the request after onResume returns; the thread that runs
        // the callback depends on DataCenter.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataCenter.getStatisticsData(StatisticsType.STATISTICS_RUNNING, TimePeriodType.TIME_PERIOD_DAY, date, callback);
            }
        });
    }
}
