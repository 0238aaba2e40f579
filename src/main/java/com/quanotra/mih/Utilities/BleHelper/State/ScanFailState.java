/*
 * Scan-failure state that behaves exactly like DisconnectState by handing every call to a new
 * DisconnectState instance.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class ScanFailState extends State {
    public ScanFailState(BleHelper bleHelper) {
        super(Status.SCAN_FAIL, bleHelper);
    }

    @Override
    public State processError(Error error) {
        // The new DisconnectState is returned whenever nothing else matches, so after any error
        // the machine sits in DISCONNECT rather than SCAN_FAIL.
        return new DisconnectState(bleHelper).processError(error);
    }

    @Override
    public State processState(State newStatus) {
        return new DisconnectState(bleHelper).processState(newStatus);
    }
}
