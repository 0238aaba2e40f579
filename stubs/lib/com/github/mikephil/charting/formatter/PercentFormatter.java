// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.formatter.PercentFormatter): a value as a percentage.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
