/*
 * Turns a seven-day statistics result into the fitness dashboard page: a fill tank for step goal
 * progress, plus totals, averages and per-day bars for steps, calories and distance. The
 * constructor binds the widgets and zeroes the state. updateData copies numbers from the summary
 * map and the first seven per-day entries into float fields. RefreshView renders them through a
 * FitnessTank, text views and three DaysChart bars, and ResetView shows dash placeholders and
 * empty charts. Distances are divided by 1000 and converted to miles when unitType is 1, and
 * EnterView sets the matching unit labels.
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
import com.quanotra.mih.Utilities.ChartHelper.DaysChart;
import com.quanotra.mih.Utilities.ChartHelper.FitnessTank;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.util.ArrayList;

/**
 * Dashboard page for a seven-day window; unitType, context and getEndDate come from DashboardView.
 */
public class Fitness7DaysView extends DashboardView {

    ScrollView svContent;
    FitnessTank fitnessTankStep;
    TextView tvAvgStep, tvMaxStep;
    DaysChart dailyStepChart;
    TextView tvTotalCal, tvAvgCal, tvMaxCal;
    DaysChart dailyCalChart;
    TextView tvTotalDist, tvTotalDistUnit, tvAvgDist, tvAvgDistUnit, tvMaxDist;
    DaysChart dailyDistChart;

    /**
     * achieveRateStep holds the summary rate divided by 100, e.g. 85 becomes 0.85, which is the
     * scale the tank fill uses.
     */
    float totalStep, avgStep, maxStep, achieveRateStep;
    float totalCal, avgCal, maxCal;
    /**
     * Distance figures hold kilometres or miles after scaling, not the stored value.
     */
    float totalDist, avgDist, maxDist;

    /**
     * One slot per day in list order, passed straight to the charts; maxStep, maxCal and maxDist
     * track their largest entries.
     */
    float[] dailyStep, dailyCal, dailyDist;

    /**
     * Looks up every widget once from the container, so the layout must provide all of these ids;
     * the tank and the charts wrap their own views.
     */
    public Fitness7DaysView(Context context, View container) {
        super(context, container);

        svContent = (ScrollView) container.findViewById(R.id.fit_7days_content);

        fitnessTankStep = new FitnessTank(container.findViewById(R.id.fitnessTankLayout));

        tvAvgStep = (TextView) container.findViewById(R.id.fit_7days_step_avg_value);

        dailyStepChart = new DaysChart(container.findViewById(R.id.daysBarChart));

        tvMaxStep = (TextView) container.findViewById(R.id.fit_7days_step_max_value);

        tvTotalCal = (TextView) container.findViewById(R.id.fit_7days_calories_total_value);
        tvAvgCal = (TextView) container.findViewById(R.id.fit_7dasy_calories_avg_value);

        dailyCalChart = new DaysChart(container.findViewById(R.id.caloriesBarChart));

        tvMaxCal = (TextView) container.findViewById(R.id.fit_7days_calories_max_value);

        tvTotalDist = (TextView) container.findViewById(R.id.fit_7days_distance_total_value);
        tvTotalDistUnit = (TextView) container.findViewById(R.id.fit_7days_distance_total_unit);
        tvAvgDist = (TextView) container.findViewById(R.id.fit_7days_distance_avg_value);
        tvAvgDistUnit = (TextView) container.findViewById(R.id.fit_7days_distance_avg_unit);

        dailyDistChart = new DaysChart(container.findViewById(R.id.distanceBarChart));

        tvMaxDist = (TextView) container.findViewById(R.id.fit_7days_distance_max_value);

        // Seven slots, matching the loop bound in updateData and resetData; resetData needs them
        // allocated before it runs.
        dailyStep = new float[7];
        dailyCal = new float[7];
        dailyDist = new float[7];

        resetData();
    }

