/*
 * State tagged FILE_PROGRESS. Both processState and processError return null instead of a next
 * State, whatever they receive.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class FileProgressState extends State {
    public FileProgressState(BleHelper bleHelper) {
        super(Status.FILE_PROGRESS, bleHelper);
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
