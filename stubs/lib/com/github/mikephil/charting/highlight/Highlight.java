// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.highlight.Highlight): marks one x index of a data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private int mXIndex;
    private int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
