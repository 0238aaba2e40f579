/*
 * Carries one file's listing across an Intent through Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order and types, and CREATOR is what Android calls to
 * rebuild an instance.
 */
package com.quanotra.mih.Models.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A FIT file as listed locally or by the server, passed to the sync service in an Intent. Times are
 * in seconds.
 */
public class FileBaseInfo implements Parcelable {
    public short  fileType;
    public String fileName;
    public long   serverId;
    public long   createTime;
    public long   updateTime;
    public String downloadUrl = "";
    /**
     * 1 when the server lists a file of the same name, else 0.
     */
    public int    isExistInServer;

    public FileBaseInfo() {
    }

    protected FileBaseInfo(Parcel in) {
        // The type is written as an int and narrowed back to short here.
        fileType = (short) in.readInt();
        fileName = in.readString();
        serverId = in.readLong();
        createTime = in.readLong();
        updateTime = in.readLong();
        downloadUrl = in.readString();
        isExistInServer = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads; adding a field means adding it in both places
        // at the same position.
        dest.writeInt(fileType);
        dest.writeString(fileName);
        dest.writeLong(serverId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(downloadUrl);
        dest.writeInt(isExistInServer);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no special content flags.
        return 0;
    }

    public static final Creator<FileBaseInfo> CREATOR = new Creator<FileBaseInfo>() {
        @Override
        public FileBaseInfo createFromParcel(Parcel in) {
            return new FileBaseInfo(in);
        }

        @Override
        public FileBaseInfo[] newArray(int size) {
            return new FileBaseInfo[size];
        }
    };
}
