/*
 * Shows a four-week weight summary on the dashboard: a goal weight, the gap between the period's
 * average weight and that goal, a weight or BMI line chart of four points, and a list of
 * per-period averages. updateData stores incoming statistics in four-slot arrays and the row list,
 * and flags that the goal weight must be queried. The next RefreshView sees that flag, shows the
 * wait state and starts GetWeightData. Its callback stores the goal and requests another dashboard
 * refresh, and that second RefreshView, with the flag cleared, draws every value. Weights and
 * goals are converted from kilograms to pounds when unitType is 1.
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

/**
 * Also the click listener for the two chart toggle buttons and the add-weight button.
 */
public class Weight4WeeksView extends DashboardView implements View.OnClickListener {
    /**
     * Log tag, also passed to DashboardActivity.setUIToWait whenever this view turns its wait
     * state on or off.
     */
    String tag = "Weight4WeeksView";

    ScrollView svContent;
    ///////////////////goal row
    //perser value
    TextView tvCurrentGoalValue;
    TextView tvCurrentGoalUnit;
    ///////////////////goal //////

    ///////////////////Lose/Gain row
    //perser value.
    TextView tvProgressSignSymbol;
    TextView tvProgressValue;
    TextView tvProgressUnit;
    ///////////////////Lose/Gain row //////


    //Chart part
    View weightChartArea;
    /**
     * Container views whose visibility decides which chart is on screen; each WeightChart draws
     * into its own area.
     */
    View bmiChartArea;
    WeightChart weightChart;
    WeightChart bmiChart;
    Button btnBMI;
    Button btnWeight;
    /**
     * True while the BMI chart is the visible one; ResetView and RefreshView read it to restore
     * the same chart and button colors after redrawing.
     */
    boolean isBMIChart;
    //Chart part end

    //Weight Records part
    List<WeightListItem> weightListItems;
    WeightListAdapter weightListAdapter;
    ListView lvWeightRecordList;
    ImageButton btnAddWeight;
    //Weight Records part end


    DataCenter dataCenter;
    /**
     * Both come from the MyParameters singleton; dataCenter answers the goal-weight query and
     * settingManager supplies height and gender for the fallback goal.
     */
    SettingManager settingManager;

    //data for chart.
    float[] Weights;
    /**
     * Four slots, one per period entry from updateData; slot i of Weights, BMIs and endtime
     * together form chart point i, with the endtime in milliseconds as its x value. Missing or
     * empty entries leave 0.
     */
    float[] BMIs;
    Timestamp[] endtime;
    /**
     * Reused across refreshes rather than rebuilt; limits holds one value, the goal line for the
     * weight chart and 0 for BMI.
     */
    BaseLineChart.ChartData weightChartData;
    BaseLineChart.ChartData bmiChartData;
    //data for chart end

    String unitString;

    /**
     * Goal weight exactly as returned by the latest query, before any pound conversion; passed to
     * AddWeightActivity as the "GoalWeight" extra and 0 until the first query completes.
     */
    float CurrentGoalMetric;
    /**
     * Fallback goal in the display unit, computed in EnterView from the profile height and gender.
     */
    float profileGoalWeight;
    float profileHeight;
    int profileGenger;
    /**
     * Goal in the display unit; 0 means the query gave none, and RefreshView then substitutes
     * profileGoalWeight.
     */
    float goalWeight;
    /**
     * avgWeight minus goalWeight in display units; its sign picks the symbol and color of the
     * progress row.
     */
    float progress;
    float avgWeight;
    /**
     * hasAvgWeight is true only when the summary carried a numeric avg_weight; hasWeightRecords
     * turns true once any period entry has a numeric avg_weight and stays so until resetData.
     */
    boolean hasAvgWeight;
    boolean hasWeightRecords;


    /**
     * Time range of the latest summary, read by GetWeightData for the goal query; both start at
     * epoch zero so they are never null before the first updateData.
     */
    Timestamp startTimestamp;
    Timestamp endTimestamp;

    /**
     * Set by updateData when a summary arrives and cleared by RefreshView just before the query
     * starts, so the refresh requested by the query callback renders instead of querying again.
     */
    boolean needReadWeightRecord;

