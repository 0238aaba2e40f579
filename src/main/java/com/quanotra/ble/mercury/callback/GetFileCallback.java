package com.quanotra.ble.mercury.callback;

import java.io.InputStream;

/**
 * @brief Used to notify the caller that the file download has finished.
 *
 */
public interface GetFileCallback {
    /**
     * @brief Called when a file download has completed.
     * @param error If not null, an error occured.
     * @param fileID The file ID that was downloaded.
     * @param inputStream The downloaded data from the file.
     * @param fileSize The size of the downloaded file.
     */
    void didGetFile(Error error, int fileID, InputStream inputStream, long fileSize);
}
