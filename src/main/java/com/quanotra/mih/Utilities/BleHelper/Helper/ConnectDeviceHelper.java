/*
 * Runs the connection step of the helper chain. After a delay that can grow between attempts, it
 * asks BleHelper to connect to a stored address, then records success or failure in the shared
 * Helper.result and passes control on. The delay and the address are static, so every instance
 * shares them. increaseWaitTime and resetWaitTime change the delay that the next connect call
 * uses. An address of the wrong length skips connecting and leaves result as it was.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.ConnectedCallback;

public class ConnectDeviceHelper extends Helper {

    private final static long DEFAULT_WAIT_TIME_MS = 5000;
    /**
     * Upper bound for the backoff delay: 300000 ms, which is five minutes.
     */
    private final static long MAX_WAIT_TIME_MS = DEFAULT_WAIT_TIME_MS * 60;

    /**
     * Previous and next terms of the backoff sequence, kept static so the delay carries over to
     * new instances.
     */
    private static long previousDelayTime = 0;
    private static long nextDelayTime = DEFAULT_WAIT_TIME_MS;

    private BleHelper bleHelper;
    /**
     * Static, so constructing any instance replaces the address that getDeviceAddress reports for
     * all instances.
     */
    private static String deviceAddress;
    /**
     * Assigned only in connect, so cancel relies on connect having run first to have a handler
     * whose pending runnable it can remove.
     */
    public static Handler handler;
    private boolean isWaiting = false;

    public ConnectDeviceHelper(Helper next, BleHelper bleHelper, String address) {
        super(next);
        this.bleHelper = bleHelper;
        this.deviceAddress = address;
    }

    @Override
    public void handle() {
        // Only a 17-character string, the length of a colon-separated MAC address, is tried; null
        // or any other length goes straight to the next helper.
        if (deviceAddress == null || deviceAddress.length() != "FF:FF:FF:FF:FF:FF".length())
            doNext();
        else
            connect();
    }

    public boolean isWaitToConnect() {
        return isWaiting;
    }

    /**
     * Drops the delayed connect if it has not fired, marks the connection failed, restores the
     * initial delay and continues, so Helper.doNext then jumps straight to FinalHelper.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        result = HandleResult.CONNECT_DEVICE_FAIL;
        resetWaitTime();
        doNext();
    }

    private void connect() {
        isWaiting = false;
        final ConnectedCallback connectedCallback = new ConnectedCallback() {
            @Override
            public void onConnectedDevice(Error error, QuanotraBleDevice quanotraBleDevice) {
                isWaiting = false;
                result = error == null ? HandleResult.CONNECT_DEVICE_SUCCESS : HandleResult.CONNECT_DEVICE_FAIL;
                doNext();
            }
        };

        // Posting on the main looper runs the connect request on the main thread, whichever thread
        // called handle.
        handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isWaiting turns true only once the delay has elapsed and the request goes out,
                // and false again when the connect callback returns.
                isWaiting = true;
                bleHelper.connect(deviceAddress, connectedCallback);
            }
        }, nextDelayTime);
    }

    public static void resetWaitTime() {
        nextDelayTime = DEFAULT_WAIT_TIME_MS;
        previousDelayTime = 0;
        Log.i(ConnectDeviceHelper.class.getSimpleName(), "next wait time : " + nextDelayTime);
    }

    /**
     * Example from the reset state (next 5000, previous 0): successive calls give 5000, 10000,
     * 15000, 25000 and 40000 ms, and so on until a sum passes 300000 and is clamped; after that
     * the guard stops any further growth.
     */
    public static void increaseWaitTime() {
        // F(N) = F(N-1) + F(N-2)
        // F(1) = 5000, F(2) = 5000, F(3) = F(1) + F(2), ...
        if (nextDelayTime < MAX_WAIT_TIME_MS) {
            long temp = nextDelayTime;
            nextDelayTime = nextDelayTime + previousDelayTime;
            previousDelayTime = temp;

            if (nextDelayTime > MAX_WAIT_TIME_MS)
                nextDelayTime = MAX_WAIT_TIME_MS;
        }

        Log.i(ConnectDeviceHelper.class.getSimpleName(), "next wait time : " + nextDelayTime);
    }

    public static String getDeviceAddress() {
        return deviceAddress;
    }
}
