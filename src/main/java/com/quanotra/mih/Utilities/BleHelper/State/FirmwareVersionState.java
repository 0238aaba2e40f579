/*
 * State tagged FIRMWARE_VERSION. Both processState and processError return null instead of a next
 * State, whatever they receive.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class FirmwareVersionState extends State {
    public FirmwareVersionState(BleHelper bleHelper) {
        super(Status.FIRMWARE_VERSION, bleHelper);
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
