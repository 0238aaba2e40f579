package com.quanotra.mih.Utilities.BleHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.ble.mercury.Instantaneous.InstantaneousData;
import com.quanotra.ble.mercury.Mercury;
import com.quanotra.ble.mercury.TimerController;
import com.quanotra.ble.mercury.callback.ActivityDataChangeCallback;
import com.quanotra.ble.mercury.callback.DeleteFileCallback;
import com.quanotra.ble.mercury.callback.DetectCallback;
import com.quanotra.ble.mercury.callback.GetFileCallback;
import com.quanotra.ble.mercury.callback.GetFileListCallback;
import com.quanotra.ble.mercury.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.mercury.callback.InstantaneousCallback;
import com.quanotra.ble.mercury.callback.ReOpenAdapterCallback;
import com.quanotra.ble.mercury.callback.ScanDeviceCallback;
import com.quanotra.ble.mercury.callback.SetFileCallback;
import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.ble.mercury.notification.EventFlag;
import com.quanotra.ble.mercury.notification.EventId;
import com.quanotra.ble.mercury.notification.NotificationContent;
import com.quanotra.ble.wearable.callback.NotificationCallback;
import com.quanotra.callback.QuanotraBLEStateChangeCallback;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.mih.Controllers.Others.SearchingDevice.DeviceCategory;
import com.quanotra.mih.Controllers.Others.SearchingDevice.SearchingDeviceActivity;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.BleHelper.Callback.ConnectedCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.DeleteDeviceFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchFileListCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchInstantaneousCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.FetchNotificationCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.PushedFileCallback;
import com.quanotra.mih.Utilities.BleHelper.Callback.ScannedCallback;
import com.quanotra.mih.Utilities.BleHelper.Helper.ConnectDeviceHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.FetchDeviceHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.FetchTodayMonitorHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.FinalHelper;
import com.quanotra.mih.Utilities.BleHelper.Helper.HandleResult;
import com.quanotra.mih.Utilities.BleHelper.Helper.Helper;
import com.quanotra.mih.Utilities.BleHelper.Helper.SetDateTimeHelper;
import com.quanotra.mih.Utilities.BleHelper.State.AbortScanStatus;
import com.quanotra.mih.Utilities.BleHelper.State.ConnectState;
import com.quanotra.mih.Utilities.BleHelper.State.DeleteFileState;
import com.quanotra.mih.Utilities.BleHelper.State.DisconnectState;
import com.quanotra.mih.Utilities.BleHelper.State.FileProgressState;
import com.quanotra.mih.Utilities.BleHelper.State.GetFileListState;
import com.quanotra.mih.Utilities.BleHelper.State.GetFileState;
import com.quanotra.mih.Utilities.BleHelper.State.InstanteousState;
import com.quanotra.mih.Utilities.BleHelper.State.ScanState;
import com.quanotra.mih.Utilities.BleHelper.State.SetFileState;
import com.quanotra.mih.Utilities.BleHelper.State.State;
import com.quanotra.mih.Utilities.Foreground;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.SyncDevice.EpoProcessor;
import com.quanotra.mih.Utilities.SyncDevice.SyncDeviceService;
import com.quanotra.mih.Utilities.SyncDevice.SyncProcessorBase;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.device.Device;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * An object to easily to access mercury device function.
 * 
 * This is singleton class, developer can access this by getInstance().
 * 
 * It should have some functions on the BleUtility: 1. connect back the device,
 * 2. check each file is synced, 3. auto start sync, or stop sync happened, 4.
 * handle timeout error.
 * 
 * To set App context is essential in this object, if the Context is not be set,
 * this object will nothing to do about it.
 */
public class BleHelper
{
    private final static String TAG = BleHelper.class.getSimpleName();

    private static final boolean enableBleLog = true;

    private boolean isManualDisconnect = false;
    private boolean isUnderConnecting = false;

    public static final String BROADCAST_ACTION = "com.mio.mih.BleHelper.MESSAGE";
    public static final String PAIRING_ACTION = "Pairing";
    public static final String CONNECTED_MESSAGE = "isConnected";
    public static final String HEART_RATE_CHANGED = "heartRate";
    public static final String ACTIVITY_CLASS_CHANGED = "activityClass";
    public static final String FETCH_TODAY_MONITORING = "Fetch today monitoring";
    private static BleHelper instance;
    private FinalHelper finalHandler;
    public static final int CONNECT_SUCCESS = 1;
    public static final int DISCONNECT = -1;
    // held while a device is connected, released on disconnect.
    private PowerManager.WakeLock wakeLock;
    private Context context;
    private Mercury mercury;
    private boolean canSendActivityClassChanged;
    public static boolean needShowAbnormalHint = false;
    private static int notifyServiceTimeoutCount = 0;

    private ConnectDeviceHelper connectDeviceHandler;

    private GpsEphemerisTime gpsEphemerisTime;

