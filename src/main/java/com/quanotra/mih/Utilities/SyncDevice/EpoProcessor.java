/*
 * Keeps the device's GPS assistance (EPO) data current as one step of a chained sync. handle asks
 * the device over BLE when its ephemeris data expires and stores that time in shared preferences.
 * Only when the data is within two days of expiring does it download fresh data through dataCenter
 * and push it to the device, retrying failed pushes. Each path that ends the task calls doNext to
 * hand over to the next processor. The stored expiry time drives a reminder notification, and the
 * static isIgnoreCallback flag stops a late download result from acting after a timeout or once a
 * push has begun.
 */
package com.quanotra.mih.Utilities.SyncDevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BadgeUtil;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.NotificationUtil;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Operation;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Statistic;
import com.quanotra.mih.Utilities.SyncDevice.Logs.StatisticItem;
import com.quanotra.mih.Utilities.SyncDevice.Logs.Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpoProcessor extends SyncProcessorBase {

    private static final String TAG = EpoProcessor.class.getSimpleName();

    /**
     * Maximum time to wait for the EPO data download before the task gives up.
     */
    private static final long MAX_WAIT_DOWNLOAD_EPO_DATA_TIME = 1000*60;

    /**
     * Every schedule call is preceded by a cancel with this id, so a new reminder replaces the
     * pending one.
     */
    public static int EPO_NOTIFICATION_ID = 170;

    /**
     * Used as the task name in results and, with ".dat" appended, as the file name in statistic
     * items.
     */
    private static final String FILE_NAME = "EPO";
    /**
     * Set to true by the download timeout and whenever a push command is issued; the download
     * callback returns early while it is true. Being static, it outlives an instance, so handle
     * resets it.
     */
    private static boolean isIgnoreCallback = false;

    EpoProcessor(SyncProcessorBase next, Context context, BleHelper bleHelper) {
        super(next, context, bleHelper);
    }


    /**
     * Created per run in handle and attached to the sync record; each push attempt adds one item
     * with its duration and success.
     */
    Statistic statistic;

    /**
     * Reads the expiry time stored by setExpiredDate and schedules a reminder for that moment. The
     * default of -1 means no expiry was ever stored, and then nothing is scheduled or cancelled.
     */
    public static void updateEpoNotification(Context context) {
        String preferenceName = context.getString(R.string.ID_STRING_EPO_PREFERENCE_DB);
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String key = context.getString(R.string.ID_STRING_EPO_EXPIRED_TIME);
        long time = sharedPreferences.getLong(key, -1);
        if (time != -1) {
            String title = context.getString(R.string.LOGIN_APP_NAME);
            String message = context.getString(R.string.NOTIFICATION_CONNECT_DEVICE_UPDATE_GPS_FIX_ACCELERATOR);
            NotificationUtil.cancelNotification(context, EPO_NOTIFICATION_ID);
            NotificationUtil.scheduleNotification(context, EPO_NOTIFICATION_ID , time, title, message, "", true);
            Log.i(TAG, "EPO notification at : "+new Date(time).toString());
        }

    }

    /**
     * Entry point called by the processor chain; the statistic is attached before any device call,
     * so failed runs are recorded too.
     */
    @Override
    protected void handle() {
        Log.i(TAG, "start EpoProcessor");
        statistic = new Statistic(Type.EPO);
        syncRecord.addStatistic(statistic);
        EpoProcessor.isIgnoreCallback = false;
        previousProgress = 0;
        // The task's share of overall progress is spread over 100 push percentage points; with
        // taskProgress 20, each percent reported by the device adds 0.2.
        oneFileProgress = taskProgress;
        onePercentProgress = oneFileProgress/100f;
        requestGpsEphemerisTime();
    }



    /**
     * count is the attempt number; the first retry from pushEpoData passes 2, so pushes run with
     * counts 2 and 3, and count 4 gives up. That makes three pushes in all, counting the first
     * one.
     */
    private void retryPushFile (final Error error , final int count) {
        if (isForceStop()) {
            doNext();
            return;
        }
        // Each new attempt reports percentages from 0 again, so the delta baseline restarts.
        previousProgress = 0;
        if (count > 3) {
            Log.i(TAG, "Push EPO data has problem, do next task");
            Date endTime = new Date();
            Long timeUse = endTime.getTime() - startTime.getTime();
            StatisticItem statisticItem = new StatisticItem(FILE_NAME+".dat", Operation.PUSH, timeUse.intValue(), false);
            statistic.addItem(statisticItem);

            setProgress(maxProgress);
            setMessage(SyncMessage.SOMETHING_WENT_WORN);
            // A push command that could not even be sent is reported as a file-open failure, while
            // other errors are reported as a push failure.
            setTaskErrorString(FILE_NAME, error.equals(COMMAND_FAIL) ? SyncAction.OPEN_FILE : SyncAction.PUSH, false);
            updateEpoNotification(context);
            doNext();
        } else {
            PushedFileCallback pushedFileCallback = new PushedFileCallback() {
                @Override
                public void onPushedFile(Error error, int percentage) {

                    if (error != null) {

                        String code = error.getMessage();
                        // Halt and forbidden errors stop the whole sync instead of retrying; other
                        // errors record a failed item and retry synchronously.
                        if (code.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || code.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {
                            setMessage(SyncMessage.SOMETHING_WENT_WORN);
                            setForeStop(true);
                            doNext();
                        } else {
                            Date endTime = new Date();

                            Long timeUse = endTime.getTime() - startTime.getTime();
                            StatisticItem statisticItem = new StatisticItem(FILE_NAME+".dat", Operation.PUSH, timeUse.intValue(), false);
                            statistic.addItem(statisticItem);

                            retryPushFile(error, count + 1);
                        }
                    } else {
                        // Adds only the change since the last report. With onePercentProgress 0.2
                        // and reports of 30 then 70, it adds 6 and then 8.
                        float progress = ((float)percentage-(float)previousProgress) * onePercentProgress;
                        increaseProgress( progress, maxProgress);
                        previousProgress = percentage;
                        if (percentage >= 100) {
                            Date endTime = new Date();
                            Long timeUse = endTime.getTime() - startTime.getTime();
                            StatisticItem statisticItem = new StatisticItem(FILE_NAME+".dat", Operation.PUSH, timeUse.intValue(), true);
                            statistic.addItem(statisticItem);

                            // After a successful push, the device is asked again for its new
                            // expiry time so the stored date and the reminder follow the fresh
                            // data.
                            updateEpoExpireDate();
                            BadgeUtil.getInstance().setEpoBadge(false);
                            setProgress(maxProgress);
                            setTaskErrorString(FILE_NAME, SyncAction.PUSH, true);
                            doNext();
                        }
                    }
                }
            };
            startTime = new Date();
            boolean cmdSuccess = bleHelper.pushGpsEphemeris(pushedFileCallback);
            // Marks the download stage as over once a push is under way; if the command was not
            // sent, the flag is cleared and the failure is fed into the same callback so it takes
            // the retry path.
            EpoProcessor.isIgnoreCallback = true;
            if (!cmdSuccess) {
                EpoProcessor.isIgnoreCallback = false;
                pushedFileCallback.onPushedFile(PushProcessorBase.COMMAND_FAIL, 0);
            }
        }
    }
    private void pushEpoData(){
        if (isForceStop()) {
            doNext();
            return;
        }

        // Guards the download; if dataCenter has not answered within
        // MAX_WAIT_DOWNLOAD_EPO_DATA_TIME (60,000 ms), the task ends as failed.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "wait download EPO too long");
                // The task runs on the Timer's own thread; the flag makes a download result that
                // arrives later return without calling doNext a second time.
                EpoProcessor.isIgnoreCallback = true;
                setProgress(maxProgress);
                setMessage(SyncMessage.SOMETHING_WENT_WORN);
                setTaskErrorString(FILE_NAME, SyncAction.OPEN_FILE, false);
                updateEpoNotification(context);
                doNext();
            }

        };
        QueryResultsCallback downLoadCallback = new QueryResultsCallback() {
            @Override
            public void onCompleted(Object object) {

                // The timer is cancelled first so the timeout cannot fire once a result has
                // arrived, even one that is then ignored.
                timer.cancel();
                timer.purge();
                // The download reports success as a Boolean.
                boolean result = (Boolean) object;
                if (EpoProcessor.isIgnoreCallback) {
                    return;
                }
                if (result) {

                    PushedFileCallback pushedFileCallback = new PushedFileCallback() {
                        @Override
                        public void onPushedFile(Error error, int percentage) {

                            if (error != null) {
                                String code = error.getMessage();
                                if (code.equals(QuanotraError.ERROR_SYNC_HALT.toString()) || code.equals(QuanotraError.ERROR_FORBIDDEN.toString())) {
                                    setMessage(SyncMessage.SOMETHING_WENT_WORN);
                                    setForeStop(true);
                                    doNext();
                                } else {
                                    // Starts the retry count at 2 (see retryPushFile), so this
                                    // failed first push is followed by at most two more.
                                    retryPushFile(error, 2);
                                }
                            } else {

                                float progress = ((float)percentage-(float)previousProgress) * onePercentProgress;
                                increaseProgress( progress, maxProgress);
                                previousProgress = percentage;
                                if (percentage >= 100) {
                                    Date endTime = new Date();
                                    Long timeUse = endTime.getTime() - startTime.getTime();
                                    StatisticItem statisticItem = new StatisticItem(FILE_NAME+".dat", Operation.PUSH, timeUse.intValue(), true);
                                    statistic.addItem(statisticItem);

                                    updateEpoExpireDate();
                                    BadgeUtil.getInstance().setEpoBadge(false);
                                    setProgress(maxProgress);
                                    setTaskErrorString(FILE_NAME, SyncAction.PUSH, true);
                                    doNext();
                                }
                            }
                        }
                    };

                    startTime = new Date();
                    boolean cmdSuccess = bleHelper.pushGpsEphemeris(pushedFileCallback);
                    EpoProcessor.isIgnoreCallback = true;
                    if (!cmdSuccess) {
                        EpoProcessor.isIgnoreCallback = false;
                        pushedFileCallback.onPushedFile(PushProcessorBase.COMMAND_FAIL, 0);
                    }
                } else {
                    Log.i(TAG, "Get EPO data from internet has problem, do next task");
                    setProgress(maxProgress);
                    setMessage(SyncMessage.SOMETHING_WENT_WORN);
                    setTaskErrorString(FILE_NAME, SyncAction.GET_PGS_EPO, false);
                    updateEpoNotification(context);
                    doNext();
                }
            }
        };
        // getEPOData runs first and the timeout is armed after it.
        dataCenter.getEPOData(downLoadCallback);
        timer.schedule(timerTask, MAX_WAIT_DOWNLOAD_EPO_DATA_TIME);
    }

    private void requestGpsEphemerisTime() {

        GpsEphemerisTimeCallback callback = new GpsEphemerisTimeCallback() {

            @Override
            public void didGetGpsEphemerisTime(Error error, GpsEphemerisTime gpsEphemerisTime) {

                // A missing time is treated the same as an error: the task fails and any earlier
                // reminder is rescheduled from the stored date.
                if (error != null || gpsEphemerisTime == null) {
                    Log.i(TAG, "Get GPS ephemeris time has problem, do next task");
                    setProgress(maxProgress);
                    setMessage(SyncMessage.SOMETHING_WENT_WORN);
                    setTaskErrorString(FILE_NAME, SyncAction.FETCH_GPS_UPDATED_TIME, false);
                    updateEpoNotification(context);
                    doNext();

                } else {
                    // The expiry is stored before deciding, so the reminder uses the device's
                    // current date even when the push is skipped.
                    setEpoExpiredDate(gpsEphemerisTime);
                    if (isExpire(gpsEphemerisTime)) {
                        pushEpoData();
                    } else {
                        // Data not yet near expiry counts as a successful, skipped task.
                        setProgress(maxProgress);
                        setTaskErrorString(FILE_NAME, SyncAction.SKIP, true);
                        updateEpoNotification(context);
                        doNext();
                    }
                }
            }
        };

        bleHelper.requestGpsEphemerisTime(callback);
    }

    // Reference point (2001-01-01 00:00 UTC) of the device's ephemeris time in seconds
    private Calendar getUtcCalendar(){

        // clear() zeroes the time fields, so the result is exactly midnight UTC; month 0 is
        // January.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2001,0,1);
        return calendar;
    }

    private boolean isExpire (GpsEphemerisTime gpsEphemerisTime) {

        Calendar utcCalendar = getUtcCalendar();
        // Unix seconds of the reference point, 978307200, to which the device's seconds are added.
        Long totalSeconds = utcCalendar.getTimeInMillis()/1000;
        utcCalendar.clear();
        long utcSeconds = gpsEphemerisTime.getUtcInSecond();
        // EPO data counts as expired two days before its actual expiry time
        final long before2Day = 2*24*60*60;
        // Device seconds plus the reference offset give Unix seconds, minus 172800 for two days.
        // For example, 700000000 device seconds give 1678307200, and the threshold is 1678134400.
        utcCalendar.setTimeInMillis((utcSeconds + totalSeconds - before2Day) * 1000);
        Date epoExpire = utcCalendar.getTime();
        Date now = new Date();
        return now.after(epoExpire);
    }

    /**
     * Asks the device again and reschedules the reminder even when that query fails, in which case
     * the previously stored date is used.
     */
    private void updateEpoExpireDate() {

        GpsEphemerisTimeCallback callback = new GpsEphemerisTimeCallback() {
            @Override
            public void didGetGpsEphemerisTime(Error error, GpsEphemerisTime gpsEphemerisTime) {
                if ((gpsEphemerisTime!=null) & (error==null)) {
                    setEpoExpiredDate(gpsEphemerisTime);
                }
                updateEpoNotification(context);
            }
        };
        bleHelper.requestGpsEphemerisTime(callback);

    }

    /**
     * Stores the real expiry in milliseconds with no two-day margin, so the reminder fires at the
     * actual expiry. A null time leaves the stored value unchanged.
     */
    private void setEpoExpiredDate(GpsEphemerisTime gpsEphemerisTime){

        if (gpsEphemerisTime != null) {
            Calendar utcCalendar = getUtcCalendar();
            Long totalSeconds = utcCalendar.getTimeInMillis()/1000;
            long utcSeconds = gpsEphemerisTime.getUtcInSecond();
            utcCalendar.setTimeInMillis((utcSeconds + totalSeconds) * 1000);
            long retimeInMillis = utcCalendar.getTimeInMillis();
            setExpiredDate(retimeInMillis);
        }
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences update at once, so a following
     * updateEpoNotification sees the new value.
     */
    private void setExpiredDate(long time){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.ID_STRING_EPO_PREFERENCE_DB), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String timeKey = context.getString(R.string.ID_STRING_EPO_EXPIRED_TIME);
        editor.putLong(timeKey, time);
        editor.apply();
        Log.i(TAG, "set EPO expire date "+(new Date(time)).toString());
    }
}
