/*
 * Supplies a bar chart of one day split into quarter-hour bars: the bar count, HH:mm labels
 * running from midnight of endTime's day, and the label spacing.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HoursChart extends BaseBarChart {
    /**
     * 97 bars (24 × 4 + 1) so that both midnights, 00:00 and 24:00, get a slot.
     */
    private static int BAR_COUNT = 24 * 4 + 1;

    public HoursChart(View rootView){
        super(rootView);
    }

    @Override
    protected int getBarCount(){
        return BAR_COUNT;
    }

    @Override
    protected ArrayList<String> getLabels(Date endTime){
        ArrayList<String> xVals = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        for(int i=0; i<BAR_COUNT; i++){
            xVals.add(String.valueOf(sdf.format(calendar.getTime())));
            calendar.add(Calendar.MINUTE, 15);
        }
        // The 97th slot would format as the next day's 00:00, so it is relabeled "24:00".
        xVals.set(xVals.size()-1, "24:00");
        return xVals;
    }

    /**
     * Skipping 23 labels shows indices 0, 24, 48, 72 and 96, which are 00:00, 06:00, 12:00, 18:00
     * and 24:00.
     */
    @Override
    protected void setSkipLabel(){
        // Show label every 24 bars (i.e, every 6 hrs)
        barChart.getXAxis().setLabelsToSkip(23);
    }
}
