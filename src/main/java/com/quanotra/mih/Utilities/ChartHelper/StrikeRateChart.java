/*
 * Plots stride values over time at their offset in seconds from startTime, keeping every sample
 * including zeros. Each data load tracks the largest value and hands it to updateAxis. updateAxis
 * rounds the axis top up to a multiple of DISTANCE and installs a new formatter that blanks labels
 * at or beyond a cutoff derived from the same maximum.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StrikeRateChart extends BaseLineChart {
    private static int DATA_COLOR = Color.rgb(199, 246, 0);
    /**
     * Step between Y-axis labels and the unit the axis top is rounded to.
     */
    private static int DISTANCE = 25;

    public StrikeRateChart(View rootView) {
        super(rootView);
        init();
    }

    @Override
    protected void init(){
        super.init();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisLineWidth(2f);
        xAxis.setAxisLineColor(Color.WHITE);

        lineChart.getAxisRight().setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setShowOnlyMinMax(false);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setValueFormatter(new StrideValueFormatter());
        // Starting ceiling of 125; updateAxis replaces it on every data load.
        yAxis.setAxisMaxValue(125f);
        yAxis.setLabelCount(6, true);
    }

    @Override
    protected void setLimitLine(float[] limitValues){
        // No need to show limit line on stride
    }

    @Override
    protected LineDataSet getDataSet(ChartData chartData){
        int timeUnit = 1000;
        ArrayList<Entry> Yvalues = new ArrayList<>();

        int calIndexType = chartData.values.size();
        // The tracked maximum starts at 0, so with no samples updateAxis gets 0 and the axis runs
        // 0 to 25.
        float maxValue=0f;

        for (int i = 0; i < calIndexType; i++) {
            int posIndex = (int) (chartData.values.get(i).first - chartData.startTime.getTime());
            // A sample 7,300 ms after startTime lands at index 7.
            int index = posIndex / timeUnit;
            Yvalues.add(new Entry(chartData.values.get(i).second.floatValue(), index));
            // Track the maximum value for axis scaling
            if(chartData.values.get(i).second.floatValue() > maxValue) {
                maxValue = chartData.values.get(i).second.floatValue();
            }
        }

        LineDataSet dataSet = new LineDataSet(Yvalues, "");
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setColor(DATA_COLOR);
        updateAxis(maxValue);
        return dataSet;
    }

    @Override
    protected ArrayList<String> getLabels(ChartData chartData){
        String XUnitLabel = "(mm:ss)";
        if(chartData.remainTime > 3600){
            XUnitLabel = "(hh:mm)";
        }

        ArrayList<String> xVals = super.getLabels(chartData.remainTime);
        // Add x axis unit label
        xVals.set(0, XUnitLabel);

        return xVals;
    }

    private class StrideValueFormatter implements YAxisValueFormatter {
        private int count = 1;
        private DecimalFormat mFormat;
        public StrideValueFormatter() {
            mFormat = new DecimalFormat("0");
        }

        public void setMaxValue(float value){
            int maxValue = (int)value;
            // With max 110: 110 / 25 = 4, plus 1 for the remainder 10, plus 1 more gives count 6,
            // so values below 150 get labels.
            count = maxValue / DISTANCE;
            count += maxValue % DISTANCE == 0 ? 0 : 1;
            count++;
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // Labels at or above DISTANCE × count are drawn as empty text.
            return value < (DISTANCE * count) ? mFormat.format(value) : "";
        }
    }

    /**
     * A fresh formatter is installed on each call, replacing the one set in init and any earlier
     * one.
     */
    private void updateAxis(float max) {
        StrideValueFormatter formatter = new StrideValueFormatter();
        formatter.setMaxValue(max);
        YAxis lines = lineChart.getAxisLeft();
        // With max 110: (110 + 25) / 25 truncates to 5, so the axis top is 125 with 6 forced
        // labels at 0, 25, …, 125. With max 100 the top is also 125, but the formatter cutoff is
        // 125, so the top label is blank.
        int axisCount = (int)((max + DISTANCE)/DISTANCE);
        lines.setAxisMaxValue(DISTANCE * axisCount);
        lines.setLabelCount(axisCount + 1, true);
        lines.setValueFormatter(formatter);
    }
}
