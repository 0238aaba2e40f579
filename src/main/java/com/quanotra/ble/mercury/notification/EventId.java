/*
 * Event kinds for a notification, sent as one-byte codes.
 */
package com.quanotra.ble.mercury.notification;

public enum  EventId {

    ADD((byte) 0),
    MODIFY((byte) 1),
    REMOVE((byte) 2);

    private final byte code;

    EventId(byte code){
        this.code = code;
    }

    public byte getCode(){
        return code;
    }

}
