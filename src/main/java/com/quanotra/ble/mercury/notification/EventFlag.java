/*
 * Notification event flags, each code a separate bit value.
 */
package com.quanotra.ble.mercury.notification;

public enum EventFlag {

    SILENT((byte) 1),
    IMPORTANT((byte) 2),
    PRE_EXISTING((byte) 4),
    POSITIVE_ACTION((byte) 8),
    NEGATIVE_ACTION((byte) 16);

    private final byte code;


    EventFlag(byte code){

        this.code = code;
    }

    public byte getCode(){
        return code;
    }
}
