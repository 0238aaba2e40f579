/*
 * Callback contract whose single method onMesg receives a SleepDataMesg instance.
 */
package com.garmin.fit;

public interface SleepDataMesgListener {
    public void onMesg(SleepDataMesg mesg);
}
