/*
 * Maps each connection state to an integer code and back again.
 */
package com.quanotra.ble;

public enum QuanotraBluetoothConnectionStatus
{
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3),
    DISCONNECTED(0),
    UNKNOW(0xFFFF);

    private int status;

    private QuanotraBluetoothConnectionStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Scans the constants in declaration order and returns UNKNOW when no code matches; for
     * example, fromValue(0) gives DISCONNECTED and fromValue(5) gives UNKNOW.
     */
    public static QuanotraBluetoothConnectionStatus fromValue(int status) {
        for (QuanotraBluetoothConnectionStatus cs: QuanotraBluetoothConnectionStatus.values()) {
            if (cs.getStatus() == status) return cs;
        }
        return QuanotraBluetoothConnectionStatus.UNKNOW;
    }
}
