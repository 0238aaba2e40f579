/*
 * Static, process-wide helpers that the rest of the app calls directly, with no instance. The data
 * root must be set through setDataFileRootPath before the FIT path helpers give absolute paths,
 * since every FIT folder path is built from it. Sync state lives in private statics read and
 * written through getters and setters, while sync requests and floating-view updates go out as
 * broadcasts limited to this app's package. The body formulas feed one another in
 * generateFirstWeightFit, which turns the stored profile into the first weight record. The UI
 * helpers work on views of the given context, on the UI thread.
 */
package com.quanotra.mih.Models;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.Data.SyncStatusType;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.GoalProcessor;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.weight.Weight;
import com.quanotra.miofit.weight.WeightScaleData;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared state and helpers: the data folder layout, date strings, the sync state that
 * CustomBroadcastReceiver drives, the broadcasts that FloatingViewService listens to, dialogs and
 * the body formulas the profile, goal and weight screens share.
 */
public class CommonDefine {
    private static final String TAG = CommonDefine.class.getSimpleName();

    // Taps on the device icon in the device settings screen; ten within the window show the sync log row.
    public static int CLICK_COUNT = 0;
    public static long LAST_CLICK_TIMESTAMP = 0;

    // Sync flags shared by every CustomBroadcastReceiver instance.
    public static boolean isProgressVisible = false;
    public static boolean isSecondProgressVisible = false;
    public static boolean isForceTriggerSyncServiceAgain = false;
    public static boolean isReceviceBLEConnectSuccessBeforeSignup = false;
    // Seconds since 1970 of the last SYNC_DATA_FINISH; 0 before the first one.
    public static long lastSyncCompletedTime = 0;

    /**
     * Starts idle with status OK; both keep their last values until a setter changes them, for as
     * long as the process lives.
     */
    private static SyncProcessStatus syncProcessStatus = SyncProcessStatus.NO_PROCESS_SYNC;
    private static SyncStatusType syncStatusType = SyncStatusType.SYNC_OK;
    /**
     * Read through getForceStopSyncServerServiceFlag; only its setter changes it.
     */
    private static boolean forceStopSyncServerService = false;
    /**
     * One builder for the process: entries pile up, one per line, until clearSyncLogInfo empties
     * it.
     */
    private static final StringBuilder syncLogInfo = new StringBuilder();

    /**
     * Empty until setDataFileRootPath runs; before then every FIT folder path comes out relative,
     * such as ACT followed by a separator.
     */
    private static String dataFileRootPath = "";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Tag that marks the spinner added by setUIToWait, so a later call can find it again.
     */
    private static final String WAIT_VIEW_TAG = "CommonDefine.wait";

    //region - Files -

