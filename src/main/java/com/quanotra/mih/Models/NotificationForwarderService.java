/*
 * Forwards phone events to a paired wearable over BLE by listening to three sources: posted
 * status-bar notifications from chosen apps, incoming SMS, and phone call-state changes. Each
 * source turns its event into a broadcast carrying the Date, CateID, APPID, Title and MessageBody
 * extras and sends it on ForwardRequestAction. ForwardRequestReceiver, registered in the same
 * service, catches that broadcast, builds a PackageContent and hands it to BleHelper, but only
 * while Forwarding is true. onStartCommand loads the per-app and per-category switches from shared
 * preferences before registering the receivers, and ForwardSettingReceiver changes those in-memory
 * switches at run time. Every forwarded or dropped event also emits a text broadcast on the
 * debug-output action.
 */
package com.quanotra.mih.Models;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Log;

import com.quanotra.ble.mercury.notification.CategoryId;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.PackageContent;
import com.quanotra.mih.Utilities.MyParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A NotificationListenerService, so the system calls onNotificationPosted and
 * onNotificationRemoved on it while the user has granted notification access; the five receiver
 * fields are registered and unregistered as one group by startReceiver and stopReceiver.
 */
public class NotificationForwarderService extends NotificationListenerService {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Filled by LoadSetting with each resolved preference key and the boolean read for it;
     * ForwardSettingReceiver does not update this map.
     */
    Map<String, Boolean> settings = new HashMap<>();    // key: settingID, value: isOn(1/0)

    private ForwardSettingReceiver forwardSettingReceiver = null;
    private CallStateListener callStateListener = null;
    private SMSReceiver smsReceiver = null;
    private ForwardRequestReceiver forwardRequestReceiver = null;
    private BLEMessageReceiver bleMessageReceiver = null;

    /**
     * The same action is used to send forward requests and to filter ForwardRequestReceiver, so
     * the sources and the BLE push stay decoupled inside this one service.
     */
    private String ForwardRequestAction = "com.quanotra.mih.PUSH_NOTIFICATION_REQUEST";
    /**
     * Gates only the final BleHelper push; the sources still build and broadcast requests while it
     * is false.
     */
    boolean Forwarding = false;
    /**
     * Switches for the call and SMS sources, set from preferences by LoadSetting and overwritten
     * by ForwardSettingReceiver without writing back to preferences.
     */
    boolean ForwardCallState = true;
    boolean ForwardSMSState = true;
    /**
     * Package names whose posted notifications are forwarded; rebuilt by LoadSetting and edited
     * entry by entry through SwitchAppForwording.
     */
    List<String> forwardingPackageNameList = new ArrayList<>();

    /**
     * Window in milliseconds, shared by the notification duplicate filters and the call-state
     * debounce in doReceivePhone.
     */
    private static int THRESHOLD = 500;
    /**
     * Static, so the last seen call state outlives a single service instance, while lastTimstamp
     * below is reset to -1 with each new instance.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Updated only when a notification is actually forwarded, so the duplicate filters compare
     * against the last forwarded one and never against a dropped one.
     */
    StatusBarNotification mLastSbnNotification;
    /**
     * Set by doReceivePhone and read right after by CallStateListener.onReceive: 0 means nothing
     * to send, 1 a missed call, 2 an incoming call.
     */
    public int catchState = 0;
    public String phoneNo = "";

    /**
     * -1 marks that no call-state broadcast has been seen yet, which turns the debounce off for
     * the first one.
     */
    private long lastTimstamp = -1L;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate() called.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand() called.");

        // An intent carrying the stopService extra shuts forwarding down; any other start,
        // including a null intent, (re)loads the settings and starts the receivers.
        if (intent != null && intent.hasExtra("stopService")) {
            Log.i(TAG, "receive stopService");

            Forwarding = false;
            stopReceiver();

            stopSelf();
        } else {
            // Settings are loaded before the receivers are registered so the first notification or
            // call already sees the current switches; repeated starts reload preferences but
            // startReceiver skips receivers that already exist.
            LoadSetting();
            startReceiver();

            Forwarding = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved() called.");
        super.onTaskRemoved(rootIntent);

        // Clearing Forwarding first stops any request that is still in flight from reaching
        // BleHelper while the device is disconnected.
        Forwarding = false;

        // Disconnect the current device
        BleHelper.getInstance().disconnectDevice();

        // Stop Forwarder services
        stopReceiver();

        stopSelf();
    }

