package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's diff patch for a split apk: where to fetch it, its size and md5, and the md5 of
 * the old file it applies to and of the file it yields.
 */
public class ApkDiffInfo implements Parcelable {
    private String url;
    private long length;
    private String md5;
    private String oldMd5;
    private String newMd5;

    public ApkDiffInfo() {
    }

    protected ApkDiffInfo(Parcel in) {
        url = in.readString();
        length = in.readLong();
        md5 = in.readString();
        oldMd5 = in.readString();
        newMd5 = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }

    public String getMd5() {
        return md5;
    }

    public String getOldMd5() {
        return oldMd5;
    }

    public String getNewMd5() {
        return newMd5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(length);
        dest.writeString(md5);
        dest.writeString(oldMd5);
        dest.writeString(newMd5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApkDiffInfo> CREATOR = new Creator<ApkDiffInfo>() {
        @Override
        public ApkDiffInfo createFromParcel(Parcel source) {
            return new ApkDiffInfo(source);
        }

        @Override
        public ApkDiffInfo[] newArray(int size) {
            return new ApkDiffInfo[size];
        }
    };
}
