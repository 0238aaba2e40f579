/*
 * Plain holder for one bound device; the version list has one entry per part and is null until
 * someone assigns it.
 */
package com.quanotra.mih.Models.Data;

import java.util.ArrayList;

/**
 * A bound device as the DEVICES table keeps it, with its part versions.
 */
public class DeviceInfo {
    public String                   uuid;
    public String                   productName;
    public int                      product;
    public int                      serialNumber;
    public ArrayList<DeviceVersion> deviceVersionList;
}
