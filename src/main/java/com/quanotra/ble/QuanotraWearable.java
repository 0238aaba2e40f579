package com.quanotra.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * A kind of band that QuanotraBluetoothLe drives: it names its devices, lists the
 * characteristics to subscribe to, sees GATT results first (returning true when it handled one)
 * and receives the decoded packets through its callback.
 */
public abstract class QuanotraWearable {

    public abstract BleReceiveCallbackBase getCallback();

    public abstract boolean checkName(BluetoothDevice device);

    public abstract List<BluetoothGattCharacteristic> getNotificationList(BluetoothGatt gatt);

    public abstract boolean onCharacteristicChange(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    public abstract boolean onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);
}
