/*
 * Reply to a binary data send. No payload is read, so only the result code matters, and a failure
 * sets the version to -1.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseSendBinaryDataPacket extends ResponsePacket {
    public ResponseSendBinaryDataPacket(ResponseCode responseCode, Decoder decoder) {
        super(Type.SEND_BINARY_DATA_PACKET, responseCode);
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
    }
}
