/*
 * Carries the details of one install request as a Parcelable so it can be passed between
 * components: local path, uri, file name and size, server environment and two origin labels.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * lets the platform rebuild instances. The remaining methods are plain accessors and a text dump.
 */
package com.mibelor.xapk.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class InstallInfo implements Parcelable {
    /**
     * String key constants; nothing in this class reads them.
     */
    public static final String EXT_BI_FROM = "ext_bi_from";
    public static final String EXT_SOURCE_FROM = "ext_source_from";
    public static final String EXT_LAUNCH_ENV = "ext_launch_env";
    public static final String INSTALL_INFO = "install_info";

    /**
     * 本地文件路径<br>
     */
    private String path;
    /**
     * 服务器环境<br>
     */
    private String envHost;
    /**
     * 安装来源
     */
    private String sourceFrom;

    /**
     * 渠道信息
     */
    private String BIFrom;
    /**
     * 本地 file uri<br>
     */
    private Uri uri;

    /**
     * 文件名<br>
     */
    private String fileName;
    /**
     * 文件大小<br>
     */
    private long fileSize;

    /**
     * Leaves every reference field null and fileSize at 0.
     */
    public InstallInfo() {
    }

    /**
     * Reads fields in write order: path, envHost, sourceFrom, BIFrom, uri, fileName, fileSize.
     * Reordering either side shifts every later field.
     */
    protected InstallInfo(Parcel in) {
        path = in.readString();
        envHost = in.readString();
        sourceFrom = in.readString();
        BIFrom = in.readString();
        // Uri's class loader is passed so the nested Parcelable can be recreated.
        uri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        fileSize = in.readLong();
    }

    /**
     * Parcelable requires this public static field named CREATOR; createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<InstallInfo> CREATOR = new Creator<InstallInfo>() {
        @Override
        public InstallInfo createFromParcel(Parcel in) {
            return new InstallInfo(in);
        }

        @Override
        public InstallInfo[] newArray(int size) {
            return new InstallInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(envHost);
        dest.writeString(sourceFrom);
        dest.writeString(BIFrom);
        // flags are forwarded to the uri's own writeToParcel; a null uri is written as a null
        // marker and read back as null.
        dest.writeParcelable(uri, flags);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEnvHost() {
        return envHost;
    }

    public void setEnvHost(String envHost) {
        this.envHost = envHost;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getBIFrom() {
        return BIFrom;
    }

    public void setBIFrom(String BIFrom) {
        this.BIFrom = BIFrom;
    }

    @Override
    public String toString() {
        // BIFrom is not included in this text.
        return "InstallInfo{" +
                "path='" + path + '\'' +
                ", envHost='" + envHost + '\'' +
                ", sourceFrom='" + sourceFrom + '\'' +
                ", uri=" + uri +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
