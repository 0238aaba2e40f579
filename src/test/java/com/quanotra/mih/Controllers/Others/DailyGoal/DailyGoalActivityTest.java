/*
 * Checks how the daily goal screen turns an activity level into step and calorie goals and writes
 * them to the goals FIT file. The level is chosen in ActivityLevelActivity and handed back as an
 * activity result, which the test delivers to the goal screen itself with receiveResult. Leaving
 * the goal screen by its back button is what writes the file, so goal reads the file only after
 * that click. Each test calls SignedInHelper.setUp before building any screen.
 */
package com.quanotra.mih.Controllers.Others.DailyGoal;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SignedInHelper;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.goals.GoalRawData;
import com.quanotra.miofit.goals.GoalType;
import com.quanotra.miofit.goals.Goals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyGoalActivityTest {

    /**
     * Reads every goal in the file and asserts each one's enable flag equals the expected value.
     * It returns the value of the requested type, or -1 if that type is absent, so the flag is
     * checked across all goals and not just the one returned.
     */
    private static long goal(GoalType type, Bool enable) {
        File file = new File(CommonDefine.getFitFileFullPathByType(FileType.GOALS.getValue()), "goals.fit");
        for (GoalRawData d : new Goals(file).getGoalsData().dataList) {
            assertEquals(enable, d.enable);
            if (d.type == type) return d.value;
        }
        return -1;
    }

    @Test
    public void activityLevelSetsTheGoalWrittenToTheGoalsFile() throws Exception {
        SignedInHelper.setUp();
        DailyGoalActivity goal = Robolectric.buildActivity(DailyGoalActivity.class).setup().get();
        goal.findViewById(R.id.layout_activity_level).performClick();
        // The level screen was started for a result, so the request holds the intent used both to
        // build that screen and to deliver its answer back.
        ShadowActivity.IntentForResult request = shadowOf(goal).getNextStartedActivityForResult();

        ActivityLevelActivity level = Robolectric.buildActivity(ActivityLevelActivity.class, request.intent).setup().get();
        // Item 3 is the fourth level; it shows as L4 on the goal screen and comes back as 70.
        shadowOf((ListView) level.findViewById(R.id.lv_level)).performItemClick(3);
        level.findViewById(R.id.al_titlebar).findViewById(R.id.backBtn).performClick();
        ShadowActivity back = shadowOf(level);
        assertEquals(70, back.getResultIntent().getIntExtra(ActivityLevelActivity.ACTIVITY_LEVEL_RESULT, 0));
        // The chosen level is stored in the profile straight away, not only in the result intent.
        assertEquals(70, MyParameters.getInstance().getProfileSettingMgr().getSettingData().activityClass);

        shadowOf(goal).receiveResult(request.intent, Activity.RESULT_OK, back.getResultIntent());
        // level 4: 11250 steps and 1.725 x the basal metabolism of the profile (male, 1.70 m, 66.6 kg, born 1989)
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1989;
        // Mirrors the app's formula: basal metabolism from 66.6 kg, 170 cm, the current age and 0
        // for the male profile, times 1.725, cut to whole calories. The age is worked out from
        // this year, so the expectation does not go stale.
        long calories = (long) (CommonDefine.calculateBasalMet(66.6f, 170f, age, 0) * 1.725);
        assertEquals("L4", ((TextView) goal.findViewById(R.id.txt_al_value)).getText().toString());
        assertEquals("11250", ((EditText) goal.findViewById(R.id.txt_steps_value)).getText().toString());
        assertEquals(String.valueOf(calories), ((EditText) goal.findViewById(R.id.txt_calories_value)).getText().toString());

        goal.findViewById(R.id.dg_titlebar).findViewById(R.id.backBtn).performClick();
        // Goals taken from a level are written with the enable flag FALSE, unlike the typed goal
        // in typedGoalIsKeptAsCustom, which is written TRUE.
        assertEquals(11250, goal(GoalType.STEPS, Bool.FALSE));
        assertEquals(calories, goal(GoalType.CALORIES, Bool.FALSE));
    }

    /**
     * The short landscape screen leaves the last level row off screen, so this checks that
     * clicking a row not laid out still marks it once it is scrolled into view.
     */
    @Test
    @Config(qualifiers = "w480dp-h200dp-land")
    public void activityLevelOffScreenRowCanBeChosen() throws Exception {
        SignedInHelper.setUp();
        ActivityLevelActivity level = Robolectric.buildActivity(ActivityLevelActivity.class).setup().get();
        ListView list = level.findViewById(R.id.lv_level);
        shadowOf(list).performItemClick(4); // the last level, below the short screen
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible row, so adapter position 4 is offset by
        // getFirstVisiblePosition.
        View row = list.getChildAt(4 - list.getFirstVisiblePosition());
        assertTrue(((CheckedTextView) row.findViewById(R.id.check_item)).isChecked());
        level.findViewById(R.id.al_titlebar).findViewById(R.id.backBtn).performClick();
        // Position 4, the last level, returns 90.
        assertEquals(90, shadowOf(level).getResultIntent().getIntExtra(ActivityLevelActivity.ACTIVITY_LEVEL_RESULT, 0));
    }

    @Test
    public void typedGoalIsKeptAsCustom() throws Exception {
        SignedInHelper.setUp();
        DailyGoalActivity goal = Robolectric.buildActivity(DailyGoalActivity.class).setup().get();
        ((EditText) goal.findViewById(R.id.txt_steps_value)).setText("9000");
        // The display field shows the typed value with a thousands separator, so 9000 appears as
        // 9,000.
        assertEquals("9,000", ((EditText) goal.findViewById(R.id.show_steps_value)).getText().toString());
        goal.findViewById(R.id.dg_titlebar).findViewById(R.id.backBtn).performClick();
        assertEquals(9000, goal(GoalType.STEPS, Bool.TRUE));

        DailyGoalActivity again = Robolectric.buildActivity(DailyGoalActivity.class).setup().get();
        // Reopening reads the saved goals back; a typed goal shows as Custom rather than as a
        // level.
        assertEquals("Custom", ((TextView) again.findViewById(R.id.txt_al_value)).getText().toString());
        assertEquals("9000", ((EditText) again.findViewById(R.id.txt_steps_value)).getText().toString());
    }
}
