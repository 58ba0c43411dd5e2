/*
 * Holds the install state of one package: its name and list index, whether a matching local copy
 * exists and may be imported, the install type, an external flag, and download details (size, two
 * URLs, md5, version name and code, needUpdate). Private fields go through getters and setters,
 * while the four public fields are set directly. As a Parcelable, writeToParcel and the Parcel
 * constructor move all thirteen fields in one fixed order that differs from declaration order.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallInfo implements Parcelable {
    /**
     * 包名
     */
    private String packageName;
    /**
     * 索引，标识本地游戏中的位置
     */
    private int index;
    /**
     * 本地是否存在有匹配服务器，且版本大于或等于服务器
     */
    public boolean nativeHave;
    /**
     * 本地是否兼容
     */
    public boolean nativeAllowImport;
    /**
     * 安装方式
     */
    public int installType = 0;
    /**
     * 是否为oversea游戏
     */
    public boolean isExternal = false;
    /**
     * 游戏文件大小
     */
    private long size;
    /**
     * 下载地址
     */
    private String downUrl;
    /**
     * 特殊情况的备用下载地址
     */
    private String downUrl2;
    /**
     * md5值
     */
    private String md5;
    /**
     * 版本名
     */
    private String vesionname;
    /**
     * 版本号
     */
    private long versioncode;
    /**
     * 是否需要更新
     */
    private boolean needUpdate = false;


    public InstallInfo() {

    }

    /**
     * Sets only the package name and index. The booleans stay false, installType, size and
     * versioncode stay 0, and the strings stay null.
     */
    public InstallInfo(String packageName, int index){
        this.packageName = packageName;
        this.index = index;
    }

    /**
     * Reads follow writeToParcel's order, not declaration order. md5 comes before the version
     * fields, the two URLs come after needUpdate, and nativeAllowImport comes last. Booleans are
     * single bytes, with non-zero meaning true, and size and versioncode are longs. A new field
     * must go at the same position in both methods.
     */
    public InstallInfo(Parcel in) {
        packageName = in.readString();
        index = in.readInt();
        nativeHave = in.readByte() != 0;
        installType = in.readInt();
        isExternal = in.readByte() != 0;
        size = in.readLong();
        md5 = in.readString();
        vesionname = in.readString();
        versioncode = in.readLong();
        needUpdate = in.readByte() != 0;
        downUrl = in.readString();
        downUrl2 = in.readString();
        nativeAllowImport = in.readByte() != 0;
    }

    /**
     * The Parcelable contract looks up this static field to rebuild single instances and arrays.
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

    public int getIndex() {
        return index;
    }

    public long getSize() {
        return size;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getDownUrl2() {
        return downUrl2;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }

    public long getVersioncode() {
        return versioncode;
    }

    public String getVesionname() {
        return vesionname;
    }

    /**
     * Starts false and changes only through setNeedUpdate or the Parcel constructor.
     */
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Stores the value as given, without checking it. Both download URLs stay null until set.
     */
    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setDownUrl2(String downUrl2) {
        this.downUrl2 = downUrl2;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersioncode(long versioncode) {
        this.versioncode = versioncode;
    }

    public void setVesionname(String vesionname) {
        this.vesionname = vesionname;
    }

    /**
     * Lists all thirteen fields in declaration order.
     */
    @Override
    public String toString() {
        return "GsPluginStateBean{" +
                "packageName='" + packageName + '\'' +
                ", index=" + index +
                ", nativeHave=" + nativeHave +
                ", nativeAllowImport=" + nativeAllowImport +
                ", installType=" + installType +
                ", isExternal=" + isExternal +
                ", size=" + size +
                ", downUrl='" + downUrl + '\'' +
                ", downUrl2='" + downUrl2 + '\'' +
                ", md5='" + md5 + '\'' +
                ", vesionname='" + vesionname + '\'' +
                ", versioncode=" + versioncode +
                ", needUpdate=" + needUpdate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the contract the Parcel constructor depends on. Moving any line
        // means moving the matching read as well.
        parcel.writeString(packageName);
        parcel.writeInt(index);
        parcel.writeByte((byte) (nativeHave ? 1 : 0));
        parcel.writeInt(installType);
        parcel.writeByte((byte) (isExternal ? 1 : 0));
        parcel.writeLong(size);
        parcel.writeString(md5);
        parcel.writeString(vesionname);
        parcel.writeLong(versioncode);
        parcel.writeByte((byte) (needUpdate ? 1 : 0));
        parcel.writeString(downUrl);
        parcel.writeString(downUrl2);
        parcel.writeByte((byte) (nativeAllowImport ? 1 : 0));
    }
}
