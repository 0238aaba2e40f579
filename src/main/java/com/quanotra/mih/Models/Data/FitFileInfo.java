/*
 * Plain holder mirroring one FILES row; both URLs start empty rather than null, and the timestamps
 * stay null until set.
 */
package com.quanotra.mih.Models.Data;

import java.sql.Timestamp;

/**
 * A row of the FILES table: one FIT file known to the app, by its name (path), FIT file type and
 * server id.
 */
public class FitFileInfo {
    public int       id;
    public long      serverFileId;
    public short     type;
    public String    path;
    public Timestamp timestamp;
    public Timestamp lastModifiedTime;
    public Timestamp lastSyncTime;
    public int       isExists;
    public int       isCorrupted;
    public String    downloadURL = "";
    public String    FBShareURL = "";
    public long      CRC;
}
