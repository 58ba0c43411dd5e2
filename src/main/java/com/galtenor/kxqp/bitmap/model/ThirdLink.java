/*
 * Describes a link to open: its url, whether it is the app's own link, which browser to use, a
 * target package and a market source code, plus click-tracking info. It can pass between
 * components as a Parcelable, where writeToParcel and the Parcel constructor handle the same five
 * fields in the same order.
 */
package com.galtenor.kxqp.bitmap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;

import java.io.Serializable;

/**
 * <p>Title:ThirdLink.java </p>
 * <p>Description:第三方链接信息 </p>
 */

public class ThirdLink implements Serializable, Parcelable {

    public String url;
    /**
     * 是否是自己的跳转链接
     */
    public int isOurSelf = MY_SELF_LINK_N;
    /**
     * 跳转的浏览器类型
     */
    public int toBrowserType = TO_OUTER;
    /**
     * 使用自己跳转的目标包名
     */
    public String pkgName;

    /**
     * 记录跳转到google play的来源
     */
    public int sourceFromMarket = 0;

    /**
     * 记录点击了哪个GameCell
     */
    public BiAppUploadInfo mBiAppUploadInfo;

    /**
     * 第三方连接，如果是自己的连接
     */
    public static final int MY_SELF_LINK_Y = 1;
    /**
     * 第三方连接 如果是外部连接
     */
    public static final int MY_SELF_LINK_N = 0;


    /**
     * 跳转到内部浏览器
     */
    public static final int TO_INNER = 1;
    /**
     * 跳转到外部浏览器
     */
    public static final int TO_OUTER = 0;

    public ThirdLink() {

    }

    @Override
    public String toString() {
        return "ThirdLink{" +
                "url='" + url + '\'' +
                ", isOurSelf=" + isOurSelf +
                ", toBrowserType=" + toBrowserType +
                ", pkgName='" + pkgName + '\'' +
                ", sourceFromMarket=" + sourceFromMarket +
                ", mBiAppUploadInfo=" + mBiAppUploadInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ThirdLink(Parcel), or every later
        // value shifts. mBiAppUploadInfo is not written, so a copy rebuilt from a Parcel has it
        // null.
        dest.writeString(this.url);
        dest.writeInt(this.isOurSelf);
        dest.writeInt(this.toBrowserType);
        dest.writeString(this.pkgName);
        dest.writeInt(this.sourceFromMarket);
    }

    public ThirdLink(Parcel in) {
        this.url = in.readString();
        this.isOurSelf = in.readInt();
        this.toBrowserType = in.readInt();
        this.pkgName = in.readString();
        this.sourceFromMarket = in.readInt();
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild a ThirdLink and
     * newArray to create typed arrays.
     */
    public static final Creator<ThirdLink> CREATOR = new Creator<ThirdLink>() {
        @Override
        public ThirdLink createFromParcel(Parcel source) {
            return new ThirdLink(source);
        }

        @Override
        public ThirdLink[] newArray(int size) {
            return new ThirdLink[size];
        }
    };
}
