/*
 * Reuses ArrayAdapter's simple_list_item_1 row, which is a plain TextView, and replaces its
 * default toString text with the category's name resource and an icon on the left.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per device category: its small icon and its name.
 */
public class DeviceCategoryAdapter extends ArrayAdapter<DeviceCategory> {

    public DeviceCategoryAdapter(Context context, List<DeviceCategory> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        DeviceCategory category = getItem(position);
        view.setText(category.getNameId());
        view.setCompoundDrawablesWithIntrinsicBounds(category.getSmallResourceId(), 0, 0, 0);
        // Using the row's left padding as the icon gap makes the space between icon and text match
        // the space between the edge and the icon.
        view.setCompoundDrawablePadding(view.getPaddingLeft());
        return view;
    }
}
