/*
 * Reports the result of deleting a file on the device.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

public interface DeleteDeviceFileCallback {
    void onDeletedFile(Error error);
}
