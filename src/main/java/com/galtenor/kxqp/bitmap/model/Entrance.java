package com.galtenor.kxqp.bitmap.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 详情页的代充入口；getAppDetailByGa() 是本地加入的谷歌账号购买入口
 */
public class Entrance implements Parcelable {
    /** 本地谷歌账号购买入口的 id，服务端入口的 id 均为正数 */
    private static final int ID_BUY_GA = -1;

    public int id;
    public String title;
    public String url;

    public static Entrance getAppDetailByGa() {
        Entrance entrance = new Entrance();
        entrance.id = ID_BUY_GA;
        entrance.title = "谷歌账号";
        entrance.url = "";
        return entrance;
    }

    public boolean isAppDetailBuyGa() {
        return id == ID_BUY_GA;
    }

    public Entrance() {
    }

    protected Entrance(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Entrance> CREATOR = new Parcelable.Creator<Entrance>() {
        @Override
        public Entrance createFromParcel(Parcel source) {
            return new Entrance(source);
        }

        @Override
        public Entrance[] newArray(int size) {
            return new Entrance[size];
        }
    };
}
