/*
 * Event reporting that a transmission halted. It reads nothing from the decoder.
 */
package com.quanotra.ble.mercury.packet;

public class SyncHaltPacket extends EventPacket {
    protected SyncHaltPacket(Decoder decoder) {
        super(Type.TRANSMISSION_HALTED);
    }
}
