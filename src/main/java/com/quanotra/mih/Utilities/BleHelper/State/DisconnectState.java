/*
 * Disconnected state that leaves only for a scan, a scan failure or a connection, and keeps itself
 * on every error.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import android.util.Log;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class DisconnectState extends State {
    static final String TAG =   DisconnectState.class.getSimpleName();

    public DisconnectState(BleHelper bleHelper) {
        super(Status.DISCONNECT, bleHelper);
    }

    @Override
    public State processState(State newStatus) {
        Log.i(TAG, "process next state : " + newStatus.status);
        isEngaged = false;
        State state = this;

        // Example: a SCAN request returns that ScanState, while a GET_FILE_LIST request returns
        // this and the request is dropped.
        switch (newStatus.status){
            case SCAN:
            case SCAN_FAIL:
            case CONNECT:
                state = newStatus;
                break;

            default:
                state = this;
        }

        return state;
    }

    @Override
    public State processError(Error error) {
        Log.i(TAG, "process error : " + error.getMessage());
        // Errors only clear isEngaged; the machine stays disconnected.
        isEngaged = false;
        State state = this;

        return state;
    }
}
