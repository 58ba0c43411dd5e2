/*
 * Holds one circle blog post as parsed from JSON, with @SerializedName mapping the server's
 * snake_case or lowercase keys onto the camelCase fields. The bean can travel between Android
 * components as a Parcelable: writeToParcel and the Parcel constructor move the same fields in the
 * same order, and CREATOR rebuilds instances through that constructor. The page fields fromPage
 * and fromPageArea are set only through exchangePageDes and are not part of the parcel.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibelor.bytedancebi.bean.PageDes;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleBlogBean implements Parcelable {
    @SerializedName("blogid")
    public int blogId;
    @SerializedName("headicon")
    public String headIcon;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("ctime")
    public long createTime;
    @SerializedName("date_format")
    public String dateFormat;
    @SerializedName("phone_info")
    public String phoneInfo;
    /**
     * No annotation, so Gson matches the JSON key content by the field name itself.
     */
    public String content;
    @SerializedName("comment_cnt")
    public int commentCount;
    @SerializedName("like_cnt")
    public int likeCount;
    @SerializedName("is_top")
    public int isTop;
    @SerializedName("has_img")
    public int hasImg;
    @SerializedName("is_like")
    public int isLike;
  
    public List<String> imgs;
    public int stu;
    public int rid;
    @SerializedName("is_official")
    public int isOfficial;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("headstu")
    public int headStu;
    @SerializedName("nickstu")
    public int nickStu;
    @SerializedName("source")
    public int source;
    @SerializedName("team_level")
    public String level;
    @SerializedName("avatar_frame")
    public String avatarFrame;
    /**
     * Not written to the parcel, so a bean rebuilt from a Parcel has this and fromPageArea null
     * until exchangePageDes is called again.
     */
    public String fromPage;
    public String fromPageArea;

    public static final int SCREENSHOT_FROM_GAME = 1;

    public CircleBlogBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies firstPage and secondArea from the given PageDes; a null argument leaves both fields
     * unchanged rather than clearing them.
     */
    public void exchangePageDes(PageDes pageDes) {
        if (pageDes != null) {
            this.fromPage = pageDes.firstPage;
            this.fromPageArea = pageDes.secondArea;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor reads the same sequence of
        // int, String, long and list values, so adding, removing or reordering a field must be
        // done in both places or every later value is read from the wrong slot.
        dest.writeInt(this.blogId);
        dest.writeString(this.headIcon);
        dest.writeString(this.nickName);
        dest.writeLong(this.createTime);
        dest.writeString(this.dateFormat);
        dest.writeString(this.phoneInfo);
        dest.writeString(this.content);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.isTop);
        dest.writeInt(this.hasImg);
        dest.writeInt(this.isLike);
        // Read back with createStringArrayList, so a null list written here comes back as null and
        // an empty list comes back empty.
        dest.writeStringList(this.imgs);
        dest.writeInt(this.stu);
        dest.writeInt(this.rid);
        dest.writeInt(this.isOfficial);
        dest.writeInt(this.isFollow);
        dest.writeInt(this.headStu);
        dest.writeInt(this.nickStu);
        dest.writeInt(this.source);
        dest.writeString(this.level);
        dest.writeString(this.avatarFrame);
    }

    public CircleBlogBean(Parcel in) {
        this.blogId = in.readInt();
        this.headIcon = in.readString();
        this.nickName = in.readString();
        this.createTime = in.readLong();
        this.dateFormat = in.readString();
        this.phoneInfo = in.readString();
        this.content = in.readString();
        this.commentCount = in.readInt();
        this.likeCount = in.readInt();
        this.isTop = in.readInt();
        this.hasImg = in.readInt();
        this.isLike = in.readInt();
        this.imgs = in.createStringArrayList();
        this.stu = in.readInt();
        this.rid = in.readInt();
        this.isOfficial = in.readInt();
        this.isFollow = in.readInt();
        this.headStu = in.readInt();
        this.nickStu = in.readInt();
        this.source = in.readInt();
        this.level = in.readString();
        this.avatarFrame = in.readString();
    }

    public static final Creator<CircleBlogBean> CREATOR = new Creator<CircleBlogBean>() {
        @Override
        public CircleBlogBean createFromParcel(Parcel source) {
            return new CircleBlogBean(source);
        }

        @Override
        public CircleBlogBean[] newArray(int size) {
            return new CircleBlogBean[size];
        }
    };
}
