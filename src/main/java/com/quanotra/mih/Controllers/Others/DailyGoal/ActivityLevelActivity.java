/*
 * Lets the user pick one of five activity levels, shows it as a checked list, and either returns
 * the choice to the caller or, in the sign-up flow, turns it into daily step and calorie goals.
 * onCreate reads the profile's activity class, which runs from 0 to 100, and turns it into a list
 * index. The list adapter, the click listener and both buttons share that index in selectedIndex.
 * The title-bar back button returns a result only when the screen was not opened from login. The
 * Next button, shown only from login, saves the goals and the level, then moves on to the sign-up
 * finish screen.
 */
package com.quanotra.mih.Controllers.Others.DailyGoal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quanotra.mih.Controllers.Login.SignUpFinishActivity;
import com.quanotra.mih.Controllers.Others.Profile.CheckListAdapter;
import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityLevelActivity extends AppCompatActivity {
    /**
     * The result extra holds 10, 30, 50, 70 or 90 for a chosen level, or -1 when nothing was
     * chosen.
     */
    public static final String ACTIVITY_LEVEL_RESULT = "ACTIVITY_LEVEL";
    SimpleTitleBar titlebar;
    ListView lv_level;
    Button btn_next;
    private ArrayAdapter<String> listAdapter;

    /**
     * -1 means no row is checked; rows 0 to 4 match the five level strings in order.
     */
    int selectedIndex = -1;
    String dataPath;

    /**
     * This is read in onCreate after the back listener is attached, but before any click can fire,
     * so the listener always sees the extra's value.
     */
    private boolean bFromLogin;

    MioProfileSettingData mProfile;
    boolean mIsCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_level);

        dataPath = CommonDefine.getDataFileRootPath();

        titlebar = (SimpleTitleBar)findViewById(R.id.al_titlebar);
        titlebar.setTitle(getResources().getString(R.string.OTHERS_TITLE_ACTIVITY_LV));
        titlebar.setBackButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When opened from login, back just closes the screen without setting a result.
                if(!bFromLogin) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    if(selectedIndex >= 0) {
                        // Activity class is the middle of the selected level's range
                        int activityLvDef = 10 + (selectedIndex * 20);
                        // For example, index 2 gives 10 + 40 = 50.
                        b.putInt(ActivityLevelActivity.ACTIVITY_LEVEL_RESULT, activityLvDef);
                        // The profile stores the index, not the class value that the result
                        // carries.
                        MyParameters.getInstance().getProfileSettingMgr().updateActivityLevel(selectedIndex);
                    }
                    else {
                        // This happens only in custom mode before any row is tapped.
                        b.putInt(ActivityLevelActivity.ACTIVITY_LEVEL_RESULT, selectedIndex);
                    }
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        bFromLogin = getIntent().getBooleanExtra("FromLogin", false);

        mIsCustom = getIntent().getBooleanExtra("isCustom", false);
        mProfile = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
        // Custom mode starts with no level checked.
        if (mIsCustom) {
            selectedIndex = -1;
        }
        else {
            // Each band of 20 maps to one index; for example, 45 gives 2 and 100 gives 4. Negative
            // values or values above 100 fall back to 0.
            int activityLevel = mProfile.activityClass;
            if (activityLevel >= 0 &&
                    activityLevel < 20) {
                selectedIndex = 0;
            } else if (activityLevel >= 20 &&
                    activityLevel < 40) {
                selectedIndex = 1;
            } else if (activityLevel >= 40 &&
                    activityLevel < 60) {
                selectedIndex = 2;
            } else if (activityLevel >= 60 &&
                    activityLevel < 80) {
                selectedIndex = 3;
            } else if (activityLevel >= 80 &&
                    activityLevel <= 100) {
                selectedIndex = 4;
            } else {
                selectedIndex = 0;
            }
        }

        // This order must match the index mapping above, so that row n is level n.
        String[] activityLevels = {getResources().getString(R.string.OTHERS_ACTIVITY_LV1), getResources().getString(R.string.OTHERS_ACTIVITY_LV2),
                                   getResources().getString(R.string.OTHERS_ACTIVITY_LV3), getResources().getString(R.string.OTHERS_ACTIVITY_LV4),
                                   getResources().getString(R.string.OTHERS_ACTIVITY_LV5)};
        ArrayList<String> levelList = new ArrayList<>();
        levelList.addAll(Arrays.asList(activityLevels));

        CheckListAdapter adapterItem = new CheckListAdapter(this, levelList, selectedIndex) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row's height is taken from a dimension resource; getDimension returns
                // pixels, and the cast drops the fraction.
                View view = super.getView(position, convertView, parent);
                // A row drawn again after scrolling shows the tapped level, not the starting one.
                ((CheckedTextView) view.findViewById(R.id.check_item)).setChecked(position == selectedIndex);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                float height_dp = getResources().getDimension(R.dimen.activity_level_listview_item_height);
                params.height = (int)height_dp;
                view.setLayoutParams(params);
                return view;
            }
        };

        lv_level = (ListView)findViewById(R.id.lv_level);
        lv_level.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows on screen exist as children, so child i is list position firstVisible
                // + i. For example, if the first visible row is 3, child 1 is position 4.
                for (int i = 0; i < lv_level.getChildCount(); i++) {
                    View vg = lv_level.getChildAt(i);
                    CheckedTextView clk_item = (CheckedTextView)vg.findViewById(R.id.check_item);
                    if (lv_level.getFirstVisiblePosition() + i == position)
                        clk_item.setChecked(true);
                    else // reset all others
                        clk_item.setChecked(false);
                }

                // Off-screen rows are not touched here; getView reads this value when they are
                // drawn again.
                selectedIndex = position;
            }
        });
        lv_level.setAdapter(adapterItem);

        // Next button
        btn_next = (Button) findViewById(R.id.btn_next);

        // Next is the only way forward in the sign-up flow; otherwise it is hidden.
        if(bFromLogin)
            btn_next.setVisibility(View.VISIBLE);
        else
            btn_next.setVisibility(View.GONE);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a stored 1.75 becomes 175.
                float height = mProfile.height * 100f; // cm
                float weight = mProfile.weight;
                int age = CommonDefine.getAge(mProfile.birthYear);
                int gender = mProfile.gender;
                float bmr = CommonDefine.calculateBasalMet(weight, height, age, gender);
                // If nothing was chosen, -1 gives -10. That matches no band, so the else branch
                // sets the lowest goals and resets the index to 0.
                int activityClass = 10 + (selectedIndex * 20);
                long dailyStepsGoal = 0;
                long dailyCalorieGoal = 0;
                // The calorie goal is BMR times a factor for the band, cut down to a whole number.
                // For example, a BMR of 1500 at index 2 gives 1.55 × 1500 = 2325 calories and 8750
                // steps.
                if(activityClass >= 0 && activityClass < 20) {
                    dailyStepsGoal = 5000L;
                    dailyCalorieGoal = (long)(1.2 * bmr);
                }
                else if(activityClass >= 20 && activityClass < 40) {
                    dailyStepsGoal = 6250L;
                    dailyCalorieGoal = (long)(1.375 * bmr);
                }
                else if(activityClass >= 40 && activityClass < 60) {
                    dailyStepsGoal = 8750L;
                    dailyCalorieGoal = (long)(1.55 * bmr);
                }
                else if(activityClass >= 60 && activityClass < 80) {
                    dailyStepsGoal = 11250L;
                    dailyCalorieGoal = (long)(1.725 * bmr);
                }
                else if(activityClass >= 80 && activityClass <= 100) {
                    dailyStepsGoal = 12500L;
                    dailyCalorieGoal = (long)(1.9 * bmr);
                }
                else {
                    dailyStepsGoal = 5000L;
                    dailyCalorieGoal = (long)(1.2 * bmr);
                    selectedIndex = 0;
                }
                // Set daily steps / calorie goal
                boolean isUpdated = MyParameters.getInstance().getDataCenter().updateSaveGoal(false, dailyCalorieGoal, dailyStepsGoal);
                // The sync service starts only when the save reports success and the screen was
                // not opened from login.
                if (isUpdated && bFromLogin == false) {
                    Log.d("DayilGoal", "startSyncService");
                    CommonDefine.startSyncService(ActivityLevelActivity.this);
                }

                // Update profile activity level
                MyParameters.getInstance().getProfileSettingMgr().updateActivityLevel(selectedIndex);

                // The screen finishes after starting the next one, so it is not left on the back
                // stack.
                StartSignUpFinishActivity();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("ActivityLevelActivity", "-----------------onBackPressed");
    }

    @Override
    public void onDestroy() {
        // This only logs before normal teardown.
        Log.d("ActivityLevelActivity", "-----------------onDestroy");
        super.onDestroy();
    }

    /**
     * Starts the sign-up finish screen with an explicit intent that carries no extras.
     */
    public void StartSignUpFinishActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, SignUpFinishActivity.class);
        startActivity(intent);
    }


}
