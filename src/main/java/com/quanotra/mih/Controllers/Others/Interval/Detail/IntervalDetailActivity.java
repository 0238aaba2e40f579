/*
 * Edits one interval training case handed over in the starting Intent and sends the edited case
 * back as the result. onCreate reads the list position and the case, builds the row list through
 * IntervalDetailItem.generateList, then wires the title editor, the row RecyclerView with its drag
 * helper, and the delete, save and copy buttons. Rows and the adapter call the public setters
 * here, which write straight into the shared intervalTrainingCase. Every exit goes through
 * backToIntervalActivity, which packs an operation code, the original position and the case into
 * the result and finishes. Results from the per-set screen arrive in onActivityResult and patch
 * both the case and the row list.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.IntervalActivity;
import com.quanotra.mih.Models.IntervalTraining.IntervalTrainingCase;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.Models.IntervalTraining.WorkoutStep;
import com.quanotra.mih.R;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

import java.util.List;
import java.util.ListIterator;

public class IntervalDetailActivity extends AppCompatActivity
{
    private static final boolean ENABLE_EDIT_TITLE = true;
    public static final String INTERVAL_TRAINING_DATA = "Interval training data";
    public static final String INTERVAL_TRAINING_POSITION = "Interval training position";

    public static final int REQUEST_CODE = 1;
    /**
     * Index of this case in the caller's list. It is returned unchanged so the caller knows which
     * entry the result refers to, and it is -1 when the extra is missing.
     */
    private int intervalListPosition;
    /**
     * The case being edited. Rows read it for their titles and sub-titles, and the setters below
     * change it in place.
     */
    private IntervalTrainingCase intervalTrainingCase;
    private ItemTouchHelper touchHelper;
    /**
     * Rows in display order. The adapter receives this same list, so any change here must be
     * followed by a notify call on detailAdapter.
     */
    private List<IntervalDetailItem> detailItemList;
    private IntervalDetailAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        intervalListPosition = getIntent().getIntExtra(INTERVAL_TRAINING_POSITION, -1);
        // The case arrives as a Serializable extra under INTERVAL_TRAINING_DATA, and the same key
        // carries it back in the result.
        intervalTrainingCase = (IntervalTrainingCase) getIntent().getSerializableExtra(INTERVAL_TRAINING_DATA);
        // This must follow the assignment above, because the warm-up and cool-down rows built here
        // read getIntervalTrainingCase() from this activity.
        detailItemList = IntervalDetailItem.generateList(this, intervalTrainingCase);

        setContentView(R.layout.activity_interval_setting);

        // Keeps the keyboard closed on entry even though the title field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(intervalTrainingCase.getTitle());
        }

        setupIntervalTitle();
        // This needs detailItemList, which is filled before the layout is set.
        setupRecyclerView();

        setupDeleteImageView();
        setupSaveImageView();
        setupCopyImageView();
    }

    private void setupIntervalTitle()
    {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.titleTextView);

        titleTextView.setText(R.string.OTHERS_NAME);

        final EditText editText = (EditText) relativeLayout.findViewById(R.id.detailTextView);
        editText.setText(intervalTrainingCase.getTitle());
        editText.setEnabled(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        final InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Each edit is written to the case at once and mirrored into the action bar, so
                // leaving the screen needs no separate commit step for the title.
                String title = editText.getText().toString();
                setIntervalTitle(title);
                ActionBar actionBar = getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean b = false;

                // Done, Next and Go all close the keyboard and drop focus, and returning true
                // marks the action as handled. Any other action returns false and keeps the
                // default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_GO) {

                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    editText.clearFocus();
                    b = true;
                }

                return b;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focus)
            {
                // The text is red while the field has focus and dimmed white otherwise.
                int color = focus ? R.color.colorMihRed : R.color.colorMihWhiteAlpha60;
                editText.setTextColor(ContextCompat.getColor(IntervalDetailActivity.this, color));
            }
        });
    }

    private void setupRecyclerView()
    {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.intervalSettingRecyclerView);
        detailAdapter = new IntervalDetailAdapter(this, detailItemList);

        recyclerView.setAdapter(detailAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback gets the adapter so drag and swipe gestures reach it. The helper is kept so
        // it can be handed out through getItemTouchHelper.
        ItemTouchHelper.Callback callback = new IntervalDetailTouchHelperCallback(detailAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public ItemTouchHelper getItemTouchHelper() { return touchHelper; }

    /**
     * Smooth-scrolls the row list to pos and clamps negative positions to 0. It does nothing if
     * the list view is not in the current layout.
     */
    public void setListViewPos(int pos)
    {
        RecyclerView rv = (RecyclerView) findViewById(R.id.intervalSettingRecyclerView);

        if (rv != null) {

            if (pos < 0) {
                pos = 0;
            }

            rv.smoothScrollToPosition(pos);
        }
    }

    private void backToIntervalActivity(int operationType)
    {
        // Builds the result for the caller from the operation code, the unchanged list position
        // and the current case.
        Intent intent = new Intent(this, IntervalActivity.class);
        intent.putExtra(IntervalActivity.RETURN_OPERATION, operationType);
        intent.putExtra(INTERVAL_TRAINING_POSITION, intervalListPosition);
        intent.putExtra(INTERVAL_TRAINING_DATA, intervalTrainingCase);

        // The result is set before finish() so that it is delivered, and the transition override
        // after finish replaces the default exit animation.
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setupDeleteImageView()
    {
        ImageView deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
        deleteImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The custom layout is applied to the dialog window after show(), replacing the
                // default dialog content.
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(IntervalDetailActivity.this).create();
                dialog.show();
                // Because the dialog is not cancelable, it closes only through one of its two
                // buttons.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();

                if (window != null) {
                    window.setContentView(R.layout.dialog_custom_layout);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView title = (TextView) window.findViewById(R.id.dialogTitle);
                    TextView message = (TextView) window.findViewById(R.id.dialogMessage);
                    Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);
                    Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);

                    title.setVisibility(View.GONE);
                    message.setText(R.string.DIALOG_ARE_YOU_WANT_TO_DELETE_ITEM);
                    // The negative button carries the yes label and confirms the delete. The
                    // positive button carries the no label and only closes the dialog.
                    negativeButton.setText(R.string.DIALOG_YES);
                    positiveButton.setText(R.string.DIALOG_NO);

                    negativeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // 2: delete operation
                            backToIntervalActivity(IntervalActivity.DEL);
                        }
                    });

                    positiveButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void setupSaveImageView()
    {
        ImageView saveImageView = (ImageView) findViewById(R.id.saveImageView);
        saveImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Save is the same as the back action: it returns the case with the NORMAL
                // operation.
                onBackPressed();
            }
        });
    }

    private void setupCopyImageView()
    {
        // Copy returns at once with the COPY operation and asks for no confirmation.
        ImageView copyImageView = (ImageView) findViewById(R.id.copyImageView);
        copyImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 3: copy operation
                backToIntervalActivity(IntervalActivity.COPY);
            }
        });
    }

    /**
     * Returns the row index of the last SET_ITEM, or -1 when there is none. While walking
     * backwards, nextIndex() right after previous() equals the index of the element just returned.
     * For example, with eight rows and the last set row at 5, previous() returns that row and
     * nextIndex() gives 5.
     */
    private int getSetItemLastIndex()
    {
        int ret = -1;
        ListIterator<IntervalDetailItem> iterator = detailItemList.listIterator(detailItemList.size());

        while(iterator.hasPrevious()) {
            final IntervalDetailItem item = iterator.previous();

            if (item.getType() == IntervalDetailItem.Type.SET_ITEM) {
                ret = iterator.nextIndex();
                break;
            }
        }

        return ret;
    }

    /**
     * On each touch-down, if a text field has focus and the touch falls outside its visible
     * rectangle, focus is cleared, its colour is reset and the keyboard is hidden. The event is
     * always passed on to super, so the tap still reaches the touched view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            final View view = getCurrentFocus();

            if (view instanceof EditText)
            {
                final Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (outRect.contains((int)ev.getRawX(), (int)ev.getRawY())
                        == false)
                {
                    view.clearFocus();
                    ((EditText)view).setTextColor(
                            ContextCompat.getColor(this, R.color.colorMihWhiteAlpha60));

                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back always returns the case with the NORMAL operation, so leaving by back keeps the edits.
     */
    @Override
    public void onBackPressed()
    {
        // 4: save operation
        backToIntervalActivity(IntervalActivity.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home (up) button is handled, and it is routed to onBackPressed. Other items
        // return false and fall through.
        boolean b = true;

        switch(item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                b = false;
        }

        return b;
    }

    /**
     * Handles the per-set screen's result for REQUEST_CODE. Its extras carry the set's index
     * within the case, the edited set and an operation code. A missing index (-1) or an unknown
     * code (default 0) changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }

        Bundle bundle = data.getExtras();
        int internalSetPos = bundle.getInt("Internal set position", -1);

        if (internalSetPos == -1) {
            return;
        }

        final WorkoutSet set = (WorkoutSet) bundle.get("WORKOUT_SET");
        final int operationType = data.getIntExtra("return operation", 0);

        // 2: delete, 3: copy, 4: save
        if (operationType == 2) {
            deleteWorkoutSet(internalSetPos);
        }
        else if (operationType == 3) {
            copyWorkoutSet(internalSetPos, set);
        }
        else if (operationType == 4) {
            saveWorkoutSet(internalSetPos, set);
        }
    }

    /**
     * Removes the set from the case and the matching row. The row index is the adapter's
     * workout-set start position plus the set index, so start 4 and set 1 remove row 5.
     */
    private void deleteWorkoutSet(int internalSetPos)
    {
        intervalTrainingCase.removeWorkoutSet(internalSetPos);

        int start = detailAdapter.getWorkoutSetStartPosition();
        detailItemList.remove(start + internalSetPos);

        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the edited set first, then appends that set to the case again through
     * addNewWorkoutSet and adds a new SET_ITEM row.
     */
    private void copyWorkoutSet(int internalSetPos, WorkoutSet set)
    {
        updateWorkoutSet(internalSetPos, set);

        intervalTrainingCase.addNewWorkoutSet(
            intervalTrainingCase.getWorkoutSet(internalSetPos));

        IntervalDetailItem newItem = new IntervalDetailItem(this);

        // The new row goes right after the last set row, which in the generated order is just
        // before ADD_SET. When there is no set row, the row list and adapter are left as they are.
        if (getSetItemLastIndex() != -1) {
            detailItemList.add(getSetItemLastIndex() + 1, newItem);
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the set and redraws all rows so the sub-titles show the new values.
     */
    private void saveWorkoutSet(int internalSetPos, WorkoutSet set)
    {
        updateWorkoutSet(internalSetPos, set);
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the element at internalSetPos by removing it and re-inserting at the same index, so
     * the other sets keep their order.
     */
    private void updateWorkoutSet(int internalSetPos, WorkoutSet set)
    {
        final List<WorkoutSet> setList = intervalTrainingCase.getWorkoutSetList();

        setList.remove(internalSetPos);
        setList.add(internalSetPos, set);
    }

    public void setIntervalTitle(String title) {
        intervalTrainingCase.setName(title);
    }

    /**
     * Writes the duration kind and amount into the case's warm-up step. The three setters below do
     * the same for the cool-down duration and both targets.
     */
    public void setWormUpDuration(DurationType type, long value)
    {
        WorkoutStep step = intervalTrainingCase.getWarUpStep();
        step.setDurationType(type);
        step.setDurationValue(value);
    }

    public void setCoolDownDuration(DurationType type, long value)
    {
        WorkoutStep step = intervalTrainingCase.getCoolDownStep();
        step.setDurationType(type);
        step.setDurationValue(value);
    }

    public void setWarmUpTarget(TargetType type, long value)
    {
        WorkoutStep step = intervalTrainingCase.getWarUpStep();
        step.setTargetType(type);
        step.setTargetValue(value);
    }

    public void setCoolDownTarget(TargetType type, long value)
    {
        WorkoutStep step = intervalTrainingCase.getCoolDownStep();
        step.setTargetType(type);
        step.setTargetValue(value);
    }

    /**
     * Adds a new set seeded with the case's last message index and returns the last index of the
     * set list afterwards, for example 2 when the list then holds three sets.
     */
    public int addDefaultWorkoutSet()
    {
        WorkoutSet set = new WorkoutSet(intervalTrainingCase.getLastMessageIndex());
        intervalTrainingCase.addWorkoutSet(set);
        return (intervalTrainingCase.getWorkoutSetList().size() - 1);
    }

    /**
     * Records the flag and marks the warm-up step with WARMUP intensity when enabled or
     * WARMUP_TEMP when disabled. setCoolDownEnabled does the same with the cool-down intensities.
     */
    public void setWarmUpEnabled(boolean enabled)
    {
        intervalTrainingCase.setEnableWarmUp(enabled);

        Intensity intensity = enabled ? Intensity.WARMUP : Intensity.WARMUP_TEMP;
        intervalTrainingCase.getWarUpStep().setIntensity(intensity);
    }

    public void setCoolDownEnabled(boolean enabled)
    {
        intervalTrainingCase.setEnableCoolDown(enabled);

        Intensity intensity = enabled ? Intensity.COOLDOWN : Intensity.COOLDOWN_TEMP;
        intervalTrainingCase.getCoolDownStep().setIntensity(intensity);
    }

    public IntervalTrainingCase getIntervalTrainingCase() {
        return intervalTrainingCase;
    }

    /**
     * Maps a row to its set index by subtracting the adapter's set start position from the row's
     * place in the list. With start 4, the row at index 6 maps to set 2. Because the value is
     * computed on each call, it follows changes to the row list.
     */
    public int getPositionInWorkoutSetList(IntervalDetailItem item)
    {
        int setStartIndex = detailAdapter.getWorkoutSetStartPosition();
        return detailItemList.indexOf(item) - setStartIndex;
    }
}
