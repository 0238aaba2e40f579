/*
 * Shows the interval workouts that DataCenter lists as workout FIT files and lets the user tick,
 * add, copy, edit, swipe away and delete them. setupIntervalList decodes each file into an
 * IntervalListItem and ticks it when its path is in DataCenter's stored selection. The adapter,
 * the swipe helper and the button handlers all share that intervalList. Edits from
 * IntervalDetailActivity come back through onActivityResult as a list position plus an operation
 * code. onBackPressed writes every item to a file, stores the ticked paths, then starts the sync
 * service, whose finish broadcast reloads the list.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.Detail.IntervalDetailActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.IntervalTraining.IntervalTrainingCase;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.workout.Workout;
import com.quanotra.miofit.workout.WorkoutData;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IntervalActivity extends AppCompatActivity {
    private static final String TAG = IntervalActivity.class.getSimpleName();
    /**
     * Request code for IntervalDetailActivity; onActivityResult acts only on results carrying it
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 178;
    /**
     * DEL, COPY and NORMAL are the values read from the RETURN_OPERATION extra in
     * onActivityResult; any other value, including the default 0, leaves every item unchanged and
     * only refreshes the view.
     */
    public static final int DEL = 2;
    public static final int COPY = 3;
    public static final int NORMAL = 4;
    public static final String RETURN_OPERATION = "return operation";

    /**
     * Boolean in the settings preferences; absent or true means the next getIntervalList run still
     * applies forceSelectedOne, after which it is stored as false.
     */
    private static final String FIRST_GENERATE_KEY = "FirstGenerate";

    /**
     * Deletes the flag from the same preferences file getIntervalList reads, so the next load is
     * treated as a first generation again.
     */
    public static void removeSharePreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(FIRST_GENERATE_KEY);
        editor.apply();
    }

    private DataCenter dataCenter;
    private TextView remainSlotTextView;

    /**
     * Positions into this list are what IntervalDetailActivity receives and sends back, so
     * onActivityResult looks items up by index in it.
     */
    private List<IntervalListItem> intervalList;
    private IntervalAdapter adapter;
    // Set by an edit that only saveToWorkout writes to files; while it is set, a finished sync
    // leaves the list as it is rather than reload it from the files.
    boolean hasUnsavedChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_left_arrow);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.OTHERS_INTERVAL_TRAINING);
        }

        dataCenter = MyParameters.getInstance().getDataCenter();

        // 读取sp
        setupIntervalList();

        // The list is loaded before this, and the view must be found before updateRemainString
        // runs, since that method counts intervalList and writes to remainSlotTextView.
        remainSlotTextView = (TextView) findViewById(R.id.soltLeftTextView);
        updateRemainString();

        // Creates the adapter over intervalList; the touch helper it installs calls setUndoOn on
        // that adapter, so this must follow setupIntervalList.
        setupRecyclerView();

        setupDeleteImageView();

        setupCopyImageView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // regist broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_DATA_FINISH");
        // Registering here and unregistering in onPause keeps the calls paired; unregisterReceiver
        // throws IllegalArgumentException for a receiver that isn't registered.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister broadcast
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Registered in onResume and unregistered in onPause, so a sync that finishes while the screen
     * is paused does not refresh it. Nor does one that finishes while edits are still unsaved.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finished sync may have changed the workout files and the stored selection, so both
            // the list and the slot notice are rebuilt from DataCenter.
            if (intent.getAction().equals("SYNC_DATA_FINISH") && !hasUnsavedChanges) {
                // 如果同步更新了普通训练，则需要更新这个页面的信息
                setupIntervalList();
                updateRemainString();
                // Only the adapter is replaced; the divider and swipe helper from onCreate stay.
                adapter = new IntervalAdapter(intervalList, IntervalActivity.this);
                // Matches the undo setting applied in setUpItemTouchHelper, so swipes on the new
                // adapter still remove at once.
                adapter.setUndoOn(false);
                ((RecyclerView) findViewById(R.id.intervalTrainingRecyclerView)).setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Counts items that are ticked and not flagged deleted; this is the number the ten-slot limit
     * is measured against.
     */
    private int getCheckedCount() {
        int checkedCount = 0;
        for (IntervalListItem item : intervalList) {
            if (item.isSelected()) {
                if (!item.isDeleted()) {
                    ++checkedCount;
                }
            }
        }
        return checkedCount;
    }

    /**
     * Only items backed by a file (a non-null, non-empty path) reach DataCenter; removing the item
     * from intervalList is left to the caller.
     */
    public void removeItem(IntervalListItem item) {
        String fileName = item.getPath();
        if (fileName != null && fileName.length() > 0) {
            dataCenter.removeWorkoutFile(fileName);
        }
    }

    /**
     * Slots left are ten minus the checked count, e.g. three ticked, non-deleted items give 7,
     * formatted into the slot notice string.
     */
    public void updateRemainString() {
        int checkedCount = getCheckedCount();
        int segmentLeft = 10 - checkedCount;

        String remainSlot = getString(R.string.OTHERS_TRAINING_SLOT_NOTICE, segmentLeft);

        remainSlotTextView.setText(remainSlot);
    }

    /**
     * Acts only on a two-item list ordered "Training 2", "Training 1": it moves the first item to
     * the end so "Training 1" leads, ticks it alone and stores its path as the whole selection.
     * Any other list is left as it is.
     */
    private void trickySort(List<IntervalListItem> list) {
        if (list != null && list.size() == 2) {
            if (list.get(1).getName().equals("Training 1") && list.get(0).getName().equals("Training 2")) {
                // 调整次序
                IntervalListItem intervalListItem = list.get(0);
                list.remove(0);
                list.add(intervalListItem);

                list.get(0).setSelected(true);
                list.get(1).setSelected(false);

                List<String> selectedList = new ArrayList<>();
                selectedList.add(list.get(0).getPath());
                dataCenter.saveValidWorkoutList(selectedList);
            }
        }
    }

    // 第一次读取的时候，预览里一定要有一场
    private void forceSelectedOne(List<IntervalListItem> list) {
        // If trickySort stored a selection, the check below finds it non-empty and stores nothing
        // more.
        trickySort(list);
        List<String> selectedList = dataCenter.getSelectedWorkoutFileNames();
        // With no stored selection and a non-empty list, the first item's path becomes the only
        // selected file; an empty list stores nothing.
        if (list != null && !list.isEmpty() && selectedList.isEmpty()) {
            List<String> selectedList2 = new ArrayList<>();
            selectedList2.add(list.get(0).getPath());
            dataCenter.saveValidWorkoutList(selectedList2);
        }
    }

    private List<IntervalListItem> getIntervalList() {
        // Files sit under the data root in a WRK directory; FitFileInfo.path holds just the file
        // name, which is appended here and again in saveFile.
        String strWorkoutPath = CommonDefine.getDataFileRootPath() + "WRK" + File.separator;
        List<IntervalListItem> intervalTrainingList = new ArrayList<>();
        short fileType = FileType.WORKOUT.getValue();
        FitFileInfo[] fileList = dataCenter.getFitFileInfoList(fileType);
        if (fileList != null) {
            Workout workout;
            for (FitFileInfo fitFileInfo : fileList) {
                // Each file is decoded from disk; the item keeps the bare file name as its path,
                // which later links it to DataCenter's selection and to file removal.
                workout = new Workout(new File(strWorkoutPath + fitFileInfo.path));
                WorkoutData workoutData = workout.getWorkoutData();
                IntervalListItem item = new IntervalListItem(workoutData, fitFileInfo.path);
                intervalTrainingList.add(item);
            }
            SharedPreferences sp = getSharedPreferences(getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
            // The default true makes the first load apply forceSelectedOne; the flag is cleared
            // only when DataCenter returned a file list, so a null result leaves it pending.
            boolean firstGenerate = sp.getBoolean(FIRST_GENERATE_KEY, true);
            if (firstGenerate) {
                forceSelectedOne(intervalTrainingList);

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(FIRST_GENERATE_KEY, false);
                editor.apply();
            }
        }
        // 计算新item的索引值
        newItemCount = intervalTrainingList.size() + 1;
        return intervalTrainingList;
    }

    private void setupIntervalList() {
        intervalList = getIntervalList();
        // Selection is stored in DataCenter as file names, so each item's tick is recomputed from
        // it on every load.
        List<String> selectedList = dataCenter.getSelectedWorkoutFileNames();
        for (IntervalListItem item : intervalList) {
            boolean selected = selectedList.contains(item.getPath());
            item.setSelected(selected);
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.intervalTrainingRecyclerView);
        adapter = new IntervalAdapter(intervalList, IntervalActivity.this);
        recyclerView.setAdapter(adapter);

        Drawable divider = ContextCompat.getDrawable(this, R.drawable.white_line_divider);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(divider);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setUpItemTouchHelper();
    }

    private void setUpItemTouchHelper() {
        adapter.setUndoOn(false);

        // No drag directions and left swipe only; onMove returns false, so rows never reorder.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                int swipedPosition = viewHolder.getAdapterPosition();
                // The adapter is read from the RecyclerView rather than the field because the sync
                // receiver can replace it; this local shadows the field.
                IntervalAdapter adapter = (IntervalAdapter)((RecyclerView) findViewById(R.id.intervalTrainingRecyclerView)).getAdapter();
                boolean undoOn = adapter.isUndoOn();
                if (undoOn) {
                    // With undo on, the row is only marked pending; otherwise the adapter removes
                    // it at once. Both onCreate and the sync receiver turn undo off.
                    adapter.pendingRemoval(swipedPosition);
                } else {
                    adapter.remove(swipedPosition);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                IntervalAdapter adapter = (IntervalAdapter)recyclerView.getAdapter();
                // Returning 0 stops a row that is already pending removal from being swiped again.
                if (adapter.isUndoOn() && adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // Skip drawing holders that are no longer bound to an adapter position
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // -1 equals RecyclerView.NO_POSITION, which a holder reports while it is being
                // removed or before it is bound.
                if (viewHolder.getAdapterPosition() != -1)
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView((RecyclerView) findViewById(R.id.intervalTrainingRecyclerView));

    }

    /**
     * Unlike getCheckedCount, this counts ticked items even when they are flagged deleted; it only
     * gates the delete and copy buttons.
     */
    private boolean hasSelectedItems() {
        boolean hasSelectedItem = false;
        for (IntervalListItem item : intervalList) {
            if (item.isSelected()) {
                hasSelectedItem = true;
                break;
            }
        }
        return hasSelectedItem;
    }

    private void setupDeleteImageView() {
        ImageView deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedItems()) {
                    new AlertDialog.Builder(IntervalActivity.this).setMessage(R.string.DIALOG_ARE_YOU_WANT_TO_DELETE_ITEM).setNegativeButton(R.string.DIALOG_NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(R.string.COMMON_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An Iterator lets items be removed during the walk without
                            // ConcurrentModificationException; items go when ticked or already
                            // flagged deleted, and those with a path lose their file too.
                            Iterator<IntervalListItem> it = intervalList.iterator();

                            while (it.hasNext()) {
                                IntervalListItem item = it.next();
                                if (item.isSelected() || item.isDeleted()) {
                                    it.remove();
                                    if (item.getPath() != null) {
                                        removeItem(item);
                                    }
                                }
                            }

                            dialogInterface.dismiss();
                            updateRemainString();
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                    // These run right after show(), before the user answers; the list changes only
                    // in the OK handler, which refreshes again.
                    adapter.notifyDataSetChanged();
                    updateRemainString();
                }
            }
        });
    }

    private void setupCopyImageView() {
        ImageView copyImageView = (ImageView) findViewById(R.id.copyImageView);
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedItems()) {
                    // Ticked items are gathered first because appending copies to intervalList
                    // inside its own for-each would throw ConcurrentModificationException.
                    List<IntervalListItem> selectedList = new ArrayList<>();
                    for (IntervalListItem item : intervalList) {
                        if (item.isSelected() && !item.isDeleted()) {
                            selectedList.add(item);
                        }
                    }
                    for (IntervalListItem selectedItem : selectedList) {
                        IntervalListItem item = new IntervalListItem(selectedItem, selectedItem.getName() + " - " + getString(R.string.OTHERS_COPY));
                        // Recounted for each copy, so copies appended earlier in this loop count
                        // toward the limit if they stay ticked; once ten are checked, further
                        // copies are added unticked.
                        int checkedCount = getCheckedCount();
                        if (checkedCount >= 10) {
                            item.setSelected(false);
                        }
                        intervalList.add(item);
                    }
                    hasUnsavedChanges = true;
                    adapter.notifyDataSetChanged();
                    updateRemainString();
                }
            }
        });
    }

    /**
     * Compares against the names DataCenter lists as workout files; a null list means no name
     * exists.
     */
    private boolean isExistFile(String fileName) {
        FitFileInfo[] fitFileInfoList = dataCenter.getFitFileInfoList(FileType.WORKOUT.getValue());
        if (fitFileInfoList != null) {
            for (FitFileInfo fitFileInfo : fitFileInfoList) {
                if (fitFileInfo.path.equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The name is WRK, the current time as yyMMddHHmmss, then .fit; while that name is taken the
     * time moves forward one second, e.g. a clash at second 05 tries 06, so two saves in one
     * second get distinct names.
     */
    private String generateNewFileName() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        Date date = calendar.getTime();
        String strFileName = "WRK" + sdf.format(date) + ".fit";
        while (isExistFile(strFileName)) {
            calendar.add(Calendar.SECOND, 1);
            date = calendar.getTime();
            strFileName = "WRK" + sdf.format(date) + ".fit";
        }
        return strFileName;
    }

    /**
     * Converts the item's interval to WorkoutData and encodes it to the item's file; the file info
     * is then registered with DataCenter.
     */
    private void saveFile(IntervalListItem item) {
        IntervalTrainingCase strDefTraining = item.getInterval();
        WorkoutData workoutData = strDefTraining.toWorkoutData();
        Workout workout = new Workout();
        workout.setWorkoutData(workoutData);

        FitFileInfo fitFileInfo = new FitFileInfo();
        fitFileInfo.type = FileType.WORKOUT.getValue();
        fitFileInfo.path = item.getPath();
        fitFileInfo.isExists = 1;
        fitFileInfo.lastModifiedTime = CommonDefine.getDateTimeStamp(new Date(), "yyyy-MM-dd HH:mm:ss");
        fitFileInfo.timestamp = new Timestamp(workoutData.timestamp);

        // An item without a path gets a new file name, written back to the item so later saves and
        // the selection list use the same file.
        if (fitFileInfo.path == null) {
            fitFileInfo.path = generateNewFileName();
            item.setPath(fitFileInfo.path);
        }

        String strFileName = CommonDefine.getDataFileRootPath() + "WRK" + File.separator + fitFileInfo.path;
        File file = new File(strFileName);
        workout.encode(file);

        dataCenter.addFitFileInfo(fitFileInfo);
    }

    /**
     * Rewrites every item's file, then replaces the stored selection with the paths of the ticked
     * items; saveFile runs first so new items have a path before it is collected.
     */
    private void saveToWorkout() {
        List<String> fileNameList = new ArrayList<>();
        for (IntervalListItem item : intervalList) {
            saveFile(item);
            // check is select
            if (item.isSelected()) {
                fileNameList.add(item.getPath());
            }
        }
        dataCenter.saveValidWorkoutList(fileNameList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_interval, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Files and selection are written before the sync service starts so the sync works on
        // them; the toolbar's up button also goes through here.
        saveToWorkout();
        CommonDefine.startSyncServiceVisible(this);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Number for the next default name: set to list size + 1 on each load and after a deletion,
     * e.g. three items make the next one number 4, and incremented on each add.
     */
    private int newItemCount;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.addWorkout:
                // The current number goes into the default name and is then incremented, so
                // consecutive adds are numbered upward.
                IntervalListItem training = IntervalListItem.crateDefault(getString(R.string.OTHERS_TRAINING_NAME, newItemCount++));
                intervalList.add(training);
                hasUnsavedChanges = true;

                Intent intent = new Intent(this, IntervalDetailActivity.class);
                // The index is sent so onActivityResult can find the item again; it is the last
                // index, since the item was just appended.
                intent.putExtra(IntervalDetailActivity.INTERVAL_TRAINING_POSITION, intervalList.indexOf(training));
                intent.putExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA, training.getInterval());

                startActivityForResult(intent, REQUEST_CODE);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return true;
            default:
                return false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // 取出值来
            IntervalTrainingCase refreshData = (IntervalTrainingCase) data.getSerializableExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA);

            // A missing position yields -1 and no item is touched; any other index must still be
            // valid in intervalList, since get throws for one out of range.
            int index = data.getIntExtra(IntervalDetailActivity.INTERVAL_TRAINING_POSITION, -1);
            IntervalListItem listItem = null;
            if (index != -1) {
                listItem = intervalList.get(index);
            }

            int operation = data.getIntExtra(RETURN_OPERATION, 0);
            if (listItem != null) {
                // Removes the backing file when there is one, drops the item, and renumbers the
                // next default name from the new size.
                if (operation == DEL) {
                    if (listItem.getPath() != null) {
                        removeItem(listItem);
                    }
                    intervalList.remove(listItem);
                    newItemCount = intervalList.size() + 1;
                } else if (operation == COPY) {
                    // A null or empty returned title keeps the item's current title.
                    if (refreshData.getTitle() == null || refreshData.getTitle().isEmpty()) {
                        refreshData.setName(listItem.interval.getTitle());
                    }
                    listItem.interval = refreshData;
                    hasUnsavedChanges = true;
                    // The copy gets a fresh file name and is written at once by saveFile, while
                    // copies made with the copy button wait for saveToWorkout.
                    IntervalListItem newItem = new IntervalListItem(listItem, listItem.getName() + " - " + getString(R.string.OTHERS_COPY), refreshData, generateNewFileName());
                    int checkedCount = getCheckedCount();
                    if (checkedCount >= 10) {
                        newItem.setSelected(false);
                    }
                    intervalList.add(newItem);

                    saveFile(newItem);
                } else if (operation == NORMAL) {
                    if (refreshData.getTitle() == null || refreshData.getTitle().isEmpty()) {
                        refreshData.setName(listItem.interval.getTitle());
                    }
                    listItem.interval = refreshData;
                    hasUnsavedChanges = true;
                }
            }

            // 一定会刷新
            adapter.notifyDataSetChanged();
            updateRemainString();
        }
    }

}
