package com.quanotra.mih.Utilities.ChartHelper;

import android.view.View;

import java.util.ArrayList;
import java.util.Date;

/**
 * Bar chart of the twelve months of lastDate's year, one bar per month from January to December.
 */
public class YearChart extends BaseBarChart {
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
        for (int month = 1; month <= BAR_COUNT; month++) {
            labels.add(String.valueOf(month));
        }
        return labels;
    }

    @Override
    protected void setSkipLabel() {
        // Show label every bar (1 month)
        barChart.getXAxis().setLabelsToSkip(0);
    }
}
