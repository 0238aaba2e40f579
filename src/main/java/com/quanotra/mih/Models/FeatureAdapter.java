/*
 * Supplies a list view with menu rows, keeping its own copy of the given entries and choosing a
 * row layout from each entry's item type ordinal. Titles and icons come from the shared
 * FeatureManager, which is bound to the application context when the adapter is built. While the
 * device row is drawn, it also clears or sets the firmware badge and toggles the new label, so
 * drawing has side effects beyond the view.
 */
package com.quanotra.mih.Models;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.AddNewDevice.Mercury;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BadgeUtil;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends BaseAdapter {
    Context context;
    private List<Feature> featureList;
    private FeatureManager featureManager;
    /**
     * The manager's context is set before setFeatureList notifies the list, because rows read
     * titles and icons through it; setApplicationContext acts only on its first call.
     */
    public FeatureAdapter(Context context, ArrayList<Feature> List){
        this.context = context;
        featureList= new ArrayList<>();
        featureManager = FeatureManager.getInstance();
        featureManager.setApplicationContext(this.context);
        setFeatureList(List);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are copied, so
     * later edits to the caller's list only show after another call.
     */
    public void setFeatureList(List<Feature> list) {
        if (null != list) {
            featureList.clear();
            featureList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions give -1. getView maps ordinals 0, 1 and 2 to the function,
        // add-device and divider layouts.
        int retType = -1;
        if (position >= 0 && position < getCount()) {
            Feature FeatureItem = (Feature)getItem(position);
            retType = FeatureItem.itemType.ordinal();
        }
        return retType;
    }

    @Override
    public int getViewTypeCount() {
        // ITEM_TYPE_MAX's ordinal is the number of types before it, so every type returned above
        // must have a smaller ordinal.
        return MoreMenuItemType.ITEM_TYPE_MAX.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        Feature feature = featureList.get(position);
        // A recycled view is kept as is; the list view only passes back views of the same type,
        // because the types are reported above.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0)
            {
                v = vi.inflate(R.layout.activity_others_item_func, parent,false);
            }
            else if (type == 1)
            {
                v = vi.inflate(R.layout.activity_others_item_add_device, parent,false);
            } else if (type == 2)
            {
                v = vi.inflate(R.layout.activity_others_item_divider, parent,false);
            }
        }
        // Process view with data
        if (type == 0) {
            ImageView func_icon = v.findViewById(R.id.func_icon);
            int ResId = featureManager.getFunctionIconResId(feature.classname);
            func_icon.setImageResource(ResId);

            TextView func_desc = v.findViewById(R.id.func_desc);
            String titleText = featureManager.getFeatureTitleText(feature.classname);
            func_desc.setText(titleText);
            int visibility = View.GONE;
            int textColor = ContextCompat.getColor(context, R.color.colorMihWhite);

            // Only an entry whose title starts with the device name string gets badge handling.
            // The badge is cleared first and the label is hidden but keeps its space. When no
            // device is connected the title is dimmed. When a device is connected, has newer
            // firmware and no update email has been sent, the badge and label are shown.
            if(titleText.startsWith(context.getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN))) {
                BadgeUtil.getInstance().setEpoBadge(false);
                visibility = View.INVISIBLE;
                if (!BleHelper.getInstance().isDeviceConnected()) {
                    textColor = ContextCompat.getColor(context, R.color.colorMihWhiteAlpha30);
                } else if (Mercury.hasNewFirmwareVersion() && !Mercury.hasSendUpdateEmail()) {
                    BadgeUtil.getInstance().setEpoBadge(true);
                    visibility = View.VISIBLE;
                }
            }
            func_desc.setTextColor(textColor);
            TextView newTextView = v.findViewById(R.id.newTextView);
            // The label may be absent from the row, so its visibility is set only when it is
            // found.
            if (newTextView != null) {
                newTextView.setVisibility(visibility);
            }
            ImageView next = v.findViewById(R.id.transition_icon);
            next.setImageResource(R.drawable.btn_right_arrow);

            // These two entries show no icon; other rows get their icon made visible again, since
            // the view may be recycled from a hidden one.
            if (feature.classname.equalsIgnoreCase("TermsAndPolicy") ||
                    feature.classname.equalsIgnoreCase("About")) {
                func_icon.setVisibility(View.GONE);
            } else {
                func_icon.setVisibility(View.VISIBLE);
            }

        } else if (type == 1) {
            TextView add_device_desc =  v.findViewById(R.id.add_device_desc);
            String titleText = featureManager.getFeatureTitleText(feature.classname);
            add_device_desc.setText(titleText);

        }
        return v;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are added or removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return featureList.get(position);
    }

    @Override
    public int getCount() {
        return featureList.size();
    }
}
