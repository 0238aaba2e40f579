/*
 * Decodes the reply to a query for incomplete file pushes. On success it reads a one-byte
 * structure version and then a big-endian two-byte file count.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseQueryIncompleteFilePushPacket extends ResponsePacket {
    private final int mTotalFile;

    public ResponseQueryIncompleteFilePushPacket(ResponseCode responseCode, Decoder decoder) {
        super(Type.QUERY_INCOMPLETE_FILE_PUSH, responseCode);
        // Nothing more is read on failure, so getTotalFiles returns -1.
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mTotalFile = -1;
        } else {
             mFileStructureVersion = decoder.uint8();
            mTotalFile = decoder.uint16BigEndian();
        }
    }

    /**
     * The request is only the op code byte and has no parameters.
     */
    public static byte encodeRequest() {
        return OpCode.QUERY_INCOMPLETE_FILE_PUSH.getCode();
    }

    public int getTotalFiles() {
        return mTotalFile;
    }

}
