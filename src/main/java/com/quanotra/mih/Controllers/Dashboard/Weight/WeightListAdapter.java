/*
 * Adapts a list of WeightListItem rows for a list view, showing each row's date, weight, unit and
 * BMI, with "--" for rows marked noData. The adapter keeps its own list, which setList replaces
 * before notifying the view.
 */
package com.quanotra.mih.Controllers.Dashboard.Weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

public class WeightListAdapter extends BaseAdapter
{
    Context context;
    /**
     * setList copies the given rows into this list, so later changes to the caller's list do not
     * affect it; getList returns this list itself, and edits made through it skip
     * notifyDataSetChanged.
     */
    List<WeightListItem> weightList = new ArrayList<WeightListItem>();

    public WeightListAdapter(Context c)
    {
        context = c;
    }

    public List<WeightListItem> getList()
    {
        return weightList;
    }

    public void setList(List<WeightListItem> list)
    {
        weightList.clear();
        if(list != null) {
            weightList.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return weightList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return weightList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    class ViewHolder
    {
        TextView timeDesc;
        TextView WeightValue;
        TextView WeightUnit;
        TextView BMIValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The new holder is used only for a freshly inflated row; a recycled row brings back its
        // holder from the tag.
        ViewHolder holder = new ViewHolder();

        View v = convertView;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_dashboard_weight_7days, parent, false);

            holder.timeDesc = (TextView) v.findViewById(R.id.weight_7days_listitem_date);
            holder.WeightValue = (TextView) v.findViewById(R.id.weight_7days_listitem_weight_value);
            holder.WeightUnit = (TextView) v.findViewById(R.id.weight_7days_listitem_weight_unit);
            holder.BMIValue = (TextView) v.findViewById(R.id.weight_7days_listitem_bmi_value);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // Positions past the list leave the recycled row's old text in place.
        if(position < weightList.size()) {
            WeightListItem weightitem = weightList.get(position);
            holder.timeDesc.setText(weightitem.TimeString);
            // Rows marked noData never format Weight or BMI; otherwise both are shown to one
            // decimal, so 72.46 shows as "72.5".
            if(weightitem.noData) {
                holder.WeightValue.setText("--");
                holder.BMIValue.setText("--");
            }
            else {
                holder.WeightValue.setText(String.format("%.1f", weightitem.Weight));
                holder.BMIValue.setText(String.format("%.1f", weightitem.BMI));
            }
            holder.WeightUnit.setText(weightitem.UnitString);
        }

        return v;
    }
}
