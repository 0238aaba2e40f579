/*
 * Maps one-byte firmware type codes to enum constants, and any code without a match resolves to
 * UNKNOW instead of failing.
 */
package com.quanotra.ble.mercury;

public enum FirmwareType {
	UNKNOW(	(byte) 0x00),
	BLE_BOOTLOADER((byte) 0x01),
	BLE_APP((byte) 0x02),
	MCU_BOOTlOADER((byte) 0x03),
	MCU_APP((byte) 0x04),
	GPS((byte) 0x05),
	OHR((byte) 0x06);
	
	private final byte value;
	private FirmwareType(byte value){
		this.value = value;
	}
	
	public byte getValue() {
		return this.value;
	}

	/**
	 * The short argument is compared with each widened byte code in turn, so 0x05 yields GPS and
	 * 0x07 falls through to UNKNOW.
	 */
	public static FirmwareType getByValue(short value) {
	    for (final FirmwareType ft : FirmwareType.values()) {
	        if (ft.value == value) {
	            return ft;
	        }
	    }
	    return UNKNOW;
	}
}
