/*
 * Appends one Software entry to the owning FitFile's FileIdData list for each decoded software
 * message, in arrival order. Duplicates are kept. It writes to the list directly and does not call
 * setFileIdData.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.SoftwareMesg;
import com.garmin.fit.SoftwareMesgListener;

/*
 * this listener works to decode the FIT software message
 * @see com.quanotra.miofit.messagecommon.Software
 */
public class SoftwareListener implements SoftwareMesgListener {

    FitFile fitFile;

    public SoftwareListener(FitFile fitFile) {
        super();

        this.fitFile = fitFile;
    }

    @Override
    public void onMesg(SoftwareMesg softwareMesg) {
        Software software = new Software(softwareMesg);

        FileIdData fileIdData = this.fitFile.getFileIdData();

        fileIdData.softwareList.add(software);
    }
}
