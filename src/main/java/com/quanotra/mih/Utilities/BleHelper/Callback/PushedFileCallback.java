/*
 * Reports a file upload's error or its progress toward 100.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

public interface PushedFileCallback {
    void onPushedFile(Error error, int progress);
}
