/*
 * Callback contract whose single method onMesg receives a SleepInfoMesg instance.
 */
package com.garmin.fit;

public interface SleepInfoMesgListener {
    public void onMesg(SleepInfoMesg mesg);
}
