/*
 * Holds the file-level identity data that the listeners fill while decoding, and turns it back
 * into file_id, file_creator, timestamp_correlation and software messages for encoding. Every
 * field except type starts with a default, so encoding works even when decoding set nothing. The
 * range checks in the to...Mesg methods overwrite the field itself with the FIT invalid marker, so
 * an out-of-range value is gone after the first conversion.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.SoftwareMesg;
import com.garmin.fit.TimestampCorrelationMesg;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Manufacturer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileIdData implements Serializable {
    public Manufacturer manufacturer = Manufacturer.MIO_MAGELLAN;
    public int product = 0x0002;
    public long serialNumber = 0L;
    public Date timeCreated = new Date();
    public String productName = "MiVia - Android";
    public int softwareVersion = 1;
    public long timestamp = -1L; /* this will be used in timestamp_correlation mesg: utc timestamp */
    public long localTimestamp = -1L; /* this will be used in timestamp_correlation mesg: local timestamp */
    public List<Software> softwareList = new ArrayList<>();

    /**
     * Null until set by the FileType constructor, setFileIdData or a decoded file_id message, and
     * toFileIdMesg needs it set because it calls type.toFitFile().
     */
    public FileType type;

    /* structure constructor */
    FileIdData() {
    }

    public FileIdData(FileType type) {
        this();
        this.type = type;
    }

    public FileIdMesg toFileIdMesg() {
        FileIdMesg fileIdMesg = new FileIdMesg();
        fileIdMesg.setType(type.toFitFile());
        fileIdMesg.setManufacturer(manufacturer.getValue());

        // A product above 65535 does not fit FIT uint16, so the field is replaced with
        // UINT16_INVALID; for example, 70000 is replaced while 2 passes unchanged.
        if (this.product > FitValues.UINT16_MAX) {
            this.product = FitValues.UINT16_INVALID;
        }
        fileIdMesg.setProduct(this.product);

        // The serial number is checked against the uint32 maximum of 4294967295; larger values are
        // replaced with UINT32_INVALID in the field.
        if (this.serialNumber > FitValues.UINT32_MAX) {
            this.serialNumber = FitValues.UINT32_INVALID;
        }
        fileIdMesg.setSerialNumber(this.serialNumber);

        fileIdMesg.setTimeCreated(new DateTime(timeCreated));

        // A null name leaves product_name unset in the message instead of writing it.
        if (productName != null) {
            fileIdMesg.setProductName(productName);
        }

        return fileIdMesg;
    }

    public FileCreatorMesg toFileCreatorMesg() {
        FileCreatorMesg fileCreatorMesg = new FileCreatorMesg();

        // The same uint16 limit applies as for product, and the replacement stays in
        // softwareVersion.
        if (this.softwareVersion > FitValues.UINT16_MAX) {
            this.softwareVersion = FitValues.UINT16_INVALID;
        }
        fileCreatorMesg.setSoftwareVersion(this.softwareVersion);

        return fileCreatorMesg;
    }

    public TimestampCorrelationMesg toTimestampCorrelationMesg() {
        TimestampCorrelationMesg timestampCorrelationMesg = new TimestampCorrelationMesg();

        // -1 marks a value that was never set, and leaving it out keeps that field absent from the
        // message; the value is the FIT seconds count that TimestampCorrelationListener stored.
        if (this.timestamp != -1) {
            timestampCorrelationMesg.setTimestamp(new DateTime(this.timestamp));
        }

        if (this.localTimestamp != -1) {
            timestampCorrelationMesg.setLocalTimestamp(this.localTimestamp);
        }

        return timestampCorrelationMesg;
    }

    /**
     * Builds a fresh list on each call, with one message per Software in list order; an empty
     * softwareList gives an empty list.
     */
    public List<SoftwareMesg> toSoftwareMesgs() {
        List<SoftwareMesg> softwareMesgList;
        softwareMesgList = new ArrayList<>();

        for (Software software : this.softwareList) {
            softwareMesgList.add(software.toSoftwareMesg());
        }

        return softwareMesgList;
    }

    /**
     * Copies only the identity fields, so softwareVersion, the two timestamps and softwareList
     * keep their current values. When passed this same object, as the listeners do, it changes
     * nothing.
     */
    public void setFileIdData(FileIdData data) {
        type = data.type;
        manufacturer = data.manufacturer;
        product = data.product;
        serialNumber = data.serialNumber;
        timeCreated = data.timeCreated;
        productName = data.productName;
    }
}
