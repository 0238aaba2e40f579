// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.DataSet): entries, their range and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mYVals;
    protected String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private float mYMin;
    private float mYMax;

    /**
     * In this stub a null list throws when calcMinMax reads it, whereas MPAndroidChart 2.x swaps
     * in an empty list.
     */
    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    private void calcMinMax() {
        mYMin = mYVals.isEmpty() ? 0f : Float.MAX_VALUE;
        mYMax = mYVals.isEmpty() ? 0f : -Float.MAX_VALUE;
        // Every entry counts here, so a null entry throws and a single NaN value makes both bounds
        // NaN, whereas MPAndroidChart 2.x skips null entries and NaN values when it finds the
        // range.
        for (T e : mYVals) {
            mYMin = Math.min(mYMin, e.getVal());
            mYMax = Math.max(mYMax, e.getVal());
        }
    }

    public void notifyDataSetChanged() {
        calcMinMax();
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int color : colors)
            mColors.add(color);
    }

    /**
     * Colours repeat when there are fewer colours than entries (or stack segments).
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
