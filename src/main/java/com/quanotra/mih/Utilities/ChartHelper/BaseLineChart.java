/*
 * Base for line charts that are fed a ChartData bundle. setData checks the bundle, then asks
 * subclasses in turn for limit lines, x labels and the line data set before it pushes LineData to
 * the chart. Two label helpers are available to subclasses. One gives one label per second across
 * remainTime, starting at today's midnight, and picks the label skip from the span length. The
 * other gives day, week or month labels based on a start date. The chart is found under the parent
 * by id lineChart and styled once in init.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.util.Pair;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.quanotra.mih.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseLineChart {
    /**
     * Span thresholds in seconds that getLabels(int) compares remainTime against.
     */
    private static int SECONDS_FIVE_MINUTES = 5 * 60;
    private static int SECONDS_FIFTEEN_MINUTES = 15 * 60;
    private static int SECONDS_AN_HOUR = 60 * 60;
    private static int SECONDS_THREE_HOURS = 3 * 60 * 60;

    /**
     * Seconds between shown labels. Since there is one label per second, getLabels(int) passes
     * each value minus 1 as the number of labels to skip.
     */
    private static int SKIP_LABELS_LESS_FIFTEEN_MINUTES = 5 * 60;
    private static int SKIP_LABELS_LESS_AN_HOUR = 15 * 60;
    private static int SKIP_LABELS_LESS_THREE_HOURS = 30 * 60;
    private static int SKIP_LABELS_MORE_THREE_HOURS = 60 * 60;

    protected LineChart lineChart;

    /**
     * Input bundle for setData. DAYS, WEEKS and YEARS are spans in seconds, and getLabels(Date,
     * int) compares remainTime to them by exact equality.
     */
    public static class ChartData {
        public static int DAYS = 7 * 24 * 3600;
        public static int WEEKS = 4 * 7 * 24 * 3600;
        public static int YEARS = 365 * 7 * 24 * 3600;

        /*
            Pairs of timestamp and value
         */
        public List<Pair<Long, Float>> values;

        /*
            Up to five limit levels
         */
        public float[] limits;

        public Date startTime;
        public int remainTime;

        /**
         * Replaces null limits with an empty array as a side effect, so setLimitLine never gets
         * null. It rejects more than five limits, a null start time or values, and a remainTime of
         * zero or less.
         */
        private boolean isValidate() {
            if (limits == null)
                limits = new float[0];
            return ((limits.length <= 5) && (startTime != null) && (remainTime > 0) && (values != null));
        }
    }

    /**
     * The parent view must contain a LineChart with id lineChart.
     */
    protected BaseLineChart(View parent) {
        lineChart = (LineChart) parent.findViewById(R.id.lineChart);
        init();
    }

    protected void init() {
        lineChart.setDescription("");
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        lineChart.getAxisRight().setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        // The left axis shows only its minimum and maximum labels.
        yAxis.setShowOnlyMinMax(true);
    }

    public void setData(ChartData chartData) {
        // Invalid data is ignored without error, and the chart keeps its previous data.
        if (chartData.isValidate()) {
            setLimitLine(chartData.limits);

            ArrayList<String> labels = getLabels(chartData);
            LineDataSet lineDataSet = getDataSet(chartData);
            LineData lineData = new LineData(labels, lineDataSet);

            lineChart.setData(lineData);
            lineChart.notifyDataSetChanged();
        }
    }

    protected abstract void setLimitLine(float[] limits);

    protected abstract LineDataSet getDataSet(ChartData chartData);

    protected abstract ArrayList<String> getLabels(ChartData chartData);

    /**
     * Builds remainTime + 1 labels, one per second, starting at today's 00:00:00. For remainTime
     * 600, which is at least 300 and under 900, the skip is 299, giving "00:00", "05:00", "10:00".
     * For 7200, which is over 3600 and at most 10800, the format becomes "HH:mm" and the skip is
     * 1799, one label every 30 minutes. Values under 300, or from 900 to 3600, keep a skip of 899.
     * The axis skip is set as a side effect.
     */
    protected ArrayList<String> getLabels(int remainTime) {
        ArrayList<String> labels = new ArrayList<>();
        int skipLabelsCount = SKIP_LABELS_LESS_AN_HOUR - 1;
        int fieldIndex = Calendar.SECOND;
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Calendar cal = getTimer();

        if (remainTime > SECONDS_AN_HOUR) {
            if (remainTime > SECONDS_THREE_HOURS)
                skipLabelsCount = SKIP_LABELS_MORE_THREE_HOURS - 1;
            else
                skipLabelsCount = SKIP_LABELS_LESS_THREE_HOURS - 1;

            sdf = new SimpleDateFormat("HH:mm");
        } else if (remainTime < SECONDS_FIFTEEN_MINUTES && remainTime >= SECONDS_FIVE_MINUTES) {
            skipLabelsCount = SKIP_LABELS_LESS_FIFTEEN_MINUTES - 1;
        }

        for (int i = 0; i <= remainTime; i++) {
            labels.add(sdf.format(cal.getTime()));
            cal.add(fieldIndex, 1);
        }

        lineChart.getXAxis().setLabelsToSkip(skipLabelsCount);
        return labels;
    }

    /**
     * The default makes 7 daily labels ending at startTime, for example 03/04…03/10 for 03/10, and
     * shows every sixth one. WEEKS moves back 6 days, then makes 4 weekly labels ending on that
     * day. YEARS sets the month to December and steps back 12 months, so the labels are "1"…"12"
     * for startTime's year.
     */
    protected ArrayList<String> getLabels(Date startTime, int remainTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        int fieldIndex = Calendar.DAY_OF_MONTH;
        int entries = 7;

        lineChart.getXAxis().setLabelsToSkip(5);
        if (remainTime == ChartData.WEEKS) {
            fieldIndex = Calendar.WEEK_OF_YEAR;
            entries = 4;
            lineChart.getXAxis().setLabelsToSkip(0);

            cal.add(Calendar.DAY_OF_YEAR, -6);
        } else if (remainTime == ChartData.YEARS) {
            fieldIndex = Calendar.MONTH;
            entries = 12;
            sdf = new SimpleDateFormat("M");
            cal.set(Calendar.MONTH, 11);
            lineChart.getXAxis().setLabelsToSkip(0);
        }

        // Step back entries units, because the loop adds one unit before each label, so the last
        // label falls on the adjusted date.
        cal.add(fieldIndex, -entries);

        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < entries; i++) {
            cal.add(fieldIndex, 1);
            labels.add(sdf.format(cal.getTime()));
        }

        return labels;
    }

    /**
     * Today's date with hours, minutes and seconds set to zero, used as the first per-second
     * label. Milliseconds are not cleared, but the "mm:ss" and "HH:mm" formats ignore them.
     */
    Calendar getTimer() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return cal;
    }


    /**
     * Makes the chart visible and redraws it with the current data.
     */
    public void show() {
        lineChart.setVisibility(View.VISIBLE);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }
}
