/*
 * Decodes the response to an instantaneous data request. It reads only a one-byte file structure
 * version on success and sets it to -1 otherwise.
 */
package com.quanotra.ble.mercury.packet;

public class ResponseInstanteousePacket extends ResponsePacket {

	public ResponseInstanteousePacket(ResponseCode responseCode,
			Decoder decoder) {
		
		super(Type.INSTANTANEOUS_DATA, responseCode);

		if (responseCode != ResponseCode.SUCCESS) {
			mFileStructureVersion = -1;
		} else {
			mFileStructureVersion = decoder.uint8();
			
		}

	}
}
