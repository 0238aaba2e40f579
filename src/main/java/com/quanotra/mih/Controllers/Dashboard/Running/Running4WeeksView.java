/*
 * Shows four weeks of running: the total distance, a four-bar weekly distance chart, the largest
 * weekly distance, and a list with one row per week giving its date range, distance and pace.
 * updateData parses a StatisticsResults into totalDistance, weeklydistance and an intermediate
 * list of DaySummary entries. RefreshView turns those entries into RunRecordSummary rows for the
 * RunningPeriodSummaryAdapter and draws the chart, while ResetView clears everything and shows
 * placeholders. EnterView has to run before RefreshView, because it sets unitString, which every
 * row uses.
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
import com.quanotra.mih.Utilities.ChartHelper.WeeksChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Running4WeeksView extends DashboardView {

    /**
     * Total and largest weekly distance in display units, kilometres or miles when unitType is 1.
     * Only resetData clears maxDistance, so it carries over between updateData calls unless
     * ResetView runs in between.
     */
    double totalDistance = 0;
    double maxDistance = 0;

    // for print out distance
    TextView tvTotalDist;
    TextView tvTotalDistUnit;

    // for distance chart
    WeeksChart barChartWeeklyDistance;
    TextView tvMaxDist;

    /**
     * SummaryList is the same list object handed to the adapter; it is cleared and refilled, never
     * replaced.
     */
    ListView lvSummaryList;
    List<RunRecordSummary> SummaryList;
    RunningPeriodSummaryAdapter SummaryListAdapter;

    String unitString;
    /**
     * One distance per week in display units, used as chart input; each index matches the position
     * in the statistics list.
     */
    float[] weeklydistance;

    public Running4WeeksView(Context appContext, View thisView) {
        super(appContext, thisView);

        tvTotalDist = (TextView)thisView.findViewById(R.id.running_chart_total_dist_value);
        tvTotalDistUnit = (TextView)thisView.findViewById(R.id.running_chart_total_dist_unit);

        barChartWeeklyDistance = new WeeksChart(thisView.findViewById(R.id.running_distance_chart));
        tvMaxDist = (TextView)thisView.findViewById(R.id.running_distance_chart_max_dist);

        lvSummaryList = (ListView)thisView.findViewById(R.id.running_record_list);
        SummaryList = new ArrayList<>();
        SummaryListAdapter = new RunningPeriodSummaryAdapter(appContext, SummaryList, TimePeriodType.TIME_PERIOD_4WEEKS);
        lvSummaryList.setAdapter(SummaryListAdapter);
        // Sizes the ListView to fit its rows; this is repeated after every refill so the height
        // follows the row count.
        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();

        weeklydistance = new float[4];

        tmprecordlist = new ArrayList<>();
    }

    @Override
    public void EnterView(){
        super.EnterView();
        if( unitType == 0 ) {
            unitString = context.getString(R.string.COMMON_UNIT_KM);
        } else {
            unitString = context.getString(R.string.DASHBOARD_UNIT_MI);
        }

        tvTotalDistUnit.setText(unitString);

    }

    /**
     * Clears totals, weekly bars and both row lists; only ResetView calls it, updateData does not.
     */
    private void resetData () {

        totalDistance = 0;
        maxDistance = 0;

        for( int i = 0; i < 4; i++ ){
            weeklydistance[i] = 0;
        }

        tmprecordlist.clear();
        SummaryList.clear();
    }

    /**
     * Per-week result of updateData, held until RefreshView converts it. emptyrecord means no
     * usable distance or duration, and invalidrecord means a distance without a usable duration.
     */
    ArrayList<DaySummary> tmprecordlist;
    private class DaySummary {
        public String dateString = new String();
        public boolean emptyrecord = true;
        public boolean invalidrecord = false;
        public double avgSpeed = 0;
        public double totalDistance = 0;
    }

    /**
     * Returns true only when the summary holds a non-zero total_distance; the weekly records never
     * change the result. tmprecordlist is cleared here only when a non-empty weekly list arrives.
     */
    public boolean updateData(StatisticsResults data){
        super.updateData(data);
        boolean hasValidData = false;
        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summaryData = data.summaryData;
        if( summaryData != null ) {

            if (summaryData.values != null && summaryData.values.size() > 0) {

                String key = "total_distance";
                Object objData = summaryData.values.get(key);
                Number tempValue = valueReader.readNumericData(objData);
                if( tempValue == null ){
                    hasValidData = false;
                    totalDistance = 0;
                } else {
                    totalDistance = tempValue.doubleValue();
                }

                if( totalDistance == 0 )
                    hasValidData = false;
                else
                    hasValidData = true;

                // The division by 1000 comes after the zero test: 12500 becomes 12.5, then is
                // converted to miles when unitType is 1.
                totalDistance = totalDistance / 1000;
                if( unitType == 1 )
                    totalDistance = UnitFormatConverter.getMileFromKilometer(totalDistance);
            }
        }


        ArrayList<StatisticsData> datalist = data.statisticsDataList;
        if( datalist != null ){
            if( datalist.size() > 0 ){


                // Week labels count from the summary's startTime, so this branch reads summaryData
                // as well as the weekly list.
                Date startDate = new Date(summaryData.startTime.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);

                tmprecordlist.clear();
                // Reads exactly four weekly records by index, so a non-empty list needs at least
                // four entries; a null entry still gets an empty row with its label.
                for( int i = 0; i < 4; i++ ) {
                    StatisticsData record = datalist.get(i);

                    // Each label spans seven days: the start, plus 6 for the end, plus 1 more for
                    // the next start. A week starting on day d is labelled d to d+6, and the next
                    // label begins at d+7.
                    String DateString = sdf.format(cal.getTime());
                    DateString = DateString + "-";
                    cal.add(Calendar.DATE, 6);
                    DateString = DateString + sdf.format(cal.getTime());
                    cal.add(Calendar.DATE, 1); // next start date

                    if( record != null ){

                        if (record.values != null && record.values.size() > 0) {
                            boolean emptyrecord = false;
                            boolean invalidrecord = false;

                            double distance = 0;
                            String key = "total_distance";
                            Object objData = record.values.get(key);
                            Number tempValue = valueReader.readNumericData(objData);
                            if( tempValue == null ){
                                emptyrecord = true;
                                distance = 0;
                            } else {
                                distance = tempValue.doubleValue();
                            }
                            // A zero distance counts as empty, just like a missing one.
                            if( distance == 0 )
                                emptyrecord = true;

                            // The raw distance is kept for the speed calculation before it is
                            // scaled to display units.
                            double distanceMeters = distance;
                            distance = distance/1000;
                            if( unitType == 1 )
                                distance = UnitFormatConverter.getMileFromKilometer(distance);

                            int duration = 0;
                            key = "total_duration";
                            objData = record.values.get(key);
                            tempValue = valueReader.readNumericData(objData);
                            // A missing duration marks the week invalid when the reader flags the
                            // value as invalid, and empty otherwise; a zero duration always marks
                            // it invalid.
                            if( tempValue == null ){
                                if( valueReader.isInvalidValue() )
                                    invalidrecord = true;
                                else
                                    emptyrecord = true;
                                duration = 0;
                            } else {
                                duration = tempValue.intValue();
                            }
                            if( duration == 0 )
                                invalidrecord = true;

                            double avgSpeed = 0;
                            // Speed is computed only when both flags are clear, which also rules
                            // out a zero duration: 5000 / 1500 gives about 3.33, later passed to
                            // the FromMps pace converters.
                            if( !emptyrecord && !invalidrecord )
                                avgSpeed = distanceMeters / (float)duration;

                            DaySummary dayrecord = new DaySummary();

                            // Empty wins over invalid: an empty week always has invalidrecord
                            // false, while a week that is only invalid keeps its distance and
                            // speed.
                            if( emptyrecord ){
                                dayrecord.dateString = DateString;
                                dayrecord.avgSpeed = avgSpeed;
                                dayrecord.totalDistance = distance;
                                dayrecord.emptyrecord = true;
                                dayrecord.invalidrecord = false;
                            } else {
                                dayrecord.dateString = DateString;
                                dayrecord.avgSpeed = avgSpeed;
                                dayrecord.totalDistance = distance;
                                dayrecord.emptyrecord = false;

                                if( invalidrecord )
                                    dayrecord.invalidrecord = true;
                                else
                                    dayrecord.invalidrecord = false;
                            }

                            tmprecordlist.add(dayrecord);
                            // The chart and the max still take the converted distance for a
                            // flagged week, for example one that has a distance but no duration.
                            weeklydistance[i] = (float)distance;
                            if( distance > maxDistance )
                                maxDistance = distance;

                        } else {
                            DaySummary dayrecord = new DaySummary();
                            dayrecord.dateString = DateString;
                            dayrecord.emptyrecord = true;
                            dayrecord.totalDistance = 0;
                            dayrecord.invalidrecord = false;
                            dayrecord.avgSpeed = 0;
                            tmprecordlist.add(dayrecord);
                            weeklydistance[i] = 0;
                        }
                    } else {
                        DaySummary dayrecord = new DaySummary();
                        dayrecord.dateString = DateString;
                        dayrecord.emptyrecord = true;
                        dayrecord.totalDistance = 0;
                        dayrecord.invalidrecord = false;
                        dayrecord.avgSpeed = 0;
                        tmprecordlist.add(dayrecord);
                        weeklydistance[i] = 0;
                    }

                }
            }
        }

        return hasValidData;

    }

    public void RefreshView(){
        super.RefreshView();

        SummaryList.clear();

        // Rows follow the flags: an empty week shows distance 0, --:-- and noData; an invalid week
        // shows its stored distance, --:-- and invalidData; any other week gets a pace from
        // avgSpeed through the mile or kilometre converter.
        if( tmprecordlist.size() > 0 ) {
            for (DaySummary item : tmprecordlist)  {
                RunRecordSummary summaryitem = new RunRecordSummary();

                if( item.emptyrecord ) {
                    summaryitem.datetimePeriod = item.dateString;

                    summaryitem.totalDistance = 0;
                    summaryitem.totalDistanceUnit = unitString;
                    summaryitem.paceInfo = "--:--";
                    summaryitem.paceInfoUnit = "/" + unitString;

                    summaryitem.invalidData = false;
                    summaryitem.noData = true;
                } else {
                    if( item.invalidrecord ) {

                        summaryitem.datetimePeriod = item.dateString;

                        summaryitem.totalDistance = (float)item.totalDistance;
                        summaryitem.totalDistanceUnit = unitString;
                        summaryitem.paceInfo = "--:--";
                        summaryitem.paceInfoUnit = "/" + unitString;

                        summaryitem.invalidData = true;
                        summaryitem.noData = false;
                    } else {
                        summaryitem.datetimePeriod = item.dateString;

                        summaryitem.totalDistance = (float)item.totalDistance;
                        summaryitem.totalDistanceUnit = unitString;
                        if( unitType == 1 )
                            summaryitem.paceInfo = UnitFormatConverter.getPaceMinPerMileFromMps(item.avgSpeed);
                        else
                            summaryitem.paceInfo = UnitFormatConverter.getPaceMinPerKmFromMps(item.avgSpeed);
                        summaryitem.paceInfoUnit = "/" + unitString;

                        summaryitem.invalidData = false;
                        summaryitem.noData = false;
                    }
                }

                SummaryList.add(summaryitem);
            }
        }

        // Values of 1000 or more drop their decimals: 1234.56 shows as 1235, while 8.4 shows as
        // 8.40. The max label below uses the same rule.
        if( totalDistance >= 1000 )
            tvTotalDist.setText(String.format("%.0f", totalDistance));
        else
            tvTotalDist.setText(String.format("%.2f", totalDistance));

        barChartWeeklyDistance.setDrawLimitLine(true);
        barChartWeeklyDistance.setData(getEndDate(), weeklydistance);
        barChartWeeklyDistance.show();

        // The max label is hidden when no week had any distance.
        if( maxDistance > 0 ) {
            if( maxDistance >= 1000 )
                tvMaxDist.setText(String.format("%.0f", maxDistance));
            else
                tvMaxDist.setText(String.format("%.2f", maxDistance));
            tvMaxDist.setVisibility(View.VISIBLE);
        } else {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }

        // setList gives the refilled list back to the adapter, and the ListView is then resized
        // for the new row count.
        SummaryListAdapter.setList(SummaryList);
        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();
    }

    public void ResetView(){
        super.ResetView();

        resetData();

        tvTotalDist.setText("--");

        tvMaxDist.setVisibility(View.INVISIBLE);

        for( int i = 0; i < 4; i++ )
            weeklydistance[i] = 0;

        // Draws four zero bars without the limit line that RefreshView turns on.
        barChartWeeklyDistance.setDrawLimitLine(false);
        barChartWeeklyDistance.setData(getEndDate(), weeklydistance);
        barChartWeeklyDistance.show();

        SummaryListAdapter.setList(SummaryList);
        DashboardActivity.setListViewHeightBasedOnChildren(lvSummaryList);
        lvSummaryList.invalidate();
    }

    /**
     * Converts km/h into an M:SS pace per kilometre. Dividing by 60 gives kilometres per minute,
     * and its reciprocal gives minutes per kilometre; the seconds are truncated, so 12 km/h comes
     * out near 5 minutes. A zero input makes the pace infinite, and the int casts turn that into
     * Integer.MAX_VALUE.
     */
    private String getPaceTimeString(float kmh) {

        float minSpeed = kmh / 60 ;
        float pace = 1/minSpeed;
        int min = (int) pace;
        int second = (int) (  (pace - min) * 60);
        String timeString = String.format("%d:%02d", min, second);

        return timeString;
    }
}
