/*
 * One notification category entry in the message center grid, holding its type, icon resource,
 * name, unread count and text fields. It can be passed through a Parcel, but the data list is left
 * out.
 */
package com.android.spush.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 推送数据
 */
public class NotificationData implements Parcelable {

    public int type;
    public int icon;
    public String name;
    /**
     * Drives the badge in NotificationTypeAdapter.
     */
    public int unreadCount;
    public String category;
    public String desc;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel always has null data.
     */
    public List<?> data;
    public String time;

    public NotificationData() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: three ints and four
     * strings, interleaved as below. Reordering either side would shift the values.
     */
    protected NotificationData(Parcel in) {
        type = in.readInt();
        icon = in.readInt();
        name = in.readString();
        unreadCount = in.readInt();
        category = in.readString();
        desc = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(icon);
        dest.writeString(name);
        dest.writeInt(unreadCount);
        dest.writeString(category);
        dest.writeString(desc);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationData{" +
                "type=" + type +
                "icon=" + icon +
                ", name='" + name + '\'' +
                ", unread=" + unreadCount +
                ", category='" + category + '\'' +
                ", desc='" + desc + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
