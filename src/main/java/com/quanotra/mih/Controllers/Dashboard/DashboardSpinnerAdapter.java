/*
 * Builds the spinner menu for the dashboard screen: one entry for each selected dashboard type, in
 * list order, followed by a single edit entry. The entries are built into ItemList at construction
 * and rebuilt by setSelectedList, which then notifies the spinner. The closed spinner shows a
 * plain orange TextView built in code. The drop-down rows are inflated from a layout, with type
 * entries coloured white and the edit entry orange. Labels come from string resources through the
 * adapter's context.
 */
package com.quanotra.mih.Controllers.Dashboard;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    /**
     * One menu row: either a dashboard type or, when isDashboardType is false, the edit entry.
     */
    private class DashboardMenuItem
    {
        public boolean isDashboardType;
        public DashboardType dashboardtype;
        /**
         * Only set for the edit entry, to the edit string's resource id. Type entries keep 0.
         */
        public int itemId;

        public DashboardMenuItem()
        {

        }
        public int getId()
        {
            return itemId;
        }
        public String getText()
        {
            // Type entries take their label from the type's resource id, and the edit entry from a
            // fixed string.
            return isDashboardType ? context.getString(dashboardtype.getResourceId()) : context.getString(R.string.DASHBOARD_EDIT_DASHBOARD);
        }
    }

    Context context;
    List<DashboardType> SelectedTypeList;
    List<DashboardMenuItem> ItemList;

    public DashboardSpinnerAdapter(Context context, List<DashboardType> selectedList)
    {
        this.context = context;

        // The list is kept by reference, not copied, and must be non-null because createItemList
        // walks it.
        this.SelectedTypeList = selectedList;

        ItemList = new ArrayList<>();

        createItemList();
    }

    public void setSelectedList(List<DashboardType> selectedList)
    {
        // Clearing first is needed because createItemList only appends. Without it, the old
        // entries would stay ahead of the new ones.
        ItemList.clear();
        SelectedTypeList = selectedList;
        createItemList();
        notifyDataSetChanged();
    }
    private void createItemList()
    {
        DashboardMenuItem tmpDMItem;

        // For a selected list [A, B] this yields [A, B, edit], so getCount is always the selected
        // size plus one.
        for( int i = 0 ; i < SelectedTypeList.size(); i++ )
        {
            tmpDMItem = new DashboardMenuItem();
            tmpDMItem.isDashboardType = true;
            tmpDMItem.dashboardtype = SelectedTypeList.get(i);
            ItemList.add(tmpDMItem);
        }

        tmpDMItem = new DashboardMenuItem();
        tmpDMItem.isDashboardType = false;
        tmpDMItem.itemId = R.string.DASHBOARD_EDIT_DASHBOARD;
        ItemList.add(tmpDMItem);

    }

    @Override
    public int getCount()
    {
        return ItemList.size();// returns total of items in the list
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the end give null instead of throwing.
        return ( (ItemList.size() > 0 ) && (position < ItemList.size()) ) ? ItemList.get(position) : null;// returns list item at the specified position
    }

    @Override
    public long getItemId(int position)
    {
        // Type entries report 0 and the edit entry reports its string id, so the id only tells the
        // edit entry apart from the rest.
        return ( ( ItemList.size() > 0 ) && ( position < ItemList.size() ) ) ? ItemList.get(position).getId() : 0;
    }

    // This funtion called for each row
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = null;

        if ( ( ItemList.size() > 0 ) && (position < ItemList.size()) )
        {
            DashboardMenuItem menuitem = ItemList.get(position);
            TextView view;
            // convertView is reused only when it is a TextView, since this row is built in code
            // rather than inflated.
            if( convertView == null || !(convertView instanceof TextView) )
            {
                view = new TextView(context);
            }
            else
            {
                view = (TextView)convertView;
            }

            view.setText(menuitem.getText());
            view.setId(menuitem.getId());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
            view.setTextColor(context.getResources().getColor(R.color.colorMihOrange));
            // Padding is in raw pixels, unlike the text size, which is in dp.
            view.setPaddingRelative(32,16,32,16);

            itemView = view;
        }
        return itemView;
    }


        // It is used to set our custom view
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View itemView = null;

        if ((ItemList.size() > 0) && (position < ItemList.size()))
        {
            TextView tvName;
            if (convertView != null)
            {
                itemView = convertView;
                // A recycled row carries its TextView in its tag, set when it was inflated below,
                // which avoids a findViewById on each bind.
                tvName = (TextView) convertView.getTag();
            }
            else
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                itemView = inflater.inflate(R.layout.spinner_dashboard_item, parent, false);

                tvName = (TextView) itemView.findViewById(R.id.spinner_dashboard_item);

                itemView.setTag(tvName);
            }

            DashboardMenuItem menuitem = ItemList.get(position);

            tvName.setText(menuitem.getText());
            tvName.setId(menuitem.getId());

            // Colour is set on every bind in both branches, so a recycled row never keeps the
            // colour of the other kind of entry.
            if(menuitem.isDashboardType)
            {
                tvName.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            }
            else
            {
                tvName.setTextColor(context.getResources().getColor(R.color.colorMihOrange));
            }
        }
        return itemView;
    }
}
