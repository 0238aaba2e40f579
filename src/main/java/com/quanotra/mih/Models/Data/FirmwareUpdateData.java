/*
 * Plain holder; the URL list starts empty, so callers can add to it without a null check.
 */
package com.quanotra.mih.Models.Data;

import java.util.ArrayList;

/**
 * A newer firmware the server offers for one part of the band ("BLE", "GPS", "MCU" or "OHR").
 */
public class FirmwareUpdateData {
    public String            type;
    public String            version;
    public ArrayList<String> downloadUrl = new ArrayList<>();
}
