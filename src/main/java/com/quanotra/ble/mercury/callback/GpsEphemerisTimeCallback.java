package com.quanotra.ble.mercury.callback;

import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;

/**
 * Callback for reading the GPS ephemeris time from the wrist band.
 */
public interface GpsEphemerisTimeCallback {
    /**
     * @brief Callback interface to indicate completion of a read request.
     * @param error If not null, an error occured.
     * @param ephemerisTime The time that was read.
     */
    void didGetGpsEphemerisTime(Error error, GpsEphemerisTime ephemerisTime);
}
