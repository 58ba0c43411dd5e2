/*
 * A Parcelable record of one app upload item, carrying update time, a version number, the page,
 * area, position and placement it came from, an items string, a package name and a search keyword.
 * The Parcel constructor reads its nine fields in exactly the order writeToParcel writes them, so
 * the two must be changed together.
 */
package com.mibelor.bytedancebi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * describe:appupload 通用 1-n，类似于 item one to n
 */
public class BiAppUploadInfo implements Parcelable {
    /**
     * 客户端更新时间
     */
    public String appUpdateTime;
    public int serverVc;
    public String fromPage;
    public String fromPageArea;
    public int fromPageAreaPosition;
    public String fromPageAreaPlacement;
    public String	__items;
    public String	game_packagename;

    public String keyword_search;

    /**
     * Used by Parcel to rebuild instances; createFromParcel goes through the protected Parcel
     * constructor.
     */
    public static final Creator<BiAppUploadInfo> CREATOR = new Creator<BiAppUploadInfo>() {
        @Override
        public BiAppUploadInfo createFromParcel(Parcel in) {
            return new BiAppUploadInfo(in);
        }

        @Override
        public BiAppUploadInfo[] newArray(int size) {
            return new BiAppUploadInfo[size];
        }
    };

    protected BiAppUploadInfo(Parcel in) {
        // Reads string, int, string, string, int, string, string, string, string; any change in
        // this order or in writeToParcel misaligns every later field.
        appUpdateTime = in.readString();
        serverVc = in.readInt();
        fromPage = in.readString();
        fromPageArea = in.readString();
        fromPageAreaPosition = in.readInt();
        fromPageAreaPlacement = in.readString();
        __items = in.readString();
        game_packagename = in.readString();
        keyword_search = in.readString();

    }

    /**
     * Leaves every string null and both ints at 0.
     */
    public BiAppUploadInfo() {
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appUpdateTime);
        dest.writeInt(serverVc);
        dest.writeString(fromPage);
        dest.writeString(fromPageArea);
        dest.writeInt(fromPageAreaPosition);
        dest.writeString(fromPageAreaPlacement);
        dest.writeString(__items);
        dest.writeString(game_packagename);
        dest.writeString(keyword_search);
    }

    @Override
    public String toString() {
        return "BiAppUploadInfo{" +
                "appUpdateTime='" + appUpdateTime + '\'' +
                ", serverVc=" + serverVc +
                ", fromPage='" + fromPage + '\'' +
                ", fromPageArea='" + fromPageArea + '\'' +
                ", fromPageAreaPosition=" + fromPageAreaPosition +
                ", fromPageAreaPlacement=" + fromPageAreaPlacement +
                ", __items='" + __items + '\'' +
                ", game_packagename='" + game_packagename + '\'' +
                ", keyword_search='" + keyword_search + '\'' +
                '}';
    }
}
