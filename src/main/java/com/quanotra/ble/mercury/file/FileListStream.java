/*
 * Collects the bytes of a file-list download from the device and turns them into FileInfo entries.
 * The begin response sets the expected total size. Each chunk is appended to an in-memory buffer
 * by onNewData, and onFinished decodes the buffer one record at a time into the list. When the
 * begin response reports failure, the buffer and list stay null, so incoming data is dropped.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.ResponseBeginFileListDownloadPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileListStream extends StreamBase {

    private ByteArrayOutputStream mOutputStream;
    private ArrayList<FileInfo> mFileList;

    public FileListStream(ResponseBeginFileListDownloadPacket packet) {
        super(packet);

        if (packet.isSuccess()) {
            // The buffer is pre-sized to the expected length; for example, 5 files at 21 bytes
            // each give 105 bytes.
            mOutputStream = new ByteArrayOutputStream((int) getExpectedLength());
            mFileList = new ArrayList<FileInfo>(packet.getFileCount());
        } else {
            mOutputStream = null;
            mFileList = null;
        }
    }

    @Override
    protected long getExpectedLength() {
        switch (responsePacket.getStructVersion()) {
            case 0:
                int fileInfoLength = FileInfoVersion0.getLength();
                // The total is the record size times the file count; an unknown struct version
                // yields 0.
                return fileInfoLength * ((ResponseBeginFileListDownloadPacket)responsePacket).getFileCount();
            default:
                // Bad packet version
                return 0;
        }
    }

    @Override
    protected boolean onNewData(byte[] data, long streamPosition) {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(data);
            } catch (IOException e) {
                // Returning false passes the write failure on to the caller.
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onFinished() {
        byte[] bytesReceived = mOutputStream.toByteArray();
        Decoder decoder = new Decoder(bytesReceived);

        // Each pass consumes one whole record, which is 21 bytes for version 0.
        while (decoder.remaining() > 0) {
            FileInfo file = null;
            switch (responsePacket.getStructVersion()) {
                case 0:
                    file = FileInfoVersion0.decode(decoder);
                    break;
                default:
                    // Bad packet version
                    file = null;
                    break;
            }

            // An unknown struct version stops decoding at once and reports failure.
            if (file == null) {
                return false;
            } else {
                mFileList.add(file);
            }
        }

        return true;
    }

    public ResponseBeginFileListDownloadPacket getResponsePacket() {
        return (ResponseBeginFileListDownloadPacket) responsePacket;
    }

    public ArrayList<FileInfo> getFileList() {
        return mFileList;
    }
}
