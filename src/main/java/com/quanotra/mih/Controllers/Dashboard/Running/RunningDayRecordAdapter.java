/*
 * Supplies rows for the day's run list. setRecordList copies the given RunRecord list into the
 * adapter's own list and notifies, and getView fills a recycled or newly inflated row with the
 * record's title or a time-of-day run name, its date-time, distance, duration and the current unit
 * label. The label starts as kilometers and setUnitString replaces it without notifying, so only
 * rows bound after the change pick it up.
 */
package com.quanotra.mih.Controllers.Dashboard.Running;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.RunRecord;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

public class RunningDayRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned list that is refilled rather than replaced; setRecordList copies the caller's elements
     * and does not keep the caller's list.
     */
    private List<RunRecord> recordList;
    private String unitString;

    public RunningDayRecordAdapter(Context context) {
        super();

        this.context = context;
        this.recordList = new ArrayList<RunRecord>();
        unitString = context.getString(R.string.COMMON_UNIT_KM); // km
    }

    /**
     * Null or empty input leaves the list empty; the data-set change is announced in every case.
     */
    public void setRecordList(List<RunRecord> recordList) {
        this.recordList.clear();
        if (recordList != null && !recordList.isEmpty()) {
            this.recordList.addAll(recordList);
        }
        notifyDataSetChanged();
    }

    public void setUnitString(String newUnitString) {
        // Null or empty strings are ignored and the previous label stays.
        if (newUnitString != null && newUnitString.length() > 0) {
            unitString = newUnitString;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise position must be in range.
        return recordList.isEmpty() ? null : recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // inflate an event view from layout file
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_dashboard_running_day, viewGroup, false);
        }

        // initial views
        TextView runType = (TextView) view.findViewById(R.id.running_day_record_runtype);
        TextView datetime = (TextView) view.findViewById(R.id.running_day_record_datetime);
        TextView distance = (TextView) view.findViewById(R.id.running_day_record_distance_value);
        TextView distance_unit = (TextView) view.findViewById(R.id.running_day_record_distance_unit);
        TextView duration = (TextView) view.findViewById(R.id.running_day_record_duration);

        // fill in view data
        if (!recordList.isEmpty() && position < recordList.size()) {
            RunRecord record = recordList.get(position);

            // run type string
            if (record.title == null || record.title.isEmpty()) {
                String _type;
                switch (record.Type) {
                    case 0:
                        _type = context.getString(R.string.DASHBOARD_MORNING_RUN);
                        break;
                    case 1:
                        _type = context.getString(R.string.DASHBOARD_AFTERNOON_RUN);
                        break;
                    case 2:
                        _type = context.getString(R.string.DASHBOARD_NIGHT_RUN);
                        break;
                    default:
                        _type = context.getString(R.string.DASHBOARD_MORNING_RUN);
                        break;
                }
                runType.setText(_type);
            } else {
                runType.setText(record.title);
            }

            datetime.setText(record.datetime);
            distance.setText(record.distance);
            distance_unit.setText(unitString);
            duration.setText(record.duration);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
