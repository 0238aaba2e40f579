/*
 * Sync outcomes: no device, no internet connection, another error, or success.
 */
package com.quanotra.mih.Models.Data;

public enum SyncStatusType {
    NO_DEVICE_CONNECT,
    NO_INTERNET_CONNECT,
    SOMETHING_WRONG,
    SYNC_OK
}
