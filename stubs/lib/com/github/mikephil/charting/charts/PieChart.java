// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.PieChart): draws the slices as arcs from the
// rotation angle over the max angle, as a ring when the hole is on, with the centre text in the middle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private boolean mHoleTransparent = false;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private int mTransparentCircleAlpha = 100;
    private boolean mUsePercentValues = false;
    private boolean mDrawSliceText = true;
    private float mMaxAngle = 360f;
    private String mCenterText;
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /**
     * Percent of the chart radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setHoleColorTransparent(boolean enabled) {
        // Stored only: the hole is never filled here, so there is no hole colour to make
        // transparent, unlike MPAndroidChart.
        mHoleTransparent = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Stored only: the stub handles no touch, so there is no rotation to enable.
        mRotationEnabled = enabled;
    }

    public void setTransparentCircleAlpha(int alpha) {
        // Stored only: the translucent circle around the hole that MPAndroidChart draws is not
        // drawn here.
        mTransparentCircleAlpha = alpha;
    }

    public void setUsePercentValues(boolean enabled) {
        // Stored only: slice sizes always come from the values, and no labels are drawn, so the
        // percent display has no effect.
        mUsePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        // Stored only: slice labels are never drawn here, unlike MPAndroidChart.
        mDrawSliceText = enabled;
    }

    public void setMaxAngle(float maxAngle) {
        mMaxAngle = maxAngle;
    }

    public void setCenterText(String text) {
        mCenterText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    /**
     * In dp.
     */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (mData != null) {
            float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
            float mid = (radius + inner) / 2f;
            RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius - inner);
            for (PieDataSet set : mData.getDataSets()) {
                float total = 0f;
                for (Entry e : set.getYVals())
                    total += Math.abs(e.getVal());
                float angle = mRotationAngle;
                for (int i = 0; total > 0f && i < set.getYVals().size(); i++) {
                    float sweep = Math.abs(set.getYVals().get(i).getVal()) / total * mMaxAngle * mPhaseY;
                    mPaint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle, sweep, false, mPaint);
                    angle += sweep;
                }
            }
        }
        if (mCenterText != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCenterTextColor);
            mPaint.setTextSize(dp(mCenterTextSize));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mCenterText, cx, cy + mPaint.getTextSize() / 3f, mPaint);
        }
    }
}