    private void setupCallbacks() {
        canSendActivityClassChanged = false;
        ActivityDataChangeCallback activityDataChangeCallback = new ActivityDataChangeCallback()
        {
            @Override
            public void onDataChanged(Error err, Data data) {
                // Broadcasts are dropped until fetchDeviceFile has been requested once. A value of
                // -1 in either field means no new value and is skipped.
                if (canSendActivityClassChanged) {
                    if (err == null) {
                        if (data != null) {

                            if (data.activityClass != -1) {
                                Intent intent = new Intent(BROADCAST_ACTION);
                                intent.putExtra(ACTIVITY_CLASS_CHANGED,
                                        data.activityClass);
                                context.sendBroadcast(intent);
                            }

                            if (data.heartRate != -1) {
                                Intent intent = new Intent(BROADCAST_ACTION);
                                intent.putExtra(HEART_RATE_CHANGED,
                                        data.heartRate);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        };

        mercury.listenActivityDataChange(activityDataChangeCallback);
    }

    private void setupLogFile(boolean isEnableBleLog) {
        if (isEnableBleLog) {
            File logfile = new File(context.getFilesDir(),
                    "BleLog.txt");

            try {

                // Clears the existing logcat buffer, then writes logcat output with timestamps
                // into BleLog.txt in the app files directory.
                Runtime.getRuntime().exec(

                new String[] { "logcat", "-c"

                });

                Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-f",
                        logfile.getAbsolutePath() });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BleHelper()
    {

    }

    /**
     * Get the singleton object of this class..
     * 
     * If the instance is initialized, the function returns the created
     * instance, otherwise, creates a new one and return.
     * 
     * @return a instance of BleHelper.
     */
    public static BleHelper getInstance()
    {
        if (instance == null) {
            instance = new BleHelper();
        }

        return instance;
    }

    /**
     * Set the Android context to the BleHelper, basically you must set
     * Android application context, and call this function in the onCreate
     * function of the main activity. DO NOT call this at any Activity by
     * passing "this" parameter.
     * 
     * @param context
     *            -the Android application context. If context don't set,
     *            BleHelper does nothing.
     * @return true succeeded in setting context; false failed
     */
    public boolean setApplicationContext(Context context) {
        boolean res = false;

        //
        // context is set once.
        //
        if (this.context == null) {
            Log.i(TAG, "set application context");
            res = true;

            // The application context is stored so the singleton never holds an Activity. The wake
            // lock and library are created only on this first call, and later calls return false.
            this.context = context.getApplicationContext();
            // init library interface.
            mercury = Mercury.getInstance(context);
            setupCallbacks();

            setupLogFile(enableBleLog);

            // get power manager
            PowerManager powerMgr = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);

            // get wake lock.
            wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());

            // When no scanned name is stored or connected yet, it is filled from bonded devices
            // whose name contains the product name.
            if (getScannedName(DeviceCategory.MERCURY).isEmpty()) {
                updateScannedName(DeviceCategory.MERCURY);
            }

            EpoProcessor.updateEpoNotification(context);
        }

        return res;
    }

    /**
     * If ble connection is connected, this function will return true.
     * 
     * @return return true if device was connected, otherwise, return false.
     */
    public boolean isDeviceConnected()
    {

        return state.status == State.Status.CONNECT;
    }

    @Nullable
    private String getResourceString(int id) {
        return context == null ? null : context.getString(id);
    }

    private DeviceCategory category = null;

    private class ConnectionFailCounter {
        private static final int MAX_CONTINUES_FAIL_COUNT = 5;
        private static final int MAX_CONN_TERMINATE_LOCAL_HOST_COUNT = 3;
        /**
         * GATT status codes reported in the error message. Statuses other than these three are not
         * counted.
         */
        final int GATT_ERROR = 133;
        final int GATT_CONN_TERMINATE_LOCAL_HOST = 22;
        final int CONN_FAIL_ESTABLISH = 66;
        int gattErrorCount = 0;
        int gattConnTerminateLocalHost = 0;
        int connFailEstablish = 0;

        private ConnectionFailCounter() {
        }

        int getTotalFailCount() {
            int sum = gattErrorCount + gattConnTerminateLocalHost + connFailEstablish;
            return sum;
        }

        int getGattConnTerminateLocalHost() {
            return gattConnTerminateLocalHost;
        }

        void addCounter(int status) {
            switch (status) {
                case GATT_ERROR:
                    gattErrorCount += 1;
                    break;
                case GATT_CONN_TERMINATE_LOCAL_HOST:
                    gattConnTerminateLocalHost += 1;
                    break;
                case CONN_FAIL_ESTABLISH:
                    connFailEstablish += 1;
                    break;
            }
        }

        /**
         * Reset all fail counts.
         */
        public void reset() {
            gattErrorCount = 0;
            gattConnTerminateLocalHost = 0;
            connFailEstablish = 0;
        }
    }

    private ConnectionFailCounter connectionFailCounter = new ConnectionFailCounter();

    private QuanotraBLEStateChangeCallback bleStateCallback = new QuanotraBLEStateChangeCallback()
    {
        @Override
        public void onConnectionStateChange(SampleGattAttributes.EConnectStatus status, Error err) {

            Log.i(TAG, "connection changed, status = " + status + ", error = " + err);
            Foreground foreground = Foreground.get();
            if (foreground != null) {
                // The reconnect wait is reset when the last helper result was a successful connect
                // or the app is in the foreground. Otherwise, while in the background, each state
                // change lengthens the wait.
                if (Helper.result == HandleResult.CONNECT_DEVICE_SUCCESS || !foreground.isBackground()) {
                    ConnectDeviceHelper.resetWaitTime();
                } else {
                    ConnectDeviceHelper.increaseWaitTime();
                }
            }

            if (status == SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED) {

                BleHelper.this.checkError(err);

                // The previous state is kept so the reconnect rule can tell a disconnect during a
                // scan from a real link loss.
                State oldState = state;
                // The disconnect is applied even when checkError already moved the state for the
                // error, so the final state is always the disconnect result.
                state = state.processState(new DisconnectState(
                        BleHelper.this));
                state.unsetEngaged();
                isUnderConnecting = false;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                broadcastConnection();
                SyncDeviceService.setAvailable(false);
                // Forces any running sync processors to stop, because the link they use is gone.
                SyncProcessorBase.setForeStop(true);

                // Auto-reconnect is skipped after a scan, after a user-requested disconnect, and
                // while the device search screen is showing.
                if (oldState.status != State.Status.SCAN
                        && !(isManualDisconnect)
                        && !SearchingDeviceActivity.isForeground
                        ) {

                    // A pending abnormal hint takes priority and is consumed here. Only when there
                    // is none is the write-descriptor timeout counted.
                    if (BleHelper.needShowAbnormalHint) {
                        BleHelper.this.displayBtAbnormal();
                        BleHelper.needShowAbnormalHint = false;
                    } else {
                        if (TimerController.timeoutReason == TimerController.TimeoutReason.WRITE_DESCRIPTOR_TIMEOUT) {
                            serviceTimeout();
                        }
                    }

                    if (!isFireReOpenAdapter(status, err) && !SearchingDeviceActivity.isForeground) {
                        connectLatest();
                    }
                }

            } else if (status == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {

                notifyServiceTimeoutCount = 0;

                // when connected clear counter
                connectionFailCounter.reset();
                // A connect that completes after the scan was aborted is dropped at once. The
                // manual flag is then cleared so later link losses reconnect again.
                if (state.status == State.Status.SCAN_ABORT) {
                    disconnectDevice();
                    isManualDisconnect = false;
                }

            } else if (status == SampleGattAttributes.EConnectStatus.STATE_PAIRING) {

                Intent intent = new Intent(PAIRING_ACTION);
                context.sendBroadcast(intent);

            }
        }
    };

    private State state = new DisconnectState(this);
    private Map<BluetoothDevice, Integer> deviceList = new HashMap<BluetoothDevice, Integer>();
    private QuanotraBleDevice connectedDevice = null;

    private boolean hasSendDisconnectBroadcast = false;

    /**
     * Returns true when err is non-null. On error the state moves to its error state, and the
     * transferring and engaged flags are cleared so new requests are not blocked.
     */
    private boolean checkError(Error err) {
        boolean res = false;

        if (err != null) {
            res = true;

            state = state.processError(err);
            state.setFileTransferring(false);
            state.unsetEngaged();

        }

        return res;
    }

    /**
     * Used to scan devices. The scanned device list will be returned via the
     * Callback function.
     * 
     * The function takes about 10 seconds to retrieve the result.
     * 
     * @param category
     *            -Mercury device category.
     * @param callback
     *            -callback function to get the scanned devices.
     * @return true if scaning started.
     */
    public boolean scan(DeviceCategory category, final ScannedCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "scan start");

        this.category = category;

        if (deviceList == null) {
            deviceList = new HashMap<BluetoothDevice, Integer>();
        } else {
            // remove all device because new scanned device list will be
            // returned.
            deviceList.clear();
        }

        ScanDeviceCallback devicecallback = new ScanDeviceCallback()
        {

            @Override
            public void didScanDevice(Error err, Map<BluetoothDevice, Integer> devices) {

                checkError(err);

                // Replaces the cleared map with the library's result, which getNearbyDevice then
                // reads.
                BleHelper.this.deviceList = devices;
                callback.onScannedDevice(err, devices);

                SyncDeviceService.setAvailable(true);
            }

        };
        // Syncing is disabled for the whole scan and re-enabled in the scan result callback.
        SyncDeviceService.setAvailable(false);
        if (mercury != null) {

            state = new ScanState(BleHelper.this);
            // Scan duration in milliseconds (10 seconds).
            mercury.scan(10000, devicecallback);

        }

        return res;
    }

    public void stopScan() {
        if (mercury != null) {
            mercury.stopScan();
        }
    }

    public void abortConnecting(boolean isScanAbort) {
        Log.i(TAG, "abort connecting progress");
        isUnderConnecting = false;
        if (mercury != null) {
            mercury.abortConnecting();
        }
        // Marks the link loss as intentional so the state callback does not reconnect.
        isManualDisconnect = true;
        if (ConnectDeviceHelper.handler != null) {
            ConnectDeviceHelper.handler.removeCallbacksAndMessages(null);
        }
        if (isScanAbort) {
            state = new AbortScanStatus(this);
        }
    }

    /**
     * Disconnect mercury device. If the device is not connected, the current
     * connecting progress is aborted instead.
     * 
     * @return true if mercury under disconnecting; otherwise, return false.
     */
    public synchronized boolean disconnectDevice()
    {
        boolean res = false;

        Log.i(TAG, "disconnect device");

        if (connectedDevice != null) {
            connectedDevice = null;
        }
        isManualDisconnect = true;

        // When not connected there is no link to close, so only the pending connection attempt is
        // cancelled and false is returned.
        if (state.status != State.Status.CONNECT) {
            abortConnecting(false);
        } else {
            SyncProcessorBase.setForeStop(true);
            if (state.isFileTransferring()) {
                state.setFileTransferring(false);
            }

            mercury.disconnect(new QuanotraDidDisconnectCallback()
            {
                @Override
                public void didDisconnectFromWristBand(QuanotraBleDevice device, Error err) {
                    checkError(err);

                    state = state
                            .processState(new DisconnectState(
                                    BleHelper.this));
                    state.unsetEngaged();
                }

            });

            /*
             * While the device is disconnected, Android is allowed to sleep.
             */
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            res = true;
        }

        return res;
    }

    public boolean connect(final String address, final ConnectedCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "connect to: " + address + ", state = " + state.status.toString());

        isUnderConnecting = true;

        QuanotraDidConnectCallback connectCallback = new QuanotraDidConnectCallback()
        {
            @Override
            public void didConnectToWristBand(QuanotraBleDevice device, Error err) {

                isUnderConnecting = false;
                if (!checkError(err)) {

                    connectedDevice = device;
                    // The address is saved only after a successful connect, and only for the
                    // MERCURY category, by writeLastConnectedDevice.
                    BleHelper.this.writeLastConnectedDevice(address);
                    state = state.processState(new ConnectState(BleHelper.this));
                    state.unsetEngaged();
                    // The wake lock is acquired on each successful connect. It is released in
                    // disconnectDevice or on link loss only if it is held.
                    wakeLock.acquire();

                }

                // an "already connected" error is not reported to the caller
                if (err == null || !QuanotraError.ERROR_ALREADY_CONNECTED.toString().equals(err.getMessage())) {
                    callback.onConnectedDevice(err, null);
                }

            }
        };

        mercury.connect(address, connectCallback, bleStateCallback);

        return res;
    }
    
    /**
     * Get BluetoothAdapter form context.
     * 
     * The default way to get Bluetooth adapter:
     * BluetoothAdapter.getDefaultAdapter();
     * 
     * There is still a way to retrive Bluetooth adapter
     * BluetoothManager.getAdapter().
     * 
     * The BluetoothManager.getAdapter() function is dependent on API >= 18
     */
    public BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter adapter = null;

        if (Build.VERSION.SDK_INT >= 18) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();
        } else {
            // this code is only called when api below 18.
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter;
    }

    public String getLastMercuryAddress() {
        String mercuryAddress = null;
        if (context != null) {
            SharedPreferences bleSetting = context.getSharedPreferences(
                    context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
            String key = context
                    .getString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_ADDRESS);

            mercuryAddress = bleSetting.getString(key, null);
        }

        return mercuryAddress;
    }

    /**
     * connect to last time paired mercury device. mercury MAC address will be
     * saved after paired with new mercury device.
     * 
     * @return true if connecting, otherwise return false.
     */
    public boolean connectLatest()
    {

        boolean connecting = false;

        // The isUnderConnecting guard stops a second reconnect chain from starting while one is
        // running. The flag is cleared in onFinish, abortConnecting, or the disconnect callback.
        if (context != null && !isUnderConnecting) {
            isUnderConnecting = true;
            isManualDisconnect = false;

            String mercuryMAC = getLastMercuryAddress();

            Log.i(TAG, "latest connected mercury address = " + mercuryMAC);

            // With no saved address there is nothing to connect to, so only the disconnected
            // status is broadcast.
            if (mercuryMAC == null) {

                broadcastConnection();

            } else {
                // Refreshes the stored product from a local device.fit, if one exists, before
                // deciding whether it must be fetched.
                updateDeviceInfo();

                if (category == null || category == DeviceCategory.NONE) {
                    category = DeviceCategory.MERCURY;
                }

                //
                // initialize callback structure.
                //

                Helper.Callback callback = new Helper.Callback()
                {
                    @Override
                    public void onFinish(boolean result) {
                        // Clearing finalHandler marks the sync chain as finished.
                        // fetchTodayMonitoringFile only runs while finalHandler is null.
                        connectDeviceHandler = null;
                        isUnderConnecting = false;

                        finalHandler = null;

                        BleHelper.this.broadcastConnection();
                        if (!result) {
                            state = state.processState(new DisconnectState(
                                    BleHelper.this));
                            state.unsetEngaged();
                        }
                    }
                };

                finalHandler = new FinalHelper(null, callback);

                FetchDeviceHelper fetchDeviceHandler = new FetchDeviceHelper(finalHandler, this, MyParameters
                        .getInstance().getDataCenter());

                //
                // initialize Helper structure.
                //
                SetDateTimeHelper setDateHandler;
                
                // The chain runs connect, then set date/time, then (only when no product is
                // stored) fetch device.fit, then the final step.
                if (this.getDeviceProduct(category).length() <= 0 ){
                    // need to fetch device.fit, because of it had not been downloaded.
                    setDateHandler = new SetDateTimeHelper(fetchDeviceHandler, this);
                } else {
                    // device.fit is downloaded, no need to download it.
                    setDateHandler = new SetDateTimeHelper(finalHandler, this);
                }

                connectDeviceHandler = new ConnectDeviceHelper(setDateHandler, this, mercuryMAC);

                //
                // start process.
                //
                connectDeviceHandler.handle();
                connecting = true;

            } // if(mercuryMAC == null)
        }

        return connecting;
    }

    private BluetoothDevice getNearbyDevice()
    {
        BluetoothDevice nearbyDevice = null;
        if (deviceList.size() > 0) {

            // Starting at 0 alone would never pick a device, since RSSI values are normally
            // negative. That is why the null check also selects the first entry.
            Integer rssiCompareDevice = 0;

            /*
             * find the device who got the largest RSSI. *
             */
            for (BluetoothDevice device : deviceList.keySet()) {
                // set nearbyDevice to the first element.
                if (nearbyDevice == null || deviceList.get(device) > rssiCompareDevice) {

                    nearbyDevice = device;
                    rssiCompareDevice = deviceList.get(device);
                }
            }

        }

        return nearbyDevice;
    }

    /**
     * get device identify of nearby device.
     * 
     * @return device identify of nearby device.
     */
    public long getNearbyDeviceIdentify()
    {
        BluetoothDevice nearbyDevice = getNearbyDevice();

        // Returns -1 when no device has been scanned.
        long identify = nearbyDevice != null ? mercury.getDeviceIdentify(nearbyDevice
                .getAddress()) : -1;

        return identify;
    }

    /**
     * get device MAC address of nearby device.
     * 
     * @return device MAC address
     */
    public String getNearbyDeviceAddress()
    {

        BluetoothDevice nearbyDevice = getNearbyDevice();
        String address = nearbyDevice != null ? nearbyDevice.getAddress() : null;
        return address;
    }

    public boolean connectNearbyDevice(ConnectedCallback callback)
    {
        boolean res = false;

        BluetoothDevice nearbyDevice = getNearbyDevice();
        if (nearbyDevice != null) {

            isManualDisconnect = false;
            res = connect(nearbyDevice.getAddress(), callback);
        }

        return res;
    }

    //
    // fetch device & file function.
    //
    private GetFileListCallback generateGetFileListCallback(final FetchFileListCallback callback) {

        return new GetFileListCallback()
        {
            @Override
            public void didGetFileList(Error err, List<FileInfo> fileinfo) {
                checkError(err);
                state.unsetEngaged();
                state = state.processState(new GetFileListState(
                        BleHelper.this));
                state.setFileTransferring(false);
                callback.onGotFileList(err, fileinfo);
            }
        };

    }

    private boolean fetchFileList(FileType fileType, FetchFileListCallback callback) {
        boolean res = true;

        // Only one file transfer runs at a time. The flag is set before the request and cleared in
        // the library callback.
        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);

            GetFileListCallback getFileListCallback = generateGetFileListCallback(callback);

            switch (fileType) {
                case WORKOUT:
                    mercury.getWorkoutFileList(getFileListCallback);
                    break;

                case ACTIVITY:
                    mercury.getActivityFileList(getFileListCallback);
                    break;

                case MONITOR:
                    mercury.getMonitoringFileList(getFileListCallback);
                    break;

                case SLEEP:
                    mercury.getSleepFileList(getFileListCallback);
                    break;
            }
        }

        return res;
    }

