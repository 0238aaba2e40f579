package com.quanotra.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast receiver for receiving BluetoothAdapater state change information
 */
public class AdapterStateChangeReceiver extends BroadcastReceiver {
    private final static String TAG = AdapterStateChangeReceiver.class.getSimpleName();

    /**
     * Set once in the constructor and used on every broadcast, so it must not be null.
     */
    QuanotraBluetoothLe quanotraBluetoothLe;

    /**
     * Initialize AdapterStateChangeReceiver, which is an broadcast reciever responding
     * to BluetoothAdapater state changes.
     *
     * <br>
     * Public value codes regarding Adapter are declared as below.
     * <pre>
     * {@code
     * public static final int STATE_OFF = 10; // bluetooth is off
     * public static final int STATE_ON = 12; // bluetooth is on
     * public static final int STATE_TURNING_OFF = 13; // bluetooth is turning off
     * public static final int STATE_TURNING_ON = 11; // bluetooth is turning on
     * }
     * </pre>
     */
    AdapterStateChangeReceiver(QuanotraBluetoothLe bluetoothLe) {
        quanotraBluetoothLe = bluetoothLe;
    }

    /**
     * Forwards BluetoothAdapter on/off state changes to QuanotraBluetoothLe
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "OFF(10), TURNING_ON(11), ON(12), TURNING_OFF(13)");
        // A missing extra yields BluetoothAdapter.ERROR, which matches no case and is ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Log.i(TAG, "BluetoothAdapter state = " + state);
        // Only the settled states reach QuanotraBluetoothLe; the transitional TURNING_ON and
        // TURNING_OFF states are logged and dropped, so each on/off cycle produces one
        // onAdapterTurnOn and one onAdapterOff call.
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_ON:
                quanotraBluetoothLe.onAdapterTurnOn();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
            case BluetoothAdapter.STATE_OFF:
                quanotraBluetoothLe.onAdapterOff();
                break;
        }
    }

}
