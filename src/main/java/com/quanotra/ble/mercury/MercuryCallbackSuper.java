/*
 * Receives parsed BLE events and response packets from the base class and passes their results to
 * the listener registered for each kind of operation. File-list, file download and
 * instantaneous-data transfers keep state between calls. A begin-response builds a FileListStream,
 * DownloadFileStream or InstantaneousAssistant, and the part packets that follow feed that object
 * until it reports completion. Apart from the scan and connect handlers, each handler calls its
 * listener without a null check, so the matching setter must run before the request goes out. The
 * download output stream must also be set before the begin-response arrives, because the download
 * stream is built around it.
 */
package com.quanotra.ble.mercury;

import android.bluetooth.BluetoothDevice;

import com.quanotra.ble.BleReceiveCallbackBase;
import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.Instantaneous.InstantaneousAssistant;
import com.quanotra.ble.mercury.file.DownloadFileStream;
import com.quanotra.ble.mercury.file.FileListStream;
import com.quanotra.ble.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.mercury.packet.ResponseAbortOperation;
import com.quanotra.ble.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseDeleteFilePacket;
import com.quanotra.ble.mercury.packet.ResponseFirmwareVersion;
import com.quanotra.ble.mercury.packet.ResponseGpsEphemerisTimePacket;
import com.quanotra.ble.mercury.packet.ResponseInstanteousePacket;
import com.quanotra.ble.wearable.WearableDevice;
import com.quanotra.ble.wearable.callback.AbortOperationCallback;
import com.quanotra.ble.wearable.callback.ConnectionCallback;
import com.quanotra.ble.wearable.callback.DeleteFileCallback;
import com.quanotra.ble.wearable.callback.FirmwareVersionCallback;
import com.quanotra.ble.wearable.callback.GetFileCallback;
import com.quanotra.ble.wearable.callback.GetFileListCallback;
import com.quanotra.ble.wearable.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.wearable.callback.InstantaneousCallback;
import com.quanotra.ble.wearable.callback.NotificationCallback;
import com.quanotra.ble.wearable.callback.ScanCallback;
import com.quanotra.ble.wearable.callback.SetFileCallback;
import com.quanotra.callback.QuanotraBLEStateChangeCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MercuryCallbackSuper extends BleReceiveCallbackBase {

	private ScanCallback mScanCallback;
	private ConnectionCallback mConnectCallback;
	private QuanotraDidDisconnectCallback mDisconnectCallback;
	private GetFileListCallback mGetFileListCallback;
	private GetFileCallback mGetFileCallback;
	private SetFileCallback mSetFileCallback;
	private DeleteFileCallback mDeleteFileCallback;
	private QuanotraSetInfoCallback mSetInfoCallback;
	private AbortOperationCallback mAbortOperationCallback;
	private FirmwareVersionCallback mFirmwareVersionCallback;
	private InstantaneousCallback mInstantaneousCallback;
	private GpsEphemerisTimeCallback mGetGpsEphemerisTimeCallback;
	private NotificationCallback mNotificationCallback;
	
	/**
	 * Per-transfer state. Each begin-response replaces it, and the part packets that follow read
	 * it, so overlapping transfers of one kind share a single object.
	 */
	private FileListStream mFileListStream;
	private DownloadFileStream mFileStream;
	private InstantaneousAssistant mInstantaneousAssistant;

	/**
	 * Destination for the next download. It is handed to DownloadFileStream and closed here once
	 * the last part is written.
	 */
	private OutputStream mOutputStream;
	private MercurySuper mMercury;
	private QuanotraBLEStateChangeCallback mBlStateChangeCallback;
	
	public MercuryCallbackSuper(MercurySuper mercury) {
		mMercury = mercury;
	}

	@Override
	public void onDeviceDetected(String strAddr, boolean bFound) {
		
	}

	@Override
	public void onReceiveUUID(String strUUID, String strModel) {
		
		
	}

	@Override
	protected void onLeScan(BluetoothDevice device, int rssi) {
		// Scan results are dropped when no scan listener is set. The listener receives null as its
		// first argument and the wrapped device as its second.
		if (mScanCallback != null) {
			WearableDevice intelDevice = new WearableDevice(device, rssi);
			if (intelDevice != null) {
				mScanCallback.onLeScan(null, intelDevice);
			}
		}
	}

	@Override
	protected void onConnectStateChange(BluetoothDevice device, boolean isConnected, Error error) {
		// Forwarded only when a listener is set, with the arguments reordered to the listener's
		// order (error, device, state).
		if (mConnectCallback != null) {
			mConnectCallback.onConnectionChange(error, device, isConnected);
		}
	}

	@Override
	public void onConnectStatusChange(QuanotraAttributes.EGattStatus health) {
		
	}

	@Override
	public void onResponseGetFileList(ResponseBeginFileListDownloadPacket responsePacket) {
		// A new stream replaces any earlier one, so a second list request discards the state of an
		// unfinished one.
		mFileListStream = new FileListStream(responsePacket);
		// A stream holding no response packet is reported as a file-list read error, and handling
		// stops.
		if (mFileListStream.getResponsePacket() == null) {
			Error error = new Error(QuanotraError.ERROR_READ_FILE_LIST.toString());
			mGetFileListCallback.didGetFileList(error, null);
			return;
		}
		
		// if there is no file in folder
		if (mFileListStream.getResponsePacket().getFileCount() == 0) {
			// An empty folder completes at once with the stream's list. Otherwise completion is
			// reported from onReceiveFileList.
			mGetFileListCallback.didGetFileList(null, mFileListStream.getFileList());
		}
	}

	@Override
	public void onReceiveFileList(FileListDownloadPartPacket partPacket) {

		// Needs onResponseGetFileList to have run first. Each part is merged into the current
		// stream, which returns a non-null error when the part cannot be used.
		Error error = mFileListStream.processPacket(partPacket);
		if (error != null) {
			mGetFileListCallback.didGetFileList(error, null);
		}
		
		// The full list is delivered only once the stream reports completion, and earlier parts
		// give no callback.
		if (mFileListStream.isFinsihedDownload()) {
			mGetFileListCallback.didGetFileList(null, mFileListStream.getFileList());
		}
	}

	@Override
	public void onResponseGetFile(ResponseBeginFileDownloadPacket responsePacket) {
		
		Error error = null;
		// On success the download stream is bound to the stream given to setFileOutputStream, and
		// nothing is reported yet. A refused request is reported as a busy error with zero
		// progress and CRC 0.
		if (responsePacket.isSuccess()) {
			mFileStream = new DownloadFileStream(responsePacket, mOutputStream);
		} else {
			error = new Error(QuanotraError.ERROR_BUSY_ASYNCHRONOUS.toString());
			
			mGetFileCallback.didGetFile(error, 0, null, 0);
		}
	}

	@Override
	public void onReceiveFile(FileDownloadPartPacket partPacket) {
		
		// Needs onResponseGetFile to have succeeded first. A part error is reported with zero
		// progress and CRC 0, and handling of this packet stops.
		Error error = mFileStream.processPacket(partPacket);
		if (error != null) {
			mGetFileCallback.didGetFile(error, 0, null, 0);
			return;
		}
		
		// Until the last part arrives, fileCrc stays 0 and the listener gets progress only.
		long fileCrc = 0;
		InputStream inputStream = null;
		if (mFileStream.isFinsihedDownload()) {
			try {
				// The caller's output stream is closed before the CRC is read, so a later download
				// needs a new stream set through setFileOutputStream.
				mOutputStream.close();
				
				fileCrc = mFileStream.getFileCrc();
			} catch (IOException e) {
				// A failure while closing is reported as a read failure that still carries the
				// current progress and the stream's CRC.
				Error error1 = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
				mGetFileCallback.didGetFile(error1, mFileStream.getProgress(), null, mFileStream.getFileCrc());
				return;
			}
		} 
		
		// Each part processed without error, the last included, gives exactly one progress report.
		int progress = mFileStream.getProgress();
		mGetFileCallback.didGetFile(null, progress, inputStream, fileCrc);
	}

	@Override
	public void onResponseSetFile(ResponseBeginFilePushPacket responsePacket) {
		// Only a refused push is reported here. Progress on an accepted push arrives through
		// onContinueSendBinaryData.
		if (!responsePacket.isSuccess()) {
			Error error = new Error(responsePacket.getResponseCode().toString());
			mSetFileCallback.didSetFile(error, 0);
		}
	}

	@Override
	public void onResponseDeleteFile(ResponseDeleteFilePacket responsePacket) {
		// A null error means the delete succeeded. Otherwise the message is the text of the
		// device's response code.
		mDeleteFileCallback.didDeleteFile(responsePacket.isSuccess() ? null : new Error(responsePacket.getResponseCode().toString()));
	}

	@Override
	public void onContinueSendBinaryData(int progress) {
		// Each continue event reports push progress without an error.
		mSetFileCallback.didSetFile(null, progress);
	}

	@Override
	public void onReceiveSetInfoError(Error error) {
		mSetInfoCallback.didReceiveSetInfoFeedback(error);
	}

	@Override
	public void onReponseInstantaneous(ResponseInstanteousePacket instanteousRequestPacket) {
		// Each instantaneous response replaces the assistant, and onReceiveInstantaneousData needs
		// this to have run first.
		mInstantaneousAssistant = new InstantaneousAssistant(instanteousRequestPacket);
	}

	@Override
	public void onReceiveInstantaneousData(InstantaneousDataPacket instantaneousDataPacket) {
		Error error = mInstantaneousAssistant.processPacket(instantaneousDataPacket);
		// The listener gets the processing error together with the assistant's current data, even
		// when the error is non-null.
		mInstantaneousCallback.onInstantaneousData(error, mInstantaneousAssistant.getData());
	}

	@Override
	public void onResponseGetGpsEphemerisTime(ResponseGpsEphemerisTimePacket packet) {
		// Reported with a null error and the time read from the packet, whatever the response
		// contains.
		mGetGpsEphemerisTimeCallback.onGetGpsEphemerisTime(null, packet.getGpsEphemerisTime());
	}

	@Override
	public void onResponseGetFirmwareVersion(ResponseFirmwareVersion packet) {
		// A failed response becomes ERROR_GET_FIRMWARE with no firmware info, and a successful one
		// passes the packet's info on.
		if(!packet.isSuccess()) {
			Error error = new Error(QuanotraError.ERROR_GET_FIRMWARE.toString());
			mFirmwareVersionCallback.onGetFirmwareVersion(error, null);
		} else {
			mFirmwareVersionCallback.onGetFirmwareVersion(null, packet.getFirmwareInfo());
		}
	}

	@Override
	public void onResponseAbortOperation(ResponseAbortOperation responsePacket) {
	}

	/* **********************************************************
	 * Callback Methods
	 * **********************************************************/

	public void setFileOutputStream(OutputStream outputStream) {
		// Must be set before each download begins, because onResponseGetFile captures it and
		// onReceiveFile closes it.
		mOutputStream = outputStream;
	}

	public void setScanCallabck(ScanCallback callback) {
		mScanCallback = callback;
	}

	public void setConnectCallback(ConnectionCallback callback) {
		mConnectCallback = callback;
	}

	public void setDisconnectCallback(QuanotraDidDisconnectCallback callback) {
		mDisconnectCallback = callback;
	}

	public void setGetFileListCallback(GetFileListCallback callback) {
		mGetFileListCallback = callback;
	}

	public void setGetFileCallback(GetFileCallback cb) {
		mGetFileCallback = cb;
	}

	public void setSetFileCallback(SetFileCallback cb) {
		mSetFileCallback = cb;
	}

	public void setDeleteFileCallback(DeleteFileCallback cb) {
		mDeleteFileCallback = cb;
	}

	public void setSetInfoCallback(QuanotraSetInfoCallback cb) {
		mSetInfoCallback = cb;
	}
	
	public void setInstantaneousCallback(InstantaneousCallback callback) {
		mInstantaneousCallback = callback;
	}

	public void setGetGpsEphemerisTimeCallback(GpsEphemerisTimeCallback callback) {
		mGetGpsEphemerisTimeCallback = callback;
	}

	public void setGetFirmwareVersionCallback(FirmwareVersionCallback callback) {
		mFirmwareVersionCallback = callback;
	}
	
	public void setNotificationCallback(NotificationCallback callback) {
		mNotificationCallback = callback;
	}

	public QuanotraSetInfoCallback getSetInfoCallback() {
		return mSetInfoCallback;
	}
	
	public void clearCallback() {
	}
}
