/*
 * Flow identifiers sent as integers in the FLOW extra. getFlow maps a value back: 1 gives SIGN_UP,
 * and any unknown value, such as 0, gives NORMAL.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

public enum SearchingDeviceFlow {

    SIGN_UP(1),
    NORMAL(2);

    private final int value;

    SearchingDeviceFlow(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    static SearchingDeviceFlow getFlow(int value) {
        for(SearchingDeviceFlow flow : SearchingDeviceFlow.values())
            if(flow.value == value)
                return flow;
        return SearchingDeviceFlow.NORMAL;
    }
}
