/*
 * Models a game comment and its nested replies, mapped from JSON keys through Gson's
 * SerializedName and passed between Android components as a Parcelable. Comment and ChildComment
 * each write their fields in a fixed order and read them back in that same order. Comment carries
 * its replies as a parcelled array of ChildComment. copy uses a parcel round trip to produce a
 * separate duplicate.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Comment implements Parcelable {
    @SerializedName("id")
    public String commentId;
    /**
     * appType is the only int field; the other scalar values, counts and flags included, are
     * declared as strings.
     */
    @SerializedName("apktype")
    public int appType;
    @SerializedName("newsid")
    public String gameId;
    @SerializedName("userid")
    public String rid;
    @SerializedName("content")
    public String content;
    @SerializedName("grade")
    public String grade;
    @SerializedName("equipment")
    public String device;
    @SerializedName("created")
    public String time;
    @SerializedName("likenum")
    public String likeNum;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("header")
    public String headerUrl;
    @SerializedName("signature")
    public String signature;
    @SerializedName("islike")
    public String isLiked;
    @SerializedName("is_vip")
    public String isVip;
    @SerializedName("childlistnum")
    public String childCount;
    @SerializedName("childlist")
    public ChildComment[] childList;

    @SerializedName("sub1")
    public String sub1;
    @SerializedName("sub2")
    public String sub2;
    @SerializedName("sub3")
    public String sub3;
    @SerializedName("sub4")
    public String sub4;

    /**
     * Writes src with its class name into a pooled parcel, rewinds it and reads it back through
     * CREATOR, so the caller gets a new Comment with new ChildComment objects holding the same
     * values; the parcel is recycled after the return value is read.
     */
    public static Comment copy(Comment src) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(src, 0);
            // Without rewinding, the read would start after the data just written.
            parcel.setDataPosition(0);
            return parcel.readParcelable(src.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeInt(appType);
        dest.writeString(gameId);
        dest.writeString(rid);
        dest.writeString(content);
        dest.writeString(grade);
        dest.writeString(device);
        dest.writeString(time);
        dest.writeString(likeNum);
        dest.writeString(nickName);
        dest.writeString(headerUrl);
        dest.writeString(signature);
        dest.writeString(isLiked);
        dest.writeString(isVip);
        dest.writeString(childCount);
        // Each reply is written with its class name so readParcelableArray can rebuild it through
        // ChildComment.CREATOR; a null array is written as a null marker.
        dest.writeParcelableArray(childList, flags);
        dest.writeString(sub1);
        dest.writeString(sub2);
        dest.writeString(sub3);
        dest.writeString(sub4);
    }

    public Comment() {

    }

    protected Comment(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing instance can be refilled; it is also what the Parcel constructor runs.
     */
    public void readFromParcel(Parcel in) {
        commentId = in.readString();
        appType = in.readInt();
        gameId = in.readString();
        rid = in.readString();
        content = in.readString();
        grade = in.readString();
        device = in.readString();
        time = in.readString();
        likeNum = in.readString();
        nickName = in.readString();
        headerUrl = in.readString();
        signature = in.readString();
        isLiked = in.readString();
        isVip = in.readString();
        childCount = in.readString();
        // The class loader of Comment is used to find ChildComment. readParcelableArray returns
        // Parcelable[], so Arrays.copyOf retypes it as ChildComment[]; when the parcel held null,
        // childList keeps its previous value, which is null for a newly built Comment.
        Parcelable[] commentParcelables = in.readParcelableArray(getClass().getClassLoader());
        if (commentParcelables != null) {
            childList = Arrays.copyOf(commentParcelables, commentParcelables.length, ChildComment[].class);
        }
        sub1 = in.readString();
        sub2 = in.readString();
        sub3 = in.readString();
        sub4 = in.readString();
    }

    /**
     * Android looks for this static field named CREATOR to rebuild a Comment from a parcel; both
     * methods only delegate to the helper methods below.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return readComment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return createCommentArray(size);
        }

        public Comment readComment(Parcel in) {
            return new Comment(in);
        }

        public Comment[] createCommentArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * A single reply under a Comment, with sender and recipient ids and names; it is parcelled the
     * same way but has no copy helper.
     */
    public static class ChildComment implements Parcelable {
        @SerializedName("id")
        public String id;
        @SerializedName("from")
        public String fromId;
        @SerializedName("to")
        public String toId;
        @SerializedName("content")
        public String content;
        @SerializedName("created")
        public String time;
        @SerializedName("fromname")
        public String fromName;
        @SerializedName("toname")
        public String toName;
        @SerializedName("header")
        public String header;
        @SerializedName("likenum")
        public String likeNum;
        @SerializedName("islike")
        public String isLike;
        @SerializedName("is_vip")
        public String isVip;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * likeNum is written before header, unlike the declaration order; readFromParcel2 reads in
         * this same order, so the two must stay aligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(fromId);
            dest.writeString(toId);
            dest.writeString(content);
            dest.writeString(time);
            dest.writeString(fromName);
            dest.writeString(toName);
            dest.writeString(likeNum);
            dest.writeString(header);
            dest.writeString(isLike);
            dest.writeString(isVip);
        }

        public ChildComment() {
        }

        protected ChildComment(Parcel in) {
            readFromParcel2(in);
        }

        public void readFromParcel2(Parcel in) {
            id = in.readString();
            fromId = in.readString();
            toId = in.readString();
            content = in.readString();
            time = in.readString();
            fromName = in.readString();
            toName = in.readString();
            likeNum = in.readString();
            header = in.readString();
            isLike = in.readString();
            isVip = in.readString();
        }

        public static final Creator<ChildComment> CREATOR = new Creator<ChildComment>() {
            @Override
            public ChildComment createFromParcel(Parcel in) {
                return readChildComment(in);
            }

            @Override
            public ChildComment[] newArray(int size) {
                return createChildCommentArray(size);
            }

            public ChildComment readChildComment(Parcel in) {
                return new ChildComment(in);
            }

            public ChildComment[] createChildCommentArray(int size) {
                return new ChildComment[size];
            }
        };
    }
}
