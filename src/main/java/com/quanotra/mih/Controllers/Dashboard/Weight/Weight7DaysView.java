/*
 * Shows a seven-slot weight page: a goal weight, the gap between an average weight and that goal,
 * a weight or BMI line chart picked by two toggle buttons, and a dated list of per-slot averages.
 * updateData copies a StatisticsResults into the Weights, BMIs and endtime arrays and the list
 * items; when a summary is present it also stores the summary's time range and sets
 * needReadWeightRecord. A RefreshView with that flag set only starts GetWeightData, which reads
 * the latest goal for that range and then calls sendRefreshDashboardRequest(true); a RefreshView
 * with the flag clear draws the stored values. ResetView clears all state through resetData and
 * draws empty charts, and weights are turned from kilograms into pounds wherever unitType is 1.
 */
package com.quanotra.mih.Controllers.Dashboard.Weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.WeightResultData;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.ChartHelper.BaseLineChart;
import com.quanotra.mih.Utilities.ChartHelper.WeightChart;
import com.quanotra.mih.Utilities.ChartHelper.WeightChartType;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.StatisticsValueReader;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Weight7DaysView extends DashboardView implements View.OnClickListener
{
    /**
     * Looks up every child view, builds one WeightChart per chart area and registers this view as
     * click listener for the BMI, weight and add buttons. The list adapter is handed
     * weightListItems itself, so later clear and add calls on that list change what the adapter
     * shows.
     */
    public Weight7DaysView(Context context, View view)
    {
        super(context, view);

        this.svContent = view.findViewById(R.id.weight_scrollview);
        this.tvCurrentGoalValue = view.findViewById(R.id.weight_current_goal_value);
        this.tvCurrentGoalUnit = view.findViewById(R.id.weight_current_goal_unit);
        this.tvProgressSignSymbol = view.findViewById(R.id.weight_weight_lose_sign);
        this.tvProgressValue = view.findViewById(R.id.weight_weight_lose_value);
        this.tvProgressUnit = view.findViewById(R.id.weight_weight_lose_unit);
        this.weightChartArea = view.findViewById(R.id.weight_weight_chart_area);
        this.bmiChartArea = view.findViewById(R.id.weight_bmi_chart_area);
        this.weightChart = new WeightChart(this.weightChartArea, WeightChartType.WEIGHT);
        this.bmiChart = new WeightChart(this.bmiChartArea, WeightChartType.BMI);
        this.btnBMI = view.findViewById(R.id.weight_chart_bmi_btn);
        this.btnBMI.setOnClickListener(this);
        this.btnWeight = view.findViewById(R.id.weight_chart_weight_btn);
        this.btnWeight.setOnClickListener(this);
        this.weightListItems = new ArrayList<WeightListItem>();
        this.weightListAdapter = new WeightListAdapter(context);
        this.weightListAdapter.setList(this.weightListItems);
        this.lvWeightRecordList = view.findViewById(R.id.weight_list);
        this.lvWeightRecordList.setAdapter(this.weightListAdapter);
        this.btnAddWeight = view.findViewById(R.id.add_weight_btn);
        this.btnAddWeight.setOnClickListener(this);
        this.dataCenter = MyParameters.getInstance().getDataCenter();
        this.settingManager = MyParameters.getInstance().getProfileSettingMgr();

        // Seven slots each, matching the seven points every chart is given; updateData writes one
        // slot per statistics entry by index.
        this.Weights = new float[7];
        this.BMIs = new float[7];
        this.endtime = new Timestamp[7];

        this.weightChartData = new BaseLineChart.ChartData();
        this.weightChartData.startTime = new Date();
        this.weightChartData.limits = new float[1];
        this.weightChartData.values = new ArrayList<>();

        this.bmiChartData = new BaseLineChart.ChartData();
        this.bmiChartData.startTime = new Date();
        this.bmiChartData.limits = new float[1];
        this.bmiChartData.values = new ArrayList<>();

        // Zero until updateData copies a summary's range here; GetWeightData is launched with
        // these two values.
        this.startTimestamp = new Timestamp(0l);
        this.endTimestamp = new Timestamp(0);

        // Default label only; EnterView replaces it once unitType is known.
        this.unitString = context.getString(R.string.COMMON_UNIT_KG);
    }

    /**
     * Chooses the unit label and recomputes the profile goal on every entry, so a unit or profile
     * change is picked up the next time the page is entered.
     */
    @Override
    public void EnterView()
    {
        super.EnterView();

        // unitType 0 selects kilograms and any other value selects pounds, while the numeric
        // conversions below run only for exactly 1.
        if (this.unitType == 0)
            this.unitString = context.getString(R.string.COMMON_UNIT_KG);
        else
            this.unitString = context.getString(R.string.COMMON_UNIT_POUND);

        this.tvCurrentGoalUnit.setText(this.unitString);
        this.tvProgressUnit.setText(this.unitString);

        // get the goal weight from profile.
        this.getProfileGoalWeight();
    }

    /*****
     * get the goal weight from profile
     */
    private void getProfileGoalWeight()
    {
        // Derives a fallback goal from the profile's height and gender through
        // CommonDefine.calculateCurrentGoal; RefreshView uses it only while goalWeight is still 0.
        this.profileGenger = this.settingManager.getSettingData().gender;
        this.profileHeight = this.settingManager.getSettingData().height;
        this.profileGoalWeight = CommonDefine.calculateCurrentGoal(this.profileHeight, this.profileGenger);
        // The computed goal is in kilograms, so it is converted to match the pound label when
        // unitType is 1.
        if (this.unitType == 1)
            this.profileGoalWeight = (float) UnitFormatConverter.getPoundFromKg(this.profileGoalWeight);
    }

    /**
     * ******************
     * EVENT HANDLER
     **********************
     */
    @Override
    public void onClick(View v)
    {
        // Both chart buttons swap which chart area is visible and give the chosen button the
        // yellow background with black text; the add button opens the entry screen.
        int Id = v.getId();
        if (Id == R.id.weight_chart_bmi_btn)
        {
            // Kept in a field so that ResetView and RefreshView restore the same chart after
            // redrawing.
            this.isBMIChart = true;

            this.weightChartArea.setVisibility(View.INVISIBLE);
            this.bmiChartArea.setVisibility(View.VISIBLE);
            this.bmiChart.show();
            this.btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            this.btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
            this.btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            this.btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
        }
        else if (Id == R.id.weight_chart_weight_btn)
        {
            this.isBMIChart = false;

            this.bmiChartArea.setVisibility(View.INVISIBLE);
            this.weightChartArea.setVisibility(View.VISIBLE);
            this.weightChart.show();
            this.btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            this.btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
            this.btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            this.btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
        }
        else if (Id == R.id.add_weight_btn)
        {
            // SINGLE_TOP keeps a second copy of the entry screen from being stacked if it is
            // already on top.
            Intent intent = new Intent(context, AddWeightActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Passes the goal as read from WeightResultData, before any pound conversion, unlike
            // goalWeight.
            intent.putExtra("GoalWeight", this.CurrentGoalMetric);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Returns every data field to its empty state without touching the views; the chart point
     * lists are emptied here and refilled by the caller.
     */
    private void resetData()
    {
        // Clearing the flag means a RefreshView straight after a reset draws instead of starting a
        // background read.
        this.needReadWeightRecord = false;

        this.hasAvgWeight = false;
        this.hasWeightRecords = false;
        this.avgWeight = 0;
        this.goalWeight = 0;
        this.progress = 0;
        for (int i = 0; i < 7; i++)
        {
            this.Weights[i] = 0;
            this.BMIs[i] = 0;

            // Existing Timestamp objects are reused and zeroed, and null slots (as after
            // construction) are filled, so every slot is non-null before the chart loops call
            // getTime().
            if (this.endtime[i] == null)
                this.endtime[i] = new Timestamp(0);
            else
                this.endtime[i].setTime(0);
        }

        // Both charts restart at enddate with a DAYS span, the same values RefreshView sets before
        // drawing.
        this.weightChartData.startTime = enddate;
        this.weightChartData.remainTime = BaseLineChart.ChartData.DAYS;
        this.weightChartData.values.clear();
        for (int i = 0; i < this.weightChartData.limits.length; i++)
            this.weightChartData.limits[i] = 0;

        this.bmiChartData.startTime = enddate;
        this.bmiChartData.remainTime = BaseLineChart.ChartData.DAYS;
        this.bmiChartData.values.clear();
        for (int i = 0; i < this.bmiChartData.limits.length; i++)
            this.bmiChartData.limits[i] = 0;

        // Drops the list rows; ResetView then hands the empty list to the adapter.
        this.weightListItems.clear();
    }

    /**
     * Shows a placeholder page: dashes for goal and progress, the sign hidden, neutral colours,
     * and both charts flagged empty.
     */
    @Override
    public void ResetView()
    {
        super.ResetView();

        // reset data array
        this.resetData();

        this.tvCurrentGoalValue.setText("--");
        this.tvProgressSignSymbol.setText("+");
        this.tvProgressSignSymbol.setVisibility(View.GONE);
        this.tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        this.tvProgressValue.setText("--");
        this.tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        this.tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));

        // After resetData every slot is time 0 with value 0, so each chart gets seven identical
        // zero points.
        for (int i = 0; i < 7; i++)
        {
            Pair<Long, Float> weightpoint = new Pair<>(endtime[i].getTime(), Weights[i]);
            this.weightChartData.values.add(weightpoint);
            Pair<Long, Float> bmipoint = new Pair<>(endtime[i].getTime(), BMIs[i]);
            this.bmiChartData.values.add(bmipoint);
        }
        // goalWeight was just zeroed by resetData, so the goal limit line sits at 0.
        this.weightChartData.limits[0] = this.goalWeight;
        this.weightChart.setEmptyChart(true);
        this.weightChart.setData(this.weightChartData);
        this.weightChart.show();
        this.bmiChart.setEmptyChart(true);
        this.bmiChart.setData(this.bmiChartData);
        this.bmiChart.show();

        // Repeats the onClick styling for whichever chart was last selected, so a reset keeps the
        // user's choice.
        if (this.isBMIChart)
        {
            this.weightChartArea.setVisibility(View.INVISIBLE);
            this.bmiChartArea.setVisibility(View.VISIBLE);
            this.bmiChart.show();
            this.bmiChartArea.invalidate();
            this.btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            this.btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
            this.btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            this.btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
        }
        else
        {
            this.bmiChartArea.setVisibility(View.INVISIBLE);
            this.weightChartArea.setVisibility(View.VISIBLE);
            this.weightChart.show();
            this.weightChartArea.invalidate();
            this.btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            this.btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
            this.btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            this.btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
        }

        this.weightListAdapter.setList(this.weightListItems);
        this.weightListAdapter.notifyDataSetChanged();
        // The list sits inside a scroll view, so its height is recomputed from its rows after
        // every content change.
        DashboardActivity.setListViewHeightBasedOnChildren(this.lvWeightRecordList);
        this.lvWeightRecordList.invalidate();

        // Returns the page to the top after the content changes height.
        this.svContent.smoothScrollTo(0, 0);
    }

    /**
     * Works in two passes: with needReadWeightRecord set it blocks the UI and starts the goal
     * read; otherwise it unblocks the UI and draws goal, progress, charts and list from the stored
     * fields.
     */
    @Override
    public void RefreshView()
    {
        super.RefreshView();

        if (this.needReadWeightRecord)
        {
            // Cleared before the task starts, so the RefreshView that follows the task's callback
            // takes the drawing branch instead of starting another read.
            this.needReadWeightRecord = false;

            // make UI to disable
            DashboardActivity.setUIToWait(context, true, tag);

            // start the background task
            GetWeightData getWeightDataTask= new GetWeightData();
            // The two timestamps arrive in doInBackground as params[0] and params[1].
            getWeightDataTask.execute(startTimestamp, endTimestamp);
        }
        else
        {
            // Releases the wait state set by the first pass.
            DashboardActivity.setUIToWait(context, false, tag);

            // set current goal weight.
            if (this.goalWeight == 0)
                this.goalWeight = this.profileGoalWeight;
            // When no goal came from the background read, goalWeight is still 0 and the
            // profile-derived goal is shown instead.
            this.tvCurrentGoalValue.setText(String.format("%.1f", this.goalWeight));

            // set progress value and sign.
            if (this.hasAvgWeight)
            {
                // Example: an average of 72.4 and a goal of 70.0 give a progress near 2.4, shown
                // as "+" and "2.4" in the positive colour; 68.0 against 70.0 gives "-" and "2.0".
                this.progress = this.avgWeight - this.goalWeight;

                if (this.progress > 0)
                {
                    this.tvProgressSignSymbol.setText("+");
                    this.tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    this.tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    this.tvProgressValue.setText(String.format("%.1f", Math.abs(this.progress)));
                    this.tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    this.tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                }
                else if (this.progress < 0)
                {
                    this.tvProgressSignSymbol.setText("-");
                    this.tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    this.tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    this.tvProgressValue.setText(String.format("%.1f", Math.abs(this.progress)));
                    this.tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    this.tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                }
                else
                {
                    // Exactly equal values hide the sign and show "0" with no decimals.
                    this.tvProgressSignSymbol.setVisibility(View.GONE);
                    this.tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    this.tvProgressValue.setText(String.format("%.0f", Math.abs(this.progress)));
                    this.tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    this.tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                }
            }
            else
            {
                // Without a summary average no gap can be computed, so the same placeholder as
                // ResetView is shown.
                this.tvProgressSignSymbol.setVisibility(View.GONE);
                this.tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                this.tvProgressValue.setText("--");
                this.tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                this.tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
            }

            // show weight and BMI charts
            this.weightChartData.startTime = enddate;
            // The point lists are cleared first so each refresh draws exactly seven points rather
            // than adding to the last set.
            this.weightChartData.remainTime = BaseLineChart.ChartData.DAYS;
            this.weightChartData.limits[0] = this.goalWeight;
            this.weightChartData.values.clear();
            this.bmiChartData.startTime = enddate;
            this.bmiChartData.remainTime = BaseLineChart.ChartData.DAYS;
            // The BMI chart gets a limit of 0, while the weight chart's limit is the goal.
            this.bmiChartData.limits[0] = 0;
            this.bmiChartData.values.clear();

            // Slots with no reading keep value 0 and whatever end time updateData stored there.
            for (int i = 0; i < 7; i++) {
                Pair<Long, Float> weightpoint = new Pair<>(endtime[i].getTime(), Weights[i]);
                this.weightChartData.values.add(weightpoint);
                Pair<Long, Float> bmipoint = new Pair<>(endtime[i].getTime(), BMIs[i]);
                this.bmiChartData.values.add(bmipoint);
            }
            // One flag drives both charts, because it is set only by finding an avg_weight value;
            // BMI values alone do not mark the charts as filled.
            if (hasWeightRecords)
                this.weightChart.setEmptyChart(false);
            else
                this.weightChart.setEmptyChart(true);
            this.weightChart.setUnitString(this.unitString);
            this.weightChart.setData(this.weightChartData);
            this.weightChart.show();
            if (hasWeightRecords)
                this.bmiChart.setEmptyChart(false);
            else
                this.bmiChart.setEmptyChart(true);
            // BMI has no unit, so the BMI chart gets an empty unit string.
            this.bmiChart.setUnitString("");
            this.bmiChart.setData(this.bmiChartData);
            this.bmiChart.show();

            if (isBMIChart)
            {
                this.weightChartArea.setVisibility(View.INVISIBLE);
                this.bmiChartArea.setVisibility(View.VISIBLE);
                this.bmiChart.show();
            }
            else
            {
                this.bmiChartArea.setVisibility(View.INVISIBLE);
                this.weightChartArea.setVisibility(View.VISIBLE);
                this.weightChart.show();
            }

            // Rows may have been built from entries that had no weight at all; those are dropped
            // so the list matches the empty charts.
            if (!hasWeightRecords)
                this.weightListItems.clear();
            this.weightListAdapter.setList(this.weightListItems);
            this.weightListAdapter.notifyDataSetChanged();
            DashboardActivity.setListViewHeightBasedOnChildren(this.lvWeightRecordList);
            this.lvWeightRecordList.invalidate();

            this.svContent.smoothScrollTo(0, 0);
        }
    }

    /**
     * Copies one result set into the fields without touching the views; RefreshView draws them
     * later. Always returns true.
     */
    @Override
    public boolean updateData(StatisticsResults data)
    {
        super.updateData(data);

        // One reader is reused for every numeric read; a null Number is treated below as a missing
        // value.
        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summaryData = data.summaryData;
        if (summaryData != null)
        {
            // A summary is what triggers the goal read, so a result without one leaves the flag as
            // it was and keeps the old range.
            this.startTimestamp = summaryData.startTime;
            this.endTimestamp = summaryData.endTime;
            // request a subthread to read the latest goal weight.
            this.needReadWeightRecord = true;
        }
        if (summaryData != null)
        {
            // An empty or missing value map leaves hasAvgWeight and avgWeight as they were.
            if (summaryData.values != null && summaryData.values.size() > 0)
            {
                String key = "avg_weight";
                Object object = summaryData.values.get(key);
                Number value = valueReader.readNumericData(object);
                if (value == null)
                {
                    this.hasAvgWeight = false;
                    this.avgWeight = 0;
                }
                else
                {
                    this.hasAvgWeight = true;
                    this.avgWeight = value.floatValue();
                }
                // The stored average is in kilograms; with pounds selected a missing average stays
                // 0 because 0 converts to 0.
                if (this.unitType == 1)
                    this.avgWeight = (float)UnitFormatConverter.getPoundFromKg(this.avgWeight);
            }
        }

        ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
        if (statsDataList != null && statsDataList.size() > 0)
        {
            // The list is rebuilt only when the result has entries; an empty list keeps the
            // previous rows and array values.
            this.weightListItems.clear();
            for (int index = 0 ; index < statsDataList.size() ; index ++)
            {
                StatisticsData StatData = statsDataList.get(index);
                if (StatData != null)
                {
                    // Marked true whenever the entry has no weight reading, whether its map lacks
                    // avg_weight or is empty; it is passed to the row.
                    boolean isDeviceChanged = false;
                    if (StatData.values != null && StatData.values.size() > 0)
                    {
                        String key = "avg_weight";
                        Object object = StatData.values.get(key);
                        Number value = valueReader.readNumericData(object);
                        if (value == null)
                        {
                            // A missing weight stores 0, and 0 is what the chart draws for that
                            // slot.
                            isDeviceChanged = true;
                            this.Weights[index] = 0;
                        }
                        else
                        {
                            // One real weight in any slot is enough to mark the whole result as
                            // having records; only resetData clears the flag.
                            this.hasWeightRecords = true;
                            this.Weights[index] = value.floatValue();
                        }
                        // Runs for zeros too, which stay 0 after conversion.
                        if (this.unitType == 1)
                            this.Weights[index] = (float)UnitFormatConverter.getPoundFromKg(this.Weights[index]);

                        // BMI is unitless, so it is stored without conversion.
                        key = "avg_bmi";
                        object = StatData.values.get(key);
                        value = valueReader.readNumericData(object);
                        if (value == null)
                            this.BMIs[index] = 0;
                        else
                            this.BMIs[index] = value.floatValue();
                    }
                    else
                    {
                        isDeviceChanged = true;
                        this.Weights[index] = 0;
                        this.BMIs[index] = 0;
                    }

                    // The slot's end time becomes the x value of that slot's chart points.
                    this.endtime[index] = StatData.endTime;

                    // The row label shows month and day without leading zeros, so month 12, day 1
                    // becomes "12/1".
                    Date recordDate = new Date(StatData.startTime.getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("M/d");
                    String timeString = sdf.format(recordDate);
                    WeightListItem weightitem = new WeightListItem(timeString, this.Weights[index], this.unitString, this.BMIs[index], isDeviceChanged);
                    this.weightListItems.add(weightitem);

                    // Logs the start time with both values, after any pound conversion of the
                    // weight.
                    Log.i(tag, String.format("%s: avg_bmi: %.2f, avg_weight: %.2f", StatData.startTime.toString(), this.BMIs[index], this.Weights[index]));
                }
                else
                {
                    // A null entry zeroes its slot but adds no row and leaves its endtime
                    // unchanged, so rows and slots can stop lining up by index.
                    this.Weights[index] = 0;
                    this.BMIs[index] = 0;
                }
            }
        }

        return true;
    }

    /****************************************************************************
     * Background Task
     ******************************************************************************/
    class GetWeightData extends AsyncTask
        implements QueryResultsCallback
    {
        /**
         * Runs off the main thread and returns at once; the outcome arrives through onCompleted,
         * which DataCenter calls with this task as callback.
         */
        protected Object doInBackground(Object[] params)
        {
            Timestamp start = (Timestamp)params[0];
            Timestamp end = (Timestamp)params[1];

            dataCenter.getWeightData(start, end, this);
            return null;
        }

        /**
         * Stores the goal only for a WeightResultData result, yet requests the refresh in every
         * case so the wait state set in RefreshView is always followed by a refresh request.
         */
        public void onCompleted(Object results)
        {
            if (results != null && results instanceof WeightResultData)
            {
                WeightResultData data = (WeightResultData)results;
                // Kept unconverted for the add-weight screen, while goalWeight gets the converted
                // copy that the page shows.
                CurrentGoalMetric = data.latest_goalWeight;
                Log.i(tag, String.format("latest_goalWeight: %.1f", CurrentGoalMetric));
                goalWeight = CurrentGoalMetric;
                // Example: a stored goal of 70 kg becomes roughly 154.3 for display when unitType
                // is 1.
                if (unitType == 1)
                    goalWeight = (float)UnitFormatConverter.getPoundFromKg(goalWeight);
            }
            // needReadWeightRecord is already false at this point, so the refresh that follows
            // draws the new goal.
            sendRefreshDashboardRequest(true);
        }
    }

    /********************
     * Members
     *******************/
    String tag = "Weight7DaysView";

    // Views
    ScrollView svContent;
    TextView tvCurrentGoalValue;        // 0.0 KG
    TextView tvCurrentGoalUnit;
    TextView tvProgressSignSymbol;        // -
    TextView tvProgressValue;           // 0.0
    TextView tvProgressUnit;            // KG
    View weightChartArea;
    View bmiChartArea;
    WeightChart weightChart;
    WeightChart bmiChart;
    Button btnBMI;
    Button btnWeight;
    List<WeightListItem> weightListItems;
    WeightListAdapter weightListAdapter;
    ListView lvWeightRecordList;
    ImageButton btnAddWeight;

    // tools
    DataCenter dataCenter;
    SettingManager settingManager;

    int profileGenger;
    float profileHeight;
    float profileGoalWeight;
    /**
     * Set only by onCompleted; stays 0 until the first goal read finishes.
     */
    float CurrentGoalMetric;   // in Metric

    // Data
    boolean needReadWeightRecord;
    /**
     * True while the BMI chart is the visible one; starts false, so the weight chart shows first.
     */
    boolean isBMIChart;
    /**
     * Set by updateData from the summary's avg_weight; when false the progress shows "--".
     */
    boolean hasAvgWeight;
    /**
     * True once any slot had a weight; controls the empty state of both charts and whether list
     * rows are kept.
     */
    boolean hasWeightRecords;
    /**
     * In the display unit, already converted when unitType is 1.
     */
    float avgWeight;
    /**
     * In the display unit; 0 means no goal yet and RefreshView swaps in profileGoalWeight.
     */
    float goalWeight;
    float progress;
    /**
     * One value per slot in the display unit, 0 where no reading exists.
     */
    float[] Weights;
    float[] BMIs;
    /**
     * Slot end times used as chart x values; entries may be the Timestamp objects taken from the
     * statistics data.
     */
    Timestamp[] endtime;
    String unitString;

    /**
     * Reused across refreshes; limits holds one goal line and values the seven (time, value)
     * points.
     */
    BaseLineChart.ChartData weightChartData;
    BaseLineChart.ChartData bmiChartData;
    /**
     * Time range of the last summary, passed to the background goal read.
     */
    Timestamp startTimestamp;
    Timestamp endTimestamp;
}
