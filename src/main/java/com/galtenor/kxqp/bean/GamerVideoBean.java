/*
 * Holds one gamer video entry that Gson fills from the JSON keys in the SerializedName annotations
 * and that Android can pass between components as a Parcelable. writeToParcel writes the fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two nested Parcelable objects travel with it.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

public class GamerVideoBean implements Parcelable{
    public GamerVideoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field in
     * one method without the other shifts every later read. Each nested object is read with its
     * own class's loader, and a null that was written reads back as null.
     */
    protected GamerVideoBean(Parcel in) {
        video_id = in.readInt();
        apkPkg = in.readString();
        gamerRid = in.readInt();
        nickName = in.readString();
        headIcon = in.readString();
        videoUrl = in.readString();
        coverUrl = in.readString();
        des = in.readString();
        like_count = in.readInt();
        isLike = in.readInt();
        appinfo = (VideoSubApkInfo) in.readParcelable(VideoSubApkInfo.class.getClassLoader());
        galtenorAppInfo = in.readParcelable(GaltenorAppInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor mirrors.
        dest.writeInt(video_id);
        dest.writeString(apkPkg);
        dest.writeInt(gamerRid);
        dest.writeString(nickName);
        dest.writeString(headIcon);
        dest.writeString(videoUrl);
        dest.writeString(coverUrl);
        dest.writeString(des);
        dest.writeInt(like_count);
        dest.writeInt(isLike);
        // Each nested object writes itself through its own writeToParcel with the same flags.
        dest.writeParcelable(appinfo, flags);
        dest.writeParcelable(galtenorAppInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<GamerVideoBean> CREATOR = new Creator<GamerVideoBean>() {
        @Override
        public GamerVideoBean createFromParcel(Parcel in) {
            return new GamerVideoBean(in);
        }

        @Override
        public GamerVideoBean[] newArray(int size) {
            return new GamerVideoBean[size];
        }
    };

    @Override
    public String toString() {
        return "GamerVideoBean{" +
                "video_id=" + video_id +
                ", apkPkg='" + apkPkg + '\'' +
                ", gamerRid=" + gamerRid +
                ", nickName='" + nickName + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", des='" + des + '\'' +
                ", like_count=" + like_count +
                ", isLike=" + isLike +
                ", appinfo=" + appinfo +
                ", galtenorAppInfo=" + galtenorAppInfo +
                '}';
    }

    /**
     * video_id and des carry no SerializedName, so Gson matches them by their field names.
     */
    public int video_id;

    @SerializedName("apkpkg")
    public String apkPkg;

    /**
     * Unlike its neighbours this field is package-private, yet Gson still fills it from "rid" and
     * it is still parceled.
     */
    @SerializedName("rid")
    int gamerRid;

    @SerializedName("nickname")
    public String nickName;

    @SerializedName("headicon")
    public String headIcon;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("cover_url")
    public String coverUrl;

    public String des;

    @SerializedName("like_cnt")
    public int like_count;

    @SerializedName("is_like")
    public int isLike;

    @SerializedName("apkinfo")
    public VideoSubApkInfo appinfo;

    /**
     * galtenorAppInfo has no SerializedName. It is mapped by its field name and still travels
     * through the parcel.
     */
    public GaltenorAppInfo galtenorAppInfo;

}
