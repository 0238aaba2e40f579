/*
 * Owns at most one BluetoothGatt at a time and drives it through scan, connect, service discovery,
 * notification enabling one characteristic at a time, and then traffic. Platform callbacks arrive
 * on Bluetooth threads and update mConnectStatus, mBluetoothGatt and the pending-notification
 * queue, while public methods read them from the caller's thread; that is why each method copies
 * mBluetoothGatt to a local first. A link counts as CONNECTED only after every queued
 * characteristic has had its notification descriptor written. Incoming notifications go first to
 * each wearable, and whatever a wearable does not consume is parsed into a packet and routed to
 * that wearable's callback by packet type.
 */
package com.quanotra.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.quanotra.ble.mercury.MercuryDevice;
import com.quanotra.ble.mercury.TimerController;
import com.quanotra.ble.mercury.file.FilePushErrorPacket;
import com.quanotra.ble.mercury.packet.ActivityDataChangedPacket;
import com.quanotra.ble.mercury.packet.ConnectionIntervalChangedPacket;
import com.quanotra.ble.mercury.packet.FileDownloadErrorPacket;
import com.quanotra.ble.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.mercury.packet.NotificationAttributesPacket;
import com.quanotra.ble.mercury.packet.Packet;
import com.quanotra.ble.mercury.packet.ResponseAbortOperation;
import com.quanotra.ble.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseDeleteFilePacket;
import com.quanotra.ble.mercury.packet.ResponseFirmwareVersion;
import com.quanotra.ble.mercury.packet.ResponseGpsEphemerisTimePacket;
import com.quanotra.ble.mercury.packet.ResponseInstanteousePacket;
import com.quanotra.ble.mercury.packet.ResponsePacket;
import com.quanotra.ble.mercury.packet.ResponseQueryIncompleteFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseSendBinaryDataPacket;
import com.quanotra.ble.mercury.packet.ResponseSetNotificationPacket;
import com.quanotra.ble.mercury.packet.SyncHaltPacket;
import com.quanotra.callback.QuanotraBluetoothLeGattCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GATT connection to one band: scanning, connecting, subscribing to the wearables'
 * characteristics, writing commands, and turning what the band notifies into packets for the
 * wearables' callbacks.
 */
public class QuanotraBluetoothLe {
    private static final String TAG = QuanotraBluetoothLe.class.getSimpleName();
    /**
     * Mercury.updateDateTime's command byte; the band answers it with the same byte and a
     * response code on the wearable control characteristic.
     */
    private static final byte SET_DATE_TIME = 0x07;

    /**
     * Static, so every instance shares it, and each connection state change overwrites it,
     * including changes from an old GATT that has already been replaced.
     */
    private static int mGattStatus = BluetoothGatt.GATT_SUCCESS;

    private final Context mContext;
    /**
     * Every callback loops over this list. The constructor puts one wearable in it, and
     * getWearableList hands out the list itself, so wearables added through it are seen by those
     * loops.
     */
    private final List<QuanotraWearable> mWearableList = new ArrayList<>();
    /**
     * Volatile because Bluetooth callbacks write it while public methods read it from other
     * threads.
     */
    private volatile SampleGattAttributes.EConnectStatus mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED;
    /**
     * The current connection, or null. Callbacks compare their gatt with it to tell the live
     * connection from one that connect has already replaced.
     */
    private BluetoothGatt mBluetoothGatt;
    private QuanotraBleDevice mLastConnectDevice;
    /**
     * Non-null only during detectDevice; it switches onDeviceFound from reporting every match to
     * reporting this one address.
     */
    private String mDetectAddress;
    /**
     * Set by reOpenBleutoothAdapter and cleared in onAdapterTurnOn; while it is set, an adapter
     * that turns off is turned back on.
     */
    private boolean mIsReopening = false;
    /**
     * Characteristics still waiting for their notification descriptor to be written. Android runs
     * one GATT operation at a time, so they are written one per onDescriptorWrite. The queue is
     * guarded by its own monitor because both discovery and write callbacks touch it.
     */
    private final Queue<BluetoothGattCharacteristic> mPendingNotifications = new LinkedList<>();
    /** What the scans saw of each device, by address: its advertised identity code. */
    private final Map<String, MercuryDevice> mScannedDevices = new ConcurrentHashMap<>();