    /**
     * To get the list of the workout file.
     * 
     * @return true if it is not file other fetching, otherwise false.
     */
    public boolean fetchWorkoutFileList(FetchFileListCallback callback)
    {
        Log.i(TAG, "fetch workout file list");

        return fetchFileList(FileType.WORKOUT, callback);
    }

    /**
     * To get the list of the activity file.
     * 
     * @return true if it is not file other fetching, otherwise false.
     */
    public boolean fetchActivityFileList(FetchFileListCallback callback)
    {
        Log.i(TAG, "fetch activity file list");

        return fetchFileList(FileType.ACTIVITY, callback);
    }

    /**
     * To get the list of the sleep file.
     * 
     * @return true if it is not file other fetching, otherwise false.
     */
    public boolean fetchSleepFileList(FetchFileListCallback callback)
    {
        Log.i(TAG, "fetch sleep file list");

        return fetchFileList(FileType.SLEEP, callback);
    }

    /**
     * To get the list of the monitor file.
     * 
     * @return true if it is not file other fetching, otherwise false.
     */
    public boolean fetchMonitoringFileList(FetchFileListCallback callback)
    {
        Log.i(TAG, "fetch monitoring file list");

        return fetchFileList(FileType.MONITOR, callback);
    }


    private GetFileCallback generateGetFileCallback(final FetchFileCallback callback) {

        return new GetFileCallback()
        {
            @Override
            public void didGetFile(Error err, int progress, InputStream is, long crc) {

                if (!checkError(err)) {
                    State fileProgressState = new FileProgressState(
                            BleHelper.this);
                    // The stream is treated as complete only at 100% progress with a non-null
                    // stream. Smaller progress values only move the state to file progress.
                    if (progress >= 100 && is != null) {
                        fileProgressState = new GetFileState(BleHelper.this);
                    }

                    state = state.processState(fileProgressState);
                    // The transferring flag is cleared on every progress callback, not only the
                    // final one. On error, checkError clears it instead.
                    state.setFileTransferring(false);
                }

                callback.onGotFile(err, progress, is, crc);
            }
        };
    }

