/*
 * Shows a list of strings as white CheckedTextView rows, with only the row at the position given
 * to the constructor drawn as checked. getView inflates or reuses a row view, sets its text,
 * colour and check state, and then files that view under its position in mCheckedTextList. getItem
 * reads that list back, so it returns the row view now showing a position, not the string.
 */
package com.quanotra.mih.Controllers.Others.Profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

//*********************************************************************
// miH checked list adaptor class
//*********************************************************************
public class CheckListAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> mList;
    private List<Boolean> mCheckedList;
    private static LayoutInflater inflater=null;
    /**
     * The only position drawn checked; a value outside 0 to getCount()-1, such as -1, matches no
     * row and leaves every row unchecked.
     */
    private int mCheckedPos;
    /**
     * Indexed by list position, holding the view that last drew each row and null where no view is
     * drawn now.
     */
    private ArrayList<CheckedTextView> mCheckedTextList;

    public CheckListAdapter(Activity a, List<String> list, int checkedItem) {
        activity = a;
        mList = list;
        mCheckedPos = checkedItem;
        mCheckedTextList = new ArrayList<>();
        // The inflater is static, so each new adapter replaces the one every instance uses with
        // one from its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        // Indexes views by list position; a position whose row is not currently drawn holds null.
        return position < mCheckedTextList.size() ? mCheckedTextList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.checked_list_item, parent, false);

        CheckedTextView chkBshow = (CheckedTextView) vi.findViewById(R.id.check_item);
        chkBshow.setText(mList.get(position));
        chkBshow.setTextColor(Color.WHITE);

        // The check state is set on every call, because a reused convertView still carries the
        // state of the row it drew before.
        if (position == mCheckedPos)
            chkBshow.setChecked(true);
        else
            chkBshow.setChecked(false);

        Log.d ("getView", "-------" + String.valueOf(position) + "----" + chkBshow.isChecked());

        // Stored at its list position; a recycled view is removed from the position it showed before.
        int oldPos = mCheckedTextList.indexOf(chkBshow);
        if (oldPos >= 0)
            mCheckedTextList.set(oldPos, null);
        // Pads with nulls so the set below stays in range; for example, a first call for position
        // 3 on an empty list adds four nulls and then stores the view at index 3.
        while (mCheckedTextList.size() <= position)
            mCheckedTextList.add(null);
        mCheckedTextList.set(position, chkBshow);

        return vi;
    }
}
