/*
 * Copies the UTC and local timestamps of each decoded timestamp_correlation message into the
 * owning FitFile's FileIdData. Fields the message lacks keep their -1 markers, and a later message
 * overwrites the values of an earlier one.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.DateTime;
import com.garmin.fit.TimestampCorrelationMesg;
import com.garmin.fit.TimestampCorrelationMesgListener;

/*
 * FIT message [timestamp_correlation]
 */
public class TimestampCorrelationListener implements TimestampCorrelationMesgListener {
    private FitFile fitFile;

    public TimestampCorrelationListener(FitFile fitFile) {
        this.fitFile = fitFile;
    }

    @Override
    public void onMesg(TimestampCorrelationMesg timestampCorrelationMesg) {
        FileIdData fileIdData = this.fitFile.getFileIdData();

        // timestamp
        DateTime datetime = timestampCorrelationMesg.getTimestamp();
        if (datetime != null) {
            // Stores the raw FIT seconds count, which toTimestampCorrelationMesg later passes back
            // to new DateTime(long) when encoding.
            fileIdData.timestamp = datetime.getTimestamp();
        }

        // localTimestamp
        Long localTimestamp = timestampCorrelationMesg.getLocalTimestamp();
        if (localTimestamp != null) {
            fileIdData.localTimestamp = localTimestamp;
        }

        this.fitFile.setFileIdData(fileIdData);
    }
}
