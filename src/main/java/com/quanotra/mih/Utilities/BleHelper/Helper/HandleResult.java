/*
 * Outcomes that each helper step writes into the shared Helper.result, and that FinalHelper maps
 * to success or failure.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

public enum HandleResult {
    PUSH_EPO_DATA_SUCCESS,
    PUSH_EPO_DATA_FAIL,
    GET_GPS_EPHEMERIS_TIME_SUCCESS,
    GET_GPS_EPHEMERIS_TIME_FAIL,
    CONNECT_DEVICE_SUCCESS,
    CONNECT_DEVICE_FAIL,
    FETCH_DEVICE_SUCCESS,
    FETCH_DEVICE_FAIL,
    FETCH_MONITORING_FILE_LIST_SUCCESS,
    FETCH_MONITORING_FILE_LIST_FAIL,
    FETCH_MONITORING_FILE_SUCCESS,
    FETCH_MONITORING_FILE_FAIL,
    NONE
}
