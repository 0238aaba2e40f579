/*
 * Decodes the response to an abort request. On success one byte is read and mapped to an
 * asynchronous operation type. On any other response code the type stays null and the inherited
 * file structure version is set to -1.
 */
package com.quanotra.ble.mercury.packet;

import com.quanotra.ble.mercury.AsynchronousOperationType;

public class ResponseAbortOperation
    extends
    ResponsePacket
{
    private AsynchronousOperationType type;

    public ResponseAbortOperation(ResponseCode responseCode,
                              Decoder decoder)
    {
        super(Type.ABORT_OPERATION, responseCode);

        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
        else {
            // Reads the operation byte only after a successful response code; a failed response
            // carries no payload to read here.
            type = AsynchronousOperationType.getByValue((byte)decoder.uint8());
        }
    }
    
    public AsynchronousOperationType getAsynchronousOperationType() {
        return this.type;
    }
 
}
