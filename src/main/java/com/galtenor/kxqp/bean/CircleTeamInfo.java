/*
 * Holds a user's in-app team profile. The app id, nickname, nickname status, level and positions
 * come from the server, while rid and the resolved level and position objects are filled in on the
 * client. It travels between components as a Parcelable, and the Parcel constructor reads values
 * in the order writeToParcel writes them.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleTeamInfo implements Parcelable {
    public CircleTeamInfo() {
    }

    protected CircleTeamInfo(Parcel in) {
        appId = in.readInt();
        appNickName = in.readString();
        appNickStu = in.readInt();
        appLevel = in.readInt();
        rid = in.readInt();
        // The LevelPositionBean class loader lets readParcelable rebuild the nested object written
        // by writeParcelable; a null level written there reads back as null.
        level = in.readParcelable(LevelPositionBean.class.getClassLoader());
        position = in.createTypedArrayList(LevelPositionBean.CREATOR);
    }

    public static final Creator<CircleTeamInfo> CREATOR = new Creator<CircleTeamInfo>() {
        @Override
        public CircleTeamInfo createFromParcel(Parcel in) {
            return new CircleTeamInfo(in);
        }

        @Override
        public CircleTeamInfo[] newArray(int size) {
            return new CircleTeamInfo[size];
        }
    };

    @SerializedName("appid")
    public int appId;

    @SerializedName("app_nickname")
    public String appNickName = "";

    @SerializedName("app_nickstu")
    public int appNickStu;

    @SerializedName("app_level")
    public int appLevel;

    @SerializedName("app_position")
    public List<Integer> appPosition;

    /**
     * 非服务端带的参数
     */
    public int rid;

    /**
     * 非服务端带的参数
     */
    public LevelPositionBean level;

    /**
     * 非服务端带的参数
     */
    public List<LevelPositionBean> position;

    /**
     * The order appId, appNickName, appNickStu, appLevel, rid, level, position must match the
     * Parcel constructor. writeParcelable pairs with readParcelable there, and writeTypedList
     * pairs with createTypedArrayList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(appNickName);
        dest.writeInt(appNickStu);
        dest.writeInt(appLevel);
        dest.writeInt(rid);
        dest.writeParcelable(level, flags);
        dest.writeTypedList(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
