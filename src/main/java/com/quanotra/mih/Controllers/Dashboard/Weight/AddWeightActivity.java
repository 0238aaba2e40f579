/*
 * Runs the screen for editing today's weight and goal weight. onResume loads the profile settings,
 * fills in default values and starts a background query for today's weight data. The query
 * callback stores the results in the shared Current*, BMI and progress fields, then sends a
 * broadcast; the registered receiver handles it by clearing the wait state and filling the fields.
 * While the user types, one text watcher parses both fields and redraws BMI and progress. Pressing
 * back, or the toolbar arrow, saves a record only when both inputs are valid and differ from the
 * loaded values.
 */
package com.quanotra.mih.Controllers.Dashboard.Weight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.WeightResultData;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AddWeightActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    DataCenter dataCenter;
    SettingManager settingManager;

    private String TAG = getClass().getSimpleName();
    /**
     * The same string is sent by getWeightData and filtered by DataReadyReceiver, so the two must
     * stay equal or the view never refreshes.
     */
    String actionRefreshView = "Controller.Dashboard.Weight.AddWeight.RefreshView";

    /**
     * Picks which end of the day gettimestamp builds for the query range.
     */
    private enum TimePoint {START_OF_DAY, END_OF_DAY}

    IntentFilter intentFilter;
    DataReadyReceiver dataReadyReceiver;

    /**
     * Five characters fit the widest allowed values, such as "250.0" or "551.1".
     */
    private static final int MAX_INPUT_LENGTH = 5;
    /**
     * The kilogram limits are checked inclusively in isWeightValueInAllowedRange; the imperial
     * pair below is used when unitType is 1.
     */
    private static final float WEIGHT_MAXIMUM = 250.0f;
    private static final float WEIGHT_MINIMUM = 10.0f;
    private static final float WEIGHT_MAXIMUM_IMPERIAL = 551.1f;
    private static final float WEIGHT_MINIMUM_IMPERIAL = 22.0f;

    // User Profile value
    int unitType;
    String unitString;
    float userProfileHeight;
    float userProfileWeight;
    int userProfileGender;
    int userProfileAge;

    /**
     * Held in the display unit, which is pounds when unitType is 1, so it can be compared directly
     * with the text in the fields.
     */
    float CurrentWeight;
    float CurrentGoal;
    float BMI;
    /**
     * Weight minus goal in the display unit; its sign picks the symbol shown by
     * refreshBMIandProgress.
     */
    float progress;
    // Edited value
    float modifiedWeight;
    /**
     * Kilogram twin of modifiedWeight, used for BMI and for the stored record; it is 0 when the
     * input is invalid.
     */
    float modifiedWeightMetric;
    float modifiedGoal;
    float modifiedGoalMetric;
    /**
     * Set on each parse; BMI needs the weight flag, while progress and saving need both flags.
     */
    boolean isInputWeightValid;
    boolean isInputGoalValid;

    // Check if any values is modified.
    boolean isValuesModified;

    /**
     * Read from the "GoalWeight" intent extra and defaults to 0 when the extra is absent.
     */
    float CurrentGoalMetric;

    EditText etCurrentWeightValue;
    TextView tvCurrentWeightUnit;
    EditText etCurrentGoalValue;
    TextView tvCurrentGoalUnit;
    TextView tvBMIValue;
    TextView tvProgressSignSymbol;
    TextView tvProgressValue;
    TextView tvProgressUnit;

    TextWatcher watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CurrentGoalMetric = getIntent().getFloatExtra("GoalWeight", 0.0f);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(getString(R.string.DASHBOARD_EDIT_TODAY_WEIGHT));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etCurrentWeightValue = (EditText) findViewById(R.id.weight_day_current_weight_value);
        etCurrentWeightValue.setFocusableInTouchMode(true);
        etCurrentWeightValue.setOnEditorActionListener(this);
        // Replacing the filters array caps typed input at MAX_INPUT_LENGTH characters.
        etCurrentWeightValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        tvCurrentWeightUnit = (TextView) findViewById(R.id.weight_day_current_weight_unit);

        etCurrentGoalValue = (EditText) findViewById(R.id.weight_day_current_goal_value);
        etCurrentGoalValue.setFocusableInTouchMode(true);
        etCurrentGoalValue.setOnEditorActionListener(this);
        etCurrentGoalValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        tvCurrentGoalUnit = (TextView) findViewById(R.id.weight_day_current_goal_unit);

        tvBMIValue = (TextView) findViewById(R.id.weight_day_bmi_value);
        tvProgressSignSymbol = (TextView) findViewById(R.id.weight_day_progress_sign);
        tvProgressValue = (TextView) findViewById(R.id.weight_day_progress_value);
        tvProgressUnit = (TextView) findViewById(R.id.weight_day_progress_unit);

        // One watcher instance serves both fields, so an edit in either field re-parses both
        // values.
        if (null == watcher) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Redraws only when the parsed numbers changed. BMI uses the kilogram weight,
                    // while progress stays in display units.
                    if (isEditedValuesModified()) {
                        BMI = CommonDefine.calculateBMI(modifiedWeightMetric, userProfileHeight);
                        progress = modifiedWeight - modifiedGoal;
                        refreshBMIandProgress();
                    }
                }
            };
        }
        etCurrentWeightValue.addTextChangedListener(watcher);
        etCurrentGoalValue.addTextChangedListener(watcher);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Remove last page's content.
        ResetView();

        // Initialize User Profile parameter holder.
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        dataCenter = MyParameters.getInstance().getDataCenter();
        unitType = settingManager.getSettingData().unitType;
        // Any value other than 0 selects the pound label, but conversions below happen only when
        // unitType is 1.
        if (0 == unitType) {
            // kg
            unitString = getString(R.string.COMMON_UNIT_KG);
        } else {
            // 1: Pound
            unitString = getString(R.string.COMMON_UNIT_POUND);
        }

        userProfileHeight = settingManager.getSettingData().height;
        userProfileWeight = settingManager.getSettingData().weight;
        userProfileGender = settingManager.getSettingData().gender;
        userProfileAge = CommonDefine.getAge(settingManager.getSettingData().birthYear);

        CurrentWeight = userProfileWeight;
        if (0.0f == CurrentGoal) { // no goal weight yet, then generate default goal weight.
            // The default goal is computed in kilograms, like the profile values, before any pound
            // conversion.
            CurrentGoal = CommonDefine.calculateCurrentGoal(userProfileHeight, userProfileGender);
        }

        // BMI is computed from the kilogram profile weight before CurrentWeight is converted, so
        // this step must stay above the conversion.
        BMI = CommonDefine.calculateBMI(userProfileWeight, userProfileHeight);

        if (1 == unitType) { // pound
            CurrentWeight = (float) UnitFormatConverter.getPoundFromKg(CurrentWeight);
            CurrentGoal = (float) UnitFormatConverter.getPoundFromKg(CurrentGoal);
        }
        progress = CurrentWeight - CurrentGoal;

        // initialize result values
        isInputWeightValid = true;
        isInputGoalValid = true;
        isValuesModified = false;

        // The receiver and filter are built once and reused; each registration here is paired with
        // the unregister in onPause.
        if (null == dataReadyReceiver) {
            dataReadyReceiver = new DataReadyReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction(actionRefreshView);
        }
        registerReceiver(dataReadyReceiver, intentFilter);

        // The wait state is cleared only by DataReadyReceiver once the broadcast arrives.
        CommonDefine.setUIToWait(this, true);
        getWeightData getWeightData = new getWeightData();
        getWeightData.execute();

        // Focuses the weight field and forces the soft keyboard open so typing can start at once.
        etCurrentWeightValue.requestFocusFromTouch();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(dataReadyReceiver);

        hideKeyboard(this, etCurrentWeightValue);
        hideKeyboard(this, etCurrentGoalValue);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(this, etCurrentWeightValue);
        hideKeyboard(this, etCurrentGoalValue);

        // Add Weight Record to database.
        AddWeightRecord();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        switch (item.getItemId()) {
            // The toolbar arrow goes through onBackPressed, so it saves exactly as the back key
            // does.
            case android.R.id.home:
                onBackPressed();
                bRet = true;
                break;
            default:
                break;
        }
        return bRet;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean bReturn = false;
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            int Id = v.getId();
            switch (Id) {
                case R.id.weight_day_current_weight_value:
                case R.id.weight_day_current_goal_value:
                    hideKeyboard(this, etCurrentWeightValue);
                    hideKeyboard(this, etCurrentGoalValue);
                    break;
                default:
                    break;
            }
        }
        return bReturn;
    }

    /**
     * Parses both fields and returns true when either number differs from the last parsed pair,
     * storing the new pair. Separately it sets isValuesModified by comparing with the loaded
     * values rounded as displayed. For example, a loaded 70.04 kg is shown as "70.0", and typing
     * 70.0 leaves isValuesModified false.
     */
    private boolean isEditedValuesModified() {
        boolean bRet = false;
        // Uses the default locale, which matches the separator written by String.format in
        // refreshWeightAndGoal.
        NumberFormat numberFormat = NumberFormat.getInstance();

        // Weight Value
        float newWeight = 0.0f;
        float newWeightMetric = 0.0f;
        String tmpStrNewWeight = etCurrentWeightValue.getText().toString().trim();
        // An empty or out-of-range entry skips parsing, so newWeight stays 0 and the flag is
        // cleared.
        if (tmpStrNewWeight.length() > 0 && isWeightValueInAllowedRange(tmpStrNewWeight)) {
            try {
                Number number = numberFormat.parse(tmpStrNewWeight);
                newWeight = number.floatValue();
                isInputWeightValid = true;
            } catch (ParseException ex) {
                ex.printStackTrace();
                isInputWeightValid = false;
            }
        } else { // If input is empty or out of range, or is invalid, set BMI and  Progress as --
            isInputWeightValid = false;
        }
        // An invalid entry converts 0, so the kilogram value is 0 as well.
        if (1 == unitType) {
            newWeightMetric = (float) UnitFormatConverter.getKgFromPound(newWeight);
        } else {
            newWeightMetric = newWeight;
        }

        // Goal Weight Value
        float newGoal = 0.0f;
        float newGoalMetric = 0.0f;
        String tmpStrNewGoal = etCurrentGoalValue.getText().toString().trim();
        if (tmpStrNewGoal.length() > 0 && isWeightValueInAllowedRange(tmpStrNewGoal)) {
            try {
                Number number = numberFormat.parse(tmpStrNewGoal);
                newGoal = number.floatValue();
                isInputGoalValid = true;
            } catch (ParseException ex) {
                ex.printStackTrace();
                isInputGoalValid = false;
            }
        } else {
            isInputGoalValid = false;
        }
        if (1 == unitType) {
            newGoalMetric = (float) UnitFormatConverter.getKgFromPound(newGoal);
        } else {
            newGoalMetric = newGoal;
        }

        // if user input value might be modified, recalculate BMI and Progress.
        if (newWeight != modifiedWeight || newGoal != modifiedGoal) {
            bRet = true;
            modifiedWeight = newWeight;
            modifiedWeightMetric = newWeightMetric;
            modifiedGoal = newGoal;
            modifiedGoalMetric = newGoalMetric;
        }

        // if user input value changed, mark for update.
        if (newWeight == roundToDisplayed(CurrentWeight) && newGoal == roundToDisplayed(CurrentGoal)) {
            isValuesModified = false;
        } else {
            isValuesModified = true;
        }
        return bRet;
    }

    /**
     * Formats to one decimal and parses back with the same locale, giving the number the field
     * shows; for example, 154.32 becomes 154.3. If parsing fails, the raw value is returned.
     */
    private float roundToDisplayed(float value) {
        try {
            return NumberFormat.getInstance().parse(String.format("%.1f", value)).floatValue();
        } catch (ParseException ex) {
            return value;
        }
    }

    /**
     * Picks the limits by unit and accepts only values inside them inclusively; text that cannot
     * be parsed returns false.
     */
    private boolean isWeightValueInAllowedRange(String StrWeight) {
        boolean bRet = false;
        float tmpMax;
        float tmpMin;

        if (1 == unitType) { // pound
            tmpMax = WEIGHT_MAXIMUM_IMPERIAL;
            tmpMin = WEIGHT_MINIMUM_IMPERIAL;
        } else { // kg
            tmpMax = WEIGHT_MAXIMUM;
            tmpMin = WEIGHT_MINIMUM;
        }

        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            Number number = numberFormat.parse(StrWeight);
            float tmpWeight = number.floatValue();
            if (tmpWeight >= tmpMin && tmpWeight <= tmpMax) {
                bRet = true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return bRet;
    }

    /**
     * Saves only when both inputs parsed inside range and differ from the loaded values. BMI and
     * basal are recomputed from the kilogram values, and the record is stamped with the current
     * time.
     */
    private void AddWeightRecord() {
        // Call Data Center to update Weight only when user press "BACK" button.
        if (isInputWeightValid && isInputGoalValid && isValuesModified) {
            BMI = CommonDefine.calculateBMI(modifiedWeightMetric, userProfileHeight);
            // Height is passed multiplied by 100; for example, a stored 1.7 becomes 170.
            float basal = CommonDefine.calculateBasalMet(modifiedWeightMetric, (userProfileHeight * 100), userProfileAge, userProfileGender);
            Timestamp currentTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
            // Call DataCenter addWeightScaleRecord() function
            dataCenter.addWeightScaleRecord(currentTime, modifiedWeightMetric, modifiedGoalMetric, basal, BMI);
            Log.i(TAG, "Weight and/or Goal is updated and value is valid. Call DataCenter to update.");
        } else {
            Log.i(TAG, "Weight and/or Goal is not updated, or may be updated but value is invalid.");
        }
    }

    /**
     * Zeroes the loaded and edited values so nothing from a previous visit survives a resume.
     */
    private void resetData() {
        CurrentWeight = 0.0f;
        CurrentGoal = 0.0f;

        BMI = 0.0f;
        progress = 0.0f;

        modifiedWeight = 0.0f;
        modifiedWeightMetric = 0.0f;
        modifiedGoal = 0.0f;
        modifiedGoalMetric = 0.0f;
    }

    /**
     * Clears both fields and shows "--" placeholders until the loaded data arrives.
     */
    public void ResetView() {
        resetData();
        etCurrentWeightValue.setText("");
        etCurrentGoalValue.setText("");

        tvBMIValue.setText("--");
        tvProgressSignSymbol.setVisibility(View.GONE);
        tvProgressValue.setText("--");
        tvProgressUnit.setText(unitString);
    }

    /**
     * Fills the fields with the loaded values; each setText fires the watcher, which parses the
     * new text. The cursors then move to the end of each field, and the keyboard is raised again.
     */
    public void RefreshView() {
        refreshWeightAndGoal();
        refreshBMIandProgress();

        etCurrentWeightValue.setCursorVisible(true);
        etCurrentWeightValue.setSelection(etCurrentWeightValue.getText().length());

        etCurrentGoalValue.setCursorVisible(true);
        etCurrentGoalValue.setSelection(etCurrentGoalValue.getText().length());

        etCurrentWeightValue.requestFocusFromTouch();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void refreshWeightAndGoal() {
        // The value is shown with one decimal, so any extra precision is rounded away in the
        // field.
        etCurrentWeightValue.setText(String.format("%.1f", CurrentWeight));
        tvCurrentWeightUnit.setText(unitString);

        etCurrentGoalValue.setText(String.format("%.1f", CurrentGoal));
        tvCurrentGoalUnit.setText(unitString);
    }

    /**
     * BMI needs a valid weight, and progress needs both inputs to be valid. The sign is shown
     * separately from the absolute value: 3.4 shows "+" and "3.4", -2.0 shows "-" and "2.0", and
     * exactly 0 shows "0" with no sign.
     */
    private void refreshBMIandProgress() {
        if (isInputWeightValid) {
            tvBMIValue.setText(String.format("%.1f", BMI));
        } else {
            tvBMIValue.setText("--");
        }

        if (isInputWeightValid && isInputGoalValid) {
            if (progress > 0.0f) {
                tvProgressSignSymbol.setText("+");
                tvProgressSignSymbol.setVisibility(View.VISIBLE);
                tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
            } else if (progress < 0.0f) {
                tvProgressSignSymbol.setText("-");
                tvProgressSignSymbol.setVisibility(View.VISIBLE);
                tvProgressValue.setText(String.format("%.1f", Math.abs(progress)));
            } else {
                tvProgressSignSymbol.setVisibility(View.GONE);
                tvProgressValue.setText(String.format("%.0f", Math.abs(progress)));
            }
        } else {
            tvProgressSignSymbol.setVisibility(View.GONE);
            tvProgressValue.setText("--");
        }
        tvProgressUnit.setText(unitString);
    }

    /**
     * Hides the keyboard only when the input method is active and the field is not null; any
     * exception is printed and ignored.
     */
    private void hideKeyboard(Context context, EditText edit) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            boolean bIsOpen = imm.isActive();
            if (bIsOpen) {
                if (null != edit) {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries today's records off the UI thread and passes itself as the callback; the result
     * comes through onCompleted, not through the return value of doInBackground.
     */
    private class getWeightData extends AsyncTask<Object, Void, Object> implements QueryResultsCallback {
        @Override
        protected Object doInBackground(Object[] params) {
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            // Start and end bound the current calendar day in the default time zone.
            Timestamp startstamp = gettimestamp(now, TimePoint.START_OF_DAY);
            Timestamp endstamp = gettimestamp(now, TimePoint.END_OF_DAY);
            dataCenter.getWeightData(startstamp, endstamp, this);
            return null;
        }

        @Override
        public void onCompleted(Object results) {
            // A null or unexpected result keeps the defaults set in onResume. The broadcast below
            // is still sent, so the wait state is always cleared.
            if (null != results && results instanceof WeightResultData) {
                WeightResultData data = (WeightResultData) results;
                // Stored values are in kilograms and are converted for pound users, as in
                // onResume.
                CurrentWeight = data.latest_weight;
                CurrentGoal = data.latest_goalWeight;
                if (1 == unitType) { // pound
                    CurrentWeight = (float) UnitFormatConverter.getPoundFromKg(CurrentWeight);
                    CurrentGoal = (float) UnitFormatConverter.getPoundFromKg(CurrentGoal);
                }
                // Seeding the modified values with the loaded ones means the text set by
                // RefreshView is not seen as a new edit. When rounding to one decimal changes the
                // number, BMI and progress are redrawn, but the record is not saved.
                modifiedWeight = CurrentWeight;
                modifiedGoal = CurrentGoal;
                // BMI is taken from the stored record rather than recomputed.
                BMI = data.latest_bmi;
                progress = CurrentWeight - CurrentGoal;
            }

            // The refresh goes through a broadcast, so RefreshView runs in the receiver and not in
            // this callback.
            Intent intent = new Intent();
            intent.setAction(actionRefreshView);
            sendBroadcast(intent);
        }
    }

    /**
     * Only hour, minute and second are set, so the milliseconds of the given date remain; for
     * example, 14:30:12.345 yields 00:00:00.345 and 23:59:59.345.
     */
    private Timestamp gettimestamp(Date date, TimePoint time_point) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        if (time_point == TimePoint.START_OF_DAY) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        Timestamp timestamp = new Timestamp(cal.getTime().getTime());
        return timestamp;
    }

    /**
     * Handles only the refresh action: it clears the wait state set in onResume, then fills the
     * view with the loaded data.
     */
    private class DataReadyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(actionRefreshView)) {
                CommonDefine.setUIToWait(context, false);
                RefreshView();
            }
        }
    }
}
