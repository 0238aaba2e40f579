/*
 * Callbacks an adapter implements to receive row moves and swipe dismissals.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

interface ItemTouchHelperAdapter
{
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
