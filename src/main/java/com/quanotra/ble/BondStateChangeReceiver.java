package com.quanotra.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.quanotra.ble.mercury.TimerController;

import java.lang.reflect.Method;

/**
 * Broadcast receiver for receiving BluetoothDevice's bond state change information
 */
public class BondStateChangeReceiver extends BroadcastReceiver {
    private final static String TAG = BondStateChangeReceiver.class.getSimpleName();

    QuanotraBluetoothLe quanotraBluetoothLe;

    /**
     * Initialize BondStateChangeReceiver, which is an broadcast reciever responding
     * to Bonding actions of BluetoothDevice.
     *
     * <br>
     * Public value codes regarding Bond are declared as below.
     * <pre>
     * {@code
     * public static final int BOND_BONDED = 12; // bluetooth device is bonded
     * public static final int BOND_BONDING = 11; // bluetooth device is bonding
     * public static final int BOND_NONE = 10; // bluetooth device is not bonded
     * }
     * </pre>
     */
    BondStateChangeReceiver(QuanotraBluetoothLe bluetoothLe) {
        quanotraBluetoothLe = bluetoothLe;
    }

    /**
     * Shows the BluetoothDevice's Bond state
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to BluetoothDevice.ERROR, which matches no case below.
        int preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,BluetoothDevice.ERROR);
        int newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,BluetoothDevice.ERROR);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.i(TAG, "BOND_NONE(10), BONDING(11), BONDED(12)");
        Log.i(TAG, "[" + device + "] bond state change : " + preBondState + " => " + newBondState);

        // Broadcasts for devices without a gatt held by QuanotraBluetoothLe are ignored, so bond
        // changes of unrelated devices have no effect.
        BluetoothGatt gatt = quanotraBluetoothLe.getDeviceGatt(device.getAddress());
        if (null == gatt) {
            Log.i(TAG, "[" + device + "] not carry in quanotraBluetoothLe");
            return;
        }

        //When the bond is removed and the device is no longer connected, close its gatt.
        switch (newBondState) {
            case BluetoothDevice.BOND_BONDING:
                // A timer is started for the gatt whenever bonding begins; reaching BOND_BONDED
                // cancels the wait timer.
                TimerController.getInstance().startJustGoPinTimer(gatt);
                // Pairing status is reported only on a fresh bond attempt from no bond, not on
                // other transitions into BONDING.
                if (BluetoothDevice.BOND_NONE == preBondState) {
                    for (QuanotraWearable wearable: quanotraBluetoothLe.getWearableList()) {
                        wearable.getCallback().onConnectStatusChange(QuanotraAttributes.EGattStatus.EGS_PAIRING);
                    }
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                TimerController.getInstance().cancelWaitTimer();
                quanotraBluetoothLe.onDeviceBonded(device);
                break;
            case BluetoothDevice.BOND_NONE:
                boolean isConnected = quanotraBluetoothLe.isDeviceConnected(device);
                // The gatt is closed only when the device is also disconnected; a still-connected
                // device keeps its gatt after losing its bond.
                if (false == isConnected) gatt.close();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a bond with the device, via reflection on older API levels.
     */
    @SuppressLint("NewApi")
    private void createBond(BluetoothDevice device) {
        // From API 20 createBond is public; earlier levels reach the method through reflection,
        // and any failure there is printed and swallowed.
        if(Build.VERSION.SDK_INT > 19) {
            device.createBond();
        } else {
            try {
                Method method = device.getClass().getMethod("createBond", new Class[0]);
                method.invoke(device, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
