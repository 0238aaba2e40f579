// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieData): the data of a PieChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
