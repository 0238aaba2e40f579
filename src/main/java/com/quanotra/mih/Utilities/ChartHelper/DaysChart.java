/*
 * Bar chart of seven consecutive days ending at lastDate, labelled "MM/dd", with only the first
 * and last labels shown.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DaysChart extends BaseBarChart {
    private static int BAR_COUNT = 7;

    public DaysChart(View parent) {
        super(parent);
    }

    @Override
    protected int getBarCount() {
        return BAR_COUNT;
    }

    @Override
    protected ArrayList<String> getLabels(Date lastDate) {
        ArrayList<String> labels = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);

        int count = getBarCount();
        cal.add(Calendar.DAY_OF_YEAR, -count);

        for (int index = 0; index < count; index++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            labels.add(sdf.format(cal.getTime()));
        }

        return labels;
    }

    /**
     * A skip of 5 across 7 labels shows only labels 0 and 6.
     */
    @Override
    protected void setSkipLabel() {
        barChart.getXAxis().setLabelsToSkip(BAR_COUNT - 2);
    }
}
