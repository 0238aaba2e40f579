package com.quanotra.mih.Controllers.Calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;

import java.util.List;

/**
 * Rows of the calendar day's dashboard list: one per dashboard type, in the list's order, showing
 * the type's name.
 */
public class AvailableDashboardAdapter extends BaseAdapter {
    private Context context;
    private List<DashboardType> dashboardList;

    public AvailableDashboardAdapter(Context context, List<DashboardType> dashboardList) {
        this.context = context;
        this.dashboardList = dashboardList;
    }

    public void updateAvailableDashboard(List<DashboardType> dashboardList) {
        this.dashboardList = dashboardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dashboardList.size();
    }

    @Override
    public Object getItem(int position) {
        return dashboardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_dashboard_item, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.spinner_dashboard_item);
        name.setText(dashboardList.get(position).getResourceId());
        return view;
    }
}