    /**
     * Scanner path for Lollipop and later. It stores what the scan saw before reporting, so
     * getDeviceIdentify already has the entry when a callback asks for it.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mScannedDevices.put(result.getDevice().getAddress(), new MercuryDevice(result));
            onDeviceFound(result.getDevice(), result.getRssi());
        }
    };

    /**
     * The same for older releases, built from the raw scan record.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mScannedDevices.put(device.getAddress(), new MercuryDevice(device, rssi, scanRecord));
            onDeviceFound(device, rssi);
        }
    };

    private final QuanotraBluetoothLeGattCallback mGattCallback = new QuanotraBluetoothLeGattCallback(this) {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status = " + status + ", newState = " + newState);
            // Stored before the branch, so getGattStatus reflects failing changes too.
            mGattStatus = status;
            // A connected state with a non-success status takes neither branch and is ignored. The
            // discovery timer is started before discovery is requested.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                TimerController.getInstance().startDiscoverServiceTimer(gatt, QuanotraBluetoothLe.this);
                // When the request is refused, no onServicesDiscovered will follow, so the link is
                // closed at once.
                if (!gatt.discoverServices()) {
                    disconnect(true);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Covers both a drop caused by the band and the answer to gatt.disconnect.
                onLinkLost(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect(true);
                return;
            }
            synchronized (mPendingNotifications) {
                // Cleared first because discovery also reruns after bonding; entries left from an
                // earlier round would otherwise be written again.
                mPendingNotifications.clear();
                for (QuanotraWearable wearable : mWearableList) {
                    // Queued in wearable order, with each wearable's list in the order it returns
                    // it.
                    mPendingNotifications.addAll(wearable.getNotificationList(gatt));
                }
            }
            // Starts the chain; with nothing queued, the link is reported as connected straight
            // away.
            enableNextNotification(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // One failed descriptor write ends the whole connection rather than skipping that
                // characteristic.
                disconnect(true);
                return;
            }
            // Each success triggers the next write, so only one descriptor write is outstanding at
            // a time.
            enableNextNotification(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (QuanotraWearable wearable : mWearableList) {
                // Write results go to every wearable; each one decides whether the write was its
                // own.
                wearable.onCharacteristicWrite(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (QuanotraWearable wearable : mWearableList) {
                // The serial number falls back to onReceiveUUID only for a wearable that did not
                // handle the read itself, and only on success. The check runs per wearable, so two
                // wearables can both receive it.
                if (!wearable.onCharacteristicRead(characteristic, status) && status == BluetoothGatt.GATT_SUCCESS
                        && characteristic.getUuid().equals(UUID.fromString(SampleGattAttributes.SERIAL_NUMBER_STRING))) {
                    wearable.getCallback().onReceiveUUID(characteristic.getStringValue(0), null);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (QuanotraWearable wearable : mWearableList) {
                // A wearable returning false has not consumed the value, so it is decoded here for
                // that wearable's callback; the value is decoded again for every such wearable.
                if (!wearable.onCharacteristicChange(gatt, characteristic)) {
                    dispatch(wearable.getCallback(), characteristic);
                }
            }
        }
    };

    public QuanotraBluetoothLe(Context context, QuanotraWearable wearable) {
        mContext = context;
        mWearableList.add(wearable);
        // Two receivers are registered, for adapter on/off and for bond state broadcasts, and each
        // is given this instance.
        mContext.registerReceiver(new AdapterStateChangeReceiver(this), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mContext.registerReceiver(new BondStateChangeReceiver(this), new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system gives no Bluetooth manager. connect checks for null; the scan and
        // adapter methods expect an adapter to exist.
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * The status of the last connection state change, e.g. why the link dropped.
     */
    public static int getGattStatus() {
        return mGattStatus;
    }

    public SampleGattAttributes.EConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    public List<QuanotraWearable> getWearableList() {
        return mWearableList;
    }

    public QuanotraBleDevice getLastConnectDevice() {
        return mLastConnectDevice;
    }

    /**
     * Starts scanning unless a band is connected; returns the state it leaves.
     */
    public SampleGattAttributes.EConnectStatus scanDevice() {
        // While connected, no scan starts and the state comes back unchanged. In any other state,
        // including CONNECTING, the state is set to scanning.
        if (mConnectStatus == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
            return mConnectStatus;
        }
        mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_SCANING;
        startScan();
        return mConnectStatus;
    }

