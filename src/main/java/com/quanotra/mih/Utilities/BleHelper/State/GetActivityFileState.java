/*
 * State carrying the GET_FILE status, which it shares with three other file states. Both handlers
 * return null rather than a next State.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetActivityFileState extends State {
    public GetActivityFileState(BleHelper bleHelper) {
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
