// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.LimitLine): a labelled horizontal line at a value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM
    }

    private float mLimit;
    private String mLabel = "";
    private float mLineWidth = 2f;
    private int mLineColor = Color.RED;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.LEFT_TOP;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineWidth(float width) {
        // Stored raw; MPAndroidChart clamps the width to 0.2 to 12 and converts it from dp to
        // pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        mLabelPosition = pos;
    }

    public LimitLabelPosition getLabelPosition() {
        return mLabelPosition;
    }
}
