/*
 * Supplies BaseBarChart with twelve bars and their month labels for the year of the given date,
 * and shows only every second label.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bar chart of twelve monthly bars, January to December of lastDate's year, as the yearly
 * statistics come.
 */
public class YearChart extends BaseBarChart {
    /**
     * Serves both as the bar count and as the label loop bound, so labels and bars stay equal in
     * number.
     */
    private static int BAR_COUNT = 12;

    public YearChart(View rootView) {
        super(rootView);
    }

    @Override
    protected int getBarCount() {
        return BAR_COUNT;
    }

    @Override
    protected ArrayList<String> getLabels(Date lastDate) {
        ArrayList<String> labels = new ArrayList<>();
        // Uses short month names in the default locale, such as "Jan" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        // Day 1 exists in every month, so from January 1 each one-month add lands on the next
        // month's first day, and the year stays that of lastDate.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);

        for (int i = 0; i < BAR_COUNT; i++) {
            labels.add(sdf.format(cal.getTime()));
            cal.add(Calendar.MONTH, 1);
        }
        return labels;
    }

    @Override
    protected void setSkipLabel() {
        // Show a label every other month
        barChart.getXAxis().setLabelsToSkip(1);
    }
}
