/*
 * Decodes a new-file-generated event into a one-byte sequence number and an optional one-byte file
 * list version. It also keeps the decoder for callers.
 */
package com.quanotra.ble.mercury.packet;

public class NewFileGeneratedPacket
    extends
    EventPacket
{
    protected Decoder mDecoder;
    int sequenceNumber;
	int fileListVersion;
    protected NewFileGeneratedPacket(Decoder decoder)
    {
        super(Type.NEW_FILE_GENERATED);
        this.mDecoder = decoder;
        
        sequenceNumber = decoder.uint8();
        // The version byte is optional. With no bytes left, fileListVersion is -1; otherwise it is
        // 0 to 255.
        fileListVersion = decoder.remaining()>0 ? decoder.uint8() : -1;
        
    }
    
    public int getSequenceNumber() {
		return sequenceNumber;
	}

	public int getFileListVersion() {
		return fileListVersion;
	}    

    public Decoder getDecoder()
    {
        return mDecoder;
    }



}
