package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

/**
 * 截图/图片：地址、缩略图与显示宽高
 */
public class AppScreenshot implements Parcelable, Cloneable {
    public String url;
    public String thumbnail;
    public int width;
    public int height;
    /** 同组的全部图片，预览时使用，不参与序列化 */
    public transient List<AppScreenshot> allImages;

    public AppScreenshot() {
    }

    public AppScreenshot(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    protected AppScreenshot(Parcel in) {
        url = in.readString();
        thumbnail = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppScreenshot> CREATOR = new Creator<AppScreenshot>() {
        @Override
        public AppScreenshot createFromParcel(Parcel in) {
            return new AppScreenshot(in);
        }

        @Override
        public AppScreenshot[] newArray(int size) {
            return new AppScreenshot[size];
        }
    };

    /** 没有缩略图时用原图地址 */
    public String getThumbnail() {
        return TextUtils.isEmpty(thumbnail) ? url : thumbnail;
    }

    @Override
    public AppScreenshot clone() {
        try {
            return (AppScreenshot) super.clone();
        } catch (CloneNotSupportedException e) {
            return new AppScreenshot(url, width, height);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppScreenshot that = (AppScreenshot) o;
        return width == that.width && height == that.height
                && Objects.equals(url, that.url) && Objects.equals(thumbnail, that.thumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, thumbnail, width, height);
    }
}
