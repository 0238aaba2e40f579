/*
 * State carrying the shared GET_FILE status. Both processState and processError return null
 * instead of a next State, for any input.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetMonitorFileState extends State {
    public GetMonitorFileState(BleHelper bleHelper) {
        super(Status.GET_FILE, bleHelper);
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
