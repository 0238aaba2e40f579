/*
 * State tagged PUSH_SETTING_FILE. Both processState and processError return null instead of a next
 * State, for any input.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class SetFileState extends State {
    public SetFileState(BleHelper bleHelper) {
        super(Status.PUSH_SETTING_FILE, bleHelper);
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
