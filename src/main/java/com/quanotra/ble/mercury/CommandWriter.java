package com.quanotra.ble.mercury;

import android.util.Log;

import com.quanotra.ble.QuanotraAttributes;
import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.ble.mercury.callback.MercuryCallback;
import com.quanotra.ble.mercury.file.FileAssistant;
import com.quanotra.ble.mercury.notification.SourceType;
import com.quanotra.ble.mercury.packet.Packet;

/**
 * Writes the queued commands to the connected band one after another, arming the timer that
 * waits for each command's answer before the command goes out.
 */
public class CommandWriter extends Thread {
    private static final String TAG = CommandWriter.class.getSimpleName();
    private static final long IDLE_WAIT_MS = 5;
    /**
     * Mercury.updateDateTime's command byte on the wearable control characteristic.
     */
    private static final byte SET_DATE_TIME = 0x07;

    private final CommandQueue mCommandQueue;
    private final QuanotraBluetoothLe mQuanotraBluetoothLe;
    private final Mercury mMercury;
    private final MercuryCallback mCallback;
    private volatile boolean mIsTerminated = false;

    public CommandWriter(CommandQueue commandQueue, QuanotraBluetoothLe quanotraBluetoothLe, Mercury mercury, MercuryCallback callback) {
        mCommandQueue = commandQueue;
        mQuanotraBluetoothLe = quanotraBluetoothLe;
        mMercury = mercury;
        mCallback = callback;
    }

    public void terminate() {
        mIsTerminated = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mIsTerminated) {
            OperationCommand command = null;
            if (mQuanotraBluetoothLe.getConnectStatus() == SampleGattAttributes.EConnectStatus.STATE_CONNECTED) {
                command = mCommandQueue.take();
            }
            if (command == null) {
                try {
                    Thread.sleep(IDLE_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            startAnswerTimer(command);
            if (!mQuanotraBluetoothLe.writeCharacteristic(command.service, command.characteristic, command.values)) {
                Log.e(TAG, "write failed, opCode = " + command.opCode);
                mCommandQueue.lock(false);
            }
        }
    }

    private void startAnswerTimer(OperationCommand command) {
        TimerController timer = TimerController.getInstance();
        byte opCode = command.opCode;
        if (opCode == Packet.OpCode.BEGIN_FILE_lIST_DOWNLOAD.getCode()) {
            timer.startWaitFileListResponseTimer(mMercury, mCallback);
        } else if (opCode == Packet.OpCode.BEGIN_FILE_DOWNLOAD.getCode()) {
            timer.startWaitGetFileResponseTimer(mMercury, mCallback);
        } else if (opCode == Packet.OpCode.BEGIN_FILE_PUSH.getCode()
                || opCode == Packet.OpCode.RESUME_FILE_PUSH.getCode()) {
            timer.startWaitSetFileResponseTimer(mMercury, mCallback);
        } else if (opCode == Packet.OpCode.SEND_BINARY_DATA.getCode() && FileAssistant.getInstance().isEndPushing()) {
            timer.startWaitSetFileResultTimer(mMercury, mCallback);
        } else if (opCode == Packet.OpCode.DELETE_FILE.getCode()) {
            FileAssistant.getInstance().setFileDeleting(true);
            timer.startWaitDeleteTimer(mMercury, mCallback);
        } else if (opCode == SET_DATE_TIME
                && command.characteristic.equals(QuanotraAttributes.TRANSFER_WEARABLE_CONTROL_UUID)) {
            timer.startWaitSetDateTimeTimer(mMercury, mCallback);
        } else if (opCode == Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode()
                && command.values[1] == SourceType.NOTIFICATION.getCode()) {
            timer.startWaitNotificationAttributes(mMercury, mCallback);
        }
    }
}
