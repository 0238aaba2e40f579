/*
 * Listener receiving the list of file descriptions, with an error state.
 */
package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.mercury.file.FileInfo;

import java.util.List;

public interface GetFileListCallback {
	public void didGetFileList(Error error, List<FileInfo> fileList);
}
