package com.quanotra.ble.mercury.packet;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

/**
 * Reads the band's byte stream front to back: unsigned 8, 16 and 32-bit values (32-bit values
 * little-endian, 16-bit values in the order the caller names), and writes ints as the bytes the
 * commands carry.
 */
public class Decoder {
    private final byte[] mBytes;
    private int mPosition;

    public Decoder(byte[] bytes) {
        mBytes = bytes != null ? bytes : new byte[0];
        mPosition = 0;
    }

    public Decoder(BluetoothGattCharacteristic characteristic) {
        this(characteristic.getValue());
    }

    public int remaining() {
        return mBytes.length - mPosition;
    }

    /**
     * The bytes not read yet, or null when none are left; the read position does not move.
     */
    public byte[] getRemaining() {
        if (remaining() <= 0) {
            return null;
        }
        return Arrays.copyOfRange(mBytes, mPosition, mBytes.length);
    }

    public int uint8() {
        return mBytes[mPosition++] & 0xFF;
    }

    public int uint16BigEndian() {
        int high = uint8();
        return (high << 8) | uint8();
    }

    public int uint16LittleEndian() {
        int low = uint8();
        return low | (uint8() << 8);
    }

    public long uint32() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value |= ((long) uint8()) << (8 * i);
        }
        return value;
    }

    /**
     * Four bytes, least significant first: the order uint32 reads.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] toBytesLittleEndian(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
