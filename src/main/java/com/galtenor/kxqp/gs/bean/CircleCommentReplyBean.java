/*
 * Holds one reply under a comment: who replied, whom the reply targets, the text and its creation
 * time, with JSON keys mapped by @SerializedName. It is Parcelable, and its constructor reads from
 * a Parcel, which is how CircleCommentItem rebuilds its reply list.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CircleCommentReplyBean implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("replier_rid")
    public int replierRid;
    @SerializedName("replier_nickname")
    public String replierNickname;
    @SerializedName("target_rid")
    public int targetRid;
    @SerializedName("target_nickname")
    public String targetNickname;
    public String content;
    @SerializedName("ctime")
    public long createTime;
  
    public int stu;
    @SerializedName("nickstu")
    public int nickStu;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ten writes here fix the parcel layout; the Parcel constructor must read int, int,
        // int, String, int, String, String, long, int, int in this order or every later field is
        // shifted.
        dest.writeInt(this.id);
        dest.writeInt(this.commentId);
        dest.writeInt(this.replierRid);
        dest.writeString(this.replierNickname);
        dest.writeInt(this.targetRid);
        dest.writeString(this.targetNickname);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeInt(this.stu);
        dest.writeInt(this.nickStu);
    }

    public CircleCommentReplyBean(Parcel in) {
        this.id = in.readInt();
        this.commentId = in.readInt();
        this.replierRid = in.readInt();
        this.replierNickname = in.readString();
        this.targetRid = in.readInt();
        this.targetNickname = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.stu = in.readInt();
        this.nickStu = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CircleCommentReplyBean> CREATOR = new Creator<CircleCommentReplyBean>() {
        @Override
        public CircleCommentReplyBean createFromParcel(Parcel source) {
            return new CircleCommentReplyBean(source);
        }

        @Override
        public CircleCommentReplyBean[] newArray(int size) {
            return new CircleCommentReplyBean[size];
        }
    };
}
