/*
 * Listener receiving a fetched file as a stream, with its id and size.
 */
package com.quanotra.ble.wearable.callback;

import java.io.InputStream;

public interface GetFileCallback {
	public void didGetFile(Error error, int fileId, InputStream file, long size);
}
