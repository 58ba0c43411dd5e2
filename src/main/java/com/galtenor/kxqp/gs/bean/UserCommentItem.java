/*
 * Holds one user comment read by Gson from the JSON keys named in the SerializedName annotations,
 * with an optional nested MainBlogInfo record, and lets both travel through an Android Parcel. A
 * Parcel stores values by position, not by name, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same sequence. The nested record is written with writeParcelable
 * and rebuilt through MainBlogInfo's own CREATOR, so each class owns its part of the layout.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserCommentItem implements Parcelable {

    @SerializedName("commentid")
    public int commentId;
    @SerializedName("headicon")
    public String headIcon;
    @SerializedName("headstu")
    public int headStu;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("nickstu")
    public int nickStu;
    /**
     * Has no SerializedName, so Gson matches it by the field name itself, the JSON key "rid".
     */
    public int rid;
    @SerializedName("ctime")
    public long createTime;
    @SerializedName("date_format")
    public String dateFormat;
    @SerializedName("phone_info")
    public String phoneInfo;
    /**
     * Also unannotated, so it is filled from the JSON key "content".
     */
    public String content;
    @SerializedName("like_cnt")
    public int likeCount;
    @SerializedName("has_img")
    public int hasImg;
    @SerializedName("img_cnt")
    public int imgCount;
    @SerializedName("is_like")
    public int isLike;

    /**
     * The key is matched case-sensitively as "Blog_info". The field stays null when the JSON lacks
     * it; writeParcelable then writes a null marker and readParcelable gives null back.
     */
    @SerializedName("Blog_info")
    public MainBlogInfo blogInfo;

    @SerializedName("avatar_frame")
    public String avatarFrame;

    /**
     * Returns 0 because no file descriptors are stored in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed sequence that is not the declaration order: headStu and nickStu
     * come after blogInfo, and avatarFrame comes last. A new field must be written and read at the
     * same position, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.commentId);
        dest.writeString(this.headIcon);
        dest.writeString(this.nickName);
        dest.writeInt(this.rid);
        dest.writeLong(this.createTime);
        dest.writeString(this.dateFormat);
        dest.writeString(this.phoneInfo);
        dest.writeString(this.content);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.hasImg);
        dest.writeInt(this.imgCount);
        dest.writeInt(this.isLike);
        dest.writeParcelable(this.blogInfo, flags);
        dest.writeInt(this.headStu);
        dest.writeInt(this.nickStu);
        dest.writeString(this.avatarFrame);
    }

    /**
     * Gson uses this no-argument constructor when it is present. Every int starts at 0, createTime
     * at 0 and every reference at null until the fields are filled.
     */
    public UserCommentItem() {

    }

    /**
     * Reads back in exactly the order writeToParcel used. If the order drifts, later reads land on
     * the wrong bytes; for example, the long createTime would be split across two int fields.
     */
    public UserCommentItem(Parcel in) {
        this.commentId = in.readInt();
        this.headIcon = in.readString();
        this.nickName = in.readString();
        this.rid = in.readInt();
        this.createTime = in.readLong();
        this.dateFormat = in.readString();
        this.phoneInfo = in.readString();
        this.content = in.readString();
        this.likeCount = in.readInt();
        this.hasImg = in.readInt();
        this.imgCount = in.readInt();
        this.isLike = in.readInt();
        // Passes MainBlogInfo's class loader so the nested class and its CREATOR can be resolved
        // while unparceling.
        this.blogInfo = in.readParcelable(MainBlogInfo.class.getClassLoader());
        this.headStu = in.readInt();
        this.nickStu = in.readInt();
        this.avatarFrame = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UserCommentItem> CREATOR = new Creator<UserCommentItem>() {
        @Override
        public UserCommentItem createFromParcel(Parcel source) {
            return new UserCommentItem(source);
        }

        @Override
        public UserCommentItem[] newArray(int size) {
            return new UserCommentItem[size];
        }
    };

    /**
     * Nested record with its own parcel layout. UserCommentItem writes and reads it as a single
     * value through writeParcelable and readParcelable.
     */
    public static class MainBlogInfo implements Parcelable {
        @SerializedName("blogid")
        public int blogId;
        @SerializedName("nickname")
        public String nickName;
        public String content;
        @SerializedName("has_img")
        public int hasImg;
        @SerializedName("img_cnt")
        public int imgCount;
        @SerializedName("nickstu")
        public int nickStu;
        public int rid;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match MainBlogInfo(Parcel): blogId, nickName, content, hasImg, imgCount,
            // nickStu, rid.
            dest.writeInt(this.blogId);
            dest.writeString(this.nickName);
            dest.writeString(this.content);
            dest.writeInt(this.hasImg);
            dest.writeInt(this.imgCount);
            dest.writeInt(this.nickStu);
            dest.writeInt(this.rid);
        }

        /**
         * Mirrors writeToParcel field by field; the CREATOR below calls it.
         */
        public MainBlogInfo(Parcel in) {
            this.blogId = in.readInt();
            this.nickName = in.readString();
            this.content = in.readString();
            this.hasImg = in.readInt();
            this.imgCount = in.readInt();
            this.nickStu = in.readInt();
            this.rid = in.readInt();
        }

        public static final Creator<MainBlogInfo> CREATOR = new Creator<MainBlogInfo>() {
            @Override
            public MainBlogInfo createFromParcel(Parcel source) {
                return new MainBlogInfo(source);
            }

            @Override
            public MainBlogInfo[] newArray(int size) {
                return new MainBlogInfo[size];
            }
        };
    }
}
