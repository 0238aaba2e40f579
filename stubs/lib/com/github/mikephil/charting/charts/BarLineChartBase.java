// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.BarLineChartBase): x and y axes; draws the
// axis line, labels and limit lines, and maps x indices and values into the chart area for the subclass's data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<?>>> extends Chart<T> {
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = true;
    protected final RectF mContent = new RectF();
    private float mYMin, mYMax;
    private int mXCount;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * The right axis is kept for its setters but is never drawn here, unlike MPAndroidChart, which
     * draws it by default.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Stored only: no border is drawn, unlike MPAndroidChart, which strokes the content area when
     * this is on.
     */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * Stored only: nothing fills the content area, unlike MPAndroidChart, which paints a grid
     * background by default.
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    protected float xPos(int xIndex) {
        return mContent.left + (xIndex + 0.5f) * mContent.width() / mXCount;
    }

    protected float yPos(float value) {
        float fraction = (value - mYMin) / (mYMax - mYMin);
        if (mAxisLeft.isInverted())
            fraction = 1f - fraction;
        return mContent.bottom - fraction * mContent.height();
    }

    protected float slotWidth() {
        return mContent.width() / mXCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null)
            return;
        List<String> xVals = mData.getXVals();
        mXCount = Math.max(1, xVals.size());
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean yLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        mContent.set(yLabels ? dp(mAxisLeft.getTextSize() * 3) : 0, dp(4), getWidth() - dp(4),
                getHeight() - (xLabels ? dp(mXAxis.getTextSize() * 1.5f) : 0));

        float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
        for (DataSet<?> set : mData.getDataSets()) {
            if (!set.getYVals().isEmpty()) {
                dataMin = Math.min(dataMin, set.getYMin());
                dataMax = Math.max(dataMax, set.getYMax());
            }
        }
        if (dataMin > dataMax)
            dataMin = dataMax = 0f;
        mYMin = mAxisLeft.getAxisMinimum(dataMin);
        mYMax = mAxisLeft.getAxisMaximum(dataMax);
        if (mYMax <= mYMin)
            mYMax = mYMin + 1f;

        drawData(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = yPos(line.getLimit());
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(line.getTextColor());
            mPaint.setTextSize(dp(line.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            float textY = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    ? y - dp(2) : y + mPaint.getTextSize();
            canvas.drawText(line.getLabel(), mContent.left + dp(2), textY, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        if (xLabels) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xVals.size(); i += mXAxis.getLabelsToSkip() + 1)
                canvas.drawText(xVals.get(i), xPos(i), getHeight() - dp(2), mPaint);
        }
        if (yLabels) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // Labels split the range into even steps from min to max, where MPAndroidChart rounds
            // the step to a readable interval.
            int count = Math.max(2, mAxisLeft.getLabelCount());
            for (int i = 0; i < count; i++) {
                float value = mYMin + (mYMax - mYMin) * i / (count - 1);
                canvas.drawText(mAxisLeft.getFormattedLabel(value), mContent.left - dp(2), yPos(value), mPaint);
            }
        }
    }

    protected abstract void drawData(Canvas canvas);
}
