/*
 * Restarts the app after a crash. The constructor only records the handler that is the default at
 * that moment, and skips it when that handler is already one of these, so the static
 * sOriginalHandler never points back into this class. uncaughtException then logs the error, sets
 * an alarm for the launch intent, finishes the activity and passes the exception on.
 */
package com.quanotra.mih.Controllers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On an uncaught exception: logs it, schedules the app's launcher screen to start again a second
 * later, closes the current activity and hands the exception on to the handler that was in place
 * before the first of these (the runtime's, which ends the process).
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = DefaultExceptionHandler.class.getSimpleName();
    private static final long RESTART_DELAY_MS = 1000;
    /**
     * Shared by every instance; once it holds a handler, later constructions never replace it.
     */
    private static Thread.UncaughtExceptionHandler sOriginalHandler;

    private final Activity activity;

    public DefaultExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (sOriginalHandler == null && !(current instanceof DefaultExceptionHandler)) {
            sOriginalHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK lets the alarm start an activity from outside any task, and CLEAR_TOP drops
            // screens above the launcher screen if it is still in the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pendingIntent);
        }
        activity.finish();

        // If no earlier handler was ever recorded, the exception goes no further than this method.
        if (sOriginalHandler != null) {
            sOriginalHandler.uncaughtException(thread, ex);
        }
    }
}
