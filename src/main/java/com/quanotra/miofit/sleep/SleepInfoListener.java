/*
 * Receives each decoded sleep info message and merges the fields it contains into the SleepData of
 * the owning Sleep.
 */
package com.quanotra.miofit.sleep;

import com.garmin.fit.SleepInfoMesg;
import com.garmin.fit.SleepInfoMesgListener;

public class SleepInfoListener implements SleepInfoMesgListener {
    Sleep sleep;

    SleepInfoListener(Sleep sleep) {
        super();
        this.sleep = sleep;
    }

    @Override
    public void onMesg(SleepInfoMesg mesg) {
        SleepData sd = sleep.getSleepData();
        sd.fromMessage(mesg);
        sleep.setSleepData(sd);
    }
}
