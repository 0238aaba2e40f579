/*
 * Shows a year of weight statistics as twelve slots, each drawn as a point on a weight line chart
 * and on a BMI line chart, plus a headline goal, a progress-versus-goal figure and a per-record
 * list. Data comes in through updateData, which fills the parallel Weights/BMIs/endtime arrays and
 * the list items, stores the summary's time range and sets needReadWeightRecord. The next
 * RefreshView sees that flag, clears it and starts GetWeightData to fetch the latest goal weight.
 * Its callback requests another refresh, and that second RefreshView draws everything from the
 * stored state. ResetView zeroes all state and draws empty charts, and a unitType of 1 converts
 * every kilogram value to pounds.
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
 * Acts as its own click listener for the BMI toggle, the weight toggle and the add-weight button,
 * so one onClick serves all three.
 */
public class WeightYearView extends DashboardView implements View.OnClickListener{

    /**
     * Passed to DashboardActivity.setUIToWait so the wait state is switched on and off under this
     * view's key.
     */
    String tag = "WeightYearView";

    //UIs
    ScrollView svContent;

    TextView tvCurrentGoalValue;
    TextView tvCurrentGoalUnit;

    TextView tvProgressSignSymbol;
    TextView tvProgressValue;
    TextView tvProgressUnit;

    View weightChartArea;
    View bmiChartArea;
    WeightChart weightChart;
    WeightChart bmiChart;

    Button btnBMI;
    Button btnWeight;

    //Weight list UI
    ListView lvWeightRecordList;
    /**
     * The adapter and this view share the same weightListItems list object, so later clear/add
     * calls change what the adapter shows once notifyDataSetChanged runs.
     */
    WeightListAdapter weightListAdapter;
    List<WeightListItem> weightListItems;
    ImageButton btnAddWeight;

    //Resources
    DataCenter dataCenter;
    SettingManager settingManager;

    //Data
    boolean needReadWeightRecord;           //Whether the weight records are fetched on the next refresh

    /**
     * hasAvgWeight separates "no average reported" from a real average, because avgWeight alone is
     * 0.0f in both cases; avgWeight is already in the display unit.
     */
    boolean hasAvgWeight;
    float avgWeight;
    /**
     * A goalWeight of exactly 0.0f means no goal is known yet, and RefreshView then substitutes
     * profileGoalWeight.
     */
    float goalWeight;
    float progress;

    boolean hasWeightRecords;
    /**
     * Three parallel arrays of twelve slots, indexed by a record's position in statisticsDataList;
     * endtime supplies the chart x value for the same slot.
     */
    float[] Weights;
    float[] BMIs;
    Timestamp[] endtime;
    /**
     * Both chart data objects are created once and refilled in place; limits has one entry, used
     * as the goal line for weight and set to 0 for BMI.
     */
    BaseLineChart.ChartData weightChartData;
    BaseLineChart.ChartData bmiChartData;

    //Current goal weight
    float CurrentGoalMetric;
    /**
     * Profile gender and height feed CommonDefine.calculateCurrentGoal, giving profileGoalWeight,
     * the fallback goal in the display unit.
     */
    int profileGenger;
    float profileHeight;
    float profileGoalWeight;
    String unitString;

    /**
     * Time range copied from the summary in updateData and read by GetWeightData.doInBackground;
     * the Timestamp(0) values set in the constructor remain until a summary arrives.
     */
    Timestamp startTimestamp;
    Timestamp endTimestamp;
    /**
     * Remembers which chart is showing, so ResetView and RefreshView restore the same choice.
     */
    boolean isBMIChart;

