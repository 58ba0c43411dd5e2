/*
 * Holds the level and position lists of a game's configuration and moves them between components
 * as a Parcelable. Its only constructor takes a Parcel and reads level before position, matching
 * writeToParcel.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 游戏配置
 */
public class GameAppConfigBean implements Parcelable{
    public List<LevelPositionBean> level;
    public List<LevelPositionBean> position;

    protected GameAppConfigBean(Parcel in) {
        // createTypedArrayList returns null where writeTypedList wrote a null list, so either list
        // may come back null.
        level = in.createTypedArrayList(LevelPositionBean.CREATOR);
        position = in.createTypedArrayList(LevelPositionBean.CREATOR);
    }

    public static final Creator<GameAppConfigBean> CREATOR = new Creator<GameAppConfigBean>() {
        @Override
        public GameAppConfigBean createFromParcel(Parcel in) {
            return new GameAppConfigBean(in);
        }

        @Override
        public GameAppConfigBean[] newArray(int size) {
            return new GameAppConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(level);
        dest.writeTypedList(position);
    }
}
