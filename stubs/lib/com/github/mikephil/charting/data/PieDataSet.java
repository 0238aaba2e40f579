// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieDataSet): pie slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float mSliceSpace = 0f;
    private float mSelectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        // Kept raw; MPAndroidChart converts the shift from dp to pixels.
        mSelectionShift = shift;
    }
}
