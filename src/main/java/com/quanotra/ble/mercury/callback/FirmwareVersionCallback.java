/*
 * Receives the result of a firmware version request: an error or the version string.
 */
package com.quanotra.ble.mercury.callback;

public interface FirmwareVersionCallback {
    void didGetFirmwareVersion(final Error error, final String version);
}
