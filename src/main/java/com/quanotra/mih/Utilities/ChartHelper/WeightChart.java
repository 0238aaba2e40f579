/*
 * Draws a weight or BMI line chart on top of the base line chart, with both value axes hidden. The
 * chart type, set at construction, decides whether target limit lines are drawn and whether the
 * left-axis range is fitted. setLimitLine adds one labelled line per target value. getDataSet
 * builds the data set and fits the axis so that the data and the first target both fit, then flips
 * the first label below its line when the target lies above all data. setEmptyChart changes the
 * line colour and circle drawing that the next getDataSet call uses.
 */
package com.quanotra.mih.Utilities.ChartHelper;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class WeightChart extends BaseLineChart {

    /**
     * Least padding, in chart value units, added above and below the fitted axis range, so a flat
     * or single-point series still gets a visible band.
     */
    private static final int MinimumBuffer = 5;
    /**
     * Per instance and reassigned by setEmptyChart, so the colour belongs to this chart and is read
     * when each data set is built.
     */
    private int LINE_COLOR = Color.rgb(199, 246, 0);
    /**
     * Shared by all instances and used for both the limit line and its label text.
     */
    private static int LIMITLINE_COLOR = Color.rgb(255, 101, 0);

    /**
     * Per instance, so the empty flag set on one chart applies only to this WeightChart instance.
     */
    private boolean isEmptyChart = false;
    private String UnitString = "kg";
    /**
     * Written by getDataSet and read by setLimitLine, so a label's position follows the data set
     * built most recently.
     */
    private boolean limitLineLabelBelowLine = false;
    private WeightChartType chartType;

    public WeightChart(View baseView, WeightChartType chartType) {
        super(baseView);
        // apply default setting
        init();
        // init does not read chartType, so assigning it afterwards is harmless.
        this.chartType = chartType;
    }

    protected void init() {
        super.init();

        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);
    }

    @Override
    protected void setLimitLine(float[] limits) {
        // Limit lines are rebuilt from scratch on each call, so repeated calls do not stack
        // duplicates; BMI charts end up with none.
        if (this.chartType == WeightChartType.WEIGHT) {
            lineChart.getAxisLeft().getLimitLines().clear();

            LimitLine limitLine;
            for (int i = 0; i < limits.length; i++) {
                limitLine = new LimitLine(limits[i]);
                limitLine.setLineWidth(1f);
                limitLine.setLineColor(LIMITLINE_COLOR);
                limitLine.setTextColor(LIMITLINE_COLOR);
                limitLine.setTextSize(12f);
                // One decimal place plus the unit, so a limit of 65 with the unit "kg" reads
                // "65.0kg".
                limitLine.setLabel(String.format("%.1f%s", limits[i], UnitString));

                if (limitLineLabelBelowLine)
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                else
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);

                lineChart.getAxisLeft().addLimitLine(limitLine);
            }
        }
        else {
            lineChart.getAxisLeft().getLimitLines().clear();
        }
    }

    @Override
    protected LineDataSet getDataSet(ChartData chartData) {
        // Number of leading slots read from chartData.values: 7 by default, 4 for WEEKS and 12 for
        // YEARS, so values must hold at least that many items.
        int times = 7;
        if (chartData.remainTime == ChartData.WEEKS) {
            times = 4;
        }
        else if (chartData.remainTime == ChartData.YEARS) {
            times = 12;
        }

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // Zero means no reading, so that slot is skipped, but the other entries keep their
            // slot index as x and gaps stay in place.
            if (chartData.values.get(i).second != 0) {
                values.add(new Entry(chartData.values.get(i).second, i));
            }
        }

        LineDataSet set1 = new LineDataSet(values, "");
        set1.notifyDataSetChanged();
        set1.setDrawValues(false);
        set1.setColor(LINE_COLOR);
        set1.setCircleColor(LINE_COLOR);
        if (isEmptyChart) {
            set1.setDrawCircles(false);
        }
        else {
            set1.setDrawCircles(true);
        }


        float max = set1.getYMax();
        float min = set1.getYMin();

        // Only weight charts fit the axis, and they require limits to have at least one element;
        // limits[0] is treated as the target.
        if (this.chartType == WeightChartType.WEIGHT) {
            if (isEmptyChart) {
                limitLineLabelBelowLine = false;
                // With no data, the range collapses onto the target, so a target of 65 gives an
                // axis of 60 to 70 through the minimum buffer.
                min = max = chartData.limits[0];
            }
            else {
                limitLineLabelBelowLine = false;
                // The range is widened to include the target; when the target is above all data,
                // its label goes below the line so it stays inside the axis.
                if (max < chartData.limits[0]) {
                    max = chartData.limits[0];
                    limitLineLabelBelowLine = true;
                }
                else if (chartData.limits[0] < min) {
                    min = chartData.limits[0];
                }
            }


            // The padding is 10% of the range, but never less than 5. For example, data from 60 to
            // 70 with a target of 80 gives max 80, a range of 20 and padding 2, which is raised to
            // 5, so the axis runs from 55 to 85.
            float bufferValue = (max - min) * 0.1f;
            if (bufferValue < MinimumBuffer) {
                bufferValue = MinimumBuffer;
            }

            lineChart.getAxisLeft().setAxisMaxValue(max + bufferValue);
            lineChart.getAxisLeft().setAxisMinValue(min - bufferValue);
            lineChart.getAxisLeft().setStartAtZero(false);

            // This corrects the first limit line when it was already added earlier with the label
            // above it.
            if (limitLineLabelBelowLine) {
                List<LimitLine> ll = lineChart.getAxisLeft().getLimitLines();
                if (ll != null && ll.size() > 0) {
                    ll.get(0).setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                }
            }
        }

        return set1;
    }

    @Override
    protected ArrayList<String> getLabels(ChartData chartData) {
        return super.getLabels(chartData.startTime, chartData.remainTime);
    }

    /**
     * Takes effect only on the next getDataSet call, which reads both the colour and the flag.
     */
    public void setEmptyChart(boolean isEmpty) {
        isEmptyChart = isEmpty;
        if (isEmpty) {
            LINE_COLOR = Color.TRANSPARENT;
        }
        else {
            LINE_COLOR = Color.rgb(199, 246, 0);
        }
    }

    public void setUnitString(String um) {
        UnitString = um;
    }
}
