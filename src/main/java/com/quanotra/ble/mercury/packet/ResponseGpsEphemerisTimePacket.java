/*
 * Decodes a GPS ephemeris time response by handing the decoder to GpsEphemerisTime on success. On
 * failure the time stays null and the file structure version is -1.
 */
package com.quanotra.ble.mercury.packet;

import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;

public class ResponseGpsEphemerisTimePacket
    extends
    ResponsePacket
{   
	private GpsEphemerisTime mGpsEphemerisTime;

    public ResponseGpsEphemerisTimePacket(ResponseCode responseCode,
                                      Decoder decoder)
    {
        super(Type.GPS_EPHEMERIS_TIME, responseCode);

        if (responseCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
        else {
        	mGpsEphemerisTime = new GpsEphemerisTime(decoder);
        }
    }
    
    /**
     * Null unless the response code was SUCCESS, so callers should check the response code first.
     */
    public GpsEphemerisTime getGpsEphemerisTime(){
    	return mGpsEphemerisTime;
    }
    
}
