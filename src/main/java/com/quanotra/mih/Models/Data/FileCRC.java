/*
 * Plain result pair for a saved download.
 */
package com.quanotra.mih.Models.Data;

/**
 * A downloaded file: where it was saved and the CRC-16 of its bytes (0 when not computed).
 */
public class FileCRC {
    public String fullFileName;
    public long   CRC;
}
