/*
 * Each divider's top sits just below a child's bottom margin; it spans the list's width inside its
 * padding and takes the drawable's own height. Only children laid out on screen are visited, so
 * the line is left out under the last visible row, which need not be the list's final item.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

/**
 * Draws the given drawable as a line under every row of a vertical list but the last.
 */
class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
