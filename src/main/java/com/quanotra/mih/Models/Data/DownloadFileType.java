/*
 * Four kinds of download; the enum itself holds no data.
 */
package com.quanotra.mih.Models.Data;

/**
 * What a download is, which decides where DownloadFileFromUrl saves it.
 */
public enum DownloadFileType {
    FIT_FILE,
    DAT_FILE,
    PHOTO_FILE,
    PROFILE_PHOTO_FILE
}
