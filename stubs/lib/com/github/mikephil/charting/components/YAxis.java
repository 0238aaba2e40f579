// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.YAxis): y-axis range, labels and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mShowOnlyMinMax = false;
    private boolean mStartAtZero = true;
    private boolean mInverted = false;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;
    private YAxisValueFormatter mFormatter;

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setInverted(boolean enabled) {
        mInverted = enabled;
    }

    public boolean isInverted() {
        return mInverted;
    }

    public void setLabelCount(int count, boolean force) {
        // No clamp here; MPAndroidChart limits the count to 2 to 25.
        mLabelCount = count;
        mForceLabels = force;
    }

    /**
     * Number of labels drawn between the axis minimum and maximum.
     */
    public int getLabelCount() {
        return mShowOnlyMinMax ? 2 : mLabelCount;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /**
     * The set minimum, else the data minimum (or zero below it when starting at zero).
     */
    public float getAxisMinimum(float dataMin) {
        if (!Float.isNaN(mAxisMinValue))
            return mAxisMinValue;
        // Returns the bare bound with no padding; MPAndroidChart adds spacing (10 percent by
        // default) around the data range.
        return mStartAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /**
     * The set maximum, else the data maximum.
     */
    public float getAxisMaximum(float dataMax) {
        return Float.isNaN(mAxisMaxValue) ? dataMax : mAxisMaxValue;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (mFormatter != null)
            return mFormatter.getFormattedValue(value, this);
        return new DecimalFormat("###,###,##0.#").format(value);
    }
}