    /**
     * Looks up every widget under rootView, wires click listeners and the list adapter, and
     * preallocates the chart buffers; endtime slots stay null until resetData or updateData fills
     * them.
     */
    public Weight4WeeksView(Context context, View rootView) {
        super(context, rootView);

        svContent = (ScrollView)rootView.findViewById(R.id.weight_scrollview);
        //////////////goal row
        //perser value
        tvCurrentGoalValue = (TextView)rootView.findViewById(R.id.weight_current_goal_value);
        tvCurrentGoalUnit = (TextView)rootView.findViewById(R.id.weight_current_goal_unit);
        ///////////////////goal //////

        ///////////////////Lose/Gain row
        //perser value.
        tvProgressSignSymbol = (TextView)rootView.findViewById(R.id.weight_weight_lose_sign);
        tvProgressValue = (TextView)rootView.findViewById(R.id.weight_weight_lose_value);
        tvProgressUnit = (TextView)rootView.findViewById(R.id.weight_weight_lose_unit);
        ///////////////////Lose/Gain row //////

        //Chart part
        weightChartArea = rootView.findViewById(R.id.weight_weight_chart_area);
        bmiChartArea = rootView.findViewById(R.id.weight_bmi_chart_area);
        weightChart = new WeightChart(weightChartArea, WeightChartType.WEIGHT);
        bmiChart = new WeightChart(bmiChartArea, WeightChartType.BMI);

        btnBMI = (Button)rootView.findViewById(R.id.weight_chart_bmi_btn);
        btnBMI.setOnClickListener(this);
        btnWeight = (Button)rootView.findViewById(R.id.weight_chart_weight_btn);
        btnWeight.setOnClickListener(this);

        //Chart part end


        //weight records part
        weightListItems = new ArrayList<WeightListItem>();
        weightListAdapter = new WeightListAdapter(context);
        // The adapter is given this same list object, so later clear and add calls on
        // weightListItems change what the list shows once notifyDataSetChanged runs.
        weightListAdapter.setList(weightListItems);
        lvWeightRecordList = (ListView)rootView.findViewById(R.id.weight_list);
        lvWeightRecordList.setAdapter(weightListAdapter);

        btnAddWeight = (ImageButton)rootView.findViewById(R.id.add_weight_btn);
        btnAddWeight.setOnClickListener(this);
        //weight records part end

        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();


        Weights = new float[4];
        BMIs = new float[4];
        endtime = new Timestamp[4];

        weightChartData = new BaseLineChart.ChartData();
        weightChartData.startTime = new Date();
        weightChartData.limits = new float[1];
        weightChartData.values = new ArrayList<Pair<Long, Float>>();

        bmiChartData = new BaseLineChart.ChartData();
        bmiChartData.startTime = new Date();
        bmiChartData.limits = new float[1];
        bmiChartData.values = new ArrayList<Pair<Long, Float>>();

        startTimestamp = new Timestamp(0);
        endTimestamp = new Timestamp(0);

        // Default label until EnterView chooses the unit from unitType.
        unitString = context.getString(R.string.COMMON_UNIT_KG);
    }

    @Override
    public void EnterView() {
        super.EnterView();
        // unitType 0 selects the kilogram label; any other value selects the pound label.
        if(unitType == 0) {
            unitString = context.getString(R.string.COMMON_UNIT_KG);
        } else {
            unitString = context.getString(R.string.COMMON_UNIT_POUND);
        }
        tvCurrentGoalUnit.setText(unitString);
        tvProgressUnit.setText(unitString);

        // Recomputed on every entry so the current profile height, gender and unit are used.
        getProfileGoalWeight();
    }


    private void getProfileGoalWeight() {
        profileGenger = settingManager.getSettingData().gender;
        profileHeight = settingManager.getSettingData().height;
        // The profile goal comes out of CommonDefine.calculateCurrentGoal and is converted when
        // unitType is 1, so it matches goalWeight's unit when used as the fallback.
        profileGoalWeight = CommonDefine.calculateCurrentGoal(profileHeight, profileGenger);
        if(unitType == 1) {
            profileGoalWeight =  (float) UnitFormatConverter.getPoundFromKg(profileGoalWeight);
        }
    }

