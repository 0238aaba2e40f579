/*
 * Copies each decoded file_id message into the FileIdData owned by the FitFile. Type is always
 * overwritten, and the other fields only when the message carries them, so absent fields keep
 * their earlier values. A missing product name becomes an empty string rather than null.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.Manufacturer;

public class FileIdListener implements FileIdMesgListener {
    private FitFile fitFile;

    public FileIdListener(FitFile fitFile) {
        this.fitFile = fitFile;
    }

    @Override
    public void onMesg(FileIdMesg mesg) {

        // getFileIdData returns the live object, so the writes below change it directly, before
        // setFileIdData is called at the end.
        FileIdData fileIdData = fitFile.getFileIdData();

        // type. mandatory field.
        fileIdData.type = FileType.getType(mesg.getType());

        // manufacturer.
        Integer manufacturer = mesg.getManufacturer();
        if (manufacturer != null) {
            // An unknown code still goes through Manufacturer.getByValue, so the result depends on
            // how that lookup handles codes it does not know.
            fileIdData.manufacturer = Manufacturer.getByValue(manufacturer);
        }

        Integer product = mesg.getProduct();
        if (product != null) {
            fileIdData.product = product;
        }

        Long serialNumber = mesg.getSerialNumber();
        if (serialNumber != null) {
            fileIdData.serialNumber = serialNumber;
        }

        DateTime dateTime = mesg.getTimeCreated();
        if (dateTime != null) {
            // getDate converts the FIT timestamp to a java.util.Date.
            fileIdData.timeCreated = dateTime.getDate();
        }

        // product_name.
        fileIdData.productName = mesg.getProductName();
        if (fileIdData.productName == null) {
            fileIdData.productName = FitValues.EMPTY_STRING;
        }

        fitFile.setFileIdData(fileIdData);
    }

}
