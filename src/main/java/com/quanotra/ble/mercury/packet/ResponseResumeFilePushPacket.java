/*
 * Decodes the reply to a resume-push request. It has two forms: a short one with a structure
 * version and a connection interval, and an extended one marked by a leading 255.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseResumeFilePushPacket extends ResponsePacket {
    /**
     * These stay 0 in the short form. On failure they keep their default of 0 as well.
     */
    int fileType;
    long fileOffset;
    int fileCRC;

    public ResponseResumeFilePushPacket(ResponseCode responseCode, Decoder decoder) {
        super(Type.RESUME_FILE_PUSH, responseCode);
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        } else {
            fileType = 0;
            mFileStructureVersion = decoder.uint8();
            // A leading 255 marks the extended form with file type, offset and CRC.
            if (mFileStructureVersion != 255) {
                // The 32-bit value is divided by 1000 using integer division, so 45500 becomes 45.
                mConnectionInterval = decoder.uint32() / 1000;
            } else {
                // After the 255 marker comes the real version. Then, in this order, come a type
                // byte, a 32-bit offset and a big-endian 16-bit CRC.
                mFileStructureVersion = decoder.uint8();
                fileType = decoder.uint8();
                fileOffset = decoder.uint32();
                fileCRC = decoder.uint16BigEndian();
            }
        }
    }

    public static byte encodeRequest() {
        return OpCode.RESUME_FILE_PUSH.getCode();
    }


    public int getFileType() {
        return fileType;
    }

    public long getFileOffset() {
        return fileOffset;
    }

    public int getFileCRC() {
        return fileCRC;
    }

}