    @Override
    public void onClick(View view) {
        // The chosen chart button gets black text on yellow and the other button white text on
        // light black.
        int Id = view.getId();
        if(Id == R.id.weight_chart_bmi_btn) {
            //switch to BMI chart
            isBMIChart = true;
            // INVISIBLE keeps the hidden area's layout space, so switching charts does not shift
            // the layout.
            weightChartArea.setVisibility(View.INVISIBLE);
            bmiChartArea.setVisibility(View.VISIBLE);
            bmiChart.show();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));

            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));

        }else if(Id == R.id.weight_chart_weight_btn) {
            //show weight chart again.
            isBMIChart = false;
            bmiChartArea.setVisibility(View.INVISIBLE);
            weightChartArea.setVisibility(View.VISIBLE);
            weightChart.show();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));

            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));

        } else if (Id == R.id.add_weight_btn) {
            Intent intent = new Intent(context, AddWeightActivity.class);
            // SINGLE_TOP reuses an AddWeightActivity already at the top of the task instead of
            // stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("GoalWeight", CurrentGoalMetric);

            // The transition call below casts context, so this view must be built with an Activity
            // context.
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }


    /**
     * Clears per-period values without reallocating: endtime slots are created on first use and
     * zeroed in place later, chart values emptied, limits zeroed and the shared row list cleared.
     * Clearing needReadWeightRecord also drops a goal query that was scheduled but not yet
     * started.
     */
    private void resetData() {
        needReadWeightRecord = false;
        hasAvgWeight = false;
        hasWeightRecords = false;
        avgWeight = 0;
        goalWeight = 0;
        progress = 0;

        for(int i=0; i<4; i++) {
            Weights[i] = 0;
            BMIs[i] = 0;
            if(endtime[i] == null) {
                endtime[i] = new Timestamp(0);
            } else {
                endtime[i].setTime(0);
            }

        }

        // Both charts take their start time from the inherited enddate and span WEEKS.
        weightChartData.startTime = enddate;
        weightChartData.remainTime = BaseLineChart.ChartData.WEEKS;
        weightChartData.values.clear();
        for(int i=0; i<weightChartData.limits.length; i++) {
             weightChartData.limits[i] = 0;
        }

        bmiChartData.startTime = enddate;
        bmiChartData.remainTime = BaseLineChart.ChartData.WEEKS;
        bmiChartData.values.clear();
        for(int i=0; i<bmiChartData.limits.length; i++) {
            bmiChartData.limits[i] = 0;
        }

        weightListItems.clear();
    }

    @Override
    public void ResetView() {
        super.ResetView();
        resetData();
        //////////////////////////////////////
        //clear summay data
        tvCurrentGoalValue.setText("--");
        tvProgressSignSymbol.setText("+");
        tvProgressSignSymbol.setVisibility(View.GONE);
        tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        tvProgressValue.setText("--");
        tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));

        //////////////////////////////////////
        //clear chart
        for(int i=0; i<4; i++) {
            // After resetData every slot is 0 at time 0, so each chart gets four identical zero
            // points.
            Pair<Long, Float> weightpoint = new Pair<>(endtime[i].getTime(),Weights[i]);
            weightChartData.values.add(weightpoint);
            Pair<Long, Float> bmipoint = new Pair<>(endtime[i].getTime(), BMIs[i]);
            bmiChartData.values.add(bmipoint);
        }
        // goalWeight is 0 here because resetData just cleared it.
        weightChartData.limits[0] = goalWeight;
        weightChart.setEmptyChart(true);
        weightChart.setData(weightChartData);
        weightChart.show();

        bmiChart.setEmptyChart(true);
        bmiChart.setData(bmiChartData);
        bmiChart.show();

        if(isBMIChart) {
            weightChartArea.setVisibility(View.INVISIBLE);
            bmiChartArea.setVisibility(View.VISIBLE);
            bmiChart.show();
            bmiChartArea.invalidate();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));

            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));

        } else {
            bmiChartArea.setVisibility(View.INVISIBLE);
            weightChartArea.setVisibility(View.VISIBLE);
            weightChart.show();
            weightChartArea.invalidate();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));

            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));

        }
        /////////////////////////////////////////////////
        //clear weight list

        weightListAdapter.setList(weightListItems);
        weightListAdapter.notifyDataSetChanged();
        // Sets the list height from its current rows after each data change.
        DashboardActivity.setListViewHeightBasedOnChildren(lvWeightRecordList);
        lvWeightRecordList.invalidate();

        svContent.smoothScrollTo(0, 0);
    }

    @Override
    public void RefreshView() {
        super.RefreshView();

        // First pass after updateData: run the goal query in the background and wait for its
        // callback; nothing is drawn on this pass.
        if(needReadWeightRecord) {
            needReadWeightRecord = false;
            DashboardActivity.setUIToWait(context, true, tag);
            // The execute arguments are not read; doInBackground uses the startTimestamp and
            // endTimestamp fields directly.
            GetWeightData getWeightDataTask = new GetWeightData();
            getWeightDataTask.execute(startTimestamp, endTimestamp);


        } else {
            DashboardActivity.setUIToWait(context, false, tag);
            //if goalWeight is zero, using profile setting data
            if(goalWeight == 0) {
                goalWeight = profileGoalWeight;
            }
            ////////////////////////////////////////////////
            //refresh the values.
            tvCurrentGoalValue.setText(String.format("%.1f", goalWeight));

            if(hasAvgWeight) {
                // Example: average 72.4 with goal 70.0 gives 2.4, shown as "+" and "2.4" in the
                // positive color; average 68.5 gives -1.5, shown as "-" and "1.5" in the negative
                // color.
                progress = avgWeight - goalWeight;
                if (progress > 0) {
                    tvProgressSignSymbol.setText("+");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));

                } else if (progress < 0) {
                    tvProgressSignSymbol.setText("-");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));

                } else {
                    tvProgressSignSymbol.setVisibility(View.GONE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    // An exact zero shows "0" with no sign and no decimal.
                    tvProgressValue.setText(String.format("%.0f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));

                }
            } else {
                // Without an average there is nothing to compare, so the progress row shows
                // dashes.
                tvProgressSignSymbol.setVisibility(View.GONE);
                tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                tvProgressValue.setText("--");
                tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
            }

            /////////////////////////////////////////////////
            //chart view
            //re generate the weightChartData.values.
            weightChartData.startTime = enddate;
            // Chart values are rebuilt from the four slots on every render, so points from an
            // earlier pass never remain.
            weightChartData.remainTime = BaseLineChart.ChartData.WEEKS;

            weightChartData.limits[0] = goalWeight;

            weightChartData.values.clear();

            bmiChartData.startTime = enddate;
            bmiChartData.remainTime = BaseLineChart.ChartData.WEEKS;

            // The BMI chart gets no goal line value.
            bmiChartData.limits[0] = 0;
            bmiChartData.values.clear();

            for(int i=0; i<4; i++) {

                Pair<Long, Float> weightpoint = new Pair<>(endtime[i].getTime(),Weights[i]);
                weightChartData.values.add(weightpoint);

                Pair<Long, Float> bmipoint = new Pair<>(endtime[i].getTime(), BMIs[i]);
                bmiChartData.values.add(bmipoint);
            }

            // One numeric period weight is enough to draw both charts as non-empty; a BMI value
            // alone never clears the empty flag.
            if(hasWeightRecords) {
                weightChart.setEmptyChart(false);
            } else {
                weightChart.setEmptyChart(true);
            }

            weightChart.setUnitString(unitString);
            weightChart.setData(weightChartData);
            weightChart.show();

            if(hasWeightRecords) {
                bmiChart.setEmptyChart(false);
            } else {
                bmiChart.setEmptyChart(true);
            }

            // BMI has no unit, so its chart gets an empty unit string.
            bmiChart.setUnitString("");
            bmiChart.setData(bmiChartData);
            bmiChart.show();

            // Both charts were drawn above; this leaves only the chosen one visible.
            if(isBMIChart) {
                weightChartArea.setVisibility(View.INVISIBLE);
                bmiChartArea.setVisibility(View.VISIBLE);
                bmiChart.show();

            } else {
                bmiChartArea.setVisibility(View.INVISIBLE);
                weightChartArea.setVisibility(View.VISIBLE);
                weightChart.show();
            }

            //////////////////////////////
            //weight records list.
            //re generate the data.
            if( ! hasWeightRecords) {
                // Rows are built in updateData; when no period had a weight, those rows are
                // dropped here.
                weightListItems.clear();
            }
            //Data already generate in updateData, here just need set list again and notify data change.
            weightListAdapter.setList(weightListItems);
            weightListAdapter.notifyDataSetChanged();
            DashboardActivity.setListViewHeightBasedOnChildren(lvWeightRecordList);
            lvWeightRecordList.invalidate();

            svContent.smoothScrollTo(0, 0);
        }
    }

    /**
     * Stores statistics for the next render and always returns true without touching widgets. The
     * summary's avg_weight goes to avgWeight and schedules the goal query; each period entry fills
     * one slot and adds one list row.
     */
    @Override
    public boolean updateData(StatisticsResults data) {
        super.updateData(data);

        StatisticsValueReader valueReader = new StatisticsValueReader();

        //summary data.
        //read summary data, the avg and goal value.
        StatisticsData summaryData = data.summaryData;

        //get the start and end timestamp, used to get goal weight
        if(summaryData != null) {
            // Any non-null summary, even one without values, schedules the goal query for its time
            // range.
            startTimestamp = summaryData.startTime;
            endTimestamp = summaryData.endTime;
            needReadWeightRecord = true;
        }

        // avgWeight and hasAvgWeight change only when the summary has values; otherwise the
        // previous ones stay.
        if(summaryData != null && summaryData.values != null && summaryData.values.size() > 0) {
            String key = "avg_weight";
            Object object = summaryData.values.get(key);
            Number value = valueReader.readNumericData(object);
            if (value == null) {
                hasAvgWeight = false;
                avgWeight = 0;
            } else {
                hasAvgWeight = true;
                avgWeight = value.floatValue();
            }
            if(unitType == 1) {
                avgWeight = (float) UnitFormatConverter.getPoundFromKg(avgWeight);
            }
        }

        //each condition data.
        ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
        if(statsDataList != null && statsDataList.size() > 0) {
            //clear the weight list to refill data.
            weightListItems.clear();
            for (int i = 0; i < statsDataList.size(); i++) {
                // Entry i fills slot i of the four-slot arrays and becomes chart point i.
                StatisticsData sdata = statsDataList.get(i);
                if (sdata != null) {
                    boolean needDot = false;
                    // needDot marks a row whose period has no numeric weight; the row still gets
                    // zeros for the missing values.
                    if (sdata.values == null || sdata.values.size() == 0) {
                        needDot = true;
                        Weights[i] = 0;
                        BMIs[i] = 0;

                    } else {
                        String key = "avg_weight";
                        Object object = sdata.values.get(key);
                        Number value = valueReader.readNumericData(object);
                        if (value == null) {
                            needDot = true;
                            Weights[i] = 0;
                        } else {
                            hasWeightRecords = true;
                            Weights[i] = value.floatValue();
                        }

                        if (unitType == 1) {
                            Weights[i] = (float) UnitFormatConverter.getPoundFromKg(Weights[i]);
                        }

                        key = "avg_bmi";
                        object = sdata.values.get(key);
                        value = valueReader.readNumericData(object);
                        if (value == null) {
                            BMIs[i] = 0;
                        } else {
                            BMIs[i] = value.floatValue();
                        }
                    }

                    // The slot holds a reference to the entry's own Timestamp object, not a copy.
                    endtime[i] = sdata.endTime;

                    Date startDate = new Date(sdata.startTime.getTime());
                    Date endDate = new Date(sdata.endTime.getTime());
                    // Row label is the start and end dates as month/day without leading zeros,
                    // joined by a hyphen, formatted in the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("M/d");
                    String timeString = sdf.format(startDate) + "-" + sdf.format(endDate);
                    WeightListItem weightitem = new WeightListItem(timeString, Weights[i],
                            unitString, BMIs[i], needDot);
                    weightListItems.add(weightitem);

                    Log.i(tag, String.format("%s: avg_bmi: %.2f, avg_weight: %.2f", sdata.startTime.toString(), BMIs[i], Weights[i]));

                } else {
                    // A null entry zeroes its slot but adds no row and keeps the slot's previous
                    // end time, so the list can hold fewer rows than the chart has points.
                    Weights[i] = 0;
                    BMIs[i] = 0;
                }
            }
        }
        return true;
    }


    //Async task to get goal weight record
    class GetWeightData extends AsyncTask implements QueryResultsCallback {
        /**
         * Starts the goal-weight query on the background thread and returns nothing; the result
         * comes back through onCompleted.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            dataCenter.getWeightData(startTimestamp, endTimestamp,this);
            return null;
        }

        @Override
        public void onCompleted(Object results) {
            // Only a WeightResultData result updates the goal; any other result leaves goalWeight
            // and CurrentGoalMetric unchanged. Either way a dashboard refresh is then requested,
            // and with needReadWeightRecord already cleared that refresh draws the whole view.
            float value = 0;
            if(results != null && results instanceof WeightResultData) {
                WeightResultData data = (WeightResultData)results;
                value = data.latest_goalWeight;
                CurrentGoalMetric = value;
                Log.i(tag, String.format("latest_goalWeight: %.1f", CurrentGoalMetric));

                // goalWeight gets the display-unit value while CurrentGoalMetric keeps the raw
                // one; a returned 0 makes RefreshView fall back to the profile goal.
                goalWeight = CurrentGoalMetric;
                if(unitType == 1) {
                    goalWeight = (float) UnitFormatConverter.getPoundFromKg(goalWeight);
                }
            }

            //the udpate goal weight is the last, if had data, refresh the view of whole.

            sendRefreshDashboardRequest(true);
        }
    }
}
