/*
 * Lists the status messages a sync can show: each step in progress, plus the final outcomes of
 * success, data error, general failure, no connection and sync error. toString returns the display
 * text rather than the constant name.
 */
package com.quanotra.mih.Utilities.SyncDevice;

public enum SyncMessage {
    PUSH_SETTING  ("Push setting file"),
    PUSH_GOAL     ("Push goal file"),
    PUSH_WORKOUT  ("Push workout file"),
    FETCH_DEVICE  ("fetch device file"),
    FETCH_MONITORING ("fetch monitoring file"),
    FETCH_SLEEP   ("fetch sleep file"),
    FETCH_ACTIVITY("fetch activity file"),
    STORAGE       ("Storage capacity"),
    INSTANTANEOUS ("Instantaneous data"),
    SYNC_SUCCESS  ("Sync success"),
    DATA_CRASH    ("Data error"),
    SOMETHING_WENT_WORN ("Something went wrong"),
    NO_DEVICE_CONNECTION("No device connection"),
    SYNC_ERROR    ("Sync error");

    private final String title;

    SyncMessage(String syncMessage) {
        this.title = syncMessage;
    }

    @Override
    public String toString() {
        return title;
    }
}
