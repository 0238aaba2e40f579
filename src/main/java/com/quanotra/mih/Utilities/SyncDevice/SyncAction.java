/*
 * Names the sync steps used when recording a task result or error, such as pushing, fetching,
 * saving or deleting a file; toString gives each step's readable title instead of its constant
 * name.
 */
package com.quanotra.mih.Utilities.SyncDevice;

enum SyncAction {
    OPEN_FILE("OPEN FILE"),
    PUSH("PUSH"),
    FETCH_FILE("FETCH FILE"),
    FETCH_FILE_LIST("FETCH FILE LIST"),
    INTEGRITY("INTEGRITY CHECK"),
    SAVE("SAVE"),
    DELETE("DELETE"),
    FETCH_AND_SAVE("FETCH and SAVE"),
    SKIP("SKIP"),
    EMPTY_SKIP("EMPTY SKIP"),
    OUTBOUND_SKIP("OUTBOUND_SKIP"),
    EMPTY_SELECTED_INTERVAL("EMPTY SELECTED INTERVAL"),
    GET_PGS_EPO("GET EPO"),
    FETCH_GPS_UPDATED_TIME("FETCH GPS UPDATED TIME"),
    FORCE_STOP("FORCE STOP");


    private final String title;
    SyncAction(String value) {
        title = value;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
