/*
 * Drives a BLE wearable as a process-wide singleton: it checks the adapter, scans, detects and
 * connects, then turns each public request into a byte command on one shared CommandQueue.
 * Commands go to one of four GATT characteristics (file transfer, control point, notification or
 * the wearable control channel), and replies come back through the MercuryCallback that each
 * request method first fills with the caller's callback. A CommandWriter started on connect is
 * handed that queue, and every successful characteristic write spawns an OnWriteCommandThread and
 * then calls the queue's lock(false). File pushes, downloads and phone notifications keep state
 * across calls in FileAssistant, packetInterval and a FIFO of notifications, and onDisconnect
 * resets all of it together with the timers and the writer. The static mLastError carries the
 * error of the latest check to whichever callback that request reports to.
 */
package com.quanotra.ble.mercury;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.ble.BleReceiveCallbackBase;
import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraBluetoothConnectionStatus;
import com.quanotra.ble.QuanotraBluetoothDevice;
import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.QuanotraWearable;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.ble.mercury.callback.AbortOperationCallback;
import com.quanotra.ble.mercury.callback.ActivityDataChangeCallback;
import com.quanotra.ble.mercury.callback.DeleteFileCallback;
import com.quanotra.ble.mercury.callback.DetectCallback;
import com.quanotra.ble.mercury.callback.FirmwareVersionCallback;
import com.quanotra.ble.mercury.callback.GetFileCallback;
import com.quanotra.ble.mercury.callback.GetFileListCallback;
import com.quanotra.ble.mercury.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.mercury.callback.InstantaneousCallback;
import com.quanotra.ble.mercury.callback.MercuryCallback;
import com.quanotra.ble.mercury.callback.ReOpenAdapterCallback;
import com.quanotra.ble.mercury.callback.ScanDeviceCallback;
import com.quanotra.ble.mercury.callback.SetFileCallback;
import com.quanotra.ble.mercury.file.FileAssistant;
import com.quanotra.ble.mercury.file.FileName;
import com.quanotra.ble.mercury.file.FilePushErrorPacket;
import com.quanotra.ble.mercury.file.FileType;
import com.quanotra.ble.mercury.notification.NotificationContent;
import com.quanotra.ble.mercury.notification.SourceType;
import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.NotificationAttribute;
import com.quanotra.ble.mercury.packet.Packet;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.wearable.callback.NotificationCallback;
import com.quanotra.callback.QuanotraBLEStateChangeCallback;
import com.quanotra.callback.QuanotraBluetoothDeviceConnectionCallback;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraUUIDCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mercury extends QuanotraWearable{
    private static final String TAG = Mercury.class.getSimpleName();

    /**
     * Set once by getInstance and never replaced, so the Context from the first call is the one
     * every later call uses.
     */
    private static Mercury mIntance = null;

    private static QuanotraBluetoothLe mQuanotraBluetoothLe;

    /**
     * Static and shared by every request: each check resets or overwrites it, and failure paths
     * pass it straight to the caller's callback.
     */
    private static Error mLastError;

    /**
     * Receives the device's replies and holds one slot per request kind; each request method
     * writes its callback into the slot before queueing the command.
     */
    private MercuryCallback mCallback;
    /**
     * Created on each successful connect and terminated by onDisconnect or by the next connect, so
     * at most one is live through this field.
     */
    private CommandWriter mCommandWriter;
    /**
     * Holds only the thread from the most recent successful write; earlier threads are not
     * tracked.
     */
    private Thread onWriteCommandThread;
    private FileAssistant fileAssistant = FileAssistant.getInstance();
    /**
     * FIFO of pending phone notifications. The head is the one being sent and stays queued until
     * sendNextNotificationContent polls it, so peek() always returns the notification in flight.
     */
    private Queue<NotificationContent> mNotificationQueue = new ConcurrentLinkedQueue<>();

    public static UUID ANCS_SERVICE_ID = UUID.fromString(Attributes.MIC_ANCS_SERVICE_UUID);
    public static UUID ANCS_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_ANCS_CHARACTERISTIC_UUID);
    private static UUID CONTROL_POINT_SERVICE_ID = UUID.fromString(Attributes.MIC_CONTROL_POINT_SERVICE_ID);
    public static UUID CONTROL_POINT_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_CONTROL_POINT_CHARACTERISTIC_ID);
    private static UUID FILE_TRANSFER_SERVICE_ID = UUID.fromString(Attributes.MIC_FILE_TRANSFER_SERVICE_ID);
    public static UUID FILE_TRANSFER_CHARACTERISTIC_ID = UUID.fromString(Attributes.MIC_FILE_TRANSFER_CHARACTERISTIC_ID);

    /**
     * Tuning values read only by sendNextFilePacket: when the device-reported interval is under
     * intervalTime, the push pauses delayTime ms every packageCount packets. They are public and
     * static, so a change affects every later push.
     */
    public static int intervalTime = 15;
    public static int packageCount = 50;
    public static int delayTime = 100;
    /**
     * The one queue every request method adds to; clearCommands and onDisconnect empty it.
     */
    private CommandQueue mCommandQueue = new CommandQueue();
    /**
     * Shared by scan and detect: false means a scan or detect is running, and stopScan, stopDetect
     * and the scan timer all read or reset it.
     */
    private boolean isStopScan = true;
    /**
     * Runs on the main looper, so the delayed scan stop fires on the UI thread; stopScan removes
     * every pending runnable on it.
     */
    private Handler scanHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    /**
     * Package-private; callers go through getInstance. The Bluetooth wrapper is given this object,
     * and the assignment goes to a static field, so a second instance would replace it for all of
     * them.
     */
    Mercury(Context context) {
        this.mContext = context;
        this.mCallback = new MercuryCallback(this);
        this.mQuanotraBluetoothLe = new QuanotraBluetoothLe(context, this);
    }

    /**
     * 获取Mercury实例
     */
    public static Mercury getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing callers from each building one.
        if (mIntance == null) {
            synchronized (Mercury.class) {
                if (mIntance == null) {
                    mIntance = new Mercury(context);
                }
            }
        }
        return mIntance;
    }

    public QuanotraBluetoothLe getQuanotraBluetoothLe() {
        return mQuanotraBluetoothLe;
    }

    /**
     * Returns null when the device has no Bluetooth adapter; checkBluetoothAdapter turns that null
     * into ERROR_BT_NOT_SUPPORT.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (mContext != null) {
            return QuanotraBluetoothLe.getBluetoothAdapter(mContext);
        }

        return BluetoothAdapter.getDefaultAdapter();
    }

    private void checkBluetoothAdapter() {
        // Cleared first, so an error left over from an earlier call cannot fail this one.
        mLastError = null;
        BluetoothAdapter mBLEAdapter = getBluetoothAdapter();
        if (mBLEAdapter == null) {
            mLastError = new Error(QuanotraError.ERROR_BT_NOT_SUPPORT.toString());
        } else if (!mBLEAdapter.isEnabled()) {
            mLastError = new Error(QuanotraError.ERROR_BT_DISABLE.toString());
        }
    }

    /**
     * 监听手环数据更新。如果连接上手环后，手环有新的活动数据时，会自动回调此监听函数。
     */
    public void listenActivityDataChange(ActivityDataChangeCallback callback) {
        mCallback.setActivityDataChangeCallback(callback);
    }

    /**
     * Stops the scan after scanPeriod ms unless it has already been stopped; the isStopScan test
     * keeps the timer from stopping a scan twice.
     */
    private void triggerStopScanTimer(int scanPeriod) {
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStopScan) {
                    Mercury.this.stopScan();
                }
            }
        }, scanPeriod);
    }

    private void clearScanResult() {
        mCallback.clearScanList();
    }

    public void clearCommands() {
        mCommandQueue.clear();
    }

    /**
     * BLE方式搜寻外部设备
     *
     * @param scanPeriod BLE搜寻设备时间（毫秒）
     * @param callback   回调函数，回传搜寻结果
     */
    public void scan(int scanPeriod, ScanDeviceCallback callback) {
        // Checks run in order (adapter, then period, then connection state), and the first failure
        // is reported through didScanDevice with a null result.
        checkBluetoothAdapter();

        // This does not return at once; the mLastError test below reports it, and a timeout error
        // here replaces any adapter error set just before.
        if (scanPeriod <= 0) {
            mLastError = new Error(QuanotraError.ERROR_TIMEOUT.toString());
        }

        if (mLastError != null) {
            callback.didScanDevice(mLastError, null);
            return;
        }

        // scanDevice() is called here, and only the status it returns decides whether to go on; an
        // already-connected device makes the scan fail with ERROR_ALREADY_CONNECTED.
        if (mQuanotraBluetoothLe.scanDevice() == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
            mLastError = new Error(QuanotraError.ERROR_ALREADY_CONNECTED.toString());
            callback.didScanDevice(mLastError, null);
            return;
        }

        clearScanResult();

        // Pending commands are dropped before a new scan, so no stale request is written to
        // whatever device is connected next.
        clearCommands();

        mCallback.setScanCallabck(callback);

        // Cleared before the timer is armed, so when the delayed runnable fires it sees a running
        // scan and calls stopScan.
        isStopScan = false;

        triggerStopScanTimer(scanPeriod);
    }

    public void stopScan() {
        Log.i(TAG, "stopScan()");
        isStopScan = true;
        mQuanotraBluetoothLe.stopScanDevice();
        // A null token removes every pending callback and message on scanHandler, including the
        // delayed stop posted by triggerStopScanTimer.
        scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Has no effect unless a scan or detect is marked running. It picks the stop call that matches
     * the scan API for the SDK level, and when isNeedCallback is set it reports a failed
     * detection, onDeviceDetected(null, false).
     */
    public void stopDetect(boolean isNeedCallback) {
        if (!isStopScan) {
            Log.i(TAG, "Stop to detect device");

            int currentSdkVersion = Build.VERSION.SDK_INT;
            int newLeScanVersion = Build.VERSION_CODES.LOLLIPOP;
            if (currentSdkVersion >= newLeScanVersion) {
                mQuanotraBluetoothLe.lollipopStopScan();
            } else {
                mQuanotraBluetoothLe.defaultStopScan();
            }

            isStopScan = true;

            if (isNeedCallback) {
                mCallback.onDeviceDetected(null, false);
            }
        }
    }

    @SuppressLint("NewApi")
    public void detect(String btAddress, int timeout, DetectCallback callback) {
        // on API 23+ detecting requires ACCESS_COARSE_LOCATION to be granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "ACCESS_COARSE_LOCATION not PERMISSION_GRANTED, abort detect");
            // The flag is set to stopped before the caller is told detection failed, so a later
            // stopDetect does nothing.
            isStopScan = true;
            callback.onDetected(null, false);
            return;
        }

        // The callback is registered before detection starts, and the flag is cleared before the
        // timer runs; stopDetect needs the flag cleared to act.
        mCallback.setDetectCallback(callback);
        mQuanotraBluetoothLe.detectDevice(btAddress);
        isStopScan = false;
        TimerController.getInstance().startDetectTimer(this, timeout);
    }

    /**
     * Returns -1 for an address that BluetoothAdapter rejects; otherwise the wrapper's identifier
     * for that address.
     */
    public long getDeviceIdentify(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            return mQuanotraBluetoothLe.getDeviceIdentify(address);
        }

        return -1;
    }

    /**
     * 连接BLE外部设备
     */
    public void connect(String address, QuanotraDidConnectCallback callback, QuanotraBLEStateChangeCallback stateCallback) {
        // Adapter errors go to both callbacks, with the state callback told STATE_DISCONNECTED;
        // later failures (already connected, bad address) go only to didConnectToWristBand.
        checkBluetoothAdapter();

        if (mLastError != null) {
            callback.didConnectToWristBand(null, mLastError);
            stateCallback.onConnectionStateChange(SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED, mLastError);
            return;
        }

        // Each following check runs only while no error has been found, so the first failure
        // decides the reported error.
        if (mLastError == null) {
            if (mQuanotraBluetoothLe.getConnectStatus() == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
                mLastError = new Error(QuanotraError.ERROR_ALREADY_CONNECTED.toString());
            }
        }

        if (mLastError == null) {
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                mLastError = new Error(QuanotraError.ERROR_WRONG_BTADDR.toString());
            }
        }

        if (mLastError != null) {
            callback.didConnectToWristBand(null, mLastError);
            return;
        }

        // A running scan is stopped before connecting, which also cancels the pending scan timer.
        if (mQuanotraBluetoothLe.getConnectStatus() == SampleGattAttributes.EConnectStatus.STATE_SCANING) {
            stopScan();
        }

        // Both callbacks are registered before connect() so the state changes it reports have a
        // target.
        mCallback.setBlStateChangeCallback(stateCallback);
        mCallback.setConnectDeviceCallback(callback);

        // When connect() returns false the connect callback gets ERROR_CONNECT_FAILED and no
        // writer is started.
        if (!mQuanotraBluetoothLe.connect(address)) {
            mLastError = new Error(QuanotraError.ERROR_CONNECT_FAILED.toString());
            callback.didConnectToWristBand(null, mLastError);
        } else {
            // The old writer is terminated before the new one starts, so two writers never run on
            // the same queue from this method.
            if (mCommandWriter != null) {
                mCommandWriter.terminate();
            }
            mCommandWriter = new CommandWriter(mCommandQueue, mQuanotraBluetoothLe, this, mCallback);
            mCommandWriter.start();
        }
    }

    public void connect(String address) {
        QuanotraBluetoothDeviceConnectionCallback m = new QuanotraBluetoothDeviceConnectionCallback() {
            @Override
            public void onConnectStatusChange(QuanotraBluetoothDevice quanotraBluetoothDevice, QuanotraBluetoothConnectionStatus quanotraBluetoothConnectionStatus) {
                if (quanotraBluetoothConnectionStatus == QuanotraBluetoothConnectionStatus.CONNECTED) {
                    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("BleSetting", Context.MODE_PRIVATE);
                    Set<String> connectedDeviceUuidSet = mSharedPreferences.getStringSet("connectedDevice", null);
                    if (connectedDeviceUuidSet == null) {
                        connectedDeviceUuidSet = new HashSet<>();
                    }
                    connectedDeviceUuidSet.clear();

                    // add new device
                    String uuid = quanotraBluetoothDevice.getBluetoothDevice().getAddress();
                    connectedDeviceUuidSet.add(uuid);

                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putStringSet("connectedDevice", connectedDeviceUuidSet);
                    mEditor.apply();

                }
            }
        };
    }

    /**
     * 中断连接BLE外部设备
     */
    public void disconnect(QuanotraDidDisconnectCallback callback) {
        // Every connection state other than disconnected, scanning or connecting falls through to
        // the default case with no error.
        mLastError = null;
        SampleGattAttributes.EConnectStatus status = mQuanotraBluetoothLe.getConnectStatus();
        switch(status) {
            case STATE_DISCONNECTED:
            case STATE_SCANING:
                mLastError = new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
                break;
            case STATE_CONNECTING:
                mLastError = new Error(QuanotraError.ERROR_CONNECTING.toString());
                break;
            default:
                break;
        }

        // The error is reported, yet the method does not return, so cleanup and disconnect(false)
        // still run on every path.
        if (mLastError != null) {
            callback.didDisconnectFromWristBand(null, mLastError);
        }

        // Local state is cleared before the callback is registered and the link is dropped, so
        // commands queued earlier are not written after the disconnect request.
        onDisconnect();
        mCallback.setDisconnectCallback(callback);
        mQuanotraBluetoothLe.disconnect(false);
    }

    /**
     * Same local cleanup as disconnect, then disconnect(false), with no state check and no
     * callback.
     */
    public void abortConnecting() {
        Log.i(TAG, "abort connecting");
        onDisconnect();
        mQuanotraBluetoothLe.disconnect(false);
    }

    /**
     * Clears everything tied to one connection: queued commands, abort and instantaneous timers,
     * the writer thread, the TimerController wait timer, FileAssistant transfer state and pending
     * notifications.
     */
    public void onDisconnect() {
        clearCommands();
        clearAllTimer();
        if (mCommandWriter != null) {
            mCommandWriter.terminate();
            mCommandWriter = null;
        }
        TimerController.getInstance().cancelWaitTimer();
        fileAssistant.resetStatus(); // clear file resource
        mNotificationQueue.clear();
    }

    public synchronized void clearAllTimer(){
        cancelAbortTimer();
        cancelInstantaneousTimer();
    }

    /**
     * Blocks the calling thread; sendNextFilePacket uses it to pace packet bursts. An interrupt is
     * logged and the sleep ends early.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-byte command: [BEGIN_FILE_lIST_DOWNLOAD opcode, file type code]. The reply arrives
     * through the callback registered by the public wrappers below.
     */
    private void getFileList(FileType fileType) {
        byte[] command = new byte[2];
        command[0] = Packet.OpCode.BEGIN_FILE_lIST_DOWNLOAD.getCode();
        command[1] = fileType.getCode();
        mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
    }

    /**
     * Each list variant registers through the same setter and differs only in the file type it
     * sends.
     */
    public void getActivityFileList(GetFileListCallback callback) {
        mCallback.setGetFileListCallback(callback);
        getFileList(FileType.FIT_ACTIVITY);
    }

    public void getMonitoringFileList(GetFileListCallback callback) {
        mCallback.setGetFileListCallback(callback);
        getFileList(FileType.FIT_MONITORING);
    }

    public void getSettingFileList(GetFileListCallback callback) {
        mCallback.setGetFileListCallback(callback);
        getFileList(FileType.FIT_SETTING);
    }

    public void getWorkoutFileList(GetFileListCallback callback) {
        mCallback.setGetFileListCallback(callback);
        getFileList(FileType.FIT_WORKOUT);
    }

    public void getSleepFileList(GetFileListCallback callback) {
        mCallback.setGetFileListCallback(callback);
        getFileList(FileType.FIT_SLEEP);
    }

    /**
     * Builds [BEGIN_FILE_DOWNLOAD opcode, name padded to MAX_FILE_NAME_LENGTH, type code]. Returns
     * false with mLastError set when the name is too long, cannot be encoded, or the fetch stream
     * cannot be set up; nothing is queued in those cases.
     */
    private boolean getFile(FileType type, String name) {
        boolean bRet = false;
        if (name.length() > Attributes.MAX_FILE_NAME_LENGTH) {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            return bRet;
        }

        // Zero-filled, so a name shorter than the maximum is padded with zero bytes; a
        // three-character name fills the first three bytes and the rest stay 0.
        byte[] name_array = new byte[Attributes.MAX_FILE_NAME_LENGTH];
        try {
            byte[] tmp = name.getBytes("US-ASCII");
            System.arraycopy(tmp, 0, name_array, 0,
                    Math.min(tmp.length, name_array.length));
        } catch (UnsupportedEncodingException e) {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            return bRet;
        }

        // One opcode byte, the fixed-width name, and one trailing type byte.
        byte[] command =
                new byte[1 + name_array.length + 1];

        System.arraycopy(name_array, 0, command, 1,
                name_array.length);

        // Earlier transfer state is cleared before a new fetch stream is set up.
        fileAssistant.resetStatus();

        // set fetching file name, so it can be used by a later resume fetch
        if (!fileAssistant.setupFetchStream(name, type, mContext)){
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        } else {
            // The opcode and type are written only on success; on failure nothing is queued.
            command[0] = Packet.OpCode.BEGIN_FILE_DOWNLOAD.getCode();
            command[command.length - 1] = type.getCode();
            mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
            bRet = true;
        }

        return bRet;
    }

    /**
     * The other get*File methods share this pattern: register the callback, start the fetch, and
     * on failure report mLastError with zero size and null data, then clear the callback slot.
     */
    public void getSettingFile(GetFileCallback callback) {
        String fileName = Attributes.DEFAULT_SETTING_FILE_NAME;
        mCallback.setGetFileCallback(callback);
        boolean bRet = getFile(FileType.FIT_SETTING, fileName);
        if (!bRet) {
            callback.didGetFile(mLastError, 0, null, 0);
            mCallback.setGetFileCallback(null);
        }
    }

    public void getDeviceFile(GetFileCallback callback) {
        String fileName = Attributes.DEFAULT_DEVICE_FILE_NAME;
        mCallback.setGetFileCallback(callback);
        boolean bRet = getFile(FileType.FIT_ROOT, fileName);
        if (!bRet) {
            callback.didGetFile(mLastError, 0, null, 0);
            mCallback.setGetFileCallback(null);
        }
    }

    public void getMonitoringFile(String fileName, GetFileCallback callback) {
        mCallback.setGetFileCallback(callback);
        boolean bRet = getFile(FileType.FIT_MONITORING, fileName);
        if (!bRet) {
            callback.didGetFile(mLastError, 0, null, 0);
            mCallback.setGetFileCallback(null);
        }
    }

    public void getSleepFile(String fileName, GetFileCallback callback) {
        mCallback.setGetFileCallback(callback);
        boolean bRet = getFile(FileType.FIT_SLEEP, fileName);
        if (!bRet) {
            callback.didGetFile(mLastError, 0, null, 0);
            mCallback.setGetFileCallback(null);
        }
    }

    public void getActivityFile(String fileName, GetFileCallback callback) {
        mCallback.setGetFileCallback(callback);
        boolean bRet = getFile(FileType.FIT_ACTIVITY, fileName);
        if (!bRet) {
            callback.didGetFile(mLastError, 0, null, 0);
            mCallback.setGetFileCallback(null);
        }
    }

    /*
    * requests the device to resume downloading the last fetched file
     */
    public boolean ResumeRequestDownloadFile() {
        // Builds [RESUME_FILE_DOWNLOAD opcode, 1, padded name, type code] from the name and type
        // kept by the last getFile. Returns false with mLastError set when no fetch name is stored
        // or it cannot be encoded.
        boolean bRet = true;

        String name = fileAssistant.getFetchFileName();
        FileType type = fileAssistant.getFetchFileType();

        if (null == name || name.length() > Attributes.MAX_FILE_NAME_LENGTH) {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            return false;
        }

        // Two header bytes, the fixed-width name, and one trailing type byte.
        byte[] id_array = new byte[2 + Attributes.MAX_FILE_NAME_LENGTH + 1];
        byte[] name_array = new byte[Attributes.MAX_FILE_NAME_LENGTH];
        try {
            byte[] tmp = name.getBytes("US-ASCII");
            System.arraycopy(tmp, 0, name_array, 0,
                    Math.min(tmp.length, name_array.length));
        } catch (UnsupportedEncodingException e) {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            return false;
        }

        // file name automatically comes from last successful getFile command
        System.arraycopy(name_array, 0, id_array, 2, Attributes.MAX_FILE_NAME_LENGTH);
        // FileAssistant is told to resume the fetch before the request is queued.
        fileAssistant.setupResumeFetch(name, mContext);
        id_array[0] = Packet.OpCode.RESUME_FILE_DOWNLOAD.getCode();
        // The second byte is 1 here, while the offset-and-CRC resume command uses 2.
        id_array[1] = 1;
        id_array[id_array.length - 1] = type.getCode();

        mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, id_array);

        return bRet;
    }

    /*
    * restarts the download from the given offset; the caller passes
    * the length already received and the CRC of that data
     */
    public boolean ResumeStartDownloadFile(long fileSize, int crc) {
        // Always returns true. Builds the 8-byte frame [RESUME_FILE_DOWNLOAD opcode, 2, four
        // offset bytes, low two CRC bytes].
        boolean bRet = true;

        byte[] sequence = Decoder.toBytes((int)fileSize);// offset is truncated to 32 bits
        // ByteBuffer is big-endian by default, so crc4[2] and crc4[3] are the low 16 bits high
        // byte first; a crc of 0x0001ABCD sends 0xAB then 0xCD.
        ByteBuffer CRC = ByteBuffer.allocate(4).putInt(crc);
        byte[] crc4 = CRC.array();

        byte[] command = new byte[]{Packet.OpCode.RESUME_FILE_DOWNLOAD.getCode(),
                0x02, sequence[0], sequence[1], sequence[2], sequence[3], crc4[2], crc4[3]};

        mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);

        return bRet;

    }

    /**
     * Connection interval reported by the device in its push response; 0 or less means none was
     * given. setIntervalValue can also set it.
     */
    private long packetInterval;

    public long getPacketInterval() {
        return packetInterval;
    }

    /**
     * Handles the device's reply to a begin-push. If the local file cannot be read, the set-file
     * callback gets ERROR_READ_FILE_FAILED with 0. With a positive interval and no push running,
     * packets start at sequence 0. With no interval, a timer reports an error if the first stream
     * request never arrives.
     */
    public void setupFileStream(ResponseBeginFilePushPacket packet) {
        boolean isProcessOK;
        try {
            isProcessOK = fileAssistant.setupPushStream(packet);
        } catch (IllegalStateException e) { // the file could not be read: abort and report
            mCallback.sendSetFileCallback(new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString()), 0);
            return;
        }
        if (isProcessOK) {
            packetInterval = packet.getConnectionInterval();
            if (packetInterval > 0) {
                // The isPushing test makes a repeated response start no second push; in that case
                // nothing happens.
                if (!fileAssistant.isPushing()) {
                    Log.i(TAG, "interval = " + packetInterval + ", directly send file stream");
                    fileAssistant.setFilePushing(true);
                    sendNextFilePacket(0);
                }
            } else {
                // start a timer that reports an error once it times out
                TimerController.getInstance().startWaitSetFileFirstStreamTimer(this, mCallback);
            }
        }
    }

    /**
     * Unlike setupFileStream, an interval of 0 or less does nothing here. With a positive
     * interval, the wait timer is cancelled and packet 0 is sent when no push is running; when a
     * push is already marked running, the first-stream wait timer is started.
     */
    public void setupResumeFileStream(ResponseResumeFilePushPacket packet) {
        boolean isProcessOK = fileAssistant.setupResumePushStream();
        if (isProcessOK) {
            packetInterval = packet.getConnectionInterval();
            if (packetInterval > 0) {
                Log.i(TAG, "interval = " + packetInterval + ", directly send resume file stream");
                if (!fileAssistant.isPushing()) {
                    TimerController.getInstance().cancelWaitTimer();
                    fileAssistant.setFilePushing(true);
                    sendNextFilePacket(0);
                } else {
                    TimerController.getInstance().startWaitSetFileFirstStreamTimer(this, mCallback);
                }
            }
        }

    }

    /**
     * 发送FIT文件
     * continue send file push packet
     */
    public void sendNextFilePacket(Integer nextSequenceNumber) {
        // Pacing: with a short device interval, sleep before packet 0 and every packageCount
        // packets after it. With the defaults and an interval of 10, sequences 0, 50, 100 and so
        // on each sleep 100 ms first. nextSequenceNumber must not be null, since it is unboxed for
        // the modulo.
        if (packetInterval < intervalTime && nextSequenceNumber % packageCount == 0) {
            Log.i(TAG, "every " + packageCount + " packages, sleep " + delayTime + " million seconds");
            sleep(delayTime);
        }
        byte[] nextPacket = fileAssistant.getNexPushPacket(nextSequenceNumber);

        // A null packet is not queued; progress is still read and reported below.
        if (null != nextPacket) {
            mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, nextPacket);
        }

        int process = fileAssistant.getPushProgress();
        // Only progress strictly between 0 and 100 is reported here; 0 and 100 are not sent
        // through this path.
        if (process > 0 && process < 100 ) {
            mCallback.onContinueSendBinaryData(process);
        }
    }

    /**
     * Resumes a failed push only when a backup push stream exists and the error packet's type is
     * GPS_EPHEMERIS. Every other case, or a null resume frame, reports ERROR_READ_FILE_FAILED with
     * -1 and returns false.
     */
    public boolean setResumeFile(FilePushErrorPacket errorPacket) {
        boolean bRet = false;
        if (fileAssistant.hasBackupPushStream()
                && (errorPacket.getFileType() == FileType.GPS_EPHEMERIS.getCode())) {
            byte[] result =
                    fileAssistant.resetResumePushStream(errorPacket);

            if (null != result) {
                bRet = mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, result);
            } else {
                mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                mCallback.sendSetFileCallback(mLastError, -1);
            }
        } else {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            mCallback.sendSetFileCallback(mLastError, -1);
        }

        return bRet;
    }

    /**
     * Same frame as ResumeStartDownloadFile, but offset and CRC come from the stored download
     * stream. A -1 for either value means none is available: nothing is queued and false is
     * returned.
     */
    public boolean resumeStartDownloadFile() {
        boolean bRet = true;

        int crc = fileAssistant.getDownloadStreamCrc();
        long fileSize = fileAssistant.getDownloadStreamSize();
        if (crc != -1 && fileSize != -1) {
            byte[] sequence = Decoder.toBytes((int)fileSize);// offset is truncated to 32 bits
            ByteBuffer CRC = ByteBuffer.allocate(4).putInt(crc);
            byte[] crc4 = CRC.array();

            byte[] command = new byte[]{Packet.OpCode.RESUME_FILE_DOWNLOAD.getCode(),
                    0x02, sequence[0], sequence[1], sequence[2], sequence[3], crc4[2], crc4[3]};
            mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
        } else {
            bRet = false;
        }

        return bRet;
    }

    // just for EPO file, specific code
    public boolean beginEPOFilePush() {
        boolean bRet;
        // Queues whatever start frame FileAssistant builds for the EPO push and returns the
        // queue's add result.
        byte[] command = fileAssistant.beginEPOFilePush();
        bRet = mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);

        return bRet;
    }

    // just for EPO file, specific code
    public boolean continueEPOFilePush(ResponseResumeFilePushPacket packet) {
        boolean bRet = false;

        try {
            bRet = fileAssistant.setupPushStream(packet);
        } catch (IllegalStateException e) { // the file could not be read: abort and report
            mCallback.sendSetFileCallback(new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString()), 0);
            return false;
        }
        if (bRet) {
            // The status is reset before the continue frame is built from the packet.
            fileAssistant.resetStatus(true);
            byte[] command = fileAssistant.continuResumePushStream(packet);
            if (null != command) {
                bRet = mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
            } else {
                mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                mCallback.sendSetFileCallback(mLastError, -1);
                bRet = false;
            }
        } else {
            fileAssistant.resetPushStream();
            byte[] command = fileAssistant.beginEPOFilePush();
            bRet = mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
        }

        return bRet;
    }

    /**
     * 发送FIT文件
     */
    private boolean setFile(File file, FileType fileType) {
        boolean ret = false;
        if (fileType != FileType.GPS_EPHEMERIS) {
            // Five bytes: [BEGIN_FILE_PUSH opcode, four size bytes from Decoder.toBytes].
            byte[] command = new byte[5];
            command[0] = Packet.OpCode.BEGIN_FILE_PUSH.getCode();

            byte[] sizeBytes = Decoder.toBytes((int) file.length());

            for (int i = 0; i < 4; ++i) {
                command[i+1] = sizeBytes[i];
            }
            // Both steps must succeed. The command is queued only when setPushFile
            // returned true.
            ret = fileAssistant.setPushFile(file, fileType);
            ret = ret && mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);

        } else { // for EPO file
            // EPO files start through a resume push at offset 0 with a CRC seed of 0xFFFF.
            int offset = 0;
            int crcinit = 0x0000FFFF;
            byte[] sizeBytes = Decoder.toBytes((int) file.length());
            byte[] offsetBytes = Decoder.toBytes(offset);
            // The seed is stored big-endian as 00 00 FF FF, so crc4[2] and crc4[3] send 0xFF,
            // 0xFF.
            ByteBuffer CRC = ByteBuffer.allocate(4).putInt(crcinit);
            byte[] crc4 = CRC.array();

            // Twelve bytes: [RESUME_FILE_PUSH opcode, 4 size bytes, 4 offset bytes, 2 CRC bytes,
            // type code].
            byte[] command = new byte[]{Packet.OpCode.RESUME_FILE_PUSH.getCode(),
                    sizeBytes[0], sizeBytes[1], sizeBytes[2], sizeBytes[3],
                    offsetBytes[0], offsetBytes[1], offsetBytes[2], offsetBytes[3],
                    crc4[2], crc4[3], fileType.getCode()};
            ret = fileAssistant.setPushFile(file, fileType);
            ret = ret && mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
        }
        return ret;
    }

    /**
     * Registers the callback before the push starts. On failure it reports ERROR_READ_FILE_FAILED
     * with 0 and clears the slot, so a later reply has no callback to reach.
     */
    public boolean setFile(File file, FileType fileType, SetFileCallback callback) {
        boolean bRet = false;
        mCallback.setSetFileCallback(callback);
        bRet = setFile(file, fileType);
        if (!bRet) {
            mLastError = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            callback.didSetFile(mLastError, 0);
            mCallback.setSetFileCallback(null);
        }

        return bRet;

    }

    /**
     * 删除手环上面的活动、即时资料文件
     */
    public void deleteFile (String name, FileType fileType, DeleteFileCallback callback) {

        // An unencodable or empty name returns at once, without registering or calling the
        // callback.
        byte[] name_array = FileName.encode(name);
        if (name_array == null || name_array.length == 0) {
            return;
        }

        mCallback.setDeleteFileCallback(callback);

        // One opcode byte, FileName.getLength() name bytes and a trailing type byte; the encoded
        // name must fit in FileName.getLength() bytes or the arraycopy throws, and a shorter one
        // leaves zero bytes after it.
        byte[] command =
                new byte[1 + FileName.getLength() + 1];

        System.arraycopy(name_array, 0, command, 1,
                name_array.length);

        command[0] = Packet.OpCode.DELETE_FILE.getCode();
        command[command.length - 1] = fileType.getCode();
        mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);
    }


    /**
     * The delete wrappers differ only in the file type they pass to deleteFile.
     */
    public void deleteActivityFile(String name, DeleteFileCallback callback){
        FileType fileType = FileType.FIT_ACTIVITY;

        deleteFile(name, fileType, callback);
    }

    public void deleteMonitoringFile(String name, DeleteFileCallback callback){
        FileType fileType = FileType.FIT_MONITORING;

        deleteFile(name, fileType, callback);
    }

    public void deleteWorkoutFile(String name, DeleteFileCallback callback){
        FileType fileType = FileType.FIT_WORKOUT;

        deleteFile(name, fileType, callback);
    }

    public void deleteSleepFile(String name, DeleteFileCallback callback){
        FileType fileType = FileType.FIT_SLEEP;

        deleteFile(name, fileType, callback);
    }

    /**
     * Guarded by this object's monitor through the synchronized methods below.
     */
    Timer instantaneousTimer = null;
    public synchronized void cancelInstantaneousTimer() {
        if (instantaneousTimer != null) {
            instantaneousTimer.cancel();
            instantaneousTimer = null;
        }
    }

    /**
     * Replaces any running instantaneous timer with a new one whose task only logs. The value is
     * passed to Timer.schedule, which reads it as milliseconds, and 0 becomes 10000.
     */
    public synchronized void updateInstantaneousTimer(int set_interval_sec) {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "instantaneous times up, do next command");
            }
        };

        cancelInstantaneousTimer();

        if (set_interval_sec == 0) {
            set_interval_sec = 10000;
        }

        instantaneousTimer = new Timer();
        instantaneousTimer.schedule(task, set_interval_sec);
    }

    /**
     * Two bytes to the control point: [INSTANTANEOUS_DATA opcode, 1 for on or 0 for off]. No
     * connection check is made first, unlike the get and update requests below.
     */
    public void setInstantaneousAvailability(boolean isOn, InstantaneousCallback callback) {
        mCallback.setInstantaneousCallback(callback);

        byte[] cmd = new byte[2];
        cmd[0] = Packet.OpCode.INSTANTANEOUS_DATA.getCode();
        cmd[1] = isOn ? (byte)0x01 : (byte)0x00;
        mCommandQueue.add(CONTROL_POINT_SERVICE_ID, CONTROL_POINT_CHARACTERISTIC_ID,
                cmd);
    }

    /**
     * True only for STATE_CONNECTED; connecting, scanning and disconnected all count as not
     * connected.
     */
    private boolean isConnectToDevice() {
        SampleGattAttributes.EConnectStatus connectStatus = mQuanotraBluetoothLe.getConnectStatus();
        if (connectStatus == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
            return true;
        }

        return false;
    }

    public void getGpsEphemerisTime(GpsEphemerisTimeCallback callback) {
        // Not being connected reports ERROR_NO_CONNECTION.
        if (!isConnectToDevice()) {
            mLastError = new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
            callback.didGetGpsEphemerisTime(mLastError, null);
            return;
        }

        mCallback.setGetGpsEphemerisTimeCallback(callback);

        byte[] cmd = new byte[1];
        cmd[0] = Packet.OpCode.GET_GPS_EPHEMERIS_TIME.getCode();
        mCommandQueue.add(CONTROL_POINT_SERVICE_ID, CONTROL_POINT_CHARACTERISTIC_ID,
                cmd);
    }

    /**
     * Two bytes to the control point: [GET_FIRMWARE_VESION opcode, firmware type value]; a missing
     * connection is reported with a null version.
     */
    public void getFirmwareVersion(FirmwareType firmwareType, FirmwareVersionCallback callback) {
        if (!isConnectToDevice()) {
            mLastError = new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
            callback.didGetFirmwareVersion(mLastError, null);
            return;
        }

        mCallback.setGetFirmwareVersionCallback(callback);

        byte[] cmd = new byte[2];
        cmd[0] = Packet.OpCode.GET_FIRMWARE_VESION.getCode();
        cmd[1] = firmwareType.getValue();
        mCommandQueue.add(CONTROL_POINT_SERVICE_ID, CONTROL_POINT_CHARACTERISTIC_ID,
                cmd);
    }

    public void updateDateTime(Date date, TimeZone timeZone, boolean is12HrMode,
                                           boolean isReset, QuanotraSetInfoCallback callback) {
        if (!isConnectToDevice()) {
            mLastError = new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
            callback.didReceiveSetInfoFeedback(mLastError);
            return;
        }

        mCallback.setSetInfoCallback(callback);

        // Seconds since the reference epoch QuanotraAttributes.TimeIntervalSince1970, cut to int. The
        // zone offset is in seconds and includes DST at that instant; for example UTC+8 gives
        // 28800. Both are sent big-endian.
        int timeS = (int)((date.getTime() / 1000) - QuanotraAttributes.TimeIntervalSince1970);
        int offset = timeZone.getOffset(date.getTime()) / 1000;

        // Flags are single bytes, 1 for true and 0 for false.
        byte is12Hr = is12HrMode ? (byte) 0x01 : (byte) 0x00;
        byte isResetByte = isReset ? (byte)0x01 : (byte)0x00;

        // Frame of 11 bytes: a leading 0x07, four time bytes, four offset bytes, the 12-hour flag
        // and the reset flag. An offset of -18000 seconds (UTC-5) is sent as FF FF B9 B0.
        byte[] timeBytes = ByteBuffer.allocate(4).putInt(timeS).array();
        byte[] timezoneOffsetBytes = ByteBuffer.allocate(4).putInt(offset).array();
        byte[] command = new byte[] {
                0x07,
                timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3],
                timezoneOffsetBytes[0], timezoneOffsetBytes[1], timezoneOffsetBytes[2], timezoneOffsetBytes[3],
                is12Hr, isResetByte };
        mCommandQueue.add(QuanotraAttributes.TRANSFER_WEARABLE_SERVICE_UUID,
                QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID, command);
    }

    /**
     * The serial number is read directly through the Bluetooth wrapper, not through the command
     * queue, so it does not wait behind queued commands.
     */
    public void requestSerialNumber(QuanotraUUIDCallback callback) {
        if(!isConnectToDevice()) {
            mLastError = new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
            callback.didReceiveUUID(null, mLastError);
            return;
        }

        mCallback.setGetSerialNumberCallback(callback);

        mQuanotraBluetoothLe.getDeviceUUID();
    }

    Timer abortTimer = null;

    /**
     * If no abort reply arrives within 10000 ms, the callback gets a null response and its slot is
     * cleared. cancelAbortTimer stops that when the reply comes or the link drops.
     */
    private void updateAbortTimer() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mCallback.onResponseAbortOperation(null);
                mCallback.setAbortOperationCallback(null);
            }
        };

        cancelAbortTimer();
        abortTimer = new Timer();
        abortTimer.schedule(task, 10000);
    }

    /**
     * Not synchronized on its own; clearAllTimer calls it while holding the lock.
     */
    public void cancelAbortTimer() {
        if (abortTimer != null) {
            abortTimer.cancel();
            abortTimer = null;
        }
    }

    // Abort File Operation
    public void abortOperation(AbortOperationCallback callback) {

        // Local transfer state is dropped before the abort is queued, so no later push packet is
        // built from the old stream.
        fileAssistant.resetStatus();

        byte[] command = new byte[1];
        command[0] = Packet.OpCode.ABORT_OPERATION.getCode();
        mCommandQueue.add(FILE_TRANSFER_SERVICE_ID, FILE_TRANSFER_CHARACTERISTIC_ID, command);

        // The callback is set after queueing but before the timer is armed, so the timeout task
        // always finds the callback to notify and clear.
        mCallback.setAbortOperationCallback(callback);

        updateAbortTimer();
    }

    /**
     * Sends the head of the notification queue; callers make sure the queue is not empty, since
     * peek would return null. If queueing fails, the head is dropped and the next notification is
     * tried, repeating until one queues or the queue empties.
     */
    private void sendNotificationCommand() {
        NotificationContent content = mNotificationQueue.peek();
        byte[] command =  content.toNotificationCommand();
        boolean ret = mCommandQueue.add(ANCS_SERVICE_ID, ANCS_CHARACTERISTIC_ID,
                command);


        if (!ret) { // push fail, check with next notification
            sendNextNotificationContent();
        }
    }

    public void sendNextNotificationContent() {

        // Removes the notification just finished, which was kept at the head while it was sent.
        mNotificationQueue.poll(); // remove last notification
        if (mNotificationQueue.isEmpty()) {
            Log.i(TAG, "empty notification, end");
        } else {
            Log.i(TAG, "has more notification, start to push next one");
            sendNotificationCommand();
        }
    }

    /**
     * Sends the next attribute chunk of the head notification as [SET_ANDROID_NOTIFITCATION
     * opcode, SourceType.DATA code, chunk]. When no chunk is left, the wait timer is cancelled and
     * the queue moves on. The queue must not be empty when this is called.
     */
    public void sendNextAtrributeData() {
        NotificationContent content = mNotificationQueue.peek();
        byte[] data = content.getNextStream(null);
        if (data != null) {
            Log.i(TAG, "continue push require atrribute data");
            byte[] commands = new byte[data.length + 2];
            commands[0] = Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode();
            commands[1] = SourceType.DATA.getCode();
            System.arraycopy(data, 0, commands, 2, data.length);
            mCommandQueue.add(ANCS_SERVICE_ID, ANCS_CHARACTERISTIC_ID, commands);
        } else {
            Log.i(TAG, "end push require atrribute data");
            TimerController.getInstance().cancelWaitTimer();
            sendNextNotificationContent();
        }
    }

    /**
     * Called with the attribute list the device asks for. The head notification builds its
     * commands from it and its first stream is queued; with an empty queue the list is ignored.
     */
    public void onRecieveNotificationAttributeList(List<NotificationAttribute.Attribute> attributes) {
        Log.i(TAG, "recieve notification attributes list");
        NotificationContent content = mNotificationQueue.peek();

        if (content != null) {
            Log.i(TAG, "recieve notification, start push require atrribute data");
            content.makeCommands(attributes);
            byte[] command = content.getNextStream(20);
            mCommandQueue.add(ANCS_SERVICE_ID, ANCS_CHARACTERISTIC_ID, command);
        }
    }

    private void setNotification(NotificationContent content) {
        // push message to queue
        Log.i(TAG, "set notification");
        // Only the offer that makes the queue size 1 starts sending; later notifications wait
        // until sendNextNotificationContent reaches them. For example, three quick calls send the
        // first at once and queue the other two.
        boolean ret = mNotificationQueue.offer(content);
        if (ret && mNotificationQueue.size() == 1) {
            // only one message in queue, start commands push
            Log.i(TAG, "only one notification, start push");
            sendNotificationCommand();
        }
    }

    /**
     * 发送其他种类通知讯息（如来电、其他ios通知）讯息到手环上
     */
    public void setNotification(NotificationContent content, NotificationCallback callback) {
        mCallback.setNotificationCallback(callback);
        setNotification(content);
    }

    /**
     * Overrides the device-reported interval that sendNextFilePacket compares with intervalTime.
     */
    public void setIntervalValue(long intervalValue) {
        packetInterval = intervalValue;
    }

    public void reOpenBleutoothAdapter(ReOpenAdapterCallback callback) {
        mCallback.setReOpenAdapterCallback(callback);
        mQuanotraBluetoothLe.reOpenBleutoothAdapter();
    }

    /**
     * True when the system reports any GATT-connected device at all, with no address filter; false
     * when there is no Context.
     */
    public boolean hasOtherConnectedDevice() {
        BluetoothManager bluetoothManager = null;
        List<BluetoothDevice> bluetoothDeviceList;
        if (mContext != null) {
            bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothDeviceList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            if(!bluetoothDeviceList.isEmpty()){
                return true;
            }
        }

        return false;
    }

    @Override
    public BleReceiveCallbackBase getCallback() {
        return mCallback;
    }

    @Override
    public boolean checkName(BluetoothDevice device) {
        String name = device.getName();
        if (name != null) {
            for (String deviceName : Attributes.DEVICE_NAMES) {
                if (name.contains(deviceName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<BluetoothGattCharacteristic> getNotificationList(BluetoothGatt gatt) {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();

        UUID serviceId = ANCS_SERVICE_ID;
        UUID characteristicId = ANCS_CHARACTERISTIC_ID;
        // getService returns null when the device lacks that service, and that characteristic
        // is then skipped.
        BluetoothGattService service = gatt.getService(serviceId);
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(characteristicId) : null;
        if (characteristic != null) {
            list.add(characteristic);
        }

        serviceId = QuanotraAttributes.TRANSFER_WEARABLE_SERVICE_UUID;
        characteristicId = QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID;
        service = gatt.getService(serviceId);
        characteristic = service != null ? service.getCharacteristic(characteristicId) : null;
        if (characteristic != null) {
            list.add(characteristic);
        }

        characteristicId = CONTROL_POINT_CHARACTERISTIC_ID;
        serviceId = CONTROL_POINT_SERVICE_ID;
        service = gatt.getService(serviceId);
        characteristic = service != null ? service.getCharacteristic(characteristicId) : null;
        if (characteristic != null) {
            list.add(characteristic);
        }

        characteristicId = FILE_TRANSFER_CHARACTERISTIC_ID;
        serviceId = FILE_TRANSFER_SERVICE_ID;
        service = gatt.getService(serviceId);
        characteristic = service != null ? service.getCharacteristic(characteristicId) : null;
        if (characteristic != null) {
            list.add(characteristic);
        }

        return list;
    }

    @Override
    public boolean onCharacteristicChange(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        return false;
    }

    @Override
    public boolean onCharacteristicWrite(BluetoothGattCharacteristic writtenChar, int status) {
        Log.i(TAG, "onCharacteristicWrite : " + Arrays.toString(writtenChar.getValue()) + ", status = " + status);

        boolean ret = false;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onWriteCommandThread =
                    new OnWriteCommandThread(writtenChar, mQuanotraBluetoothLe, this);
            onWriteCommandThread.start();
            ret = true;
        }
        // Runs whatever the status, so a failed write also reaches lock(false).
        mCommandQueue.lock(false);

        return ret;
    }
}
