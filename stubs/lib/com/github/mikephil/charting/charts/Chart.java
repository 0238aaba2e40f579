// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.Chart): a View keeping the chart data,
// highlights and general settings; subclasses draw the data plainly in onDraw.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<?>>> extends View {
    protected T mData;
    protected Highlight[] mHighlights;
    protected float mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private Legend mLegend = new Legend();
    private boolean mTouchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            for (DataSet<?> set : mData.getDataSets())
                set.notifyDataSetChanged();
        }
        invalidate();
    }

    /**
     * Null clears every highlight.
     */
    public void highlightValues(Highlight[] highs) {
        mHighlights = highs;
        invalidate();
    }

    protected boolean isHighlighted(int xIndex) {
        if (mHighlights != null) {
            for (Highlight h : mHighlights) {
                if (h.getXIndex() == xIndex)
                    return true;
            }
        }
        return false;
    }

    public void setDescription(String desc) {
        // Stored only: the description is never drawn, unlike MPAndroidChart, which draws it in a
        // corner.
        mDescription = desc;
    }

    public Legend getLegend() {
        // The legend is never drawn in this stub.
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        // Stored only: the stub handles no touch, so nothing here is enabled or disabled.
        mTouchEnabled = enabled;
    }

    /**
     * Grows the drawn values from zero to full over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
