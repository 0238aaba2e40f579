/*
 * Walks from the dashboard's calendar menu to the day dashboards for one day of March 2026, after
 * RunFixture has logged in and uploaded a run and a day's data. A day without data must show the
 * no-data dialog. A day with data must start SelectDashboardActivity listing fitness, sleep and
 * running, and each picked dashboard must show that day's figures. Data loads asynchronously, so
 * each check first waits with RunFixture.waitUntil for a value before reading the others.
 */
package com.quanotra.mih.Controllers.Calendar;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Controllers.Dashboard.Running.Record.RunFixture;
import com.quanotra.mih.Controllers.Dashboard.Running.Record.RunningRecordSummaryActivity;
import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayDashboardTest {

    private static String text(android.app.Activity a, int id) {
        // Returns the shown text of the TextView with this id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a row of the calendar's dashboard list and opens the day dashboard it starts. */
    private static <T extends android.app.Activity> T pick(SelectDashboardActivity select, int row, Class<T> cls) {
        ListView list = (ListView) select.findViewById(R.id.dashboard_list);
        // Clicks the row's own view, as a tap would, so the list's click handler starts the next
        // activity.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a fully set-up instance of the expected class.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The dashboard's calendar item, and a day of March 2026 picked in its date picker. */
    private static void pickDay(DashboardActivity dashboard, int day) {
        shadowOf(dashboard).clickMenuItem(R.id.dashboard_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, day);
        // The positive button confirms the picked date, as a user would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void calendarDayOpensFitnessRunningAndSleepDashboardsWithThatDaysData() throws Exception {
        RunFixture.logIn("calendar@example.com");
        RunFixture.writeRun();
        RunFixture.uploadRun();
        RunFixture.writeAndUploadDay();

        // the dashboard's calendar item: a day without data gets the message, a day with data its dashboards
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        pickDay(dashboard, 11);
        // Day 11 holds no upload, so the wait is for a dialog that carries a message view.
        RunFixture.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage) != null);
        assertEquals(dashboard.getString(R.string.DIALOG_NODATA_MSG),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
        pickDay(dashboard, 10);
        RunFixture.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // the types with data that day, in the dashboard's order
        assertEquals(Arrays.asList(DashboardType.DASHBOARD_FITNESS, DashboardType.DASHBOARD_SLEEP,
                DashboardType.DASHBOARD_RUNNING), intent.getSerializableExtra("typelist"));
        SelectDashboardActivity select = Robolectric.buildActivity(SelectDashboardActivity.class, intent).setup().get();
        assertEquals("2026/03/10", select.getSupportActionBar().getTitle());

        // Rows follow the typelist order, so row 2 is running, row 0 is fitness and row 1 is
        // sleep.
        final RunningDayDashboard running = pick(select, 2, RunningDayDashboard.class);
        RunFixture.waitUntil(() -> text(running, R.id.running_day_total_dist_value).equals("2.50"));
        assertEquals("2026.03.10", text(running, R.id.time_description));
        // 0:13:43 is 823 seconds written as h:mm:ss.
        assertEquals("0:13:43", text(running, R.id.running_day_total_time));
        assertEquals("210", text(running, R.id.running_day_total_calories_value));
        assertEquals(1, running.adapter.getCount());
        // Tapping the single record row must open its summary with the run's activity file name.
        running.lvRunningRecordList.performItemClick(running.adapter.getView(0, null, running.lvRunningRecordList), 0, 0);
        Intent record = shadowOf(running).getNextStartedActivity();
        assertEquals(RunningRecordSummaryActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(RunFixture.ACT, record.getStringExtra("filename"));

        final FitnessDayDashboard fitness = pick(select, 0, FitnessDayDashboard.class);
        RunFixture.waitUntil(() -> text(fitness, R.id.fit_distance_value).equals("6.30"));
        // 2100 equals the active 600 plus the basal 1500 checked below.
        assertEquals("2100", text(fitness, R.id.fit_total_calories));
        assertEquals("600", text(fitness, R.id.fit_active_value));
        assertEquals("1500", text(fitness, R.id.fit_basal_value));
        assertEquals(9000, fitness.StepCount);
        assertEquals(90f, fitness.StepAchieveRate, 0.01f);

        final SleepDayDashboard sleep = pick(select, 1, SleepDayDashboard.class);
        // The wait covers both the eight stage entries and the total; 00:28 equals the 00:12 of
        // deep sleep plus the 00:16 of light sleep checked below.
        RunFixture.waitUntil(() -> sleep.stageDataCount == 8 && text(sleep, R.id.total_sleep_time).equals("00:28"));
        assertEquals(85, sleep.SleepQuality);
        assertEquals("00:12", text(sleep, R.id.deep_sleep_time));
        assertEquals("00:16", text(sleep, R.id.light_sleep_time));
        assertEquals("11:00", text(sleep, R.id.sleep_day_gobedtime));
        assertEquals("07:00", text(sleep, R.id.sleep_day_wakeuptime));
    }
}
