/*
 * Draws a 270-degree ring gauge from two overlaid PieCharts in a RelativeLayout. One is a white
 * background ring; on the other, a colored slice covers percentage of the arc. The constructor
 * finds the views, styles both charts through initChart, fills the background, sets the captions
 * from average and type, and picks the icon from type. setPercentage clamps the value and rebuilds
 * the core data, setCenterText writes large white text in the hole, show reveals and animates both
 * rings, and refresh replays the core animation.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.quanotra.mih.R;

import java.util.ArrayList;

public class DonutChart {
    /**
     * The arc starts at 135 degrees and sweeps 270, leaving a 90-degree gap. A hole radius of 80
     * percent turns the pie into a ring.
     */
    protected static int MAX_ANGLE = 270;
    protected static int ROTATION_ANGLE = 135;
    protected static int HOLE_RADIUS = 80;
    protected static int ANIMATE_TIME = 1000;
    protected static int TEXT_SIZE_DP = 30;
    protected static final int RING_COLOR = Color.rgb(199, 246, 0);

    RelativeLayout donutLayout;
    PieChart coreChart;
    PieChart backgroundChart;
    String centerText;
    ImageView icon;
    TextView upperText;
    TextView lowerText;
    DonutChartType type;
    int percentage;
    boolean average;

    /**
     * type and average are stored before the setup calls because setupTextOverlay and setupIcon
     * read them.
     */
    public DonutChart(View parent, DonutChartType type, boolean average) {
        donutLayout = (RelativeLayout) parent;
        coreChart = (PieChart) donutLayout.findViewById(R.id.donutChart);
        backgroundChart = (PieChart) donutLayout.findViewById(R.id.donutChartBackground);
        icon = (ImageView) donutLayout.findViewById(R.id.donutChartIcon);
        upperText = (TextView) donutLayout.findViewById(R.id.donutChartUpperText);
        lowerText = (TextView) donutLayout.findViewById(R.id.donutChartLowerText);
        this.type = type;
        this.average = average;

        setupBackgroud();
        setupCoreChart();
        setupTextOverlay();
        setupIcon();
    }

    /**
     * Shared styling that makes both charts line up. The rotation angle, max angle and hole must
     * match, or the core ring will not overlay the background.
     */
    private void initChart(PieChart chart) {
        chart.setDescription("");
        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(HOLE_RADIUS);
        chart.setHoleColorTransparent(true);
        chart.setRotationAngle(ROTATION_ANGLE);
        chart.setRotationEnabled(false);
        chart.setTransparentCircleAlpha(0);
        // Passing null clears any highlighted slice.
        chart.highlightValues(null);
        chart.setUsePercentValues(false);
        chart.setDrawSliceText(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setMaxAngle(MAX_ANGLE);
    }

    /**
     * A single entry fills the whole 270-degree arc, which gives a full white track for the core
     * ring to cover.
     */
    protected void setupBackgroud() {
        if (backgroundChart != null) {
            initChart(backgroundChart);

            ArrayList<Entry> yVal = new ArrayList<>();
            yVal.add(new Entry(1, 1));
            ArrayList<String> xVal = new ArrayList<>();
            xVal.add("");

            PieDataSet dataSet = new PieDataSet(yVal, "");
            dataSet.setSliceSpace(3);
            dataSet.setSelectionShift(5);
            dataSet.setColor(Color.WHITE);
            dataSet.setDrawValues(false);

            PieData data = new PieData(xVal, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11);
            data.setValueTextColor(Color.GRAY);

            backgroundChart.setData(data);
        }
    }

    protected void setupCoreChart() {
        if (coreChart != null)
            initChart(coreChart);
    }

    /**
     * Each of the five types maps to its own drawable. If none is set, the icon is left as the
     * layout defines it.
     */
    protected void setupIcon() {
        Drawable drawable = null;
        switch (type) {
            case STEP:
                drawable = donutLayout.getResources().getDrawable(R.drawable.ic_steps);
                break;
            case HEART_RATE:
                drawable = donutLayout.getResources().getDrawable(R.drawable.ic_heart_rate);
                break;
            case FIT:
                drawable = donutLayout.getResources().getDrawable(R.drawable.ic_fitness);
                break;
            case SLEEP:
                drawable = donutLayout.getResources().getDrawable(R.drawable.ic_moon);
                break;
            case TRAINING_EFFECT:
                drawable = donutLayout.getResources().getDrawable(R.drawable.ic_te);
                break;
        }

        if (drawable != null)
            icon.setImageDrawable(drawable);
    }

    protected void setupUpperText() {
        // INVISIBLE rather than GONE keeps the caption's space in the layout, so the centre
        // content does not shift.
        if (average) {
            upperText.setText(R.string.DASHBOARD_AVG);
            upperText.setVisibility(View.VISIBLE);
        } else {
            upperText.setText("");
            upperText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only heart rate and sleep show a caption below the value. The other types hide it but keep
     * its space.
     */
    protected void setupLowerText() {
        switch (type) {
            case HEART_RATE:
                lowerText.setText(R.string.COMMON_UNIT_BPM);
                lowerText.setVisibility(View.VISIBLE);
                break;
            case SLEEP:
                lowerText.setText(R.string.DASHBOARD_QUALITY);
                lowerText.setVisibility(View.VISIBLE);
                break;
            case FIT:
            case STEP:
            case TRAINING_EFFECT:
            default:
                lowerText.setText("");
                lowerText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void setupTextOverlay() {
        setupUpperText();
        setupLowerText();
    }

    /**
     * Two slices sum to 100. For percentage 40, the colored slice is 40 and the white one 60, so
     * the color covers 40 percent of the 270 degrees, or 108 degrees.
     */
    private PieDataSet getDataSet() {
        float[] yData = {percentage, 100 - percentage};
        ArrayList<Entry> yVals1 = new ArrayList<>();

        for (int i = 0; i < yData.length; i++) {
            yVals1.add(new Entry(yData[i], i));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);
        dataSet.setColors(new int[]{RING_COLOR, Color.WHITE});
        dataSet.setDrawValues(false);

        return dataSet;
    }

    private ArrayList<String> getLabels() {
        String[] xData = {"", ""};
        ArrayList<String> labels = new ArrayList<>();

        for (int i = 0; i < xData.length; i++)
            labels.add(xData[i]);

        return labels;
    }

    /**
     * Clamps to 0–100, for example 130 becomes 100 and -5 becomes 0, then replaces the core
     * chart's data. show or refresh animate the ring.
     */
    public void setPercentage(int ratio) {
        if (ratio < 0)
            percentage = 0;
        else if (ratio > 100)
            percentage = 100;
        else
            percentage = ratio;

        PieData data = new PieData(getLabels(), getDataSet());
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11);
        data.setValueTextColor(Color.GRAY);

        coreChart.setData(data);
    }

    /**
     * Color and size are reapplied on each call before the text is set.
     */
    public void setCenterText(String text) {
        coreChart.setCenterTextColor(Color.WHITE);
        coreChart.setCenterTextSize(TEXT_SIZE_DP);
        coreChart.setCenterText(text);
    }

    /**
     * The background is redrawn right away, while the core ring animates in over ANIMATE_TIME
     * milliseconds.
     */
    public void show() {
        backgroundChart.setVisibility(View.VISIBLE);
        backgroundChart.notifyDataSetChanged();
        backgroundChart.invalidate();

        coreChart.setVisibility(View.VISIBLE);
        coreChart.notifyDataSetChanged();
        coreChart.animateY(ANIMATE_TIME);

        icon.setVisibility(View.VISIBLE);
    }

    /**
     * Replays the core ring's Y animation, for example after setPercentage.
     */
    public void refresh() {
        coreChart.animateY(ANIMATE_TIME);
    }
}
