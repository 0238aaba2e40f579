/*
 * Asks the device for the time of its stored GPS ephemeris and stores the answer on BleHelper for
 * later steps. On error it sets GET_GPS_EPHEMERIS_TIME_FAIL; on success it leaves the shared
 * result as it was.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

import com.quanotra.ble.mercury.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetGpsEphemerisTimeHelper extends Helper {
    BleHelper bleHelper;

    public GetGpsEphemerisTimeHelper(Helper next, BleHelper bleHelper) {
        super(next);
        this.bleHelper = bleHelper;
    }

    private void requestGpsEphemerisTime() {
        GpsEphemerisTimeCallback gpsCallback = new GpsEphemerisTimeCallback() {
            @Override
            public void didGetGpsEphemerisTime(Error error, GpsEphemerisTime gpsEphemerisTime) {
                if(error != null) {
                    result = HandleResult.GET_GPS_EPHEMERIS_TIME_FAIL;
                    doNext();
                }else{
                    // Stored on BleHelper so that PushEpoHelper can read it through
                    // getGpsEphemerisTime and compare it with the current time.
                    bleHelper.setGpsEphemerisTime(gpsEphemerisTime);
                    doNext();
                }
            }
        };
        bleHelper.requestGpsEphemerisTime(gpsCallback);
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "request last gps ephemeris time");
        if(result == HandleResult.CONNECT_DEVICE_FAIL)
            doNext();
        else{
            try {
                // Blocks whichever thread called handle for 500 ms before sending the request; an
                // interrupt only cuts the pause short, and the request is still sent.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestGpsEphemerisTime();
        }
    }
}
