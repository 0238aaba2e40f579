/*
 * Built by QuanotraBluetoothLe.connect from the platform device's name, address and type; its
 * fields are public and can be changed.
 */
package com.quanotra.ble;

/**
 * A band as the callbacks report it: advertised name, MAC address and Bluetooth device type.
 */
public class QuanotraBleDevice {
    public String mStrName;
    public String mStrMacAddr;
    public int mIType;

    public QuanotraBleDevice(String strName, String strMacAddr, int iType) {
        mStrName = strName;
        mStrMacAddr = strMacAddr;
        mIType = iType;
    }
}
