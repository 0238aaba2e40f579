/*
 * Runs a two-stage data sync in response to app-wide broadcast actions, and shows sync status
 * through FloatingViewService. The device stage starts SyncDeviceService. The server stage
 * compares a server file list with the local database and passes upload and download lists to
 * SyncServerService. All sync state lives in static CommonDefine fields: process status, status
 * type, the two progress-visible flags and the force-trigger flag. Each receiver instance
 * therefore reads and rewrites shared state instead of keeping its own. A typical run goes from
 * SYNC_DATA_START or a BLE connect, to the device MESSAGE broadcast, to the server stage, and then
 * to SYNC_DATA_FINISH. That last action either starts a queued second sync after five seconds or
 * returns the status to NO_PROCESS_SYNC.
 */
package com.quanotra.mih.Utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quanotra.mih.Controllers.Others.AddNewDevice.DeviceInfoActivity;
import com.quanotra.mih.Controllers.Others.AddNewDevice.Mercury;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FileBaseInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.Data.SyncProcessStatus;
import com.quanotra.mih.Models.Data.SyncStatusType;
import com.quanotra.mih.Models.http.HttpReturn;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.SyncDevice.SyncDeviceService;
import com.quanotra.mih.Utilities.SyncDevice.SyncMessage;
import com.quanotra.mih.Utilities.SyncServer.SyncServerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The receiver keeps only the context of its latest onReceive call. Everything else it decides
 * from the CommonDefine static fields, so separate instances still see the same sync state.
 */
