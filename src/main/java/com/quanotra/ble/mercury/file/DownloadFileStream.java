/*
 * Splits a file download into a header, the file data and a two-byte checksum footer, with sizes
 * taken from the begin-download response. onNewData fills the header first, then copies data bytes
 * into a file-sized buffer, a Crc16 and the caller's output stream, and sends bytes at or past the
 * file size to the footer. onFinished compares the computed checksum with the one in the footer.
 */
package com.quanotra.ble.mercury.file;

import android.util.Log;

import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.ResponseBeginFileDownloadPacket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class DownloadFileStream extends StreamBase {
    private static int CRC16_LENGTH = 2;

    private final OutputStream mOutputStream;
    private final Crc16 mCalculatedCRC = new Crc16();
    private long mExpectedCRC;

    private byte[] mHeader;
    private byte[] mFooter;
    /**
     * File size; positions at or past it belong to the footer.
     */
    private long mStartOfFooter;
    private byte[] mData;
    private int mHeaderPos;
    private int mFooterPos;

    public DownloadFileStream(ResponseBeginFileDownloadPacket responsePkt, OutputStream dataOutputStream) {
        super(responsePkt);

        mOutputStream = dataOutputStream;

        // A failed response or a size outside int range gives an empty header and footer and no
        // data buffer, so any non-empty chunk is rejected.
        final long fileSize = responsePkt.isSuccess() ? getExpectedLength() : -1;
        if (fileSize >= 0 && fileSize <= Integer.MAX_VALUE) {
            mHeader = new byte[getHeaderLength()];
            mFooter = new byte[getFooterLength()];
            mStartOfFooter = fileSize;
            
            mData = new byte[(int)mStartOfFooter];
        } else {
            mHeader = new byte[0];
            mFooter = new byte[0];
            mStartOfFooter = 0;
            
            mData = null;
        }

        mHeaderPos = 0;
        mFooterPos = 0;
    }

    @Override
    protected long getExpectedLength() {
        final ResponseBeginFileDownloadPacket pkt = (ResponseBeginFileDownloadPacket) responsePacket;
        return pkt.getFileSize();
    }

    /**
     * Version 0 adds one version byte to the FileInfo length; other versions give 0, so no header
     * is collected.
     */
    private int getHeaderLength() {
        int len = 0;

        final int version = responsePacket.getStructVersion();
        switch (version) {
            case 0:
                len = FileInfoVersion0.getLength() + 1;
                break;
        }

        return len;
    }

    private int getFooterLength() {
        return CRC16_LENGTH;
    }

    /**
     * Succeeds only for a known version whose FileInfo decodes to a non-null value.
     */
    private boolean processHeader() {
        Decoder decoder = new Decoder(mHeader);
        int version = decoder.uint8();

        FileInfo info = null;
        switch (version) {
            case 0:
                info = FileInfoVersion0.decode(decoder);
                break;
        }
        return info != null;
    }

    @Override
    protected boolean onNewData(byte[] data, long position) {
        // splitting data between the file header, data and footer
        if (mHeader.length - mHeaderPos > 0) {
            // For example, a 10-byte header with 4 bytes collected takes 6 bytes of a 20-byte
            // chunk, and the other 14 continue below.
            int copyLen = Math.min(mHeader.length - mHeaderPos, data.length);
            System.arraycopy(data, 0, mHeader, mHeaderPos, copyLen);
            mHeaderPos += copyLen;
            if (mHeaderPos == mHeader.length) {
                if (!processHeader()) {
                    return false;
                }
            }
            headLength = copyLen;
            if (copyLen == data.length) {
                return true;
            }

            data = Arrays.copyOfRange(data, copyLen, data.length);
        }

        // This is the number of bytes before the footer: with a 100-byte file, position 96 and a
        // 6-byte chunk it is 4, so 2 bytes go to the footer.
        long posInArray = mStartOfFooter - position;
        posInArray = Math.max(0, posInArray);
        if (data.length > posInArray) {
            if (data.length - posInArray > mFooter.length - mFooterPos) {
                return false;
            }

            System.arraycopy(data, (int) posInArray, mFooter, mFooterPos, (int)(data.length - posInArray));
            mFooterPos += data.length - posInArray;
            headLength = (int) (data.length - posInArray);

            if (posInArray == 0) {
                return true;
            } else {
                data = Arrays.copyOfRange(data, 0, (int) posInArray);
            }
        }
        
        // The data must fit the file-sized buffer at this position.
        if (mData == null || position < 0 || position + data.length > mData.length) {
            return false;
        }

        System.arraycopy(data, 0, mData, (int) position, data.length);
        // Header and footer bytes never reach the checksum.
        mCalculatedCRC.addBytes(data);
        
        boolean success = false;
        // A failed write fails the chunk, even though its bytes are already buffered and added to
        // the checksum.
        try {
            mOutputStream.write(data);
            success = true;
        } catch (IOException e) {
        }
        
        return success;
    }

    /**
     * An empty footer passes and leaves the expected checksum unchanged, a partial one fails, and
     * a full one is read as a little-endian 16-bit value.
     */
    private boolean processFooter() {
        boolean processed = true;

        if (mFooterPos != mFooter.length) {
            if (mFooterPos != 0) {
                processed = false;
            }
        } else {
            Decoder decoder = new Decoder(mFooter);
            mExpectedCRC = decoder.uint16LittleEndian();
        }

        return processed;
    }

    @Override
    protected boolean onFinished() {
        boolean finished = false;
        
        // Needs a complete header and matching checksums; finish also empties the running
        // checksum.
        if (mHeaderPos >= mHeader.length) {
            long calculatedCrc = mCalculatedCRC.finish();
            
            if (processFooter() && (calculatedCrc == mExpectedCRC)) {
                finished = true;
            }
        }

        return finished;
    }

    public long getFileCrc() {
        // Returns 0 until the download is reported finished.
        return isFinsihedDownload() ? mExpectedCRC : 0;
    }
    
    /**
     * Recomputes the checksum over the first downloadedBytes in the buffer, leaving the running
     * checksum untouched.
     */
    public int getCurCRC() {
        Crc16 crc = new Crc16();
        
        byte[] data = new byte[(int)downloadedBytes];
        System.arraycopy(mData, 0, data, 0, (int)downloadedBytes);
        crc.addBytes(data);
        int crc16 = crc.finish();
        
        Log.e("TAG","crc = " + crc16);
        return crc16;
    }
    
    public long getDownloadedBytes() {
        Log.e("TAG","downloadedBytes = " + downloadedBytes);
        return downloadedBytes;
    }

    /**
     * Footer position, buffered data and the running checksum are kept.
     */
    public void resetForResumeDownload() {
        nextSequenceNumber = 0;
        mHeaderPos  = 0;
    }
}
