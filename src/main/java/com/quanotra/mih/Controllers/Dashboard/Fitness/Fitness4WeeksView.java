/*
 * Turns a four-week statistics result into the fitness dashboard page: averages, totals and
 * per-week bars for steps, calories and distance. The constructor binds the layout's widgets and
 * zeroes the state. updateData copies numbers from the summary map and the first four per-week
 * entries into float fields. RefreshView then pushes those fields into text views and three
 * WeeksChart bars, while ResetView clears them and shows dash placeholders. Distances are divided
 * by 1000 and converted to miles when unitType is 1, and EnterView picks the matching unit label.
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
import com.quanotra.mih.Utilities.ChartHelper.WeeksChart;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;

/**
 * Dashboard page for a four-week window; unitType, context and getEndDate come from DashboardView.
 */
public class Fitness4WeeksView extends DashboardView {

    ScrollView svContent;

    TextView tvAvgStep, tvAvgCal, tvAvgDist, tvAvgDistUnit;

    TextView tvTotalStep, tvMaxStep;
    WeeksChart StepChart;

    TextView tvTotalCal, tvMaxCal;
    WeeksChart CalChart;

    TextView tvTotalDist, tvTotalDistUnit, tvMaxDist;
    WeeksChart DistChart;

    /**
     * Summary figures read from the summary map; the distance fields hold kilometres or miles
     * after scaling, not the stored value.
     */
    float avgStep, avgCal, avgDist;

    float totalStep, totalCal, totalDist;

    /**
     * Largest per-week value for each metric, raised during updateData and cleared only by
     * resetData; each drives the max label beside its chart.
     */
    float maxStep, maxCal, maxDist;

    /**
     * One slot per week in the order of statisticsDataList, handed straight to the charts.
     */
    float[] weeklyStep, weeklyCal, weeklyDist;

    /**
     * Looks up every widget once from the container, so the layout must contain all of these ids;
     * each chart helper wraps its bar chart view.
     */
    public Fitness4WeeksView(Context context, View container) {
        super(context, container);

        svContent = (ScrollView) container.findViewById(R.id.fit_4weeks_content);

        tvAvgStep = (TextView) container.findViewById(R.id.fit_4weeks_avg_step_value);
        tvAvgCal = (TextView) container.findViewById(R.id.fit_4weeks_avg_calories_value);
        tvAvgDist = (TextView) container.findViewById(R.id.fit_4weeks_avg_distance_value);
        tvAvgDistUnit = (TextView) container.findViewById(R.id.fit_4weeks_avg_distance_unit);

        tvTotalStep = (TextView) container.findViewById(R.id.fit_4weeks_total_step_value);
        tvMaxStep = (TextView) container.findViewById(R.id.fit_4weeks_max_step);
        StepChart = new WeeksChart(container.findViewById(R.id.stepBarChart));

        tvTotalCal = (TextView) container.findViewById(R.id.fit_4weeks_total_calorie_value);
        tvMaxCal = (TextView) container.findViewById(R.id.fit_4weeks_max_calories);
        CalChart = new WeeksChart(container.findViewById(R.id.caloriesBarChart));

        tvTotalDist = (TextView) container.findViewById(R.id.fit_4weeks_total_distance_value);
        tvTotalDistUnit = (TextView) container.findViewById(R.id.fit_4weeks_total_distance_unit);
        tvMaxDist = (TextView) container.findViewById(R.id.fit_4weeks_max_distance);
        DistChart = new WeeksChart(container.findViewById(R.id.distanceBarChart));

        // Fixed at four slots to match the loop bound in updateData and resetData.
        weeklyStep = new float[4];
        weeklyCal = new float[4];
        weeklyDist = new float[4];

        // Runs after the arrays exist, because resetData writes into them.
        resetData();
    }

    /**
     * Zeroes every figure and each weekly slot in place rather than reallocating the arrays.
     */
    private void resetData() {
        avgStep = 0f;
        avgCal = 0f;
        avgDist = 0f;

        totalStep = 0f;
        totalCal = 0f;
        totalDist = 0f;

        maxStep = 0f;
        maxCal = 0f;
        maxDist = 0f;

        for (int i = 0; i < 4 ; i++) {
            weeklyStep[i] = 0f;
            weeklyCal[i] = 0f;
            weeklyDist[i] = 0f;
        }
    }

