/*
 * Base class for BLE wearable drivers. It combines Bluetooth state shared by every subclass
 * instance with a helper that writes bytes to a GATT characteristic. setApplicationContext must
 * run first: it fetches the adapter, records its state and registers a receiver that keeps that
 * state current, which isBluetoothOn and getDeviceType then read. Subclasses supply scanning,
 * connection, GATT callbacks and service setup. writeBleCommand needs mBluetoothGatt to be
 * non-null before it does anything.
 */
package com.quanotra.ble.wearable;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.quanotra.ble.BleReceiveCallbackBase;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.CommandQueue;
import com.quanotra.ble.mercury.CommandWriter;
import com.quanotra.ble.wearable.callback.ConnectionCallback;
import com.quanotra.ble.wearable.callback.ScanCallback;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class Wearable {

	private static final String TAG = Wearable.class.getSimpleName();

	/**
	 * These fields are static, so one context, GATT and adapter are shared by every Wearable
	 * instance; setApplicationContext fills in the context and the adapter.
	 */
	protected static Context mContext = null;
	protected static BluetoothGatt mBluetoothGatt;
	protected static BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Cached adapter state read by isBluetoothOn; it stays STATE_OFF until setApplicationContext
	 * reads the real state, and the receiver below updates it after that.
	 */
	private static int mBluetoothAdapterState = BluetoothAdapter.STATE_OFF;

	/**
	 * Connection flag, command queue and writer belong to each instance, unlike the static
	 * Bluetooth fields above.
	 */
	protected boolean isConnectedDevice = false;
	protected CommandQueue mCommandQueue = new CommandQueue();
	protected CommandWriter mCommandWriter;
	
	/**
	 * Stores the new adapter state on each ACTION_STATE_CHANGED broadcast; a broadcast without the
	 * extra stores BluetoothAdapter.ERROR, which isBluetoothOn treats as off.
	 */
	private static final BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
				mBluetoothAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		}
	};
	
	protected abstract BluetoothGattCallback getBluetoothGattCallback();

	protected abstract BluetoothAdapter.LeScanCallback getLeScanCallback();

	protected static boolean isBluetoothExist() {
		return mBluetoothAdapter != null;
	}

	protected static boolean isBluetoothOn() {
		// True only when an adapter exists and the last known state is exactly STATE_ON;
		// STATE_TURNING_ON or STATE_TURNING_OFF count as off.
		return isBluetoothExist() && (mBluetoothAdapterState == BluetoothAdapter.STATE_ON);
	}

	/**
	 * Chooses the error without reading the cached state: a null adapter gives the not-supported
	 * error, and any existing adapter gives the disabled error.
	 */
	protected static Error getBluetoothError() {
		if (mBluetoothAdapter == null)
			return new Error(QuanotraError.ERROR_BT_NOT_SUPPORT.toString());
		else
			return new Error(QuanotraError.ERROR_BT_DISABLE.toString());
	}

	/**
	 * Returns null while Bluetooth is not on; otherwise maps device.getType() to a label, with
	 * DEVICE_TYPE_UNKNOWN for any value not listed.
	 */
	public static String getDeviceType(BluetoothDevice device) {
		String deviceType = null;
		if (isBluetoothOn()) {
			switch (device.getType()) {
			case BluetoothDevice.DEVICE_TYPE_CLASSIC:
				deviceType = "DEVICE_TYPE_CLASSIC";
				break;
			case BluetoothDevice.DEVICE_TYPE_DUAL:
				deviceType = "DEVICE_TYPE_DUAL";
				break;
			case BluetoothDevice.DEVICE_TYPE_LE:
				deviceType = "DEVICE_TYPE_LE";
				break;
			default:
				deviceType = "DEVICE_TYPE_UNKNOWN";
				break;
			}
		}
		return deviceType;
	}

	/**
	 * Only the first call initializes anything: once mContext is set, later calls return true at
	 * once and ignore c. The application context is kept instead of c itself.
	 */
	public static boolean setApplicationContext(Context c) {
		if (mContext != null)
			return true;
		// if application context is null, create it
		mContext = c.getApplicationContext();
		// initialize Bluetooth adapter
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		// if Bluetooth adapter is still null, set context is failed
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		// set the adapter status
		mBluetoothAdapterState = mBluetoothAdapter.getState();
		// register Bluetooth adapter state change notification
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The state is seeded just above, so isBluetoothOn is correct before the first broadcast
		// arrives; the receiver is registered on the application context.
		mContext.registerReceiver(mBleStateReceiver, filter);
		return true;
	}

	public abstract void scan(ScanCallback callback);

	public abstract void stopScan();

	public abstract void connect(String addr, ConnectionCallback callback);

	public abstract void disconnect();

	/**
	 * Writes a value to a characteristic of the connected GATT server.
	 * 
	 * @param serviceUUID
	 * @param characteristicUUID
	 * @param opCode
	 *            the value to write
	 * @return true if the write was started
	 */
	public boolean writeBleCommand(UUID serviceUUID, UUID characteristicUUID, byte[] opCode) {
		boolean status = false;
		// Returns false when there is no adapter, no GATT, or when the service or characteristic
		// UUID is not found on the connected server.
		if (!isBluetoothExist() || mBluetoothGatt == null)
			return status;
		BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
		if (service != null) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
			if (characteristic != null) {
				Log.i(TAG, "write opCode : " + Arrays.toString(characteristic.getValue()));
				characteristic.setValue(opCode);
				// The flag only says whether the write was started; the outcome arrives later
				// through the GATT callback's onCharacteristicWrite.
				status = mBluetoothGatt.writeCharacteristic(characteristic);
			}
		}
		return status;
	}

	public abstract BleReceiveCallbackBase getCallback();

	public abstract boolean checkName(BluetoothDevice device);

	// ##########################################################
	// Bluetooth Low-Energy Callback
	// ##########################################################

	protected abstract void setupService(BluetoothGatt gatt);

	public abstract List<BluetoothGattCharacteristic> getNotificationList(BluetoothGatt gatt);

	public abstract boolean onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

}
