/*
 * Feeds a ListView with one row per RunRecordSummary. setList copies the given summaries into a
 * list the adapter owns and marks the row with the largest positive total distance as the top row.
 * getView then fills a recycled or newly inflated row, with the layout chosen by the period type.
 * It shows a trophy on the top row and dash placeholders on rows flagged as having no data or an
 * invalid pace.
 */
package com.quanotra.mih.Controllers.Dashboard.Running;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.RunRecordSummary;
import com.quanotra.mih.Models.Data.TimePeriodType;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.List;

public class RunningPeriodSummaryAdapter extends BaseAdapter
{
    Context context;
    /**
     * The adapter's own copy of the caller's summaries; setList replaces it wholesale and getList
     * hands out this same live list.
     */
    List<RunRecordSummary> SummaryList;

    /**
     * Set only in the constructor within this class; it decides which row layout and view ids
     * getView uses.
     */
    TimePeriodType periodType;

    /**
     * Index of the row that shows the trophy, or -1 when the list is empty or no total distance is
     * above zero.
     */
    int topPosition;


    public RunningPeriodSummaryAdapter(Context context, List<RunRecordSummary> Summarylist, TimePeriodType periodType)
    {
        this.context = context;
        // A fresh list, so later structural changes to the caller's list do not reach the rows
        // until setList is called again.
        SummaryList = new ArrayList<RunRecordSummary>();
        this.periodType = periodType;

        setList(Summarylist);

    }

    /**
     * Replaces the rows and recomputes topPosition in one pass. newList must not be null, and must
     * not be the list returned by getList, because that list is cleared before copying and would
     * end up empty.
     */
    public void setList(List<RunRecordSummary> newList)
    {
        SummaryList.clear();

        topPosition = -1;
        if(newList.size() > 0)
        {
            SummaryList.addAll(newList);

            // find the item with the largest total distance
            int tempTopPosition = 0;
            float tempTopTotalDistance = SummaryList.get(0).totalDistance;

            for(int position = 1 ; position < SummaryList.size() ; position++)
            {
                RunRecordSummary item = SummaryList.get(position);
                // Strict greater-than keeps the first of equal maxima: distances 3.2, 0, 5.1, 5.1
                // give position 2.
                if(item.totalDistance > tempTopTotalDistance)
                {
                    tempTopPosition = position;
                    tempTopTotalDistance = item.totalDistance;
                }
            }
            // A best distance of zero means nothing was run, so no row gets the trophy and
            // topPosition stays -1.
            if(tempTopTotalDistance > 0.0f)
            {
                topPosition = tempTopPosition;
            }
        }

        this.notifyDataSetChanged();
    }

    public List<RunRecordSummary> getList()
    {
        return SummaryList;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {

    }

    @Override
    public int getCount()
    {
        return SummaryList.size();
    }

    /**
     * Returns null only for an empty list; any other out-of-range position throws from List.get.
     */
    @Override
    public Object getItem(int position)
    {
        Object item = null;
        if(SummaryList.size() > 0)
        {
            item = SummaryList.get(position);
        }

        return item;
    }

    /**
     * Ids are just positions, which is why hasStableIds reports false.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Reuses convertView without checking its layout. This holds because getViewTypeCount is 1 and
     * periodType does not change within this class, so every recycled row came from the same
     * layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View summaryItem = convertView;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tvTimePeriod;
        ImageView ivTrophy;
        TextView tvTotalDist;
        TextView tvTotalDistUnit;
        TextView tvAvgTime;
        TextView tvAvgTimeUnit;

        // Only the seven-day type has its own layout. Every other period type, including the year
        // view's, uses the four-week layout and ids.
        if(periodType == TimePeriodType.TIME_PERIOD_7DAYS)
        {
            if (convertView == null)
            {
                summaryItem = inflater.inflate(R.layout.listitem_dashboard_running_7days, parent, false);
            }

            tvTimePeriod = (TextView)summaryItem.findViewById(R.id.running_7days_listitem_date);
            ivTrophy = (ImageView)summaryItem.findViewById(R.id.running_7days_listitem_trophy);
            tvTotalDist = (TextView)summaryItem.findViewById(R.id.running_7days_listitem_total_value);
            tvTotalDistUnit = (TextView)summaryItem.findViewById(R.id.running_7days_listitem_total_unit);
            tvAvgTime = (TextView)summaryItem.findViewById(R.id.running_7days_listitem_average_value);
            tvAvgTimeUnit = (TextView)summaryItem.findViewById(R.id.running_7days_listitem_average_unit);

        }
        else
        {
            if (convertView == null)
            {
                summaryItem = inflater.inflate(R.layout.listitem_dashboard_running_4weeks, parent, false);
            }

            tvTimePeriod = (TextView)summaryItem.findViewById(R.id.running_4weeks_listitem_date);
            ivTrophy = (ImageView)summaryItem.findViewById(R.id.running_4weeks_listitem_trophy);
            tvTotalDist = (TextView)summaryItem.findViewById(R.id.running_4weeks_listitem_total_value);
            tvTotalDistUnit = (TextView)summaryItem.findViewById(R.id.running_4weeks_listitem_total_unit);
            tvAvgTime = (TextView)summaryItem.findViewById(R.id.running_4weeks_listitem_average_value);
            tvAvgTimeUnit = (TextView)summaryItem.findViewById(R.id.running_4weeks_listitem_average_unit);

        }

        // A position past the list end leaves the row unfilled, keeping whatever text a recycled
        // row already held.
        if(SummaryList.size() > 0 && position < SummaryList.size())
        {
            RunRecordSummary summary = SummaryList.get(position);

            tvTimePeriod.setText(summary.datetimePeriod);
            // No-data rows keep their units but show dashes and never the trophy, even if they sit
            // at topPosition.
            if(summary.noData)
            {
                ivTrophy.setVisibility(View.INVISIBLE);
                tvTotalDist.setText("--");
                tvTotalDistUnit.setText(summary.totalDistanceUnit);
                tvAvgTime.setText("--:--");
                tvAvgTimeUnit.setText(summary.paceInfoUnit);
            }
            else
            {
                if(position == topPosition)
                {
                    ivTrophy.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivTrophy.setVisibility(View.INVISIBLE);
                }

                // Distances of 1000 or more drop their decimals to fit, so 1234.6 shows as 1235
                // and 12.5 as 12.50. String.format uses the default locale, so the decimal mark
                // may be a comma.
                if(summary.totalDistance >= 1000.0f)
                {
                    tvTotalDist.setText(String.format("%.0f", summary.totalDistance));
                }
                else
                {
                    tvTotalDist.setText(String.format("%.2f", summary.totalDistance));
                }

                tvTotalDistUnit.setText(summary.totalDistanceUnit);

                // An invalid pace blanks only the pace value; the distance is still shown.
                if(summary.invalidData)
                {
                    tvAvgTime.setText("--:--");
                }
                else
                {
                    tvAvgTime.setText(summary.paceInfo);
                }
            }

            tvAvgTimeUnit.setText(summary.paceInfoUnit);

        }
        return summaryItem;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }
}
