/*
 * Receives the info record for a file the device has just generated and decodes it into a
 * FileInfo. Bytes already present in the announcing packet are fed in at construction, and later
 * chunks go through onNewData into an in-memory buffer. onFinished then decodes the buffer, and
 * the last record it decodes becomes the result.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.NewFileGeneratedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NewFileStream extends StreamBase {
    private FileInfo fileInfo;
    private ByteArrayOutputStream outputStream;
    private NewFileGeneratedPacket packet;

    public NewFileStream(NewFileGeneratedPacket packet) {
        super(packet);
        // Must be assigned before the next line calls getExpectedLength, which reads this field.
        this.packet = packet;
        outputStream = new ByteArrayOutputStream((int) getExpectedLength());

        byte[] another = packet.getDecoder().getRemaining();
        if (another != null) {
            // Leftover bytes of the event packet count as the start of the stream, at position 0.
            onNewData(packet.getDecoder().getRemaining(), 0);
        }
    }

    @Override
    protected long getExpectedLength() {
        int fileLength;
        // Exactly one record is expected, so version 0 gives 21 bytes and an unknown version gives
        // 0.
        switch (packet.getFileListVersion()) {
            case 0:
                fileLength = FileInfoVersion0.getLength();
                break;
            default:
                // Bad packet version
                fileLength = 0;
                break;
        }

        return fileLength;
    }

    @Override
    protected boolean onNewData(byte[] data, long streamPosition) {
        try {
            outputStream.write(data);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFinished() {
        byte[] bytesReceived = outputStream.toByteArray();
        Decoder decoder = new Decoder(bytesReceived);

        while (decoder.remaining() > 0) {
            FileInfo file;
            // This version comes from responsePacket, while getExpectedLength reads the packet's
            // file-list version.
            switch (responsePacket.getStructVersion()) {
                case 0:
                    file = FileInfoVersion0.decode(decoder);
                    break;
                default:
                    // Bad packet version
                    file = null;
                    break;
            }

            if (file == null) {
                return false;
            } else {
                // If the buffer holds several records, each one overwrites the previous one.
                fileInfo = file;
            }
        }
        return true;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
