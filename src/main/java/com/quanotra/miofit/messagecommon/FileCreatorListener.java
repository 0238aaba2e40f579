/*
 * Receives each decoded file_creator message and copies its software version, when present, into
 * the FileIdData owned by the FitFile. It then hands that same object back through setFileIdData.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileCreatorMesgListener;

public class FileCreatorListener implements FileCreatorMesgListener {
    private FitFile fitFile;

    public FileCreatorListener(FitFile fitFile) {
        this.fitFile = fitFile;
    }

    @Override
    public void onMesg(FileCreatorMesg mesg) {
        FileIdData fileIdData = fitFile.getFileIdData();

        // software version
        Integer softwareVersion = mesg.getSoftwareVersion();
        if (softwareVersion != null) {
            fileIdData.softwareVersion = softwareVersion;
        }

        fitFile.setFileIdData(fileIdData);
    }
}
