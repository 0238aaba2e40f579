/*
 * Fits one line of text into the view's width by measuring it with a copy of the view's paint and
 * stepping down from the starting size until it fits or reaches the floor. It re-fits on each text
 * change and width change, so more room or shorter text lets the size climb back.
 */
package com.quanotra.mih.Models;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that shrinks its text, down to a minimum size, until the text fits on one line of
 * the view's width, and grows it back to the size it was given when there is room again.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ceiling is the size the style or attributes gave at construction, in pixels; later
        // setTextSize calls do not move it.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth());
    }

    private void resizeText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout (or with no text) there is nothing to fit.
        if (available <= 0 || getText().length() == 0) {
            return;
        }
        String text = getText().toString();
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // One pixel a step, clamped at the floor: from 20px with a 16px floor it tries 19, 18, 17
        // and 16, and stops there even if the text is still too wide.
        while (size > mMinTextSize && paint.measureText(text) > available) {
            size = Math.max(mMinTextSize, size - 1f);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
