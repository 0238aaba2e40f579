/*
 * Decodes a firmware version response by handing the decoder to FirmwareInfo on success. On
 * failure the info stays null and the file structure version is -1.
 */
package com.quanotra.ble.mercury.packet;

import com.quanotra.ble.mercury.FirmwareInfo;

public class ResponseFirmwareVersion extends ResponsePacket {
    private FirmwareInfo info;

    public ResponseFirmwareVersion(ResponseCode responseCode, Decoder decoder)
    {
    	
        super(Type.FIRMWARE_VERSION, responseCode);

        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
        else {
        	info = new FirmwareInfo(decoder);
        }
    }

    /**
     * Null unless the response code was SUCCESS.
     */
    public FirmwareInfo getFirmwareInfo() {
    	
    	
    	
        return this.info;
    }
 
}
