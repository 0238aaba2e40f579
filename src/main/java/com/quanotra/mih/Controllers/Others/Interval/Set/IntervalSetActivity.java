/*
 * Edits one interval workout set passed in through the launching intent and hands it back as an
 * activity result. onCreate reads the set name, the set and its list position from the extras,
 * then builds a list whose rows read the same WorkoutSet object through getCurrentWorkoutSet,
 * while the package-private setters below change that object in place. Every exit path (back key,
 * Up button, save, copy, confirmed delete) goes through backToDetailActivity, which returns the
 * edited set with an operation code: 2 delete, 3 copy, 4 update.
 */
package com.quanotra.mih.Controllers.Others.Interval.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.Detail.IntervalDetailActivity;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.Models.IntervalTraining.WorkoutStep;
import com.quanotra.mih.R;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

public class IntervalSetActivity extends AppCompatActivity {
    public static final String SET_NAME = "SET_NAME";
    public static final String WORKOUT_SET = "WORKOUT_SET";
    public static final String INTERNAL_SET_POSITION = "Internal set position";
    /**
     * Read by IntervalSetItem through getCurrentWorkoutSet and changed in place by the setters
     * below, so rows show edits without the list being rebuilt.
     */
    WorkoutSet workoutSet;
    /**
     * Never changed here; it is returned unchanged in every result.
     */
    int workoutSetListPosition; // set position in workout set list
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extras must be present: a null bundle fails at the title or set lookup, and a
        // missing position reads as 0.
        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(extras.getString(SET_NAME));
        }
        // The cast assumes the WORKOUT_SET extra is a WorkoutSet; a missing extra leaves the field
        // null and the setters below then fail.
        workoutSet = (WorkoutSet)extras.get(WORKOUT_SET);
        workoutSetListPosition = extras.getInt(INTERNAL_SET_POSITION);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.interval_set_recycler_view);
        IntervalSetAdapter adapter = new IntervalSetAdapter(this, workoutSet);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the delete setup tolerates a missing view; save and copy assume their ImageViews
        // exist in the layout.
        setupDeleteImageView();
        setupSaveImageView();
        setupCopyImageView();
    }

    private void setupDeleteImageView(){
        ImageView deleteImageView = (ImageView)findViewById(R.id.deleteImageView);
        if (deleteImageView != null){
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteCustomDialog();
                }
            });
        }
    }

    private void showDeleteCustomDialog(){
        // An empty AlertDialog is shown first and then its window content is replaced with the
        // custom layout, so the custom content is installed over what the dialog builds when
        // shown; it is not cancelable, so only the two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null){
            window.setContentView(R.layout.dialog_custom_layout);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView dialogTitle = (TextView)window.findViewById(R.id.dialogTitle);
            TextView dialogMessage = (TextView)window.findViewById(R.id.dialogMessage);
            Button negativeButton = (Button)window.findViewById(R.id.dialogNegativeButton);
            Button positiveButton = (Button)window.findViewById(R.id.dialogPositiveButton);
            // The labels are swapped relative to the view ids: dialogNegativeButton reads yes and
            // confirms the delete, while dialogPositiveButton reads no and only dismisses.
            dialogTitle.setVisibility(View.GONE);
            dialogMessage.setText(R.string.DIALOG_ARE_YOU_WANT_TO_DELETE_ITEM);
            negativeButton.setText(R.string.DIALOG_YES);
            positiveButton.setText(R.string.DIALOG_NO);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the activity finishes so its window is not
                    // left attached to a finishing activity.
                    dialog.dismiss();
                    // 2: delete this set
                    backToDetailActivity(2);
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void setupSaveImageView(){
        ImageView saveImageView = (ImageView) findViewById(R.id.saveImageView);
        // Saving is the same as going back: it returns the set with operation 4.
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupCopyImageView(){
        ImageView copyImageView = (ImageView) findViewById(R.id.copyImageView);
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3: copy this set
                backToDetailActivity(3);
            }
        });
    }

    /**
     * Returns to the caller with RESULT_OK, the edited set and an operation of 2, 3 or 4 from the
     * callers in this class; the title is re-read from the launching intent and the position is
     * echoed. setResult must run before finish for the caller to receive the data, and
     * overridePendingTransition right after finish sets the slide-out animation.
     */
    private void backToDetailActivity(int operation){
        String title = getIntent().getStringExtra(SET_NAME);
        Intent intent = new Intent(this, IntervalDetailActivity.class);
        intent.putExtra("return operation", operation);
        intent.putExtra(SET_NAME, title);
        intent.putExtra(WORKOUT_SET, workoutSet);
        intent.putExtra(INTERNAL_SET_POSITION, workoutSetListPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Does not call super, so the back key never cancels: it always returns the set as an update
     * (operation 4), keeping every edit.
     */
    @Override
    public void onBackPressed() {
        // 4: update this set
        backToDetailActivity(4);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled; other items report false and the superclass is not
        // consulted.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    /**
     * Scroll to the selected item position
     * @param position - Selected item position
     */
    public void setViewPosition(int position){
        // Negative positions clamp to 0, so -3 scrolls to the top; positions past the end are
        // passed through unchanged.
        if (position < 0){
            position = 0;
        }
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.interval_set_recycler_view);
        if (recyclerView != null){
            recyclerView.smoothScrollToPosition(position);
        }
    }

    // private method to update workout step info.
    private void setDuration(WorkoutStep step, DurationType durationType, long durationValue){
        // Sets both duration fields, then recomputes the set's total so the TOTAL row reflects the
        // change; a null step is ignored and the total is left as it was.
        if (step != null){
            step.setDurationType(durationType);
            step.setDurationValue(durationValue);
            workoutSet.updateTotalDuration();
        }
    }

    void setWorkDuration(DurationType durationType, long durationValue) {
        WorkoutStep workStep = this.workoutSet.getWorkStep();
        setDuration(workStep, durationType, durationValue);
    }

    void setRestDuration(DurationType durationType, long durationValue) {
        WorkoutStep restStep = workoutSet.getRestStep();
        setDuration(restStep, durationType, durationValue);
    }

    // private method to update workout step info.
    private void setTarget(WorkoutStep step, TargetType targetType, long targetValue){
        // Unlike setDuration, the total duration is not recomputed here; a null step is ignored.
        if (step != null){
            step.setTargetType(targetType);
            step.setTargetValue(targetValue);
        }
    }

    void setWorkTarget(TargetType targetType, long targetValue) {
        WorkoutStep workoutStep = workoutSet.getWorkStep();
        setTarget(workoutStep, targetType, targetValue);
    }

    void setRestTarget(TargetType targetType, long targetValue) {
        WorkoutStep restStep = workoutSet.getRestStep();
        setTarget(restStep, targetType, targetValue);
    }

    /**
     * The count is stored as given; there is no range check here, so 0 or negative values reach
     * the set.
     */
    void setRepeatTimes(int times) {
        workoutSet.setRepeatTimes(times);
    }

    int getRepeatTimes() {
        return workoutSet.getRepeatTimes();
    }

    /**
     * Returns the live object, not a copy, so list items always read the latest edits.
     */
    WorkoutSet getCurrentWorkoutSet(){
        return workoutSet;
    }
}
