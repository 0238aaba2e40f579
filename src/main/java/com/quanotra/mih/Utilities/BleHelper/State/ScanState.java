/*
 * Scanning state that moves on only for a CONNECT request and ignores every other request. Errors
 * are checked against the connect-failed and pin-code-failed codes to decide whether to fall back
 * to DisconnectState.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class ScanState extends State {
    static final String TAG =   ScanState.class.getSimpleName();

    public ScanState(BleHelper bleHelper) {
        super(Status.SCAN, bleHelper);
    }

    @Override
    public State processError(Error error) {
        Log.i(TAG, "process error : " + error.getMessage());

        State state = this;
        // isEngaged is cleared on every error, and the state is kept unless the check below
        // matches.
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

        // Example: SCAN_FAIL or DISCONNECT requested while scanning returns this, so scanning goes
        // on; CONNECT returns the ConnectState passed in.
        switch (newStatus.status){
            case CONNECT:
                break;

            default:
                state = this;
        }

        return state;
    }
}
