/*
 * Shows one day's weight dashboard: the current weight, the goal, BMI and the weight-minus-goal
 * difference, with the weight field editable only when the displayed day is today. updateData
 * stores the summary's time range and sets needReadWeightRecord, and the next RefreshView locks
 * the UI and starts GetWeightData. Its onCompleted fills the kilogram values, converts them to
 * pounds when unitType is 1 and calls sendRefreshDashboardRequest(true); a later RefreshView, with
 * the flag now clear, unlocks the UI and writes the fields. When today has no record, the latest
 * stored values are shown and AddWeightRecord saves them as today's record; tapping the weight
 * field on today opens AddWeightActivity.
 */
package com.quanotra.mih.Controllers.Dashboard.Weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.DashboardView;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.StatisticsData;
import com.quanotra.mih.Models.Data.StatisticsResults;
import com.quanotra.mih.Models.Data.WeightResultData;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.DateUtils;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeightDayView extends DashboardView implements View.OnTouchListener
{
    String tag = getClass().getSimpleName();
    String unitString;

    ViewGroup vgWeight;
    ViewGroup vgGoal;
    EditText etCurrentWeightValue;
    TextView tvCurrentWeightUnit;
    TextView tvGoalText;
    EditText etCurrentGoalValue;
    TextView tvCurrentGoalUnit;
    TextView tvBMIValue;
    TextView tvProgressSignSymbol;
    TextView tvProgressValue;
    TextView tvProgressUnit;

    Timestamp startTimestamp;
    Timestamp endTimestamp;
    DataCenter dataCenter;
    boolean needReadWeightRecord;
    boolean hasWeightRecord;
    /**
     * Set only by onCompleted when today has no record of its own; RefreshView then starts one
     * AddWeightRecord and clears it, so each query result triggers at most one automatic add.
     */
    boolean needAutoAddRecord;              // Used for check today.

    int userAge;
    float userHeight;
    int userGender;
    float userWeight;

    /**
     * The Metric fields hold kilograms as read from the data center and are what gets saved or
     * passed on; CurrentWeight and CurrentGoal hold display units, and progress is their
     * difference in display units.
     */
    float CurrentWeightMetric;
    float CurrentGoalMetric;
    float BMI;
    float CurrentWeight;
    float CurrentGoal;
    float progress;

    public WeightDayView(Context context, View dashview)
    {
        super(context, dashview);

        vgWeight = (ViewGroup) dashview.findViewById(R.id.weight_day_weight_block);
        vgGoal = (ViewGroup)dashview.findViewById(R.id.weight_day_goal_block);
        etCurrentWeightValue = (EditText) dashview.findViewById(R.id.weight_day_current_weight_value);
        tvCurrentWeightUnit = (TextView) dashview.findViewById(R.id.weight_day_current_weight_unit);
        tvGoalText = (TextView) dashview.findViewById(R.id.weight_day_target_text);
        etCurrentGoalValue = (EditText) dashview.findViewById(R.id.weight_day_current_goal_value);
        // The goal field is made non-focusable here and enableEditing never changes it, so it only
        // displays the goal.
        etCurrentGoalValue.setFocusable(false);
        etCurrentGoalValue.setFocusableInTouchMode(false);
        etCurrentGoalValue.setCursorVisible(false);
        tvCurrentGoalUnit = (TextView) dashview.findViewById(R.id.weight_day_current_goal_unit);
        tvBMIValue = (TextView) dashview.findViewById(R.id.weight_day_bmi_value);
        tvProgressSignSymbol = (TextView) dashview.findViewById(R.id.weight_day_progress_sign);
        tvProgressValue = (TextView) dashview.findViewById(R.id.weight_day_progress_value);
        tvProgressUnit = (TextView) dashview.findViewById(R.id.weight_day_progress_unit);

        dataCenter = MyParameters.getInstance().getDataCenter();
        // Placeholder range at epoch 0 until updateData assigns the summary's start and end.
        startTimestamp = new Timestamp(0);
        endTimestamp = new Timestamp(0);

        // get setting data
        settingManager = MyParameters.getInstance().getProfileSettingMgr();
        // Profile values are read here and read again on every EnterView, so profile changes show
        // up on each entry.
        userHeight = settingManager.getSettingData().height;
        userWeight = settingManager.getSettingData().weight;
        userGender = settingManager.getSettingData().gender;
        userAge = CommonDefine.getAge(settingManager.getSettingData().birthYear);
    }

    public void EnterView()
    {
        super.EnterView();

        // prepare unit type
        if(unitType == 0) {
            // unitType comes from the base view; 0 selects the kilogram label and any other value
            // the pound label, while conversion elsewhere only happens for 1.
            unitString = context.getString(R.string.COMMON_UNIT_KG);
        }
        else {
            unitString = context.getString(R.string.COMMON_UNIT_POUND);
        }

        // get setting data
        userHeight = settingManager.getSettingData().height;
        userWeight = settingManager.getSettingData().weight;
        userGender = settingManager.getSettingData().gender;
        userAge = CommonDefine.getAge(settingManager.getSettingData().birthYear);

        // set unit string
        tvCurrentWeightUnit.setText(unitString);
        tvCurrentGoalUnit.setText(unitString);
        tvProgressUnit.setText(unitString);

        // check the input data can be editable or not. (Only Today's data can be editable)
        checkEditable();
    }

    String todayTimeString;
    String enddateTimeString;

    private void checkEditable()
    {
        // Comparing yyyyMMdd strings tests only the calendar day, so time of day is ignored; for
        // example, an enddate of today at 23:59 checked at 08:00 gives the same string and the
        // field is editable.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        todayTimeString  = sdf1.format(Calendar.getInstance().getTime());
        enddateTimeString = sdf1.format(enddate);

        if(enddateTimeString.equals(todayTimeString)) {
            // Today
            vgWeight.setBackground(context.getResources().getDrawable(R.drawable.bg_weight01));
            vgGoal.setBackground(context.getResources().getDrawable(R.drawable.bg_weight01));
            tvGoalText.setText(context.getString(R.string.DASHBOARD_CURRENT_GOAL));
            // Make the editable.
            enableEditing();
        }
        else {
            // Not today. Not editable.
            disableEditing();
            vgWeight.setBackground(context.getResources().getDrawable(R.drawable.bg_weight03));
            vgGoal.setBackground(context.getResources().getDrawable(R.drawable.bg_weight03));
            tvGoalText.setText(context.getString(R.string.DASHBOARD_TARGET));
        }
    }

    private void disableEditing()
    {
        etCurrentWeightValue.setFocusable(false);
        etCurrentWeightValue.setFocusableInTouchMode(false);
        etCurrentWeightValue.setEnabled(false);
        etCurrentWeightValue.setCursorVisible(false);
        etCurrentWeightValue.setOnTouchListener(null);
    }

    private void enableEditing()
    {
        etCurrentWeightValue.setEnabled(true);
        etCurrentWeightValue.setFocusableInTouchMode(true);
        // Because onTouch returns true, the EditText's own touch handling does not run, so a tap
        // opens AddWeightActivity instead of editing text in place.
        etCurrentWeightValue.setOnTouchListener(this);
        etCurrentWeightValue.requestFocus();
        etCurrentWeightValue.setCursorVisible(true);                    // show cursor.

        // Puts the cursor after the existing text; for "72.5" the length is 4, so the cursor goes
        // to position 4.
        int position = etCurrentWeightValue.getText().length();
        etCurrentWeightValue.setSelection(position);                    // Set cursor at the end.
    }

    private void resetData()
    {
        // Clearing needReadWeightRecord drops any pending query, so a reset view shows
        // placeholders until updateData runs again.
        needReadWeightRecord = false;
        hasWeightRecord = false;

        startTimestamp.setTime(0);
        endTimestamp.setTime(0);

        CurrentWeight = 0;
        CurrentWeightMetric = 0;
        CurrentGoal = 0;
        CurrentGoalMetric = 0;
        BMI = 0;
        progress = 0;
        needAutoAddRecord = false;
    }

    public void ResetView()
    {
        super.ResetView();
        resetData();

        // With CurrentGoal reset to 0, a refresh that follows without new data writes "0.0" into
        // the goal field.
        etCurrentWeightValue.setText("");
        etCurrentGoalValue.setText("");
        tvBMIValue.setText("--");
        tvProgressSignSymbol.setVisibility(View.GONE);
        tvProgressValue.setText("--");

        // Re-applies the today-or-past styling for the current enddate after the reset.
        checkEditable();
    }

    public void RefreshView()
    {
        super.RefreshView();

        // Refresh runs in two phases: first the query starts with the UI locked, then, once the
        // result has arrived, the UI is unlocked and the fields are written.
        if(needReadWeightRecord) {
            // Cleared before the task starts so a second RefreshView arriving before the result
            // does not launch another query.
            needReadWeightRecord = false;

            // refresh count data.
            DashboardActivity.setUIToWait(context, true, tag);              // lock UI
            GetWeightData getWeightDataTask = new GetWeightData();
            //  doInBackground will return data to onCompleted.
            getWeightDataTask.execute(startTimestamp, endTimestamp);
        }
        else {
            DashboardActivity.setUIToWait(context, false, tag);             // unlock UI

            // show data
            if(hasWeightRecord) {
                etCurrentWeightValue.setText(String.format("%.1f", CurrentWeight));
                tvBMIValue.setText(String.format("%.1f", BMI));
                // The sign is shown in its own view and the value as an absolute number; for
                // example, progress -2.34 shows "-" and "2.3", and 0 hides the sign and shows "0".
                if(progress> 0) {
                    tvProgressSignSymbol.setText("+");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                }
                else if(progress< 0) {
                    tvProgressSignSymbol.setText("-");
                    tvProgressSignSymbol.setVisibility(View.VISIBLE);
                    tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
                }
                else {
                    tvProgressSignSymbol.setVisibility(View.GONE);
                    tvProgressValue.setText(String.format("%.0f", Math.abs(progress)));
                }
            }
            else {
                etCurrentWeightValue.setText("");
                tvBMIValue.setText("--");
                tvProgressSignSymbol.setVisibility(View.GONE);
                tvProgressValue.setText("--");
            }

            // Written even without a record, so the goal shows either the latest stored goal from
            // the query or 0.0 after a reset.
            etCurrentGoalValue.setText(String.format("%.1f", CurrentGoal));

            // Auto-add also requires enddate to still be today when the data is displayed; it
            // saves the kilogram values, not the display values.
            if(DateUtils.isToday(enddate) && needAutoAddRecord) {
                Log.d(tag, "Add weight record automatically.");

                // add weight scale record for today with the latest weight and goal
                AddWeightRecord task = new AddWeightRecord(context, CurrentWeightMetric, CurrentGoalMetric);
                task.execute();
                needAutoAddRecord = false;
            }

            checkEditable();
        }
    }

    /**
     * Does not query anything itself; the read happens on the next RefreshView, and the method
     * returns true even when summaryData is null and nothing changes.
     */
    public boolean updateData(StatisticsResults results)
    {
        super.updateData(results);

        StatisticsData summary = results.summaryData;
        if(summary != null) {
            startTimestamp = summary.startTime;
            endTimestamp = summary.endTime;
            needReadWeightRecord = true;
        }

        return true;
    }

    /**
     * doInBackground returns null; results arrive only through onCompleted, because the task
     * passes itself to getWeightData as the callback.
     */
    class GetWeightData extends AsyncTask<Object, Integer, Object> implements QueryResultsCallback
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            Timestamp start = (Timestamp) params[0];
            Timestamp end = (Timestamp) params[1];

            dataCenter.getWeightData(start, end, this);
            return null;
        }

        @Override
        public void onCompleted(Object obj)
        {
            // Flags are cleared first; if obj is null or another type, only they change, so
            // weight, BMI and progress show dashes and the goal keeps its previous value.
            hasWeightRecord = false;
            needAutoAddRecord = false;
            if(obj != null && obj instanceof WeightResultData) {
                // A day counts as having a record only when the weight, BMI and goal lists are all
                // non-empty; otherwise the fallback branch below runs.
                WeightResultData data = (WeightResultData) obj;

                // refresh data
                if(data.weightList != null && data.weightList.size() > 0 &&
                        data.bmiList != null && data.bmiList.size() > 0 &&
                        data.goalWeightList != null && data.goalWeightList.size() > 0) {
                    hasWeightRecord = true;

                    try {
                        // Weight, BMI and goal come from the last entry of their lists.
                        CurrentWeightMetric = data.weightList.get(data.weightList.size() - 1).value.floatValue();
                        BMI = data.bmiList.get(data.bmiList.size() - 1).value.floatValue();

                        int index = data.goalWeightList.size() - 1;
                        CurrentGoalMetric = data.goalWeightList.get(index).value.floatValue();
                    }
                    catch (IndexOutOfBoundsException e) {
                        // On failure the weight is hidden but the goal still comes from
                        // latest_goalWeight, and the conversion below still runs with a weight of
                        // 0.
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        hasWeightRecord = false;
                        CurrentWeightMetric = 0;
                        BMI = 0;
                        CurrentGoalMetric = data.latest_goalWeight;
                    }

                    // The Metric values stay in kilograms for saving and for the GoalWeight extra;
                    // only the display values are converted.
                    if(unitType == 1) {
                        CurrentWeight = (float) UnitFormatConverter.getPoundFromKg(CurrentWeightMetric);
                        CurrentGoal = (float) UnitFormatConverter.getPoundFromKg(CurrentGoalMetric);
                    }
                    else {
                        CurrentWeight = CurrentWeightMetric;
                        CurrentGoal = CurrentGoalMetric;
                    }
                    // For example, a weight of 70.0 and a goal of 65.0 give a progress of 5.0,
                    // shown as "+" and "5.0".
                    progress = CurrentWeight - CurrentGoal;
                }
                else {
                    // For today, the latest stored weight, BMI and goal stand in for the missing
                    // record and are flagged to be saved as today's record.
                    if(DateUtils.isToday(enddate)) {
                        // today don't have data -> show the latest weight with current
                        hasWeightRecord = true;
                        needAutoAddRecord = true;

                        CurrentWeightMetric = data.latest_weight;
                        BMI = data.latest_bmi;
                        CurrentGoalMetric = data.latest_goalWeight;

                        if(unitType == 1) {
                            CurrentWeight = (float) UnitFormatConverter.getPoundFromKg(CurrentWeightMetric);
                            CurrentGoal = (float) UnitFormatConverter.getPoundFromKg(CurrentGoalMetric);
                        }
                        else {
                            CurrentWeight = CurrentWeightMetric;
                            CurrentGoal = CurrentGoalMetric;
                        }
                        progress = CurrentWeight - CurrentGoal;
                    }
                    else {
                        // clear data
                        hasWeightRecord = false;
                        // A past day without a record shows no weight but keeps the latest goal,
                        // so the goal field is not blank; progress is not recomputed, but it stays
                        // hidden.
                        CurrentWeightMetric = 0;
                        BMI = 0;
                        CurrentGoalMetric = data.latest_goalWeight;

                        // A weight of 0 is the same in either unit, so only the goal needs
                        // conversion.
                        CurrentWeight = CurrentWeightMetric;
                        if(unitType == 1) {
                            CurrentGoal = (float) UnitFormatConverter.getPoundFromKg(CurrentGoalMetric);
                        }
                        else {
                            CurrentGoal = CurrentGoalMetric;
                        }
                    }
                }
            }

            // Refresh View
            sendRefreshDashboardRequest(true);
        }
    }

    /**
     * Saves a weight record stamped with the current time from kilogram weight and goal values; it
     * is started only when enddate is today, and it does nothing if the setting manager, data
     * center or profile data is null.
     */
    class AddWeightRecord extends AsyncTask<Object, Integer, Object>
    {
        Context mContext = null;
        float mUserWeightMetric = 0.0f;
        float mUserGoalMetric = 0.0f;

        public AddWeightRecord(Context context, float weight, float goal)
        {
            mContext = context;
            mUserWeightMetric = weight;
            mUserGoalMetric = goal;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            //get setting data
            SettingManager settingManager = MyParameters.getInstance().getProfileSettingMgr();
            DataCenter dataCenter = MyParameters.getInstance().getDataCenter();
            if(settingManager != null && dataCenter != null) {
                MioProfileSettingData data = settingManager.getSettingData();
                if(data != null) {
                    int userProfileGender = data.gender;
                    int userProfileAge = CommonDefine.getAge(data.birthYear);
                    float userProfileHeight = data.height;
                    // BMI takes the height as stored in the profile, while the basal value gets it
                    // multiplied by 100 as centimetres.
                    float BMI = CommonDefine.calculateBMI(mUserWeightMetric, userProfileHeight);
                    float height_cm = userProfileHeight * 100;
                    float Basal = CommonDefine.calculateBasalMet(mUserWeightMetric, height_cm, userProfileAge, userProfileGender);

                    // add weight scale record
                    Timestamp ts = new Timestamp(System.currentTimeMillis());
                    dataCenter.addWeightScaleRecord(ts, mUserWeightMetric, mUserGoalMetric, Basal, BMI);
                }
            }

            return null;
        }
    }

    /**
     * Only the weight field is handled, and only on ACTION_DOWN, so one tap opens the add screen
     * once rather than again on move or up. The goal is passed in kilograms as "GoalWeight", and
     * true is returned for every event, which consumes it.
     */
    public boolean onTouch(View view, MotionEvent e)
    {
        int Id = view.getId();
        int action = e.getAction();

        switch(Id) {
            case R.id.weight_day_current_weight_value:
                if(action == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(context, AddWeightActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("GoalWeight", CurrentGoalMetric);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
        }

        return true;
    }

}
