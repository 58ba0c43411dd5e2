package com.galtenor.kxqp.community.widgets.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Window position and size of the view a preview opens from, and the image's width/height ratio.
 * The ratio starts as the view's own ratio until setRatio gives the image's.
 */
public class StartViewInfo implements Parcelable {
    private final int left;
    private final int top;
    private final int width;
    private final int height;
    private float ratio;

    public StartViewInfo(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.ratio = height > 0 ? width * 1.0f / height : 1f;
    }

    protected StartViewInfo(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
        ratio = in.readFloat();
    }

    public boolean isValid() {
        return width > 0 && height > 0 && ratio > 0;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartViewInfo> CREATOR = new Creator<StartViewInfo>() {
        @Override
        public StartViewInfo createFromParcel(Parcel in) {
            return new StartViewInfo(in);
        }

        @Override
        public StartViewInfo[] newArray(int size) {
            return new StartViewInfo[size];
        }
    };

    @Override
    public String toString() {
        return "StartViewInfo{left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + ", ratio=" + ratio + '}';
    }
}
