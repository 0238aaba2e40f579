/*
 * State tagged SET_INFO_FAIL, which ConnectState enters on sleep-mode or unknown errors. Its
 * constructor is package-private, and both handlers return null.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class SetInfoFailState extends State {
    SetInfoFailState(BleHelper bleHelper) {
        super(Status.SET_INFO_FAIL, bleHelper);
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
