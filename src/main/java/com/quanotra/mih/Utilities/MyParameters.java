/*
 * Application subclass that, at each process start, brings up crash reporting, foreground
 * tracking, the file manager context and the Facebook SDK, and stops a floating view service left
 * running. It then builds the database manager, server, setting manager, login manager and data
 * center in dependency order and keeps them as fields. A static instance set in onCreate gives the
 * rest of the app access to these objects through the getters, which build a missing one on demand
 * under a per-object lock. Lifecycle callbacks track the last resumed activity, refresh the BLE,
 * badge and feature helpers on each resume, and set portrait plus a new crash handler on each
 * activity creation.
 */
package com.quanotra.mih.Utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.quanotra.mih.Controllers.DefaultExceptionHandler;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Models.FeatureManager;
import com.quanotra.mih.Models.MiHLoginManager;
import com.quanotra.mih.Models.MiHServer;
import com.quanotra.mih.Models.MioDbManager;
import com.quanotra.mih.Models.SettingManager;
import com.quanotra.mih.Models.http.FileManager;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

import io.fabric.sdk.android.Fabric;

public class MyParameters extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the system has created this
     * Application.
     */
    private static MyParameters instance;
    /**
     * Each getter synchronizes on its own string constant, and the five constants have different
     * contents, so a thread inside one getter does not block the others.
     */
    private static final String synchronizedTagLoginManager = "synchronizedTagLoginManager";
    private static final String synchronizedTagDataCenter = "synchronizedTagDataCenter";
    private static final String synchronizedTagMihServer = "synchronizedTagMihServer";
    private static final String synchronizedTagDbManager = "synchronizedTagDbManager";
    private static final String synchronizedTagProfileSettingMgr = "synchronizedTagProfileSettingMgr";

    private MiHLoginManager loginManager = null;
    private DataCenter dataCenter = null;
    private MiHServer miHServer = null;
    private MioDbManager dbManager = null;
    private SettingManager settingManager = null;
    private Activity currentActivity = null;
    public static MyParameters getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Fabric.with(this, new Crashlytics());

        Foreground.init(this);
        FileManager.getInstance().setApplicationContext(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        Context appContext = getApplicationContext();
        // A floating view service found still running at startup is stopped; the check is by
        // service name through CommonDefine.
        if(CommonDefine.isServiceWorked(appContext, "FloatingViewService")){
            Log.d("MiH","destroy FloatingViewServiceName");
            Intent FloatingViewServiceIntent = new Intent(appContext,FloatingViewService.class);
            appContext.stopService(FloatingViewServiceIntent);
        }

        CommonDefine.setDataFileRootPath(getApplicationContext().getFilesDir().getAbsolutePath());
        FeatureManager.getInstance().setApplicationContext(appContext);

        dbManager = MioDbManager.newData(appContext); // open db connect before all data center is created.
        // Order matters: the server takes the database manager, the setting manager takes both,
        // and the login manager and data center take all three, so each must exist before the next
        // constructor runs.
        miHServer  = new MiHServer(appContext, dbManager);
        settingManager  = new SettingManager(appContext, dbManager, miHServer);
        loginManager = new MiHLoginManager(appContext, dbManager, miHServer, settingManager);
        dataCenter = new DataCenter(appContext, dbManager, miHServer, settingManager);
        dataCenter.clearOutOfDayFiles();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity; // activityResume call will after onCreate() call as the activity born.
                // for activity relaunch(ex. after user change language), the activity related members will be refer to the new activity object.
                boolean isBrEnableChanged;
                // The helper is asked to reconnect to its latest device only when
                // setApplicationContext returns true; otherwise this resume requests no
                // connection.
                BleHelper bleHelper = BleHelper.getInstance();
                isBrEnableChanged = bleHelper.setApplicationContext(getApplicationContext());
                if(isBrEnableChanged) {
                    bleHelper.connectLatest();
                }

                BadgeUtil.getInstance().setApplicationContext(getApplicationContext());
                FeatureManager fm = FeatureManager.getInstance();
                fm.setApplicationContext(getApplicationContext());
                fm.addDeviceFeature(); // add feature after registerActivityLifecycleCallbacks() init
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Replaces the process-wide default uncaught exception handler on every activity
                // creation, so the installed handler holds the activity created last.
                Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(activity));
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Lock portrait orientation
            }
        });

    }


    @Override
    public void onLowMemory() {
        Log.i(getClass().getSimpleName(), "onLowMemory()");
        super.onLowMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        Log.i(getClass().getSimpleName(), "onTrimMemory(), level = " + level);
        super.onTrimMemory(level);
    }

    /**
     * Returns the activity last passed to onActivityResumed, or null before the first resume; the
     * field is not cleared on pause, stop or destroy.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The null branch builds the object from the dbManager, miHServer and settingManager fields as
     * they stand, reading them directly rather than through their getters, so a null dependency is
     * passed on as null.
     */
    public DataCenter getDataCenter(){
        synchronized (synchronizedTagDataCenter) {
            if (dataCenter == null) {
                dataCenter = new DataCenter(getApplicationContext(), dbManager, miHServer, settingManager);
            }
            return dataCenter;
        }
    }

    public MiHLoginManager getLoginMgr() {
        synchronized (synchronizedTagLoginManager) {
            if (loginManager == null) {
                loginManager = new MiHLoginManager(getApplicationContext(), dbManager, miHServer, settingManager);
            }
            return loginManager;
        }
    }

    public MiHServer getMiHServer() {
        synchronized (synchronizedTagMihServer) {
            if (miHServer == null) {
                miHServer = new MiHServer(getApplicationContext(), dbManager);
            }
            return miHServer;
        }
    }
    /**
     * Builds its object from the context alone, so unlike the other getters it depends on no other
     * field.
     */
    public MioDbManager getLocalDbMgr() {
        synchronized (synchronizedTagDbManager) {
            if (dbManager == null) {
                dbManager = MioDbManager.newData(getApplicationContext());
            }
            return dbManager;
        }
    }

    public SettingManager getProfileSettingMgr() {
        synchronized (synchronizedTagProfileSettingMgr) {
            if (settingManager == null) {
                settingManager = new SettingManager(getApplicationContext(), dbManager, miHServer);
            }
            return settingManager;
        }
    }
}
