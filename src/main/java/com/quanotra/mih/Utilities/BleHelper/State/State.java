/*
 * Base of the BLE connection state machine. Each subclass fixes one Status and a BleHelper at
 * construction. Its processState and processError return the State to use after a requested
 * transition or a reported error, often this to stay put. The engaged, file-transferring and
 * instantaneous flags live on each instance, so every new state object starts with all three false
 * and nothing carries over on a transition.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import android.util.Log;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public abstract class State {
    private static final String TAG =   State.class.getSimpleName();

    /**
     * Fixed per subclass, and not unique: four file states all use GET_FILE.
     */
    public final Status status;
    protected final BleHelper bleHelper;
    /**
     * Cleared at the start of the handlers in ConnectState, DisconnectState, ScanState and
     * AbortScanStatus. ConnectState sets it again for an INSTANTANEOUS request, so it reflects
     * only the latest request.
     */
    protected boolean isEngaged;
    /**
     * Written through setFileTransferring(); ConnectState clears it on a busy-asynchronous error.
     */
    protected boolean isFileTransferring;
    protected boolean isInstantaneous;

    /**
     * Package-private, so only classes in this package can create states.
     */
    State(Status status, BleHelper bleHelper){
        this.status = status;
        this.bleHelper = bleHelper;
        this.isEngaged = false;
        this.isFileTransferring = false;
        this.isInstantaneous = false;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isEngaged() {
        Log.i(TAG, "is engaged : " + isEngaged);
        return isEngaged;
    }

    public synchronized void setEngaged() {
        isEngaged = true;
    }

    public synchronized void unsetEngaged() {
        isEngaged = false;
    }

    public boolean isFileTransferring() {
        return isFileTransferring;
    }

    public synchronized void setFileTransferring(boolean fileTransferring) {
        isFileTransferring = fileTransferring;
    }

    public boolean isInstantaneous() {
        return isInstantaneous;
    }

    public synchronized void setInstantaneous(boolean instantaneous) {
        isInstantaneous = instantaneous;
    }

    public enum Status {
        WAIT,
        SCAN,
        SCAN_FAIL,
        SCAN_ABORT,
        CONNECT,
        CONNECT_FAIL,
        PIN_CODE,
        PIN_CODE_FAIL,
        DISCONNECT,
        GET_FILE_LIST,
        GET_FILE_LIST_FAIL,
        GET_FILE,
        GET_FILE_FAIL,
        GET_DEVICE_FILE,
        GET_DEVICE_FAIL,
        FILE_PROGRESS,
        PUSH_SETTING_FILE,
        PUSH_SETTING_FILE_FAIL,
        PUSH_WORKOUT_FILE,
        PUSH_WORKOUT_FILE_FAIL,
        SET_INFO,
        SET_INFO_FAIL,
        DELETE_FILE,
        DELETE_FILE_FAIL,
        INSTANTANEOUS,
        GPS_EPHEMERIS_TIME,
        FIRMWARE_VERSION
    }

    /**
     * Returns the State to use after newStatus is requested; returning this means the request is
     * ignored.
     */
    public abstract State processState(State newStatus);
    /**
     * Returns the State to use after an error is reported; subclasses decide by the error's
     * message text.
     */
    public abstract State processError(Error error);
}
