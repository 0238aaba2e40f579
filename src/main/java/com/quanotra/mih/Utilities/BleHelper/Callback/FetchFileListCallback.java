/*
 * Delivers the device's file list, or an error if listing failed.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

import com.quanotra.ble.mercury.file.FileInfo;

import java.util.List;

public interface FetchFileListCallback {
    void onGotFileList(Error error, List<FileInfo> list);
}
