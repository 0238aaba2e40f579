// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.formatter.ValueFormatter): formats data values.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