    /**
     * Fills the fields from newData and returns true only when all seven summary keys give a
     * number. It leaves the widgets alone, so RefreshView must be called to show the result.
     */
    @Override
    public boolean updateData(StatisticsResults newData) {

        super.updateData(newData);
        boolean isDataReady = true;

        Number valNum;

        StatisticsValueReader valueReader = new StatisticsValueReader();
        String key;
        Object value;

        StatisticsData summaryData = newData.summaryData;

        // Without a summary map, the summary fields keep their previous values and the result is
        // false.
        if(summaryData.values != null && summaryData.values.size() > 0 ){
            // get summary data: total_step, avg_step, total_cal, avg_cal, total_dist, avg_dist, achievement_rate_steps

            key = "total_steps";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            // A null from readNumericData shows as 0 but marks the data as incomplete.
            if(valNum == null) {
                isDataReady = false;
                totalStep = 0f;
            } else {
                totalStep = valNum.floatValue();
            }

            key = "avg_steps";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                avgStep = 0f;
            } else {
                avgStep = valNum.floatValue();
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

            key = "avg_calories";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                avgCal = 0f;
            } else {
                avgCal = valNum.floatValue();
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

            // Divided by 1000 and then treated as kilometres, e.g. 12300 becomes 12.3 km, which
            // unitType 1 then converts to miles.
            totalDist /= 1000.0f;

            if(unitType == 1){
                totalDist = (float)UnitFormatConverter.getMileFromKilometer(totalDist);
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

            avgDist /= 1000.0f;

            if(unitType == 1) {
                avgDist = (float)UnitFormatConverter.getMileFromKilometer(avgDist);
            }

            key = "achievement_rate_steps";
            value = summaryData.values.get(key);
            valNum = valueReader.readNumericData(value);

            if(valNum == null) {
                isDataReady = false;
                achieveRateStep = 0f;
            } else {
                achieveRateStep = valNum.floatValue();
            }

            // Scales the rate to the tank's ratio, e.g. 130 becomes 1.3, which RefreshView caps at
            // 1.0.
            achieveRateStep = achieveRateStep/100;
        } else {
            isDataReady = false;
        }

        ArrayList<StatisticsData> dailyDataList =  newData.statisticsDataList ;

        // A null or empty list leaves the daily arrays and maxima from the previous state.
        if( dailyDataList !=null  && dailyDataList.size() > 0 ) {

            // Reads exactly seven entries by index, so a non-empty list must hold at least seven,
            // or get throws IndexOutOfBoundsException.
            for (int i = 0; i < 7 ; i++) {

                StatisticsData sData = dailyDataList.get(i);

                if(sData.values != null && sData.values.size() > 0){

                    key = "total_steps";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        dailyStep[i] = 0f;
                    } else {
                        dailyStep[i] = valNum.floatValue();
                    }

                    // Maxima only grow here and are cleared by resetData alone, so calling
                    // ResetView before updateData limits each peak to the new data.
                    if(dailyStep[i] > maxStep){
                        maxStep = dailyStep[i];
                    }

                    key = "total_calories";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        dailyCal[i] = 0f;
                    } else {
                        dailyCal[i] = valNum.floatValue();
                    }

                    if(dailyCal[i] > maxCal){
                        maxCal = dailyCal[i];
                    }

                    key = "total_distance";
                    value = sData.values.get(key);
                    valNum = valueReader.readNumericData(value);

                    if(valNum == null) {
                        dailyDist[i] = 0f;
                    } else {
                        dailyDist[i] = valNum.floatValue();
                    }

                    // Uses the same scaling as the summary distance, so the bars, maxDist and the
                    // unit label agree.
                    dailyDist[i] = dailyDist[i]/1000.0f;

                    if(unitType == 1){
                        dailyDist[i] = (float)UnitFormatConverter.getMileFromKilometer(dailyDist[i]);
                    }

                    if(dailyDist[i] > maxDist){
                        maxDist = dailyDist[i];
                    }
                } else {
                    // An entry with no values gives a zero bar and leaves the maxima as they are.
                    dailyStep[i] = 0f;
                    dailyCal[i] = 0f;
                    dailyDist[i] = 0f;
                }
            }
        }

