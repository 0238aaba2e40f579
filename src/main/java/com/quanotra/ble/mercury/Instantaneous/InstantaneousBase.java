/*
 * Holds the response packet that opened an operation, so subclasses can read its status and
 * version.
 */
package com.quanotra.ble.mercury.Instantaneous;

import com.quanotra.ble.mercury.packet.ResponsePacket;

public class InstantaneousBase {
    protected ResponsePacket mResponsePacket;
    
    public InstantaneousBase (final ResponsePacket response) {
        mResponsePacket = response;
    }

}
