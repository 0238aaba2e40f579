/*
 * Counts activities between onActivityStarted and onActivityStopped once init has registered the
 * single instance with the Application, and reports background while the count is zero. The other
 * lifecycle callbacks are required by the interface and do nothing.
 */
package com.quanotra.mih.Utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells whether the app has a visible activity, by counting the activities between their start
 * and stop.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = Foreground.class.getSimpleName();
    /**
     * Set once by init; get returns it, or null before init.
     */
    private static Foreground instance;

    /**
     * When the app moves from activity A to B, B starts before A stops, so the count goes 1, 2, 1
     * and never reads background in between.
     */
    private int mStartedActivities = 0;

    public static Foreground init(Application application) {
        // A second init returns the same instance without registering again; registering twice
        // would count each start twice.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static Foreground get() {
        return instance;
    }

    public boolean isBackground() {
        return mStartedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (mStartedActivities == 1) {
            Log.i(TAG, "went foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop without a counted start, such as for an activity started before init, leaves the
        // count at zero instead of going negative.
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        if (mStartedActivities == 0) {
            Log.i(TAG, "went background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
