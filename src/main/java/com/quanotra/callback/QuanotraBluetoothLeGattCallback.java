package com.quanotra.callback;

import android.bluetooth.BluetoothGattCallback;

import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.mercury.TimerController;

/**
 * Bluetooth LE GATT callback bound to a {@link QuanotraBluetoothLe}.
 **/
public class QuanotraBluetoothLeGattCallback extends BluetoothGattCallback {

    private static final String TAG = QuanotraBluetoothLeGattCallback.class.getSimpleName();

    QuanotraBluetoothLe quanotraBluetoothLe;
    TimerController timerController;

    /**
     * Keeps the owning QuanotraBluetoothLe and the shared TimerController instance for use by the
     * GATT callbacks.
     */
    public QuanotraBluetoothLeGattCallback(QuanotraBluetoothLe quanotraBluetoothLe) {
        this.quanotraBluetoothLe = quanotraBluetoothLe;
        this.timerController = TimerController.getInstance();
    }
}
