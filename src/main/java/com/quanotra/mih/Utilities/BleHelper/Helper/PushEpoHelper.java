/*
 * Refreshes the device's GPS ephemeris data when the copy it holds is old. It compares the time
 * stored on BleHelper with now, asks DataCenter to obtain the EPO data, then pushes that data to
 * the device. Success or failure goes into the shared result.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;

import java.util.Date;

public class PushEpoHelper extends Helper{
    BleHelper bleHelper;
    DataCenter dataCenter;

    public PushEpoHelper(Helper next, BleHelper bleHelper, DataCenter dataCenter) {
        super(next);
        this.bleHelper = bleHelper;
        this.dataCenter = dataCenter;
    }

    private void pushEpoData() {
        QueryResultsCallback downLoadCallback = new QueryResultsCallback() {
            @Override
            public void onCompleted(Object o) {
                // The DataCenter callback delivers a Boolean; a false value skips the push and
                // marks it failed.
                boolean isDone =(Boolean)o;
                if(isDone) {
                    PushedFileCallback pushedEphemerisCallback = new PushedFileCallback() {
                        @Override
                        public void onPushedFile(Error error, int progress) {
                            // Progress reports below 100 without an error are ignored; the step
                            // continues once progress reaches 100.
                            if (error != null) {
                                result = HandleResult.PUSH_EPO_DATA_FAIL;
                                doNext();
                            } else if (progress >= 100) {
                                result = HandleResult.PUSH_EPO_DATA_SUCCESS;
                                doNext();
                            }
                        }
                    };
                    bleHelper.pushGpsEphemeris(pushedEphemerisCallback);
                }else{
                    result = HandleResult.PUSH_EPO_DATA_FAIL;
                    doNext();
                }
            }
        };
        dataCenter.getEPOData(downLoadCallback);
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "push epo data");
        if(result == HandleResult.CONNECT_DEVICE_FAIL)
            doNext();
        else {
            Date currentDate = new Date();
            long nowTimeInSecond = currentDate.getTime() / 1000;
            // Reads the value that GetGpsEphemerisTimeHelper stored through setGpsEphemerisTime.
            // It is in seconds, like nowTimeInSecond, so a gap of 200000 s pushes new data and a
            // gap of 100000 s continues without pushing.
            long lastEphemerisTimeInSecond = bleHelper.getGpsEphemerisTime().getUtcInSecond();
            // push new ephemeris data when the device's copy is older than two days
            if (nowTimeInSecond - lastEphemerisTimeInSecond > 172800L)
                pushEpoData();
            else
                doNext();
        }
    }
}
