/*
 * Styles an MPAndroidChart BarChart found under a RelativeLayout parent and fills it with a fixed
 * number of bars, while subclasses supply the bar count, the date labels and the label skipping.
 * The constructor finds the chart and styles the axes once. Each setData call pads the input to
 * getBarCount() bars, builds labels from the last date, pushes the data and then calls
 * setSkipLabel. The single-value overload also scales the left axis to the tallest bar, can draw a
 * limit line there, and highlights every bar below the maximum. DrawLimitLine is static, so it is
 * shared by all instances. show makes the chart visible and redraws it.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseBarChart {
    protected BarChart barChart;

    private static final int X_LABEL_FONT_SIZE = 10;
    private static final int X_LABEL_COLOR = Color.WHITE;
    private static final int BAR_COLOR = Color.rgb(199, 246, 0);
    private static final int AWAKE_COLOR = Color.rgb(199, 246, 0);
    private static final int LIGHT_SLEEP_COLOR = Color.rgb(198, 240, 255);
    private static final int DEEP_SLEEP_COLOR = Color.rgb(0, 206, 255);
    private static final int HIGHLIGHT_ALPHA = 100;
    /**
     * Static rather than per instance, so setDrawLimitLine on any chart changes the behaviour of
     * every BaseBarChart's next single-value setData.
     */
    private static boolean DrawLimitLine = true;

    protected RelativeLayout barChartLayout;

    /**
     * The parent must be a RelativeLayout that contains a BarChart with id barChart, or the casts
     * fail.
     */
    public BaseBarChart(View parent) {
        barChartLayout = (RelativeLayout) parent;
        barChart = (BarChart) barChartLayout.findViewById(R.id.barChart);

        init();
    }

    /**
     * Touch is disabled, so highlights only come from setData. The right axis is turned off and
     * the left axis draws neither line nor labels, leaving only the bars and the bottom axis
     * visible.
     */
    private void init() {
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false);
        barChart.setDrawBorders(false);
        barChart.setTouchEnabled(false);
        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(X_LABEL_FONT_SIZE);
        xAxis.setTextColor(X_LABEL_COLOR);
        xAxis.setAxisLineWidth(2);
        xAxis.setAxisLineColor(X_LABEL_COLOR);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        barChart.getAxisRight().setEnabled(false);

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(false);
        yAxis.setTextColor(BAR_COLOR);
    }

    /**
     * Example with 7 bars and data {3,5}: padding gives {0,0,0,0,0,3,5}, and the axis maximum and
     * limit line sit at 5. Bars 0–5 are highlighted, while bar 6, which equals the maximum, is
     * not.
     */
    public void setData(Date lastDate, float[] data) {
        BarDataSet dataSet = getDataSet(data);
        dataSet.setColor(BAR_COLOR);
        dataSet.setHighLightAlpha(HIGHLIGHT_ALPHA);
        dataSet.setDrawValues(false);

        ArrayList<String> labels = getLabels(lastDate);
        BarData barData = new BarData(labels, dataSet);
        barChart.setData(barData);
        barChart.notifyDataSetChanged();

        // Setting the axis maximum to the largest value makes the tallest bar reach the top of the
        // chart.
        float maxValue = dataSet.getYMax();
        barChart.getAxisLeft().setAxisMaxValue(maxValue);

        if (DrawLimitLine) {
            setLimitLine(maxValue);
        } else {
            // Removes any limit line left over from an earlier call made while drawing was on.
            barChart.getAxisLeft().getLimitLines().clear();
        }

        Highlight[] highlights = getHighlights(dataSet);
        // The array is empty when every bar equals the maximum, for example when all are zero, and
        // then no highlight call is made.
        if (highlights.length > 0)
            barChart.highlightValues(highlights);

        setSkipLabel();
    }

    /**
     * The stacked overload gives each row's stack colors in order: index 0 deep sleep, 1 light
     * sleep, 2 awake. It does not touch the axis maximum, limit lines or highlights.
     */
    public void setData(Date lastDate, float[][] data) {
        BarDataSet dataSet = getDataSet(data);
        int SleepBarColors[] = new int[]{
                DEEP_SLEEP_COLOR,
                LIGHT_SLEEP_COLOR,
                AWAKE_COLOR
        };
        dataSet.setColors(SleepBarColors);
        dataSet.setDrawValues(false);

        ArrayList<String> labels = getLabels(lastDate);
        BarData barData = new BarData(labels, dataSet);
        barChart.setData(barData);
        barChart.notifyDataSetChanged();

        setSkipLabel();
    }

    /**
     * Turning drawing off clears the line right away. Turning it on only takes effect at the next
     * single-value setData.
     */
    public void setDrawLimitLine(boolean draw) {
        DrawLimitLine = draw;
        if (!DrawLimitLine)
            barChart.getAxisLeft().getLimitLines().clear();
    }

    /**
     * Resizes the data to exactly getBarCount() values, keeping the most recent ones at the end.
     * With 7 bars and 9 values, diff is -2 and _data[i] = data[i+2], which drops the first two.
     * With 3 values, diff is 4 and the first four bars are 0.
     */
    protected BarDataSet getDataSet(float[] data) {
        int barCount = getBarCount();
        if (data.length != barCount) {
            float[] _data = new float[barCount];
            int diff = barCount - data.length;
            for (int i = 0; i < barCount; i++) {
                _data[i] = i < diff ? 0 : data[i - diff];
            }
            data = _data;
        }

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        for (int index = 0; index < data.length; index++) {
            // The array position becomes the bar's x index, so it lines up with label index i.
            entries.add(new BarEntry(data[index], index));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        return dataSet;
    }

    /**
     * Same resizing as the single-value overload, applied to rows. Each row is one stacked bar.
     */
    protected BarDataSet getDataSet(float[][] data) {
        int maxLength = 0;

        for (int i = 0; i < data.length; i++) {
            if (data[i].length > maxLength)
                maxLength = data[i].length;
        }

        int barCount = getBarCount();
        // Padding happens only when the row count differs. If the count already matches, rows of
        // different lengths are kept as they are.
        if (data.length != barCount) {
            // Pad missing leading bars and short rows with zeros
            float[][] _data = new float[barCount][maxLength];
            int diff = barCount - data.length;
            for (int i = 0; i < barCount; i++) {
                for (int j = 0; j < maxLength; j++) {
                    // Example with 7 bars and rows {1,2},{3}: maxLength is 2 and diff is 5. Rows
                    // 0–4 become {0,0}, row 5 becomes {1,2} and row 6 becomes {3,0}. Because i <
                    // diff is checked first, data[-1] is never read.
                    _data[i][j] = i < diff || j >= data[i - diff].length ? 0 : data[i - diff][j];
                }
            }
            data = _data;
        }

        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int index = 0; index < data.length; index++) {
            // Cloning keeps the caller's row arrays separate from the entries.
            entries.add(new BarEntry(data[index].clone(), index));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        return dataSet;
    }

    protected void setLimitLine(float maxValue) {
        LimitLine limitLine = new LimitLine(maxValue);

        limitLine.setLineWidth(2);
        limitLine.setLineColor(BAR_COLOR);
        // Clearing first keeps at most one limit line on the left axis.
        barChart.getAxisLeft().getLimitLines().clear();
        barChart.getAxisLeft().addLimitLine(limitLine);
    }

    /**
     * Compares each value to the data set maximum with exact float equality. Every bar tied with
     * the maximum is left out, and Highlight(i, 0) targets bar i in data set 0.
     */
    protected Highlight[] getHighlights(BarDataSet dataSet) {
        List<BarEntry> barEntries = dataSet.getYVals();
        float max = dataSet.getYMax();
        ArrayList<Highlight> highlights = new ArrayList<>();
        for (int i = 0; i < barEntries.size(); i++) {
            if (barEntries.get(i).getVal() != max)
                highlights.add(new Highlight(i, 0));
        }

        return highlights.toArray(new Highlight[0]);
    }

    /**
     * Redraws the chart so data set since the last draw becomes visible.
     */
    public void show() {
        barChart.setVisibility(View.VISIBLE);
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * Must match the bar count the chart expects: getDataSet pads or trims the data to this
     * length.
     */
    protected abstract int getBarCount();

    /**
     * Should return one label per bar, ending at lastDate.
     */
    protected abstract ArrayList<String> getLabels(Date lastDate);

    /**
     * Called at the end of both setData overloads, after the data is set.
     */
    protected abstract void setSkipLabel();
}
