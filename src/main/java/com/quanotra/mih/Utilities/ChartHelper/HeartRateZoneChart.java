/*
 * Draws heart rate over time as a line and marks zone thresholds with colored horizontal limit
 * lines, sizing the left Y axis to fit both. setLimitLine records the lowest and highest
 * threshold, getDataSet records the lowest and highest positive reading, and each ends by calling
 * AdjustYaxixMinMaxValue to rebuild the axis range from those four bounds. Zone bounds are
 * replaced by every setLimitLine call with a non-empty array, while data bounds keep widening
 * across getDataSet calls because nothing shown resets them after init.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class HeartRateZoneChart extends BaseLineChart {
    private int DataColor = Color.rgb(199, 246, 0);
    /**
     * Each of the four bounds holds -1 until a value has been seen; getDataSet uses -1 to detect
     * its first reading.
     */
    private int zoneMinValue, zoneMaxValue, dataMinValue, dataMaxValue;
    private int maxValue = 0, minValue = 0;

    public HeartRateZoneChart (View rootView) {
        super(rootView);
        init();
    }

    @Override
    protected void init(){
        super.init();
        lineChart.getXAxis().setAxisLineWidth(2f);
        lineChart.getXAxis().setAxisLineColor(Color.WHITE);

        lineChart.getAxisRight().setEnabled(false);
        
        lineChart.getAxisLeft().setStartAtZero(false);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setShowOnlyMinMax(true);
        yAxis.setLabelCount(2, false);
        yAxis.setTextColor(Color.WHITE);


        // The -1 start values matter: with nothing set, AdjustYaxixMinMaxValue gives max 19 (-1 +
        // 20) and min 0 (-11 clamped).
        zoneMaxValue = zoneMinValue = dataMaxValue = dataMinValue = -1;
    }

    @Override
    public void setLimitLine(float[] limitValues){
        // Colors go by threshold position, so at most five limit values can be passed; a sixth
        // index would fall outside this array.
        int colors[] = {Color.rgb(198,240,255), Color.rgb(0,206,255)
                , Color.rgb(199,246,0), Color.rgb(255,101,0), Color.RED};

        // Old lines are cleared so that a repeat call replaces the thresholds instead of stacking
        // new lines on top.
        lineChart.getAxisLeft().removeAllLimitLines();
        for(int i = 0; i < limitValues.length; i++){
            // Each threshold is truncated to an int for both its position and its label, so 142.7
            // draws a line at 142 labeled "142".
            LimitLine limitLine = new LimitLine((int)limitValues[i], String.valueOf((int)limitValues[i]));
            limitLine.setLineColor(colors[i]);
            limitLine.setTextColor(colors[i]);
            limitLine.setTextSize(12f);
            limitLine.setLineWidth(2f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            lineChart.getAxisLeft().addLimitLine(limitLine);

            // Update zoneMax and zoneMin
            if(i == 0) {
                // The first threshold seeds both bounds; later ones only widen them, so [120, 160,
                // 140] ends with min 120 and max 160.
                zoneMaxValue = zoneMinValue = (int)limitValues[i];
            }
            else{
                if ((int)limitValues[i] < zoneMinValue) {
                    zoneMinValue = (int)limitValues[i];
                }
                else if((int)limitValues[i] > zoneMaxValue) {
                    zoneMaxValue = (int)limitValues[i];
                }
            }
            Log.i("HeartRateZoneChart",
                    String.format("i: %d --> ZoneMax: %d, ZoneMin: %d",i, zoneMaxValue, zoneMinValue));
        }

        // With an empty array the loop never runs and the axis is recomputed from the previous
        // zone bounds.
        AdjustYaxixMinMaxValue();
    }

    @Override
    protected LineDataSet getDataSet(ChartData chartData){
        int timeUnit = 1000;
        ArrayList<Entry> Yvalues = new ArrayList<>();

        int calIndexType = chartData.values.size();

        for (int i = 0; i < calIndexType; i++) {
            int hr = chartData.values.get(i).second.intValue();
            // Hide invalid data (treat 0 as invalid data)
            if(hr > 0) {
                // The x index is the whole number of seconds since startTime: a sample 65,400 ms
                // after the start lands at index 65.
                int posIndex = (int) (chartData.values.get(i).first - chartData.startTime.getTime());
                int index = posIndex / timeUnit;
                Yvalues.add(new Entry(hr, index));

                // Update dataMax and dataMin
                if (dataMinValue != -1 && dataMaxValue != -1) {
                    if (hr > dataMaxValue) {
                        dataMaxValue = hr;
                    } else if (hr < dataMinValue) {
                        dataMinValue = hr;
                    }
                }else{
                    dataMinValue = dataMaxValue = hr;
                }
            }
        }
        LineDataSet dataSet = new LineDataSet(Yvalues, "");
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircles(false);

        dataSet.notifyDataSetChanged();
        dataSet.setColor(DataColor);

        // The axis is resized after every data load so the new readings fit between the margins.
        AdjustYaxixMinMaxValue();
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


    /**
     * Keeps 20 of headroom above the top threshold and 5 above the data, plus 10 below the lowest
     * threshold or 5 below the data. For zones 100–170 and data 90–180: max 185 is raised to 190
     * by the headroom check, and min is 90 - 5 = 85.
     */
    protected void AdjustYaxixMinMaxValue(){
        if(zoneMaxValue >= dataMaxValue){
            maxValue = zoneMaxValue + 20;
        }else{
            maxValue = dataMaxValue + 5;
        }

        if(zoneMinValue <= dataMinValue){
            minValue = zoneMinValue - 10;
        }else{
            minValue = dataMinValue - 5;
        }

        // Avoid negative one
        if(minValue < 0) minValue = 0;

        if((maxValue - zoneMaxValue) < 20){
            maxValue = zoneMaxValue + 20;
        }

        lineChart.getAxisLeft().setStartAtZero(false);
        lineChart.getAxisLeft().setAxisMinValue(minValue);
        lineChart.getAxisLeft().setAxisMaxValue(maxValue);


        Log.i("HeartRateZoneChart", String.format("ZoneMax: %d, ZoneMin: %d", zoneMaxValue, zoneMinValue));
        Log.i("HeartRateZoneChart", String.format("DataMax: %d, DataMin: %d", dataMaxValue, dataMinValue));
        Log.i("HeartRateZoneChart", String.format("Max: %d, Min: %d", maxValue, minValue));
    }
}