    /**
     * Sets both distance unit labels on entering the page, so the label matches the kilometre or
     * mile values that updateData produces for unitType 0 or 1.
     */
    @Override
    public void EnterView(){
        super.EnterView();

        // unit type 0: metric, otherwise imperial
        if(unitType == 0){
            tvAvgDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
            tvTotalDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
        } else {
            tvAvgDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
            tvTotalDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
        }
    }

    /**
     * Fills the fields from newData and reports whether every summary value was present. It does
     * not touch the widgets, so RefreshView must follow to show the result.
     */
    @Override
    public boolean updateData(StatisticsResults newData) {

        super.updateData(newData);
        // Stays true only if all six summary keys yield a number; gaps in the weekly entries never
        // clear it.
        boolean isDataReady = true;

        Number valNum;

        StatisticsValueReader valueReader = new StatisticsValueReader();
        String key;
        Object value;

        StatisticsData summaryData = newData.summaryData;

        // With no summary map, the summary fields keep whatever they held before and the result is
        // false.
        if(summaryData.values != null && summaryData.values.size() > 0 ){
            // get summary data: avg_step, avg_cal, avg_dist, total_step, total_cal, total_dist

            key = "avg_steps";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            // A null from readNumericData is shown as 0 but marks the data as incomplete.
            if(valNum == null) {
                isDataReady = false;
                avgStep = 0f;
            } else {
                avgStep = valNum.floatValue();
            }

            key = "avg_calories";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                avgCal = 0f;
            } else {
                avgCal = valNum.floatValue();
            }

            key = "avg_distance";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                avgDist = 0f;
            } else {
                avgDist = valNum.floatValue();
            }

            // The stored distance is divided by 1000 and then treated as kilometres, e.g. 8450
            // becomes 8.45 km.
            avgDist = avgDist/1000.0f;

            // Only unitType 1 converts to miles, taking the kilometre value from the line above as
            // input.
            if(unitType == 1){
                avgDist = (float)UnitFormatConverter.getMileFromKilometer(avgDist);
            }

