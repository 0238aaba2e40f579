/*
 * Turns each decoded sleep data message into a RawData and appends it to the owning Sleep's list,
 * so the list keeps the order in which messages arrive.
 */
package com.quanotra.miofit.sleep;

import com.garmin.fit.SleepDataMesg;
import com.garmin.fit.SleepDataMesgListener;

public class SleepRawDataListener implements SleepDataMesgListener {
    Sleep sleep;

    public SleepRawDataListener(Sleep sleep) {
        super();
        this.sleep = sleep;
    }

    @Override
    public void onMesg(SleepDataMesg mesg) {
        SleepData sd = sleep.getSleepData();
        RawData rd = new RawData(mesg);
        sd.rawDataList.add(rd);
    }
}
