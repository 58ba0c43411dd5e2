package com.galtenor.game.collection.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a collection; handed to the complaint screen as a Parcelable extra.
 */
public class CollectionCommentBean implements Parcelable {
    public long ccid;
    /**
     * Account id of the author.
     */
    public long rid;
    public String name;
    public String iconUrl;
    public int isVip;
    public String time;
    public String content;
    public int likeNum;
    public boolean isLiked;

    public CollectionCommentBean() {
    }

    protected CollectionCommentBean(Parcel in) {
        ccid = in.readLong();
        rid = in.readLong();
        name = in.readString();
        iconUrl = in.readString();
        isVip = in.readInt();
        time = in.readString();
        content = in.readString();
        likeNum = in.readInt();
        isLiked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ccid);
        dest.writeLong(rid);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeInt(isVip);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeInt(likeNum);
        dest.writeByte((byte) (isLiked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectionCommentBean> CREATOR = new Creator<CollectionCommentBean>() {
        @Override
        public CollectionCommentBean createFromParcel(Parcel in) {
            return new CollectionCommentBean(in);
        }

        @Override
        public CollectionCommentBean[] newArray(int size) {
            return new CollectionCommentBean[size];
        }
    };
}
