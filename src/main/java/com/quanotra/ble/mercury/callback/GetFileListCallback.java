package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.mercury.file.FileInfo;

import java.util.List;

/**
 * Callback for the result of a file list request; an empty result is an empty List.
 */
public interface GetFileListCallback {
    /**
     * @brief Called when a "get file list" command completes.
     * @param error If not null, an error occured.
     * @param list The file list fetched from the WristBand, may be null.
     *
     * If recieved the list is empty, an empty List will be given,
     * but not null value.
     *
     **/
    void didGetFileList(Error error, List<FileInfo> list);
}