            key = "total_steps";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                totalStep = 0f;
            } else {
                totalStep = valNum.floatValue();
            }

            key = "total_calories";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                totalCal = 0f;
            } else {
                totalCal = valNum.floatValue();
            }

            key = "total_distance";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                totalDist = 0f;
            } else {
                totalDist = valNum.floatValue();
            }

            totalDist = totalDist/1000.0f;

            if(unitType == 1){
                totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);
            }
        } else {
            isDataReady = false;
        }

        ArrayList<StatisticsData> weeklyDataList =  newData.statisticsDataList ;

        // A null or empty list leaves the weekly arrays and maxima as they were.
        if( weeklyDataList !=null  && weeklyDataList.size() > 0 ) {

            // Reads exactly four entries by index, so a non-empty list must hold at least four, or
            // get throws IndexOutOfBoundsException.
            for (int i = 0; i < 4 ; i++) {

                StatisticsData sData = weeklyDataList.get(i);

                if(sData.values != null && sData.values.size() > 0){

                    key = "total_steps";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        weeklyStep[i] = 0f;
                    } else {
                        weeklyStep[i] = valNum.floatValue();
                    }

                    // Maxima only grow here and are cleared by resetData alone, so calling
                    // ResetView before updateData limits each peak to the new data.
                    if(weeklyStep[i] > maxStep){
                        maxStep = weeklyStep[i];
                    }

                    key = "total_calories";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        weeklyCal[i] = 0f;
                    } else {
                        weeklyCal[i] = valNum.floatValue();
                    }

                    if(weeklyCal[i] > maxCal){
                        maxCal = weeklyCal[i];
                    }

                    key = "total_distance";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        weeklyDist[i] = 0f;
                    } else {
                        weeklyDist[i] = valNum.floatValue();
                    }

                    // Uses the same scaling as the summary distance, then miles for unitType 1, so
                    // the bars and maxDist share the label's unit.
                    weeklyDist[i] = weeklyDist[i] / 1000.0f;

                    if(unitType == 1){
                        weeklyDist[i] = (float)UnitFormatConverter.getMileFromKilometer(weeklyDist[i]);
                    }

                    if(weeklyDist[i] > maxDist){
                        maxDist = weeklyDist[i];
                    }
                } else {
                    // An entry with no values draws a zero bar but leaves the maxima untouched.
                    weeklyStep[i] = 0f;
                    weeklyCal[i] = 0f;
                    weeklyDist[i] = 0f;
                }
            }
        }

        return isDataReady;
    }

    /**
     * Copies the fields into the widgets. String.format uses the default locale, so decimal
     * separators follow the device setting.
     */
    public void RefreshView(){

        super.RefreshView();

        // Counts are cast to int, which truncates: 7543.9 steps shows as 7543.
        tvAvgStep.setText(String.format("%d", (int)avgStep));
        tvAvgCal.setText(String.format("%d", (int)avgCal));
        // Distances keep one rounded decimal, e.g. 8.46 shows as 8.5.
        tvAvgDist.setText(String.format("%.1f", avgDist));

        tvTotalStep.setText(String.format("%d", (int)totalStep));
        tvTotalCal.setText(String.format("%d", (int)totalCal));
        tvTotalDist.setText(String.format("%.1f", totalDist));

        // A zero max means no week had a positive value, so the label is hidden; INVISIBLE keeps
        // its space in the layout.
        if(maxStep > 0) {
            tvMaxStep.setText(String.format("%d", (int)maxStep));
            tvMaxStep.setVisibility(View.VISIBLE);
        } else {
            tvMaxStep.setVisibility(View.INVISIBLE);
        }

        if(maxCal > 0) {
            tvMaxCal.setText(String.format("%d", (int)maxCal));
            tvMaxCal.setVisibility(View.VISIBLE);
        } else {
            tvMaxCal.setVisibility(View.INVISIBLE);
        }

        if(maxDist > 0) {
            // Max distance is cast to int here, so 12.7 km shows as 12.
            tvMaxDist.setText(String.format("%d", (int)maxDist));
            tvMaxDist.setVisibility(View.VISIBLE);
        } else {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }

        // Each chart gets the same end date from getEndDate plus its four weekly values, drawn
        // with the limit line enabled.
        StepChart.setDrawLimitLine(true);
        StepChart.setData(getEndDate(), weeklyStep);
        StepChart.show();

        CalChart.setDrawLimitLine(true);
        CalChart.setData(getEndDate(), weeklyCal);
        CalChart.show();

        DistChart.setDrawLimitLine(true);
        DistChart.setData(getEndDate(), weeklyDist);
        DistChart.show();

        // Returns the page to its top after the new content is drawn.
        svContent.smoothScrollTo(0, 0);
    }

    /**
     * Clears the page to its empty state: data zeroed, dash placeholders, hidden maxima and flat
     * charts.
     */
    public void ResetView(){
        super.ResetView();

        // Must run before the charts are fed, so they receive all-zero arrays.
        resetData();

        tvAvgStep.setText("--");
        tvAvgCal.setText("--");
        tvAvgDist.setText("--");

        tvTotalStep.setText("--");
        tvTotalCal.setText("--");
        tvTotalDist.setText("--");

        tvMaxStep.setVisibility(View.INVISIBLE);
        tvMaxCal.setVisibility(View.INVISIBLE);
        tvMaxDist.setVisibility(View.INVISIBLE);

        // The limit line is off for the empty charts, unlike in RefreshView.
        StepChart.setDrawLimitLine(false);
        StepChart.setData(getEndDate(), weeklyStep);
        StepChart.show();

        CalChart.setDrawLimitLine(false);
        CalChart.setData(getEndDate(), weeklyCal);
        CalChart.show();

        DistChart.setDrawLimitLine(false);
        DistChart.setData(getEndDate(), weeklyDist);
        DistChart.show();

        svContent.smoothScrollTo(0, 0);
    }
}
