/*
 * Wraps each decoded record message in a MioRecordMesg, because RecordData is built only from that
 * type. It then converts the record to RecordData and adds it to the bound Activity.
 */
package com.quanotra.miofit.activity;

import com.garmin.fit.MioRecordMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

public class RecordListener implements RecordMesgListener {
    Activity activity;

    RecordListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMesg(RecordMesg mesg) {
        RecordData recordData = new RecordData(new MioRecordMesg(mesg));
        this.activity.addRecord(recordData);
    }
}
