package com.quanotra.ble;

/**
 * Standard GATT attributes the library uses and the connection states it reports.
 */
public class SampleGattAttributes {
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL_NUMBER_STRING = "00002a25-0000-1000-8000-00805f9b34fb";

    public enum EConnectStatus {
        STATE_DISCONNECTED,
        STATE_SCANING,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_PAIRING
    }
}
