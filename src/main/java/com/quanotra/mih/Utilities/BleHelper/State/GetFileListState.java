/*
 * State tagged GET_FILE_LIST. Both processState and processError return null instead of a next
 * State, whatever they receive.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class GetFileListState extends State {
    public GetFileListState(BleHelper bleHelper) {
        super(Status.GET_FILE_LIST, bleHelper);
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
