/*
 * Plots pace over time, skipping zero samples and placing each sample at its offset in seconds
 * from startTime. The Y axis is inverted and fitted to the plotted minimum and maximum. Its labels
 * turn decimal minutes into mm:ss. No limit lines are drawn.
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

public class PaceChart extends BaseLineChart {
    private int DataColor= Color.rgb(199,246,0);

    public PaceChart(View rootView){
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
        yAxis.setLabelCount(6, true);
        yAxis.setValueFormatter(new PaceValueFormatter());
        yAxis.setTextColor(Color.WHITE);
        yAxis.setStartAtZero(false);
        // Inverting puts the smaller, faster pace values at the top of the chart.
        yAxis.setInverted(true);
    }

    /**
     * Pace has no thresholds, so this override leaves the chart without limit lines.
     */
    @Override
    protected void setLimitLine(float[] limitValues){

    }

    @Override
    protected LineDataSet getDataSet(ChartData chartData){
        int timeUnit = 1000;
        ArrayList<Entry> yVals = new ArrayList<>();

        int calIndexType = chartData.values.size();
        for (int i=0; i<calIndexType; i++){
            // Skip zero values
            if(chartData.values.get(i).second.floatValue() != 0f) {
                int posIndex = (int) (chartData.values.get(i).first - chartData.startTime.getTime());
                // Whole seconds since startTime, e.g. 12,900 ms gives index 12.
                int index = posIndex / timeUnit;
                yVals.add(new Entry(chartData.values.get(i).second.floatValue(), index));
            }
        }

        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setColor(DataColor);
        // The axis bounds are fitted exactly to the plotted data, so the extreme paces sit on the
        // top and bottom edges.
        lineChart.getAxisLeft().setAxisMaxValue(dataSet.getYMax());
        lineChart.getAxisLeft().setAxisMinValue(dataSet.getYMin());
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

    // Format pace speed, XX:YY, XX is minute, YY is second
    private class PaceValueFormatter implements YAxisValueFormatter {
        private DecimalFormat mFormat;
        public PaceValueFormatter() {
            // The "00" pattern pads each part to two digits.
            mFormat = new DecimalFormat("00");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // The value is read as decimal minutes: 5.75 gives minute 575 / 100 = 5, then second
            // (0.75 × 60) = 45, formatted "05:45".
            int minute = ((int)(value * 100))/100;
            int second = (int)((value - minute) * 60);
            return mFormat.format(minute) + ":" + mFormat.format(second);
        }
    }
}
