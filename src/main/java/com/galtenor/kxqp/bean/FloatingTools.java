/*
 * Describes one tool on the tools page: its id, name and icon, and where tapping it leads, given
 * by redirectType and redirectUrl. It is read from JSON through the key names in its annotations
 * and passed between components as a Parcelable.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用于工具页定义的工具模型
 */
public class FloatingTools implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    @SerializedName("redirectType")
    public int redirectType;

    @SerializedName("redirectUrl")
    public String redirectUrl;


    public FloatingTools() {
    }

    /**
     * Reads id, name, icon, redirectType and redirectUrl in exactly the order writeToParcel writes
     * them; a mismatch would shift every later value.
     */
    protected FloatingTools(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
        redirectType = in.readInt();
        redirectUrl = in.readString();
    }

    public static final Creator<FloatingTools> CREATOR = new Creator<FloatingTools>() {
        @Override
        public FloatingTools createFromParcel(Parcel in) {
            return new FloatingTools(in);
        }

        @Override
        public FloatingTools[] newArray(int size) {
            return new FloatingTools[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor, so add any new field at the same position
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(redirectType);
        dest.writeString(redirectUrl);
    }

    @Override
    public String toString() {
        return "FloatingTools{" +
                "id='" + id +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", redirectType=" + redirectType +
                ", redirectUrl='" + redirectUrl + '\'' +
                '}';
    }
}
