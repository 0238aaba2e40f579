/*
 * Builds a seven-day running dashboard page. updateData turns a StatisticsResults into a total
 * distance, a seven-slot per-day distance array and a list of per-day DaySummary entries.
 * RefreshView later converts those entries into RunRecordSummary rows for the list adapter and
 * feeds the array to the bar chart. Distances arrive in meters and are stored already converted to
 * the display unit chosen by the inherited unitType, and EnterView sets the matching label that
 * RefreshView writes into every row. ResetView clears the shared fields and redraws placeholders.
 */
package com.quanotra.mih.Controllers.Dashboard.Running;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.Data.RunRecordSummary;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.DaysChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Running7DaysView extends DashboardView {

    TextView tvTotalDist;
    TextView tvTotalDistUnit;
    DaysChart barChartDailyDistance;
    TextView tvMaxDist;
    ListView lvSummaryList;

    /**
     * Period total and largest single day, both in the display unit after updateData; maxDistance
     * is only raised inside updateData and is only zeroed by resetData.
     */
    double totalDistance = 0;
    double maxDistance = 0;
    String unitString;

    /**
     * Per-day results of the last updateData, one entry per day in date order, consumed by
     * RefreshView.
     */
    ArrayList<DaySummary> tmprecordlist;

    /**
     * Intermediate result for one day: emptyrecord means no usable distance, and invalidrecord
     * means a distance exists but the duration is zero or unreadable.
     */
    private class DaySummary{
        public String dateString;
        public boolean emptyrecord;
        public boolean invalidrecord;
        public double avgSpeed;
        public double totalDistance;

        public DaySummary(){
            dateString = new String();
            emptyrecord = true;
            invalidrecord = false;
            avgSpeed = 0.0;
            totalDistance = 0;
        }
    };

    /**
     * Seven bar heights in the display unit, index 0 being the first day of the period; the same
     * array object is handed to the chart on every refresh and reset.
     */
    volatile float[] dailydistance;

    List<RunRecordSummary> SummaryList;
    RunningPeriodSummaryAdapter SummaryListAdapter;

    public Running7DaysView(Context context, View ViewContainer) {
        super(context, ViewContainer);

        tvTotalDist = (TextView)ViewContainer.findViewById(R.id.running_chart_total_dist_value);
        tvTotalDistUnit = (TextView)ViewContainer.findViewById(R.id.running_chart_total_dist_unit);

        barChartDailyDistance = new DaysChart(ViewContainer.findViewById(R.id.running_distance_chart) );
        tvMaxDist = (TextView)ViewContainer.findViewById(R.id.running_distance_chart_max_dist);

        lvSummaryList = (ListView)ViewContainer.findViewById(R.id.running_record_list);
        SummaryList =  new ArrayList<RunRecordSummary>();
        // The adapter gets this same SummaryList instance, which RefreshView refills and passes
        // back through setList.
        SummaryListAdapter = new RunningPeriodSummaryAdapter(context,SummaryList,TimePeriodType.TIME_PERIOD_7DAYS);
        lvSummaryList.setAdapter(SummaryListAdapter);
        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();

        // Seven slots, matching the fixed loop bounds in resetData and updateData.
        dailydistance = new float[7];
        tmprecordlist = new ArrayList<>();
    }

    @Override
    public void EnterView() {
        super.EnterView();

        // unitType 0 means kilometers; updateData converts to miles when it is 1.
        if ( unitType == 0 )
            unitString = context.getString(R.string.COMMON_UNIT_KM); // km
        else
            unitString = context.getString(R.string.DASHBOARD_UNIT_MI); // mile

        tvTotalDistUnit.setText(unitString);
    }

    /**
     * Zeroes totals and bars and empties both lists, so ResetView can draw an all-zero chart and
     * an empty list.
     */
    private void resetData(){
        totalDistance = 0.0;
        maxDistance = 0.0;

        for ( int i=0; i<7; i++ ){
            dailydistance[i] = 0.0f;
        }

        tmprecordlist.clear();
        SummaryList.clear();
    }

    @Override
    public boolean updateData(StatisticsResults data) {
        super.updateData(data);
        boolean isNullData = false;

        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summarydata = data.summaryData;

        // A missing or zero total marks the whole result as having no data, which is what the
        // boolean return reports; a present total such as 12500 becomes 12.5 km before any mile
        // conversion.
        if ( summarydata != null && summarydata.values != null && summarydata.values.size() > 0 ){
            // summary data
            Number tmpdata = null;
            tmpdata = valueReader.readNumericData( summarydata.values.get("total_distance") );
            if ( tmpdata == null ) {
                isNullData = true;
                totalDistance = 0.0;
            }
            else {
                totalDistance = tmpdata.doubleValue();
            }
            if ( totalDistance == 0.0 )
                isNullData = true;

            // meter to kilometer
            totalDistance /= 1000;
            // kilometer to mile
            if ( unitType == 1 )
                totalDistance = UnitFormatConverter.getMileFromKilometer(totalDistance);
        }
        else{
            isNullData = true;
        }

        // chart data
        List<StatisticsData> datalist = data.statisticsDataList;
        // datalist is read at indices 0 to 6, so it needs at least seven entries, and day labels
        // start at the summary start time.
        if ( datalist != null && datalist.size() > 0 ) {
            Date startDate = new Date(summarydata.startTime.getTime());
            // Labels are month/day only; Calendar.add carries over month and year ends as the loop
            // advances.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            StatisticsData record;

            tmprecordlist.clear();

            for (int i = 0; i < 7; i++) {
                record = datalist.get(i);
                // The label is taken before advancing, so entry i carries the date of day i.
                String DateString = sdf.format(cal.getTime());
                cal.add(Calendar.DAY_OF_MONTH,1);

                // A missing record, or one with no values, becomes an empty day with a zero bar
                // and does not touch maxDistance.
                if (record == null || record.values == null || record.values.size() <= 0 ){
                    DaySummary dayrecord = new DaySummary();
                    dayrecord.dateString = DateString;
                    dayrecord.emptyrecord = true;
                    dayrecord.totalDistance = 0.0;
                    dayrecord.invalidrecord = false;
                    dayrecord.avgSpeed = 0.0;

                    tmprecordlist.add(dayrecord);
                    dailydistance[i] = 0.0f;
                }
                else{
                    boolean invalidrecord = false;
                    boolean noData = false;
                    double distance = 0.0;

                    // Distance - meters
                    // total_distance
                    Number tmpdata = valueReader.readNumericData(record.values.get("total_distance"));
                    if (tmpdata == null)
                    {
                        noData = true;
                        distance = 0.0;
                    }
                    else
                    {
                        distance = tmpdata.doubleValue();
                    }

                    // A zero distance counts the same as an unreadable one.
                    if ( distance == 0.0 )
                        noData = true;

                    // Raw meters are kept for the speed calculation because distance is converted
                    // to the display unit next.
                    double distanceMeters = distance;
                    // meter to kilometer
                    distance /= 1000;
                    if (unitType == 1)
                        distance = UnitFormatConverter.getMileFromKilometer(distance);

                    // Duration - sec
                    // total_duration
                    tmpdata = valueReader.readNumericData(record.values.get("total_duration"));
                    int duration = 0;
                    if (tmpdata == null)
                    {
                        // For an unreadable duration, isInvalidValue separates a value that exists
                        // but is wrong (invalid day) from one that is absent (no data).
                        if ( valueReader.isInvalidValue() == true ) {
                            // have activity data but wrong data
                            invalidrecord = true;
                            duration = 0;
                        }
                        else {
                            // have no activity data
                            noData = true;
                            duration = 0;
                        }
                    }
                    else
                    {
                        duration = tmpdata.intValue();
                    }

                    // A zero duration marks the day invalid even when it was read, which also
                    // keeps the division below from running with a zero divisor.
                    if ( duration == 0 )
                        invalidrecord = true;

                    double avgSpeed = 0.0f;
                    if ( noData == false && invalidrecord == false ){
                        // Speed in meters per second, taken from the raw meter distance in both
                        // unit modes. E.g. 5 km in 1500 s gives
                        // 3.33.
                        avgSpeed = distanceMeters /(float)duration;
                    }

                    DaySummary dayrecord = new DaySummary();
                    // noData takes precedence: a day without distance is shown as empty whatever
                    // its duration.
                    if ( noData == true ){
                        dayrecord.dateString = DateString;
                        dayrecord.avgSpeed = avgSpeed;
                        dayrecord.totalDistance = distance;
                        dayrecord.emptyrecord = true;
                        dayrecord.invalidrecord = false;
                    }
                    else{
                        dayrecord.dateString = DateString;
                        dayrecord.avgSpeed = avgSpeed;
                        dayrecord.totalDistance = distance;
                        dayrecord.emptyrecord = false;

                        if ( invalidrecord == true )
                            dayrecord.invalidrecord = true;
                        else
                            dayrecord.invalidrecord = false;
                    }
                    tmprecordlist.add(dayrecord);

                    // Bars and maxDistance take the converted distance for every record that had
                    // values, including ones marked empty or invalid.
                    dailydistance[i] = (float)distance;

                    if ( distance > maxDistance)
                        maxDistance = distance;

                }

            }

        }

        // True only when the summary total was present and non-zero; the per-day content does not
        // affect the result.
        return !isNullData;
    }

    @Override
    public void RefreshView() {
        super.RefreshView();

        SummaryList.clear();
        RunRecordSummary summaryitem;

        // Each DaySummary becomes one row: empty days show zero and a "--:--" pace, invalid days
        // keep their distance without a pace, and valid days get a pace from the meters-per-second
        // average in the chosen unit.
        if ( tmprecordlist.size() > 0 ) {
            for ( DaySummary item: tmprecordlist ) {
                summaryitem = new RunRecordSummary();
                if (item.emptyrecord) {
                    summaryitem.datetimePeriod = item.dateString;
                    summaryitem.totalDistance = 0;
                    summaryitem.totalDistanceUnit = unitString;
                    summaryitem.paceInfo = "--:--";
                    summaryitem.paceInfoUnit = "/" + unitString;
                    summaryitem.invalidData = false;
                    summaryitem.noData = true;
                } else if ( item.invalidrecord == true ) {
                    summaryitem.datetimePeriod = item.dateString;
                    summaryitem.totalDistance = (float)item.totalDistance;
                    summaryitem.totalDistanceUnit = unitString;
                    summaryitem.paceInfo = "--:--";
                    summaryitem.paceInfoUnit = "/" + unitString;
                    summaryitem.invalidData = true;
                    summaryitem.noData = false;
                } else{
                    summaryitem.datetimePeriod = item.dateString;
                    summaryitem.totalDistance = (float)item.totalDistance;
                    summaryitem.totalDistanceUnit = unitString;
                    if (unitType == 1)
                        summaryitem.paceInfo = UnitFormatConverter.getPaceMinPerMileFromMps(item.avgSpeed);
                    else
                        summaryitem.paceInfo = UnitFormatConverter.getPaceMinPerKmFromMps(item.avgSpeed);
                    summaryitem.paceInfoUnit = "/" + unitString;
                    summaryitem.invalidData = false;
                    summaryitem.noData = false;
                }
                SummaryList.add(summaryitem);
            }
        }

        String totaldata;
        // Values of 1000 or more drop the decimals, e.g. 1234.567 shows as 1235 while 12.5 shows
        // as 12.50.
        if ( totalDistance >= 1000 )
            totaldata = String.format("%.0f", totalDistance );
        else
            totaldata = String.format("%.2f", totalDistance );

        tvTotalDist.setText( totaldata );

        // The limit line is drawn only for loaded data; ResetView turns it off again.
        barChartDailyDistance.setDrawLimitLine(true);
        barChartDailyDistance.setData(getEndDate(), dailydistance);
        barChartDailyDistance.show();

        String maxdistdata;
        // The max label is hidden when no day had a positive distance.
        if (maxDistance > 0) {
            if ( maxDistance >= 1000 )
                maxdistdata = String.format("%.0f", maxDistance);
            else
                maxdistdata = String.format("%.2f", maxDistance);

            tvMaxDist.setText( maxdistdata );
            tvMaxDist.setVisibility(View.VISIBLE);
        } else {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }

        SummaryListAdapter.setList(SummaryList);
        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();

    }

    @Override
    public void ResetView() {
        super.ResetView();
        // Data is zeroed first so the chart below receives all-zero bars and the adapter an empty
        // list.
        resetData();

        tvTotalDist.setText("--");

        barChartDailyDistance.setDrawLimitLine(false);
        barChartDailyDistance.setData(getEndDate(), dailydistance);
        barChartDailyDistance.show();
        tvMaxDist.setVisibility(View.INVISIBLE);
        SummaryListAdapter.setList(SummaryList);

        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();
    }

    /**
     * Converts km/h into a min:sec pace: 12 km/h gives 0.2 km per minute, a pace of 5.0 minutes,
     * shown as 5:00.
     */
    private String getPaceTimeString(float kmh) {
        String timeString;

        float minSpeed = kmh/60;
        float pace = 1/minSpeed;
        int min, second;

        min = (int) pace;
        second = (int) ((pace - min)*60);

        timeString = String.format("%d:%02d", min, second);
        return timeString;
    }
}
