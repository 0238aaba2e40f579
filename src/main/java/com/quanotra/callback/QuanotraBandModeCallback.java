/*
 * Listener receiving the band's current mode as an EBandMode value.
 */
package com.quanotra.callback;

import com.quanotra.ble.QuanotraAttributes;

public interface QuanotraBandModeCallback {
	
	public void didReceiveBandModeStatus(final QuanotraAttributes.EBandMode status, Error error);
}
