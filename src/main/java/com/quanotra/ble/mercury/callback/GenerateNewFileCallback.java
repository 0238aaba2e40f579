/*
 * Receives the result of generating a new file: an error or its FileInfo.
 */
package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.mercury.file.FileInfo;

public interface GenerateNewFileCallback {
    void didGeneratedNewFile(Error error, FileInfo file);
}
