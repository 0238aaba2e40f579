// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.BarChart): draws each bar as a rect, a stacked
// bar as one rect per segment; highlighted bars are drawn with the data set's highlight alpha.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            float halfWidth = slotWidth() * (1f - set.getBarSpacePercent() / 100f) / 2f;
            for (BarEntry e : set.getYVals()) {
                float x = xPos(e.getXIndex());
                int alpha = isHighlighted(e.getXIndex()) ? set.getHighLightAlpha() : 255;
                float[] vals = e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
                float base = 0f;
                for (int i = 0; i < vals.length; i++) {
                    mPaint.setColor(set.getColor(i));
                    mPaint.setAlpha(alpha);
                    // Bar heights ignore mPhaseY here, so animateY does not grow the bars, unlike
                    // MPAndroidChart, which scales them by the animation phase.
                    canvas.drawRect(x - halfWidth, yPos(base + vals[i]), x + halfWidth, yPos(base), mPaint);
                    base += vals[i];
                }
            }
        }
    }
}
