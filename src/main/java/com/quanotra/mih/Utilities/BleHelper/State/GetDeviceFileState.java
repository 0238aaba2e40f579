/*
 * State carrying the GET_FILE status, so a switch on status treats it like GetFileState. Both
 * handlers return null rather than a next State.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetDeviceFileState extends State {
    public GetDeviceFileState(BleHelper bleHelper) {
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
