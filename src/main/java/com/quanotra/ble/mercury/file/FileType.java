/*
 * One-byte codes the device uses for file kinds, covering FIT data files and firmware images.
 */
package com.quanotra.ble.mercury.file;

public enum FileType {
    UNKNOWN(0x00),
    FIT_ACTIVITY(0x01),
    FIT_MONITORING(0x02),
    FIT_SETTING(0x03),
    FIT_WORKOUT(0x04),
    FIT_SLEEP(0x05),
    FIT_GOAL(0x06),
    GPS_EPHEMERIS(0x07),
    FIT_ROOT(0x08),

    IMAGE_BLE(0x0E),
    IMAGE_MCU(0x0F),
    IMAGE_BLE_JSON(0x10),
    IMAGE_BLE_BOOTLOADER(0x11),
    IMAGE_BLE_APP(0x12),
    IMAGE_MUC_BOOTLOADER(0x14),
    IMAGE_MCU_APP(0x15),
    IMAGE_GPS(0x16),
    IMAGE_OHR(0x17);

    private final byte mCode;

    private FileType(int value) {
        mCode = (byte) value;
    }

    public byte getCode() {
        return mCode;
    }

    /**
     * Searches all constants in order and returns null for a code with no constant, such as 0x09
     * or 0x13. Every code is below 0x80, so comparing the byte with an int gives no sign mismatch.
     */
    public static FileType fromCode(int value) {
        FileType result = null;
        for (FileType type : values()) {
            if (type.getCode() == value) {
                result = type;
                break;
            }
        }
        return result;
    }
}
