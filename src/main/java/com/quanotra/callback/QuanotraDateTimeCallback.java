/*
 * Listener receiving the device's date, time zone and UTC flag.
 */
package com.quanotra.callback;

import java.util.Date;
import java.util.TimeZone;

public interface QuanotraDateTimeCallback {
	
	public void didReceiveDateTime(Date date, TimeZone tz, boolean isUTC, Error error);
}
