/*
 * Decodes the response to a begin-file-download request and supplies that request's opcode byte.
 * Only a successful response carries a payload: a four-byte file size, then a one-byte file
 * structure version. Any other response code sets both to -1 without reading.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseBeginFileDownloadPacket
    extends
    ResponsePacket
{
    private final long mFileSize;

    public ResponseBeginFileDownloadPacket(ResponseCode responseCode,
                                           Decoder decoder)
    {
        super(Type.BEGIN_FILE_DOWNLOAD_PACKET, responseCode);

        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            // -1 marks "no size" and cannot clash with a real size read from four unsigned bytes.
            mFileSize = -1;
        }
        else {
            // The size must be read before the version. This is the reverse of the order in
            // ResponseBeginFileListDownloadPacket, which reads its version byte first.
            mFileSize = decoder.uint32();
            mFileStructureVersion = decoder.uint8();
        }
    }

    public long getFileSize()
    {
        return mFileSize;
    }

    @Override
    public String toString()
    {
        return "ResponseBeginFileDownloadPacket [" +
            "fileSize=" + mFileSize +
            ", fileStructureVersion=" + mFileStructureVersion +
            ", getRspCode()=" + getResponseCode() +
            "]";
    }

    /** Encode a BeginFileDownload request. */
    public static byte encodeRequest()
    {
        // Returns 42, the single byte that forms the request.
        return OpCode.BEGIN_FILE_DOWNLOAD.getCode();
    }

}
