/*
 * Shows a run's laps in a ListView. The list starts empty; setLapList swaps in the caller's list
 * and asks for a redraw, while setUnitString only changes the label for rows drawn after it, so a
 * new unit appears once the rows are redrawn.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.RunRecordLap;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the laps screen: one row per lap (number, duration, distance in the user's
 * unit, pace). It keeps the list it is given, so changes the screen makes to that list show on the
 * next redraw.
 */
public class RunningRecordLapsAdapter extends BaseAdapter {
    private Context context;
    private List<RunRecordLap> lapList;
    /**
     * Label put after each distance; it holds the kilometre string until setUnitString replaces
     * it.
     */
    private String unitString;

    public RunningRecordLapsAdapter(Context context) {
        super();

        this.context = context;
        this.lapList = new ArrayList<RunRecordLap>();
        unitString = context.getString(R.string.COMMON_UNIT_KM);
    }

    public void setLapList(List<RunRecordLap> lapList) {
        this.lapList = lapList;
        notifyDataSetChanged();
    }

    public void setUnitString(String unitString) {
        this.unitString = unitString;
    }

    @Override
    public int getCount() {
        return lapList.size();
    }

    @Override
    public Object getItem(int position) {
        return lapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a lap's id changes whenever laps are added or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; every field is set below, so no value from its
        // earlier lap remains.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_running_record_lap, viewGroup, false);
        }

        RunRecordLap lap = lapList.get(position);
        ((TextView) view.findViewById(R.id.running_record_lap_number)).setText(lap.lapNumber);
        ((TextView) view.findViewById(R.id.running_record_lap_duration)).setText(lap.duration);
        ((TextView) view.findViewById(R.id.running_record_lap_distance)).setText(
                String.format(Locale.getDefault(), "%.2f %s", lap.distance, unitString));
        ((TextView) view.findViewById(R.id.running_record_lap_pace)).setText(lap.pace);

        return view;
    }
}
