/*
 * Waits 3 seconds, then starts a BLE scan for one DeviceCategory and passes the ScannedCallback to
 * bleHelper.scan. The delay runs on a main-looper Handler, and stopScan() clears anything still
 * queued on it.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.mih.Controllers.Others.SearchingDevice.DeviceCategory;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.ScannedCallback;

public class ScanHelper extends Helper {
    BleHelper       bleHelper;
    Handler         handler;
    ScannedCallback callback;
    DeviceCategory  category;

    public ScanHelper(Helper nextHelper, BleHelper bleHelper, ScannedCallback callback, DeviceCategory category){
        super(nextHelper);
        this.bleHelper = bleHelper;
        this.callback = callback;
        this.category = category;

        // Bound to the main looper, so the delayed scan runs on the main thread whichever thread
        // calls handle().
        handler = new Handler(Looper.getMainLooper());
    }

    public void stopScan(){
        // A null token removes every pending runnable on this handler. That cancels a scan still
        // waiting out its delay, but does not touch one already started.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "wait 3 sec then scan");

        final int WAIT_PERIOD = 3000;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                bleHelper.scan(category, callback);
            }
        };

        handler.postDelayed(runnable, WAIT_PERIOD);
    }
}
