/*
 * Exercises the interval workout editor and its per-set editor. Both screens are RecyclerView
 * lists whose rows expand into pickers, so row forces a layout pass before each lookup, and pick
 * fires the picker's change listener by hand. Data moves between the screens only through intents,
 * which are sent through a Parcel so each screen edits its own copy, and the test carries the set
 * screen's result back to the detail screen itself. The 1600dp-tall config keeps every row laid
 * out, so findViewHolderForAdapterPosition finds them all.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.quanotra.mih.Controllers.Others.Interval.Set.IntervalSetActivity;
import com.quanotra.mih.Models.IntervalTraining.IntervalTrainingCase;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class IntervalDetailActivityTest {

    /**
     * Idles the looper, then measures and lays out the list at its current size, so rows added or
     * expanded by earlier clicks have view holders. Without this, findViewHolderForAdapterPosition
     * returns null for those rows.
     */
    private static View row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(View pickerRow, int pickerId, int value) {
        NumberPicker picker = pickerRow.findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify its listener, so the listener is called directly
        // with the old and new values, making the screen react as it would to a user's scroll.
        Shadows.shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Writes the intent to a Parcel and reads it back, so Serializable extras become new objects,
     * as they do between real activities.
     */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        // setDataPosition(0) rewinds the parcel so reading starts at the data just written.
        return Intent.CREATOR.createFromParcel(p);
    }

    private static MotionEvent touch(int action, View view, float y) {
        // x is just inside the view's left edge; y is taken as given, in the coordinates of
        // whichever view receives the event.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, view.getLeft() + 5, y, 0);
    }

    @Test
    public void editsWarmUpSetsAndTheirOrder() {
        Intent intent = new Intent().putExtra(IntervalDetailActivity.INTERVAL_TRAINING_POSITION, 0)
                .putExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA, new IntervalTrainingCase("Run"));
        IntervalDetailActivity activity = Robolectric.buildActivity(IntervalDetailActivity.class, intent).setup().get();
        int list = R.id.intervalSettingRecyclerView;

        // rows: warm-up, its duration, its target, "Sets", "Add set", cool-down, its duration, its target
        row(activity, list, 1).performClick();                 // opens the warm-up duration picker
        pick(row(activity, list, 2), R.id.firstPicker, 5);     // 05:00
        row(activity, list, 1).performClick();                 // closes it
        row(activity, list, 4).performClick();                 // add set
        row(activity, list, 5).performClick();                 // add set
        // Each add-set click appends a set. The second click is at position 5 because the first
        // set took position 4 and pushed Add set down one row.
        assertEquals(2, activity.getIntervalTrainingCase().getWorkoutSetList().size());

        // the first set: repeat 6, work 2:30, in the set screen
        row(activity, list, 4).performClick();
        Intent setIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        IntervalSetActivity set = Robolectric.buildActivity(IntervalSetActivity.class, parcelled(setIntent)).setup().get();
        int setList = R.id.interval_set_recycler_view;
        row(set, setList, 7).performClick();                   // repeat row opens its picker
        pick(row(set, setList, 8), R.id.repeatPicker, 6);
        row(set, setList, 1).performClick();                   // work duration opens its picker
        pick(row(set, setList, 2), R.id.firstPicker, 2);
        pick(row(set, setList, 2), R.id.secondPicker, 30);
        set.onBackPressed();
        // The result is parcelled too, so the detail screen must copy the returned set into its
        // case rather than share an object with the set screen.
        Shadows.shadowOf(activity).receiveResult(setIntent, Activity.RESULT_OK, parcelled(Shadows.shadowOf(set).getResultIntent()));
        WorkoutSet first = activity.getIntervalTrainingCase().getWorkoutSet(0);
        assertEquals(6, first.getRepeatTimes());
        // 21:00 over 6 repeats is 3:30 each, that is the 2:30 work time plus 1:00 from the rest of
        // the set.
        assertEquals("21:00", first.getTotalDurationString());

        // drag the first set below the second by its handle
        View setRow = row(activity, list, 4);
        RecyclerView rv = activity.findViewById(list);
        View handle = setRow.findViewById(R.id.moveImageView);
        float y = setRow.getTop() + setRow.getHeight() / 2f;
        // The list gets the down event first so its touch handling knows where the gesture starts;
        // the handle's own down then begins the drag.
        rv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, setRow, y));
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, handle, 1));
        // The finger moves in four steps of a third of a row height, with a layout pass after
        // each. The total of 4/3 of a row carries the first set past the second set's row.
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, setRow, y + i * setRow.getHeight() / 3f));
            row(activity, list, 4);
        }
        rv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, setRow, y + setRow.getHeight() * 4 / 3f));
        // After the drop the untouched set, with 4 repeats, comes first and the edited set with 6
        // comes second.
        assertEquals(4, activity.getIntervalTrainingCase().getWorkoutSet(0).getRepeatTimes());
        assertEquals(6, activity.getIntervalTrainingCase().getWorkoutSet(1).getRepeatTimes());

        activity.findViewById(R.id.saveImageView).performClick();
        IntervalTrainingCase saved = (IntervalTrainingCase) Shadows.shadowOf(activity).getResultIntent()
                .getSerializableExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA);
        // 300000 ms is the 5:00 warm-up picked earlier.
        assertEquals(300000, saved.toWorkoutData().stepList.get(0).durationValue);
        assertEquals(6, saved.toWorkoutData().stepList.get(4).repeat);   // warm-up, set of 4, set of 6, ...
    }

    @Test
    public void movingASetTwoRowsDownCarriesItsWorkoutSet() {
        Intent intent = new Intent().putExtra(IntervalDetailActivity.INTERVAL_TRAINING_POSITION, 0)
                .putExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA, new IntervalTrainingCase("Run"));
        IntervalDetailActivity activity = Robolectric.buildActivity(IntervalDetailActivity.class, intent).setup().get();
        int list = R.id.intervalSettingRecyclerView;
        // Adds three sets with repeat counts 2, 3 and 4. Add set moves down one row for each set
        // inserted above it, hence position 4 + i.
        for (int i = 0; i < 3; i++) {
            row(activity, list, 4 + i).performClick();         // add set
            activity.getIntervalTrainingCase().getWorkoutSet(i).setRepeatTimes(i + 2);
        }

        RecyclerView rv = activity.findViewById(list);
        ((IntervalDetailAdapter) rv.getAdapter()).onItemMove(4, 6);   // the first set to the third row
        assertEquals(3, activity.getIntervalTrainingCase().getWorkoutSet(0).getRepeatTimes());
        assertEquals(4, activity.getIntervalTrainingCase().getWorkoutSet(1).getRepeatTimes());
        assertEquals(2, activity.getIntervalTrainingCase().getWorkoutSet(2).getRepeatTimes());
    }

    @Test
    public void switchingAWorkTimeToMilesKeepsTheDistanceLimit() {
        // The unit is set on the shared profile before the screen is built, so the screen reads it
        // when it is created.
        MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType = 1; // miles
        Intent intent = new Intent().putExtra(IntervalSetActivity.SET_NAME, "Set 1")
                .putExtra(IntervalSetActivity.WORKOUT_SET, new WorkoutSet(1))
                .putExtra(IntervalSetActivity.INTERNAL_SET_POSITION, 0);
        IntervalSetActivity set = Robolectric.buildActivity(IntervalSetActivity.class, intent).setup().get();
        int setList = R.id.interval_set_recycler_view;
        row(set, setList, 1).performClick();                   // work duration opens its picker
        pick(row(set, setList, 2), R.id.firstPicker, 6);
        pick(row(set, setList, 2), R.id.secondPicker, 45);     // 06:45
        // Switching category turns 06:45 into 6.45 mi, which is over the 9.99 km limit, so the
        // distance is capped. 9.99 km is about 6.21 mi, hence the expected 06.21.
        pick(row(set, setList, 2), R.id.categoryPicker, 1);    // to distance: 6.45 mi is over 9.99 km
        set.onBackPressed();
        WorkoutSet saved = (WorkoutSet) Shadows.shadowOf(set).getResultIntent().getSerializableExtra(IntervalSetActivity.WORKOUT_SET);
        assertEquals("06.21", saved.getWorkStep().getDurationString(1));
    }
}
