/*
 * Runs one pending BLE timeout at a time for the connection, bonding, GATT setup and Mercury file,
 * date-time, delete, notification and detect steps, through a single shared instance. Each public
 * start method builds a TimerTask and hands it to startTimer, which first cancels whatever timeout
 * was pending, so starting any timer replaces the previous one. Most tasks fire on the Timer
 * thread and post their work to a main-looper Handler, so disconnects, aborts and callbacks run on
 * the main thread. cancelWaitTimer clears the timer, the Handler's queue and the shared
 * timeoutReason, and it must be called once the awaited event arrives.
 */
package com.quanotra.ble.mercury;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.callback.AbortOperationCallback;
import com.quanotra.ble.mercury.callback.MercuryCallback;

import java.util.Timer;
import java.util.TimerTask;

public class TimerController {
	private static final long MAX_WAIT_CONNECTI_GATT_MS = 10 * 1000;
	/**
	 * 15 * 3000 gives 45000 ms, i.e. 45 s, shared by the just-go, pop-up and enter-PIN bond
	 * timers.
	 */
	private static final long MAX_WAIT_BOND_TIME_MS = 15 * 3000;
	
	private static final long MAX_WAIT_SETUP_GATT_SERVICE_MS = 5 * 1000;
	private static final long MAX_WAIT_WRITE_DESCRIPTOR_MS = 5 * 1000;
	
	private static final long MAX_WAIT_FILE_RESPONSE_TIME_MS  = 10 * 1000;
	/**
	 * 5 * 7000 gives 35000 ms, i.e. 35 s, the wait for the first stream packet of a file list,
	 * set-file or get-file transfer.
	 */
	private static final long MAX_WAIT_FILE_FIRST_STREAM_TIME_MS = 5 * 7000;
	/**
	 * 4 s, the wait between stream packets for file list, set-file result and get-file streaming.
	 */
	private static final long MAX_WAIT_STREAM_PACKET_TIME_MS = 4 * 1000;
	
	/**
	 * 5 * 2000 gives 10000 ms, i.e. 10 s.
	 */
	private static final long MAX_WAIT_NOTIFICATION_ATTRIBUTE_TIME_MS  = 5 * 2000;
	
	public static final long WAIT_SECURITY_HANDSHAKE_TIME_MS = 1600;
	public static final long WAIT_GATT_ASSIGNMENT_TIME_MS = 600;
	
	private static final long MAX_WAIT_SET_DATE_TIME_MS = 5 * 2000;
	private static final long MAX_WAIT_DELETE_FILE_MS = 10 * 1000;
	
	/**
	 * Created eagerly and reached only through getInstance, since the constructor is private.
	 */
	private static TimerController instance = new TimerController();
	/**
	 * Bound to the main looper, so posted timeout work runs on the main thread rather than on the
	 * Timer's background thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private static final String TAG = TimerController.class.getSimpleName();
	
	/**
	 * At most one pending timeout exists; it is replaced or cleared only inside the synchronized
	 * startTimer and cancelWaitTimer.
	 */
	Timer waitTimer = null;
	public enum TimeoutReason {
		CONNECT_GATT_TIMEOUT,
		BOND_TIMEOUT,
		DISCOVER_SERVICE_TIMEOUT,
		WRITE_DESCRIPTOR_TIMEOUT,
		FILE_RESPONSE_TIMEOUT,
		FIRST_STREAM_TIMEOUT,
		STREAM_PACKET_TIMEOUT,
		SET_NOTIFICATION_TIMEOUT, 
		NONE
	}	
	/**
	 * Set here only by the write-descriptor timeout; every cancelWaitTimer call, including the one
	 * inside startTimer, resets it to NONE.
	 */
	public static TimeoutReason timeoutReason = TimeoutReason.NONE;
	
	public static TimerController getInstance() {
		return instance;
	}
	
