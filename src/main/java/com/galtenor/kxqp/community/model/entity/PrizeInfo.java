/*
 * Holds one prize entry (id, image, name, description, level) and passes it between Android
 * components as a Parcelable. Fields are written and read in one fixed order. PrizeRecord extends
 * this class and appends its own fields after these, so this order also fixes the start of every
 * PrizeRecord parcel.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PrizeInfo implements Parcelable {

    public int id;

    public String img;

    public String name;

    public String desc;

    public int level;

    public PrizeInfo() {
    }

    protected PrizeInfo(Parcel in) {
        id = in.readInt();
        img = in.readString();
        name = in.readString();
        desc = in.readString();
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(img);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrizeInfo> CREATOR = new Creator<PrizeInfo>() {
        @Override
        public PrizeInfo createFromParcel(Parcel in) {
            return new PrizeInfo(in);
        }

        @Override
        public PrizeInfo[] newArray(int size) {
            return new PrizeInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PrizeInfo{" +
                "id=" + id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", level=" + level +
                '}';
    }

    /**
     * Any level above 1 counts as rare: level 2 returns true, while levels 1, 0 and negative
     * values return false. The method is static, so callers pass a level rather than an instance.
     */
    public static boolean isRare(int level) {
        return level > 1;
    }
}
