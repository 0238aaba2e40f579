/*
 * Shows a year of fitness statistics: an average, a total and a twelve-month bar chart for each of
 * steps, calories and distance. The owner calls updateData with a StatisticsResults, which parses
 * the summary map and the monthly list into the float fields. RefreshView then writes those fields
 * into the text views and YearChart wrappers, while ResetView zeroes them and shows placeholders.
 * EnterView sets the distance unit labels from the inherited unitType, and updateData uses the
 * same value to choose kilometres or miles, so both calls should see the same setting.
 */
package com.quanotra.mih.Controllers.Dashboard.Fitness;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.YearChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;

public class FitnessYearView extends DashboardView {

    ScrollView svContent;

    TextView tvAvgStep;
    TextView tvAvgCal;
    TextView tvAvgDist;
    TextView tvAvgDistUnit;
    TextView tvTotalStep;
    TextView tvMaxStep;
    YearChart  StepChart;
    TextView tvTotalCal;
    TextView tvMaxCal;
    YearChart CalChart;
    TextView tvTotalDist;
    TextView tvTotalDistUnit;
    TextView tvMaxDist;
    YearChart DistChart;

    /**
     * Summary figures from the last updateData; distances are already divided by 1000 and, when
     * unitType is 1, converted to miles.
     */
    float avgStep;
    float avgCal;
    float avgDist;

    float totalStep;
    float totalCal;
    float totalDist;

    /**
     * Largest monthly value per metric, used for the max labels; it stays 0 when every month is 0
     * or missing, which hides those labels.
     */
    float maxStep;
    float maxCal;
    float maxDist;

    /**
     * One slot per month, filled by index from the statistics list; resetData and the update loop
     * both assume length 12.
     */
    float[] monthlyStep;
    float[] monthlyCal;
    float[] monthlyDist;

    public FitnessYearView(Context appContext, View thisView) {
        super(appContext, thisView);

        svContent = (ScrollView)thisView.findViewById(R.id.fit_year_content);

        tvAvgStep = (TextView)thisView.findViewById(R.id.fit_year_avg_step_value);
        tvAvgCal = (TextView)thisView.findViewById(R.id.fit_year_avg_calories_value);
        tvAvgDist = (TextView)thisView.findViewById(R.id.fit_year_avg_distance_value);
        tvAvgDistUnit = (TextView)thisView.findViewById(R.id.fit_year_avg_distance_unit);

        tvTotalStep = (TextView)thisView.findViewById(R.id.fit_year_total_step_value);
        tvMaxStep = (TextView)thisView.findViewById(R.id.fit_year_max_step);
        // Each YearChart wraps one bar chart view, and the same wrapper is reused for every
        // refresh and reset.
        StepChart = new YearChart(thisView.findViewById(R.id.stepBarChart));

        tvTotalCal = (TextView)thisView.findViewById(R.id.fit_year_total_calories_value);
        tvMaxCal = (TextView)thisView.findViewById(R.id.fit_year_max_calories);
        CalChart = new YearChart(thisView.findViewById(R.id.caloriesBarChart));

        tvTotalDist  = (TextView)thisView.findViewById(R.id.fit_year_total_distance_value);
        tvTotalDistUnit = (TextView)thisView.findViewById(R.id.fit_year_total_distance_unit);
        tvMaxDist = (TextView)thisView.findViewById(R.id.fit_year_max_distance);
        DistChart = new YearChart(thisView.findViewById(R.id.distanceBarChart));

        // The arrays must exist before resetData runs, since it writes into every slot.
        monthlyStep = new float[12];
        monthlyCal = new float[12];
        monthlyDist = new float[12];

        resetData();
    }

    @Override
    public void EnterView(){
        super.EnterView();

        // unitType 0 selects kilometres and any other value labels miles, although updateData
        // converts only when unitType is exactly 1.
        if( unitType == 0 ){
            tvAvgDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
            tvTotalDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
        } else {
            tvAvgDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
            tvTotalDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
        }

    }