    /**
     * Looks up every child view once, wires the three click handlers and allocates the arrays and
     * chart data that later resets reuse instead of reallocating.
     */
    public WeightYearView(Context context, View View){
        super(context, View);

        svContent = (ScrollView) View.findViewById(R.id.weight_scrollview);

        //UIs
        tvCurrentGoalValue = (TextView) View.findViewById(R.id.weight_current_goal_value);
        tvCurrentGoalUnit = (TextView) View.findViewById(R.id.weight_current_goal_unit);

        tvProgressSignSymbol = (TextView) View.findViewById(R.id.weight_weight_lose_sign);
        tvProgressValue = (TextView) View.findViewById(R.id.weight_weight_lose_value);
        tvProgressUnit = (TextView) View.findViewById(R.id.weight_weight_lose_unit);

        weightChartArea = View.findViewById(R.id.weight_weight_chart_area);
        bmiChartArea = View.findViewById(R.id.weight_bmi_chart_area);
        weightChart = new WeightChart(weightChartArea, WeightChartType.WEIGHT);
        bmiChart = new WeightChart(bmiChartArea, WeightChartType.BMI);

        btnBMI = (Button) View.findViewById(R.id.weight_chart_bmi_btn);
        btnBMI.setOnClickListener(this);
        btnWeight  = (Button) View.findViewById(R.id.weight_chart_weight_btn);
        btnWeight.setOnClickListener(this);

        //Weight list UI
        lvWeightRecordList = (ListView)View.findViewById(R.id.weight_list);
        weightListAdapter = new WeightListAdapter(context);
        lvWeightRecordList.setAdapter(weightListAdapter);

        weightListItems = new ArrayList<>();
        weightListAdapter.setList(weightListItems);

        btnAddWeight = (ImageButton) View.findViewById(R.id.add_weight_btn);
        btnAddWeight.setOnClickListener(this);

        //Resources
        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        //Data
        Weights = new float[12];
        BMIs = new float[12];
        endtime = new Timestamp[12];

        weightChartData = new BaseLineChart.ChartData();
        weightChartData.startTime = new Date();
        // One limit slot only; resetData and RefreshView write index 0.
        weightChartData.limits = new float[1];
        weightChartData.values = new ArrayList<>();

        bmiChartData = new BaseLineChart.ChartData();
        bmiChartData.startTime = new Date();
        bmiChartData.limits = new float[1];
        bmiChartData.values = new ArrayList<>();

        startTimestamp = new Timestamp(0);
        endTimestamp = new Timestamp(0);

        // Starts in kilograms; EnterView replaces this according to unitType.
        unitString = context.getString(R.string.COMMON_UNIT_KG);
    }

    @Override
    public void EnterView(){
        super.EnterView();

        if (unitType == 0) {
            unitString = context.getString(R.string.COMMON_UNIT_KG);
        }
        else {
            unitString = context.getString(R.string.COMMON_UNIT_POUND);
        }
        tvCurrentGoalUnit.setText(unitString);
        tvProgressUnit.setText(unitString);

        getProfileGoalWeight();
    }

