/*
 * Shows the per-lap table for one recorded run. onCreate reads the record name, date-time and
 * activity filename from the launching intent, and seeds the list with a single all-zero total
 * row. Each onResume reads the distance unit from settings, registers a broadcast receiver and
 * starts a getLapData task that asks the DataCenter for the activity data. The callback builds one
 * row per lap of the first session, then a closing total row, and swaps them into lapList on the
 * UI thread. It then broadcasts ACTIVITY_DATA_READY, and the receiver ends the wait state and, on
 * success, hands lapList to the adapter and redraws.
 */
package com.quanotra.mih.Controllers.Dashboard.Running.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.RunRecordLap;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.activity.ActivityData;
import com.quanotra.miofit.activity.LapData;
import com.quanotra.miofit.activity.SessionData;

import java.util.ArrayList;
import java.util.List;

public class RunningRecordLapsActivity extends AppCompatActivity {
    // Member variables
    String recordName;
    String recordDatetime;
    String ACTfilename;
    DataCenter dataCenter;
    SettingManager settingManager;
    IntentFilter dataReadyFilter;
    ActivityDataReadyReceiver dataReadyReceiver;
    /**
     * Action string used only by this screen. getLapData broadcasts it and
     * ActivityDataReadyReceiver is the filter's only action, so the map screen's similar action is
     * not picked up here.
     */
    String ActionDataReady = "com.quanotra.mih.RunningRecordLaps.ACTIVITY_DATA_READY";
    /**
     * 0 selects kilometres and pace per km, 1 selects miles and pace per mile. onResume refreshes
     * it before each load, and the background callback reads it when building rows.
     */
    int unitType;
    String unitString;

    ActivityData activityData;
    RunningRecordLapsAdapter lapAdpater;
    ListView lapListview;
    /**
     * The same list object is given to the adapter in onCreate and again in RefreshView. Its
     * contents are replaced in place rather than the field being reassigned.
     */
    ArrayList<RunRecordLap> lapList;
    /**
     * Placeholder total row with zero time, distance and pace, so the list shows one row before
     * any data arrives.
     */
    RunRecordLap totalitem;

    // ////////////////////////  Lifecycle  ///////////////////////////// //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_record_laps);

        // Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the back arrow on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_left_arrow);

        // Get the parameters from the activity which launch this one
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. getExtras returns null when there are none, and
        // these getString calls would then throw.
        recordName = extras.getString("recordName");
        recordDatetime = extras.getString("recordDatetime");
        ACTfilename = extras.getString("filename");

        dataCenter = MyParameters.getInstance().getDataCenter();
        settingManager = MyParameters.getInstance().getProfileSettingMgr();

        // Kilometres are the default until onResume reads the saved setting.
        unitType = 0;
        unitString = getString(R.string.COMMON_UNIT_KM);

        TextView nameTextView = (TextView)findViewById(R.id.running_record_laps_name);
        nameTextView.setText(recordName);
        TextView datetimeTextView = (TextView)findViewById(R.id.running_record_laps_datetime);
        datetimeTextView.setText(recordDatetime);

        // Set up the ListView
        lapListview = (ListView)findViewById(R.id.running_record_lap_laplist);

        lapList = new ArrayList<RunRecordLap>();
        totalitem = new RunRecordLap(this.getString(R.string.DASHBOARD_TOTAL), "0:00.0", (float)0, "0:00");
        lapList.add(totalitem);

