/*
 * Decodes a file push error event by reading the file type, then the offset, then the CRC from the
 * decoder, in that order.
 */
package com.quanotra.ble.mercury.packet;

public class FilePushErrorPacket extends EventPacket {
	
	int sequence;
	int fileType;
	long fileOffset;
	int fileCRC;
						
	public FilePushErrorPacket(Decoder decoder) {
		super(Type.FILE_PUSH_ERROR_PACKET);
		fileType = decoder.uint8();
		fileOffset = decoder.uint32();
		// The CRC uses the big-endian two-byte helper, so bytes 12 34 give 0x1234.
		fileCRC = decoder.uint16BigEndian();
		
	}

	/**
	 * The message carries only the type name, not the decoded file fields.
	 */
	public Error getErrorMessage() {
		return new Error(this.getType().name());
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
