/*
 * Describes the entrance to one game's circle: the app id and package name, the game name, the
 * icon path, and four ints counting or flagging new follows, news, messages and activities. Gson
 * fills it from JSON, and it implements Parcelable, writing and reading its eight fields in one
 * fixed order.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GameCircleEntranceBean implements Parcelable {
    /**
     * Gson fills appId from the JSON key "appid" and pkgName from "apkpkg". The other fields use
     * their own names as keys.
     */
    @SerializedName("appid")
    public int appId;
    @SerializedName("apkpkg")
    public String pkgName;
    public String gameName;
    public String iconPath;

    /**
     * Stored as ints. The code shown only copies these values and puts no limit on their range.
     */
    public int hasNewFollow;
    public int hasNews;
    public int msgCount;
    public int hasNewActivity;


    public GameCircleEntranceBean() {

    }

    /**
     * Reads must follow writeToParcel's order: one int, three strings, then four ints. A new field
     * has to go at the same position in both methods.
     */
    public GameCircleEntranceBean(Parcel in) {
        appId = in.readInt();
        pkgName = in.readString();
        gameName = in.readString();
        iconPath = in.readString();
        hasNewFollow = in.readInt();
        hasNews = in.readInt();
        msgCount = in.readInt();
        hasNewActivity = in.readInt();
    }

    public static final Creator<GameCircleEntranceBean> CREATOR = new Creator<GameCircleEntranceBean>() {
        @Override
        public GameCircleEntranceBean createFromParcel(Parcel in) {
            return new GameCircleEntranceBean(in);
        }

        @Override
        public GameCircleEntranceBean[] newArray(int size) {
            return new GameCircleEntranceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(appId);
        parcel.writeString(pkgName);
        parcel.writeString(gameName);
        parcel.writeString(iconPath);
        parcel.writeInt(hasNewFollow);
        parcel.writeInt(hasNews);
        parcel.writeInt(msgCount);
        parcel.writeInt(hasNewActivity);
    }

}
