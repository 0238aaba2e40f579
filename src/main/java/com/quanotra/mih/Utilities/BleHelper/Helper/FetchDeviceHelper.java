/*
 * Downloads the device file over BLE and stores it as a temporary file under the data root. It
 * then records the file in the database and refreshes the device info before continuing the chain.
 * A failed download sets FETCH_DEVICE_FAIL; a successful one leaves the shared result unchanged.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.mih.Utilities.BleHelper.BleHelper;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.miofit.FileType;

import java.io.InputStream;

public class FetchDeviceHelper extends Helper {
    BleHelper bleHelper;
    DataCenter dataCenter;

    public FetchDeviceHelper(Helper next, BleHelper bleHelper, DataCenter dataCenter) {
        super(next);
        this.bleHelper = bleHelper;
        this.dataCenter = dataCenter;
    }

    private void saveFile(InputStream inputStream) {
        // saveAsTemp appends .tmp, so the bytes land in device.fit.tmp under the data root.
        String filenameWithPath = CommonDefine.getDataFileRootPath() + "device.fit";

        saveAsTemp(inputStream, filenameWithPath);
    }

    private void fetchDeviceFit() {
        FetchFileCallback fetchDeviceFileCallback = new FetchFileCallback() {
            @Override
            public void onGotFile(Error error, int progress, InputStream inputStream, long crc) {
                // Progress reports below 100 without an error are ignored; saving happens once
                // progress reaches 100.
                if(error != null) {
                    result = HandleResult.FETCH_DEVICE_FAIL;
                    doNext();
                } else if(progress >= 100) {
                    saveFile(inputStream);
                    updateDataBaseWithTempFile(FileType.DEVICE, "device.fit", crc, dataCenter);
                    bleHelper.updateDeviceInfo();
                    doNext();
                }
            }
        };
        bleHelper.fetchDeviceFile(fetchDeviceFileCallback);
    }

    @Override
    public void handle() {
        Log.i(getClass().getSimpleName(), "fetch device.fit");
        // After a failed connection this step is skipped.
        if(result == HandleResult.CONNECT_DEVICE_FAIL)
            doNext();
        else
            fetchDeviceFit();
    }
}
