/*
 * Supplies a bar chart of quarter-hour sleep bars whose count comes from setDataCount. Bars are
 * drawn with no spacing between them so they form a continuous band. X labels are hidden and no
 * limit line is drawn. Highlighting is left to the base class.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SleepChart extends BaseBarChart {
    private static int BAR_COUNT = 24 * 4 + 1;
    /**
     * Starts at 0 and changes only through setDataCount.
     */
    private int dataCount;
    
    public SleepChart(View rootView){
        super(rootView);
    }

    public void setDataCount(int count) {
        // Zero or negative counts are ignored and the previous count is kept.
        if(count > 0){
            dataCount = count;
        }
    }

    @Override
    protected int getBarCount(){
        return dataCount;
    }

    @Override
    protected ArrayList<String> getLabels(Date endTime){
        ArrayList<String> xVals = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        // The count must be at least 1 by this point: with no labels, setting the last index would
        // throw.
        for(int i=0; i<dataCount; i++){
            xVals.add(String.valueOf(sdf.format(calendar.getTime())));
            calendar.add(Calendar.MINUTE, 15);
        }
        // The last label becomes "24:00" whatever time it actually falls on; only with 97 bars
        // does that match midnight.
        xVals.set(xVals.size()-1, "24:00");
        return xVals;
    }

    @Override
    protected void setSkipLabel(){
        // Labels are both skipped and switched off, so no x-axis text appears.
        XAxis xAxis = barChart.getXAxis();
        // Labels are skipped and hidden
        xAxis.setLabelsToSkip(24*4);
        xAxis.setDrawLabels(false);
    }

    @Override
    protected void setLimitLine(float limitValue){
        // No need to show limit line on sleep
    }

    @Override
    protected BarDataSet getDataSet(float[][] data){
        BarDataSet dataSet = super.getDataSet(data);

        if(dataSet != null){
            // A zero space percent makes neighboring bars touch. The null check covers the base
            // class returning no set.
            dataSet.setBarSpacePercent(0f);
        }
        return dataSet;
    }

    @Override
    protected Highlight[] getHighlights(BarDataSet dataSet){
        return super.getHighlights(dataSet);
    }
}