        return isDataReady;
    }

    /**
     * Copies the fields into the widgets. String.format uses the default locale, so decimal
     * separators follow the device.
     */
    public void RefreshView(){

        super.RefreshView();

        // Rates above 1.0 are capped, so the tank is at most completely full.
        if(achieveRateStep > 1.0f) {
            fitnessTankStep.setFilledWaterRatio(1.0f);
        } else {
            fitnessTankStep.setFilledWaterRatio(achieveRateStep);
        }

        // %.0f rounds rather than truncates, so 9876.6 total steps shows as 9877, while the int
        // casts below truncate.
        fitnessTankStep.setFitnessIndicator(String.format("%.0f", totalStep));

        tvAvgStep.setText(String.format("%d", (int)avgStep));

        dailyStepChart.setDrawLimitLine(true);
        dailyStepChart.setData(getEndDate(), dailyStep);
        dailyStepChart.show();

        // Zero means no day had a positive count, so the label is hidden; INVISIBLE keeps its
        // layout space.
        if(maxStep > 0) {
            tvMaxStep.setText(String.format("%d", (int)maxStep));
            tvMaxStep.setVisibility(View.VISIBLE);
        } else {
            tvMaxStep.setVisibility(View.INVISIBLE);
        }

        tvTotalCal.setText(String.format("%.0f", totalCal));
        // Average calories keep two decimals, while the total above is rounded to a whole number.
        tvAvgCal.setText(String.format("%.2f", avgCal));

        dailyCalChart.setDrawLimitLine(true);
        dailyCalChart.setData(getEndDate(), dailyCal);
        dailyCalChart.show();

        if(maxCal > 0) {
            tvMaxCal.setText(String.format("%d", (int)maxCal));
            tvMaxCal.setVisibility(View.VISIBLE);
        } else {
            tvMaxCal.setVisibility(View.INVISIBLE);
        }

        tvTotalDist.setText(String.format("%.2f", totalDist));
        tvAvgDist.setText(String.format("%.2f", avgDist));

        dailyDistChart.setDrawLimitLine(true);
        dailyDistChart.setData(getEndDate(), dailyDist);
        dailyDistChart.show();

        if(maxDist > 0) {
            // Max distance keeps two decimals here, e.g. 3.456 km shows as 3.46.
            tvMaxDist.setText(String.format("%.2f", maxDist));
            tvMaxDist.setVisibility(View.VISIBLE);
        } else {
            tvMaxDist.setVisibility(View.INVISIBLE);
        }

        // Returns the page to its top after the redraw.
        svContent.smoothScrollTo(0, 0);
    }

    /**
     * Sets the total and average unit labels on entering, matching the kilometre or mile values
     * that updateData produces for unitType 0 or 1.
     */
    @Override
    public void EnterView(){
        super.EnterView();

        // unit type 0: metric, otherwise imperial
        if(unitType == 0){
            tvTotalDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
            tvAvgDistUnit.setText(context.getString(R.string.COMMON_UNIT_KM));
        } else {
            tvTotalDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
            tvAvgDistUnit.setText(context.getString(R.string.DASHBOARD_UNIT_MI));
        }
    }

    /**
     * Returns the page to its empty state: zeroed data, dash placeholders, an empty tank, hidden
     * maxima and flat charts.
     */
    public void ResetView(){
        super.ResetView();

        // Runs before the charts are fed, so they draw all-zero arrays.
        resetData();

        fitnessTankStep.setFilledWaterRatio(0);
        fitnessTankStep.setFitnessIndicator("--");
        tvAvgStep.setText("--");

        // Empty charts are drawn without the limit line, unlike in RefreshView.
        dailyStepChart.setDrawLimitLine(false);
        dailyStepChart.setData(getEndDate(), dailyStep);
        dailyStepChart.show();

        tvMaxStep.setVisibility(View.INVISIBLE);

        tvTotalCal.setText("--");
        tvAvgCal.setText("--");

        dailyCalChart.setDrawLimitLine(false);
        dailyCalChart.setData(getEndDate(), dailyCal);
        dailyCalChart.show();

        tvMaxCal.setVisibility(View.INVISIBLE);

        tvTotalDist.setText("--");
        tvAvgDist.setText("--");

        dailyDistChart.setDrawLimitLine(false);
        dailyDistChart.setData(getEndDate(), dailyDist);
        dailyDistChart.show();

        tvMaxDist.setVisibility(View.INVISIBLE);

        svContent.smoothScrollTo(0, 0);
    }

    /**
     * Zeroes every figure, the achievement rate and each daily slot in place rather than
     * reallocating the arrays.
     */
    private void resetData() {
        totalStep = 0f;
        avgStep = 0f;
        maxStep = 0f;
        achieveRateStep = 0f;

        totalCal = 0f;
        avgCal = 0f;
        maxCal = 0f;

        totalDist = 0f;
        avgDist = 0f;
        maxDist = 0f;

        for (int i = 0; i < 7 ; i++) {
            dailyStep[i] = 0f;
            dailyCal[i] = 0f;
            dailyDist[i] = 0f;
        }
    }
}
