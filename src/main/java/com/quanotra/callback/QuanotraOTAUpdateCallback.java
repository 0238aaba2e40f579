package com.quanotra.callback;

/**
 * Reports OTA update progress repeatedly while the update runs.
 */
public interface QuanotraOTAUpdateCallback {

	/**
	 * Invoked to report the progress of the OTA update.
	 * 
	 * @param progress
	 *            the current update progress.
	 * 
	 * @param error
	 *            the command error state.
	 */
	void didOTAUpdating(float progress, Error error);
}
