/*
 * State tagged GPS_EPHEMERIS_TIME. Both processState and processError return null instead of a
 * next State, whatever they are given.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GpsEphemerisTimeState extends State {
    public GpsEphemerisTimeState(BleHelper bleHelper) {
        super(Status.GPS_EPHEMERIS_TIME, bleHelper);
    }

    @Override
    public State processState(State newStatus) {
        return null;
    }

    @Override
    public State processError(Error error) {
        return null;
    }
}
