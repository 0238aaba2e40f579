// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.XAxis): x-axis position and label skipping.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; MPAndroidChart also has TOP and more, and defaults to TOP.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private int mLabelsToSkip = 0;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count < 0 ? 0 : count;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }
}
