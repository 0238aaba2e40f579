/*
 * Decodes the version 0 layout of instantaneous data from a decoder that is already past the
 * version byte.
 */
package com.quanotra.ble.mercury.Instantaneous;

import com.quanotra.ble.mercury.packet.Decoder;

public class InstantaneousDataVersion0 {
    static int DATA_LENGTH = 14;

    public static int getLength () {
        return DATA_LENGTH;
    }

    /**
     * Reads three 32-bit fields, then two 16-bit big-endian fields, in the order the constructor
     * takes them.
     */
    public static InstantaneousData decode(Decoder decoder) {
        final long acc = decoder.uint32();
        final long step = decoder.uint32();
        final long active = decoder.uint32();
        final int cal = decoder.uint16BigEndian();
        final int calbase = decoder.uint16BigEndian();

        return new InstantaneousData(acc, step, active, cal, calbase);
    }
}