    public void stopScanDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both stop paths clear mDetectAddress and a scanning state through onScanStopped.
            lollipopStopScan();
        } else {
            defaultStopScan();
        }
        for (QuanotraWearable wearable : mWearableList) {
            // After the stop, every wearable hears onScanFinished with null.
            wearable.getCallback().onScanFinished(null);
        }
    }

    public void detectDevice(String address) {
        // Set before the scan starts, so even the first results are filtered.
        mDetectAddress = address;
        mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_SCANING;
        startScan();
    }

    private void startScan() {
        BluetoothAdapter adapter = getBluetoothAdapter(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // With the adapter off the scanner is null and nothing starts, yet the state stays
            // scanning until a stop resets it.
            if (scanner != null) {
                scanner.startScan(mScanCallback);
            }
        } else {
            adapter.startLeScan(mLeScanCallback);
        }
    }

    public void lollipopStopScan() {
        BluetoothLeScanner scanner = getBluetoothAdapter(mContext).getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        onScanStopped();
    }

    public void defaultStopScan() {
        getBluetoothAdapter(mContext).stopLeScan(mLeScanCallback);
        onScanStopped();
    }

    private void onScanStopped() {
        mDetectAddress = null;
        // Only a scanning state falls back to disconnected; a connect begun during the scan keeps
        // its state.
        if (mConnectStatus == SampleGattAttributes.EConnectStatus.STATE_SCANING) {
            mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED;
        }
    }

    private void onDeviceFound(BluetoothDevice device, int rssi) {
        for (QuanotraWearable wearable : mWearableList) {
            // Devices that a wearable's checkName rejects are never reported to it.
            if (!wearable.checkName(device)) {
                continue;
            }
            if (mDetectAddress != null) {
                if (mDetectAddress.equals(device.getAddress())) {
                    // In detect mode only a match is reported, always with true; every other
                    // device is dropped silently.
                    wearable.getCallback().onDeviceDetected(device.getAddress(), true);
                }
            } else {
                wearable.getCallback().onLeScan(device, rssi);
            }
        }
    }

    /**
     * The identity code the device advertised when last scanned; 0 when none was seen.
     */
    public long getDeviceIdentify(String address) {
        // Entries are only ever added, never removed, so the code may come from an earlier scan; a
        // later scan of the same address replaces it.
        MercuryDevice device = mScannedDevices.get(address);
        return device != null ? device.pinCode : 0;
    }

    public boolean connect(String address) {
        BluetoothAdapter adapter = getBluetoothAdapter(mContext);
        if (adapter == null) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Any older GATT is closed first. It is replaced below, so late callbacks from it fail the
        // identity check in onLinkLost.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // CONNECTING is set before the platform call and reverted if the call returns no GATT.
        mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_CONNECTING;
        mLastConnectDevice = new QuanotraBleDevice(device.getName(), device.getAddress(), device.getType());
        // autoConnect is false, so the platform makes one direct attempt rather than waiting for
        // the band in the background.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        if (mBluetoothGatt == null) {
            mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED;
            return false;
        }
        // The connect timer starts only once a GATT exists.
        TimerController.getInstance().startConnectGattTimer(mBluetoothGatt, this);
        return true;
    }

    /**
     * Drops the link. With isForce, or while the link is not up, the GATT is closed at once and
     * the disconnect reported here; otherwise the band's disconnect is reported when it comes.
     */
    public void disconnect(boolean isForce) {
        // A local copy, because callbacks may set mBluetoothGatt to null in the meantime.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        if (isForce || mConnectStatus != SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
            onLinkLost(gatt);
        } else {
            gatt.disconnect();
        }
    }

    private void onLinkLost(BluetoothGatt gatt) {
        // A GATT that is no longer current is only closed: there is no state change and no
        // callback.
        if (gatt != mBluetoothGatt) {
            gatt.close();
            return;
        }
        // a descriptor write that timed out is told apart from a plain disconnect
        QuanotraAttributes.EGattStatus status =
                TimerController.timeoutReason == TimerController.TimeoutReason.WRITE_DESCRIPTOR_TIMEOUT
                        ? QuanotraAttributes.EGattStatus.EGS_ENABLE_DESCRITOR_MANY_TIMES
                        : QuanotraAttributes.EGattStatus.EGS_DISCONNECTED;
        TimerController.getInstance().cancelWaitTimer();
        gatt.close();
        mBluetoothGatt = null;
        // State and field are cleared before the callbacks run, so a callback that reconnects
        // starts from DISCONNECTED with no GATT.
        mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED;
        for (QuanotraWearable wearable : mWearableList) {
            wearable.getCallback().onConnectStatusChange(status);
        }
    }

    private void enableNextNotification(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic;
        synchronized (mPendingNotifications) {
            // Polled under the lock; the GATT calls below run outside it.
            characteristic = mPendingNotifications.poll();
        }
        if (characteristic == null) {
            // Queue empty: the wait timer is cancelled, and only now does the link count as
            // connected.
            TimerController.getInstance().cancelWaitTimer();
            mConnectStatus = SampleGattAttributes.EConnectStatus.STATE_CONNECTED;
            for (QuanotraWearable wearable : mWearableList) {
                wearable.getCallback().onConnectStatusChange(QuanotraAttributes.EGattStatus.EGS_CONNECTED);
            }
            return;
        }
        // setCharacteristicNotification only turns on local delivery; the band starts sending
        // after the descriptor write below. Each queued characteristic must carry the client
        // configuration descriptor, because it is used without a null check.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The timer starts before the write, so a write whose result never arrives is still
        // covered.
        TimerController.getInstance().startWriteDescripterTimer(gatt, this);
        gatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(UUID serviceId, UUID characteristicId, byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Returns false when there is no connection, service or characteristic. Otherwise it
        // returns the platform's result, which only says the write was started; the outcome
        // arrives in onCharacteristicWrite.
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(serviceId);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicId);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Reads the band's serial number; it reaches the callbacks' onReceiveUUID.
     */
    public void getDeviceUUID() {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = gatt == null ? null
                : gatt.getService(UUID.fromString(SampleGattAttributes.DEVICE_INFORMATION_SERVICE));
        // Without a connection or the device information service, nothing is read and no callback
        // follows.
        if (service != null) {
            gatt.readCharacteristic(service.getCharacteristic(UUID.fromString(SampleGattAttributes.SERIAL_NUMBER_STRING)));
        }
    }

    public BluetoothGatt getDeviceGatt(String address) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Null unless the current GATT belongs to that address; addresses are compared as exact
        // strings.
        return gatt != null && gatt.getDevice().getAddress().equals(address) ? gatt : null;
    }

    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothGatt gatt = mBluetoothGatt;
        // Needs both the same device and a finished notification setup.
        return gatt != null && gatt.getDevice().equals(device)
                && mConnectStatus == SampleGattAttributes.EConnectStatus.STATE_CONNECTED;
    }

    public boolean isDeviceGattConnected(BluetoothGatt gatt) {
        // Compares the object itself, so a replaced GATT of the same band gives false.
        return gatt == mBluetoothGatt && mConnectStatus == SampleGattAttributes.EConnectStatus.STATE_CONNECTED;
    }

    /**
     * Bonding finished: the services are discovered again, now with the bond's access.
     */
    public void onDeviceBonded(BluetoothDevice device) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null && gatt.getDevice().equals(device)) {
            // Rediscovery reruns onServicesDiscovered, which rebuilds the queue and writes every
            // descriptor again; no discovery timer is started for it.
            gatt.discoverServices();
        }
    }

    public void reOpenBleutoothAdapter() {
        // The flag is set before disabling, so onAdapterOff knows to turn the adapter back on.
        mIsReopening = true;
        getBluetoothAdapter(mContext).disable();
    }

    public void onAdapterOff() {
        // Forces any GATT closed and reports the disconnect, then resets scan state, since the
        // adapter going off ends both.
        disconnect(true);
        onScanStopped();
        if (mIsReopening) {
            getBluetoothAdapter(mContext).enable();
        }
    }

    public void onAdapterTurnOn() {
        if (mIsReopening) {
            // Cleared before the callbacks, so only the first turn-on after a reopen is reported.
            mIsReopening = false;
            for (QuanotraWearable wearable : mWearableList) {
                wearable.getCallback().onFinishReOpenAdapter();
            }
        }
    }

    /**
     * Hands one notified value to the callback: a date/time answer on the wearable control
     * characteristic, otherwise a Mercury packet by its type.
     */
    private void dispatch(BleReceiveCallbackBase callback, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Missing or empty values are dropped.
        if (value == null || value.length == 0) {
            return;
        }
        if (characteristic.getUuid().equals(QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID)) {
            // Only a date/time answer that includes the code byte is reported; any other control
            // value is dropped. For example, a value whose second byte maps to SUCCESS gives
            // onReceiveSetInfoError(null), while any other code gives an Error named after that
            // code.
            if (value[0] == SET_DATE_TIME && value.length > 1) {
                ResponsePacket.ResponseCode code = ResponsePacket.ResponseCode.fromByte(value[1]);
                callback.onReceiveSetInfoError(code == ResponsePacket.ResponseCode.SUCCESS ? null : new Error(code.toString()));
            }
            return;
        }
        Packet packet = Packet.create(characteristic);
        if (packet == null) {
            Log.i(TAG, "unknown packet, ignored");
            return;
        }
        // Each case casts to the class that Packet.create builds for that type, so the two must
        // agree or the cast throws. Download part and error packets share onReceiveFile, and push
        // begin and binary-data responses share onResponseSetFile, by overload.
        switch (packet.getType()) {
            case BEGIN_FILE_LIST_DOWNLOAD_PACKET:
                callback.onResponseGetFileList((ResponseBeginFileListDownloadPacket) packet);
                break;
            case FILE_LIST_DOWNLOAD_PART_PACKET:
                callback.onReceiveFileList((FileListDownloadPartPacket) packet);
                break;
            case BEGIN_FILE_DOWNLOAD_PACKET:
                callback.onResponseGetFile((ResponseBeginFileDownloadPacket) packet);
                break;
            case FILE_DOWNLOAD_PART_PACKET:
                callback.onReceiveFile((FileDownloadPartPacket) packet);
                break;
            case FILE_DOWNLOAD_ERROR_PACKET:
                callback.onReceiveFile((FileDownloadErrorPacket) packet);
                break;
            case RESUME_FILE_DOWNLOAD:
                callback.onResponseResumeDownloadFile((ResponseResumeFileDownloadPacket) packet);
                break;
            case BEGIN_FILE_PUSH_PACKET:
                callback.onResponseSetFile((ResponseBeginFilePushPacket) packet);
                break;
            case SEND_BINARY_DATA_PACKET:
                callback.onResponseSetFile((ResponseSendBinaryDataPacket) packet);
                break;
            case RESUME_FILE_PUSH:
                callback.onResponseResumeSetFile((ResponseResumeFilePushPacket) packet);
                break;
            case QUERY_INCOMPLETE_FILE_PUSH:
                callback.onResponseQueryFile((ResponseQueryIncompleteFilePushPacket) packet);
                break;
            case FILE_PUSH_ERROR_PACKET:
                callback.filePushErrorCallback((FilePushErrorPacket) packet);
                break;
            case DELETE_FILE:
                callback.onResponseDeleteFile((ResponseDeleteFilePacket) packet);
                break;
            case NEW_FILE_GENERATED:
                callback.onReceiveNewFileGenerated((NewFileGeneratedPacket) packet);
                break;
            case INSTANTANEOUS_DATA:
                // the response to the on/off command and the data events share this type
                if (packet instanceof ResponseInstanteousePacket) {
                    callback.onReponseInstantaneous((ResponseInstanteousePacket) packet);
                } else {
                    callback.onReceiveInstantaneousData((InstantaneousDataPacket) packet);
                }
                break;
            case ACTIVITY_DATA_CHANGED:
                callback.onReceiveActivityDataChanged((ActivityDataChangedPacket) packet);
                break;
            case CONNECTION_INTERVAL_CHANGED:
                callback.onReceiveConnectionIntervalChnaged((ConnectionIntervalChangedPacket) packet);
                break;
            case GPS_EPHEMERIS_TIME:
                callback.onResponseGetGpsEphemerisTime((ResponseGpsEphemerisTimePacket) packet);
                break;
            case FIRMWARE_VERSION:
                callback.onResponseGetFirmwareVersion((ResponseFirmwareVersion) packet);
                break;
            case SET_NOTIFICATION:
                callback.onResponseSetNotification((ResponseSetNotificationPacket) packet);
                break;
            case NOTIFICATION_ATTRIBUTES:
                callback.onReceiveNotificationAttribute((NotificationAttributesPacket) packet);
                break;
            case TRANSMISSION_HALTED:
                callback.onReceiveTransmissionHalt((SyncHaltPacket) packet);
                break;
            case ABORT_OPERATION:
                callback.onResponseAbortOperation((ResponseAbortOperation) packet);
                break;
            // Types without a case are dropped.
            default:
                break;
        }
    }
}
