/*
 * Defines the callbacks through which the BLE layer reports scan results, connection changes and
 * parsed device packets. Most hooks have empty bodies, so a subclass overrides only the packets it
 * cares about, and any other packet passes through with no effect. The abstract hooks have no
 * default, so every concrete subclass must implement them before it can be instantiated.
 */
package com.quanotra.ble;

import android.bluetooth.BluetoothDevice;

import com.quanotra.ble.mercury.file.FilePushErrorPacket;
import com.quanotra.ble.mercury.packet.ActivityDataChangedPacket;
import com.quanotra.ble.mercury.packet.ConnectionIntervalChangedPacket;
import com.quanotra.ble.mercury.packet.FileDownloadErrorPacket;
import com.quanotra.ble.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.mercury.packet.NotificationAttributesPacket;
import com.quanotra.ble.mercury.packet.ResponseAbortOperation;
import com.quanotra.ble.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseDeleteFilePacket;
import com.quanotra.ble.mercury.packet.ResponseFirmwareVersion;
import com.quanotra.ble.mercury.packet.ResponseGpsEphemerisTimePacket;
import com.quanotra.ble.mercury.packet.ResponseInstanteousePacket;
import com.quanotra.ble.mercury.packet.ResponseQueryIncompleteFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseSendBinaryDataPacket;
import com.quanotra.ble.mercury.packet.ResponseSetNotificationPacket;
import com.quanotra.ble.mercury.packet.SyncHaltPacket;

public abstract class BleReceiveCallbackBase {
    /**
     * Empty by default, so a subclass that does not override it ignores both the end of a scan and
     * any error passed with it.
     */
    public void onScanFinished(Error error) {

    }

    public void onReceiveNotificationAttribute(NotificationAttributesPacket packet) { }


    public void onReceiveTransmissionHalt(SyncHaltPacket packet) { }

    public void onReceiveInstantaneousData(InstantaneousDataPacket packet) { }

    /**
     * Abstract, so every subclass must handle the service and characteristic identifiers, which
     * arrive as strings.
     */
    public abstract void onReceiveUUID(String service, String characteristic);

    public void onResponseSetNotification(ResponseSetNotificationPacket packet) { }

    public abstract void onReceiveSetInfoError(Error error);

    public void onResponseGetFileList(ResponseBeginFileListDownloadPacket packet) {}

    public void onReceiveFileList(FileListDownloadPartPacket packet) {}

    /**
     * Reports the status as a QuanotraAttributes.EGattStatus value; the protected
     * onConnectStateChange below is a separate hook that carries the device, a connected flag and
     * an error instead.
     */
    public abstract void onConnectStatusChange(QuanotraAttributes.EGattStatus eStatusValue);

    public void onResponseGetFile(ResponseBeginFileDownloadPacket packet) {}

    /**
     * Overloaded with the next method, and Java picks the version from the argument's compile-time
     * type, so a subclass must override the FileDownloadErrorPacket form separately to see
     * download errors.
     */
    public void onReceiveFile(FileDownloadPartPacket packet) { }

    /// <summary>
    /// The on receive file.
    /// </summary>
    /// <param name="packet">The file download error packet.</param>
    public void onReceiveFile(FileDownloadErrorPacket packet) { }

    /// <summary>
    /// The send set file callback.
    /// </summary>
    /// <param name="error">The error code.</param>
    /// <param name="sendOffset">The send offset.</param>
    public void sendSetFileCallback(Error error, int sendOffset) { }

    /// <summary>
    /// The file push error callback.
    /// </summary>
    /// <param name="packet">The file push error packet.</param>
    public void filePushErrorCallback(FilePushErrorPacket packet) { }


    /////////////////small packet/////////////////
    /// <summary>
    /// The on response set file.
    /// </summary>
    /// <param name="packet">The set-file packet.</param>
    public void onResponseSetFile(ResponseBeginFilePushPacket packet) { }

    /// <summary>
    /// The on response set file.
    /// </summary>
    /// <param name="packet">The set-file repeated response packet.</param>
    public void onResponseSetFile(ResponseSendBinaryDataPacket packet) { }

    /**
     * Each resume and query response has its own hook, so overriding one of them does not deliver
     * the others.
     */
    public void onResponseResumeDownloadFile(ResponseResumeFileDownloadPacket packet) { }

    public void onResponseResumeSetFile(ResponseResumeFilePushPacket packet) { }

    public void onResponseQueryFile(ResponseQueryIncompleteFilePushPacket packet) { }

    public void onReceiveConnectionIntervalChnaged(ConnectionIntervalChangedPacket packet) { }

    public void onResponseDeleteFile(ResponseDeleteFilePacket packet) { }

    /************************** Occasional packets **************************************/

    protected abstract void onConnectStateChange(BluetoothDevice sender, boolean connected, Error error);
    /**
     * Protected, so it can be called from this package and from subclasses; it receives each
     * scanned device together with its signal strength in rssi.
     */
    protected abstract void onLeScan(BluetoothDevice device, int rssi);

    protected abstract void onDeviceDetected(String deviceId, boolean autoConnect);


    public void onReceiveNewFileGenerated(NewFileGeneratedPacket packet) { }

    /**
     * An override needs this exact spelling too, or the empty default stays in effect.
     */
    public void onReponseInstantaneous(ResponseInstanteousePacket packet) { }

    public void onReceiveActivityDataChanged(ActivityDataChangedPacket packet) { }

    public void onResponseGetGpsEphemerisTime(ResponseGpsEphemerisTimePacket packet) { }

    public void onResponseGetFirmwareVersion(ResponseFirmwareVersion packet) { }

    public void onContinueSendBinaryData(int idxCurrentPiece) { }

    public void onResponseAbortOperation(ResponseAbortOperation packet) { }

    /**
     * Empty by default, so a subclass that does not override it gets no signal from this hook.
     */
    public void onFinishReOpenAdapter() { }
}
