/*
 * Connected state that decides which requests and errors move the machine out of CONNECT. An
 * instantaneous request keeps this state but marks it engaged, and a disconnect request is
 * adopted. Errors are mapped by message text to DisconnectState, SetInfoFailState or no change.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import android.util.Log;

import com.quanotra.ble.QuanotraError;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class ConnectState extends State {
    static final String TAG = ConnectState.class.getSimpleName();

    public ConnectState(BleHelper bleHelper) {
        super(Status.CONNECT, bleHelper);
    }

    @Override
    public State processState(State newStatus) {
        State state = this;
        isEngaged = false;

        // isEngaged was cleared just above, so it is true only while the latest request was
        // INSTANTANEOUS. Every status except DISCONNECT leaves this state in place.
        switch (newStatus.status){
            case INSTANTANEOUS:
                isEngaged = true;
                break;
            case DISCONNECT:
                state = newStatus;
                break;
            default:
                break;
        }

        return state;
    }

    @Override
    public State processError(Error error) {
        Log.i(TAG, "process error : " + (error != null ? error.getMessage() : null));

        State state = this;
        isEngaged = false;

         // A null error changes nothing. Messages are compared with the toString() of
         // QuanotraError constants.
         if(error != null) {
			String errorMessage = error.getMessage();

			if (errorMessage.equals(QuanotraError.ERROR_CONNECT_FAILED.toString())) {
				state = new DisconnectState(bleHelper);
			} else if (errorMessage.equals(QuanotraError.ERROR_SLEEP_MODE.toString()) ||
					errorMessage.equals(QuanotraError.ERROR_UNKNOW_ERROR.toString())) {
				// Sleep-mode and unknown errors both lead to SetInfoFailState.
				state = new SetInfoFailState(bleHelper);
			} else if (errorMessage.equals(QuanotraError.ERROR_ALREADY_CONNECTED.toString())) {
				/**
				 * We can ignore this error
				 */
			} else if (errorMessage.equals(QuanotraError.ERROR_BUSY_ASYNCHRONOUS.toString())) {
				// A busy-asynchronous error clears the file-transfer flag but stays connected.
				setFileTransferring(false);
			}
		}

        return state;
    }
}
