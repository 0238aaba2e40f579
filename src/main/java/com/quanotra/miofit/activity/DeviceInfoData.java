/*
 * Holds the fields of one FIT device-info message and converts them both ways. The no-arg
 * constructor fills in defaults, and the message constructor copies the fields the message has.
 * toDeviceInfoMesg writes them back, replacing out-of-range numbers first.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.SourceType;
import com.quanotra.miofit.Manufacturer;
import com.quanotra.miofit.messagecommon.FitValues;

import java.util.Date;

public class DeviceInfoData {
    public Date          timestamp;
    public short         deviceIndex;
    public Manufacturer  manufacturer;
    public String        productName;
    public short         deviceType;
    public long          serialNumber;
    public int           product;
    public float         softwareVersion;
    public SourceType    sourceType;

    DeviceInfoData()
    {
        timestamp = new Date();
        deviceIndex = 0;
        // These defaults apply only to this constructor. The message constructor leaves absent
        // numbers at zero, and timestamp and manufacturer at null.
        manufacturer = Manufacturer.MIO_TECHNOLOGY_EUROPE;
        productName = FitValues.EMPTY_STRING;
        deviceType = -1;
        serialNumber = -1;
        product = -1;
        softwareVersion = -1f;
        sourceType = SourceType.INVALID;
    }

    DeviceInfoData(DeviceInfoMesg mesg)
    {
        DateTime dateTime = mesg.getTimestamp();
        if (dateTime != null)
            timestamp = dateTime.getDate();
        Short short1 = mesg.getDeviceIndex();
        if (short1 != null)
            deviceIndex = short1;
        short1 = mesg.getDeviceType();
        if (short1 != null)
            deviceType = short1;
        Integer integer = mesg.getManufacturer();
        if (integer != null)
            manufacturer = Manufacturer.getByValue(integer);
        Long long1 = mesg.getSerialNumber();
        if (long1 != null)
            serialNumber = long1;
        integer = mesg.getProduct();
        if (integer != null)
            product = integer;
        Float float1 = mesg.getSoftwareVersion();
        if (float1 != null)
            softwareVersion = float1;
        // Source type and product name are never null after this constructor: absent values become
        // INVALID and the empty-string constant.
        sourceType = mesg.getSourceType();
        if (sourceType == null)
            sourceType = SourceType.INVALID;
        productName = mesg.getProductName();
        if (productName == null)
            productName = FitValues.EMPTY_STRING;
    }

    public DeviceInfoMesg toDeviceInfoMesg()
    {
        DeviceInfoMesg deviceMesg = new DeviceInfoMesg();

        // Timestamp and manufacturer are null-checked because the message constructor leaves them
        // null when absent.
        if (timestamp != null)
            deviceMesg.setTimestamp(new DateTime(timestamp));
        deviceMesg.setDeviceIndex(deviceIndex);
        // Each limit is the largest unsigned value for the field width: 255 for 8-bit, 65535 for
        // 16-bit and 4294967295 for 32-bit. A larger value is replaced by -1 in this object's
        // field itself, so a product of 70000 is written as -1 and stays -1 afterwards.
        if (deviceType > 255)
            deviceType = -1;
        deviceMesg.setDeviceType(deviceType);
        if (manufacturer != null)
            deviceMesg.setManufacturer(manufacturer.getValue());
        if (serialNumber > 4294967295l)
            serialNumber = -1l;
        deviceMesg.setSerialNumber(serialNumber);
        if (product > 65535)
            product = -1;
        deviceMesg.setProduct(product);
        if (softwareVersion > 65535f)
            softwareVersion = -1f;
        deviceMesg.setSoftwareVersion(softwareVersion);
        deviceMesg.setSourceType(sourceType);
        if (productName != null)
            deviceMesg.setProductName(productName);

        return deviceMesg;
    }
}
