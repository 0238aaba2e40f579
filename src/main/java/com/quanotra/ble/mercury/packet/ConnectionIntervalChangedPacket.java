/*
 * Decodes a connection-interval event into a millisecond interval and logs it.
 */
package com.quanotra.ble.mercury.packet;

import android.util.Log;

public class ConnectionIntervalChangedPacket extends EventPacket{
    
	long mInterval;
	
	protected ConnectionIntervalChangedPacket(Decoder decoder) {
		super(Type.CONNECTION_INTERVAL_CHANGED);
		
		// The raw value is divided by 1000 with integer division, so it truncates: a raw 30000
		// becomes 30 ms and 7500 becomes 7 ms.
		mInterval = decoder.uint32();
		mInterval /= 1000L;

		Log.i(this.getClass().getSimpleName(), "interval = " + mInterval + " ms");
	}
	
	public long getInterval() {
        return mInterval;
    }
	
}
