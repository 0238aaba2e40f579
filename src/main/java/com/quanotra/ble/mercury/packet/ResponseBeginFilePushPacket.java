package com.quanotra.ble.mercury.packet;

public class ResponseBeginFilePushPacket
    extends
    ResponsePacket
{   
    // This is a bit unusual because it does not contain any unique attributes.

    public ResponseBeginFilePushPacket(ResponseCode responseCode,
                                      Decoder decoder)
    {
        super(Type.BEGIN_FILE_PUSH_PACKET, responseCode);

        // On failure the connection interval is left unset.
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
        else {
        	mFileStructureVersion = decoder.uint8();
        	// The interval arrives in microseconds and is stored truncated to milliseconds. For
        	// example, 30000 becomes 30.
        	mConnectionInterval = decoder.uint32() / 1000L;
        }
    }

    /** Encode a BeginFilePush request. */
    public static byte encodeRequest()
    {
        return OpCode.BEGIN_FILE_PUSH.getCode();

    }
}
