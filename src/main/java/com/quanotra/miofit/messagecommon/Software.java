/*
 * Holds one software message: its index, version and part number. It is read from a decoded
 * SoftwareMesg and turned back into one for encoding. -1 and the empty string mark values the
 * message did not have.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.SoftwareMesg;

public class Software {
    public int messageIndex = -1;
    public float version = -1;
    public String partNumber = FitValues.EMPTY_STRING;

    /* structure constructor */
    Software() {
    }

    /* structure constructor */
    Software(SoftwareMesg softwareMesg) {
        this();

        Integer messageIndex = softwareMesg.getMessageIndex();
        if (messageIndex != null) {
            this.messageIndex = messageIndex;
        }

        Float version = softwareMesg.getVersion();
        if (version != null) {
            this.version = version;
        }

        // A null part number becomes the empty string, so toSoftwareMesg always writes a part
        // number.
        this.partNumber = softwareMesg.getPartNumber();
        if (this.partNumber == null) {
            this.partNumber = FitValues.EMPTY_STRING;
        }
    }

    public SoftwareMesg toSoftwareMesg() {
        SoftwareMesg softwareMesg;
        softwareMesg = new SoftwareMesg();

        // messageIndex
        if (this.messageIndex > FitValues.UINT16_MAX) {
            this.messageIndex = FitValues.UINT16_INVALID;
        }
        // A messageIndex above 65535 has just been replaced with UINT16_INVALID in the field
        // itself, so it stays replaced for later calls; the -1 default passes through unchanged.
        softwareMesg.setMessageIndex(this.messageIndex);

        // version
        if (this.version > FitValues.UINT16_MAX) {
            this.version = FitValues.UINT16_INVALID;
        }
        // version is a float but is held to the uint16 limit; for example, 70000.5 is replaced
        // while 3.2 passes unchanged.
        softwareMesg.setVersion(this.version);

        if (this.partNumber != null) {
            softwareMesg.setPartNumber(this.partNumber);
        }

        return softwareMesg;
    }


}
