/*
 * Reply to setting notifications. The decoder is not read, and a failure sets the structure
 * version to -1.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseSetNotificationPacket extends ResponsePacket {
    public ResponseSetNotificationPacket(ResponseCode responseCode, Decoder decoder ) {
        super(Type.SET_NOTIFICATION, responseCode);
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
    }
}
