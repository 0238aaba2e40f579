package com.quanotra.callback;

import com.quanotra.ble.QuanotraEKGData;

public interface QuanotraEKGCallback {

	/**
	 * Invoked when got EKG data in the process.
	 * 
	 * @param data
	 *            got the recorded EKG data.
	 * 
	 * @param error
	 *            the command error state.
	 */
	void didEKGDataReceived(QuanotraEKGData data, Error error);
	
	/**
	 * Invoked with the finished EKG analysis after recording ends, or an error.
	 */
	void didEKGDataFinalAnalysis(QuanotraEKGData data, Error error);
}
