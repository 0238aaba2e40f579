/*
 * Receives decoded BLE events from the base receive callback and routes each one to the listener a
 * caller registered through the setters below. Many request listeners are copied to a local and
 * nulled before being called, so an answer reaches them once and the listener may register a new
 * request from inside the call. Download and upload progress reports keep their listener until a
 * final or error report. File-list and file-download flows arm TimerController wait timers as
 * responses and part packets arrive and cancel them on completion or error, while the
 * FileAssistant singleton holds the transfer state these methods share. Connection status changes
 * drive the connect, disconnect and state-change listeners and clear the per-request listeners.
 */
package com.quanotra.ble.mercury.callback;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.quanotra.ble.BleReceiveCallbackBase;
import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.ble.mercury.AsynchronousOperationType;
import com.quanotra.ble.mercury.Instantaneous.InstantaneousAssistant;
import com.quanotra.ble.mercury.Mercury;
import com.quanotra.ble.mercury.TimerController;
import com.quanotra.ble.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.ble.mercury.file.FileAssistant;
import com.quanotra.ble.mercury.file.FileInfo;
import com.quanotra.ble.mercury.file.FilePushErrorPacket;
import com.quanotra.ble.mercury.file.NewFileStream;
import com.quanotra.ble.mercury.packet.ActivityDataChangedPacket;
import com.quanotra.ble.mercury.packet.ConnectionIntervalChangedPacket;
import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.FileDownloadErrorPacket;
import com.quanotra.ble.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.mercury.packet.NotificationAttribute;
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
import com.quanotra.ble.wearable.callback.NotificationCallback;
import com.quanotra.callback.QuanotraBLEStateChangeCallback;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraUUIDCallback;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MercuryCallback extends BleReceiveCallbackBase {
    private Mercury mMercury;
    /**
     * Strongest RSSI seen per device during the current scan. The same instance is passed to the
     * scan listener when scanning finishes, and clearScanList empties it in place.
     */
    Map<BluetoothDevice, Integer> scannedMap = new HashMap<>();
    private ScanDeviceCallback mScanCallback;
    private DetectCallback mDetectCallback;
    private QuanotraDidConnectCallback mConnectCallback;
    private QuanotraDidDisconnectCallback mDisconnectCallback;
    private QuanotraBLEStateChangeCallback mBleStateChangeCallback;
    private GetFileListCallback mGetFileListCallback;
    private GetFileCallback mGetFileCallback;
    private SetFileCallback mSetFileCallback;
    private DeleteFileCallback mDeleteFileCallback;
    private QuanotraSetInfoCallback mSetInfoCallback;
    private QuanotraUUIDCallback mGetSerialNumberCallback;
    private InstantaneousCallback mInstantaneousCallback;
    private ActivityDataChangeCallback mActivityDataChangeCallback;
    private GpsEphemerisTimeCallback mGetGpsEphemerisTimeCallback;
    private FirmwareVersionCallback mFirmwareVersionCallback;
    private NotificationCallback mNotificationCallback;
    private GenerateNewFileCallback mGenerateNewFileCallback;
    private AbortOperationCallback mAbortOperationCallback;
    private ReOpenAdapterCallback mReOpenAdapterCallback;

    /**
     * Created by onReponseInstantaneous and used by onReceiveInstantaneousData, so instantaneous
     * data packets rely on that response having arrived first.
     */
    private InstantaneousAssistant mInstantaneousAssistant;
    /**
     * Created when a packet with sequence number 0 arrives and extended by later packets, so each
     * new-file stream must begin with sequence 0.
     */
    private NewFileStream mNewFileStream;

    public MercuryCallback(Mercury pMercury) {
        mMercury = pMercury;
        mAbortOperationCallback = null;
    }

    /**
     * Empties the existing map rather than replacing it, which also empties the map a scan
     * listener was earlier given, because didScanDevice receives this very instance.
     */
    public void clearScanList() {
        if (scannedMap == null) {
            scannedMap = new HashMap<BluetoothDevice, Integer>();
        } else {
            scannedMap.clear();
        }
    }

    @Override
    public void onDeviceDetected(String strMD, boolean blIsMercur) {
		mMercury.stopDetect(false);
        if (mDetectCallback != null) {
            DetectCallback callback = mDetectCallback;
            mDetectCallback = null;
            callback.onDetected(strMD, blIsMercur);
        }
    }


    @Override
    protected void onLeScan(BluetoothDevice preDevice, int rssi) {
        Map<BluetoothDevice, Integer> iDevice = new HashMap<BluetoothDevice, Integer>();
        iDevice.put(preDevice, rssi);
 
        if (iDevice != null) 
        {      
            // Results are kept only while the connection status is STATE_SCANING, so reports that
            // arrive after scanning has ended are dropped.
            if(this.mMercury.getQuanotraBluetoothLe().getConnectStatus() == SampleGattAttributes.EConnectStatus.STATE_SCANING)
            {
                // Keeps the strongest reading per device: with -80 stored, a new -65 replaces it
                // since -65 > -80, while a new -90 leaves -80 in place.
                if(scannedMap.containsKey(preDevice)) {
                    //check rssi
                    int rssiOld = scannedMap.get(preDevice);
                    int rssiNew = rssi;
                    if (rssiNew > rssiOld) {
                        scannedMap.put(preDevice, rssi);
                    }   
                } else {
                    scannedMap.put(preDevice, rssi);
                }
            }
        }
    }

    @Override
    public void onScanFinished(Error pError) {
        // The listener receives the live map and is then cleared, so a second finish with no new
        // listener registered does nothing.
        if (mScanCallback != null) {
            mScanCallback.didScanDevice(pError, scannedMap);
            mScanCallback = null;
        }
    }

    @Override
    protected void onConnectStateChange(BluetoothDevice preDevice, boolean connected, Error pError) {
    }

    @Override
    public void onConnectStatusChange(QuanotraAttributes.EGattStatus pStatus) {
        switch (pStatus) {
            case EGS_DISCONNECTED:
                // The disconnect listener is saved to a local before clearCallback nulls the
                // field, so it can still be told below.
                mMercury.onDisconnect();
                QuanotraDidDisconnectCallback disconnectCallback = mDisconnectCallback;
                clearCallback();
                // The error text is the numeric GATT status taken from QuanotraBluetoothLe, as a
                // string.
                Error error = new Error(String.valueOf(QuanotraBluetoothLe.getGattStatus()));
                // A pending connect listener takes priority: a disconnect during connecting is
                // reported as a failed connect carrying the GATT status error, and the disconnect
                // listener is then not called.
                if (mConnectCallback != null) {
                    QuanotraDidConnectCallback callback = mConnectCallback;
                    mConnectCallback = null;
                    callback.didConnectToWristBand(null, error);
                } else if (disconnectCallback != null) {
                    QuanotraBleDevice device = mMercury.getQuanotraBluetoothLe().getLastConnectDevice();
                    // A plain disconnect is reported with the last connected device and no error.
                    disconnectCallback.didDisconnectFromWristBand(device, null);
                    mDisconnectCallback = null;
                }
                    
                // The state-change listener survives clearCallback and is told of every
                // disconnect, with the GATT status error attached.
                if (mBleStateChangeCallback != null) {
                    mBleStateChangeCallback.onConnectionStateChange(SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED, error);
                }
                    
                break;
            case EGS_DISCOVERED:
                // This status fails a pending connect with the PIN code error; the state-change
                // listener is not told, and no disconnect handling runs.
                error = new Error(QuanotraError.ERROR_PIN_CODE_FAILED.toString());
                if (mConnectCallback != null) {
                    QuanotraDidConnectCallback callback = mConnectCallback;
                    mConnectCallback = null;
                    callback.didConnectToWristBand(null, error);
                }
                    
                break;
            // Fails a pending connect and tells the state-change listener, then clears listeners
            // and calls onDisconnect, the reverse of the EGS_DISCONNECTED order, where
            // onDisconnect runs first.
            case EGS_ENABLE_DESCRITOR_MANY_TIMES:
                error = new Error(QuanotraError.ERROR_ENABLE_DESCRITOR_MANY_TIMES.toString());
                if (mConnectCallback != null) {
                    QuanotraDidConnectCallback callback = mConnectCallback;
                    mConnectCallback = null;
                    callback.didConnectToWristBand(null, error);
                }

                if (mBleStateChangeCallback != null) {
                    mBleStateChangeCallback.onConnectionStateChange(SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED, error);
                }
                clearCallback();
                mMercury.onDisconnect(); 
                break;
            case EGS_PAIRING:
                if (mBleStateChangeCallback != null) {
                    mBleStateChangeCallback.onConnectionStateChange(SampleGattAttributes.EConnectStatus.STATE_PAIRING, null);
                }

                break;
            case EGS_CONNECTED:			
                // Listeners left over from any earlier session are dropped before reporting. The
                // connect listener is not among those clearCallback resets, so it is still set
                // here to receive the device.
                clearCallback();
                if (mBleStateChangeCallback != null) {
                    mBleStateChangeCallback.onConnectionStateChange(SampleGattAttributes.EConnectStatus.STATE_CONNECTED, null);
                }

                if (mConnectCallback != null) {
                    QuanotraDidConnectCallback callback = mConnectCallback;
                    mConnectCallback = null;
                    QuanotraBleDevice device = mMercury.getQuanotraBluetoothLe().getLastConnectDevice();
                    callback.didConnectToWristBand(device, null);
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the file list result once: the listener is cleared before the call, so later calls
     * with no new listener do nothing.
     */
    public void sendGetFileListCallback(Error pError, List<FileInfo> pFileList) {
        if (mGetFileListCallback != null) {
            GetFileListCallback callback = mGetFileListCallback;
            mGetFileListCallback = null;
            callback.didGetFileList(pError, pFileList);
        }
    }
  
    @Override
    public void onResponseGetFileList(ResponseBeginFileListDownloadPacket pResponse) {
        // Arms the wait for the first list part on every response. Of the branches below, only the
        // zero-count success cancels it.
        TimerController.getInstance().startWaitFileListFirstStream(mMercury, this);

        FileAssistant fileAssistant = FileAssistant.getInstance();
        // The list stream is set up from the response before its success is checked.
        fileAssistant.setupFileListStream(pResponse);
                  
        if (!pResponse.isSuccess()) {
            // A forbidden response is reported at once with its response code. Any other failure
            // first aborts the device operation and reports ERROR_READ_FILE_LIST from the abort
            // listener, whatever error the abort returns.
            if (pResponse.isForbidden()) {
                Error error = new Error(pResponse.getResponseCode().toString());
                sendGetFileListCallback(error, null);
            } else {
                AbortOperationCallback callback = new AbortOperationCallback() {
                    public void didAbortOperation(Error error, AsynchronousOperationType asyncOpType) {
                        Error er = new Error(QuanotraError.ERROR_READ_FILE_LIST.toString());
                        sendGetFileListCallback(er, null);
                    }
                };
                mMercury.abortOperation(callback);
                                
            }
        } else if (pResponse.getFileCount() == 0) {
            // With zero files no part packets follow, so the list FileAssistant holds is delivered
            // here and the wait timer is stopped.
            TimerController.getInstance().cancelWaitTimer();
            sendGetFileListCallback(null, fileAssistant.getFileList());
        }
    }
  
    @Override
    public void onReceiveFileList(FileListDownloadPartPacket pPacket) {
        TimerController timerController = TimerController.getInstance();
        // Each part restarts the stream wait timer, so the timeout is measured from the last part
        // received.
        timerController.startWaitFileListStremTimer(mMercury, this);
         
        FileAssistant fileAssistant = FileAssistant.getInstance();
        Error error = fileAssistant.processFileListPacket(pPacket);
         
        // The error and finished checks both run. If both hold, the second send finds the listener
        // already nulled and does nothing.
        if (error != null) { 
		    timerController.cancelWaitTimer();
            sendGetFileListCallback(error, null);
        }
  
        if (fileAssistant.isFinishDownloadFileList()) { 
            timerController.cancelWaitTimer();
            sendGetFileListCallback(null, fileAssistant.getFileList());
        }
    
    }

    /**
     * Aborts the device operation with a listener that ignores the outcome. It is used only for a
     * download CRC failure.
     */
    private void abortByGetFileError() {
        AbortOperationCallback callback = new AbortOperationCallback() {
            public void didAbortOperation(Error errorEvent, AsynchronousOperationType asyncOpType) {

            }
        };
        mMercury.abortOperation(callback);
    }

    /**
     * On error: cancels the wait timer, aborts on a CRC failure, and reports once, clearing the
     * listener. Without an error the listener is kept, including for the final report that carries
     * the stream.
     */
    public void sendGetFileCallback(Error pError, int progressPercentage, InputStream pStream, long crc) {
        Error error;
        if (pError != null) {
            TimerController.getInstance().cancelWaitTimer();
            error = pError;

            String errorString = error.getMessage();
            if (errorString.equals(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString())) {
                abortByGetFileError();
            }

            if (mGetFileCallback != null) {
                GetFileCallback callback = mGetFileCallback;
                mGetFileCallback = null;
                callback.didGetFile(error, progressPercentage, pStream, crc);
            }
        } else {
            if (mGetFileCallback != null) {
                GetFileCallback callback = mGetFileCallback;
                callback.didGetFile(pError, progressPercentage, pStream, crc);
            }
        }
    }

    @Override
    public void onResponseGetFile(ResponseBeginFileDownloadPacket pResponse) {
        // Arms the wait for the first file part. On success only the stream is set up here; the
        // data arrives through onReceiveFile.
        TimerController.getInstance().startWaitGetFileFirstStream(mMercury, this);
        
        Error error;
        if (pResponse.isSuccess()) {
            FileAssistant.getInstance().setupDownloadFileStream(pResponse); 
        } else {
            ResponsePacket.ResponseCode code = pResponse.getResponseCode();    
            error = new Error(code.toString());
            
            // The failure is reported with progress 0, and the error path of sendGetFileCallback
            // also cancels the timer just armed.
            sendGetFileCallback(error, 0, null, 0l);
        }
    }

    @Override
    public void onReceiveFile(FileDownloadPartPacket pPacket) {
        // Restarts the per-part wait timer for every part, so a stall between parts times out.
        TimerController.getInstance().startWaitGetFileStremTimer(mMercury, this);

        FileAssistant fileAssistant = FileAssistant.getInstance();
        Error error = fileAssistant.processDownloadFilePacket(pPacket);
        
        if (error != null) {
           sendGetFileCallback(error, 0, null, 0l);
        } else {
            int progressPercentage = fileAssistant.getDownloadFileProgress();
            long crc = fileAssistant.getDownloadFileCrc();
            // Intermediate parts report progress and CRC with a null stream. Only the final report
            // carries a stream.
            if (!fileAssistant.isFinishDownloadFile()) {
                sendGetFileCallback(null, progressPercentage, null, crc);
            } else {
                TimerController.getInstance().cancelWaitTimer();

                // On finish the timer is cancelled; a null stream is turned into
                // ERROR_READ_FILE_FAILED with progress 0 and CRC 0.
                InputStream stream = fileAssistant.getDownloadFileStream();
                if (stream != null) {
                    sendGetFileCallback(null, progressPercentage, stream, crc);
                } else {
                    Error errorStream = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                    sendGetFileCallback(errorStream, 0, null, 0l);
                }
                
            }
        }
    }

    @Override
    public void onReceiveFile(FileDownloadErrorPacket pPacket) {
        // Reports the progress and CRC reached so far together with ERROR_READ_FILE_FAILED. The
        // error path of sendGetFileCallback cancels the timer and clears the listener.
        FileAssistant fileAssistant = FileAssistant.getInstance();
        int progressPercentage = fileAssistant.getDownloadFileProgress();
        long crc = fileAssistant.getDownloadFileCrc();

        Error errorStream = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());

        sendGetFileCallback(errorStream, progressPercentage, null, crc);
    }

    @Override
    public void filePushErrorCallback(FilePushErrorPacket pError) {
        TimerController.getInstance().cancelWaitTimer();
        FileAssistant.getInstance().resetStatus();

        // Mercury is first asked to resume the push. Only when setResumeFile returns false is the
        // set-file listener told, with the packet's error and progress -1.
        if (!mMercury.setResumeFile(pError)) {
            FileAssistant.getInstance().resetStatus();

            if (mSetFileCallback != null) {
                SetFileCallback callback = mSetFileCallback;
                mSetFileCallback = null;
                callback.didSetFile(pError.getErrorMessage(), -1);
            }
        }
    }

    /**
     * Reports once and clears the set-file listener. It does nothing if no listener is set.
     */
    private void setFileCallbackAndReset(Error error, int progressPercentage) {
        if (mSetFileCallback != null) {
            SetFileCallback callback = mSetFileCallback;
            mSetFileCallback = null;
            callback.didSetFile(error, progressPercentage);
        }
    }

    @Override
    public void sendSetFileCallback(Error pError, int progressPercentage) {
        // Push-error and timeout errors are reported directly after resetting FileAssistant. Other
        // errors abort the device operation first and report from the abort listener, which
        // captures pError and progressPercentage. With progress -1 no abort is sent and nothing is
        // reported from this branch.
        if (pError != null) {
            TimerController.getInstance().cancelWaitTimer();
            String errorMessage = pError.getMessage();
            
            if (errorMessage.equals(Packet.Type.FILE_PUSH_ERROR_PACKET.toString()) || errorMessage.equals(QuanotraError.ERROR_TIMEOUT.toString())) {
                FileAssistant.getInstance().resetStatus();
                setFileCallbackAndReset(pError, progressPercentage);
            } else {
                AbortOperationCallback callback = new AbortOperationCallback() {
                    public void didAbortOperation(Error error, AsynchronousOperationType asyncOpType) {
                        setFileCallbackAndReset(pError, progressPercentage);
                    }
                };

                if(progressPercentage != -1){
                    mMercury.abortOperation(callback);
                }
            }             
        } else {
            // Progress 100 or more ends the push: the timer is cancelled, transfer state reset,
            // and the listener reported once and cleared.
            if (progressPercentage >= 100) {
                TimerController.getInstance().cancelWaitTimer();
                FileAssistant.getInstance().resetStatus();

                if (mSetFileCallback != null) {
                    SetFileCallback callback = mSetFileCallback;
                    mSetFileCallback = null;
                    callback.didSetFile(pError, progressPercentage);
                }
            } else {
                // Progress below 100 is reported while keeping the listener for later updates.
                if (mSetFileCallback != null) {
                    mSetFileCallback.didSetFile(pError, progressPercentage);    
                } 
            }
        }

    }

    @Override
    public void onResponseSetFile(ResponseBeginFilePushPacket pResponse) {
        TimerController.getInstance().cancelWaitTimer();

        if (pResponse.isSuccess()) {
            // On success Mercury sets up the outgoing stream. A failure goes to
            // sendSetFileCallback as an error with progress 0, which leads to an abort before
            // reporting.
            mMercury.setupFileStream(pResponse);
        } else {
            Error error = new Error(pResponse.getResponseCode().toString());
            sendSetFileCallback(error, 0);
        }
    }

    @Override
    public void onResponseSetFile(ResponseSendBinaryDataPacket pResponse) {
        TimerController.getInstance().cancelWaitTimer();

        if (pResponse.isSuccess()) {
            // A successful binary-data response completes the push as 100 percent.
            sendSetFileCallback(null, 100);
        } else {
            Error error = new Error(pResponse.getResponseCode().toString());
            sendSetFileCallback(error, 0);
        }
    }

    @Override
    public void onReceiveConnectionIntervalChnaged(ConnectionIntervalChangedPacket pPacket) {
        TimerController.getInstance().cancelWaitTimer();

        FileAssistant streamController = FileAssistant.getInstance();
        // Packet sending starts only when the reported interval is positive and the push has not
        // ended. The pushing flag is set before sendNextFilePacket(0) is called.
        if (pPacket.getInterval() > 0 && !streamController.isEndPushing()) {
            streamController.setFilePushing(true);
            mMercury.sendNextFilePacket(0);
        }
    }

    @Override
    public void onResponseResumeDownloadFile(ResponseResumeFileDownloadPacket pPacket) {
        Error error;

        if (pPacket.isSuccess()) {
            // On success only subcommand 1 is acted on; a successful response with another
            // subcommand is ignored here. If FileAssistant cannot set up the resume, the response
            // code is reported as the error.
            if (pPacket.getSubComm() == 1) {

                if (FileAssistant.getInstance().setupResumeDownloadFile(pPacket)) {
                    mMercury.resumeStartDownloadFile();
                } else {
                    error = new Error(pPacket.getResponseCode().toString());

                    sendGetFileCallback(error, 0, null, 0l);
                }
            }
        } else {
            error = new Error(pPacket.getResponseCode().toString());

            sendGetFileCallback(error, 0, null, 0l);
        }
    }

    @Override
    public void onResponseResumeSetFile(ResponseResumeFilePushPacket pPacket) {
        FileAssistant assistant = FileAssistant.getInstance();
        // The resuming flag drops duplicate resume responses. It is set before the response is
        // handled, and only the completed and failure branches clear it here.
        if (!assistant.isResuming()) { 
            assistant.setFileResuming(true);

            if (pPacket.isSuccess()) {
                // File type 7 continues an EPO push through Mercury. Other types set up a resume
                // stream, and a not-found answer starts a new EPO push.
                if (pPacket.getFileType() == 7) {
                    mMercury.continueEPOFilePush(pPacket);
                } else {
                    mMercury.setupResumeFileStream(pPacket);
                }
            } else if (pPacket.isNotFound()) {
                mMercury.beginEPOFilePush();
            } else if (pPacket.isFileCompleted()) {
                // A file the device already reports complete ends the push as 100 percent with no
                // error.
                sendSetFileCallback(null, 100);
                assistant.setFileResuming(false);
            } else {
                Error error = new Error(pPacket.getResponseCode().toString());
                sendSetFileCallback(error, 0);
                assistant.setFileResuming(false);
            }
        } else {
            Log.i(this.getClass().getSimpleName(), "Duplicate reponse resume packet, ignore!!!");
        }
    }

    @Override
    public void onResponseQueryFile(ResponseQueryIncompleteFilePushPacket pPacket) {

    }

    @Override
    public void onContinueSendBinaryData(int pProgress) {
        // Push progress from Mercury goes through the same rules as other set-file reports, so 100
        // or more ends the push.
        sendSetFileCallback(null, pProgress);
    }

    @Override
    public void onResponseDeleteFile(ResponseDeleteFilePacket pPacket) {
        // A failed response becomes an Error carrying its response code; a success passes null.
        Error error = null;
        if (!pPacket.isSuccess()) {
            error = new Error(pPacket.getResponseCode().toString());    
        }
        onResponseDeleteFile(error);
    }

    public void onResponseDeleteFile(Error pError) {
        TimerController.getInstance().cancelWaitTimer();
        
        FileAssistant assistant = FileAssistant.getInstance();
        // The listener fires only while FileAssistant marks a delete in progress, and the flag is
        // cleared before the call. The listener is not nulled, so it stays registered for later
        // deletes.
        if (mDeleteFileCallback != null && assistant.isDeleting()) {
            assistant.setFileDeleting(false);
            mDeleteFileCallback.didDeleteFile(pError);
        }
    }

    @Override
    public void onReponseInstantaneous(ResponseInstanteousePacket pPacket) {
        // Each response cancels the pending timer and replaces the assistant, so data packets
        // afterwards feed the newest one.
        mMercury.cancelInstantaneousTimer();
        
        mInstantaneousAssistant = new InstantaneousAssistant(pPacket);    
    }

    @Override
    public void onReceiveNewFileGenerated(NewFileGeneratedPacket pPacket) {
        // A packet with sequence number 0 starts a new stream and later ones extend it.
        if (pPacket.getSequenceNumber() == 0) {
            mNewFileStream = new NewFileStream(pPacket);
        } else {
            mNewFileStream.processPacket(pPacket);
        }

        // The new-file listener is told, with no error, only on a packet whose file list version
        // is -1.
        if (pPacket.getFileListVersion() == -1 && mGenerateNewFileCallback != null) {
           mGenerateNewFileCallback.didGeneratedNewFile(null, mNewFileStream.getFileInfo());
        }
    }

    @Override
    public void onReceiveInstantaneousData(InstantaneousDataPacket pPacket) {
        Error error;
        // Any error from processing is passed to the listener together with the assistant's
        // current data, not in place of it.
        error = mInstantaneousAssistant.processPacket(pPacket); 
        if (mInstantaneousCallback != null) {
            mInstantaneousCallback.onInstantaneousData(error, mInstantaneousAssistant.getData());
        }
    }

    @Override
    public void onReceiveActivityDataChanged(ActivityDataChangedPacket pPacket) {
        Decoder decoder = pPacket.getDecoder();

        if (mActivityDataChangeCallback != null) {
            // The payload is read as a uint8 type followed by a uint32 value, and only when a
            // listener is registered.
            int type = decoder.uint8();
            long value = decoder.uint32();
            ActivityDataChangeCallback.Data data = new ActivityDataChangeCallback.Data(type, value);
            mActivityDataChangeCallback.onDataChanged(null, data);
        }
    }

    @Override
    public void onResponseGetGpsEphemerisTime(ResponseGpsEphemerisTimePacket pPacket) {
        if (mGetGpsEphemerisTimeCallback != null) {
            Error error = null;
            GpsEphemerisTime time = pPacket.getGpsEphemerisTime();

            // A missing ephemeris time is reported as ERROR_GET_GPS_EPHEMERIS_TIME with the null
            // time.
            if (time == null) {
                error = new Error(QuanotraError.ERROR_GET_GPS_EPHEMERIS_TIME.toString());
            }

            mGetGpsEphemerisTimeCallback.didGetGpsEphemerisTime(error, time);
        }
    }

    @Override
    public void onResponseGetFirmwareVersion(ResponseFirmwareVersion pPacket) {
        if (mFirmwareVersionCallback != null) {
            // The version is always passed with no error, and the listener is kept for later
            // queries.
            mFirmwareVersionCallback.didGetFirmwareVersion(null, pPacket.getFirmwareInfo().getVersion());
        }
    }

    @Override
    public void onResponseAbortOperation(ResponseAbortOperation pPacket) {
        // A null packet is reported as ERROR_TIMEOUT with no operation type. The abort timer is
        // cancelled whether or not a listener is set.
        if (mAbortOperationCallback != null) {
            if (pPacket == null) {
                Error error = new Error(QuanotraError.ERROR_TIMEOUT.toString());
                mAbortOperationCallback.didAbortOperation(error, null);
            } else {
                 mAbortOperationCallback.didAbortOperation(null, pPacket.getAsynchronousOperationType());
            }
        }
        
        mMercury.cancelAbortTimer();
    }

    @Override
    public void onResponseSetNotification(ResponseSetNotificationPacket pPacket) {
        // Only failures reach the notification listener; a successful response is silent here.
        if (!pPacket.isSuccess()) {
            Error error = new Error(pPacket.getResponseCode().toString());
            if (mNotificationCallback != null) {
                mNotificationCallback.didSetNotification(error);
            }
        } 
    }

    @Override
    public void onReceiveNotificationAttribute(NotificationAttributesPacket pPacket) {
        // Cancels the pending wait and hands the attribute list to Mercury for handling.
        TimerController.getInstance().cancelWaitTimer();

        List<NotificationAttribute.Attribute> list = pPacket.getAttributesList();

        mMercury.onRecieveNotificationAttributeList(list);
    }

    @Override
    public void onReceiveSetInfoError(Error pError) {
        TimerController.getInstance().cancelWaitTimer();

        // The set-info result is delivered once and the listener is cleared.
        if (mSetInfoCallback != null) {
            QuanotraSetInfoCallback callback = mSetInfoCallback;
            mSetInfoCallback = null;
            callback.didReceiveSetInfoFeedback(pError);
        }
    }

    @Override
    public void onReceiveUUID(String pSerialNumber, String pAPPVersion) {
        // Only the serial number is passed on; the app version is dropped and the listener is
        // kept.
        if (mGetSerialNumberCallback != null) {
            mGetSerialNumberCallback.didReceiveUUID(pSerialNumber, null);
        }
    }

    @Override
    public void onFinishReOpenAdapter() {
        // The re-open listener is called and then cleared, and clearCallback does not reset it.
        if (mReOpenAdapterCallback != null) {
            mReOpenAdapterCallback.onFinishOpen();
            mReOpenAdapterCallback = null;
        }
    }

    @Override
    public void onReceiveTransmissionHalt(SyncHaltPacket pPacket) {
        Error error = new Error(QuanotraError.ERROR_SYNC_HALT.toString());
        // The halt goes to one pending transfer only, checked in the order file list, file
        // download, file push.
        if (mGetFileListCallback != null) {
            sendGetFileListCallback(error, null);
        } else if (mGetFileCallback != null) {
            sendGetFileCallback(error, 0, null, 0l);
        } else if (mSetFileCallback != null) {
            setFileCallbackAndReset(error, 0);
        }
    }

    /**
     * Each setter replaces any pending listener without notifying it, and null unregisters it.
     */
    public void setScanCallabck(ScanDeviceCallback pCallback) {
        mScanCallback = pCallback;
    }

    public void setDetectCallback(DetectCallback pCallback) {
        mDetectCallback = pCallback;
    }

    public void setBlStateChangeCallback(QuanotraBLEStateChangeCallback pCallback) {
        mBleStateChangeCallback = pCallback;
    }

    public void setConnectDeviceCallback(QuanotraDidConnectCallback pCallback) {
        mConnectCallback = pCallback;
    }

    public void setDisconnectCallback(QuanotraDidDisconnectCallback pCallback) {
        mDisconnectCallback = pCallback;
    }

    public void setGetFileListCallback(GetFileListCallback pCallback) {
        mGetFileListCallback = pCallback;
    }

    public void setGetFileCallback(GetFileCallback pCallback) {
        mGetFileCallback = pCallback;
    }

    public void setSetFileCallback(SetFileCallback pCallback) {
        mSetFileCallback = pCallback;
    }

    public void setDeleteFileCallback(DeleteFileCallback pCallback) {
        mDeleteFileCallback = pCallback;
    }

    public void setSetInfoCallback(QuanotraSetInfoCallback pCallback) {
        mSetInfoCallback = pCallback; 
    }

    public void setGetSerialNumberCallback(QuanotraUUIDCallback pCallback) {
        mGetSerialNumberCallback = pCallback;
    }

    public void setInstantaneousCallback(InstantaneousCallback pCallback) {
        mInstantaneousCallback = pCallback;
    }

    public void setActivityDataChangeCallback(ActivityDataChangeCallback pCallback) {
        mActivityDataChangeCallback = pCallback;
    }

    public void setGetGpsEphemerisTimeCallback(GpsEphemerisTimeCallback pCallback) {
        mGetGpsEphemerisTimeCallback = pCallback;
    }

    public void setGetFirmwareVersionCallback(FirmwareVersionCallback pCallback) {
        mFirmwareVersionCallback = pCallback;
    }

    public void setNotificationCallback(NotificationCallback pCallback) {
        mNotificationCallback = pCallback;
    }

    public void setGenerateNewFileCallback(GenerateNewFileCallback pCallback) {
        mGenerateNewFileCallback = pCallback;
    } 

    public void setAbortOperationCallback(AbortOperationCallback pCallback) {
        mAbortOperationCallback = pCallback;
    }

    public void setReOpenAdapterCallback(ReOpenAdapterCallback pCallback) {
        mReOpenAdapterCallback = pCallback;
    }

    /**
     * Resets the per-request listeners but keeps the connect, BLE state-change and re-open
     * listeners, so connection reporting survives it.
     */
    public void clearCallback() {
        mScanCallback = null;
        mDetectCallback = null;
        mDisconnectCallback = null;
        mGetFileListCallback = null;
        mGetFileCallback = null;
        mSetFileCallback = null;
        mDeleteFileCallback = null;
        mSetInfoCallback = null;
        mGetSerialNumberCallback = null;
        mInstantaneousCallback = null;
        mActivityDataChangeCallback = null;
        mGetGpsEphemerisTimeCallback = null;
        mFirmwareVersionCallback = null;

        mAbortOperationCallback = null;
        mNotificationCallback = null;
        mGenerateNewFileCallback = null;
    }
}
