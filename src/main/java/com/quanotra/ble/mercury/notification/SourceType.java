/*
 * Source types for notification commands: NOTIFICATION starts the fixed command, DATA starts the
 * attribute command.
 */
package com.quanotra.ble.mercury.notification;

public enum SourceType {

    NOTIFICATION((byte) 0),
    DATA((byte) 1);

    final byte code;

    SourceType(byte code){
        this.code = code;
    }

    public byte getCode(){
        return code;
    }
}
