/*
 * State tagged PIN_CODE. Both processState and processError return null rather than a next State,
 * whatever they receive.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class PinCodeState extends State {
    public PinCodeState(BleHelper bleHelper) {
        super(Status.PIN_CODE, bleHelper);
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
