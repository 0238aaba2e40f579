/*
 * Immutable record of one file held on the device, with the name, type and size decoded from a
 * file-list entry; toString serves logging.
 */
package com.quanotra.ble.mercury.file;

public class FileInfo {
    private final String mFileName;
    private final FileType mFileType;
    private final long mFileSize;

    public FileInfo(String name, FileType type, long size) {
        mFileName = name;
        mFileType = type;
        mFileSize = size;
    }

    public String getFileName() {
        return mFileName;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public String toString() {
        return "FileInfo { fileName=" + mFileName + ", fileType=" + mFileType + ", fileSize=" + mFileSize + " }";
    }
}
