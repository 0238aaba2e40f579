/*
 * Wraps a scanned Bluetooth device and reads two values from its advertisement: whether it accepts
 * connections and a pin code. One constructor walks a raw advertisement byte array record by
 * record. The other reads the service data stored under the advertisement UUID in a parsed
 * ScanRecord. Both expect a flag byte, where 0 means connectable, followed by a 16-bit pin sent
 * high byte first.
 */
package com.quanotra.ble.mercury;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;

import com.quanotra.ble.QuanotraBluetoothDevice;
import com.quanotra.ble.mercury.packet.Decoder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

public class MercuryDevice extends QuanotraBluetoothDevice {
    public int rssi;
    public boolean isConnectable = false;
    public int pinCode;


    public MercuryDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        super(bluetoothDevice);
        this.rssi = rssi;

        // The copy is parsed as length-type-payload records. The length byte counts the type byte
        // plus the payload, so size - 1 payload bytes follow the type.
        byte[] data = Arrays.copyOf(scanRecord, scanRecord.length);
        int index = 0;
        // Parsing stops at a zero length or at a record that would run past the end of the array.
        while (index < data.length - 2) {
            int size = data[index++] & 0xFF;
            if (size == 0)
                break;
            if (index + size > data.length)
                break;

            int type = data[index++];
            switch (type) {
                case 0x16:
                    // Service data needs at least 6 bytes (type, 2-byte UUID, flag, 2-byte pin). A
                    // shorter record has its size - 1 remaining bytes skipped.
                    if (size < 6) {
                        index += size - 1;
                        break;
                    }
                    // The 16-bit UUID comes low byte first; service data of any other service
                    // than the advertisement UUID in Attributes is skipped whole.
                    int uuidValue = data[index++] & 0xFF;
                    uuidValue |= (data[index++] & 0xFF) << 8;
                    // The expected short UUID is the top 32 bits of the 128-bit advertisement
                    // UUID, which for a base-form UUID 0000xxxx-... gives 0xxxxx.
                    if (uuidValue != (int) (UUID.fromString(Attributes.MIC_ADVERTISEMENT_ID).getMostSignificantBits() >>> 32)) {
                        // Three of the size bytes (type and UUID) are consumed, so size - 3 skips
                        // the rest of a foreign service's data.
                        index += size - 3;
                        break;
                    }
                    // The pin is read high byte first, so bytes 0x12 0x34 give 4660.
                    isConnectable = data[index++] == 0;
                    pinCode = (data[index++] & 0xFF) << 8;
                    pinCode |= data[index++] & 0xFF;
                    // Skips any bytes past the six known ones, so a record of size 8 skips 2.
                    index += size - 6;
                    Log.i(getClass().getSimpleName(), "UUID = " + uuidValue + ", isConnectable = " + isConnectable + ", pinCode = " + pinCode);
                    break;
                case 0x09:
                    // The name is decoded and trimmed only for logging, and it is not kept on the
                    // device.
                    byte[] nameByte = Arrays.copyOfRange(data, index, index + size);
                    index += size - 1;
                    String name = new String(nameByte);
                    name = name.trim();
                    Log.i(getClass().getSimpleName(), "device name = " + name);
                    break;
                default:
                    // Any other record type is skipped by its payload length, size - 1.
                    index += size - 1;
            }
        }
    }

    @SuppressLint("NewApi")
    public MercuryDevice(ScanResult scanResult) {
        super(scanResult.getDevice());
        rssi = scanResult.getRssi();

        byte[] serviceData = null;
        UUID advUuid = UUID.fromString(Attributes.MIC_ADVERTISEMENT_ID);
        ScanRecord scanRecord = scanResult.getScanRecord();
        // Only the listed service UUIDs are searched, and the first one equal to the advertisement
        // UUID selects the service data.
        if (scanRecord.getServiceUuids() != null) {
            for (ParcelUuid key : scanRecord.getServiceUuids()) {
                if (key.getUuid().equals(advUuid)) {
                    serviceData = scanRecord.getServiceData(key);
                    break;
                }
            }
        }
        // At least 3 bytes are required, one flag and two pin bytes. Shorter or missing data
        // leaves isConnectable false and pinCode 0.
        if (serviceData != null && serviceData.length >= 3) {
            Decoder decoder = new Decoder(serviceData);
            isConnectable = decoder.uint8() == 0;
            pinCode = decoder.uint16BigEndian();
        }

    }

}