    /**
     * Reads every switch from the private preferences file, defaulting each to true when it was
     * never saved, and rebuilds forwardingPackageNameList from scratch. Each enabled app
     * contributes all package names in its string array, so one switch can cover several package
     * variants.
     */
    private void LoadSetting() {
        Context context = this.getApplicationContext();

        /*
        * ID_STRING_PUSH_NOTIFICATION_SETTING_DB : content store at shared preferences, private mode.
        *
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS
        *
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_FBMSGR
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_SKYPE
        * R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_LINE
        *
        *
        * */

        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_DB), Context.MODE_PRIVATE);
        String settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE);
        boolean isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        ForwardCallState = isForwarding;

        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        ForwardSMSState = isForwarding;

        // Cleared before the app blocks run so a reload drops apps that were switched off since
        // the last load.
        forwardingPackageNameList.clear();
        // WhatsApp
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        if (isForwarding){
            String [] packageNames = context.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_WHATSAPP);
            Collections.addAll(forwardingPackageNameList, packageNames);
        }
        // FB Mmsger
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_FBMSGR);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        if (isForwarding){
            String [] packageNames = context.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_FBMSGR);
            Collections.addAll(forwardingPackageNameList, packageNames);
        }
        // Twitter
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        if (isForwarding){
            String [] packageNames = context.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_TWITTER);
            Collections.addAll(forwardingPackageNameList, packageNames);
        }
        // Skype
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_SKYPE);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        if (isForwarding){
            String [] packageNames = context.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_SKYPE);
            Collections.addAll(forwardingPackageNameList, packageNames);
        }
        // Line
        settingKey = context.getString(R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_LINE);
        isForwarding = sharedPref.getBoolean(settingKey, true); // Default Value = true
        settings.put(settingKey, isForwarding);
        Log.i(TAG, settingKey + ": " + String.valueOf(isForwarding));
        if (isForwarding){
            String [] packageNames = context.getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_LINE);
            Collections.addAll(forwardingPackageNameList, packageNames);
        }
    }

    /**
     * Sends a one-off debug text as divider, post time, then message, on the same debug action
     * that onNotificationPosted uses for forwarded items.
     */
    private void sendDebugMag(String PostTime, String errMsg) {
        String dividerline = "----------\n";
        String debugOutput = dividerline + PostTime + "\n";
        debugOutput += "Msg: " + errMsg + "\n";

        Intent debugintent = new Intent();
        debugintent.setAction("com.quanotra.mih.PUSH_NOTIFICATION_DEBUG_OUTPUT");
        debugintent.setPackage(getPackageName());
        debugintent.putExtra("debugOutput", debugOutput);
        sendBroadcast(debugintent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        String packageName = sbn.getPackageName();
        Log.i(TAG, String.format("onNotificationPosted: %s", packageName));

        // Formatted with the default time zone; this string only feeds logs and debug output,
        // while the Date object itself travels in the forward request.
        Date postTime = new Date(sbn.getPostTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String postTimeString = df.format(postTime);
        boolean AppAsSchedule = false;   // Hardcoded

        // Notifications from packages not in the list are ignored silently, with no debug output.
        if (!AppAsSchedule && (forwardingPackageNameList.contains(packageName))) {
            // App notifications are always sent with category 0; SMS uses 3 and calls use 1 or 2.
            int category = 0;

            Notification notification = sbn.getNotification();
            String PostTime = "PostTime: " + postTimeString;
            String APPCatID = "CateID: " + String.valueOf(category);
            String title = getTitle(notification);
            String content = getContent(notification);
            Log.i(TAG, PostTime);
            Log.i(TAG, "APPID: " + packageName);
            Log.i(TAG, APPCatID);
            Log.i(TAG, "Title: " + title);
            Log.i(TAG, "Content: " + content);

            // getTitle and getContent return "" rather than null, so this check drops only
            // notifications whose title and text are both empty.
            if ((title != null && !title.isEmpty()) || (content != null && !content.isEmpty())) {

                // Filter out
                if (mLastSbnNotification != null) {
                    Notification lastNotifcation = mLastSbnNotification.getNotification();
                    boolean bFilterOut = false;

                    // WhatsApp's filter rule: drop untagged notifications within THRESHOLD
                    String[] whatAppNames = getApplicationContext().getResources().getStringArray(R.array.ID_STRING_ARRAY_PACKAGENAME_WHATSAPP);
                    for (String name : whatAppNames) {
                        if (((sbn.getPostTime() - mLastSbnNotification.getPostTime()) < THRESHOLD) && sbn.getPackageName().equals(name) && (sbn.getTag() == null || sbn.getTag().isEmpty())) {
                            Log.i(TAG, "[Filter out]: what's app rule");
                            bFilterOut = true;
                            // Send debugMsg
                            sendDebugMag(PostTime, "[Filter out]: what's app rule.");
                            break;
                        }
                    }

                    if (bFilterOut) {
                        return; // Filter out.
                    }

                    // Common rule: Package name + Message + Threshold
                    if (packageName.equals(mLastSbnNotification.getPackageName()) &&
                            title.equals(getTitle(lastNotifcation)) &&
                            content.equals(getContent(lastNotifcation)) &&
                            ((sbn.getPostTime() - mLastSbnNotification.getPostTime()) < THRESHOLD)) {
                        Log.i(TAG, "[Filter out]: Out of THRESHOLD");
                        // Send debugMsg
                        sendDebugMag(PostTime, "[Filter out]: Out of THRESHOLD.");
                        return; // Filter out.
                    }
                }
                // Recorded before broadcasting so the next notification is compared against this
                // one.
                mLastSbnNotification = sbn;

                // Request sending the message to the wearable
                Intent bleintent = new Intent();
                bleintent.setAction(ForwardRequestAction);
                bleintent.putExtra("Date", postTime);
                bleintent.putExtra("CateID", category);
                bleintent.putExtra("APPID", packageName);
                bleintent.putExtra("Title", title);
                bleintent.putExtra("MessageBody", content);
                bleintent.setPackage(getPackageName());
                sendBroadcast(bleintent);

                // Send debug output
                String dividerline = "----------\n";
                String debugOutput = dividerline + PostTime + "\n";
                debugOutput += "APPID: " + packageName + "\n" + APPCatID + "\n";
                debugOutput += "Title: " + title + "\n" + "Content: " + content + "\n";

                Intent debugintent = new Intent();
                debugintent.setAction("com.quanotra.mih.PUSH_NOTIFICATION_DEBUG_OUTPUT");
                debugintent.setPackage(getPackageName());
                debugintent.putExtra("debugOutput", debugOutput);
                sendBroadcast(debugintent);
            } else {
                Log.i(TAG, "[Filter out]: Title & conten are both empty.");
                // Send debugMsg
                sendDebugMag(PostTime, "[Filter out]: Title & conten are both empty.");
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        String packageName = sbn.getPackageName();
        Log.i(TAG, String.format("onNotificationRemoved: %s", packageName));
    }

    /**
     * On API 33 and above the receiver is registered as not exported; on older versions only
     * senders holding the package's PUSH_NOTIFICATION permission can reach it. Used for the two
     * receivers that take broadcasts from this app.
     */
    private void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.PUSH_NOTIFICATION", null);
        }
    }

    /**
     * Each receiver is created and registered only while its field is null, so calling this again
     * on a repeated start registers nothing twice.
     */
    private void startReceiver() {
        if (forwardSettingReceiver == null) {
            forwardSettingReceiver = new ForwardSettingReceiver();
            IntentFilter forwardSettingFilter = new IntentFilter();
            forwardSettingFilter.addAction("com.quanotra.mih.PUSH_NOTIFICATION_SETTING");
            registerOwnReceiver(forwardSettingReceiver, forwardSettingFilter);
        }

        if (callStateListener == null) {
            callStateListener = new CallStateListener();
            IntentFilter callStateFilter = new IntentFilter();
            callStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // The call-state, SMS and BLE message receivers use the plain registerReceiver
            // overload.
            registerReceiver(callStateListener, callStateFilter);
        }

        if (smsReceiver == null) {
            smsReceiver = new SMSReceiver();
            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, smsFilter);
        }

        if (forwardRequestReceiver == null) {
            forwardRequestReceiver = new ForwardRequestReceiver();
            IntentFilter forwardRequestFilter = new IntentFilter();
            forwardRequestFilter.addAction(ForwardRequestAction);
            registerOwnReceiver(forwardRequestReceiver, forwardRequestFilter);
        }

        if (bleMessageReceiver == null) {
            bleMessageReceiver = new BLEMessageReceiver();
            IntentFilter bleMessageFilter = new IntentFilter();
            bleMessageFilter.addAction("com.mio.mih.BleHelper.MESSAGE");
            registerReceiver(bleMessageReceiver, bleMessageFilter);
        }
    }

    /**
     * Each field is set back to null after unregistering so a second call, such as onDestroy after
     * the stop path, does not unregister the same receiver again.
     */
    private void stopReceiver() {
        if (forwardSettingReceiver != null) {
            unregisterReceiver(forwardSettingReceiver);
            forwardSettingReceiver = null;
        }
        if (callStateListener != null) {
            unregisterReceiver(callStateListener);
            callStateListener = null;
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (forwardRequestReceiver != null) {
            unregisterReceiver(forwardRequestReceiver);
            forwardRequestReceiver = null;
        }
        if (bleMessageReceiver != null) {
            unregisterReceiver(bleMessageReceiver);
            bleMessageReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy() called.");
        super.onDestroy();

        Forwarding = false;
        stopReceiver();
    }

    /**
     * Math.random() is in [0, 1), so the result is 1 to 1000: 0.9995 gives 1000.5, which becomes
     * 1000, and 0.0 gives 1. Values can repeat between notifications.
     */
    public int getUID() {
        return (int) (1000 * Math.random() + 1);
    }

    /**
     * The contains checks keep the list free of duplicates when switching on and make switching
     * off a no-op for absent names; remove drops the first match.
     */
    private void SwitchAppForwording(String appPackageName, boolean isSwitchedOn) {
        if (isSwitchedOn) {
            if (!forwardingPackageNameList.contains(appPackageName)) {
                forwardingPackageNameList.add(appPackageName);
            }
        } else {
            if (forwardingPackageNameList.contains(appPackageName)) {
                forwardingPackageNameList.remove(appPackageName);
            }
        }
    }

    /**
     * Turns a notification extra into a String: CharSequence values become their text and anything
     * else, including null, becomes "", which is why callers can call equals on the result without
     * a null check.
     */
    private String getString(Object object) {
        String s;
        if (object instanceof String) {
            s = (String) object;
        } else if (object instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) object;
            CharSequence charSequence = spannableString.subSequence(0, spannableString.length());
            s = charSequence.toString();
        } else if (object instanceof CharSequence) {
            s = object.toString();
        } else {
            s = "";
        }
        return s;
    }

    private String getTitle(Notification notification) {
        // EXTRA_TITLE is read as a plain Object, because it may be a String or a spanned
        // CharSequence; getString handles both.
        Object object = notification.extras.get(Notification.EXTRA_TITLE);

        return getString(object);
    }

    private String getContent(Notification notification) {
        CharSequence object = notification.extras.getCharSequence(Notification.EXTRA_TEXT);

        return getString(object);
    }

    /**
     * Handles readings from the wearable: an activityClass from 1 to 5 updates the activity level,
     * a heartRate from 1 to 254 updates the maximum heart rate, and values out of range are logged
     * and dropped. If both extras are present, only activityClass is used.
     */
    class BLEMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("activityClass")) {
                long activityClass = intent.getLongExtra("activityClass", -1);
                if (activityClass < 1 || activityClass > 5) {
                    Log.i(TAG, String.format("Got invalid Activity Class: %d", activityClass));
                    return;
                }

                Log.i(TAG, String.format("Got Activity Class: %d", activityClass));
                // The profile setting manager may be null, in which case a valid reading is logged
                // but not stored.
                SettingManager mgr = MyParameters.getInstance().getProfileSettingMgr();
                if (mgr != null) {
                    mgr.updateActivityLevel((int) activityClass);
                }
            } else if (intent.hasExtra("heartRate")) {
                long heartRate = intent.getLongExtra("heartRate", -1);
                if ((heartRate <= 0) || (heartRate >= 255)) {
                    Log.i(TAG, String.format("Got invalid Heart Rate: %d", heartRate));
                    return;
                }

                Log.i(TAG, String.format("Got Heart Rate: %d", heartRate));
                SettingManager mgr = MyParameters.getInstance().getProfileSettingMgr();
                if (mgr != null) {
                    mgr.updateMaxHeartRate((short) heartRate);
                }
            }
        }
    }

    class ForwardRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns a forward request into a PackageContent; an unknown CateID goes through
            // CategoryId.getByValue, and a missing one defaults to 0.
            if (intent.getAction().equals(ForwardRequestAction)) {
                Log.d(TAG, "receive " + ForwardRequestAction);

                PackageContent pkgcontent = new PackageContent();
                pkgcontent.uid = getUID();
                pkgcontent.date = (Date) intent.getSerializableExtra("Date");
                pkgcontent.category = CategoryId.getByValue(intent.getIntExtra("CateID", 0));
                pkgcontent.appId = intent.getStringExtra("APPID");
                pkgcontent.title = intent.getStringExtra("Title");
                pkgcontent.message = intent.getStringExtra("MessageBody");

                // The PackageContent is built even when forwarding is off, but BleHelper only sees
                // it while Forwarding is true.
                if (Forwarding) {
                    BleHelper.getInstance().pushNotification(pkgcontent);
                }
            }
        }
    }

    class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "SMSReceiver onReceive(), Action: " + action);

            // SMS are sent with category 3 and the fixed APPID android.app.SMS; each PDU in the
            // pdus extra becomes one forward request and one debug output.
            if (ForwardSMSState) {
                int category = 3;
                Date postTime = new Date();
                // postTimeString is formatted once here from the receive time, while postTime is
                // later set to each PDU's own timestamp, so the debug text and the forwarded Date
                // can differ.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String postTimeString = df.format(postTime);

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // Any failure while decoding, such as a missing pdus extra, is caught
                        // below and only logged; requests already sent for earlier PDUs are not
                        // undone.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        SmsMessage[] msgs = new SmsMessage[pdus.length];

                        for (int i = 0; i < pdus.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            // The same Date object is reused and overwritten for every PDU before
                            // it is put into that PDU's request.
                            postTime.setTime(msgs[i].getTimestampMillis());

                            String msg_from = msgs[i].getOriginatingAddress();
                            String msgBody = msgs[i].getMessageBody();
                            Log.d(TAG, "From: " + msg_from + " | Content: " + msgBody);

                            // Push Notification
                            String PostTime = "PostTime: " + postTimeString;
                            String APPID = "APPID: android.app.SMS";
                            String APPCatID = "CateID: " + String.valueOf(category);
                            String title = "Title: " + msg_from;
                            String content = "MessageBody: " + msgBody;

                            Intent bleintent = new Intent();
                            bleintent.setAction(ForwardRequestAction);
                            bleintent.putExtra("Date", postTime);
                            bleintent.putExtra("CateID", category);
                            bleintent.putExtra("APPID", "android.app.SMS");
                            bleintent.putExtra("Title", msg_from);
                            bleintent.putExtra("MessageBody", msgBody);
                            bleintent.setPackage(getPackageName());
                            sendBroadcast(bleintent);

                            // Log
                            String dividerline = "----------\n";
                            String debugOutput = dividerline + PostTime + "\n" + APPID + "\n" + APPCatID + "\n" + title + "\n" + content + "\n";

                            Intent debugintent = new Intent();
                            debugintent.setAction("com.quanotra.mih.PUSH_NOTIFICATION_DEBUG_OUTPUT");
                            debugintent.setPackage(getPackageName());
                            debugintent.putExtra("debugOutput", debugOutput);
                            sendBroadcast(debugintent);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception: " + e.getMessage());
                    }
                }
            }
        }
    }

    class CallStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "CallStateListener onReceive(), Action: " + action);

            // doReceivePhone must run first because it sets catchState and phoneNo, which the
            // branch below reads; with call forwarding off, the call state is not tracked at all.
            if (ForwardCallState) {
                doReceivePhone(context, intent);

                String APPCatID = "", title = "", content = "";
                int category = 0;
                String APPID = "android.app.telephony";

                // A missed call (catchState 1) goes out as category 2 and an incoming call
                // (catchState 2) as category 1, each with a localized title and the number as the
                // message body.
                if (catchState == 1) {
                    category = 2;
                    APPCatID = String.valueOf(category);
                    title = context.getString(R.string.OTHERS_PUSH_NOTIFICATIONS_CALL_MISSED);
                    content = phoneNo;
                } else if (catchState == 2) {
                    category = 1;
                    APPCatID = String.valueOf(category);
                    title = context.getString(R.string.OTHERS_PUSH_NOTIFICATIONS_CALL_INCOMING);
                    content = phoneNo;
                }

                // Any other state transition leaves catchState at 0, so nothing is sent and no
                // debug output is made.
                if (catchState == 1 || catchState == 2) {
                    Calendar cal = Calendar.getInstance();
                    Date postTime = cal.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String postTimeString = df.format(postTime);
                    String PostTime = "PostTime: " + postTimeString;

                    // Request sending the message to the wearable
                    Intent bleintent = new Intent();
                    bleintent.setAction(ForwardRequestAction);
                    bleintent.putExtra("Date", postTime);
                    bleintent.putExtra("CateID", category);
                    bleintent.putExtra("APPID", APPID);
                    bleintent.putExtra("Title", title);
                    bleintent.putExtra("MessageBody", content);
                    bleintent.setPackage(getPackageName());
                    sendBroadcast(bleintent);

                    // Send debug output
                    String dividerline = "----------\n";
                    String debugOutput = dividerline + PostTime + "\n";
                    debugOutput += "APPID: " + APPID + "\n" + "APPCateID: " + APPCatID + "\n";
                    debugOutput += "Title: " + title + "\n" + "Content: " + content + "\n";

                    Intent debugintent = new Intent();
                    debugintent.setAction("com.quanotra.mih.PUSH_NOTIFICATION_DEBUG_OUTPUT");
                    debugintent.setPackage(getPackageName());
                    debugintent.putExtra("debugOutput", debugOutput);
                    sendBroadcast(debugintent);
                }
            }
        }

        /**
         * Compares the current call state from TelephonyManager with the static lastState and sets
         * catchState and phoneNo; returns false when a repeated broadcast was debounced. For
         * example, IDLE then RINGING gives incoming, RINGING then IDLE gives missed, and RINGING
         * then OFFHOOK then IDLE gives neither, because the last step starts from OFFHOOK.
         */
        public boolean doReceivePhone(Context context, Intent intent) {
            boolean result = true;
            int state = TelephonyManager.CALL_STATE_IDLE;
            String incomingNumber = "";

            // A missing number extra is shown as the localized unknown-number string, so a missed
            // call can carry that text instead of a number.
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (phoneNumber != null) {
                incomingNumber = phoneNumber;
            } else { // Unknow number
                incomingNumber = getString(R.string.OTHER_UNKNOWN);
            }

            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            state = telephony.getCallState();
            Log.d(TAG, String.format("CallState: %d", state));
            Log.d(TAG, String.format("CallState_last: %d", lastState));

            long ts = new Date().getTime();
            Log.d(TAG, String.format("CallState [ts]: %d", ts));
            Log.d(TAG, String.format("CallState [last_ts]: %d", lastTimstamp));

            // Within THRESHOLD, only a changed state is handled
            if (lastTimstamp != -1 && ((ts - lastTimstamp) < THRESHOLD)) {
                if (lastState != state) {
                    result = true;
                } else {
                    result = false;
                }
            }

            lastTimstamp = ts;
            // Reset before the checks so a catchState left from the previous broadcast never fires
            // twice, even when this one is debounced.
            catchState = 0;
            if (result) {
                if (lastState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "Miss Call");
                    phoneNo = incomingNumber;
                    catchState = 1;
                } else if (lastState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.d(TAG, "Incoming Call");
                    phoneNo = incomingNumber;
                    catchState = 2;
                } else {
                    catchState = 0;
                    Log.d(TAG, "Uncared Call State");
                }
            }

            // lastState is updated even for debounced or unhandled broadcasts so the next
            // comparison uses the real latest state.
            lastState = state;
            return result;
        }
    }

    /**
     * Applies a single switch change sent by the app: the phone and SMS setting IDs toggle their
     * category flags, and any other ID is treated as an app switch whose package names come from
     * the PackageNameStringID array resource.
     */
    class ForwardSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int AppSettingID = intent.getIntExtra("SettingID", 0);
            // A missing isForwarded extra means switched on.
            Boolean isForwarded = intent.getBooleanExtra("isForwarded", true);
            Log.i(TAG, context.getString(AppSettingID) + ": " + isForwarded);

            if (AppSettingID == R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE) {
                ForwardCallState = isForwarded;
            } else if (AppSettingID == R.string.ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS) {
                ForwardSMSState = isForwarded;
            } else {
                // App List
                int PackageNameStringID = intent.getIntExtra("PackageNameStringID", 0);
                // Every package name of the app is added or removed, so all its variants change
                // together; the changes stay in memory only until the next LoadSetting rebuilds
                // the list from preferences.
                String[] packageNames = context.getResources().getStringArray(PackageNameStringID);

                for (String packageName : packageNames) {
                    SwitchAppForwording(packageName, isForwarded);
                }
            }
        }
    }
}
