/*
 * State tagged GET_FILE. Both processState and processError return null rather than a next State,
 * whatever they receive.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetFileState extends State {

    public GetFileState(BleHelper bleHelper) {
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
