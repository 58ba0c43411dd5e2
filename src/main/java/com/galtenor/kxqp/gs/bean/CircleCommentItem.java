/*
 * Holds one comment on a circle post, including its image URLs and the list of replies beneath it,
 * as parsed from JSON through the @SerializedName keys. It is Parcelable: writeToParcel and the
 * Parcel constructor mirror each other field for field, and the nested replies are parceled
 * through CircleCommentReplyBean's own CREATOR.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleCommentItem implements Parcelable {
    @SerializedName("commentid")
    public int commentId;
    @SerializedName("headicon")
    public String headIcon;
    @SerializedName("nickname")
    public String nickName;
    public int rid;
    @SerializedName("ctime")
    public long createTime;
    @SerializedName("date_format")
    public String dateFormat;
    @SerializedName("phone_info")
    public String phoneInfo;
    public String content;
    @SerializedName("like_cnt")
    public int likeCount;
    @SerializedName("has_img")
    public int hasImg;
    @SerializedName("is_like")
    public int isLike;
  
    public List<String> imgs;
    /**
     * Gson fills this from the JSON key replys since the field has no annotation.
     */
    public List<CircleCommentReplyBean> replys;
    public int stu;
    @SerializedName("headstu")
    public int headStu;
    @SerializedName("nickstu")
    public int nickStu;
    @SerializedName("team_level")
    public String level;
    @SerializedName("avatar_frame")
    public String avatarFrame;

    public CircleCommentItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.commentId);
        dest.writeString(this.headIcon);
        dest.writeString(this.nickName);
        // Here rid sits right after nickName, unlike in CircleBlogBean, so parcel code cannot be
        // copied between the two beans without checking the order.
        dest.writeInt(this.rid);
        dest.writeLong(this.createTime);
        dest.writeString(this.dateFormat);
        dest.writeString(this.phoneInfo);
        dest.writeString(this.content);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.hasImg);
        dest.writeInt(this.isLike);
        dest.writeStringList(this.imgs);
        // Writes a count followed by each reply via its writeToParcel; a null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.replys);
        dest.writeInt(this.stu);
        dest.writeInt(this.headStu);
        dest.writeInt(this.nickStu);
        dest.writeString(this.level);
        dest.writeString(this.avatarFrame);
    }

    public CircleCommentItem(Parcel in) {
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
        this.isLike = in.readInt();
        this.imgs = in.createStringArrayList();
        // Must use CircleCommentReplyBean.CREATOR to match writeTypedList; each reply consumes
        // exactly the ten values its own writeToParcel wrote before stu is read.
        this.replys = in.createTypedArrayList(CircleCommentReplyBean.CREATOR);
        this.stu = in.readInt();
        this.headStu = in.readInt();
        this.nickStu = in.readInt();
        this.level = in.readString();
        this.avatarFrame = in.readString();
    }

    public static final Creator<CircleCommentItem> CREATOR = new Creator<CircleCommentItem>() {
        @Override
        public CircleCommentItem createFromParcel(Parcel source) {
            return new CircleCommentItem(source);
        }

        @Override
        public CircleCommentItem[] newArray(int size) {
            return new CircleCommentItem[size];
        }
    };
}
