/*
 * Lets the user edit their profile: birth year, gender, height, weight, maximum heart rate and
 * five heart-rate-zone percentages, with a running estimate of daily calories. Each init method
 * wires a title button that opens its picker panel and closes the others, loads the stored value
 * from the profile into one or more NumberPickers with range checks, and adds listeners that keep
 * a display EditText's hint in step with the picker. The hints, together with mHeight in
 * centimetres and mWeight in kilograms, are the working state: calculateCalories and
 * saveProfileSettingDetail both read them back rather than the pickers. The Done button writes
 * that state into the profile object and saves it, then goes on to the activity-level step during
 * sign-up or brings another screen to the front.
 */
package com.quanotra.mih.Controllers.Others.Profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.DailyGoal.ActivityLevelActivity;
import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.Bool;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the current values as EditText hints and edits them through inline NumberPicker panels; at
 * most one panel is open at a time.
 */
public class ProfileDetailActivity extends AppCompatActivity {

    SimpleTitleBar mTitleBar;
    ScrollView mScroll;

    Button mBtnDone;

    EditText mET_Birthday;
    NumberPicker  mYearPicker;
    Button mBirthBar;

    /**
     * Zone boundaries as percentages in 0..100. The updateHrzPickerNValue methods keep them
     * ascending left to right.
     */
    NumberPicker mHRZNumPciker1;
    NumberPicker mHRZNumPciker2;
    NumberPicker mHRZNumPciker3;
    NumberPicker mHRZNumPciker4;
    NumberPicker mHRZNumPciker5;

    /**
     * Last scroll state reported by each zone picker. Each starts at 0, which is
     * SCROLL_STATE_IDLE, so value changes take effect at once until a picker starts a fling or
     * touch scroll.
     */
    int mScrollStatePicker1;
    int mScrollStatePicker2;
    int mScrollStatePicker3;
    int mScrollStatePicker4;
    int mScrollStatePicker5;

    EditText mET_MaxHR;
    NumberPicker mMaxHRNumPicker;
    Button mMaxHRBar;

    EditText mET_Height;
    EditText mET_HRZone;
    EditText mET_Weight;

    NumberPicker mHeightIntegerPicker;
    NumberPicker mHeightFractionPicker;

    NumberPicker mWeightIntegerPicker;
    NumberPicker mWeightFractionPicker;

    EditText mET_Gender;
    Button mGenderBar;

    Button mHeightBar;
    Button mHRZoneBar;
    Button mWeightBar;

    LinearLayout mBirthDatePicker;
    LinearLayout mMaxHRPicker;
    LinearLayout mHeightPicker;
    LinearLayout mWeightPicker;
    RelativeLayout mHRZonePicker;
    /**
     * Profile object loaded in onCreate. The init methods write corrected values back into it when
     * stored values are out of range, and the Done button fills it before saving.
     */
    MioProfileSettingData mProfile;
    /**
     * Height in whole centimetres, truncated. In imperial mode it is recomputed from feet and
     * inches on every picker change.
     */
    int mHeight;
    /**
     * Weight in kilograms. In imperial mode it is converted from the pound pickers, so it is never
     * stored in pounds.
     */
    float mWeight;

    RelativeLayout mll_scroll;

    String mFirstName;
    String mLastName;

    /**
     * True when the screen is opened during sign-up. It changes the Done label, what Done does,
     * and whether the profile is marked private.
     */
    boolean bFromLogin = false;

    /**
     * Lets anonymous listeners pass this activity as the Intent context.
     */
    ProfileDetailActivity pda;

