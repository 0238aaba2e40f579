package com.quanotra.ble.mercury.callback;

/**
 * Callback for the result of writing a file to the wrist band.
 */
public interface SetFileCallback {
    /**
     * @brief Called when a file has been set on the wrist band.
     * @param error If not null, an error occured, otherwise, success.
     * @param fileID The file ID that was set. If the error is not null,
     * its value may not be specified.
     */
    void didSetFile(Error error, int fileID);    

}
