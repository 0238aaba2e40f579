/*
 * Shows one day of running. updateData builds header totals through RunDaySummary and keeps a list
 * of RunRecordDaySummary items. RefreshView formats the totals, turns the items into RunRecord
 * rows using a date pattern that follows the device's 12/24-hour setting, and hands them to
 * RunningDayRecordAdapter. Tapping a row opens RunningRecordSummaryActivity with that row's shown
 * text and file name. EnterView reads the unit from the profile settings before data loads, since
 * updateData passes unitType into both conversions.
 */
package com.quanotra.mih.Controllers.Dashboard.Running;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Controllers.Dashboard.Running.Record.RunningRecordSummaryActivity;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.RunDaySummary;
import com.quanotra.mih.Models.Data.RunRecord;
import com.quanotra.mih.Models.Data.RunRecordDaySummary;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RunningDayView extends DashboardView implements AdapterView.OnItemClickListener {
    private TextView tvTotalTime;
    private TextView tvTotalDist;
    private TextView tvTotalDistUnit;
    private TextView tvTotalCal;
    private ListView lvRunningRecordList;

    // Adapter for the run record list
    private RunningDayRecordAdapter adapter;

    /**
     * This class's own unit flag: 0 gives the kilometer label and any other value the mile label;
     * it is refreshed from the profile on each EnterView.
     */
    private int unitType = 0;
    private String unitString;

    /**
     * summaryIsNull is true when none of the three header totals could be read.
     */
    private boolean summaryIsNull = false;
    private boolean ItemListIsNull = false;

    private int totalTime;
    private float totalDist;
    private int totalCal;
    private List<RunRecord> runRecordList;
    private List<RunRecordDaySummary> recordSummaryList;

    public RunningDayView(Context context, View ViewContainer) {
        super(context, ViewContainer);

        if (ViewContainer != null) {
            // Day header component
            tvTotalTime = (TextView)ViewContainer.findViewById(R.id.running_day_total_time);
            tvTotalDist = (TextView)ViewContainer.findViewById(R.id.running_day_total_dist_value);
            tvTotalDistUnit = (TextView)ViewContainer.findViewById(R.id.running_day_total_dist_unit);
            tvTotalCal = (TextView)ViewContainer.findViewById(R.id.running_day_total_calories_value);

            // List View
            lvRunningRecordList = (ListView)ViewContainer.findViewById(R.id.running_day_record_list);
            adapter = new RunningDayRecordAdapter(this.context);
            lvRunningRecordList.setAdapter(adapter);
            // This view handles its own row taps in onItemClick.
            lvRunningRecordList.setOnItemClickListener(this);
        }

        // Distance unit string
        unitType = 0;
        unitString = context.getString(R.string.COMMON_UNIT_KM);    // km

        // Running daily record list
        runRecordList = new ArrayList<RunRecord>();
        recordSummaryList = new ArrayList<RunRecordDaySummary> ();

        // resetData runs only after both lists exist, because it clears them.
        resetData();
    }

    @Override
    public void EnterView() {
        super.EnterView();

        // Update unit distance
        SettingManager settingManager = MyParameters.getInstance().getProfileSettingMgr();
        // If the settings manager or profile is absent, the previous unitType, initially 0 for
        // kilometers, is kept.
        if (settingManager != null) {
            MioProfileSettingData userProfile = settingManager.getSettingData();
            if (userProfile != null) {
                unitType = userProfile.unitType;
            }
        }

        if (unitType == 0) {
            unitString = context.getString(R.string.COMMON_UNIT_KM); // km
        } else {
            unitString = context.getString(R.string.DASHBOARD_UNIT_MI); // mile
        }

        tvTotalDistUnit.setText(unitString);
        // The adapter gets the label too, so rows bound from now on show the same unit as the
        // header.
        adapter.setUnitString(unitString);
    }

    private void resetData(){
        totalTime = 0;
        totalCal = 0;
        totalDist = 0.0f;

        summaryIsNull = false;
        ItemListIsNull = false;

        recordSummaryList.clear();
        runRecordList.clear();
    }

    @Override
    public boolean updateData(StatisticsResults data) {
        // summary data is treated as null until a value is read
        summaryIsNull = true;

        if (data != null) {
            // summary data
            RunDaySummary summary = new RunDaySummary(data.summaryData, unitType);
            if (summary.time != -1 || summary.distance != -1 || summary.calories != -1) {
                // Summary data is available if at least one value is available
                summaryIsNull = false;
            }

            // Totals are copied even when all three are -1; RefreshView shows them only when
            // summaryIsNull is false.
            totalTime = summary.time;
            totalDist = summary.distance;
            totalCal = summary.calories;

            // item list data
            recordSummaryList = RunRecordDaySummary.getList(data.statisticsDataList, unitType);
        }

        // True if any header total was read or any item exists, e.g. a day with items but no
        // readable totals still returns true.
        return !summaryIsNull || !recordSummaryList.isEmpty();
    }

    @Override
    public void RefreshView() {
        super.RefreshView();
        // Update summary data
        if (!summaryIsNull) {
            // total time
            String timeString = UnitFormatConverter.DurationSecondToHourMinSecond(totalTime, true);
            tvTotalTime.setText(timeString);

            // total distance
            String totalDistString = String.format(Locale.getDefault(), "%.2f", totalDist);
            tvTotalDist.setText(totalDistString);

            // total calories
            String totalCalString = String.format(Locale.getDefault(), "%d", totalCal);
            tvTotalCal.setText(totalCalString);
        }

        // record list data
        if (!ItemListIsNull && !recordSummaryList.isEmpty()) {
            // datetime format
            String datetimeFormatStr;
            // The pattern follows the device setting: "H:mm" for 24-hour, "h:mm a" with a marker
            // for 12-hour.
            if (DateFormat.is24HourFormat(context)) {
                // 24 hour format
                datetimeFormatStr = "yyyy/MM/dd H:mm";
            } else {
                // 12 hour format
                datetimeFormatStr = "yyyy/MM/dd h:mm a";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(datetimeFormatStr, Locale.getDefault());

            // run record item list
            runRecordList = RunRecord.getList(recordSummaryList, sdf);
        }

        // With no items, the last-built runRecordList is passed to the adapter unchanged.
        adapter.setRecordList(runRecordList);
        DashboardActivity.setListViewHeightBasedOnChildren(lvRunningRecordList);
        lvRunningRecordList.invalidate();
    }

    @Override
    public void ResetView() {
        super.ResetView();
        // Reset data and default value
        resetData();
        tvTotalDist.setText("--");
        tvTotalCal.setText("--");
        tvTotalTime.setText("--:--:--");

        // Reset related view component
        adapter.setRecordList(runRecordList);
        DashboardActivity.setListViewHeightBasedOnChildren(lvRunningRecordList);
        lvRunningRecordList.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only taps from the day record list are handled.
        int adapterViewId = adapterView.getId();

        // ListView
        if (adapterViewId == R.id.running_day_record_list) {
            // get intent data
            Object item = adapterView.getAdapter().getItem(position);
            // The file name comes from the RunRecord behind the row, since it is not shown on
            // screen.
            String filename = ((RunRecord) item).filename;

            // Date, distance and run name are read from the tapped row's TextViews, so the next
            // screen gets exactly the text shown, including a fallback run name.
            TextView dateTime = (TextView) view.findViewById(R.id.running_day_record_datetime);
            String datetime = (String)dateTime.getText();

            TextView distText = (TextView) view.findViewById(R.id.running_day_record_distance_value);
            String distance =(String) distText.getText();

            TextView runTypeTextView = (TextView) view.findViewById(R.id.running_day_record_runtype);
            String activityName = (String) runTypeTextView.getText();

            // go to the running record summary activity
            Intent ShowRecord = new Intent(context, RunningRecordSummaryActivity.class);
            // SINGLE_TOP keeps the summary activity from being started again when it is already on
            // top.
            ShowRecord.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extra = new Bundle();
            extra.putString("datetime",datetime);
            extra.putString("distance",distance);
            extra.putString("activityName",activityName);
            extra.putString("filename",filename);
            ShowRecord.putExtras(extra);
            // context must be an Activity here, since the slide transition is set on it right
            // after the start.
            context.startActivity(ShowRecord);
            ((Activity)context).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    }

    @Override
    public void ShowSampleView() {
        super.ShowSampleView();
    }
}
