/*
 * Supplies a bar chart of four weekly bars, each labeled MM/dd with its first day, the last week
 * ending on endTime's date.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeeksChart extends BaseBarChart {
    private static int BAR_COUNT = 4;

    public WeeksChart(View rootView){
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
        // Going back 27 days (-4 × 7 + 1) makes the four weeks end on endTime's day, so the labels
        // fall 27, 20, 13 and 6 days before it.
        calendar.add(Calendar.DAY_OF_YEAR, -BAR_COUNT*7 + 1);

        for(int i=0; i<BAR_COUNT; i++){
            xVals.add(String.valueOf(sdf.format(calendar.getTime())));
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return xVals;
    }

    /**
     * A skip of 0 shows every one of the four week labels.
     */
    @Override
    protected void setSkipLabel(){
        // Show label every bar (1 week)
        barChart.getXAxis().setLabelsToSkip(0);
    }
}
