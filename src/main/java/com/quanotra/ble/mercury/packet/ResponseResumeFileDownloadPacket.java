/*
 * Decodes the reply to a resume-download request. On success a sub command byte decides what
 * follows it: a 32-bit offset, or an optional structure version byte.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseResumeFileDownloadPacket extends ResponsePacket {
    private final long mOffset;
    private final int mSubComm;

    public ResponseResumeFileDownloadPacket(ResponseCode responseCode, Decoder decoder) {
        super(Type.RESUME_FILE_DOWNLOAD, responseCode);
        // On failure no payload is read: offset and sub command are 0 and the version is -1.
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mSubComm = 0;
            mOffset = 0;
        } else {
            mSubComm = decoder.uint8();
            // Sub command 1 carries a resume offset; otherwise an optional structure version follows.
            if (mSubComm == 1)
                mOffset = (int) decoder.uint32();
            else {
                mOffset = 0;
                // The version byte is read only if bytes remain. A payload that ends right after
                // sub command 2 gives -1.
                mFileStructureVersion = (decoder.remaining() > 0) ? decoder.uint8() : -1;
            }
        }
    }

    public static byte encodeRequest() {
        return OpCode.RESUME_FILE_DOWNLOAD.getCode();
    }

    public long getOffset() {
        return mOffset;
    }

    public int getSubComm() {
        return mSubComm;
    }

}
