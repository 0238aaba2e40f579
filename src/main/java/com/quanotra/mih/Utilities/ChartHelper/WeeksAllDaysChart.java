/*
 * Supplies a bar chart of 28 daily bars ending on endTime's date, labeled MM/dd, with only the
 * first and last labels shown.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeeksAllDaysChart extends BaseBarChart {
    private static int BAR_COUNT = 28;

    public WeeksAllDaysChart(View rootView) {
        super(rootView);
    }

    @Override
    protected int getBarCount(){
        return BAR_COUNT;
    }

    @Override
    protected ArrayList<String> getLabels(Date endTime){
        ArrayList<String> xVals = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // Going back 27 days makes the 28th and last label land on endTime's own date.
        calendar.add(Calendar.DAY_OF_YEAR, -BAR_COUNT + 1);

        for(int i=0; i<BAR_COUNT; i++){
            xVals.add(String.valueOf(sdf.format(calendar.getTime())));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return xVals;
    }

    /**
     * Skipping 26 labels leaves only indices 0 and 27, the oldest day and endTime's day.
     */
    @Override
    protected void setSkipLabel(){
        // Show only the first and the last day label
        barChart.getXAxis().setLabelsToSkip(4*7-2);
    }
}
