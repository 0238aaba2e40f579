/*
 * State tagged SET_INFO. Both processState and processError return null rather than a next State,
 * for any input.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class SetDateState extends State {
    public SetDateState(BleHelper bleHelper) {
        super(Status.SET_INFO, bleHelper);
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
