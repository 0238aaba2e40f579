/*
 * Connects an ItemTouchHelper to the adapter's ItemTouchHelperAdapter: each step of a vertical
 * drag calls onItemMove with the from and to positions, and returning true tells the helper the
 * move happened.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Hands the detail list's drags to its adapter as moves. A drag starts from a row's move handle
 * (the adapter calls startDrag), not from a long press; rows are not swiped away.
 */
class IntervalDetailTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    IntervalDetailTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down drags only; the swipe flags are 0, so no swipe gesture is offered.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Called once for each row the dragged row passes, so one long drag arrives as many
        // single-step moves, for example 0 to 1, then 1 to 2.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