        lapAdpater = new RunningRecordLapsAdapter(this);
        lapAdpater.setUnitString(unitString);
        lapListview.setAdapter(lapAdpater);
        lapAdpater.setLapList(lapList);
   }

    @Override
    protected void onResume() {
        super.onResume();

        // With no setting manager the previous unitType is kept, which is 0 on the first resume.
        if (settingManager != null) {
            unitType = settingManager.getSettingData().unitType;
        }
        if (unitType == 0) {
            unitString = getString(R.string.COMMON_UNIT_KM);
        } else {
            unitString = getString(R.string.DASHBOARD_UNIT_MI);
        }
        if (lapAdpater != null) {
            lapAdpater.setUnitString(unitString);
        }

        // The receiver and filter are built once and reused. Registration pairs with the
        // unregister in onPause, so the receiver listens only while the screen is in the
        // foreground.
        if (dataReadyReceiver == null) {
            dataReadyReceiver = new ActivityDataReadyReceiver();
            dataReadyFilter = new IntentFilter();
            dataReadyFilter.addAction(ActionDataReady);
        }
        registerReceiver(dataReadyReceiver, dataReadyFilter);

        // Load the activity data in the background
        if ((ACTfilename != null) && (ACTfilename.length() > 0)) {
            CommonDefine.setUIToWait(this, true);
            getLapData getActData = new getLapData();
            getActData.execute(dataCenter, ACTfilename);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(dataReadyReceiver);
    }

    // ////////////////////////  Callbacks ///////////////////////////// //
    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the exit uses a slide-to-the-right animation instead
        // of the default one.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled; any other item returns false.
        boolean ret = false;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Go back to previous activity
                this.onBackPressed();
                ret = true;
                break;
        }
        return ret;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////
    private void resetData() {
    }

    private void ResetView() {
        lapList.clear();
        lapList.add(totalitem);
        lapListview.deferNotifyDataSetChanged();
    }

    private void RefreshView() {
        // Hands the list back to the adapter and invalidates the visible rows, so the rows built
        // in onCompleted are drawn.
        lapAdpater.setLapList(lapList);
        lapListview.invalidateViews();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////
    class getLapData extends AsyncTask implements QueryResultsCallback {
        /**
         * params must be the DataCenter followed by the filename, as passed by onResume. The task
         * itself returns null, and the data arrives through onCompleted.
         */
        protected Object doInBackground(Object... params) {
            DataCenter dc = (DataCenter)params[0];
            String actfilename = (String)params[1];

            // Request the activity data; the result arrives in onCompleted
            dc.getActivityData(actfilename, this);

            return null;
        }

        @Override
        public void onCompleted(Object results) {
            if (results instanceof ActivityData) {
                activityData = (ActivityData) results;

                final List<RunRecordLap> tmplapList = new ArrayList<RunRecordLap>();
                tmplapList.clear();

                // With no sessions tmplapList stays empty. The screen then loses even the total
                // row, but the load is still reported as ready.
                if (activityData.numSessions > 0) {
                    // Use the first session
                    SessionData sessionData = activityData.sessionList.get(0);

                    List<LapData> laps = sessionData.lapList;
                    // Laps are numbered from 1 in list order, so index 0 shows as "1". A null or
                    // empty lap list yields only the total row.
                    if ((sessionData.lapList != null) && (sessionData.lapList.size() > 0)) {
                        for (int index = 0; index < sessionData.lapList.size(); ++index) {
                            LapData lap = laps.get(index);

                            float laptime = lap.totalTimerTime;
                            // Dividing by 1000 gives the kilometre value that getMileFromKilometer
                            // expects. For example, 5230 becomes 5.23, which is then converted to
                            // miles only when unitType is 1.
                            float lapdist = lap.totalDistance / 1000;
                            if (unitType == 1) {
                                lapdist = (float) UnitFormatConverter.getMileFromKilometer(lapdist);
                            }

                            String lapNumString = String.format("%d", index + 1);
                            // Adding 0.5 before truncating rounds to the nearest second: 312.6
                            // becomes 313 and 312.4 becomes 312.
                            String DurationString = UnitFormatConverter.DurationSecondToHourMinSecond((int) (laptime + 0.5F), false);
                            String Pace;
                            float lapavgSpeed = lap.avgSpeed;
                            if (unitType == 0) {
                                Pace = UnitFormatConverter.getPaceMinPerKmFromMps(lapavgSpeed);
                            } else {
                                Pace = UnitFormatConverter.getPaceMinPerMileFromMps(lapavgSpeed);
                            }

                            RunRecordLap lapitem = new RunRecordLap(lapNumString, DurationString, lapdist, Pace);
                            tmplapList.add(lapitem);
                        }
                    }

                    // The total row uses the session's own timer time, distance and average speed
                    // rather than summing the laps. It is added last, unlike the placeholder,
                    // which sits first.
                    String totalDurationString = UnitFormatConverter.DurationSecondToHourMinSecond((int) (sessionData.totalTimerTime + 0.5F), false);
                    float totalDistance = sessionData.totalDistance / 1000;
                    if (unitType == 1) {
                        totalDistance = (float) UnitFormatConverter.getMileFromKilometer(totalDistance);
                    }
                    String avgPace;
                    float totalAvgSpeed = sessionData.avgSpeed;
                    if (unitType == 0) {
                        avgPace = UnitFormatConverter.getPaceMinPerKmFromMps(totalAvgSpeed);
                    } else {
                        avgPace = UnitFormatConverter.getPaceMinPerMileFromMps(totalAvgSpeed);
                    }
                    RunRecordLap itemtotal = new RunRecordLap(RunningRecordLapsActivity.this.getString(R.string.DASHBOARD_TOTAL), totalDurationString, totalDistance, avgPace);
                    tmplapList.add(itemtotal);
                }

                // Patch the lap list on the UI thread, where the list view reads it; this callback
                // may run on the loading thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling keeps the same list object the adapter holds, and
                        // doing it on the UI thread keeps the change off the loading thread.
                        lapList.clear();
                        lapList.addAll(tmplapList);
                    }
                });

                // Success is signalled even when no rows were built, and the receiver then
                // refreshes whatever lapList holds.
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra("DataReady", true);
                sendBroadcast(intent);
            } else {
                // Any result that is not ActivityData, including null, reports failure. The
                // receiver still ends the wait state but leaves the rows untouched.
                Intent intent = new Intent();
                intent.setAction(ActionDataReady);
                intent.putExtra("DataReady", false);
                sendBroadcast(intent);
            }
        }
    }

    class ActivityDataReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The wait state is lifted before the flag is checked, so it ends on both success and
            // failure.
            CommonDefine.setUIToWait(context, false);
            boolean dataReady = intent.getBooleanExtra("DataReady", false);
            if (dataReady == true) {
                RefreshView();
            }
        }
    }

}