    /**
     * fetch command interface of setting.fit file. The request is not sent
     * while another file is transferring.
     * 
     * @param callback
     *            -callback to get setting file.
     * @return true, if the request was sent; false if other file is transferring.
     */
    public boolean fetchSettingFile(FetchFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "fetch settings file");

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);

            GetFileCallback getFileCallback = generateGetFileCallback(callback);

            mercury.getSettingFile(getFileCallback);
        }

        return res;
    }

    /**
     * fetch command interface of activity file. The request is not sent while
     * another file is transferring.
     * 
     * @param callback
     *            -callback to get activity file.
     * @return true, if the request was sent; false if other file is transferring.
     */
    public boolean fetchActivityFile(String filename, FetchFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "fetch activity file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);
            GetFileCallback getFileCallback = generateGetFileCallback(callback);

            mercury.getActivityFile(filename, getFileCallback);
        }

        return res;
    }

    /**
     * fetch command interface of sleep file. The request is not sent while
     * another file is transferring.
     * 
     * @param callback
     *            -callback to get sleep file.
     * @return true, if the request was sent; false if other file is transferring.
     */
    public boolean fetchSleepFile(String filename, FetchFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "fetch sleep file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);
            GetFileCallback getFileCallback = generateGetFileCallback(callback);

            mercury.getSleepFile(filename, getFileCallback);

        }

        return res;
    }

    /**
     * fetch command interface of monitoring file. The request is not sent
     * while another file is transferring.
     * 
     * @param callback
     *            -callback to get monitoring file.
     * @return true, if the request was sent; false if other file is transferring.
     */
    public boolean fetchMonitoringFile(String filename, FetchFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "fetch monitoring file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);
            GetFileCallback getFileCallback = generateGetFileCallback(callback);
            mercury.getMonitoringFile(filename, getFileCallback);

        } // if(state == FileSyncing)

        return res;
    }

    /**
     * fetch today monitoring file.
     */
    public void fetchTodayMonitoringFile() {
        // Runs only when connected and no reconnect or sync chain (finalHandler) is active.
        // Otherwise the failure is broadcast at once so listeners are not left waiting.
        if (finalHandler == null && getInstance().isDeviceConnected()) {  // device is connected and not syncing device
            // initialize callback structure.
            Helper.Callback callback = new Helper.Callback()
            {
                @Override
                public void onFinish(boolean result) {

                    Intent intent = new Intent(BROADCAST_ACTION);
                    intent.putExtra(FETCH_TODAY_MONITORING, result);
                    context.sendBroadcast(intent);
                    // Re-enables syncing after the today-monitoring fetch, whatever its result.
                    SyncProcessorBase.setForeStop(false);
                    SyncDeviceService.setAvailable(true);
                }
            };
            FinalHelper todayFinalHandler = new FinalHelper(null, callback);
            FetchTodayMonitorHelper fetchTodayMonitorHandler = new FetchTodayMonitorHelper(
                    todayFinalHandler, this, MyParameters.getInstance()
                    .getDataCenter());

            fetchTodayMonitorHandler.handle();
        } else {
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(FETCH_TODAY_MONITORING, false);
            context.sendBroadcast(intent);
        }
    }

    /**
     * fetch command interface of device.fit file. The request is not sent
     * while another file is transferring.
     * 
     * @param callback
     *            -callback to get device.fit file from device.
     * @return true, if the request was sent; false if other file is transferring.
     */
    public boolean fetchDeviceFile(FetchFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "fetch device.fit");

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);
            GetFileCallback getFileCallback = generateGetFileCallback(callback);

            mercury.getDeviceFile(getFileCallback);
            // Activity class and heart rate broadcasts stay suppressed until the first device.fit
            // fetch request. The flag is never cleared afterwards.
            canSendActivityClassChanged = true;
        }

        return res;
    }

    //
    // push function, goal, workout and setting.
    //
    private SetFileCallback generateSetFileCallback(final PushedFileCallback callback) {

        return new SetFileCallback()
        {
            @Override
            public void didSetFile(Error err, int progress) {
                if (!checkError(err)) {
                    State fileProgressState = new FileProgressState(
                            BleHelper.this);
                    // Progress of 100 or more marks the push as complete.
                    if (progress >= 100) {
                        fileProgressState = new SetFileState(BleHelper.this);
                    }

                    state = state.processState(fileProgressState);

                    state.setFileTransferring(false);
                }

                callback.onPushedFile(err, progress);
            }
        };
    }

    private boolean isFileExists(File file) {
        boolean res = false;

        if (file.exists()) {
            res = file.isFile();
        }

        return res;
    }

    /**
     * Returns false without calling the library when the path is missing, is a directory, or
     * another transfer is running. In those cases the callback never fires.
     */
    private boolean pushFile(String filePath, com.quanotra.ble.mercury.file.FileType type,
            PushedFileCallback callback) {
        boolean res = false;
        Log.i(TAG, "push file : " + filePath);
        File file = new File(filePath);
        if (!isFileExists(file)) {
            Log.i(TAG, "file does not exists");
        } else if (state.isFileTransferring()) {
            Log.i(TAG, "some file is under transferring");
        } else {

            state.setFileTransferring(true);

            SetFileCallback setFilCallback = generateSetFileCallback(callback);

            res = mercury.setFile(file, type, setFilCallback);
        }

        return res;
    }

    /**
     * Push setting.fit file. This function is used to overwrite setting.fit
     * file which was saved in mercury device with the setting file of the
     * current profile.
     * 
     * @param callback
     *            -callback to push setting file successfully or encounter
     *            error.
     * @return true, if the file exists and pushing started.
     */
    public boolean pushSettingFile(PushedFileCallback callback)
    {
        boolean res = true;

        // TODO what happened if "setting.fit" not exists?
        String filePath = CommonDefine.getDataFileRootPath() +
                MyParameters.getInstance().getProfileSettingMgr().getSettingFileName();

        res = pushFile(filePath, com.quanotra.ble.mercury.file.FileType.FIT_SETTING,
                callback);

        return res;
    }

    /**
     * Push goals.fit, located in the data file root path, to the device.
     * 
     * @param callback
     *            -callback to push goals.fit file successfully or encounter
     *            error.
     */
    public boolean pushGoalFile(PushedFileCallback callback)
    {
        boolean res = true;

        // TODO what happened if "goal.fit" not exists?
        String filePath = CommonDefine.getDataFileRootPath() + "goals.fit";

        res = pushFile(filePath, com.quanotra.ble.mercury.file.FileType.FIT_GOAL,
                callback);

        return res;
    }

    /**
     * Push a workout file, located in the WRK folder of the data file root
     * path, to the device.
     * 
     * @param workoutFileName
     *            -workout file name
     * @param callback
     *            -callback to push workout.fit file successfully or encounter
     *            error.
     */
    public boolean pushWorkoutFile(String workoutFileName, PushedFileCallback callback)
    {
        boolean res;

        String filePath = CommonDefine.getDataFileRootPath()
                + "WRK" + File.separator
                + workoutFileName;

        res = pushFile(filePath, com.quanotra.ble.mercury.file.FileType.FIT_WORKOUT,
                callback);

        return res;
    }

    public boolean pushGpsEphemeris(PushedFileCallback callback)
    {
        boolean res = true;

        // TODO what happened if "EPO.DAT" not exists?
        String filePath = CommonDefine.getDataFileRootPath() + "EPO.DAT";

        res = pushFile(filePath, com.quanotra.ble.mercury.file.FileType.GPS_EPHEMERIS,
                callback);

        return res;

    }

    //
    // delete File function, including workout, active, sleep monitor.
    //

    private DeleteFileCallback generateDeleteCallback(final DeleteDeviceFileCallback callback) {

        DeleteFileCallback deleteFileCallback = new DeleteFileCallback()
        {
            @Override
            public void didDeleteFile(Error err) {

                // Both success and error clear the transferring flag, so a failed delete does not
                // block later transfers.
                state = err == null ? state.processState(new DeleteFileState(
                        BleHelper.this)) : state.processError(err);

                state.setFileTransferring(false);

                callback.onDeletedFile(err);
            }
        };
        return deleteFileCallback;
    }

    /**
     * This function used to delete workout data.
     * 
     * @param filename
     *            - the file name intended to delete.
     * @param callback
     *            -callback to delete workout file successfully or encounter
     *            error.
     * 
     * @return false if other file is transferring, otherwise, return true.
     */
    public boolean deleteWorkout(String filename, DeleteDeviceFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "delete workout file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {

            state.setFileTransferring(true);
            DeleteFileCallback deleteFileCallback = generateDeleteCallback(callback);

            mercury.deleteWorkoutFile(filename, deleteFileCallback);

        } // if(state==FileSyncing){

        return res;
    }

    /**
     * This function used to delete active data.
     * 
     * @param filename
     *            - the file name intended to delete.
     * @param callback
     *            -callback to delete active file successfully or encounter
     *            error.
     * 
     * @return false if other file is transferring, otherwise, return true.
     */
    public boolean deleteActivity(String filename, DeleteDeviceFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "delete activity file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);

            DeleteFileCallback deleteFileCallback = generateDeleteCallback(callback);

            mercury.deleteActivityFile(filename, deleteFileCallback);

        } // if(state==FileSyncing){

        return res;
    }

    /**
     * This function used to delete monitoring data.
     * 
     * @param filename
     *            - the file name intended to delete.
     * @param callback
     *            -callback to delete active file successfully or encounter
     *            error.
     * 
     * @return false if other file is transferring, otherwise, return true.
     */
    public boolean deleteMonitoring(String filename, DeleteDeviceFileCallback callback)
    {

        boolean res = true;

        Log.i(TAG, "delete monitoring file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);

            DeleteFileCallback deleteFileCallback = generateDeleteCallback(callback);

            mercury.deleteMonitoringFile(filename, deleteFileCallback);

        } // if(state==FileSyncing){

        return res;
    }

    /**
     * This function used to delete sleep data.
     * 
     * @param filename
     *            - the file name intended to delete.
     * @param callback
     *            -callback to delete sleep file successfully or encounter
     *            error.
     * 
     * @return false if other file is transferring, otherwise, return true.
     */
    public boolean deleteSleep(String filename, DeleteDeviceFileCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "delete sleep file : " + filename);

        if (state.isFileTransferring()) {
            res = false;
        } else {
            state.setFileTransferring(true);

            DeleteFileCallback deleteFileCallback = generateDeleteCallback(callback);

            mercury.deleteSleepFile(filename, deleteFileCallback);

        } // if(state==FileSyncing){

        return res;
    }

    /**
     * set mercury Instantaneous availability. If set to true, it means the set
     * up activity such as running, the instantaneous data can be synced.
     * 
     * @param isActive
     *            -set instantaneous availability, true means start this part
     *            function, false means stop this part function.
     * 
     * @return if true, set instantaneous command set successfully, otherwise
     *         false.
     */
    public boolean setInstantaneousAvailability(boolean isActive,
                                                final FetchInstantaneousCallback callback)
    {
        boolean res = false;

        Log.i(TAG, "set instantaneous data available: " + isActive);

        if (isDeviceConnected()) {
            InstantaneousCallback instantaneousCallback = new InstantaneousCallback()
            {
                @Override
                public void onInstantaneousData(Error err, InstantaneousData data) {
                    state = err == null ? state.processState(new InstanteousState(
                            BleHelper.this)) : state.processError(err);

                    callback.onGotInstantaneous(data);
                }
            };

            if (isActive) {

                // Enabling when already active returns true without calling the library again, so
                // no second listener is registered.
                if (state.isInstantaneous()) {
                    return true;
                }

                state.setInstantaneous(true);

            } else {
                state.setInstantaneous(false);
            }

            mercury.setInstantaneousAvailability(isActive, instantaneousCallback);

            res = true;

        } // if(isDeviceConnected())

        return res;
    }

    /**
     * Apply date and time phone set to mercury device.
     * 
     * @param callback
     *            -callback to set device date and time successfully or
     *            encounter error.
     * 
     * @return true when the request was sent.
     */
    public boolean setDateTime(Date date, final QuanotraSetInfoCallback callback)
    {
        boolean res = true;

        Log.i(TAG, "set date : " + date);

        final QuanotraSetInfoCallback quanotraSetInfoCallback = new QuanotraSetInfoCallback()
        {
            @Override
            public void didReceiveSetInfoFeedback(Error err) {
                Log.i(TAG, "unset engaged");

                state.unsetEngaged();
                callback.didReceiveSetInfoFeedback(err);
            }
        };

        mercury.updateDateTime(date, TimeZone.getDefault(), true, false, quanotraSetInfoCallback);

        return res;
    }

    public void requestGpsEphemerisTime(GpsEphemerisTimeCallback callback) {
        Log.i(TAG, "request GPS ephemeris time");
        mercury.getGpsEphemerisTime(callback);
    }

    /**
     * Applying notification content to mercury device.
     *
     * @param packageContent
     *            -The notification content applied to mercury device
     * @param fetchNotificationCallback
     *            -callback called when the notification push is finished.
     */
    private void setNotification(final PackageContent packageContent,
                                 final FetchNotificationCallback fetchNotificationCallback) {

        Log.i(TAG, "set notification");

        final NotificationCallback callback = new NotificationCallback()
        {
            @Override
            public void didSetNotification(Error err) {

                fetchNotificationCallback.onGotNotification();
            }
        };
        NotificationContent content = new NotificationContent();
        content.event = EventId.ADD; // add message
        content.flag = EventFlag.SILENT; // set to silent
        content.category = packageContent.category;
        content.count = packageContent.count;
        content.uid = packageContent.uid;
        content.appId = packageContent.appId;
        content.title = (packageContent.title != null) ? packageContent.title : "";
        content.message = (packageContent.message != null) ? packageContent.message : "";
        content.date = packageContent.date;

        if (mercury != null) {
            mercury.setNotification(content, callback);
        }

    }

    public void pushNotification(PackageContent packageContent) {
        FetchNotificationCallback fetchNotificationCallback = new FetchNotificationCallback()
        {
            @Override
            public void onGotNotification() {

            }
        };

        setNotification(packageContent, fetchNotificationCallback);
    }

    public void broadcastConnection() {
        if (isDeviceConnected()) {
            Log.i(TAG, "broadcastConnection : " + isDeviceConnected());
            hasSendDisconnectBroadcast = false;
            SyncDeviceService.setAvailable(true);
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(CONNECTED_MESSAGE, CONNECT_SUCCESS);
            context.sendBroadcast(intent);
        } else {
            // The disconnect broadcast goes out once per connection loss. Repeats go only to the
            // search screen's action until the next connect resets the flag.
            if (!hasSendDisconnectBroadcast) {
                Log.i(TAG, "broadcastConnection : " + isDeviceConnected());
                hasSendDisconnectBroadcast = true;
                SyncDeviceService.setAvailable(false);
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(CONNECTED_MESSAGE, DISCONNECT);
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("com.mio.mih.SearchingDeviceActivity.MESSAGE");
                intent.putExtra(CONNECTED_MESSAGE, DISCONNECT);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Set Gps Ephemeris time.
     *
     * @param gpsEphemerisTime
     *            -the available epo time
     */
    public void setGpsEphemerisTime(GpsEphemerisTime gpsEphemerisTime) {
        this.gpsEphemerisTime = gpsEphemerisTime;
    }

    /**
     * Get previous updated Gps Ephemeris time.
     *
     * @return previous updated Gps Ephemeris time.
     */
    public GpsEphemerisTime getGpsEphemerisTime() {
        return this.gpsEphemerisTime;
    }

    private void writeLastConnectedDevice(String address) {
        SharedPreferences bleSetting = this.context.getSharedPreferences(
                this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        SharedPreferences.Editor bleSettingEditor = bleSetting.edit();
        String key = null;

        // adding the code below to record mercury address
        if (category == DeviceCategory.MERCURY) {
            key = getResourceString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_ADDRESS);
        }

        if (key != null) {
            bleSettingEditor.putString(key, address);
            bleSettingEditor.apply();
        }

        // The scanned name is saved only when the connected device reports a non-empty name.
        if (connectedDevice != null && connectedDevice.mStrName != null &&
                !connectedDevice.mStrName.isEmpty()) {
            key = getResourceString(R.string.ID_STRING_DEVICE_SCANNED_NAME);
            bleSettingEditor.putString(key, connectedDevice.mStrName);
            bleSettingEditor.apply();
        }

    }

    public void writeLastConnectedDevice() {

        // Requires a connected device. connectedDevice is null after a disconnect.
        writeLastConnectedDevice(connectedDevice.mStrMacAddr);

    }

    /**
     * Forget the last one connected device.
     *
     * @param context
     *            -Android Context instance.
     */
    public void forgetLastConnectedDevice(Context context) {
        if (context != null) {
            String key = context.getResources().getString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_ADDRESS);
            String bleDB = context.getResources().getString(R.string.ID_STRING_BLEHELPER_SETTING_DB);

            SharedPreferences bleSetting = context.getSharedPreferences(
                    bleDB, Context.MODE_PRIVATE);

            SharedPreferences.Editor bleSettingEditor = bleSetting.edit();
            bleSettingEditor.remove(key);
            bleSettingEditor.apply();

        }
    }

    public void removeBond() {

        Log.i(TAG, "remove device from bonded devices");
        if (connectedDevice != null) {
            removeBond(connectedDevice.mStrMacAddr);
        }
    }

    public void removeBond(String macAddress) {

        Log.i(TAG, "remove [" + macAddress + "] device from bonded devices");

        BluetoothAdapter btAdapter = getBluetoothAdapter(context);
        if (btAdapter != null) {

            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {

                if (device.getAddress().equals(macAddress)) {

                    try {
                        // removeBond is not a public BluetoothDevice method, so it is called by
                        // reflection. Failures are only logged.
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Check whether the product of the mercury device.fit has been stored.
     *
     * @return true, the file has been download already.
     */
    public boolean hasDownloadMercuryDeviceFit() {
        String key = getResourceString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_PRODUCT);
        SharedPreferences bleSetting = this.context.getSharedPreferences(
                this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        String product = bleSetting.getString(key, null);
        return (product != null);
    }

    /**
     * If device.fit download fail, this method will be called to clear the device
     * info in the preferences.
     */
    public void clearMercuryDeviceInfo() {
        String key = getResourceString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_PRODUCT);
        SharedPreferences bleSetting = this.context.getSharedPreferences(
                this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
        SharedPreferences.Editor bleSettingEditor = bleSetting.edit();
        bleSettingEditor.remove(key);

        bleSettingEditor.apply();
    }

    public void updateDeviceInfo() {
        String filePath = CommonDefine.getDataFileRootPath() + "device.fit";

        File file = new File(filePath);

        // An empty or missing device.fit is ignored, leaving the stored product unchanged.
        if (file.exists() && file.isFile() && file.length() > 0) {
            Device device = new Device(file);

            SharedPreferences bleSetting = this.context.getSharedPreferences(
                    this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
            SharedPreferences.Editor bleSettingEditor = bleSetting.edit();
            String key = null;

            // record mercury product
            if (category == DeviceCategory.MERCURY) {
                key =
                        getResourceString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_PRODUCT);
            }

            if (key != null) {
                bleSettingEditor.putString(key,
                        String.valueOf(device.getFileIdData().product));
                bleSettingEditor.apply();
            }

            com.quanotra.mih.Controllers.Others.AddNewDevice.Mercury.generateFirmwareList(device);
            com.quanotra.mih.Controllers.Others.AddNewDevice.Mercury.setSendUpdateEmail(false);
        }
    }

    public void updateScannedName(DeviceCategory category) {
        if (category == DeviceCategory.MERCURY) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    String scannedName = device.getName();

                    if (scannedName != null && scannedName.contains(this.context.getString(R.string.COMMON_DEVICE_NAME_MIVIA_RUN))) {

                        SharedPreferences bleSetting = this.context.getSharedPreferences(
                                this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
                        SharedPreferences.Editor bleSettingEditor = bleSetting.edit();

                        String key = null;
                        key = getResourceString(R.string.ID_STRING_DEVICE_SCANNED_NAME);


                        bleSettingEditor.putString(key, scannedName);
                        bleSettingEditor.apply();

                        break;

                    }
                } // for (BluetoothDevice device : pairedDevices)
            } // if (bluetoothAdapter != null)
        } // if ( category == DeviceCategory.MERCURY )
    }

    public String getScannedName(DeviceCategory category) {
        String scannedName = "";
        if (context != null) {
            if (category == DeviceCategory.MERCURY) {
                if (connectedDevice != null && connectedDevice.mStrName != null &&
                        !connectedDevice.mStrName.isEmpty()) {
                    scannedName = connectedDevice.mStrName;
                } else {
                    SharedPreferences bleSetting = this.context.getSharedPreferences(
                            this.context.getString(R.string.ID_STRING_BLEHELPER_SETTING_DB), Context.MODE_PRIVATE);
                    String key = null;

                    key = getResourceString(R.string.ID_STRING_DEVICE_SCANNED_NAME);
                    scannedName = bleSetting.getString(key, scannedName);
                }
            }
        }
        return scannedName;
    }

    public String getDeviceProduct(DeviceCategory category) {
        String productName = "";
        if (category == DeviceCategory.MERCURY && context != null) {
            String bleDB = context.getResources().getString(R.string.ID_STRING_BLEHELPER_SETTING_DB);

            SharedPreferences bleSetting = context.getSharedPreferences(
                    bleDB, Context.MODE_PRIVATE);
            String key = context.getString(R.string.ID_STRING_BLEHELPER_SETTING_MERCURY_PRODUCT);

            productName = bleSetting.getString(key, "");
        }

        return productName;
    }

    public boolean cancelWaitConnection() {
        boolean result = false;

        // Cancels only when a connect helper exists and is not in its wait-to-connect phase.
        // Returns whether a cancel was issued.
        if (connectDeviceHandler != null &&
                !connectDeviceHandler.isWaitToConnect()) {
            connectDeviceHandler.cancel();
            result = true;
        }

        return result;
    }


    public void resetState() {
        state = new DisconnectState(BleHelper.this);
    }

    /**
     * It is used to display dialog to ask the customer to turn off and turn on the
     * bluetooth and try to connect the device again.
     */
    private void displayBtAbnormal() {
        Activity activity = MyParameters.getInstance().getCurrentActivity();
        // Requires a current activity for the dialog builder.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Window window = dialog.getWindow();

        if (window != null) {
            dialog.setCancelable(false);

            window.setContentView(R.layout.dialog_custom_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView dialogTitle = (TextView) window.findViewById(R.id.dialogTitle);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dialogTitle.getLayoutParams();
            // Raises the title's layout weight so it takes more of the dialog height.
            param.weight = 3.0f;

            TextView dialogMessage = (TextView) window.findViewById(R.id.dialogMessage);
            Button positive = (Button) window.findViewById(R.id.dialogPositiveButton);
            Button negative = (Button) window.findViewById(R.id.dialogNegativeButton);

            dialogTitle.setText(R.string.DIALOG_RETRY_CONNECTION);
            dialogMessage.setText(R.string.DIALOG_RETRY_CONNECTION_PROCESS_AGAIN);
            positive.setText(R.string.COMMON_OK);
            negative.setVisibility(View.GONE);
            View separator_negative = window.findViewById(R.id.separator_NegativeButton);
            separator_negative.setVisibility(View.GONE);

            positive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Called on disconnection when the timeout reason is a write descriptor
     * timeout.
     *
     * On the 3rd call, it both shows the alert and changes the timeout reason
     * to NONE.
     */
    private void serviceTimeout() {
        Log.i(TAG, "BT service timeout count = " + notifyServiceTimeoutCount);
        // The count is static and is reset to 0 on every successful connect. The alert therefore
        // needs three timed-out disconnects in a row without a connect between them: counts 0 and
        // 1 increment, and the third call shows the alert.
        if (notifyServiceTimeoutCount == 2) {
            notifyServiceTimeoutCount = 0;
            // Clearing the reason stops later disconnects from counting toward the alert until a
            // new write-descriptor timeout is recorded.
            TimerController.timeoutReason = TimerController.TimeoutReason.NONE;
            displayBtAbnormal();
            needShowAbnormalHint = false;

        }
        else {
            notifyServiceTimeoutCount += 1;
        }
    }

    /**
     * 會由callback 內部的 isFireReOpenAdapter 來判斷繼續連線還是關閉藍芽
     */
    private boolean isFireReOpenAdapter(final SampleGattAttributes.EConnectStatus status, final Error err) {
        // Returns true only when a detect-and-reopen pass was started. The caller then skips
        // connectLatest(), because that pass re-enters bleStateCallback itself once it finishes.
        boolean fire = false;
        if (err != null && !SearchingDeviceActivity.isForeground) {
            String errStr = err.getMessage();
            if (errStr == null) {
                return  false;
            }
            try {
                // The error message is expected to hold a numeric GATT status. A non-numeric
                // message throws NumberFormatException, which is swallowed, so no counter changes
                // and false is returned.
                int error = Integer.valueOf(errStr);
                connectionFailCounter.addCounter(error);
                // Counts add up across all tracked statuses until a connect succeeds. For example,
                // 2 x 133 + 3 x 22 gives a total of 5 and reaches the limit.
                if (connectionFailCounter.getTotalFailCount() >= ConnectionFailCounter.MAX_CONTINUES_FAIL_COUNT) {
                    Log.i(TAG, "Too many continues error");
                    // With 3 or more local-host terminations among the failures, the bond is
                    // removed instead of reopening the adapter, and the counters start over.
                    if (connectionFailCounter.getGattConnTerminateLocalHost() >=
                            ConnectionFailCounter.MAX_CONN_TERMINATE_LOCAL_HOST_COUNT) {
                        removeBond(ConnectDeviceHelper.getDeviceAddress());
                        connectionFailCounter.reset();
                    } else if (!mercury.hasOtherConnectedDevice()) {
                        Log.i(TAG, "No other bluetooth device connected, detect if device near around");
                        mercury.detect(getLastMercuryAddress(), 10000, new DetectCallback()
                        {
                            @Override
                            public void onDetected(String address, boolean detect) {
                                connectionFailCounter.reset();
                                if (detect) {
                                    connectionFailCounter.reset();
                                    mercury.reOpenBleutoothAdapter(new ReOpenAdapterCallback()
                                    {
                                        @Override
                                        public void onFinishOpen() {
                                            Log.i(TAG, "Can detect device, try to turn off and turn on BluetoothAdapter");
                                            // Replays the original disconnect through the state
                                            // callback, which runs the reconnect decision again
                                            // with the counters now reset.
                                            bleStateCallback.onConnectionStateChange(status, err);
                                        }
                                    });
                                } else {
                                    Log.i(TAG, "Cannot detect device, not to turn off BluetoothAdapter");
                                    bleStateCallback.onConnectionStateChange(status, err);
                                }
                            }
                        });
                        fire = true;
                    } else {
                        Log.i(TAG, "Not turn off due to has other Bluetooth device connected");
                    }
                }
            } catch (NumberFormatException e){

            }
        }

        return fire;
    }
}
