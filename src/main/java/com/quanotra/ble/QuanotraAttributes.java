/*
 * Constants shared by the BLE classes: the service and control characteristic UUIDs that dispatch
 * compares against, an epoch offset in seconds, and the states passed to onConnectStatusChange.
 */
package com.quanotra.ble;

import java.util.UUID;

/**
 * The wearable-control service, the reference epoch for band times and the connection states
 * reported to a wearable's callback.
 */
public class QuanotraAttributes {
    public static final UUID TRANSFER_WEARABLE_SERVICE_UUID = UUID.fromString("6e510001-7a3c-4c1b-9e55-0d2f4b6a8c10");
    public static final UUID TRANSFER_WEARABLE_CONTROL_UUID = UUID.fromString("6e510002-7a3c-4c1b-9e55-0d2f4b6a8c10");

    /**
     * Seconds from 1970-01-01 to 1989-12-31 00:00 UTC, the epoch band times count from.
     */
    public static final long TimeIntervalSince1970 = 631065600L;

    public enum EGattStatus {
        EGS_DISCONNECTED,
        EGS_CONNECTED,
        EGS_DISCOVERED,
        EGS_PAIRING,
        /**
         * Reported instead of EGS_DISCONNECTED when the link is lost after a descriptor-write
         * timeout.
         */
        EGS_ENABLE_DESCRITOR_MANY_TIMES
    }

    public enum EBandMode {
    }
}
