/*
 * Parcelable record for one downloadable file of a package. It holds the file's type, name,
 * checksum, url and size, the local path once the download is done, download state codes and an
 * optional ApkDiffInfo. writeToParcel and the Parcel constructor handle the same eleven fields in
 * the same order.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDownLoadInfoChildBean implements Parcelable {
    public String type;
    public String name;
    public String md5;
    public String url;
    public long size;
    public String filePath;// 下载完成后的文件地址
    public String pkg;
    public String versionCode;
    public int isHas;// 0-未下载；1-已下载
    public int download_status;// 0-未开始；1-下载中；2-下载完成；3-下载失败
    /**
     * Optional diff record; AppDownLoadInfoBean.baseIsEmpty accepts a diff url in place of url.
     */
    public ApkDiffInfo diff;

    @Override
    public String toString() {
        return "AppDownLoadInfoChildBean{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", filePath='" + filePath + '\'' +
                ", pkg='" + pkg + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", isHas=" + isHas +
                ", download_status=" + download_status +
                ", diff=" + diff +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay the same as in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.md5);
        dest.writeString(this.url);
        dest.writeLong(this.size);
        dest.writeString(this.filePath);
        dest.writeString(this.pkg);
        dest.writeString(this.versionCode);
        dest.writeInt(this.isHas);
        dest.writeInt(this.download_status);
        // writeParcelable records the class name before the contents, so the reader needs a class
        // loader that can find ApkDiffInfo. A null diff is written as a null marker and reads back
        // as null.
        dest.writeParcelable(this.diff, flags);
    }

    /**
     * Leaves strings null and ints zero, which the codes above read as not downloaded and not
     * started.
     */
    public AppDownLoadInfoChildBean() {
    }

    protected AppDownLoadInfoChildBean(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.md5 = in.readString();
        this.url = in.readString();
        this.size = in.readLong();
        this.filePath = in.readString();
        this.pkg = in.readString();
        this.versionCode = in.readString();
        this.isHas = in.readInt();
        this.download_status = in.readInt();
        this.diff = in.readParcelable(ApkDiffInfo.class.getClassLoader());
    }

    public static final Creator<AppDownLoadInfoChildBean> CREATOR = new Creator<AppDownLoadInfoChildBean>() {
        @Override
        public AppDownLoadInfoChildBean createFromParcel(Parcel source) {
            return new AppDownLoadInfoChildBean(source);
        }

        @Override
        public AppDownLoadInfoChildBean[] newArray(int size) {
            return new AppDownLoadInfoChildBean[size];
        }
    };
}
