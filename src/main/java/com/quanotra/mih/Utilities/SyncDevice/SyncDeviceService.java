/*
 * Android service that runs a device sync on a background thread and reports the end through
 * FinishedProcessor. startSync builds a chain of processors, each given the next one at
 * construction, and starts it with the date-time step. Each processor calls doNext to hand over,
 * ending in FinishedProcessor. Stopping works through the shared force-stop flag on
 * SyncProcessorBase, which is set by stopSync, by onDestroy, or by a BLE disconnect broadcast
 * caught by ConnectionReceiver. A start command triggers startSync, and bound clients reach the
 * service through the binder.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Record;

public class SyncDeviceService extends Service {

    public static final String TAG = SyncDeviceService.class.getSimpleName();
    public static final String BROADCAST_ACTION = "com.mio.mih.SyncDevice.MESSAGE";
    public static final String BROADCAST_TITLE  = "title";
    public static final String BROADCAST_DATA_ERROR = "dataError";
    private BleHelper bleHelper;
    private final IBinder binder = new ServiceBinder();
    private Thread syncThread;
    private ConnectionReceiver connectionReceiver;
    /**
     * Static gate set from outside the service; while it is false, startSync ends at once with
     * SOMETHING_WENT_WORN.
     */
    private static boolean available = false;

    public static void setAvailable(boolean newValue) {
        available = newValue;
    }

    /**
     * Starts a sync unless one is already running. The checks run in order: a live sync thread
     * drops the request, a lost connection ends with NO_DEVICE_CONNECTION, and an unavailable
     * service ends with a general error. Otherwise the flag and message are reset and a new
     * SyncThread starts.
     */
    public void startSync(){
        Log.i(TAG, "start sync device, device connection : " + bleHelper.isDeviceConnected());
        if (syncThread != null && syncThread.isAlive()) {
            Log.i(TAG, "Sync device is under processing, abort this request!");
        } else if (!bleHelper.isDeviceConnected()) {
            // Clearing the message first makes endWithNoDeviceConnection choose
            // NO_DEVICE_CONNECTION.
            SyncProcessorBase.setMessage(null);
            endWithNoDeviceConnection();
        } else if (!available) {
            Log.i(TAG, "Sync device is not available, abort this request!");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncProcessorBase.setMessage(SyncMessage.SOMETHING_WENT_WORN);
                    FinishedProcessor finishedSyncHandler = new FinishedProcessor(getApplicationContext(), bleHelper, SyncDeviceService.this);
                    finishedSyncHandler.handle();
                }
            }).start();
        } else {
            SyncProcessorBase.setForeStop(false);
            SyncProcessorBase.setMessage(null);
            syncThread = new SyncThread();
            syncThread.start();
        }
    }

    /**
     * Only raises the force-stop flag; a running chain stops when its processors next check that
     * flag.
     */
    public void stopSync() {
        String result = (syncThread == null) ? "" : String.valueOf(syncThread.isAlive());
        Log.i(TAG, "stop sync device, thread existence : " + result);
        SyncProcessorBase.setForeStop(true);
    }

    /**
     * Picks the final message and runs FinishedProcessor on a new thread. No message yet gives
     * NO_DEVICE_CONNECTION, and SYNC_SUCCESS is kept. Any other message, such as a step message
     * left by a sync cut off midway, becomes SOMETHING_WENT_WORN.
     */
    private void endWithNoDeviceConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SyncProcessorBase.getMessage() == null) {
                    SyncProcessorBase.setMessage(SyncMessage.NO_DEVICE_CONNECTION);
                } else if (SyncProcessorBase.getMessage() != SyncMessage.SYNC_SUCCESS) {
                    SyncProcessorBase.setMessage(SyncMessage.SOMETHING_WENT_WORN);
                }
                FinishedProcessor finishedSyncHandler = new FinishedProcessor(getApplicationContext(), bleHelper, SyncDeviceService.this);
                finishedSyncHandler.handle();
            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service on create");
        syncThread = null;
        if (bleHelper == null) bleHelper = BleHelper.getInstance();
        connectionReceiver = new ConnectionReceiver(this);
        IntentFilter filter = new IntentFilter("com.mio.mih.BleHelper.MESSAGE");
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ", " + intent);
        startSync();
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "on task remove");
        super.onTaskRemoved(rootIntent);
        // Stopping the service leads to onDestroy, which raises the force-stop flag.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "service on destroy");
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        stopSync();
    }

    private class ServiceBinder extends Binder {
        public SyncDeviceService getService() {return SyncDeviceService.this;}
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        SyncDeviceService service;
        public ConnectionReceiver(SyncDeviceService service) {this.service = service;}
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mio.mih.BleHelper.MESSAGE")) {
                // A missing extra reads as 0; only -1 counts as a broken connection.
                if (intent.getIntExtra("isConnected", 0) == -1) {
                    Log.i(TAG, "BLE connection break, stop sync");
                    // The flag is raised before the sync is ended, so processors that check it
                    // stop advancing.
                    SyncProcessorBase.setForeStop(true);
                    if (syncThread != null) {
                        syncThread.interrupt();
                    }
                    endWithNoDeviceConnection();
                }
            }
        }
    }

    private class SyncThread extends Thread {
        @Override
        public void run() {
            // The connection is checked again because it may have dropped between startSync and
            // this thread running.
            if (!bleHelper.isDeviceConnected()) {
                endWithNoDeviceConnection();
            } else {
                Context context = getApplicationContext();
                SyncProcessorBase.resetProgress();
                // Each sync gets a fresh progress count and a new Record, which processors add
                // their statistics to through syncRecord.
                SyncProcessorBase.syncRecord = new Record(context);
                FinishedProcessor finishedSyncHandler = new FinishedProcessor(context, bleHelper, SyncDeviceService.this);
                // The chain is built from its end backwards because each constructor takes the
                // processor that follows it. The run order is date-time, setting, device, goal,
                // monitoring, sleep, activity, workout, EPO and finished.
                EpoProcessor EPOSyncHandler = new EpoProcessor(finishedSyncHandler, context, bleHelper);
                WorkoutProcessor workoutSyncHandler = new WorkoutProcessor(EPOSyncHandler, context, bleHelper);
                ActivityProcessor activitySyncHandler = new ActivityProcessor(workoutSyncHandler, context, bleHelper);
                SleepProcessor sleepSyncHandler = new SleepProcessor(activitySyncHandler, context, bleHelper);
                MonitoringProcessor monitoringSyncHandler = new MonitoringProcessor(sleepSyncHandler, context, bleHelper);
                GoalProcessor goalSyncHandler = new GoalProcessor(monitoringSyncHandler, context, bleHelper);
                DeviceProcessor deviceSyncHandler = new DeviceProcessor(goalSyncHandler, context, bleHelper);
                SettingProcessor settingSyncHandler = new SettingProcessor(deviceSyncHandler, context, bleHelper);
                SetDateTimeProcessor setDateTimeProcessor = new SetDateTimeProcessor(settingSyncHandler, context, bleHelper);
                if (bleHelper.isDeviceConnected()) {
                    setDateTimeProcessor.handle();
                } else {
                    // If the connection drops while the chain is built, the date-time step is
                    // skipped and the chain is walked with the force-stop flag already set.
                    SyncProcessorBase.setForeStop(true);
                    setDateTimeProcessor.doNext();
                }
            }
        }
    }
}
