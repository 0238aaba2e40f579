/*
 * Schedules and cancels one-shot alarms that deliver a broadcast to AlarmReceiver, with the
 * notification id, title, message, extra info and vibrate flag carried as intent extras under the
 * public keys. Both methods build the same target class, action and data URI and use notifyID as
 * the request code. A PendingIntent is matched by request code and intent identity, with extras
 * ignored, which lets cancel find a scheduled alarm without rebuilding its extras.
 */
package com.quanotra.mih.Utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotificationUtil {

    public static final String ALARM_NOTIFICATION_ACTION = "ALARM_NOTIFICATION_ACTION";
    public static final String ALARM_NOTIFICATION_ID = "alarm_notification_id";
    public static final String ALARM_NOTIFICATION_TITLE = "alarm_notification_title";
    public static final String ALARM_NOTIFICATION_MESSAGE = "alarm_notification_message";
    public static final String ALARM_NOTIFICATION_INFO = "alarm_notification_info";
    public static final String ALARM_NOTIFICATION_VIBRATE = "alarm_notification_vibrate";

    /**
     * delay is passed to AlarmManager.set with RTC_WAKEUP, which takes an absolute wall-clock time
     * in milliseconds since the epoch, so callers must pass the trigger time, not a relative
     * delay.
     */
    public static void scheduleNotification(Context context, int notifyID, long delay, String title, String message, String extra_info, boolean vibrate) {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, AlarmReceiver.class);
        notificationIntent.setData(Uri.parse("content://calendar/calendar_alerts/"+ 1));
        notificationIntent.setAction(ALARM_NOTIFICATION_ACTION);
        notificationIntent.putExtra(ALARM_NOTIFICATION_ID, notifyID);
        notificationIntent.putExtra(ALARM_NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(ALARM_NOTIFICATION_MESSAGE, message);
        notificationIntent.putExtra(ALARM_NOTIFICATION_INFO, extra_info);
        notificationIntent.putExtra(ALARM_NOTIFICATION_VIBRATE, vibrate);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // Use the same id could cancel the pending when there's already PendingIntent in the queue
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, delay, broadcast);
    }

    public static void cancelNotification(Context context, int notifyID) {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, AlarmReceiver.class);
        notificationIntent.setData(Uri.parse("content://calendar/calendar_alerts/"+ 1));
        notificationIntent.setAction(ALARM_NOTIFICATION_ACTION);
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so cancelling never
        // creates a new one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notifyID, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // No pending intent means nothing was scheduled for this id
        if (broadcast != null) {
            alarmManager.cancel(broadcast);
        }
    }
}
