/*
 * Reports a file download's error or progress, with its stream and CRC.
 */
package com.quanotra.mih.Utilities.BleHelper.Callback;

import java.io.InputStream;

public interface FetchFileCallback {
    void onGotFile(Error error, int progress, InputStream inputStream, long crc);
}
