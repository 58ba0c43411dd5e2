/*
 * An image entry with a local path, an online path, a header flag and a selected flag, which
 * Android can pass inside a Parcel. writeToParcel and the Parcel constructor handle these four
 * fields in the same order.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleImageItem implements Parcelable{
    public String localPath;
    public String onlinePath;
    public boolean isHeader = false;
    public boolean selected = false;



    public CircleImageItem(){}

    public CircleImageItem(Parcel in) {
        localPath = in.readString();
        onlinePath = in.readString();
        // Each boolean takes one byte, and any non-zero byte reads back as true. Reads must stay
        // in writeToParcel's order, or the values shift into the wrong fields.
        isHeader = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(localPath);
        parcel.writeString(onlinePath);
        parcel.writeByte((byte) (isHeader ? 1 : 0));
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
    /**
     * The Parcelable contract looks up this static field to rebuild single instances and typed
     * arrays.
     */
    public static final Creator<CircleImageItem> CREATOR = new Creator<CircleImageItem>() {
        @Override
        public CircleImageItem createFromParcel(Parcel in) {
            return new CircleImageItem(in);
        }

        @Override
        public CircleImageItem[] newArray(int size) {
            return new CircleImageItem[size];
        }
    };
}
