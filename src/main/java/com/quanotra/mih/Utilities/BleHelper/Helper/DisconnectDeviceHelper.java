/*
 * Disconnects the current device, if there is one, and continues the chain once a broadcast
 * reports the disconnection. The receiver is registered in the constructor, so it listens from
 * creation. It is unregistered on the first matching broadcast whose isConnected is -1 or absent,
 * or at once in handle when nothing is connected.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class DisconnectDeviceHelper extends Helper {
    BleHelper bleHelper;
    Context context;

    public DisconnectDeviceHelper(Helper next, Context context, BleHelper bleHelper) {
        super(next);
        this.bleHelper = bleHelper;
        this.context = context;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mio.mih.BleHelper.MESSAGE");
        intentFilter.addAction("com.mio.mih.SearchingDeviceActivity.MESSAGE");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mio.mih.BleHelper.MESSAGE") ||
                    action.equals("com.mio.mih.SearchingDeviceActivity.MESSAGE")) {
                // A missing extra also yields -1, so a broadcast without isConnected counts as a
                // finished disconnection; any other value is ignored and the receiver keeps
                // waiting.
                int isConnected = intent.getIntExtra("isConnected", -1);
                if (isConnected == -1) {
                    Log.i(getClass().getSimpleName(), "done disconnection, do next task");
                    context.unregisterReceiver(this);
                    doNext();
                }
            }
        }
    };

    @Override
    public void handle() {
        if(bleHelper.isDeviceConnected()) {
            Log.i(getClass().getSimpleName(), "disconnect device");
            bleHelper.disconnectDevice();
        }else{
            Log.i(getClass().getSimpleName(), "there's no disconnection, do next task");
            // With nothing connected, any connection attempt still in progress is aborted and the
            // receiver is released here instead of in onReceive.
            bleHelper.abortConnecting(true);
            context.unregisterReceiver(broadcastReceiver);
            doNext();
        }
    }

    /**
     * Unlike Helper.doNext, this always calls next.handle, so a CONNECT_DEVICE_FAIL result does
     * not make it skip ahead to FinalHelper.
     */
    @Override
    public void doNext() {
        if (next != null)
            next.handle();
    }
}