	/**
	 * removeCallbacksAndMessages(null) also drops a runnable that a task already posted but the
	 * main thread has not yet run. This clearing happens only when a timer exists. The Timer is
	 * nulled because a cancelled java.util.Timer cannot schedule again.
	 */
	public synchronized void cancelWaitTimer() {
		if(waitTimer != null) {
			handler.removeCallbacksAndMessages(null);
			waitTimer.cancel();
			waitTimer.purge();
			waitTimer = null;
		}
		timeoutReason = TimeoutReason.NONE;
	}
	
	/**
	 * Cancelling first keeps a single timeout alive. For example, starting the discover-service
	 * timer while the connect timer is pending discards the connect timeout and resets
	 * timeoutReason to NONE.
	 */
	private synchronized void startTimer(TimerTask task,long time) {
		cancelWaitTimer();
		waitTimer = new Timer();
		waitTimer.schedule(task, time);
	}
	
	private TimerController() {
	}

	/**
	 * After 45 s, a device that is still not bonded is disconnected straight through the gatt. A
	 * null device or a bonded device leaves the connection untouched.
	 */
	public void startJustGoPinTimer(final BluetoothGatt gatt) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						BluetoothDevice device = gatt.getDevice();
						if(device != null && device.getBondState() != BluetoothDevice.BOND_BONDED ) {
							Log.i(TAG, "PIN code just go not work, disconnect");
							gatt.disconnect();
							try {
								// This pause blocks the main thread for 100 ms, because the
								// runnable runs there.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_BOND_TIME_MS);
	}
	
	/**
	 * Same bond check as the just-go timer, but disconnects through
	 * quanotraBluetoothLe.disconnect(true).
	 */
	public void startPopPinTimer(final BluetoothGatt gatt, final QuanotraBluetoothLe quanotraBluetoothLe) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						// The bond state is read when the posted runnable runs, not when the Timer
						// fires, so a bond completed in between prevents the disconnect.
						BluetoothDevice device = gatt.getDevice();
						if(device != null && device.getBondState() != BluetoothDevice.BOND_BONDED ) {
							Log.i(TAG, "wait pop PIN code dialogn too long, disconnect");
							quanotraBluetoothLe.disconnect(true);
						}
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_BOND_TIME_MS);
	}
	
	/**
	 * Same check and 45 s wait as the pop-up PIN timer; only the log text differs.
	 */
	public void startEnterPinTimer(final BluetoothGatt gatt, final QuanotraBluetoothLe quanotraBluetoothLe) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						BluetoothDevice device = gatt.getDevice();
						if(device != null && device.getBondState() != BluetoothDevice.BOND_BONDED ) {
							Log.i(TAG, "wait enter pin code too long, disconnect");
							quanotraBluetoothLe.disconnect(true);
						}
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_BOND_TIME_MS);
	}
	
	/**
	 * No state is checked: once 5 s pass, the link is always disconnected. The timer must
	 * therefore be cancelled, or replaced by another start, as soon as service setup finishes.
	 */
	public synchronized void startDiscoverServiceTimer(final BluetoothGatt gatt, final QuanotraBluetoothLe quanotraBluetoothLe) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "wait setup service too long, disconnect");
						quanotraBluetoothLe.disconnect(true);
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_SETUP_GATT_SERVICE_MS);
	}
	
	/**
	 * timeoutReason is set before disconnect(true), so code that runs during the disconnect can
	 * tell this cause from the others until the next cancel resets it.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void startWriteDescripterTimer(final BluetoothGatt gatt, final QuanotraBluetoothLe quanotraBluetoothLe) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "wait write descripter too long, might going to re-paring");
						timeoutReason = TimeoutReason.WRITE_DESCRIPTOR_TIMEOUT;
						quanotraBluetoothLe.disconnect(true);
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_WRITE_DESCRIPTOR_MS);
	}
	
	public void startConnectGattTimer(final BluetoothGatt gatt, final QuanotraBluetoothLe quanotraBluetoothLe) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
		    		@Override
					public void run() {
						// The gatt null check comes first. A gatt that connected within the 10 s
						// is kept.
						if(gatt != null && !quanotraBluetoothLe.isDeviceGattConnected(gatt) ) {
							Log.i(TAG, "connection waitting to long, disconnect");
							quanotraBluetoothLe.disconnect(true);
						}
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_CONNECTI_GATT_MS);
	}
	
	/**
	 * The abort goes through mercury.abortOperation. When the abort completes, the list callback
	 * gets an ERROR_TIMEOUT error and a null list, and the error and type passed to the abort
	 * callback are ignored.
	 */
	private void startFileListTimer(final long timeoutTime, final Mercury mercury, final MercuryCallback callback) {
		final AbortOperationCallback abortCallback = new AbortOperationCallback() {
			@Override
			public void didAbortOperation(Error error, AsynchronousOperationType type) {
				callback.sendGetFileListCallback(new Error(QuanotraError.ERROR_TIMEOUT.toString()), null);
			}
		};
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i( TAG, "wait file list response / receive package too long, abort");
						mercury.abortOperation(abortCallback);
					}
		    	});
			}
		};
		startTimer(task, timeoutTime);
	}
	
	/**
	 * 10 s to wait for the device's response to a file list request.
	 */
	public void startWaitFileListResponseTimer(final Mercury mercury, final MercuryCallback callback) {
		startFileListTimer(MAX_WAIT_FILE_RESPONSE_TIME_MS, mercury, callback);
	}
	
	/**
	 * 35 s to wait for the first list packet.
	 */
	public void startWaitFileListFirstStream(final Mercury mercury, final MercuryCallback callback) {
		startFileListTimer(MAX_WAIT_FILE_FIRST_STREAM_TIME_MS, mercury, callback);
	}
	
	/**
	 * 4 s per further list packet; each restart replaces the previous wait.
	 */
	public void startWaitFileListStremTimer(final Mercury mercury, final MercuryCallback callback) {
		startFileListTimer(MAX_WAIT_STREAM_PACKET_TIME_MS, mercury, callback);
	}
	
	/**
	 * Same abort path as the file list timer, but the timeout is reported through
	 * sendSetFileCallback with 0 as its second value.
	 */
	private void startSetFileTimer(final long timeoutTime, final Mercury mercury, final MercuryCallback callback) {
		final AbortOperationCallback abortCallback = new AbortOperationCallback() {
			@Override
			public void didAbortOperation(Error error, AsynchronousOperationType type) {
				callback.sendSetFileCallback(new Error(QuanotraError.ERROR_TIMEOUT.toString()), 0);
			}
		};
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i( TAG, "wait set file response / receive package too long, abort");
						mercury.abortOperation(abortCallback);
					}
		    	});
			}
		};
		startTimer(task, timeoutTime);
	}
	
	public void startWaitSetFileResponseTimer(final Mercury mercury, final MercuryCallback callback) {
		startSetFileTimer(MAX_WAIT_FILE_RESPONSE_TIME_MS, mercury, callback);
	}
	
	public void startWaitSetFileFirstStreamTimer(final Mercury mercury, final MercuryCallback callback) {
		startSetFileTimer(MAX_WAIT_FILE_FIRST_STREAM_TIME_MS, mercury, callback);
	}
	
	public void startWaitSetFileResultTimer(final Mercury mercury, final MercuryCallback callback) {
		startSetFileTimer(MAX_WAIT_STREAM_PACKET_TIME_MS, mercury, callback);
	}
	
	/**
	 * The log line runs in the abort callback, so it is written only once mercury reports the
	 * abort, followed by a get-file timeout with 0, null and 0L.
	 */
	private void startFileTimer(final long timeoutTime, final Mercury mercury, final MercuryCallback callback) {
		final AbortOperationCallback abortCallback = new AbortOperationCallback() {
			@Override
			public void didAbortOperation(Error error, AsynchronousOperationType type) {
				Log.i( TAG, "wait get file response / receive package too long, abort");
				callback.sendGetFileCallback(new Error(QuanotraError.ERROR_TIMEOUT.toString()), 0, null, 0L);
			}
		};
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						mercury.abortOperation(abortCallback);
					}
		    	});
			}
		};
		startTimer(task, timeoutTime);
	}
	
	public void startWaitGetFileResponseTimer(final Mercury mercury, final MercuryCallback callback) {
		startFileTimer(MAX_WAIT_FILE_RESPONSE_TIME_MS, mercury, callback);
	}
	
	public void startWaitGetFileFirstStream(final Mercury mercury, final MercuryCallback callback) {
		startFileTimer(MAX_WAIT_FILE_FIRST_STREAM_TIME_MS, mercury, callback);
	}
	
	/**
	 * A stalled get-file stream does not abort. It uses the resume timer below instead of
	 * startFileTimer.
	 */
	public void startWaitGetFileStremTimer(final Mercury mercury, final MercuryCallback callback) {
		startWaitFileStremTimer(MAX_WAIT_STREAM_PACKET_TIME_MS, mercury, callback);
	}
	
	/**
	 * The task calls mercury directly on the Timer's background thread instead of posting to the
	 * main-thread Handler.
	 */
	private void startWaitFileStremTimer(final long timeoutTime, final Mercury mercury, final MercuryCallback callback) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
				// a stalled stream asks the device for the remaining packets instead of aborting
				mercury.ResumeRequestDownloadFile();
			}
		};
		startTimer(task, timeoutTime);
	}
	
	/**
	 * After 10 s the operation is aborted, and the timeout is reported as a set-info error once
	 * the abort completes.
	 */
	public void startWaitSetDateTimeTimer(final Mercury mercury, final MercuryCallback callback) {
		final AbortOperationCallback abortCallback = new AbortOperationCallback() {
			@Override
			public void didAbortOperation(Error error, AsynchronousOperationType type) {
				Log.i( TAG, "wait set date time too long, callback directly");
				callback.onReceiveSetInfoError(new Error(QuanotraError.ERROR_TIMEOUT.toString()));
			}
		};
		
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
			    		mercury.abortOperation(abortCallback);
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_SET_DATE_TIME_MS);
	}
	
	/**
	 * Unlike the other Mercury timeouts, no abort is requested: after 10 s the delete callback
	 * gets the ERROR_TIMEOUT error directly.
	 */
	public void startWaitDeleteTimer(final Mercury mercury, final MercuryCallback callback) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i( TAG, "wait delete file too long, callback directly");
						callback.onResponseDeleteFile(new Error(QuanotraError.ERROR_TIMEOUT.toString()));
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_DELETE_FILE_MS);
	}
	
	/**
	 * A missing response after 10 s does not fail the sequence. The timeout moves on to the next
	 * notification content.
	 */
	public void startWaitNotificationAttributes(final Mercury mercury, final MercuryCallback callback) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i( TAG, "set notification timeout");
						mercury.sendNextNotificationContent();
					}
		    	});
			}
		};
		startTimer(task, MAX_WAIT_NOTIFICATION_ATTRIBUTE_TIME_MS);
	}
	
	/**
	 * period is a one-shot delay in milliseconds, not a repeat interval: stopDetect(true) runs
	 * once after it elapses. Timer.schedule throws IllegalArgumentException for a negative value.
	 */
	public void startDetectTimer(final Mercury mercury, final long period) {
		TimerTask task = new TimerTask() {
		    @Override
			public void run() {
		    	handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i( TAG, "Time up, stop to detect device");
						mercury.stopDetect(true);
					}
		    	});
			}
		};
		startTimer(task,period);
	}
}