    /**
     * Reads gender and height from the profile settings, derives a default goal with CommonDefine,
     * then converts it to pounds when unitType is 1, so it can stand in directly for goalWeight.
     */
    private void getProfileGoalWeight(){
        profileGenger = settingManager.getSettingData().gender;
        profileHeight = settingManager.getSettingData().height;
        profileGoalWeight = CommonDefine.calculateCurrentGoal(profileHeight, profileGenger);

        if(unitType == 1){
            profileGoalWeight = (float)UnitFormatConverter.getPoundFromKg(profileGoalWeight);
        }
    }

// UI handler
    @Override
    public void onClick(View v) {
        // Each branch is matched by view id; any other id does nothing.
        int Id = v.getId();
        if (Id == R.id.weight_chart_bmi_btn){
            // Setting the flag before swapping visibility makes later refreshes keep the BMI
            // chart; the colours mark the active button yellow on black text and the other light
            // black on white.
            isBMIChart = true;
            weightChartArea.setVisibility(View.INVISIBLE);
            bmiChartArea.setVisibility(View.VISIBLE);
            bmiChart.show();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
        }
        else if (Id == R.id.weight_chart_weight_btn){
            isBMIChart = false;
            bmiChartArea.setVisibility(View.INVISIBLE);
            weightChartArea.setVisibility(View.VISIBLE);
            weightChart.show();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));

        }
       else if (Id == R.id.add_weight_btn) {
            // SINGLE_TOP reuses an AddWeightActivity already on top of the stack; the goal is sent
            // unconverted under the "GoalWeight" extra, followed by a slide transition.
            Intent intent = new Intent(context, AddWeightActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("GoalWeight", CurrentGoalMetric);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }


// Data handler
    private void resetData(){
        //Data
        needReadWeightRecord = false;

        hasAvgWeight = false;
        hasWeightRecords = false;
        avgWeight = 0.0f;
        goalWeight = 0.0f;
        progress = 0.0f;
        for (int index = 0; index < 12; index++){
            Weights[index] = 0.0f;
            BMIs[index] = 0.0f;
            // Existing Timestamp entries are reused by setting them to 0, and one is created only
            // for a null slot.
            if(endtime[index] == null){
                endtime[index] = new Timestamp(0);
            }
            else{
                endtime[index].setTime(0);
            }
        }

        // Both charts are anchored at enddate and span BaseLineChart.ChartData.YEARS.
        weightChartData.startTime = enddate;
        weightChartData.remainTime = BaseLineChart.ChartData.YEARS;
        weightChartData.values.clear();
        for (int index = 0; index < weightChartData.limits.length; index++){
            weightChartData.limits[index] = 0.0f;
        }

        bmiChartData.startTime = enddate;
        bmiChartData.remainTime = BaseLineChart.ChartData.YEARS;
        bmiChartData.values.clear();
        for (int index = 0; index < bmiChartData.limits.length; index++) {
            bmiChartData.limits[index] = 0.0f;
        }

        weightListItems.clear();
    }

    @Override
    public void ResetView(){
        super.ResetView();

        resetData();

        tvCurrentGoalValue.setText("--");
        tvProgressSignSymbol.setVisibility(View.GONE);
        tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        tvProgressValue.setText("--");
        tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
        tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));

        // After resetData every slot is time 0 with value 0.0f, so each chart gets twelve
        // identical zero points.
        for(int index = 0; index < 12; index++){
            Pair<Long, Float> weightpoint = new Pair<Long, Float>(endtime[index].getTime(), Weights[index]);
            weightChartData.values.add(weightpoint);
            Pair<Long, Float> bmipoint = new Pair<Long, Float>(endtime[index].getTime(), BMIs[index]);
            bmiChartData.values.add(bmipoint);
        }
        // goalWeight is 0.0f here because resetData just cleared it.
        weightChartData.limits[0] = goalWeight;
        weightChart.setEmptyChart(true);
        weightChart.setData(weightChartData);
        weightChart.show();

        bmiChart.setEmptyChart(true);
        bmiChart.setData(bmiChartData);
        bmiChart.show();

        if(isBMIChart){
            weightChartArea.setVisibility(View.INVISIBLE);
            bmiChartArea.setVisibility(View.VISIBLE);
            bmiChart.show();
            bmiChartArea.invalidate();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
        }
        else{
            bmiChartArea.setVisibility(View.INVISIBLE);
            weightChartArea.setVisibility(View.VISIBLE);
            weightChart.show();
            weightChartArea.invalidate();

            btnBMI.setTextColor(context.getResources().getColor(R.color.colorMihWhite));
            btnBMI.setBackgroundColor(context.getResources().getColor(R.color.colorMihLightBlack));
            btnWeight.setTextColor(context.getResources().getColor(R.color.colorMihBlack));
            btnWeight.setBackgroundColor(context.getResources().getColor(R.color.colorMihYellow));
        }

        // The list is empty after resetData; its height is recomputed from its rows through
        // DashboardActivity before it is redrawn.
        weightListAdapter.setList(weightListItems);
        weightListAdapter.notifyDataSetChanged();
        DashboardActivity.setListViewHeightBasedOnChildren(lvWeightRecordList);
        lvWeightRecordList.invalidate();

        // Returns the outer scroll view to the top after the content shrinks.
        svContent.smoothScrollTo(0, 0);
    }

    @Override
    public void RefreshView(){
        super.RefreshView();

        if (needReadWeightRecord) {
            // The flag is cleared before the task starts so the refresh requested by onCompleted
            // takes the rendering branch instead of fetching again.
            needReadWeightRecord = false;

            DashboardActivity.setUIToWait(context, true, tag);
            GetWeightData getWeightDataTask = new GetWeightData();
            // The timestamps passed here are not read; doInBackground uses the startTimestamp and
            // endTimestamp fields directly.
            getWeightDataTask.execute(startTimestamp, endTimestamp);

        }
        else {
            // Ends the wait state started in the fetch branch.
            DashboardActivity.setUIToWait(context, false, tag);

            if(goalWeight == 0.0f){
                goalWeight = profileGoalWeight;
            }

            tvCurrentGoalValue.setText(String.format("%.1f", goalWeight));
            if(hasAvgWeight){
                // Progress is average minus goal. An average of 72.4 against a goal of 70.0 gives
                // +2.4 in the positive colour, 68.0 gives a "-" sign and "2.0" in the negative
                // colour, and an exact match shows "0" with no sign.
                progress = avgWeight - goalWeight;
                if (progress > 0) {
                    tvProgressSignSymbol.setText("+");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressPositive));
                }
                else if (progress < 0) {
                    tvProgressSignSymbol.setText("-");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressNegative));
                }
                else {
                    tvProgressSignSymbol.setVisibility(View.GONE);
                    tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    tvProgressValue.setText(String.format("%.0f", Math.abs(progress)));
                    tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                    tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                }
            }
            else{
                tvProgressSignSymbol.setVisibility(View.GONE);
                tvProgressSignSymbol.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                tvProgressValue.setText("--");
                tvProgressValue.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
                tvProgressUnit.setTextColor(context.getResources().getColor(R.color.colorWeightProgressZero));
            }

            weightChartData.startTime = enddate;
            weightChartData.remainTime = BaseLineChart.ChartData.YEARS;
            // The weight chart draws goalWeight as its limit line, while the BMI limit is always
            // 0.
            weightChartData.limits[0] = goalWeight;
            weightChartData.values.clear();

            bmiChartData.startTime = enddate;
            bmiChartData.remainTime = BaseLineChart.ChartData.YEARS;
            bmiChartData.limits[0] = 0.0f;
            bmiChartData.values.clear();


            // The points are rebuilt from the arrays on every refresh, so slots not filled by
            // updateData still plot as zero.
            for(int index = 0; index < 12; index++){
                Pair<Long, Float> weightpoint = new Pair<Long, Float>(endtime[index].getTime(), Weights[index]);
                weightChartData.values.add(weightpoint);

                Pair<Long, Float> bmipoint = new Pair<Long, Float>(endtime[index].getTime(), BMIs[index]);
                bmiChartData.values.add(bmipoint);
            }
            // hasWeightRecords is set only when at least one record carried avg_weight; otherwise
            // both charts are drawn in their empty state.
            if(hasWeightRecords){
                weightChart.setEmptyChart(false);
            }
            else{
                weightChart.setEmptyChart(true);
            }
            weightChart.setUnitString(unitString);
            weightChart.setData(weightChartData);
            weightChart.show();

            if(hasWeightRecords){
                bmiChart.setEmptyChart(false);
            }
            else{
                bmiChart.setEmptyChart(true);
            }
            // BMI has no unit, so its label is an empty string.
            bmiChart.setUnitString("");
            bmiChart.setData(bmiChartData);
            bmiChart.show();

            if(isBMIChart){
                weightChartArea.setVisibility(View.INVISIBLE);
                bmiChartArea.setVisibility(View.VISIBLE);
                bmiChart.show();
            }
            else{
                bmiChartArea.setVisibility(View.INVISIBLE);
                weightChartArea.setVisibility(View.VISIBLE);
                weightChart.show();
            }

            // When no record had an average weight, the list is emptied even though updateData
            // added entries marked invalid.
            if(!hasWeightRecords) {
                weightListItems.clear();
            }
            weightListAdapter.setList(weightListItems);
            weightListAdapter.notifyDataSetChanged();
            DashboardActivity.setListViewHeightBasedOnChildren(lvWeightRecordList);
            lvWeightRecordList.invalidate();

            svContent.smoothScrollTo(0, 0);
        }
    }

    @Override
    public boolean updateData(StatisticsResults data){
        super.updateData(data);

        StatisticsValueReader valueReader = new StatisticsValueReader();

        StatisticsData summaryData = data.summaryData;
        // Any summary, even one without values, records the time range and schedules the fetch.
        if(summaryData != null){
            startTimestamp = summaryData.startTime;
            endTimestamp = summaryData.endTime;
            needReadWeightRecord = true;
        }

        // A missing or unreadable avg_weight leaves hasAvgWeight false; conversion to pounds runs
        // whether or not a value was found.
        if(summaryData != null && summaryData.values != null && summaryData.values.size() > 0){
            String key = "avg_weight";
            Object tmp_object = summaryData.values.get(key);
            Number tmp_num = valueReader.readNumericData(tmp_object);
            if(tmp_num == null){
                hasAvgWeight = false;
                avgWeight = 0.0f;
            }
            else {
                hasAvgWeight = true;
                avgWeight = tmp_num.floatValue();
            }
            if(unitType == 1){
                avgWeight = (float)UnitFormatConverter.getPoundFromKg(avgWeight);
            }
        }

        // The list and arrays are rebuilt only for a non-empty record list; a null or empty one
        // leaves the previous entries in place.
        ArrayList<StatisticsData> statsDataList = data.statisticsDataList;
        if(statsDataList != null && statsDataList.size() > 0) {
            weightListItems.clear();
            for(int index = 0; index < statsDataList.size(); index++) {
                StatisticsData record = statsDataList.get(index);
                if (record != null) {
                    // A record is marked invalid when its values are empty or lack avg_weight; it
                    // is still listed, with zero weight.
                    boolean isInvalid = false;
                    if (record.values != null && record.values.size() > 0) {
                        String key = "avg_weight";
                        Object tmp_object = record.values.get(key);
                        Number tmp_num = valueReader.readNumericData(tmp_object);
                        if (tmp_num == null) {
                            isInvalid = true;
                            Weights[index] = 0.0f;
                        } else {
                            // Only ever set to true here; resetData is what clears it.
                            hasWeightRecords = true;
                            Weights[index] = tmp_num.floatValue();
                        }
                        if(unitType == 1){
                            Weights[index] = (float)UnitFormatConverter.getPoundFromKg(Weights[index]);
                        }

                        // A missing BMI becomes 0.0f but does not mark the record invalid.
                        key = "avg_bmi";
                        tmp_object = record.values.get(key);
                        tmp_num = valueReader.readNumericData(tmp_object);
                        if (tmp_num == null) {
                            BMIs[index] = 0.0f;
                        } else {
                            BMIs[index] = tmp_num.floatValue();
                        }
                    } else {
                        isInvalid = true;
                        Weights[index] = 0.0f;
                        BMIs[index] = 0.0f;
                    }
                    // The record's end time becomes this slot's x position on both charts.
                    endtime[index] = record.endTime;
                    //Add DateTime and value to the weight list
                    Date datetime = new Date(record.startTime.getTime());
                    // "LLL" formats the record's start time as a standalone abbreviated month name
                    // in the default locale, used as the list label.
                    SimpleDateFormat sdf = new SimpleDateFormat("LLL");
                    String tmp = sdf.format(datetime);
                    WeightListItem weightitem = new WeightListItem(tmp, Weights[index], unitString, BMIs[index], isInvalid);

                    weightListItems.add(weightitem);

                    Log.i("WeightYearView", String.format("%s: avg_bmi: %.2f, avg_weight: %.2f", record.startTime.toString(), BMIs[index], Weights[index]));
                } else {
                    // A null record zeroes its slot but adds no list item and keeps the slot's
                    // previous end time.
                    Weights[index] = 0.0f;
                    BMIs[index] = 0.0f;
                }
            }
        }

        return true;
    }

    /**
     * Raw AsyncTask that also serves as the query callback: doInBackground hands itself to
     * DataCenter.getWeightData, and onCompleted receives the result.
     */
    class GetWeightData extends AsyncTask implements QueryResultsCallback {
        @Override
        protected Object doInBackground(Object[] params) {
            // Returns immediately with null; all work on the result happens in onCompleted.
            dataCenter.getWeightData(startTimestamp, endTimestamp, this);
            return null;
        }

        @Override
        public void onCompleted(Object results) {
            if(results != null && results instanceof WeightResultData){
                WeightResultData data = (WeightResultData)results;
                // The goal is stored unconverted for the add-weight screen and converted
                // separately into goalWeight for display.
                CurrentGoalMetric = data.latest_goalWeight;
                Log.i("WeightYearView", String.format("latest_goalWeight: %.1f", CurrentGoalMetric));
                goalWeight = CurrentGoalMetric;
                if (unitType == 1) {
                    goalWeight = (float)UnitFormatConverter.getPoundFromKg(goalWeight);
                }
            }

            // Requests a refresh whatever the result; with needReadWeightRecord already cleared it
            // renders, and if no goal arrived and goalWeight is still 0.0f, the profile goal is
            // used.
            sendRefreshDashboardRequest(true);
        }
    }
}
