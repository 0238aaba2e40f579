package com.quanotra.ble.wearable.callback;

import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;

/**
 * The callback that receives the GPS ephemeris time.
 */
public interface GpsEphemerisTimeCallback {

	/**
	 * Invoked when Ephemeris data was received.
	 *
	 * @param error
	 * 		the command error state.
	 *
	 * @param gpsEti
	 * 		the report Ephemeris data.
	 */
	public void onGetGpsEphemerisTime(Error error, GpsEphemerisTime gpsEti);

}
