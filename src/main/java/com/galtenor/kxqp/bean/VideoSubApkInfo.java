/*
 * Describes one apk entry as Gson parses it, which can also be parceled between Android
 * components. The Parcel constructor reads the twelve fields in the same order and with the same
 * types that writeToParcel writes them, so the two must change together.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoSubApkInfo implements Parcelable {
    /**
     * app_id : 90349
     * pkgname : com.tencent.mkgame
     * name : 我的世界国际版
     * new : 0
     * price : 免费
     * apksize : 60.50MB
     * version : 1.5.2 Beta
     * isshowload : 1
     * apkfrom : 0
     * isSubscribe : 0
     * has_third_domain : 0
     */

    @SerializedName("app_id")
    public int appId;
    @SerializedName("pkgname")
    public String pkgName;
    public String name;
    public String icon;
    /**
     * Bound to the JSON key new, which is a Java keyword and cannot be used as a field name.
     */
    @SerializedName("new")
    public int newInteger;
    /**
     * price and apkSize stay as display text; a size such as 60.50MB is not converted to bytes.
     */
    public String price;
    @SerializedName("apksize")
    public String apkSize;
    public String version;
    /**
     * Holds 1 when the key is absent, because Gson builds the object through the no-argument
     * constructor, which keeps this initializer.
     */
    @SerializedName("isshowload")
    public int downloadButtonVisible = 1;

    /**
     * 0未下载, 1已下载, 2正在下载过程中
     */
    @SerializedName("apkfrom")
    public int apkFrom;

    /**
     * 是否订阅吧
     */
    @SerializedName("isSubscribe")
    public int subscribe;

    /**
     * 第三方屏蔽开关，0 - 无第三方，1 - 有第三方
     */
    @SerializedName("has_third_domain")
    public int hasThirdDomin;

    public VideoSubApkInfo() {
    }

    /**
     * Reading from the parcel sets downloadButtonVisible to the parceled value, replacing the
     * default of 1.
     */
    protected VideoSubApkInfo(Parcel in) {
        appId = in.readInt();
        pkgName = in.readString();
        name = in.readString();
        icon = in.readString();
        newInteger = in.readInt();
        price = in.readString();
        apkSize = in.readString();
        version = in.readString();
        downloadButtonVisible = in.readInt();
        apkFrom = in.readInt();
        subscribe = in.readInt();
        hasThirdDomin = in.readInt();
    }

    public static final Creator<VideoSubApkInfo> CREATOR = new Creator<VideoSubApkInfo>() {
        @Override
        public VideoSubApkInfo createFromParcel(Parcel in) {
            return new VideoSubApkInfo(in);
        }

        @Override
        public VideoSubApkInfo[] newArray(int size) {
            return new VideoSubApkInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(pkgName);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(newInteger);
        dest.writeString(price);
        dest.writeString(apkSize);
        dest.writeString(version);
        dest.writeInt(downloadButtonVisible);
        dest.writeInt(apkFrom);
        dest.writeInt(subscribe);
        dest.writeInt(hasThirdDomin);
    }
}
