/*
 * Last link of the chain: it turns the shared Helper.result into a yes/no outcome and hands that
 * outcome to the callback, if one was given.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

public class FinalHelper extends Helper {
    Callback callback;
    /**
     * Shadows the static Helper.result inside this class, so the static one must be named as
     * Helper.result.
     */
    boolean result;

    public FinalHelper(Helper next, Callback callback) {
        super(next);
        this.callback = callback;
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "Helper.result = " + Helper.result);
        switch (Helper.result) {
            case CONNECT_DEVICE_FAIL:
            case FETCH_MONITORING_FILE_LIST_FAIL:
            case FETCH_MONITORING_FILE_FAIL:
            case PUSH_EPO_DATA_FAIL:
            case GET_GPS_EPHEMERIS_TIME_FAIL:
                result = false;
                break;

            case CONNECT_DEVICE_SUCCESS:
            case FETCH_DEVICE_SUCCESS:
            // A failed device-file fetch still reports success. Any value not listed, such as NONE
            // or PUSH_EPO_DATA_SUCCESS, falls to default and reports false.
            case FETCH_DEVICE_FAIL:
            case FETCH_MONITORING_FILE_SUCCESS:
                result = true;
                break;

            default:
                result = false;
        }

        if (callback != null)
            callback.onFinish(result);
    }
}
