/*
 * Event the device sends when a file push fails. It carries the file type, a byte offset and a
 * 16-bit CRC, which FileAssistant.resetResumePushStream compares with the local file to decide
 * whether the push can resume.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.EventPacket;
import com.quanotra.ble.mercury.packet.Packet;

public class FilePushErrorPacket extends EventPacket {
    int sequence;
    int fileType;
    long fileOffset;
    int fileCRC;

    public FilePushErrorPacket(Decoder decoder) {
        super(Packet.Type.FILE_PUSH_ERROR_PACKET);
        // Wire order is a one-byte type, a four-byte offset, then a big-endian two-byte CRC.
        fileType = decoder.uint8();
        fileOffset = decoder.uint32();
        fileCRC = decoder.uint16BigEndian();
    }

    public Error getErrorMessage() {
        return new Error(getType().name());
    }

    public int getSequence() {
        return sequence;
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
