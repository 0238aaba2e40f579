/*
 * Buffers bytes across addBytes calls and computes a 16-bit checksum over them in finish, which
 * then clears the buffer.
 */
package com.quanotra.ble.mercury.file;

public class Crc16 {
	byte[] mData;

	/**
	 * Appends a copy of data, so 3 buffered bytes plus 2 new ones become a 5-byte buffer.
	 */
	public void addBytes(byte[] data) {
		try {
			if (mData == null || mData.length == 0) {
				mData = data.clone();
				return;
			}

			int size = mData.length + data.length;
			byte newData[] = new byte[size];
			for (int i = 0; i < mData.length; i++)
				newData[i] = mData[i];
			for (int i = 0; i < data.length; i++)
				newData[mData.length + i] = data[i];

			mData = newData;
		} catch (Exception e) {

		}
	}

	/**
	 * With nothing buffered, this returns the starting value 0xFFFF.
	 */
	public int finish() {
		int crc = 0xFFFF;

		do {
			if (mData == null || mData.length == 0)
				break;
			int size = mData.length;
			for (int i = 0; i < size; i++) {
				crc = ((crc << 8) | (crc >>> 8)) & 0xffff;
				int tmp = mData[i] & 0xFF;
				crc ^= tmp;
				crc ^= ((crc & 0xff) >> 4);

				tmp = crc << 12;
				crc ^= (tmp & 0xffff);

				tmp = ((crc) & 0xff) << 5;
				crc ^= (tmp & 0xffff);
			}
			crc &= 0xFFFF;
			
			mData = null;
		} while (false);
		return crc;
	}
}
