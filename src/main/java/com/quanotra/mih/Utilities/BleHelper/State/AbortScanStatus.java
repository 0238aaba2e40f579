/*
 * State entered when a scan is aborted. It passes through to a requested CONNECT and turns any
 * other request into a fresh DisconnectState. Errors keep this state unless they match the checks
 * in processError.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class AbortScanStatus extends State {
    static final String TAG =   AbortScanStatus.class.getSimpleName();

    public AbortScanStatus(BleHelper bleHelper) {
        super(Status.SCAN_ABORT, bleHelper);
    }

    @Override
    public State processError(Error error) {
        Log.i(TAG, "process error : " + error.getMessage());

        // isEngaged is cleared on every error; the state changes only if the message matches one
        // of the two failure codes below.
        State state = this;
        isEngaged = false;

        if(error.getMessage().equals(QuanotraError.ERROR_CONNECT_FAILED) ||
            error.getMessage().equals(QuanotraError.ERROR_PIN_CODE_FAILED)){
            state = new DisconnectState(bleHelper);
        }

        return state;
    }

    @Override
    public State processState(State newStatus) {
        Log.i(TAG, "process next state : " + newStatus.status);
        isEngaged = false;
        State state = newStatus;

        // Unlike ScanState, an aborted scan never keeps itself. For example, a SCAN request
        // returns a new DisconnectState, not the ScanState passed in.
        switch (newStatus.status){
            case CONNECT:
                break;

            default:
                state = new DisconnectState(bleHelper);
        }

        return state;
    }
}
