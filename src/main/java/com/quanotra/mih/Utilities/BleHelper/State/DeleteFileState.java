/*
 * State tagged DELETE_FILE. Both processState and processError return null instead of a next
 * State, for any input.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class DeleteFileState extends State {
    public DeleteFileState(BleHelper bleHelper) {
        super(Status.DELETE_FILE, bleHelper);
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