    /**
     * Zeroes every figure so values from an earlier result never carry into the next one; the
     * constructor, updateData and ResetView all call it.
     */
    private void resetData() {
        avgStep = 0;
        avgCal = 0;
        avgDist = 0;

        totalStep = 0;
        totalCal = 0;
        totalDist = 0;

        maxStep = 0;
        maxCal = 0;
        maxDist = 0;

        for(int i = 0; i < 12; i++ ){
            monthlyStep[i] = 0;
            monthlyCal[i] = 0;
            monthlyDist[i] = 0;
        }
    }

    /**
     * Returns true only when all six summary keys produced a number; a missing or empty summary
     * map also yields false. Missing monthly values are stored as 0 and do not change the result.
     */
    public boolean updateData(StatisticsResults data) {
        super.updateData(data);

        boolean hasNullData = false;

        // reset the data before reading it
        resetData();

        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summaryData = data.summaryData;
        if (summaryData.values != null && summaryData.values.size() > 0) {
            String key = "avg_steps";
            Object objData = summaryData.values.get(key);
            // readNumericData gives null when the value cannot be read as a number; that key then
            // counts as missing and is stored as 0.
            Number tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                avgStep = 0;
            } else {
                avgStep = tempValue.floatValue();
            }

            key = "avg_calories";
            objData = summaryData.values.get(key);
            tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                avgCal = 0;
            } else {
                avgCal = tempValue.floatValue();
            }

