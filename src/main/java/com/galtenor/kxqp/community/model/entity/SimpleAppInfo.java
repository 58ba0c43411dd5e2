/*
 * Carries a compact app summary: id, icon, name, star rating and two int flags. Gson fills it from
 * the id, apkname, isshowload and has_third_domin keys, and it passes between components as a
 * Parcelable. writeToParcel and the parcel constructor share one order: an int, two strings, a
 * float, two ints. Changing one side without the other shifts every later field.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SimpleAppInfo implements Parcelable {

    @SerializedName("id")
    public int appId;

    public String icon;

    @SerializedName("apkname")
    public String name;

    public float star;

    /**
     * Holds the raw int from JSON, not a boolean, so any value the server sends is kept as is.
     */
    @SerializedName("isshowload")
    public int downloadVisible;

    @SerializedName("has_third_domin")
    public int hasThirdDomain;

    public SimpleAppInfo() {
    }

    protected SimpleAppInfo(Parcel in) {
        appId = in.readInt();
        icon = in.readString();
        name = in.readString();
        // star is written with writeFloat, so it must be read with readFloat here to keep the two
        // ints that follow aligned.
        star = in.readFloat();
        downloadVisible = in.readInt();
        hasThirdDomain = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeFloat(star);
        dest.writeInt(downloadVisible);
        dest.writeInt(hasThirdDomain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleAppInfo> CREATOR = new Creator<SimpleAppInfo>() {
        @Override
        public SimpleAppInfo createFromParcel(Parcel in) {
            return new SimpleAppInfo(in);
        }

        @Override
        public SimpleAppInfo[] newArray(int size) {
            return new SimpleAppInfo[size];
        }
    };

    @Override
    public String toString() {
        return "SimpleAppInfo{" +
                "appId=" + appId +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", star=" + star +
                ", downloadVisible=" + downloadVisible +
                ", hasThirdDomain=" + hasThirdDomain +
                '}';
    }
}
