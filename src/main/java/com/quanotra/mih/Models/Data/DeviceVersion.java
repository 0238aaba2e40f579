/*
 * Plain pair of a part name and its version number.
 */
package com.quanotra.mih.Models.Data;

/**
 * The firmware version of one part of a bound device.
 */
public class DeviceVersion {
    public String partName;
    public int    version;
}
