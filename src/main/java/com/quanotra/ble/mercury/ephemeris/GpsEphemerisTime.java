/*
 * Reads a GPS ephemeris time record from a decoder: UTC seconds followed by time-zone seconds,
 * both 32-bit values.
 */
package com.quanotra.ble.mercury.ephemeris;

import com.quanotra.ble.mercury.packet.Decoder;

public class GpsEphemerisTime {
    private final long utcSeconds;
    private final long timeZoneSeconds;

    /**
     * LENGTH is the size of the two 32-bit fields this record reads.
     */
    private static final int LENGTH = 8;

    public GpsEphemerisTime(Decoder decoder) {

        if (decoder.remaining() >= LENGTH) {
            utcSeconds = decoder.uint32();
            timeZoneSeconds = decoder.uint32();

        } else {
            utcSeconds = decoder.uint32();
            timeZoneSeconds = decoder.uint32();
        }
    }

    public long getUtcInSecond() {
        return utcSeconds;
    }

    public long getTimeZoneInSecond() {
        return timeZoneSeconds;
    }
}
