/*
 * Holds an int value, a name and a checked flag, and can pass between Android components as a
 * Parcelable.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelPositionBean implements Parcelable {
    public int value;
    public String name;
    public boolean hasChecked;

    public LevelPositionBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: int, then string, then byte.
     */
    protected LevelPositionBean(Parcel in) {
        value = in.readInt();
        name = in.readString();
        hasChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(name);
        // The flag travels as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // gives true.
        dest.writeByte((byte) (hasChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LevelPositionBean> CREATOR = new Creator<LevelPositionBean>() {
        @Override
        public LevelPositionBean createFromParcel(Parcel in) {
            return new LevelPositionBean(in);
        }

        @Override
        public LevelPositionBean[] newArray(int size) {
            return new LevelPositionBean[size];
        }
    };
}
