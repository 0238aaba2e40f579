/*
 * Four sync process states: device, server, server-only, or none.
 */
package com.quanotra.mih.Models.Data;

public enum SyncProcessStatus {
    PROCESS_SYNC_DEVICE,
    PROCESS_SYNC_SERVER,
    PROCESS_SYNC_SERVER_ONLY,
    NO_PROCESS_SYNC
}