public class CustomBroadcastReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive with a non-null action. The two start methods, the
     * delayed runnable and the query callback all use it, so they depend on onReceive having
     * stored a context first.
     */
    private Context mContext;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        // An intent with no action is ignored completely, and mContext keeps whatever context an
        // earlier call stored.
        if (action != null) {
            mContext = context;

            if ("BC_HTTP_POST_FEEDBACK".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && !bundle.isEmpty()) {
                    // The constructor values are only placeholders; the three fields are
                    // overwritten from the bundle. A missing key gives 0, false or null, so a
                    // missing request type falls through to the default case.
                    HttpReturn result = new HttpReturn(0, false, "");
                    result.requestType = bundle.getInt("SECTION_HTTP_POST_TYPE");
                    result.bResultOK = bundle.getBoolean("SECTION_HTTP_POST_RESULT");
                    result.returnStr = bundle.getString("SECTION_HTTP_POST_DATA");

                    // Only request type 1002 is handled, and only when the post succeeded. Its
                    // returned string is handed to HandleJsonDataUtils.parseUploadAnActivity.
                    // Every other type is ignored.
                    switch (result.requestType) {
                        case 1002:
                            if (result.bResultOK) {
                                HandleJsonDataUtils hjd = new HandleJsonDataUtils();
                                hjd.parseUploadAnActivity(context, result.returnStr);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }  else if ("SYNC_SERVER_DATA_ONLY_START".equals(action)) {
                Log.i("syncData", "------ " + action + "---" + CommonDefine.isReceviceBLEConnectSuccessBeforeSignup);

                // A BLE connect that arrived before signup finished is carried into the
                // force-trigger flag. The SYNC_DATA_FINISH that ends this server-only run then
                // starts a device sync.
                CommonDefine.isForceTriggerSyncServiceAgain = CommonDefine.isReceviceBLEConnectSuccessBeforeSignup;
                CommonDefine.isProgressVisible = false;
                CommonDefine.sendFloatingViewMessageBroadcast(context,
                        context.getResources().getString(R.string.STATUS_SYNCING),
                        context.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE),
                        false,
                        CommonDefine.isProgressVisible);

                // When a second sync is queued this way, its progress view starts hidden.
                if (CommonDefine.isForceTriggerSyncServiceAgain) {
                    CommonDefine.isSecondProgressVisible = false;
                }

                // The remembered connect is consumed here, so one early connect queues at most one
                // follow-up sync.
                CommonDefine.isReceviceBLEConnectSuccessBeforeSignup = false;

                // Server-only runs start with an OK status and skip the device stage entirely.
                CommonDefine.setSyncStatusType(SyncStatusType.SYNC_OK);
                CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY);
                startSyncServerProcess();
            }
            else if ("SYNC_DATA_START".equals(action)) {
                // getExtras is read without a null check, so the sender must include the
                // isProgressVisible extra.
                boolean isProgressVisible = intent.getExtras().getBoolean("isProgressVisible");
                Log.i("syncData", "------ 222---" + action + "---" + CommonDefine.getSyncProcessStatus() + "--fv:" + isProgressVisible);
                // A sync is already running in one of the three active states. Instead of starting
                // a second one, this branch queues it through the force-trigger flag, and
                // SYNC_DATA_FINISH runs it later.
                if ((CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_DEVICE)
                    || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER)
                    || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY)) {
                    CommonDefine.isForceTriggerSyncServiceAgain = true;
                    // (current && !incoming) || incoming reduces to current || incoming, so
                    // visibility can only be raised here. Example: current false, incoming false,
                    // status PROCESS_SYNC_SERVER_ONLY gives true. The same values under
                    // PROCESS_SYNC_DEVICE give false.
                    CommonDefine.isProgressVisible = (CommonDefine.isProgressVisible && !isProgressVisible)
                            || isProgressVisible || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY);

                    // Same rule for the queued run's flag, which SYNC_DATA_FINISH copies into
                    // isProgressVisible before the second sync starts.
                    CommonDefine.isSecondProgressVisible = (CommonDefine.isSecondProgressVisible && !isProgressVisible)
                            || isProgressVisible || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY);

                    CommonDefine.sendFloatingViewProgressVisibleBroadcast(mContext, (CommonDefine.isProgressVisible || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY)));
                    Log.i("syncData", "------ SYNC_DATA_START---set ForceTriggerSyncServiceAgain--1-V, 2-V:" + CommonDefine.isProgressVisible
                            + ";" + CommonDefine.isSecondProgressVisible);
                } else {
                    // Fresh start: the incoming flag replaces the stored visibility, and any
                    // earlier queued request is cleared before the device stage begins.
                    CommonDefine.isProgressVisible = isProgressVisible;
                    CommonDefine.isForceTriggerSyncServiceAgain = false;
                    CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_DEVICE);
                    // If the floating view service is already running, it is updated through
                    // broadcasts: progress reset to 0, syncing message, visibility. Otherwise the
                    // else branch starts it with the same values as intent extras.
                    if (CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                        CommonDefine.sendFloatingViewServiceStopBroadcast(mContext, false);
                        Log.i("syncData", "SYNC_DATA_START set syncing--1.");
                        CommonDefine.sendFloatingViewProgressBroadcast(mContext, 0);
                        CommonDefine.sendFloatingViewMessageBroadcast(mContext,
                                mContext.getResources().getString(R.string.STATUS_SYNCING),
                                mContext.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE),
                                false,
                                CommonDefine.isProgressVisible);
                        CommonDefine.sendFloatingViewProgressVisibleBroadcast(mContext, CommonDefine.isProgressVisible);

                        Log.i("syncData", "------ SYNC_DATA_START---start sync device---" + CommonDefine.isProgressVisible);
                    } else {
                        Log.i("syncData", "SYNC_DATA_START set syncing--2.");
                        Log.i("syncData", "------ SYNC_DATA_START---start sync device---111--" + CommonDefine.isProgressVisible);
                        Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                        floatingViewIntent.putExtra("message", context.getResources().getString(R.string.STATUS_SYNCING));
                        floatingViewIntent.putExtra("description", context.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));
                        floatingViewIntent.putExtra("progress", 0);
                        floatingViewIntent.putExtra("isStopService", false);
                        floatingViewIntent.putExtra("isOTAMode", false);
                        // The intent's own flag is used here, which is the value just stored in
                        // CommonDefine.isProgressVisible.
                        floatingViewIntent.putExtra("isProgressVisible", isProgressVisible);
                        mContext.startService(floatingViewIntent);
                    }
                    // The device stage starts after the view is set up in both branches.
                    startSyncDeviceProcess();
                }
            }
            else if ("SYNC_DATA_FINISH".equals(action)) {
                Log.i("syncData", "------ 444---" + action);
                // Stores the finish time as whole seconds since the epoch.
                CommonDefine.lastSyncCompletedTime = new Date().getTime() / 1000;
                // A sync was requested while this one ran. It starts after a 5000 ms delay, posted
                // to the looper of the thread running onReceive.
                if (CommonDefine.isForceTriggerSyncServiceAgain) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The visibility collected for the queued run becomes the active
                            // visibility for the second sync.
                            CommonDefine.isProgressVisible = CommonDefine.isSecondProgressVisible;

                            if (CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                                Log.i("syncData", "SYNC_DATA_FINISH  start second sync set syncing--1.");
                                CommonDefine.sendFloatingViewProgressBroadcast(mContext, 0);
                                CommonDefine.sendFloatingViewMessageBroadcast(mContext,
                                        mContext.getResources().getString(R.string.STATUS_SYNCING),
                                        mContext.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE),
                                        false,
                                        CommonDefine.isProgressVisible);
                                CommonDefine.sendFloatingViewProgressVisibleBroadcast(mContext, CommonDefine.isProgressVisible);
                                CommonDefine.sendFloatingViewServiceStopBroadcast(mContext, false);
                                Log.i("syncData", "------ 444---1-" + CommonDefine.isProgressVisible);
                            } else {
                                Log.i("syncData", "SYNC_DATA_FINISH  start second sync set syncing--2.");
                                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                                floatingViewIntent.putExtra("message", mContext.getResources().getString(R.string.STATUS_SYNCING));
                                floatingViewIntent.putExtra("description", mContext.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));
                                floatingViewIntent.putExtra("progress", 0);
                                floatingViewIntent.putExtra("isStopService", false);
                                floatingViewIntent.putExtra("isOTAMode", false);
                                floatingViewIntent.putExtra("isProgressVisible", CommonDefine.isProgressVisible);
                                mContext.startService(floatingViewIntent);
                                Log.i("syncData", "------ 444---2-" + CommonDefine.isProgressVisible);
                            }

                            // The queue flags are cleared before the device stage starts. A later
                            // request during this second run can queue another one.
                            CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_DEVICE);
                            CommonDefine.isForceTriggerSyncServiceAgain = false;
                            CommonDefine.isSecondProgressVisible = false;
                            startSyncDeviceProcess();
                        }
                    }, 5000);
                } else {
                    // The version check runs only after syncs that included the device stage, on a
                    // new Timer 5000 ms later. Server-only runs skip it.
                    if (CommonDefine.getSyncProcessStatus() != SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Mercury.checkNewVersion(mContext);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 5000);
                    }

                    // Back to idle, so the next SYNC_DATA_START or BLE connect takes the
                    // fresh-start branch instead of queueing.
                    CommonDefine.setSyncProcessStatus(SyncProcessStatus.NO_PROCESS_SYNC);
                    CommonDefine.isProgressVisible = false;
                    CommonDefine.isSecondProgressVisible = false;
                }
            }
            else if ("com.mio.mih.SyncDevice.MESSAGE".equals(action)) {
                // The title extra carries the device stage's outcome as a SyncMessage. A missing
                // title ends the branch without moving to the server stage.
                SyncMessage title = (SyncMessage)intent.getExtras().get("title");
                if (title != null) {
                    // Every outcome except the default moves on to the server stage. The status
                    // type records how the device stage went, and startSyncServerProcess reads it
                    // later.
                    switch (title) {
                        case SYNC_SUCCESS:
                            Log.i("syncData","sync device completed!~");
                            CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_SERVER);
                            CommonDefine.setSyncStatusType(SyncStatusType.SYNC_OK);
                            startSyncServerProcess();
                            break;
                        case NO_DEVICE_CONNECTION:
                            Log.i("syncData","1----NO_DEVICE_CONNECTION--" + CommonDefine.getSyncProcessStatus());
                            // Guards against starting the server stage twice when this message
                            // arrives while the server stage is already underway.
                            if (CommonDefine.getSyncProcessStatus() != SyncProcessStatus.PROCESS_SYNC_SERVER) {
                                CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_SERVER);
                                CommonDefine.setSyncStatusType(SyncStatusType.NO_DEVICE_CONNECT);
                                startSyncServerProcess();
                            }
                            break;
                        // This outcome and SYNC_ERROR both record SOMETHING_WRONG and then run the
                        // server stage as usual.
                        case SOMETHING_WENT_WORN:
                            Log.i("syncData","1---SOMETHING_WENT_WORN");
                            CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_SERVER);
                            CommonDefine.setSyncStatusType(SyncStatusType.SOMETHING_WRONG);
                            startSyncServerProcess();
                            break;
                        case SYNC_ERROR:
                            Log.i("syncData","sync device error~");

                            CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_SERVER);
                            CommonDefine.setSyncStatusType(SyncStatusType.SOMETHING_WRONG);
                            startSyncServerProcess();
                            break;
                        default:
                            break;
                    }
                }
            }
            else if ("com.mio.mih.BleHelper.MESSAGE".equals(action)) {
                // 1 means connected and -1 disconnected. A missing extra reads as 0, which matches
                // neither branch.
                int connectState = intent.getExtras().getInt("isConnected");
                // 1: connected, -1: disconnected
                if (connectState == 1) {
                    // Foreground state is used only in the branch where the floating view is
                    // already running, to decide message visibility.
                    boolean isBackground = Foreground.get().isBackground();
                    Log.i("syncData", "------ BleHelper.CONNECT_SUCCESS---isBackground:" + isBackground);
                    String email = MyParameters.getInstance().getLoginMgr().getExistLoginAccount();
                    // Nothing happens without a stored login account. A connect before signup
                    // completes is remembered in the else branch.
                    if (email != null) {
                        boolean isSignupCompleted = MyParameters.getInstance().getLocalDbMgr().isAccountSignupCompleted(email);
                        if (isSignupCompleted) {
                            // As in SYNC_DATA_START, a connect during a running sync only queues a
                            // second run. Here no incoming flag exists, so visibility is raised
                            // only for server-only runs.
                            if ((CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_DEVICE)
                                || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER)
                                || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY)) {
                                Log.i("syncData", "------ BleHelper connect---set ForceTriggerSyncServiceAgain");

                                CommonDefine.isForceTriggerSyncServiceAgain = true;
                                CommonDefine.isProgressVisible = CommonDefine.isProgressVisible
                                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY);

                                CommonDefine.isSecondProgressVisible = CommonDefine.isSecondProgressVisible
                                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY);

                                // Only a server-only run shows its progress view immediately. In
                                // the other active states the change waits for the queued run.
                                if (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY) {
                                    CommonDefine.sendFloatingViewProgressVisibleBroadcast(context, true);
                                }
                            } else {
                                Log.i("syncData", "------ BleHelper connect---start sync device");
                                // A BLE-triggered sync starts with progress hidden when the
                                // floating view service has to be started. In that case the stored
                                // visibility is also reset to false.
                                if (!CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                                    Log.i("syncData", "BleHelper.CONNECT_SUCCESS---bbb--");
                                    Log.i("syncData", "BleHelper.CONNECT_SUCCESS set syncing--1.");
                                    Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                                    floatingViewIntent.putExtra("message", context.getResources().getString(R.string.STATUS_SYNCING));
                                    floatingViewIntent.putExtra("description", context.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));
                                    floatingViewIntent.putExtra("progress", 0);
                                    floatingViewIntent.putExtra("isStopService", false);
                                    floatingViewIntent.putExtra("isOTAMode", false);
                                    floatingViewIntent.putExtra("isProgressVisible", false);
                                    mContext.startService(floatingViewIntent);

                                    CommonDefine.isProgressVisible = false;
                                } else {
                                    Log.i("syncData", "BleHelper.CONNECT_SUCCESS set syncing--2.");

                                    // In the background the message is always hidden. In the
                                    // foreground it keeps the stored visibility. Example: stored
                                    // true and isBackground true gives false.
                                    boolean isProgressVisible = !isBackground && CommonDefine.isProgressVisible;

                                    Log.i("syncData", "BleHelper.CONNECT_SUCCESS---aaa--" + CommonDefine.isProgressVisible + "--" + isProgressVisible);

                                    CommonDefine.sendFloatingViewProgressBroadcast(mContext, 0);
                                    CommonDefine.sendFloatingViewMessageBroadcast(mContext,
                                            mContext.getResources().getString(R.string.STATUS_SYNCING),
                                            mContext.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE),
                                            false,
                                            isProgressVisible);
                                    CommonDefine.sendFloatingViewProgressVisibleBroadcast(mContext, false);
                                    CommonDefine.sendFloatingViewServiceStopBroadcast(mContext, false);
                                }

                                // Same fresh-start steps as SYNC_DATA_START: device stage status,
                                // clear any queued request, start the device service.
                                CommonDefine.setSyncProcessStatus(SyncProcessStatus.PROCESS_SYNC_DEVICE);
                                CommonDefine.isForceTriggerSyncServiceAgain = false;
                                startSyncDeviceProcess();
                            }
                        } else {
                            // Consumed by SYNC_SERVER_DATA_ONLY_START, which turns it into a
                            // queued device sync.
                            CommonDefine.isReceviceBLEConnectSuccessBeforeSignup = true;
                            Log.i("syncData", "signup is not completed, but ble connect success! remember it, trigger it again after sync server only");
                        }
                    }
                }
                else if (connectState == -1) {
                    Log.i("syncData", "------ BleHelper disconnect---");
                }
            }
            else if ("FLOATING_VIEW_OTA_CLICK".equals(action)) {
                Log.i("syncData", "OTA click---");
                Intent otaIntent = new Intent(context, DeviceInfoActivity.class);
                // The new-task flag is required because the activity is started from a receiver
                // context, not from an activity.
                otaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(otaIntent);
            }
            else if ("FLOATING_VIEW_OTA".equals(action)) {
                // isStopService is true when the floating view service was not running before this
                // call.
                boolean isStopService = !CommonDefine.isServiceWorked(mContext, "FloatingViewService");
                Log.i("syncData", "show OTA info---" + isStopService);
                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                floatingViewIntent.putExtra("message", context.getResources().getString(R.string.STATUS_DEVICE_UPDATE_AVAILABLE));
                floatingViewIntent.putExtra("description", "");
                // Every message-only display in this file passes progress -1 and sets the mode
                // flags explicitly.
                floatingViewIntent.putExtra("progress", -1);
                floatingViewIntent.putExtra("isStopService", isStopService);
                floatingViewIntent.putExtra("isOTAMode", true);
                floatingViewIntent.putExtra("isProgressVisible", true);
                mContext.startService(floatingViewIntent);
            }
            else if ("SYNC_FILE_NAME".equals(action)) {
                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                // The message text is the NAME string extra; if the extra is absent, it is null.
                floatingViewIntent.putExtra("message", intent.getStringExtra("NAME"));
                floatingViewIntent.putExtra("description", "");
                floatingViewIntent.putExtra("progress", -1);
                floatingViewIntent.putExtra("isStopService", false);
                floatingViewIntent.putExtra("isOTAMode", false);
                floatingViewIntent.putExtra("isProgressVisible", CommonDefine.isProgressVisible);
                mContext.startService(floatingViewIntent);
            }
            else if ("NO_INTERNET_CONNECT".equals(action)) {
                Log.i("syncData", "NO_INTERNET_CONNECT 111---");
                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                floatingViewIntent.putExtra("message", mContext.getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION));
                floatingViewIntent.putExtra("description", "");
                floatingViewIntent.putExtra("progress", -1);
                // This no-internet message always passes isStopService true. The query variants
                // below pass it only when no sync is running.
                floatingViewIntent.putExtra("isStopService", true);
                floatingViewIntent.putExtra("isOTAMode", false);
                floatingViewIntent.putExtra("isProgressVisible", CommonDefine.isProgressVisible);
                mContext.startService(floatingViewIntent);
            }
            else if ("NO_INTERNET_CONNECT_FOR_QUERY".equals(action)) {
                // True only when the process status is none of the three active states. An idle
                // app therefore passes true, and a running sync passes false so its own status
                // display is kept.
                boolean isStopStatusBar = ((CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_DEVICE)
                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER)
                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY)) ? false : true;

                Log.i("syncData", "NO_INTERNET_CONNECT DATA QUERY 222---isStopStatusBar:" + isStopStatusBar);
                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                floatingViewIntent.putExtra("message", mContext.getResources().getString(R.string.OTHERS_SYNC_STATUS_NO_INTERNET_CONNECTION));
                floatingViewIntent.putExtra("description", mContext.getResources().getString(R.string.OTHERS_SYNC_STATUS_REQUIRE_INTERNET_TO_UPDATE));
                floatingViewIntent.putExtra("progress", -1);
                floatingViewIntent.putExtra("isStopService", isStopStatusBar);
                floatingViewIntent.putExtra("isOTAMode", false);
                // Both query-error branches also set isQueryMode, which the sync branches never
                // pass.
                floatingViewIntent.putExtra("isQueryMode", true);
                floatingViewIntent.putExtra("isProgressVisible", true);
                mContext.startService(floatingViewIntent);
            }
            else if ("QUERY_FORM_SERVER_TIMEOUT".equals(action)) {
                // Same idle test as NO_INTERNET_CONNECT_FOR_QUERY; only the message text differs.
                boolean isStopStatusBar = ((CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_DEVICE)
                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER)
                        || (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY)) ? false : true;

                Log.i("syncData", "QUERY_FORM_SERVER_TIMEOUT---isStopStatusBar: " + isStopStatusBar);
                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                floatingViewIntent.putExtra("message", mContext.getResources().getString(R.string.OTHERS_SYNC_STATUS_NOT_GET_LATEST_DATA));
                floatingViewIntent.putExtra("description", "");
                floatingViewIntent.putExtra("progress", -1);
                floatingViewIntent.putExtra("isStopService", isStopStatusBar);
                floatingViewIntent.putExtra("isOTAMode", false);
                floatingViewIntent.putExtra("isQueryMode", true);
                floatingViewIntent.putExtra("isProgressVisible", true);
                mContext.startService(floatingViewIntent);
            }
        }
    }

    /**
     * The sync log is cleared here, at the start of the device stage. The server stage appends to
     * it, so the log covers one device-plus-server run.
     */
    public void startSyncDeviceProcess() {
        CommonDefine.clearSyncLogInfo();
        CommonDefine.addSyncLogInfo("Sync Device Info");

        Log.i("syncData", "------ startSyncDeviceProcess---");

        Intent intent = new Intent(mContext, SyncDeviceService.class);
        mContext.startService(intent);
    }

    /**
     * Has three exits. If SyncServerService is already running, no second one starts. Without a
     * network it finishes at once. Otherwise it fetches the server file list asynchronously and
     * builds the upload and download lists in the callback.
     */
    public void startSyncServerProcess()
    {
        Log.i("syncData", "------ startSyncServerProcess---");

        CommonDefine.addSyncLogInfo("\n\nSync Server Info");
        // Another server sync is still running. When progress is visible, the run is marked
        // SOMETHING_WRONG and ended through SYNC_DATA_FINISH. When it is hidden, nothing is
        // broadcast.
        if(CommonDefine.isServiceWorked(mContext, "SyncServerService")) {
            if (CommonDefine.isProgressVisible) {
                CommonDefine.setSyncStatusType(SyncStatusType.SOMETHING_WRONG);
                CommonDefine.sendFloatingViewProgressBroadcast(mContext, 100);
                CommonDefine.showFloatingViewMessage(mContext, CommonDefine.isProgressVisible);
                Intent syncFinishIntent = new Intent();
                syncFinishIntent.setAction("SYNC_DATA_FINISH");
                mContext.sendBroadcast(syncFinishIntent);
            }
            Log.i("syncData", "------ startSyncServerProcess---error--1");
        }
        else if (!CommonDefine.isNetworkAvailable(mContext)) {
            Log.i("syncData", "------ startSyncServerProcess---NO-INTERNET--" + CommonDefine.getSyncStatusType() + "---"
                + CommonDefine.isProgressVisible);
            // An earlier error status from the device stage is kept. Only an OK status becomes
            // NO_INTERNET_CONNECT. Example: NO_DEVICE_CONNECT stays NO_DEVICE_CONNECT.
            if (CommonDefine.getSyncStatusType() == SyncStatusType.SYNC_OK) {
                CommonDefine.setSyncStatusType(SyncStatusType.NO_INTERNET_CONNECT);
            }

            // The view is set to 100 and the finish broadcast is sent, so any queued second sync
            // still runs after a network failure.
            CommonDefine.sendFloatingViewProgressBroadcast(mContext, 100);
            CommonDefine.showFloatingViewMessage(mContext, CommonDefine.isProgressVisible);
            Intent syncFinishIntent = new Intent();
            syncFinishIntent.setAction("SYNC_DATA_FINISH");
            mContext.sendBroadcast(syncFinishIntent);
            CommonDefine.addSyncLogInfo("error: No internet Connect, isProgressVisible--" + CommonDefine.isProgressVisible);
            Log.i("syncData", "------ startSyncServerProcess---error--2");
        }
        else {
            Log.i("syncData", "------ startSyncServerProcess---");
            //step 1.get online file list
            MyParameters.getInstance().getDataCenter().getLatestFitFileList(new QueryResultsCallback() {

                @Override
                public void onCompleted(Object results) {
                    // A null result means the server list could not be fetched. The run is still
                    // ended with SYNC_DATA_FINISH so the shared status does not stay in an active
                    // state.
                    if (results == null) {
                        Log.i("syncData", "------ startSyncServerProcess---aaa---visible:" + CommonDefine.isProgressVisible);

                        if (CommonDefine.isProgressVisible) {
                            if (CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                                CommonDefine.sendFloatingViewProgressBroadcast(mContext, 100);
                            }
                        }

                        if (CommonDefine.isProgressVisible) {
                            CommonDefine.showFloatingViewMessage(mContext, true);
                        }

                        CommonDefine.addSyncLogInfo("error: can not get file list from server!");
                        Intent syncFinishIntent = new Intent();
                        syncFinishIntent.setAction("SYNC_DATA_FINISH");
                        mContext.sendBroadcast(syncFinishIntent);
                    }
                    else
                    {
                        Log.i("syncData", "------ startSyncServerProcess---1");

                        // Raw cast; each element is assumed to be a FileBaseInfo.
                        ArrayList<FileBaseInfo> server_fileList = (ArrayList) results;

                        //step 2-1.get local file list, to check if there is any isExistInServer == 0, then upload it!!
                        ArrayList<FileBaseInfo> localFiles =
                                MyParameters.getInstance().getLocalDbMgr().getAllNeedSyncFitFile();
                        // Collects the local files that need syncing which are missing from the
                        // server or newer than the server copy.
                        ArrayList<FileBaseInfo> localUploadFiles = new ArrayList<>();
                        if (localFiles != null) {
                            for(int i = 0; i < localFiles.size(); i++) {
                                FileBaseInfo fl = localFiles.get(i);
                                String localFileName = fl.fileName;
                                // The flag is reset on each object from the database list before
                                // matching, so a stale value from the database does not affect the
                                // result.
                                fl.isExistInServer = 0;
                                for (int j = 0; j < server_fileList.size(); j++) {
                                    FileBaseInfo sfl = server_fileList.get(j);
                                    String fileName = sfl.fileName;
                                    // Matched by file name only. Any name match copies the server
                                    // download URL, and the file is added when the server copy is
                                    // older. Example: server updateTime 100 and local 150 adds it
                                    // and stops scanning. With server 150 and local 100, scanning
                                    // continues and nothing is added.
                                    if (fileName.equals(localFileName)) {
                                        fl.isExistInServer = 1;
                                        fl.downloadUrl = sfl.downloadUrl;
                                        if (sfl.updateTime < fl.updateTime) {
                                            localUploadFiles.add(fl);
                                            break;
                                        }
                                    }
                                }

                                // Only files with no name match on the server are added here. A
                                // matched file is never added twice, because the flag is already
                                // 1.
                                if (fl.isExistInServer == 0) {
                                    localUploadFiles.add(fl);
                                }
                            }
                        }

                        //step 2-2.get local exist file list, to check if there is any same name, then download newer!!
                        ArrayList<FileBaseInfo> needDownloadFiles = new ArrayList<>();
                        // needDownloadFiles gets each server file unless a local file with the
                        // same name is at least as new. Example: local 200 and server 150 skips
                        // it. Local 100 and server 150 downloads it. No local match, or a null
                        // local list, always downloads.
                        ArrayList<FileBaseInfo> AllLocalFiles = MyParameters.getInstance().getLocalDbMgr().getAllExistFileInLocal();

                        Log.i("syncData", "------ ---------------------------server_fileList size--" + server_fileList.size());
                        for (int i = 0; i < server_fileList.size(); i++) {
                            FileBaseInfo sfl = server_fileList.get(i);
                            String fileName = sfl.fileName;

                            boolean isNeedDownload = true;
                            if (AllLocalFiles != null) {
                                for (int j = 0; j < AllLocalFiles.size(); j++) {
                                    FileBaseInfo fl = AllLocalFiles.get(j);

                                    String localFileName = fl.fileName;

                                    if (localFileName.equals(fileName) && fl.updateTime >= sfl.updateTime) {
                                        isNeedDownload = false;
                                        break;
                                    }
                                }
                            }

                            if (isNeedDownload) {
                                needDownloadFiles.add(sfl);
                            }
                        }

                        Log.d("syncData","------ startSyncServerProcess---2");

                        // Nothing to upload or download, so the run finishes immediately through
                        // SYNC_DATA_FINISH without starting SyncServerService.
                        if ((localUploadFiles.size() <= 0) && (needDownloadFiles.size() <= 0)) {
                            Log.i("syncData", "------ startSyncServerProcess---No file --" + CommonDefine.isProgressVisible);
                            CommonDefine.addSyncLogInfo("No file need to sync with cloud");
                            if (CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                                Log.i("syncData", "------ startSyncServerProcess---3111--" + CommonDefine.isProgressVisible);
                                CommonDefine.sendFloatingViewProgressBroadcast(mContext, 100);
                                CommonDefine.showFloatingViewMessage(mContext, CommonDefine.isProgressVisible);
                            } else {
                                Log.i("syncData", "------ startSyncServerProcess---32222");
                            }
                            Intent syncFinishIntent = new Intent();
                            syncFinishIntent.setAction("SYNC_DATA_FINISH");
                            mContext.sendBroadcast(syncFinishIntent);
                        } else {
                            // The floating view service is started only if it is not already
                            // running. A running view keeps its current progress.
                            if (!CommonDefine.isServiceWorked(mContext, "FloatingViewService")) {
                                Log.i("syncData", "startSyncServerProcess set syncing--1.");
                                Intent floatingViewIntent = new Intent(mContext, FloatingViewService.class);
                                floatingViewIntent.putExtra("message", mContext.getResources().getString(R.string.STATUS_SYNCING));
                                floatingViewIntent.putExtra("description", mContext.getResources().getString(R.string.STATUS_TAP_TO_HIDE_MESSAGE));

                                // A server-only run starts the view at progress 0; any other run
                                // starts it at 50.
                                if (CommonDefine.getSyncProcessStatus() == SyncProcessStatus.PROCESS_SYNC_SERVER_ONLY) {
                                    floatingViewIntent.putExtra("progress", 0);
                                } else {
                                    floatingViewIntent.putExtra("progress", 50);
                                }

                                floatingViewIntent.putExtra("isStopService", false);
                                floatingViewIntent.putExtra("isOTAMode", false);
                                floatingViewIntent.putExtra("isProgressVisible", CommonDefine.isProgressVisible);
                                mContext.startService(floatingViewIntent);
                            }

                            Log.i("syncData", "------ startSyncServerProcess---3");
                            // Both lists travel as parcelable extras, which requires FileBaseInfo
                            // to be Parcelable. The broadcast that ends the run is not sent from
                            // this path.
                            Intent intent = new Intent(mContext, SyncServerService.class);
                            intent.putParcelableArrayListExtra("UploadFileList", localUploadFiles);
                            intent.putParcelableArrayListExtra("DownloadFileList", needDownloadFiles);
                            mContext.startService(intent);
                        }
                    }
                }
            });
        }
    }
}
