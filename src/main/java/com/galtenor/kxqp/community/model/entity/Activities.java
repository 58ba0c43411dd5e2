/*
 * Holds one activity entry (id, title, image path, link and content) and carries it between
 * Android components as a Parcelable; writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Activities implements Parcelable {

    /**
     * 编号
     */
    public int id;

    /**
     * 标题
     */
    public String title;

    /**
     * 图片路径
     */
    public String img;

    /**
     * 链接地址
     */
    public String url;

    /**
     * 内容
     */
    public String content;

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "Activities{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id first, then the four strings. The Parcel constructor reads them back in
        // exactly this order, so adding or moving a field needs the same change there.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.img);
        dest.writeString(this.url);
        dest.writeString(this.content);
    }
    public Activities() {
    }
    public Activities(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.img = in.readString();
        this.url = in.readString();
        this.content = in.readString();
    }

    /**
     * Android calls this creator to rebuild instances and arrays from a parcel.
     */
    public static final Creator<Activities> CREATOR = new Creator<Activities>() {
        @Override
        public Activities createFromParcel(Parcel source) {
            return new Activities(source);
        }

        @Override
        public Activities[] newArray(int size) {
            return new Activities[size];
        }
    };
}
