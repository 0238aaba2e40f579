package com.quanotra.ble.mercury.packet;

public class ResponseDeleteFilePacket
    extends
    ResponsePacket
{   
    // This is a bit unusual because it does not contain any unique attributes.

    public ResponseDeleteFilePacket(ResponseCode responseCode,
                                      Decoder decoder)
    {
        super(Type.DELETE_FILE, responseCode);

        // No payload is read even on success.
        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
    }
}