            key = "avg_distance";
            objData = summaryData.values.get(key);
            tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                avgDist = 0;
            } else {
                avgDist = tempValue.floatValue();
            }
            // The raw distance is divided by 1000 before the unit choice: 5300 becomes 5.3, shown
            // as kilometres, or passed to the mile converter when unitType is 1.
            avgDist = avgDist / 1000;
            // convert to mile if necessary
            if (unitType == 1) {
                avgDist = (float) UnitFormatConverter.getMileFromKilometer(avgDist);
            }

            key = "total_steps";
            objData = summaryData.values.get(key);
            tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                totalStep = 0;
            } else {
                totalStep = tempValue.floatValue();
            }

            key = "total_calories";
            objData = summaryData.values.get(key);
            tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                totalCal = 0;
            } else {
                totalCal = tempValue.floatValue();
            }

            key = "total_distance";
            objData = summaryData.values.get(key);
            tempValue = valueReader.readNumericData(objData);
            if( tempValue == null ){
                hasNullData = true;
                totalDist = 0;
            } else {
                totalDist = tempValue.floatValue();
            }
            totalDist = totalDist / 1000;
            // convert to mile if necessary
            if (unitType == 1) {
                totalDist = (float) UnitFormatConverter.getMileFromKilometer(totalDist);
            }
        } else {
            hasNullData = true;
        }

        // Monthly pass: i is both the list position and the array slot, so a non-empty list is
        // read for exactly twelve entries and must hold at least that many. A null or empty list
        // leaves every month at 0 from resetData.
        ArrayList<StatisticsData> statisticsData = data.statisticsDataList;
        if( statisticsData != null ) {

            if (statisticsData.size() > 0) {
                for (int i = 0; i < 12; i++) {
                    StatisticsData record = statisticsData.get(i);

                    if (record.values != null && record.values.size() > 0) {
                        String key = "total_steps";
                        Object objData = record.values.get(key);

                        Number tempValue = valueReader.readNumericData(objData);
                        if( tempValue == null ){
                            monthlyStep[i] = 0;
                        } else {
                            monthlyStep[i] = tempValue.floatValue();
                        }

                        // Each maximum is compared after the month's value is stored, so a month
                        // with no reading contributes 0 and cannot raise it.
                        if(monthlyStep[i] > maxStep )
                            maxStep = monthlyStep[i];

                        key = "total_calories";
                        objData = record.values.get(key);
                        tempValue = valueReader.readNumericData(objData);
                        if( tempValue == null ){
                            monthlyCal[i] = 0;
                        } else {
                            monthlyCal[i] = tempValue.floatValue();
                        }

                        if(monthlyCal[i] > maxCal )
                            maxCal = monthlyCal[i];

                        key = "total_distance";
                        objData = record.values.get(key);
                        tempValue = valueReader.readNumericData(objData);
                        if( tempValue == null ){
                            monthlyDist[i] = 0;
                        } else {
                            monthlyDist[i] = tempValue.floatValue();
                        }
                        // Monthly distances get the same /1000 and optional mile conversion as the
                        // summary, so the chart, the max label and the totals share one unit.
                        monthlyDist[i] = monthlyDist[i] / 1000;
                        // convert to mile if necessary
                        if (unitType == 1) {
                            monthlyDist[i] = (float) UnitFormatConverter.getMileFromKilometer(monthlyDist[i]);
                        }

                        if(monthlyDist[i] > maxDist )
                            maxDist = monthlyDist[i];
                    } else {
                        monthlyStep[i] = 0;
                        monthlyCal[i] = 0;
                        monthlyDist[i] = 0;
                    }
                }
            }
        }

        return !hasNullData;
    }

    public void RefreshView() {
        super.RefreshView();

        // The (int) cast truncates before %d, so 8765.9 steps shows as 8765; distances keep one
        // decimal through %.1f, using the default locale's separator.
        tvAvgStep.setText(String.format("%d", (int)avgStep));
        tvAvgCal.setText(String.format("%d", (int)avgCal));
        tvAvgDist.setText(String.format("%.1f",avgDist));

        tvTotalStep.setText(String.format("%d", (int)totalStep));
        tvTotalCal.setText(String.format("%d", (int)totalCal));
        tvTotalDist.setText(String.format("%.1f",totalDist));

        // A zero max means no month had data, so the label is hidden instead of showing 0;
        // INVISIBLE keeps its layout space.
        if( maxStep > 0 ) {
            tvMaxStep.setText(String.format("%d", (int)maxStep));
            tvMaxStep.setVisibility(View.VISIBLE);
        } else {
            tvMaxStep.setVisibility(View.INVISIBLE);
        }

        if( maxCal > 0 ) {
            tvMaxCal.setText(String.format("%d", (int)maxCal));
            tvMaxCal.setVisibility(View.VISIBLE);
        } else {
            tvMaxCal.setVisibility(View.INVISIBLE);
        }

        if( maxDist > 0 ) {
            // Max distance is truncated to a whole number, unlike the one-decimal totals: 12.7
            // shows as 12.
            tvMaxDist.setText(String.format("%d", (int)maxDist));
            tvMaxDist.setVisibility(View.VISIBLE);
        } else {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }

        // Charts get the limit line here but not in ResetView, which draws the zeroed arrays
        // without it.
        StepChart.setDrawLimitLine(true);
        StepChart.setData(getEndDate(), monthlyStep);
        StepChart.show();

        CalChart.setDrawLimitLine(true);
        CalChart.setData(getEndDate(), monthlyCal);
        CalChart.show();

        DistChart.setDrawLimitLine(true);
        DistChart.setData(getEndDate(), monthlyDist);
        DistChart.show();

        // Returns the scroll position to the top so each new result is seen from its first
        // section.
        svContent.smoothScrollTo(0, 0);
    }

    public void ResetView() {
        super.ResetView();

        // Zeroing first means the charts below draw twelve empty months.
        resetData();

        // Placeholders replace the numbers, and the max labels are hidden rather than given text.
        tvAvgStep.setText("--");
        tvAvgCal.setText("--");
        tvAvgDist.setText("--");

        tvTotalStep.setText("--");
        tvTotalCal.setText("--");
        tvTotalDist.setText("--");

        tvMaxStep.setVisibility(View.INVISIBLE);
        tvMaxCal.setVisibility(View.INVISIBLE);
        tvMaxDist.setVisibility(View.INVISIBLE);

        StepChart.setDrawLimitLine(false);
        StepChart.setData(getEndDate(), monthlyStep);
        StepChart.show();

        CalChart.setDrawLimitLine(false);
        CalChart.setData(getEndDate(), monthlyCal);
        CalChart.show();

        DistChart.setDrawLimitLine(false);
        DistChart.setData(getEndDate(), monthlyDist);
        DistChart.show();

        svContent.smoothScrollTo(0, 0);
    }
}
