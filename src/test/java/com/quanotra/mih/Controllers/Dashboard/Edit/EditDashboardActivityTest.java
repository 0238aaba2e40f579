/*
 * Checks the dashboard editor end to end. Choosing the spinner's last entry starts the editor for
 * a result. A checkbox click and a direct adapter move act as the user's untick and drag. Back
 * returns a result that the test routes into the dashboard, which rebuilds its spinner from it. A
 * second dashboard built afterwards must show the same pages, so the choice outlives the activity
 * that made it.
 */
package com.quanotra.mih.Controllers.Dashboard.Edit;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Dashboard.DashboardActivity;
import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditDashboardActivityTest {

    /**
     * Reads each entry by having the adapter build its view with no recycled view. The cast
     * assumes every item view is a TextView, so any other row layout fails here with a
     * ClassCastException.
     */
    private static List<String> spinnerTexts(Spinner spinner) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            texts.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        return texts;
    }

    /** Opens the editor from the dashboard's spinner, lets the user act, and returns to the dashboard. */
    private static Intent edit(DashboardActivity dashboard, int untick, int from, int to) {
        Spinner spinner = (Spinner) dashboard.findViewById(R.id.dashboard_spinner);
        // The last entry is "Edit Dashboard", as the test's first assertion shows. Selecting it is
        // what starts the editor.
        spinner.setSelection(spinner.getCount() - 1);
        // Spinner selection callbacks are posted rather than run at once, so the main looper is
        // idled before the started activity is read.
        ShadowLooper.idleMainLooper();
        // This throws if the dashboard started nothing for a result. The same intent is later
        // passed to receiveResult and returned to the caller.
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        EditDashboardActivity editor = Robolectric.buildActivity(EditDashboardActivity.class, intent).setup().get();
        RecyclerView list = ((DragListView) editor.findViewById(R.id.edit_dashboard_list)).getRecyclerView();
        // untick is a RecyclerView child index, not an adapter position. The two agree only while
        // every row is laid out on screen.
        list.getChildAt(untick).findViewById(R.id.item_checkbox).performClick();
        editor.listadapter.changeItemPosition(from, to); // what a drag does
        editor.onBackPressed();
        ShadowActivity shadow = shadowOf(editor);
        // Robolectric does not route results by itself. receiveResult hands the editor's result
        // code and data to the dashboard, which updates the spinner the caller is holding.
        shadowOf(dashboard).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        return intent;
    }

    @Test
    public void pagesAreChosenReorderedAndKept() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Spinner spinner = (Spinner) dashboard.findViewById(R.id.dashboard_spinner);
        assertEquals(Arrays.asList("Fitness", "Sleep", "Weight", "Running", "Edit Dashboard"), spinnerTexts(spinner));

        // untick Sleep, drag Running to the top
        edit(dashboard, 1, 3, 0);
        // Trace of the first edit: Sleep (index 1) is dropped and Running moves from 3 to 0. That
        // leaves Running, Fitness, Weight, with the edit entry still last.
        assertEquals(Arrays.asList("Running", "Fitness", "Weight", "Edit Dashboard"), spinnerTexts(spinner));

        // a new dashboard keeps them; the editor opens with them; ticking Sleep again and
        // dragging Running back to the end gives the first order again
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        spinner = (Spinner) dashboard.findViewById(R.id.dashboard_spinner);
        assertEquals(Arrays.asList("Running", "Fitness", "Weight", "Edit Dashboard"), spinnerTexts(spinner));
        // The second editor lists all four types with Sleep at child 2, so clicking it ticks Sleep
        // again. Moving Running from 0 to 3 restores Fitness, Sleep, Weight, Running.
        Intent intent = edit(dashboard, 2, 0, 3);
        // The start intent shows what the editor was given: every type in the current order, with
        // the unticked Sleep kept among them.
        assertEquals(Arrays.asList(DashboardType.DASHBOARD_RUNNING, DashboardType.DASHBOARD_FITNESS,
                DashboardType.DASHBOARD_SLEEP, DashboardType.DASHBOARD_WEIGHT),
                intent.getSerializableExtra(EditDashboardActivity.EXTRA_KEY_CUR_AVAILABLE_LIST));
        assertEquals(Arrays.asList("Fitness", "Sleep", "Weight", "Running", "Edit Dashboard"), spinnerTexts(spinner));
    }
}