    public static void setDataFileRootPath(String path) {
        // Adds the trailing separator only when it is missing, so "/a/b" and "/a/b/" both store
        // "/a/b/"; a null path throws.
        dataFileRootPath = path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * The root of the app's data files, ending with a separator so callers can append a name.
     */
    public static String getDataFileRootPath() {
        return dataFileRootPath;
    }

    /**
     * A path under the data root as a name relative to it; any other path is returned as it is.
     */
    public static String getDataFileRelativePath(String path) {
        // A plain prefix test on strings: with root "/a/b/", "/a/b/ACT/x.fit" gives "ACT/x.fit",
        // while "/c/x.fit" comes back whole.
        return path.startsWith(dataFileRootPath) ? path.substring(dataFileRootPath.length()) : path;
    }

    /**
     * Activity, activity summary, sleep, monitor and workout files each have a folder under the
     * root (ACT, ACS, SLP, MON, WRK, as their names start); goals, weight, settings and device
     * files lie in the root. The path ends with a separator.
     */
    public static String getFitFileFullPathByType(int type) {
        // Any type not among the five keeps the empty folder and falls through to the root itself.
        String folder = "";
        if (type == FileType.ACTIVITY.getValue()) {
            folder = "ACT";
        } else if (type == FileType.ACTIVITY_SUMMARY.getValue()) {
            folder = "ACS";
        } else if (type == FileType.SLEEP.getValue()) {
            folder = "SLP";
        } else if (type == FileType.MONITOR.getValue()) {
            folder = "MON";
        } else if (type == FileType.WORKOUT.getValue()) {
            folder = "WRK";
        }
        return folder.isEmpty() ? getDataFileRootPath() : getDataFileRootPath() + folder + File.separator;
    }

    /**
     * The folder of a FIT file known only by name, told by the same markers DataCenter uses.
     */
    public static String getFitFileFullPath(String fileName) {
        // Substring tests in this fixed order, and the first match wins: a name containing both
        // ACT and MON goes to the activity folder. A name with none of the markers stays INVALID
        // and takes the root path.
        FileType type = FileType.INVALID;
        if (fileName.contains("ACT")) {
            type = FileType.ACTIVITY;
        } else if (fileName.contains("ACS")) {
            type = FileType.ACTIVITY_SUMMARY;
        } else if (fileName.contains("SLP")) {
            type = FileType.SLEEP;
        } else if (fileName.contains("MON")) {
            type = FileType.MONITOR;
        } else if (fileName.contains("WRK")) {
            type = FileType.WORKOUT;
        }
        return getFitFileFullPathByType(type.getValue());
    }

    public static boolean deleteDirectory(File dir) {
        // listFiles gives null for a plain file or a read failure; the loop is then skipped and
        // the delete below still runs, so a plain file passed in is removed too.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Depth first, so each folder is empty by the time its own delete runs. Child
                    // results are ignored; a child that cannot be deleted keeps its parent
                    // non-empty, and only the top-level result is returned.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    //endregion

    //region - Dates -

    public static String getDateStringByFormate(Date date, String format) {
        // A new formatter per call, since SimpleDateFormat holds state and cannot be shared
        // between threads; Locale.US keeps digits and names the same on any device.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Local time as the server takes it; the TimeSecDiff header tells it the zone.
     */
    public static String getDateString(Date date) {
        return getDateStringByFormate(date, DATE_TIME_FORMAT);
    }

    /**
     * The date written with a pattern that yields "yyyy-MM-dd HH:mm:ss", such as
     * "yyyy-MM-dd 00:00:00" for the start of that day, read back as a timestamp.
     */
    public static Timestamp getDateTimeStamp(Date date, String format) {
        // Timestamp.valueOf accepts only the JDBC timestamp form, so a pattern producing anything
        // else throws IllegalArgumentException.
        return Timestamp.valueOf(getDateStringByFormate(date, format));
    }

    /**
     * Seconds to add to UTC to get local time now, e.g. 28800 at UTC+8.
     */
    public static long getLocalToUtcTimeSecDiff() {
        // getOffset includes daylight saving at this instant, and integer division drops the
        // milliseconds; at UTC-3:30 it gives -12600.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Counts calendar years only: a birth year 30 years back gives 30 even before this year's
     * birthday.
     */
    public static int getAge(int birthYear) {
        return Calendar.getInstance().get(Calendar.YEAR) - birthYear;
    }

    //endregion

    //region - Body -

    /**
     * Weight in kg over height in metres squared.
     */
    public static float calculateBMI(float weight, float height) {
        // For 66.6 kg and 1.70 m: 66.6 / 2.89 ≈ 23.0. A zero height gives Infinity, not an
        // exception.
        return weight / (height * height);
    }

    /**
     * Basal metabolic rate in kcal a day (Harris-Benedict) from kg, cm and years; gender 0 is
     * male, 1 female.
     */
    public static float calculateBasalMet(float weight, float height, int age, int gender) {
        // Only 0 selects the male formula; every other value takes the female one. Male at 66.6
        // kg, 170 cm and 35 years: 66.5 + 915.75 + 850.51 − 236.43 ≈ 1596.3.
        if (gender == 0) {
            return 66.5f + 13.75f * weight + 5.003f * height - 6.755f * age;
        }
        return 655.1f + 9.563f * weight + 1.850f * height - 4.676f * age;
    }

    /**
     * Default goal weight in kg for a height in metres: 50 kg (male) or 45 kg (female) at five
     * feet, plus 2.3 kg per inch above, as the settings manager sets it.
     */
    public static float calculateCurrentGoal(float height, int gender) {
        // Feet times 12 gives inches: 1.70 m is about 66.9 inches, so a male goal is 50 + 2.3 ×
        // 6.9 ≈ 65.9 kg. Under five feet the term turns negative and lowers the goal below the
        // base, with no floor.
        float heightInch = (float) UnitFormatConverter.getFootFromMeter(height) * 12;
        float goalWeight = (gender == 0) ? 50f : 45f;
        return goalWeight + 2.3f * (heightInch - 60f);
    }

    /**
     * Writes goals.fit with the profile's default steps and calories (disabled, so the band keeps
     * following the activity level) and registers it for the server sync.
     */
    public static void generateFirstGoalFit(Context context) {
        GoalProcessor.createFile();
    }

    /**
     * Writes weight.fit with one record of the profile's weight, its default goal weight, basal
     * metabolism and BMI, and registers it for the server sync.
     */
    public static void generateFirstWeightFit(Context context) {
        Log.i(TAG, "generate weight.fit");
        MioProfileSettingData data = MyParameters.getInstance().getProfileSettingMgr().getSettingData();
        WeightScaleData wsd = new WeightScaleData();
        wsd.timestamp = new Date();
        wsd.weight = data.weight;
        wsd.goalWeight = calculateCurrentGoal(data.height, data.gender);
        // The profile keeps metres, so height is scaled to centimetres for the metabolism formula,
        // while BMI takes metres as stored.
        wsd.basalMet = calculateBasalMet(data.weight, data.height * 100f, getAge(data.birthYear), data.gender);
        wsd.bmi = calculateBMI(data.weight, data.height);

        Weight weightFit = new Weight();
        weightFit.getWeightData().addWeightScaleData(wsd);
        // Written before it is registered below, so the registered file already exists.
        weightFit.encode(new File(getFitFileFullPathByType(FileType.WEIGHT.getValue()), "weight.fit"));

        MyParameters.getInstance().getDataCenter().addFitFileInfo("weight.fit", 0L);
    }

    //endregion

    //region - Checks -

    public static boolean isValidEmail(String email) {
        // Pattern.matcher throws on null, so callers must pass a string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Whether a service of this app with the given simple class name is running.
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            String className = info.service.getClassName();
            // Compares simple names only, so services in different packages that share a simple
            // name both match. A name without a dot is compared whole, since lastIndexOf gives -1.
            if (className.substring(className.lastIndexOf('.') + 1).equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "TW" gives "TWN".
     */
    public static String iso2CountryCodeToIso3CountryCode(String iso2CountryCode) {
        // getISO3Country throws MissingResourceException when the code has no three-letter form.
        return new Locale("", iso2CountryCode).getISO3Country();
    }

    //endregion

    //region - Sync state -

    public static SyncProcessStatus getSyncProcessStatus() {
        return syncProcessStatus;
    }

    public static void setSyncProcessStatus(SyncProcessStatus status) {
        syncProcessStatus = status;
    }

    public static SyncStatusType getSyncStatusType() {
        return syncStatusType;
    }

    public static void setSyncStatusType(SyncStatusType type) {
        syncStatusType = type;
    }

    public static boolean getForceStopSyncServerServiceFlag() {
        return forceStopSyncServerService;
    }

    public static void setForceStopSyncServerServiceFlag(boolean isForceStop) {
        forceStopSyncServerService = isForceStop;
    }

    public static void clearSyncLogInfo() {
        // setLength(0) drops the text but keeps the builder's capacity.
        syncLogInfo.setLength(0);
    }

    public static String getSyncLogInfo() {
        return syncLogInfo.toString();
    }

    public static void addSyncLogInfo(String info) {
        Log.i(TAG, info);
        // Each entry also goes to logcat, and gets its own line in the kept text.
        syncLogInfo.append(info).append('\n');
    }

    /**
     * Asks CustomBroadcastReceiver for a device sync followed by a server sync, with the progress
     * bar hidden.
     */
    public static void startSyncService(Context context) {
        sendSyncDataStart(context, false);
    }

    public static void startSyncServiceVisible(Context context) {
        sendSyncDataStart(context, true);
    }

    private static void sendSyncDataStart(Context context, boolean isProgressVisible) {
        Intent intent = new Intent("SYNC_DATA_START");
        // The action and extra key are plain strings shared with the receiver; a mismatch on
        // either side drops the value.
        intent.putExtra("isProgressVisible", isProgressVisible);
        sendAppBroadcast(context, intent);
    }

    public static void broadcastWithExtra(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        sendAppBroadcast(context, intent);
    }

    private static void sendAppBroadcast(Context context, Intent intent) {
        // setPackage limits delivery to receivers in this app, so other apps never see these
        // actions.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    //endregion

    //region - Floating view -

    public static void sendFloatingViewProgressBroadcast(Context context, int progress) {
        Intent intent = new Intent("FLOATING_VIEW_PROGRESS");
        intent.putExtra("progress", progress);
        sendAppBroadcast(context, intent);
    }

    public static void sendFloatingViewMessageBroadcast(Context context, String message, String description,
                                                        boolean isStopService, boolean isProgressVisible) {
        Intent intent = new Intent("FLOATING_VIEW_MESSAGE");
        intent.putExtra("message", message);
        intent.putExtra("description", description);
        intent.putExtra("isStopService", isStopService);
        intent.putExtra("isProgressVisible", isProgressVisible);
        sendAppBroadcast(context, intent);
    }

    public static void sendFloatingViewProgressVisibleBroadcast(Context context, boolean isVisible) {
        Intent intent = new Intent("FLOATING_VIEW_PROGRESS_VISIBLE");
        intent.putExtra("isVisible", isVisible);
        sendAppBroadcast(context, intent);
    }

    public static void sendFloatingViewServiceStopBroadcast(Context context, boolean isStopService) {
        Intent intent = new Intent("FLOATING_VIEW_KILL_SELF");
        intent.putExtra("isStopService", isStopService);
        sendAppBroadcast(context, intent);
    }

    /**
     * Shows the outcome of the finished sync (the sync status type) on the floating view, which
     * then closes itself after its auto-close time.
     */
    public static void showFloatingViewMessage(Context context, boolean isProgressVisible) {
        int messageId;
        String description = "";
        // The default arm covers SYNC_OK and any other type. Only the no-internet case adds a
        // description; the rest send an empty one.
        switch (getSyncStatusType()) {
            case NO_DEVICE_CONNECT:
                messageId = R.string.OTHERS_SYNC_STATUS_NO_DEVICE_CONNECTION;
                break;
            case NO_INTERNET_CONNECT:
                messageId = R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION;
                description = context.getString(R.string.OTHERS_SYNC_STATUS_REQUIRE_INTERNET_TO_UPDATE);
                break;
            case SOMETHING_WRONG:
                messageId = R.string.OTHERS_SYNC_STATUS_SOMETHING_WENT_WRONG;
                break;
            default:
                messageId = R.string.STATUS_SYNC_NEW_CHANGES;
                break;
        }
        // Always asks the floating view to stop its service after showing the message.
        sendFloatingViewMessageBroadcast(context, context.getString(messageId), description, true, isProgressVisible);
    }

    //endregion

    //region - UI -

    /**
     * A message dialog with one button; the title is left out when empty.
     */
    public static void ShowAlertDialog(Context context, String title, String message, int resPositiveId) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes first because the dialog builds its own content when shown; content set
        // before that would be replaced.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_custom_layout);

        TextView titleTextView = (TextView) window.findViewById(R.id.dialogTitle);
        TextView messageTextView = (TextView) window.findViewById(R.id.dialogMessage);
        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        if (title == null || title.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }
        messageTextView.setText(message);
        window.findViewById(R.id.dialogNegativeButton).setVisibility(View.GONE);
        window.findViewById(R.id.separator_NegativeButton).setVisibility(View.GONE);
        positiveButton.setText(context.getString(resPositiveId));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a spinner over the activity and blocks its touches while waiting; false restores it.
     * A context that is not an activity has no screen to block.
     */
    public static void setUIToWait(Context context, final boolean isWait) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // Posted to the UI thread so callers on any thread can use it; the view lookups happen
        // inside, when it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // Found by tag, so repeated waits add only one spinner, and a release removes the
                // one an earlier call added.
                View waitView = content.findViewWithTag(WAIT_VIEW_TAG);
                if (isWait) {
                    // FLAG_NOT_TOUCHABLE stops touch events only; keys such as back still reach
                    // the activity.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (waitView == null) {
                        ProgressBar progressBar = new ProgressBar(activity);
                        progressBar.setTag(WAIT_VIEW_TAG);
                        content.addView(progressBar, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    }
                } else {
                    // Cleared even when no wait was set, which leaves the window as it was.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (waitView != null) {
                        content.removeView(waitView);
                    }
                }
            }
        });
    }

    //endregion
}
