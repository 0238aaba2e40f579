/*
 * Shows a year of running: a total distance, a twelve-month distance bar chart with the largest
 * month's value, and a four-row list of quarter summaries. EnterView sets the unit string, and
 * ResetView zeros every accumulator and shows dashes. updateData reads the summary total and
 * twelve monthly records into per-month arrays, then folds them into per-quarter distance and
 * average speed. RefreshView turns those arrays into labels, chart data and rows for the adapter.
 * Distances are held in kilometres or miles according to unitType, while metres and durations are
 * kept apart so quarter speeds come out in metres per second.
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
import com.quanotra.mih.Utilities.ChartHelper.YearChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;
import java.util.List;

public class RunningYearView extends DashboardView
{
    TextView tvTotalDistance;
    TextView tvTotalDistanceUnit;
    YearChart barchartMonthlyDistance;
    TextView tvMaxDist;

    ListView lvSeasonSummaryList;

    /**
     * Staging list filled by RefreshView; the adapter keeps its own copy, so edits here show only
     * after setList.
     */
    List<RunRecordSummary> SummaryList;
    RunningPeriodSummaryAdapter SeasonSummaryListAdapter;

    /**
     * Year total in display units: kilometres, or miles when unitType is 1.
     */
    float totalDistance;
    /**
     * Largest single-month distance in display units; updateData only ever raises it, so resetData
     * must run between loads.
     */
    float maxDistance;

    /**
     * Per-month distance in display units; only a value above zero lets that month count toward
     * its quarter.
     */
    float[] monthlyDistance;
    float[] monthlyDistanceMeter;
    /**
     * Raw metres and durations per month, used only for quarter speeds; the duration stays 0 for
     * months whose duration is missing or invalid.
     */
    float[] monthlyDuration;
    float[] seasonlyDistance;
    float[] seasonlyDistanceMeter;
    /**
     * Quarter speed in metres per second, from summed metres over summed durations, or 0 when no
     * month in the quarter was timed.
     */
    float[] seasonlyAvgSpeed;
    float[] seasonlyDuration;

    String unitString;


    public RunningYearView(Context context, View container)
    {
        super(context, container);

        // Without a container the views, list and arrays stay null, and EnterView, ResetView and
        // RefreshView all dereference them.
        if(container != null)
        {
            tvTotalDistance = (TextView)container.findViewById(R.id.running_chart_total_dist_value);
            tvTotalDistanceUnit = (TextView)container.findViewById(R.id.running_chart_total_dist_unit);
            barchartMonthlyDistance = new YearChart(container);

            tvMaxDist = (TextView)container.findViewById(R.id.running_distance_chart_max_dist);

            lvSeasonSummaryList = (ListView)container.findViewById(R.id.running_record_list);

            SummaryList = new ArrayList<RunRecordSummary>();

            // The year type is not TIME_PERIOD_7DAYS, so the adapter draws these quarter rows with
            // its four-week layout.
            SeasonSummaryListAdapter = new RunningPeriodSummaryAdapter(context, SummaryList, TimePeriodType.TIME_PERIOD_YEAR);
            lvSeasonSummaryList.setAdapter(SeasonSummaryListAdapter);

            DashboardActivity.setListViewHeightBasedOnChildren(lvSeasonSummaryList);

            lvSeasonSummaryList.invalidate();

            monthlyDistance = new float[12];
            monthlyDistanceMeter = new float[12];
            monthlyDuration = new float[12];
            seasonlyDistance = new float[4];
            seasonlyDistanceMeter = new float[4];
            seasonlyAvgSpeed = new float[4];
            seasonlyDuration = new float[4];
        }
    }

    @Override
    public void EnterView()
    {
        super.EnterView();

        // unitType comes from DashboardView; 0 picks kilometres and any other value picks miles.
        if(unitType == 0)
        {
            unitString = context.getString(R.string.COMMON_UNIT_KM);
        }
        else
        {
            unitString = context.getString(R.string.DASHBOARD_UNIT_MI);
        }
        tvTotalDistanceUnit.setText(unitString);

    }

    /**
     * Zeros everything updateData adds into with += or compares against, so it must run, through
     * ResetView, before each updateData.
     */
    private void resetData()
    {
        totalDistance = 0.0f;
        maxDistance = 0.0f;

        for(int index = 0 ; index < 12 ; index++)
        {
            monthlyDistance[index] = 0.0f;
            monthlyDistanceMeter[index] = 0.0f;
            monthlyDuration[index] = 0.0f;
        }

        for(int index = 0 ; index < 4 ; index++)
        {
            seasonlyDistance[index] = 0.0f;
            seasonlyDistanceMeter[index] = 0.0f;
            seasonlyAvgSpeed[index] = 0.0f;
            seasonlyDuration[index] = 0.0f;
        }


        SummaryList.clear();

    }

    /**
     * Returns false when the year summary lacks a usable total distance. The monthly and quarter
     * arrays are still filled from statisticsDataList in that case.
     */
    @Override
    public boolean updateData(StatisticsResults data)
    {
        super.updateData(data);
        boolean masterNoData = false;

        StatisticsValueReader statReader = new StatisticsValueReader();

        if(data.summaryData != null && data.summaryData.values != null && data.summaryData.values.size() > 0)
        {
            String key;
            Object valueObj;

            key = "total_distance";
            valueObj = data.summaryData.values.get(key);

            Number value = statReader.readNumericData(valueObj);
            if(value == null)
            {
                totalDistance = 0.0f;
                masterNoData = true;

            }
            else
            {
                totalDistance = value.floatValue();
            }

            // A total of exactly zero counts as no data, the same as a missing value.
            if(totalDistance == 0.0f)
            {
                masterNoData = true;
            }

            // Totals arrive in metres and are divided into kilometres before the optional mile
            // conversion, so 42195 becomes 42.195 km.
            totalDistance =  totalDistance / 1000.0f;
            if(unitType == 1)    // miles
            {
                totalDistance = (float)UnitFormatConverter.getMileFromKilometer(totalDistance);
            }
        }
        else
        {
            masterNoData = true;
        }

        ArrayList<StatisticsData> datalist = data.statisticsDataList;
        // A non-empty list must hold at least twelve entries, with index 0 as the first month of
        // the January–March quarter, or get throws.
        if(datalist != null && datalist.size() > 0)
        {

            for(int index = 0 ; index < 12 ; index++)
            {
                StatisticsData record = datalist.get(index);
                if(record != null && record.values != null && record.values.size() > 0)
                {
                    boolean recordNoData = false;
                    boolean invalidData = false;

                    float strDistance;
                    int strDuration;
                    String key;
                    Object valueObj;
                    Number value;

                    key = "total_distance";
                    valueObj = record.values.get(key);

                    value = statReader.readNumericData(valueObj);
                    if(value == null)
                    {
                        strDistance = 0.0f;
                        recordNoData = true;
                    }
                    else
                    {
                        strDistance = value.floatValue();
                    }

                    if(strDistance == 0.0f)
                    {
                        recordNoData = true;
                    }

                    float strDistance_Meter = strDistance;  // Keep meter but convert to KM by divide by 1000
                    strDistance = strDistance / 1000.0f;

                    if(unitType == 1)    // miles
                    {
                        strDistance = (float)UnitFormatConverter.getMileFromKilometer(strDistance);
                    }

                    key = "total_duration";
                    valueObj = record.values.get(key);

                    value = statReader.readNumericData(valueObj);
                    // For a null duration, a value the reader flagged as invalid marks the month
                    // invalid, and any other null marks it as no data. A duration of 0 also counts
                    // as invalid.
                    if(value == null)
                    {
                        if(statReader.isInvalidValue())
                        {
                            strDuration = 0;
                            invalidData = true;
                        }
                        else
                        {
                            strDuration = 0;
                            recordNoData = true;
                        }
                    }
                    else
                    {
                        strDuration = value.intValue();

                    }

                    if(strDuration == 0)
                    {
                        invalidData = true;
                    }

                    // Both flags end the same way: the distance is kept for the chart and the
                    // quarter totals, but the zero duration keeps the month out of the speed
                    // average.
                    if(recordNoData == true || invalidData == true)
                    {
                        // no data duration = 0
                        monthlyDistance[index] = strDistance;
                        monthlyDistanceMeter[index] = strDistance_Meter;
                        monthlyDuration[index] = 0.0f;
                    }
                    else
                    {
                        // normal data
                        monthlyDistance[index] = strDistance;
                        monthlyDistanceMeter[index] = strDistance_Meter;
                        monthlyDuration[index] = (float)strDuration;
                    }

                    if(strDistance > maxDistance)
                    {
                        maxDistance = strDistance;
                    }

                }
                else
                {
                    // Only the display distance is cleared for an empty record. Its metres and
                    // duration are not read later, because the quarter loop skips months whose
                    // distance is not above zero.
                    monthlyDistance[index] = 0.0f;
                }


            }

            // Process seasonly data, one season is 3 months
            int currSeasonRunCount = 0;
            int currSeasonIndex = 0;

            // Months 0–2 form quarter 0, months 3–5 quarter 1, and so on. Take 10000 m in 3000 s
            // in month 0, 5000 m with no duration in month 1 and nothing in month 2. Quarter 0
            // then gets 15 km of distance, but its speed is 10000 / 3000 ≈ 3.33 m/s from month 0
            // alone.
            for(int monthIndex = 0 ; monthIndex < 12 ; monthIndex++)
            {
                currSeasonIndex = monthIndex / 3;

                if(monthlyDistance[monthIndex] > 0.0f)
                {
                    seasonlyDistance[currSeasonIndex] += monthlyDistance[monthIndex];

                    if(monthlyDuration[monthIndex] > 0.0f)
                    {
                        seasonlyDistanceMeter[currSeasonIndex] += monthlyDistanceMeter[monthIndex];
                        seasonlyDuration[currSeasonIndex] += monthlyDuration[monthIndex];
                        currSeasonRunCount++;
                    }
                }

                // The speed is set once, at the quarter's last month. currSeasonRunCount counts
                // timed months rather than runs, and a quarter with none keeps a speed of 0.
                if((monthIndex % 3) == 2)   // end month of a season
                {
                    if(currSeasonRunCount > 0)
                    {
                        seasonlyAvgSpeed[currSeasonIndex] = seasonlyDistanceMeter[currSeasonIndex] / seasonlyDuration[currSeasonIndex];   // m/s
                    }

                    currSeasonRunCount = 0;
                }
            }
        }

        boolean dataValid = true;
        if(masterNoData == true)
        {
            dataValid = false;
        }

        return dataValid;

    }

    /**
     * Shows the empty state: dashes for the total, no max label or limit line, the chart drawn
     * from the freshly zeroed months, and an empty quarter list.
     */
    @Override
    public void ResetView()
    {
        super.ResetView();

        resetData();

        tvTotalDistance.setText("--");

        tvMaxDist.setVisibility(View.INVISIBLE);
        barchartMonthlyDistance.setDrawLimitLine(false);
        barchartMonthlyDistance.setData(this.getEndDate() , monthlyDistance);
        barchartMonthlyDistance.show();


        SeasonSummaryListAdapter.setList(SummaryList);

        DashboardActivity.setListViewHeightBasedOnChildren(lvSeasonSummaryList);

        lvSeasonSummaryList.invalidate();
    }

    /**
     * Rebuilds the four quarter rows and every label from the arrays that updateData filled.
     * unitString must already be set by EnterView, or the units read null and the pace unit /null.
     */
    @Override
    public void RefreshView()
    {
        super.RefreshView();

        SummaryList.clear();
        for(int index = 0 ; index < 4 ; index++)
        {
            boolean invalidData = false;
            boolean noData = false;

            String dateString;
            if(index == 0)
            {
                dateString = context.getString(R.string.DASHBOARD_MONTH_JAN_MAR);
            }
            else if(index == 1)
            {
                dateString = context.getString(R.string.DASHBOARD_MONTH_APR_JUN);
            }
            else if(index == 2)
            {
                dateString = context.getString(R.string.DASHBOARD_MONTH_JUL_SEP);
            }
            else
            {
                dateString = context.getString(R.string.DASHBOARD_MONTH_OCT_DEC);
            }

            String distUnitString = unitString;

            String paceUnitString = "/" + unitString;

            String PaceInfoString;
            // A quarter with no timed month has no speed, so its pace is flagged invalid. A
            // quarter whose distance is 0 is also flagged as no data, which the adapter shows as
            // dashes.
            if(seasonlyAvgSpeed[index] > 0.0f)
            {
                if (unitType == 1)    // miles
                {
                    PaceInfoString = UnitFormatConverter.getPaceMinPerMileFromMps(seasonlyAvgSpeed[index]);
                }
                else
                {
                    PaceInfoString = UnitFormatConverter.getPaceMinPerKmFromMps(seasonlyAvgSpeed[index]);
                }
            }
            else
            {
                invalidData = true;
                PaceInfoString = "--:--";
            }

            if(seasonlyDistance[index] == 0.0f)
            {
                noData = true;
            }

            RunRecordSummary item = new RunRecordSummary(dateString, seasonlyDistance[index], distUnitString,
                    PaceInfoString, paceUnitString, invalidData, noData);

            SummaryList.add(item);
        }

        // Same threshold as the adapter: at 1000 or more the decimals are dropped.
        if(totalDistance >= 1000.0f)
        {
            tvTotalDistance.setText(String.format("%.0f", totalDistance));
        }
        else
        {
            tvTotalDistance.setText(String.format("%.2f", totalDistance));
        }

        barchartMonthlyDistance.setDrawLimitLine(true);
        barchartMonthlyDistance.setData(this.getEndDate() , monthlyDistance);
        barchartMonthlyDistance.show();

        // The max label appears only when some month had a distance above zero.
        if(maxDistance > 0.0f)
        {

            if(maxDistance >= 1000.0f)
            {
                tvMaxDist.setText(String.format("%.0f", maxDistance));
            }
            else
            {
                tvMaxDist.setText(String.format("%.2f", maxDistance));
            }
            tvMaxDist.setVisibility(View.VISIBLE);
        }
        else
        {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }
        SeasonSummaryListAdapter.setList(SummaryList);

        DashboardActivity.setListViewHeightBasedOnChildren(lvSeasonSummaryList);

        lvSeasonSummaryList.invalidate();

    }

    /**
     * Turns a speed in distance units per hour into a minutes:seconds pace per unit. For example,
     * 12 per hour gives 0.2 per minute, then 5 minutes per unit, shown as 5:00. Seconds are
     * truncated, not rounded.
     */
    private String getPaceTimeString(float hourSpeed)
    {
        float minSpeed = hourSpeed / 60;

        float pace = 1.0f / minSpeed;

        int min = (int)(pace);

        int second = (int)((pace - min) * 60.0f);

        String timeString = String.format("%d:%02d", min, second);

        return timeString;
    }

    /**
     * Holds one day's values and starts as an empty, non-invalid record with zero speed and
     * distance.
     */
    private class DaySummary
    {
        public String dateString;
        public boolean emptyrecord;
        public boolean invalidrecord;
        public double avgSpeed;
        public double totalDistance;

        public DaySummary()
        {
            dateString = new String();
            emptyrecord = true;
            invalidrecord = false;

            avgSpeed = 0.0;
            totalDistance = 0.0;
        }
    }
}
