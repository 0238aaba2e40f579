/*
 * Robolectric tests of the interval-workout list and its detail screen, with the local HTTP server
 * for uploads. setUp resets the server, marks sync as idle, launches the login screen so data
 * folders exist, and logs a user in. addWorkout goes from the menu to the detail screen and hands
 * the saved result back through parcelled Intents. row() forces a RecyclerView layout so rows can
 * be read. After onBackPressed the tests call runSync, then check workout files on disk, the
 * selected-file list and the server's stored workouts.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Login.LoginMainActivity;
import com.quanotra.mih.Controllers.Others.Interval.Detail.IntervalDetailActivity;
import com.quanotra.mih.Controllers.Others.OthersActivity;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.Feature;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncServer.SyncServerServiceTest;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.Workout;
import com.quanotra.miofit.workout.WorkoutData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.MiHServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntervalActivityTest {
    @Before
    public void setUp() throws Exception {
        MiHServerStandIn.start();
        MiHServerStandIn.reset();
        CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);   // as the app starts
        Robolectric.buildActivity(LoginMainActivity.class).setup();   // the app's start makes its data folders
        SyncServerServiceTest.login("runner@example.com", true);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Idles the looper before each 100 ms sleep, for up to 10 s; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    private static FitFileInfo[] workoutFiles() {
        FitFileInfo[] files = MyParameters.getInstance().getDataCenter().getFitFileInfoList(FileType.WORKOUT.getValue());
        // The data center returns null when there are no workout files, so an empty array lets
        // callers use length.
        return files == null ? new FitFileInfo[0] : files;
    }

    /** Intents between screens travel as parcels, so each screen edits its own copy. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel's read position must go back to 0 after writing, or createFromParcel would
        // start reading at the end.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    private static View row(IntervalActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.intervalTrainingRecyclerView);
        // A RecyclerView creates view holders only during layout. Measuring at its current size
        // and laying it out binds the visible rows; otherwise findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(IntervalActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.name_text_view)).getText().toString();
    }

    private static String slots(IntervalActivity activity) {
        return ((TextView) activity.findViewById(R.id.soltLeftTextView)).getText().toString();
    }

    /** Adds a workout from the menu and names it in the detail screen. */
    private static void addWorkout(IntervalActivity activity, String name) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.addWorkout));
        // Captures the request Intent the menu started, so the same Intent can be matched when the
        // result is delivered.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivity();
        IntervalDetailActivity detail = Robolectric.buildActivity(IntervalDetailActivity.class, parcelled(request)).setup().get();
        ((EditText) detail.findViewById(R.id.detailTextView)).setText(name);
        // Saving in the detail screen sets its result Intent, which is read back after the click.
        detail.findViewById(R.id.saveImageView).performClick();
        // Feeds the detail screen's result to the list as the framework would, as a parcelled copy
        // tied to the original request.
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, parcelled(Shadows.shadowOf(detail).getResultIntent()));
    }

    @Test
    public void listsTemplatesAndAddsRenamesSelectsAndDeletesWorkouts() throws Exception {
        MyParameters.getInstance().getDataCenter().getWorkoutTemplates();   // as the first profile save asks
        // The template request writes three workout files; the menu is opened only after they
        // exist.
        waitFor(() -> workoutFiles().length == 3);
        OthersActivity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        ListView menu = others.findViewById(R.id.morefunclist);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((Feature) menu.getItemAtPosition(i)).classname.equals("Interval")) {
                // Clicks every row whose Feature classname is "Interval"; a null view is enough
                // for the list's click listener here.
                menu.performItemClick(null, i, i);
            }
        }
        Intent open = Shadows.shadowOf(others).getNextStartedActivity();
        IntervalActivity activity = Robolectric.buildActivity(IntervalActivity.class, open).setup().get();
        // The first template sorts first.
        assertEquals("Easy 5km", name(activity, 0));
        assertEquals("9 slots left on the band", slots(activity));   // the first one is selected

        addWorkout(activity, "Hills");
        // Hills is appended after the three templates, at index 3.
        assertEquals("Hills", name(activity, 3));
        row(activity, 3).findViewById(R.id.item_check_box).performClick();
        // Selecting Hills takes one more slot, from 9 to 8.
        assertEquals("8 slots left on the band", slots(activity));
        activity.onBackPressed();   // leaving the list syncs: the templates and Hills are uploaded
        SyncServerServiceTest.runSync(activity);

        // A new list built with the same Intent shows the state after the sync.
        activity = Robolectric.buildActivity(IntervalActivity.class, open).setup().get();
        // Index 0 is Easy 5km and index 3 is Hills; both are selected, and both are deleted below.
        String easy = workoutFiles()[0].path;
        String hills = workoutFiles()[3].path;
        activity.findViewById(R.id.deleteImageView).performClick();   // deletes the selected ones
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With Easy 5km gone, the next template moves to the top.
        assertEquals("Intervals 5x400m", name(activity, 0));
        activity.onBackPressed();
        SyncServerServiceTest.runSync(activity);   // neither comes back, on the phone or on the server
        // Three templates plus Hills, minus the two deleted, leaves two files.
        assertEquals(2, workoutFiles().length);
        assertFalse(new File(CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue()), easy).exists());
        String held = SyncServerServiceTest.http("GET", "/api/fitfiles/workout", null,
                MyParameters.getInstance().getLocalDbMgr().getUserMioToken());
        // The server lists its files under message.workout; after the sync it holds the same two.
        assertEquals(2, new JSONObject(held).getJSONObject("message").getJSONArray("workout").length());
        assertFalse(held.contains(easy) || held.contains(hills));
    }

    @Test
    public void savedWorkoutIsWrittenUploadedAndQueuedForTheBand() throws Exception {
        // Built with no Intent, unlike the test above, which opens it from the menu.
        IntervalActivity activity = Robolectric.buildActivity(IntervalActivity.class).setup().get();
        addWorkout(activity, "Hills");
        // Row 0 is the only workout, so this selects Hills.
        row(activity, 0).findViewById(R.id.item_check_box).performClick();
        activity.onBackPressed();

        assertEquals(1, workoutFiles().length);
        String fileName = workoutFiles()[0].path;
        // The saved file is decoded from the workout folder. A workout with no sets holds just a
        // warm-up step and a cool-down step.
        WorkoutData data = new Workout(new File(CommonDefine.getFitFileFullPathByType(FileType.WORKOUT.getValue()), fileName)).getWorkoutData();
        assertEquals("Hills", data.name);
        assertEquals(Intensity.WARMUP, data.stepList.get(0).intensity);
        assertEquals(Intensity.COOLDOWN, data.stepList.get(1).intensity);
        // the device sync's workout push sends the selected workouts
        assertEquals(fileName, MyParameters.getInstance().getDataCenter().getSelectedWorkoutFileNames().get(0));

        // leaving the list started the sync; with no band connected it goes on to the server
        SyncServerServiceTest.runSync(activity);
        // After the sync the server's workout list names the same file as the phone.
        assertTrue(SyncServerServiceTest.http("GET", "/api/fitfiles/workout", null,
                MyParameters.getInstance().getLocalDbMgr().getUserMioToken()).contains(fileName));
    }

    @Test
    public void anEmptyNameKeepsTheFormerOne() throws Exception {
        IntervalActivity activity = Robolectric.buildActivity(IntervalActivity.class).setup().get();
        addWorkout(activity, "");
        // An empty name leaves the default name the new workout started with.
        assertEquals("Interval Training 1", name(activity, 0));
    }

    @Test
    public void aSyncFinishingKeepsTheWorkoutsNotYetSaved() throws Exception {
        IntervalActivity activity = Robolectric.buildActivity(IntervalActivity.class).setup().get();
        CommonDefine.startSyncServiceVisible(activity);   // as the daily goal screen leaves one running
        addWorkout(activity, "Hills");
        // When the already running sync finishes, the unsaved Hills is still in the list.
        SyncServerServiceTest.runSync(activity);
        assertEquals("Hills", name(activity, 0));
    }
}
