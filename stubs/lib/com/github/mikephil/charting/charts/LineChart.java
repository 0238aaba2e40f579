// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.LineChart): draws each data set as a
// polyline, with circles at the entries when the set asks for them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getYVals()) {
                if (path.isEmpty())
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                else
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1.5f));
            mPaint.setColor(set.getColor(0));
            // The line ignores mPhaseY, so animateY has no effect, unlike MPAndroidChart's
            // LineChart, which reveals the line by the animation phase.
            canvas.drawPath(path, mPaint);

            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                for (Entry e : set.getYVals())
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), dp(3), mPaint);
            }
        }
    }
}
