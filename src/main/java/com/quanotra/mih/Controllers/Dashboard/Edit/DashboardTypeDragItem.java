/*
 * Copies the pressed row's label and checkbox state into the floating drag view, so the view under
 * the finger looks like the row it was lifted from.
 */
package com.quanotra.mih.Controllers.Dashboard.Edit;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanotra.mih.R;
import com.woxthebox.draglistview.DragItem;

/**
 * The row that follows the finger while a dashboard type is dragged: it shows the dragged row's
 * name and tick.
 */
public class DashboardTypeDragItem extends DragItem {

    public DashboardTypeDragItem(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        // Both the row layout and the drag layout must contain item_text and item_checkbox, or
        // these lookups and casts fail.
        CharSequence text = ((TextView) clickedView.findViewById(R.id.item_text)).getText();
        ((TextView) dragView.findViewById(R.id.item_text)).setText(text);
        boolean checked = ((CheckBox) clickedView.findViewById(R.id.item_checkbox)).isChecked();
        ((CheckBox) dragView.findViewById(R.id.item_checkbox)).setChecked(checked);
    }
}
