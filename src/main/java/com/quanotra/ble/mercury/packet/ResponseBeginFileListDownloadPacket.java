/*
 * Decodes the response to a begin-file-list-download request and supplies that request's opcode
 * byte. A successful response carries a one-byte version, then a two-byte big-endian file count.
 * On failure both are -1 and no bytes are read.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseBeginFileListDownloadPacket
    extends
    ResponsePacket
{
    private final int mFileCount;

    public ResponseBeginFileListDownloadPacket(ResponseCode responseCode, Decoder decoder)
    {
        super(Type.BEGIN_FILE_LIST_DOWNLOAD_PACKET, responseCode);

        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mFileCount = -1;
        } else {
        	mFileStructureVersion = decoder.uint8();
            // Read big-endian, so bytes 01 02 give a count of 258.
            mFileCount = decoder.uint16BigEndian();
        }
    }

    public int getFileCount()
    {
        return mFileCount;
    }

    @Override
    public String toString()
    {
        // fileListVersion here reports the inherited file structure version.
        return "ResponseBeginFileListDownloadPacket [" +
            "fileListVersion=" + mFileStructureVersion +
            ", fileCount=" + mFileCount +
            ", getRspCode()=" + getResponseCode() +
            "]";
    }

    /** Encode a BeginFileList request. */
    public static byte encodeRequest()
    {
        // Returns 41, the single byte that forms the request.
        return OpCode.BEGIN_FILE_lIST_DOWNLOAD.getCode();
    }

}
