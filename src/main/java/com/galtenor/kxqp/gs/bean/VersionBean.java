/*
 * Carries a version name, a numeric version code, a package name and an optional path, and can be
 * passed through an Android Parcel. Objects start from the three-value constructor, which leaves
 * path null; setPath fills it in later. isNull reports whether any of the three identifying values
 * is missing.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VersionBean implements Parcelable {
    /**
     * 版本名称
     */
    private String vesionname;
    /**
     * 版本id
     */
    private long versioncode;
    /**
     * 包名
     */
    private String packageName ;
    /**
     * apk存放的地址
     */
    private String path  ;

    /**
     * Sets only the three identifying values; path stays null until setPath is called.
     */
    public VersionBean (String vesionname ,long versioncode , String pkg){
        this.vesionname = vesionname  ;
        this.versioncode = versioncode  ;
        this.packageName = pkg  ;
    }

    /**
     * Reads the four values in the same order writeToParcel writes them.
     */
    public VersionBean(Parcel in) {
        vesionname = in.readString();
        versioncode = in.readLong();
        packageName = in.readString();
        path = in.readString();
    }

    public static final Creator<VersionBean> CREATOR = new Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel in) {
            return new VersionBean(in);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getVersioncode() {
        return versioncode;
    }

    public String getVesionname() {
        return vesionname;
    }

    /**
     * Returns true when the name is null or empty, when versioncode is 0, or when the package name
     * is null or empty; path is not checked. Example: a name "1.0" with code 0 and package "pkg"
     * gives true, because the code is 0.
     */
    public Boolean isNull(){
        return TextUtils.isEmpty(vesionname)||
                versioncode == 0 ||
                TextUtils.isEmpty(packageName) ;
    }



    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersioncode(long versioncode) {
        this.versioncode = versioncode;
    }

    public void setVesionname(String vesionname) {
        this.vesionname = vesionname;
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "vesionname='" + vesionname + '\'' +
                ", versioncode=" + versioncode +
                ", packageName='" + packageName + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes path even when it is null; readString then restores it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vesionname);
        dest.writeLong(versioncode);
        dest.writeString(packageName);
        dest.writeString(path);
    }

}