    /**
     * Labels shown by the weight fraction picker for its values 0..9. The picker still returns the
     * raw index, so 7 means .7.
     */
    private final String[] WeightFraction = {
            ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, including those inside
        // the init methods.
        setContentView(R.layout.activity_profile_detail);

        //setup title bar
        mTitleBar = (SimpleTitleBar) findViewById(R.id.tb_profile_setting);
        mTitleBar.setTitle(getResources().getString(R.string.OTHERS_TITLE_PROFILESETTING));
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileDetailActivity.this.finish();
            }
        });

        mScroll = (ScrollView) findViewById(R.id.maincontent);
        mll_scroll = (RelativeLayout) findViewById(R.id.ll_scrollview);

        // All init methods and the save step read from and write to this one object.
        mProfile = MyParameters.getInstance().getProfileSettingMgr().getSettingData();

        // Both name extras are copied into the profile unchanged on save; if they are absent they
        // are null.
        bFromLogin = this.getIntent().getBooleanExtra("FromLogin", false);

        mFirstName = this.getIntent().getStringExtra("FirstName");
        mLastName =  this.getIntent().getStringExtra("LastName");

        pda = this;


        //initialize the control value
        //Birthday
        initBirthdayControl();

        //Gender
        mET_Gender = (EditText) findViewById(R.id.txt_gender_content);
        // Gender code 0 shows the male label; any other code shows the female label. The label
        // text is later compared with the male string to recover the code.
        String genderStr;
        if (mProfile.gender == 0)
            genderStr = this.getResources().getString(R.string.OTHERS_MALE);
        else
            genderStr = this.getResources().getString(R.string.OTHERS_FEMALE);
        mET_Gender.setHint(genderStr);

        mGenderBar = (Button) findViewById(R.id.btn_gender_title);

        // Choosing a gender in the dialog replaces this hint and recomputes calories.
        mGenderBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showGenderDialog();
            }


        });

        //height
        initHeightControl();

        //weight
        initWeightControl();

        //MaxHeartRate
        initMaxHeartRateControl();

        //heart rate zone
        initHeartRateZoneControl();


        //update calories
        calculateCalories();

        //DONE Button
        mBtnDone = (Button) findViewById(R.id.btn_done);
        // By this point every init method has run. calculateCalories, called just above, needs the
        // birthday and gender hints and both mHeight and mWeight, so it must stay after all of the
        // inits.
        if (bFromLogin) {
            mBtnDone.setText(this.getResources().getString(R.string.LOGIN_NEXT));
        } else {
            mBtnDone.setText(this.getResources().getString(R.string.OTHERS_DONE));
        }
        // Saving happens in both branches; only the navigation that follows differs.
        mBtnDone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Set before saving, so the manager knows during saveSettingData whether this save
                // comes from sign-up.
                MyParameters.getInstance().getProfileSettingMgr().setProfileFromSignUpFlag(bFromLogin);

                saveProfileSettingDetail();

                if (bFromLogin) {

                    // Sign-up only: builds the first weight entry and requests workout templates
                    // before moving on to the activity-level screen.
                    CommonDefine.generateFirstWeightFit(getApplicationContext());

                    MyParameters.getInstance().getDataCenter().getWorkoutTemplates();

                    StartActivityLevelActivity();
                } else {
                    // Builds a fully qualified class name from two string resources, package plus
                    // "." plus class. If the class is not found, the trace is printed and
                    // classType stays null.
                    String classname = getResources().getString(R.string.PackageName);
                    classname += "." + getResources().getString(R.string.Others);
                    Class<?> classType = null;
                    try {
                        classType = Class.forName(classname);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();

                    }
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new one. NO_ANIMATION, together with
                    // overridePendingTransition(0, 0), removes the transition.
                    Intent intent = new Intent();
                    intent.setClass(pda, classType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //Estimate the daily calories (BMR) from gender, age, weight and height
    private void calculateCalories() {

        // Reads the birth year back from the hint, which the year picker keeps as a plain number.
        // Integer.valueOf throws if the hint is not numeric.
        String currentBirthStr = mET_Birthday.getHint().toString();
        int gender = 0;

        // Gender comes from the hint text, not from the profile, so a choice made in the dialog
        // but not yet saved is already counted.
        if (mET_Gender.getHint().toString().equals(this.getResources().getString(R.string.OTHERS_MALE)))
            gender = 0;
        else
            gender = 1;

        // Age is worked out from the birth year by CommonDefine.getAge.
        int age = CommonDefine.getAge(Integer.valueOf(currentBirthStr));
        int calories = 0;

        // Weight in kg, height in cm. Example: 70 kg, 175 cm, age 30 gives 962.5 + 875 - 202.8 +
        // 66 = 1700.7, and the int cast truncates it to 1700.
        if (gender == 0) {

            calories = (int) (13.75 * mWeight +
                        mHeight * 5 -
                        6.76 * age +
                        66.0);

        } else { //female

            // Any gender other than 0 uses this branch. Example: 60 kg, 165 cm, age 30 gives 573.6
            // + 305.25 - 140.4 + 655 = 1393.45, truncated to 1393.
            calories = (int) (9.56 * mWeight +
                        1.85 * mHeight -
                        4.68 * age +
                        655.0);
        }

        TextView tv_note = (TextView) findViewById(R.id.txt_note);
        // The resource string must take one integer format argument, the calorie count.
        String calNote = String.format(this.getResources().getString(R.string.OTHERS_USER_CAL_MSG), calories);
        tv_note.setText(calNote);
        tv_note.invalidate();

    }


    //Save the profile setting
    private void saveProfileSettingDetail() {

        // Every value except the heart-rate zones is read back from hints and fields, not from the
        // pickers directly.
        String currentBirthStr = mET_Birthday.getHint().toString();

        String maxHRZStr = mET_MaxHR.getHint().toString();
        String bpmUnitStr = this.getResources().getString(R.string.COMMON_UNIT_BPM);
        // Removes the trailing unit text that initMaxHeartRateControl and the listeners append.
        // For a hint of "185" followed by the unit string, this leaves "185".
        maxHRZStr = maxHRZStr.substring(0, maxHRZStr.length() - bpmUnitStr.length());

        // The zones are read from the pickers; the zone hint is only for display.
        int HRZ1 = mHRZNumPciker1.getValue();
        int HRZ2 = mHRZNumPciker2.getValue();
        int HRZ3 = mHRZNumPciker3.getValue();
        int HRZ4 = mHRZNumPciker4.getValue();
        int HRZ5 = mHRZNumPciker5.getValue();

        mProfile.firstname = mFirstName;
        mProfile.lastname = mLastName;
        mProfile.birthYear = Integer.valueOf(currentBirthStr);
        // Same rule as calculateCalories: the male label gives 0, anything else gives 1.
        mProfile.gender = mET_Gender.getHint().toString().equals(this.getResources().getString(R.string.OTHERS_MALE)) ? 0 : 1;
        // Centimetres back to the profile's height unit. For example, mHeight 175 is saved as
        // 1.75.
        mProfile.height = mHeight/100f;
        mProfile.weight = mWeight;
        // Throws NumberFormatException if anything besides digits is left after the unit text is
        // removed.
        mProfile.maxHeartRate = Integer.valueOf(maxHRZStr);
        mProfile.heartRateZone1 = HRZ1;
        mProfile.heartRateZone2 = HRZ2;
        mProfile.heartRateZone3 = HRZ3;
        mProfile.heartRateZone4 = HRZ4;
        mProfile.heartRateZone5 = HRZ5;

        // Only the sign-up path forces the profile private; an edit from elsewhere keeps its
        // existing flag.
        if (bFromLogin) {
            mProfile.isPrivate = Bool.TRUE;
        }

        // Persists the whole object, including any values corrected during init.
        MyParameters.getInstance().getProfileSettingMgr().saveSettingData(mProfile);

    }


    /**
     * Wires the zone panel, shows the stored zones in the hint, and sets up the five pickers with
     * their scroll and value listeners. Each stored value outside 0..100 is reset to 0, both in
     * the picker and in the profile.
     */
    private void initHeartRateZoneControl() {

        mHRZonePicker = (RelativeLayout) findViewById(R.id.ll_hrz_picker);
        mHRZoneBar = (Button) findViewById(R.id.btn_hrz_title);

        mHRZoneBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mBirthDatePicker.setVisibility(View.GONE);
                mWeightPicker.setVisibility(View.GONE);
                mMaxHRPicker.setVisibility(View.GONE);
                mHeightPicker.setVisibility(View.GONE);

                // The zone panel sits low in the layout. After it opens, scrollToBottom brings it
                // into view; the other panels do not scroll.
                if (mHRZonePicker.getVisibility() == View.GONE) {
                    mHRZonePicker.setVisibility(View.VISIBLE);
                    scrollToBottom(mScroll, mll_scroll);
                } else {
                    mHRZonePicker.setVisibility(View.GONE);
                }

            }

        });

        mET_HRZone = (EditText) findViewById(R.id.txt_hrz_content);

        // Built before the range checks below, so it shows the raw stored values. After any zone
        // edit, the update methods rewrite it in the form "a-b-c-d-e %".
        String hrzStr = String.valueOf(mProfile.heartRateZone1) + "-" +
                        String.valueOf(mProfile.heartRateZone2) + "-" +
                        String.valueOf(mProfile.heartRateZone3) + "-" +
                        String.valueOf(mProfile.heartRateZone4) + "-" +
                        String.valueOf(mProfile.heartRateZone5) + "%";

        mET_HRZone.setHint(hrzStr);

        mHRZNumPciker1 = (NumberPicker) findViewById(R.id.np_hrz_1);
        mHRZNumPciker2 = (NumberPicker) findViewById(R.id.np_hrz_2);
        mHRZNumPciker3 = (NumberPicker) findViewById(R.id.np_hrz_3);
        mHRZNumPciker4 = (NumberPicker) findViewById(R.id.np_hrz_4);
        mHRZNumPciker5 = (NumberPicker) findViewById(R.id.np_hrz_5);


        // Scroll listeners record each picker's state and run the cascade once a scroll settles.
        // Value listeners run it only when the picker is idle, so a fling does not reorder the
        // other pickers on every step.
        mHRZNumPciker1.setOnScrollListener(hrzPickerListener1);
        mHRZNumPciker2.setOnScrollListener(hrzPickerListener2);
        mHRZNumPciker3.setOnScrollListener(hrzPickerListener3);
        mHRZNumPciker4.setOnScrollListener(hrzPickerListener4);
        mHRZNumPciker5.setOnScrollListener(hrzPickerListener5);

        mHRZNumPciker1.setOnValueChangedListener(hrzPickerValueChange1);
        mHRZNumPciker2.setOnValueChangedListener(hrzPickerValueChange2);
        mHRZNumPciker3.setOnValueChangedListener(hrzPickerValueChange3);
        mHRZNumPciker4.setOnValueChangedListener(hrzPickerValueChange4);
        mHRZNumPciker5.setOnValueChangedListener(hrzPickerValueChange5);

        // The range must be set before setValue, since NumberPicker clamps to its current bounds.
        mHRZNumPciker1.setMaxValue(100);
        mHRZNumPciker1.setMinValue(0);
        if (mProfile.heartRateZone1 < 0 || mProfile.heartRateZone1 > 100)
        {
            Log.i("ProfileD", "profile heartRateZone1 error~" + mProfile.heartRateZone1);
            mProfile.heartRateZone1 = 0;
        }
        mHRZNumPciker1.setValue(mProfile.heartRateZone1);

        mHRZNumPciker2.setMaxValue(100);
        mHRZNumPciker2.setMinValue(0);
        if (mProfile.heartRateZone2 < 0 || mProfile.heartRateZone2 > 100)
        {
            Log.i("ProfileD", "profile heartRateZone2 error~" + mProfile.heartRateZone2);
            mProfile.heartRateZone2 = 0;
        }
        mHRZNumPciker2.setValue(mProfile.heartRateZone2);

        mHRZNumPciker3.setMaxValue(100);
        mHRZNumPciker3.setMinValue(0);
        if (mProfile.heartRateZone3 < 0 || mProfile.heartRateZone3 > 100)
        {
            Log.i("ProfileD", "profile heartRateZone3 error~" + mProfile.heartRateZone3);
            mProfile.heartRateZone3 = 0;
        }
        mHRZNumPciker3.setValue(mProfile.heartRateZone3);

        mHRZNumPciker4.setMaxValue(100);
        mHRZNumPciker4.setMinValue(0);
        if (mProfile.heartRateZone4 < 0 || mProfile.heartRateZone4 > 100)
        {
            Log.i("ProfileD", "profile heartRateZone4 error~" + mProfile.heartRateZone4);
            mProfile.heartRateZone4 = 0;
        }
        mHRZNumPciker4.setValue(mProfile.heartRateZone4);

        mHRZNumPciker5.setMaxValue(100);
        mHRZNumPciker5.setMinValue(0);
        if (mProfile.heartRateZone5 < 0 || mProfile.heartRateZone5 > 100)
        {
            Log.i("ProfileD", "profile heartRateZone5 error~" + mProfile.heartRateZone5);
            mProfile.heartRateZone5 = 0;
        }
        mHRZNumPciker5.setValue(mProfile.heartRateZone5);
    }

    /**
     * When picker 1 returns to idle, its final value is applied to the other zones once.
     */
    private NumberPicker.OnScrollListener hrzPickerListener1 = new NumberPicker.OnScrollListener()
    {
        @Override
        public void onScrollStateChange(NumberPicker view,int scrollState) {

            mScrollStatePicker1 = scrollState;
            Log.i("ProfileD", "-----------------------------------------------p1-" + scrollState);
            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker1Value();
            }
        }

    };

    /**
     * Fires on every value step. While a scroll is in progress these steps are ignored and the
     * idle transition above applies the result.
     */
    private NumberPicker.OnValueChangeListener hrzPickerValueChange1 = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
           if (mScrollStatePicker1 == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
           {
               updateHrzPicker1Value();
           }
        }
    };

    /**
     * Same idle guard as picker 1, but applied to picker 2.
     */
    private NumberPicker.OnValueChangeListener hrzPickerValueChange2 = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (mScrollStatePicker2 == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker2Value();
            }

        }
    };

    /**
     * Records picker 2's scroll state and applies its value when scrolling stops.
     */
    private NumberPicker.OnScrollListener hrzPickerListener2 = new NumberPicker.OnScrollListener()
    {
        @Override
        public void onScrollStateChange(NumberPicker view,int scrollState) {

            mScrollStatePicker2 = scrollState;
            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker2Value();
            }
        }

    };


    /**
     * Idle guard for picker 3; non-idle steps wait for the scroll listener.
     */
    private NumberPicker.OnValueChangeListener hrzPickerValueChange3 = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (mScrollStatePicker3 == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker3Value();
            }

        }
    };

    /**
     * Idle guard for picker 4.
     */
    private NumberPicker.OnValueChangeListener hrzPickerValueChange4 = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (mScrollStatePicker4 == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker4Value();
            }

        }
    };


    /**
     * Idle guard for picker 5.
     */
    private NumberPicker.OnValueChangeListener hrzPickerValueChange5 = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            if (mScrollStatePicker5 == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker5Value();
            }
        }
    };

    /**
     * Records picker 3's state and applies its value when scrolling stops.
     */
    private NumberPicker.OnScrollListener hrzPickerListener3 = new NumberPicker.OnScrollListener()
    {
        @Override
        public void onScrollStateChange(NumberPicker view,int scrollState) {
            mScrollStatePicker3 = scrollState;
            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker3Value();
            }
        }

    };


    /**
     * Records picker 4's state and applies its value when scrolling stops.
     */
    private NumberPicker.OnScrollListener hrzPickerListener4 = new NumberPicker.OnScrollListener()
    {
        @Override
        public void onScrollStateChange(NumberPicker view,int scrollState) {

            mScrollStatePicker4 = scrollState;
            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker4Value();
            }
        }

    };


    /**
     * Records picker 5's state and applies its value when scrolling stops.
     */
    private NumberPicker.OnScrollListener hrzPickerListener5 = new NumberPicker.OnScrollListener()
    {
        @Override
        public void onScrollStateChange(NumberPicker view,int scrollState) {

            mScrollStatePicker5 = scrollState;
            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            {
                updateHrzPicker5Value();
            }
        }

    };


    /**
     * Zone 1 moved, so every later zone that is not above its left neighbour is pushed up to
     * neighbour + 1, left to right. Example: 50-55-60-65-70 with zone 1 set to 62 becomes
     * 62-63-64-65-70; the chain stops effect once a picker is already higher.
     * NumberPicker.setValue does not fire the value listener, so these writes do not re-enter the
     * handlers.
     */
    private void updateHrzPicker1Value() {
        Log.i("ProfileD", "updateHrzPicker1Value--");
        if (mHRZNumPciker1.getValue() >= mHRZNumPciker2.getValue()) {
            if (mHRZNumPciker1.getValue() < 100) {
                mHRZNumPciker2.setValue(mHRZNumPciker1.getValue() + 1);
            } else {
                // At the top of the range the next zone is capped at 100, so zones near 100 can
                // end up equal, for example 100-100-100-100-100.
                mHRZNumPciker2.setValue(100); //max value
            }
        }
        if (mHRZNumPciker2.getValue() >= mHRZNumPciker3.getValue()) {
            if (mHRZNumPciker2.getValue() < 100) {
                mHRZNumPciker3.setValue(mHRZNumPciker2.getValue() + 1);
            } else {
                mHRZNumPciker3.setValue(100); //max value
            }
        }
        if (mHRZNumPciker3.getValue() >= mHRZNumPciker4.getValue()) {
            if (mHRZNumPciker3.getValue() < 100) {
                mHRZNumPciker4.setValue(mHRZNumPciker3.getValue() + 1);
            } else {
                mHRZNumPciker4.setValue(100); //max value
            }
        }
        if (mHRZNumPciker4.getValue() >= mHRZNumPciker5.getValue()) {
            if (mHRZNumPciker4.getValue() < 100) {
                mHRZNumPciker5.setValue(mHRZNumPciker4.getValue() + 1);
            } else {
                mHRZNumPciker5.setValue(100); //max value
            }
        }

        // %s on the boxed ints gives plain digits, for example "62-63-64-65-70".
        String hrzStr = String.format("%s-%s-%s-%s-%s",mHRZNumPciker1.getValue(),
                mHRZNumPciker2.getValue(),
                mHRZNumPciker3.getValue(),
                mHRZNumPciker4.getValue(),
                mHRZNumPciker5.getValue());

        mET_HRZone.setHint(hrzStr + " %");
    }

    /**
     * Zone 2 moved: zone 1 is pulled down below it if needed, then zones 3..5 are pushed up in a
     * chain, the same way as for zone 1.
     */
    private void updateHrzPicker2Value() {

        // Keeps zone 1 below zone 2, but never below 0. If zone 2 is 0 or 1, zone 1 becomes 0, so
        // with zone 2 at 0 the two are equal.
        if (mHRZNumPciker2.getValue() <= mHRZNumPciker1.getValue()) {
            //Minimum Number should be 0;
            if (mHRZNumPciker2.getValue() <= 1) {

                mHRZNumPciker1.setValue(0);

            } else {
                mHRZNumPciker1.setValue(mHRZNumPciker2.getValue() - 1);
            }
        }

        if (mHRZNumPciker2.getValue() >= mHRZNumPciker3.getValue()) {

            // Zone 2 at 99 gives zone 3 100, the same as +1; zone 2 at 100 keeps zone 3 at 100
            // instead of 101.
            if (mHRZNumPciker2.getValue() >= 99) {

                mHRZNumPciker3.setValue(100);

            } else {
                mHRZNumPciker3.setValue(mHRZNumPciker2.getValue() + 1);
            }
        }
        if (mHRZNumPciker3.getValue() >= mHRZNumPciker4.getValue()) {

            if (mHRZNumPciker3.getValue() >= 99) {

                mHRZNumPciker4.setValue(100);

            } else {
                mHRZNumPciker4.setValue(mHRZNumPciker3.getValue() + 1);
            }
        }
        if (mHRZNumPciker4.getValue() >= mHRZNumPciker5.getValue()) {

            if (mHRZNumPciker4.getValue() >= 99) {

                mHRZNumPciker5.setValue(100);

            } else {
                mHRZNumPciker5.setValue(mHRZNumPciker4.getValue() + 1);
            }
        }

        String hrzStr = String.format("%s-%s-%s-%s-%s",mHRZNumPciker1.getValue(),
                mHRZNumPciker2.getValue(),
                mHRZNumPciker3.getValue(),
                mHRZNumPciker4.getValue(),
                mHRZNumPciker5.getValue());

        mET_HRZone.setHint(hrzStr + " %");

    }

    /**
     * Zone 3 moved: the lower zones are fixed from right to left (2, then 1), and the upper zones
     * from left to right (4, then 5). Each step compares a zone with the value its neighbour has
     * just been given.
     */
    private void updateHrzPicker3Value() {

        //Update number 2 value
        if (mHRZNumPciker3.getValue() <= mHRZNumPciker2.getValue()) {

            // Same floor rule: a value of 0 or 1 on this side sets the lower neighbour to 0.
            if (mHRZNumPciker3.getValue() <= 1) {

                mHRZNumPciker2.setValue(0);
            } else {
                mHRZNumPciker2.setValue(mHRZNumPciker3.getValue() - 1);
            }
        }

        //Update number 1 value
        if (mHRZNumPciker2.getValue() <= mHRZNumPciker1.getValue()) {

            if (mHRZNumPciker2.getValue() <= 1) {

                mHRZNumPciker1.setValue(0);
            } else {
                mHRZNumPciker1.setValue(mHRZNumPciker2.getValue() - 1);
            }
        }

        //Update number 4
        if (mHRZNumPciker3.getValue() >= mHRZNumPciker4.getValue()) {

            // Same ceiling rule: 99 or more sets the higher neighbour to 100.
            if (mHRZNumPciker3.getValue() >= 99) {

                mHRZNumPciker4.setValue(100);
            } else {

                mHRZNumPciker4.setValue(mHRZNumPciker3.getValue() + 1);
            }
        }

        //Update number 5
        if (mHRZNumPciker4.getValue() >= mHRZNumPciker5.getValue()) {

            if (mHRZNumPciker4.getValue() >= 99) {

                mHRZNumPciker5.setValue(100);
            } else {

                mHRZNumPciker5.setValue(mHRZNumPciker4.getValue() + 1);
            }
        }

        String hrzStr = String.format("%s-%s-%s-%s-%s",mHRZNumPciker1.getValue(),
                mHRZNumPciker2.getValue(),
                mHRZNumPciker3.getValue(),
                mHRZNumPciker4.getValue(),
                mHRZNumPciker5.getValue());

        mET_HRZone.setHint(hrzStr + " %");
    }

    /**
     * Zone 4 moved: zones 3, 2 and 1 are pulled down in turn, then zone 5 is pushed up. Example:
     * 20-40-60-80-90 with zone 4 set to 30 becomes 20-28-29-30-90.
     */
    private void updateHrzPicker4Value() {

        if (mHRZNumPciker4.getValue() <= mHRZNumPciker3.getValue()) {

            if (mHRZNumPciker4.getValue() <= 1) {

                mHRZNumPciker3.setValue(0);
            } else {

                mHRZNumPciker3.setValue(mHRZNumPciker4.getValue() - 1);
            }
        }

        if (mHRZNumPciker3.getValue() <= mHRZNumPciker2.getValue()) {

            if (mHRZNumPciker3.getValue() <= 1) {

                mHRZNumPciker2.setValue(0);
            } else {

                mHRZNumPciker2.setValue(mHRZNumPciker3.getValue() - 1);
            }
        }

        if (mHRZNumPciker2.getValue() <= mHRZNumPciker1.getValue()) {

            if (mHRZNumPciker2.getValue() <= 1) {

                mHRZNumPciker1.setValue(0);
            } else {

                mHRZNumPciker1.setValue(mHRZNumPciker2.getValue() - 1);
            }
        }

        if (mHRZNumPciker4.getValue() >= mHRZNumPciker5.getValue()) {

            if (mHRZNumPciker4.getValue() >= 99) {

                mHRZNumPciker5.setValue(100);
            } else {

                mHRZNumPciker5.setValue(mHRZNumPciker4.getValue() + 1);
            }
        }

        String hrzStr = String.format("%s-%s-%s-%s-%s",mHRZNumPciker1.getValue(),
                mHRZNumPciker2.getValue(),
                mHRZNumPciker3.getValue(),
                mHRZNumPciker4.getValue(),
                mHRZNumPciker5.getValue());

        mET_HRZone.setHint(hrzStr + " %");
    }

    /**
     * Zone 5 moved: only lower zones can conflict, so they are pulled down from zone 4 to zone 1.
     * Example: 50-60-70-80-90 with zone 5 set to 62 becomes 50-59-60-61-62.
     */
    private void updateHrzPicker5Value() {

        if (mHRZNumPciker5.getValue() <= mHRZNumPciker4.getValue()) {

            if (mHRZNumPciker5.getValue() <= 1) {

                mHRZNumPciker4.setValue(0);
            } else {

                mHRZNumPciker4.setValue(mHRZNumPciker5.getValue() - 1);
            }
        }

        if (mHRZNumPciker4.getValue() <= mHRZNumPciker3.getValue()) {

            if (mHRZNumPciker4.getValue() <= 1) {

                mHRZNumPciker3.setValue(0);
            } else {

                mHRZNumPciker3.setValue(mHRZNumPciker4.getValue() - 1);
            }
        }

        if (mHRZNumPciker3.getValue() <= mHRZNumPciker2.getValue()) {

            if (mHRZNumPciker3.getValue() <= 1) {

                mHRZNumPciker2.setValue(0);
            } else {

                mHRZNumPciker2.setValue(mHRZNumPciker3.getValue() - 1);
            }
        }

        if (mHRZNumPciker2.getValue() <= mHRZNumPciker1.getValue()) {

            if (mHRZNumPciker2.getValue() <= 1) {

                mHRZNumPciker1.setValue(0);
            } else {

                mHRZNumPciker1.setValue(mHRZNumPciker2.getValue() - 1);
            }
        }

        String hrzStr = String.format("%s-%s-%s-%s-%s",mHRZNumPciker1.getValue(),
                mHRZNumPciker2.getValue(),
                mHRZNumPciker3.getValue(),
                mHRZNumPciker4.getValue(),
                mHRZNumPciker5.getValue());

        mET_HRZone.setHint(hrzStr + " %");
    }


    /**
     * Scrolls the scroll view so the bottom of its content is visible. Nothing happens if either
     * view is null.
     */
    public  void scrollToBottom(final View scroll, final View inner) {
        // The Handler is bound to the calling thread's looper, the UI thread here. Posting delays
        // the scroll until after the current click is handled, so a panel that has just been made
        // visible can be measured first.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // Distance that puts the content's bottom edge at the viewport's bottom. Example:
                // content 1800 px tall in a 1200 px view gives 600. Content shorter than the view
                // gives a negative value, which is clamped to 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Wires the max heart rate panel, shows the stored rate in the hint, and sets up a 30..240
     * picker whose changes mark the rate as user-chosen.
     */
    private void initMaxHeartRateControl() {

        mMaxHRPicker = (LinearLayout) findViewById(R.id.ll_max_hr_picker);
        mMaxHRBar = (Button) findViewById(R.id.btn_max_hr_title);

        mMaxHRBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mBirthDatePicker.setVisibility(View.GONE);
                mWeightPicker.setVisibility(View.GONE);
                mHRZonePicker.setVisibility(View.GONE);
                mHeightPicker.setVisibility(View.GONE);
                if (mMaxHRPicker.getVisibility() == View.GONE) {
                    mMaxHRPicker.setVisibility(View.VISIBLE);
                } else {
                    mMaxHRPicker.setVisibility(View.GONE);
                }

            }

        });

        mET_MaxHR = (EditText) findViewById(R.id.txt_max_hr_content);

        // Set from the stored value before the range check, so an out-of-range value still appears
        // here while the picker shows 30. Saving reads this hint, not the picker.
        mET_MaxHR.setHint (mProfile.maxHeartRate + this.getResources().getString(R.string.COMMON_UNIT_BPM));
        mMaxHRNumPicker = (NumberPicker) findViewById(R.id.np_max_hr);

        // A manual change clears isDefaultMHR, which stops the birth-year picker from overwriting
        // the rate with its age-based estimate.
        mMaxHRNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                mProfile.isDefaultMHR = false;
                mET_MaxHR.setHint(String.valueOf(newVal) + getResources().getString(R.string.COMMON_UNIT_BPM));
            }
        });

        // Out-of-range stored rates fall back to the minimum, 30, without changing the profile's
        // own value.
        mMaxHRNumPicker.setMaxValue(240);
        mMaxHRNumPicker.setMinValue(30);
        if (mProfile.maxHeartRate >= 30 && mProfile.maxHeartRate <= 240) {
            mMaxHRNumPicker.setValue(mProfile.maxHeartRate);
        } else {
            Log.i("ProfileD", "Profile maxHeartRate erro---" + mProfile.maxHeartRate);
            mMaxHRNumPicker.setValue(30);
        }

    }

    /**
     * Sets up the height pickers for the profile's unit type. Metric uses one picker for 70..250
     * cm. Imperial uses feet 2..8 plus inches 0..11.
     */
    private void initHeightControl() {
        mHeightPicker = (LinearLayout) findViewById(R.id.ll_height_picker);
        mHeightBar = (Button) findViewById(R.id.btn_height_title);
        mHeightBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mBirthDatePicker.setVisibility(View.GONE);
                mWeightPicker.setVisibility(View.GONE);
                mMaxHRPicker.setVisibility(View.GONE);
                mHRZonePicker.setVisibility(View.GONE);
                if (mHeightPicker.getVisibility() == View.GONE) {
                    mHeightPicker.setVisibility(View.VISIBLE);
                } else {
                    mHeightPicker.setVisibility(View.GONE);
                }

            }

        });

        mET_Height = (EditText) findViewById(R.id.txt_height_content);

        mHeightIntegerPicker = (NumberPicker) findViewById(R.id.np_height_Integer);
        mHeightFractionPicker = (NumberPicker) findViewById(R.id.np_height_fraction);

        TextView vw_height = (TextView) findViewById(R.id.tv_height_unit_1);
        TextView vw_height_unit = (TextView) findViewById(R.id.tv_height_unit);


        // Taken from the stored height in both modes, so mHeight stays in centimetres even when
        // feet and inches are shown.
        mHeight = (int) Math.floor(mProfile.height * 100);

        // Unit type 0 is metric. Every other value is treated as imperial here and in the
        // listeners.
        if (mProfile.unitType == 0) {

            mHeightIntegerPicker.setMaxValue(250);
            mHeightIntegerPicker.setMinValue(70);

            int heightCM = (int) Math.floor(mProfile.height * 100);
            // An out-of-range height only resets the picker position to 70 cm; mHeight and the
            // hint keep the stored value.
            if (heightCM < 70 || heightCM > 250) {
                Log.i("ProfileD", "profile height error---" + mProfile.height);
                heightCM = 70;
            }
            mHeightIntegerPicker.setValue(heightCM);

            mHeightFractionPicker.setVisibility(View.GONE);
            vw_height.setVisibility(View.GONE);
            vw_height_unit.setVisibility(View.VISIBLE);

            vw_height_unit.setText(this.getResources().getString(R.string.OTHERS_UNIT_CM));


            // Uses mHeight, not the clamped heightCM, so the hint can differ from the picker for
            // an out-of-range stored height.
            mET_Height.setHint(String.valueOf(mHeight) + this.getResources().getString(R.string.OTHERS_UNIT_CM));

        } else {    //imperial unit
            // Feet run from 2 to 8 and inches from 0 to 11.
            mHeightIntegerPicker.setMaxValue(8);
            mHeightIntegerPicker.setMinValue(2);
            mHeightFractionPicker.setMaxValue(11);
            mHeightFractionPicker.setMinValue(0);

            mHeightFractionPicker.setVisibility(View.VISIBLE);
            vw_height.setVisibility(View.VISIBLE);
            vw_height.setText(this.getResources().getString(R.string.COMMON_UNIT_FEET));
            vw_height_unit.setVisibility(View.VISIBLE);
            vw_height_unit.setText(this.getResources().getString(R.string.COMMON_UNIT_INCH));

            // Foot value with a fractional part, split below into whole feet and rounded inches.
            double height_foot = UnitFormatConverter.getFootFromMeter(mProfile.height);

            int intFoot = (int) Math.floor(height_foot);
            if (intFoot < 2 || intFoot > 8) {
                Log.i("ProfileD", "Profile height foot error---" + intFoot);
                intFoot = 2;
            }

            // Rounds the leftover fraction to the nearest inch. Example: 5.75 ft gives 0.75*12 +
            // 0.5 = 9.5, which truncates to 9, so 5'9". A value such as 5.99 ft rounds to 12
            // inches.
            int inch = (int) ((height_foot - intFoot)*12+ 0.5);
            if (inch < 0 || inch > 11)
            {
                Log.i("ProfileD", "Profile height inch error---" + inch);
                // A result of 12 inches is carried into the next foot and inches are set to 0, so
                // 5.99 ft becomes 6'0".
                if (inch == 12)
                    intFoot ++;
                inch = 0;
            }

            mHeightIntegerPicker.setValue(intFoot);
            mHeightFractionPicker.setValue(inch);


            String heightStr = String.format("%s'%s\"",intFoot,inch);

            mET_Height.setHint(heightStr);
        }

        // Reacts to changes in the main height picker. In metric mode it stores the centimetres
        // directly; in imperial mode it combines the value with the inch picker and converts.
        // Calories are recomputed in both cases.
        mHeightIntegerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                Log.i("tag", "mHeightIntegerPicker oldValue:" + oldVal + "   ; newValue: " + newVal);
                if (mProfile.unitType == 1) {
                    // At 8 feet the inch picker is limited to 0..2, so the top imperial height is
                    // 8'2". Shrinking the range clamps the current inch value into it.
                    if (newVal == 8) {
                        mHeightFractionPicker.setMaxValue(2);
                        mHeightFractionPicker.setMinValue(0);
                    } else {
                        mHeightFractionPicker.setMaxValue(11);
                        mHeightFractionPicker.setMinValue(0);
                    }
                }

                String heightStr;
                if (mProfile.unitType == 0) {

                    mHeight = newVal;
                    heightStr = String.valueOf(newVal) + getResources().getString(R.string.OTHERS_UNIT_CM);

                } else {    //imperial unit
                    // Feet plus inches/12 gives decimal feet, which are converted to metres and
                    // then truncated to whole centimetres. Example: 5'6" is 5.5 ft.
                    int dd = mHeightFractionPicker.getValue();

                    double fi = dd / 12.0;
                    fi += newVal;
                    heightStr = String.format("%s'%s\"", newVal, dd);

                    mHeight = (int) (UnitFormatConverter.getMeterFromFoot(fi) * 100);
                }

                mET_Height.setHint(heightStr);
                calculateCalories();
            }

        });

        // The inch picker is shown only in imperial mode, so this listener always works in feet
        // and inches.
        mHeightFractionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("profileD", "oldValue:" + oldVal + "   ; newValue: " + newVal);

                int ii = mHeightIntegerPicker.getValue();
                String heightStr = String.format("%s'%s\"", ii, newVal);
                mET_Height.setHint(heightStr);

                double fi = newVal/12.0;
                fi += ii;
                mHeight = (int)(UnitFormatConverter.getMeterFromFoot(fi) * 100);
                calculateCalories();
            }
        });
    }

    /**
     * Sets up the weight pickers as a whole part plus a tenths digit. Metric uses 10..250 kg.
     * Imperial uses 22..551 lb, with the result converted to kilograms in mWeight.
     */
    private void initWeightControl() {
        mWeightPicker = (LinearLayout) findViewById(R.id.ll_weight_picker);
        mWeightBar = (Button) findViewById(R.id.btn_weight_title);
        mWeightBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mBirthDatePicker.setVisibility(View.GONE);
                mHeightPicker.setVisibility(View.GONE);
                mMaxHRPicker.setVisibility(View.GONE);
                mHRZonePicker.setVisibility(View.GONE);
                if (mWeightPicker.getVisibility() == View.GONE) {
                    mWeightPicker.setVisibility(View.VISIBLE);
                } else {
                    mWeightPicker.setVisibility(View.GONE);
                }

            }

        });

        mET_Weight = (EditText) findViewById(R.id.txt_weight_content);

        // The whole-kilogram part is used by the metric branch. mWeight keeps the exact stored
        // value until a picker changes.
        int weight = (int) Math.floor(mProfile.weight);
        mWeight = mProfile.weight;

        mWeightIntegerPicker = (NumberPicker) findViewById(R.id.np_weight_Integer);
        mWeightFractionPicker = (NumberPicker) findViewById(R.id.np_weight_fraction);

        mWeightFractionPicker.setMaxValue(9);
        mWeightFractionPicker.setMinValue(0);

        // With displayed values set, the picker shows ".0" to ".9" but still reports 0..9 to the
        // listeners.
        mWeightFractionPicker.setDisplayedValues(WeightFraction);

        TextView tv_weight_unit = (TextView) findViewById(R.id.tv_weight_unit);

        if (mProfile.unitType == 0) {

            mET_Weight.setHint(String.format(Locale.getDefault(), "%.1f", mProfile.weight) + this.getResources().getString(R.string.COMMON_UNIT_KG));
            mWeightIntegerPicker.setMaxValue(250);
            mWeightIntegerPicker.setMinValue(10);

            // An out-of-range whole part resets only the picker, to 10; the hint and mWeight keep
            // the stored weight.
            if (weight < 10 || weight > 250) // min:10kg  max:250kg
            {
                Log.i("ProfileD", "Profile weight integer error---" + weight);
                weight = 10;
            }
            mWeightIntegerPicker.setValue(weight);

            // Tenths are taken from the remainder. Example: 72.46 kg gives round(4.6) = 5, so the
            // pickers show 72 and .5. A remainder that rounds to 10, as with 72.96, fails the
            // range check and becomes 0.
            int ff = Math.round((mProfile.weight - weight) * 10);
            if (ff < 0 || ff > 9) {
                Log.i("ProfileD", "Profile weight fraction error---" + ff);
                ff = 0;
            }
            mWeightFractionPicker.setValue(ff);


            tv_weight_unit.setText(this.getResources().getString(R.string.COMMON_UNIT_KG));

        } else {
            mWeightIntegerPicker.setMaxValue(551);
            mWeightIntegerPicker.setMinValue(22);
            tv_weight_unit.setText(this.getResources().getString(R.string.COMMON_UNIT_POUND));

            // The pound value is rounded to one decimal by hand before being split, so the whole
            // and tenths pickers agree with each other.
            double pound = UnitFormatConverter.getPoundFromKg(mProfile.weight);
            int ip;
            // Truncates to hundredths, then rounds half up to tenths. Example: 154.37 lb gives
            // 15437, then 1543, and the hundredths digit 7 raises it to 1544, so 154.4. For 154.32
            // the result is 154.3.
            int temp_pound = (int) (100f * pound);
            int showed_digits = temp_pound / 10;
            if (temp_pound % 10 >= 5)
                showed_digits += 1;

            pound = showed_digits / 10.0;

            ip = (int) Math.floor(pound);

            if (ip < 22 || ip > 551) {
                Log.i("ProfileD", "Profile weight pound error---" + ip);
                ip = 22;
            }

            mWeightIntegerPicker.setValue(ip);

            // After rounding to tenths, the remainder times 10 is close to a whole digit. Example:
            // 154.4 with ip 154 gives ff 4.
            int ff = (int) Math.round((pound - ip) * 10);
            if (ff < 0 || ff > 9) {
                Log.i("ProfileD", "Profile weight fraction pound error---" + ff);
                ff = 0;
            }
            mWeightFractionPicker.setValue(ff);

            // The imperial hint is built from the picker parts, for example "154.4" followed by
            // the pound unit, not from the raw stored weight.
            String weightStr = String.format("%s.%s", ip, ff);

            mET_Weight.setHint(weightStr + this.getResources().getString(R.string.COMMON_UNIT_POUND));
        }


        // Combines the new whole value with the current tenths digit. In imperial mode the result
        // is in pounds and is converted to kilograms before it goes into mWeight.
        mWeightIntegerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("profileD", "oldValue:" + oldVal + "   ; newValue: " + newVal);
                int dd = mWeightFractionPicker.getValue();
                String weightStr = String.format("%s.%s", newVal, dd);

                if (mProfile.unitType == 0) {
                    mWeight = newVal + dd / 10.0f;
                    mET_Weight.setHint(weightStr + getResources().getString(R.string.COMMON_UNIT_KG));
                } else {
                    // Example: 154 with tenths 4 gives 154.4 lb, which getKgFromPound turns into
                    // kilograms for the calorie formula and for saving.
                    float pound = newVal + dd / 10.0f;


                    mWeight = (float) UnitFormatConverter.getKgFromPound(pound);
                    Log.i("profileD", "weight :" + mWeight + weightStr);
                    mET_Weight.setHint(weightStr + getResources().getString(R.string.COMMON_UNIT_POUND));
                }

                calculateCalories();

            }

        });

        // Mirror of the whole-part listener: the current whole value plus newVal tenths. Metric
        // goes straight to mWeight; imperial is converted to kilograms first.
        mWeightFractionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("profileD", "oldValue:" + oldVal + "   ; newValue: " + newVal);
                int ii = mWeightIntegerPicker.getValue();
                String weightStr = String.format("%s.%s", ii, newVal);
                if (mProfile.unitType == 0) {
                    mWeight = ii + newVal / 10.0f;
                    mET_Weight.setHint(weightStr + getResources().getString(R.string.COMMON_UNIT_KG));
                } else {
                    float pound = ii + newVal / 10.0f;
                    mWeight = (float) UnitFormatConverter.getKgFromPound(pound);

                    Log.i("profileD", "weight :" + mWeight + weightStr);
                    mET_Weight.setHint(weightStr + getResources().getString(R.string.COMMON_UNIT_POUND));
                }

                calculateCalories();
            }
        });
    }


    /**
     * Closes every picker panel, then offers male and female as a single-choice list. Picking an
     * item updates the gender hint and calories; Cancel changes nothing.
     */
    private void showGenderDialog(){

        mBirthDatePicker.setVisibility(View.GONE);
        mWeightPicker.setVisibility(View.GONE);
        mMaxHRPicker.setVisibility(View.GONE);
        mHRZonePicker.setVisibility(View.GONE);
        mHeightPicker.setVisibility(View.GONE);

        final String[] choices = {this.getResources().getString(R.string.OTHERS_MALE),
                this.getResources().getString(R.string.OTHERS_FEMALE)};

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(this.getResources().getString(R.string.OTHERS_GENDER));

        int selectedItem;
        // The preselected row comes from the current hint, so reopening the dialog shows the last
        // choice even before it is saved.
        if(mET_Gender.getHint().equals(this.getResources().getString(R.string.OTHERS_MALE)))
            selectedItem = 0;
        else
            selectedItem = 1;

        ad.setSingleChoiceItems(choices, selectedItem, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The chosen label becomes the hint, and calculateCalories and the save step read
                // gender from that hint.
                mET_Gender.setHint(choices[which]);
                //update calories
                calculateCalories();
                dialog.dismiss();
            }

        });

        ad.setNegativeButton(this.getResources().getString(R.string.COMMON_CANCEL),null);
        ad.show();

    }

    /**
     * Sets up the birth-year panel and a picker spanning the last 100 years. A change updates the
     * hint, refreshes a default max heart rate, and recomputes calories.
     */
    private void initBirthdayControl() {
        //Birthday
        mBirthDatePicker = (LinearLayout) findViewById(R.id.ll_birth_picker);
        mBirthBar = (Button) findViewById(R.id.btn_birth_title);
        mBirthBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mWeightPicker.setVisibility(View.GONE);
                mMaxHRPicker.setVisibility(View.GONE);
                mHRZonePicker.setVisibility(View.GONE);
                mHeightPicker.setVisibility(View.GONE);
                if (mBirthDatePicker.getVisibility() == View.GONE) {
                    mBirthDatePicker.setVisibility(View.VISIBLE);
                } else {
                    mBirthDatePicker.setVisibility(View.GONE);
                }
            }

        });

        Calendar calendar = Calendar.getInstance();

        // The upper bound of the year range is the current year from the device clock.
        int LatestYear = calendar.get(Calendar.YEAR);

        mET_Birthday = (EditText) findViewById(R.id.txt_birth_content);
        mET_Birthday.setHint(String.valueOf(mProfile.birthYear));

        mYearPicker = (NumberPicker)  findViewById(R.id.np_birth_year) ;
        // Registered before setValue below; because setValue does not fire this listener, it runs
        // only on user changes, after every init method has assigned the max heart rate fields it
        // uses.
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                Log.i("tag", "oldValue:" + oldVal + "   ; newValue: " + newVal);
                mET_Birthday.setHint(String.valueOf(newVal));

                //if the maxheartrate is default value, the maxheartrate will change automatically
                if (mProfile.isDefaultMHR) {

                    // Age-based estimate used while the rate is still the default. Example: an age
                    // of 40 gives 220 - 40 = 180. The hint is updated, and setting the picker does
                    // not fire its listener, so isDefaultMHR stays true.
                    int maxHeartRate = 220 - CommonDefine.getAge(newVal);
                    mET_MaxHR.setHint(String.valueOf(maxHeartRate) + getResources().getString(R.string.COMMON_UNIT_BPM));

                    // The range test is on the profile's stored max heart rate. When that value is
                    // in 30..240 the picker takes the new estimate; otherwise the picker is set to
                    // 30.
                    if (mProfile.maxHeartRate >= 30 && mProfile.maxHeartRate <= 240) {
                        mMaxHRNumPicker.setValue(maxHeartRate);
                    } else {
                        Log.i("ProfileD", "Profile maxHeartRate error 1---" + maxHeartRate);
                        mMaxHRNumPicker.setValue(30);
                    }

                }

                //update calories
                calculateCalories();

            }
        });

        // Allows birth years from 100 years ago up to the current year.
        mYearPicker.setMaxValue(LatestYear);
        mYearPicker.setMinValue(LatestYear - 100);
        // A stored year outside the range is replaced in the profile with the current year before
        // the picker and hint show it.
        if (mProfile.birthYear < LatestYear-100 || mProfile.birthYear > LatestYear) {

            Log.i("ProfileD", "profile birthYear error~" + mProfile.birthYear);
            mProfile.birthYear = LatestYear;
        }
        mYearPicker.setValue(mProfile.birthYear);
        mET_Birthday.setHint(String.valueOf(mProfile.birthYear));

    }

    /**
     * Opens the activity-level step and passes on the sign-up flag. This activity stays on the
     * back stack.
     */
    public void StartActivityLevelActivity()
    {
        Intent intent = new Intent();

        intent.setClass(this, ActivityLevelActivity.class);

        intent.putExtra("FromLogin", bFromLogin);

        startActivity(intent);
    }
}
