/*
 * Drag-and-drop adapter for the edit screen. Each row pairs a type id with its label, and a
 * checkbox on each row shows whether that id is selected. The constructor copies both input lists,
 * so dragging or ticking does not change the caller's lists. Row order lives in the library's item
 * list and is read back as ids by getReorderedAvailableList. mSelectedList is updated directly
 * from checkbox clicks and handed out by reference through getSelectedList.
 */
package com.quanotra.mih.Controllers.Dashboard.Edit;

import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanotra.mih.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

class ItemAdapter extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {


    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    /**
     * Ids of ticked rows, kept in the order they were ticked, not in row order.
     */
    private ArrayList<Long>  mSelectedList;

    ItemAdapter(ArrayList<Pair<Long, String>> available_list, ArrayList<Long> selected_list, int layoutId, int grabHandleId, boolean dragOnLongPress) {

        mDragOnLongPress = dragOnLongPress;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids let the drag list follow rows as they move. getUniqueItemId supplies them
        // from each pair's id.
        setHasStableIds(true);
        ArrayList<Pair<Long, String>> itemList = new ArrayList<>();
        mSelectedList = new ArrayList<>();

        itemList.addAll(available_list);
        mSelectedList.addAll(selected_list);

        setItemList(itemList);
    }

    /**
     * Returns the live list, so later clicks show through to a caller that still holds it.
     */
    ArrayList<Long> getSelectedList()
    {
        return this.mSelectedList;
    }

    ArrayList<Long> getReorderedAvailableList()
    {
        List<Pair<Long, String>> itemList = getItemList();
        ArrayList<Long> availableList = new ArrayList<>();
        for(int index = 0; index < itemList.size(); index++)
        {
            availableList.add( itemList.get(index).first );
        }
        return availableList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // mItemList holds the library's current order, so this position already reflects any
        // drags.
        long type = mItemList.get(position).first;
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        // The click handler reads the id back from this tag, so it must be set before the row can
        // be clicked.
        holder.mCheckBox.setTag(type);

        // recycled holders must not keep a previous item's checked state
        holder.mCheckBox.setChecked( this.mSelectedList.contains(type) );
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;
        CheckBox mCheckBox;

        public ViewHolder(final View itemView) {
            // Passes the grab handle id so that only that child starts a drag, unless long-press
            // dragging was chosen.
            super(itemView, ItemAdapter.this.mGrabHandleId, ItemAdapter.this.mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.item_text);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            mCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The tag is the boxed Long set in onBindViewHolder.
                    long type = (long)v.getTag();
                    CheckBox chkbox = (CheckBox) v;
                    boolean isChecked = chkbox.isChecked();
                    if (isChecked && !mSelectedList.contains(type))
                    {
                        mSelectedList.add( type );
                    }
                    else if( !isChecked && mSelectedList.contains(type) )
                    {
                        // at least one dashboard must stay selected
                        if( mSelectedList.size() > 1 )
                        {
                            mSelectedList.remove(type);
                        }
                        else
                        {
                            // The click has already unchecked the box, so it is ticked again. When
                            // only one id is selected, unticking is undone.
                            chkbox.setChecked(true);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemClicked(View view)
        {

        }

        @Override
        public boolean onItemLongClicked(View view)
        {
            // Returning true consumes long clicks, so they have no other effect.
            return true;
        }
    }
}
