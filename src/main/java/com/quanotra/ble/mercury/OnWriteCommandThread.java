/*
 * Handles the follow-up to a completed characteristic write on a worker thread. It copies the
 * written bytes at construction, then chooses by opcode: either it waits a paced interval and asks
 * mercury for the next file packet, or it asks for the next notification attribute.
 */
package com.quanotra.ble.mercury;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanotra.ble.QuanotraBluetoothLe;
import com.quanotra.ble.mercury.notification.SourceType;
import com.quanotra.ble.mercury.packet.Packet;

import java.util.Arrays;

public class OnWriteCommandThread extends Thread {
    private static final long MIN_INTERVAL = 30; //ms

    byte[] values = null;
    Mercury mercury = null;
    QuanotraBluetoothLe quanotraBluetoothLe = null;

    public OnWriteCommandThread(BluetoothGattCharacteristic characteristic, QuanotraBluetoothLe quanotraBluetoothLe, Mercury mercury) {
        byte[] dataBuffer = characteristic.getValue();
        // Copied so that later writes to the same characteristic cannot change the bytes this
        // thread acts on.
        this.values = Arrays.copyOf(dataBuffer, dataBuffer.length);
        this.mercury = mercury;
        this.quanotraBluetoothLe = quanotraBluetoothLe;
    }

    /**
     * 定義一個最小等待時間，間隔小於最小值則使用最小值，否則如數等待
     */
    private void waitForInterval() {
        try {
            long interval = mercury.getPacketInterval();
            if (interval < MIN_INTERVAL) {
                interval = MIN_INTERVAL;
            }
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Both the opcode and the second byte are read below, so shorter values are ignored.
        if (values.length < 2) {
            return;
        }

        byte opCode = values[0];

        // 寫入成功後換下一顆
        if (opCode == Packet.OpCode.SEND_BINARY_DATA.getCode()) {
            waitForInterval();
            byte sequence = values[1];
            // Example: a written sequence byte of 4 requests packet 5. The sum is an int, so a
            // byte of 127 requests 128.
            mercury.sendNextFilePacket(sequence + 1);
        }

        // 寫入成功後送屬性
        else if (opCode == Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode()
                && values[1] == SourceType.DATA.getCode()) {
            mercury.sendNextAtrributeData();
        }
    }
}
