package com.quanotra.ble.mercury;

/**
 * The band's names, advertisement id, services and characteristics, and its fixed file names.
 */
public class Attributes {
    public static final String[] DEVICE_NAMES = {"Quanotra"};

    public static final String MIC_ADVERTISEMENT_ID = "0000fd10-0000-1000-8000-00805f9b34fb";

    public static final String MIC_CONTROL_POINT_SERVICE_ID = "6e510010-7a3c-4c1b-9e55-0d2f4b6a8c10";
    public static final String MIC_CONTROL_POINT_CHARACTERISTIC_ID = "6e510011-7a3c-4c1b-9e55-0d2f4b6a8c10";
    public static final String MIC_FILE_TRANSFER_SERVICE_ID = "6e510020-7a3c-4c1b-9e55-0d2f4b6a8c10";
    public static final String MIC_FILE_TRANSFER_CHARACTERISTIC_ID = "6e510021-7a3c-4c1b-9e55-0d2f4b6a8c10";
    public static final String MIC_ANCS_SERVICE_UUID = "6e510030-7a3c-4c1b-9e55-0d2f4b6a8c10";
    public static final String MIC_ANCS_CHARACTERISTIC_UUID = "6e510031-7a3c-4c1b-9e55-0d2f4b6a8c10";

    /**
     * The length of the file name field in file commands (FileName's 16 bytes).
     */
    public static final int MAX_FILE_NAME_LENGTH = 16;

    public static final String DEFAULT_SETTING_FILE_NAME = "settings";
    public static final String DEFAULT_DEVICE_FILE_NAME = "device";
}
