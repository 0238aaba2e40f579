/*
 * State tagged INSTANTANEOUS; ConnectState treats a request for it as staying connected but
 * engaged. Both handlers here return null.
 */
package com.quanotra.mih.Utilities.BleHelper.State;

import com.quanotra.mih.Utilities.BleHelper.BleHelper;

public class InstanteousState extends State {
    public InstanteousState(BleHelper bleHelper) {
        super(Status.INSTANTANEOUS, bleHelper);
    }

    @Override
    public State processError(Error error) {
        return null;
    }

    @Override
    public State processState(State newStatus) {
        return null;
    }
}
