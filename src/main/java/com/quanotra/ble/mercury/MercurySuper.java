/*
 * Drives a Bluetooth LE wearable as a lazily created singleton. Scanning hands each found device
 * to a shared callback object on its own thread. connect() records the target and opens GATT on
 * the main looper, and the GATT callback then discovers services and turns on notifications for
 * three characteristics. The descriptor writes for those notifications are queued in
 * mPendingDescriptors and sent one at a time, with each completion releasing the next.
 * connectedDevice and isConnectedDevice are the state that the connection callback updates and
 * that the request methods check before acting.
 */
package com.quanotra.ble.mercury;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import com.quanotra.ble.BleReceiveCallbackBase;
import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.ble.mercury.file.Crc16;
import com.quanotra.ble.mercury.file.FileType;
import com.quanotra.ble.mercury.file.PushFileStream;
import com.quanotra.ble.mercury.notification.NotificationContent;
import com.quanotra.ble.mercury.packet.Packet;
import com.quanotra.ble.wearable.Wearable;
import com.quanotra.ble.wearable.callback.ConnectionCallback;
import com.quanotra.ble.wearable.callback.FirmwareVersionCallback;
import com.quanotra.ble.wearable.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.wearable.callback.InstantaneousCallback;
import com.quanotra.ble.wearable.callback.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class MercurySuper extends Wearable {
    private static final String TAG = MercurySuper.class.getSimpleName();

    /**
     * Receives scan and connection events and holds the application callbacks that the setters
     * below install.
     */
    private MercuryCallbackSuper mCallback = new MercuryCallbackSuper(this);
    /**
     * Device this object is connecting or connected to. It is set in connect(), cleared on
     * disconnect or failed discovery, and used to tell this object's GATT events from any other.
     */
    private BluetoothDevice connectedDevice = null;
    private PushFileStream mFileStream;
    private String gotFileName;
    private FileType mFileType = FileType.UNKNOWN;

    private NotificationContent notificationContent;

    private Crc16 mCrc16;
    private boolean mSendStreamFinished;
    private File mFile;
    /**
     * FIFO of client configuration descriptors waiting to be written; the head is the write in
     * flight. It is only touched while holding its own lock.
     */
    private final LinkedList<BluetoothGattDescriptor> mPendingDescriptors = new LinkedList<>();
        private static UUID ANCS_SERVICE_ID = UUID.fromString(Attributes.MIC_ANCS_SERVICE_UUID);
        private static UUID ANCS_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_ANCS_CHARACTERISTIC_UUID);

    private static UUID CONTROL_POINT_SERVICE_ID = UUID.fromString(Attributes.MIC_CONTROL_POINT_SERVICE_ID);
    private static UUID CONTROL_POINT_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_CONTROL_POINT_CHARACTERISTIC_ID);
    private static UUID FILE_TRANSFER_SERVICE_ID = UUID.fromString(Attributes.MIC_FILE_TRANSFER_SERVICE_ID);
    private static UUID FILE_TRANSFER_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_FILE_TRANSFER_CHARACTERISTIC_ID);

    /**
     * 靜態實體
     */
    private static class MercurySuperHolder
    {
        /**
         * Holder idiom: the instance is built when getInstance() first touches this class, and JVM
         * class initialization makes that construction happen once even across threads.
         */
        private static final MercurySuper instance = new MercurySuper();
    }

    /**
     * Package-private, so code outside this package obtains the object through getInstance().
     */
    MercurySuper()
    {
    }

    public static MercurySuper getInstance() {
        return MercurySuperHolder.instance;
    }

    final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Each scan result goes to a new thread so the adapter's callback returns at once,
            // which means results can reach mCallback in a different order than they arrived.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        mCallback.onLeScan(device, rssi);
                    }
                }
            }).start();
        }
    };

    @Override
    protected BluetoothAdapter.LeScanCallback getLeScanCallback() {
        return leScanCallback;
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // A new callback object is built on each call; connect() passes one to connectGatt, so
        // that instance handles the session's events.
        final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {

                // 只處理本物件連線的裝置
                if(connectedDevice != null && connectedDevice.equals(gatt.getDevice())) {
                    // A failed status drops and closes the link and is then handled as a
                    // disconnect.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        gatt.disconnect();
                        gatt.close();
                        newState = BluetoothProfile.STATE_DISCONNECTED;
                    }

                    // Example: a zero status with STATE_CONNECTED sets the flag and starts
                    // discovery, while a nonzero status was already turned into STATE_DISCONNECTED
                    // above and so clears it.
                    isConnectedDevice = (newState == BluetoothProfile.STATE_CONNECTED);
                    if (isConnectedDevice) {
                        // Discovery is asynchronous: true only means the request was accepted, and
                        // the outcome arrives in onServicesDiscovered.
                        boolean bSuccess = gatt.discoverServices();
                        if (!bSuccess){
                            Log.w(TAG, "discover service fail, close gatt");
                            connectedDevice = null;
                            gatt.close();
                        }
                    }
                    else{
                        // disconnect() nulls mBluetoothGatt before disconnecting, handing the
                        // handle to this callback to close; while the field is still set the
                        // handle stays with it.
                        if(mBluetoothGatt == null)
                            gatt.close();

                        connectedDevice = null;
                    }

                    // Reported with connectedDevice as it now stands, so a disconnect or failed
                    // discovery reports a null device.
                    mCallback.onConnectStateChange(
                            connectedDevice, isConnectedDevice, null);
                } else {
                    // Events for any other device are not handled by this object.
                    super.onConnectionStateChange(gatt, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.w(TAG, "onServicesDiscovered status = " + status);
                // When discovery fails, no notification is enabled.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }

                setupService(gatt);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                Log.d(TAG, "onDescriptorWrite status = " + status);
                synchronized (mPendingDescriptors) {
                    // Removes the write that just finished, whatever its status, and starts the
                    // next queued one, so descriptors go out strictly in the order they were
                    // queued.
                    mPendingDescriptors.poll();
                    BluetoothGattDescriptor next = mPendingDescriptors.peek();
                    if (next != null)
                        gatt.writeDescriptor(next);
                }
            }
        };

        return callback;
    }

    /**
     * Turns on local notification delivery for one characteristic, then queues the write of its
     * client configuration descriptor with ENABLE_NOTIFICATION_VALUE so the peripheral starts
     * sending. The write is issued at once only when the queue was empty.
     */
    private void enableService(BluetoothGatt gatt, UUID srvId, UUID charId) {
        BluetoothGattService service = gatt.getService(srvId);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charId);

        // Set notification
        int charaProp = characteristic.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            final boolean success = gatt.setCharacteristicNotification(characteristic, true);
            if (!success) {
                Log.w(TAG, "[Failed] setCharacteristicNotification - 1");
            }
        }

        UUID CCCD = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Only one descriptor write may be outstanding; later ones are sent from onDescriptorWrite.
        synchronized (mPendingDescriptors) {
            mPendingDescriptors.add(descriptor);
            if (mPendingDescriptors.size() == 1)
                gatt.writeDescriptor(descriptor);
        }
    }



    @Override
    protected void setupService(BluetoothGatt gatt) {
        UUID srvId;
        UUID charId;

        synchronized (mPendingDescriptors) {
            // Clearing first drops descriptors left from an earlier connection, so the first
            // enableService below sees a queue size of 1 and writes immediately.
            mPendingDescriptors.clear();
        }

        //enable transfer wearable service Event
        srvId = QuanotraAttributes.TRANSFER_WEARABLE_SERVICE_UUID;
        charId = QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID;
        // Queued in this order: the transfer control descriptor is written first, then control
        // point, then ANCS, each after the previous one's onDescriptorWrite.
        enableService(gatt, srvId, charId);

        //enable MIC control point Event
        srvId = CONTROL_POINT_SERVICE_ID;
        charId = CONTROL_POINT_CHARACTERISTIC_ID;
        enableService(gatt, srvId, charId);

        //enable MIC Ancs Event
        srvId = ANCS_SERVICE_ID;
        charId = ANCS_CHARACTERISTIC_ID;
        enableService(gatt, srvId, charId);
    }


    @Override
    public void scan(ScanCallback callback) {
        Log.i(TAG, "scan");
        // Without Bluetooth the caller gets an error through its own callback, no scan starts, and
        // mCallback keeps its previous scan callback.
        if (!isBluetoothOn()) {
            Error error = getBluetoothError();
            callback.onLeScan(error, null);
            return;
        }

        // Registered before scanning starts so the first result has a receiver.
        mCallback.setScanCallabck(callback);
        mBluetoothAdapter.startLeScan(getLeScanCallback());
    }

    @Override
    public void stopScan() {
        Log.i(TAG, "stop scan");
        // Passes the same leScanCallback object that scan() used, which the adapter needs in order
        // to match the scan being stopped.
        mBluetoothAdapter.stopLeScan(getLeScanCallback());
        mCallback.setScanCallabck(null);
    }

    @Override
    public void connect(String address, ConnectionCallback callback) {
        if (!isBluetoothOn()) {
            Error error = getBluetoothError();
            callback.onConnectionChange(error, null, false);
            return;
        }

        // Rejects malformed address strings before getRemoteDevice, which throws
        // IllegalArgumentException for them.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            final Error error = new Error(QuanotraError.ERROR_WRONG_BTADDR.toString());
            callback.onConnectionChange(error, null, false);
            return;
        }

        // Scanning is stopped only when no device is recorded; a repeat connect while one is set
        // leaves any scan running.
        if(connectedDevice == null)
            stopScan();

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            final Error error = new Error(QuanotraError.ERROR_DEVICE_NOT_FOUND.toString());
            callback.onConnectionChange(error, null, false);
            return;
        }

        // cache connect callback for onConnectionStateChange
        mCallback.setConnectCallback(callback);
        // Recorded before connectGatt so the first state change for this device passes the filter
        // in onConnectionStateChange.
        connectedDevice = device;

        Handler handler = new Handler(mContext.getMainLooper());
        // connectGatt runs on the main looper; with autoConnect true the stack keeps waiting for
        // the device instead of failing when it is out of range.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBluetoothGatt = device
                        .connectGatt(mContext, true, getBluetoothGattCallback());
            }
        });
    }

    @Override
    public void disconnect() {
        // Posting to the same main looper keeps this ordered after any connectGatt that is
        // already pending. A connected link is disconnected and closed from the callback;
        // otherwise the handle is closed here.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the disconnect callback (Robolectric runs it within
                // disconnect()) sees the handle released and closes it.
                BluetoothGatt gatt = mBluetoothGatt;
                mBluetoothGatt = null;
                if (gatt != null) {
                    if (isConnectedDevice)
                        gatt.disconnect();
                    else
                        gatt.close();
                }
            }
        });
    }

    /**
     * Each request below returns silently when no device is connected and otherwise stores its
     * callback in mCallback. The command bytes are the opcode followed by an argument; here 0x01
     * starts and 0x0 stops.
     */
    public void startInstantaneoudData(InstantaneousCallback callback) {
        if (!isConnectedDevice) {
            return;
        }

        mCallback.setInstantaneousCallback(callback);
        byte[] command = {Packet.OpCode.INSTANTANEOUS_DATA.getCode(), 0x01};
    }

    public void stopInstantaneoudData() {
        if (!isConnectedDevice)
            return;

        mCallback.setInstantaneousCallback(null);
        byte[] command = {Packet.OpCode.INSTANTANEOUS_DATA.getCode(), 0x0};
    }

    public void getGpsEphemerisTime(GpsEphemerisTimeCallback callback) {
        if (!isConnectedDevice)
            return;

        mCallback.setGetGpsEphemerisTimeCallback(callback);
        byte[] command = new byte[1];
        command[0] = Packet.OpCode.GET_GPS_EPHEMERIS_TIME.getCode();
    }

    public void getFirmwareVersion(FirmwareType type, FirmwareVersionCallback callback) {
        if (!isConnectedDevice)
            return;

        // cache the callback
        mCallback.setGetFirmwareVersionCallback(callback);

        // Two bytes: the opcode, then the firmware type's value.
        byte[] command = new byte[2];
        command[0] = Packet.OpCode.GET_FIRMWARE_VESION.getCode();
        command[1] = type.getValue();
    }


    @Override
    public BleReceiveCallbackBase getCallback() {
        return mCallback;
    }


    /**
     * Matches when the advertised name contains any entry of Attributes.DEVICE_NAMES as a
     * substring; a device with no name never matches.
     */
    @Override
    public boolean checkName(BluetoothDevice bluetoothDevice) {
        String deviceName = bluetoothDevice.getName();
        if (deviceName == null) {
            return false;
        }

        for (String name : Attributes.DEVICE_NAMES) {
            if (deviceName.contains(name)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public List<BluetoothGattCharacteristic> getNotificationList(BluetoothGatt bluetoothGatt) {
        // Returns two characteristics, control point then transfer control.
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        BluetoothGattCharacteristic c;
        UUID id;
        BluetoothGattService srv;

        id = UUID.fromString(Attributes.MIC_CONTROL_POINT_CHARACTERISTIC_ID);
        srv = bluetoothGatt.getService(UUID.fromString(Attributes.MIC_CONTROL_POINT_SERVICE_ID));
        c = srv.getCharacteristic(id);
        list.add(c);

        srv = bluetoothGatt.getService(QuanotraAttributes.TRANSFER_WEARABLE_SERVICE_UUID);
        c = srv.getCharacteristic(QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID);
        list.add(c);

        return list;
    }

    /**
     * True only for a successful write of at least two bytes on the control point whose first byte
     * is SEND_BINARY_DATA's opcode. Example: {SEND_BINARY_DATA, 5} on the control point gives
     * true, while the same bytes on another characteristic give false.
     */
    @Override
    public boolean onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return false;
        }

        byte[] datas = characteristic.getValue();

        // A value shorter than two bytes yields false before the opcode is read.
        if (datas.length < 2) {
            return false;
        }

        byte opCode = datas[0];

        if (characteristic.getUuid().equals(CONTROL_POINT_CHARACTERISTIC_ID) && opCode == Packet.OpCode.SEND_BINARY_DATA.getCode()) {
            return true;
        }

        return false;
    }

}
