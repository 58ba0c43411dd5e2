/*
 * Holds one game review with its author, counts, replies and game info. Gson fills it through the
 * SerializedName keys, and it passes between Android components as a Parcelable whose constructor
 * and writeToParcel must keep one field order. The BiComplain methods report the review as
 * complaint type 1 with its id, userId and nickname; the nested AppCommentReply does the same as
 * type 2. Package name and game id prefer the review's own fields and fall back to appInfo.
 * setupExposure stores page tracking data, which syncExposure then copies onto appInfo.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * 应用评论
 */
public class AppComment implements BiComplain {

    /**
     * 意味着被删除的评论
     */
    public static final AppComment DELETED = new AppComment();

    public int id;
    /**
     * When positive, getGameId returns it instead of asking appInfo.
     */
    @SerializedName("dataid")
    public int dataId;
    /**
     * Private so that readers go through getPkgName, which falls back to appInfo when this is
     * empty.
     */
    private String pkgName;
    /**
     * Only the three-argument constructor clamps it through RatingScale; Gson and the Parcel
     * constructor store the value as received.
     */
    @SerializedName("score")
    public float stars;
    @SerializedName("userid")
    public String userId;
    @SerializedName("created_at")
    public String createdTime;
    @SerializedName("likenum")
    public int likeNum;
    public String content;
    public String model;
    @SerializedName("isgood")
    public boolean isGood;
    @SerializedName("reply_num")
    public int replyNum;
    public String header;
    @SerializedName("avatar_frame")
    public String avatarFrame;
    public String nickname;
    public String title;
    public String medal;
    public int likeStatus;
    public int shareNum;
    public int rankNum;
    /**
     * Loaded replies. May be null, and parceling keeps a null list as null.
     */
    public List<AppCommentReply> reply;
    /**
     * Optional game info; getPkgName, getGameId and syncExposure all treat null as absent.
     */
    @SerializedName("pkg")
    public GaltenorAppInfo appInfo;

    /**
     * 评论是否已审核
     */
    @SerializedName("checked")
    public boolean reviewed = true;

    /**
     * 曝光信息
     */
    public String fromPage;

    /**
     * Set together with fromPage by setupExposure, and copied to appInfo by syncExposure.
     */
    public String fromPageArea;

    public int fromPageAreaPosition;

    /**
     * 展开状态
     */
    public boolean expand;

    /**
     * Gson uses a no-arg constructor when one exists, so reviewed keeps its true default when the
     * response has no checked key.
     */
    public AppComment() {
    }

    /**
     * Builds a comment marked as not yet reviewed, with stars passed through
     * RatingScale.clampRating.
     */
    public AppComment(int id, String content, float stars) {
        this.id = id;
        this.content = content;
        this.stars = RatingScale.clampRating(stars);
        this.reviewed = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means inserting
     * it at the same position in both.
     */
    protected AppComment(Parcel in) {
        this.id = in.readInt();
        this.dataId = in.readInt();
        this.pkgName = in.readString();
        this.stars = in.readFloat();
        this.userId = in.readString();
        this.createdTime = in.readString();
        this.likeNum = in.readInt();
        this.content = in.readString();
        this.model = in.readString();
        // Booleans travel as one byte, and any non-zero value reads as true.
        this.isGood = in.readByte() != 0;
        this.replyNum = in.readInt();
        this.header = in.readString();
        this.avatarFrame = in.readString();
        this.nickname = in.readString();
        this.title = in.readString();
        this.medal = in.readString();
        this.likeStatus = in.readInt();
        this.shareNum = in.readInt();
        this.rankNum = in.readInt();
        // Null when the written list was null; otherwise a new ArrayList built by
        // AppCommentReply.CREATOR.
        this.reply = in.createTypedArrayList(AppCommentReply.CREATOR);
        // Read with GaltenorAppInfo's class loader so the nested parcelable can be created. It
        // may be null.
        this.appInfo = in.readParcelable(GaltenorAppInfo.class.getClassLoader());
        // Last field read, matching the last byte written.
        this.reviewed = in.readByte() != 0;
    }

    /**
     * Writes the parceled fields in the constructor's order. fromPage, fromPageArea,
     * fromPageAreaPosition and expand are not written, so an unparceled comment has them at their
     * default values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.dataId);
        dest.writeString(this.pkgName);
        dest.writeFloat(this.stars);
        dest.writeString(this.userId);
        dest.writeString(this.createdTime);
        dest.writeInt(this.likeNum);
        dest.writeString(this.content);
        dest.writeString(this.model);
        dest.writeByte(this.isGood ? (byte) 1 : (byte) 0);
        dest.writeInt(this.replyNum);
        dest.writeString(this.header);
        dest.writeString(this.avatarFrame);
        dest.writeString(this.nickname);
        dest.writeString(this.title);
        dest.writeString(this.medal);
        dest.writeInt(this.likeStatus);
        dest.writeInt(this.shareNum);
        dest.writeInt(this.rankNum);
        dest.writeTypedList(this.reply);
        // A null appInfo is written as a null marker and read back as null.
        dest.writeParcelable(this.appInfo, flags);
        dest.writeByte(this.reviewed ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by Parcel, and by AppCommentsResult's createTypedArrayList, to rebuild comments.
     */
    public static final Creator<AppComment> CREATOR = new Creator<AppComment>() {
        @Override
        public AppComment createFromParcel(Parcel source) {
            return new AppComment(source);
        }

        @Override
        public AppComment[] newArray(int size) {
            return new AppComment[size];
        }
    };

    @Override
    public String toString() {
        return "AppComment{" +
                "id=" + id +
                ", dataId=" + dataId +
                ", pkgName=" + pkgName +
                ", stars=" + stars +
                ", userId='" + userId + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", likeNum=" + likeNum +
                ", content='" + content + '\'' +
                ", model='" + model + '\'' +
                ", isGood=" + isGood +
                ", replyNum=" + replyNum +
                ", header='" + header + '\'' +
                ", avatarFrame='" + avatarFrame + '\'' +
                ", nickname='" + nickname + '\'' +
                ", title='" + title + '\'' +
                ", medal='" + medal + '\'' +
                ", likeStatus=" + likeStatus +
                ", shareNum=" + shareNum +
                ", rankNum=" + rankNum +
                ", reply=" + reply +
                ", appInfo=" + appInfo +
                ", reviewed=" + reviewed +
                '}';
    }

    /**
     * Type 1 marks a review. AppCommentReply reports 2 for a reply, so callers can tell the two
     * apart.
     */
    @Override
    public int getComplainType() {
        return 1;
    }

    @Override
    public String getContentType() {
        return "游戏评价";
    }

    @Override
    public String getDataType() {
        return "游戏评价";
    }

    /**
     * Prefixes the id; for example, id 42 gives "evaluate_42".
     */
    @Override
    public String getBiContentId() {
        return "evaluate_" + id;
    }

    @Override
    public int getComplainId() {
        return id;
    }

    @Override
    public String getTargetRid() {
        return userId;
    }

    @Override
    public String getTargetNickname() {
        return nickname;
    }

    /**
     * Only exact AppComment instances pass the class check. The comparison itself is done by the
     * typed overload.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppComment comment = (AppComment) o;
        return equals(comment);
    }

    /**
     * Compares every field, including the exposure fields and expand, so two copies that differ
     * only in that state are not equal. appInfo must be null on both sides or equal. A call whose
     * argument is typed AppComment binds here directly and skips the class check in
     * equals(Object).
     */
    public boolean equals(AppComment comment) {
        return comment != null
                && (appInfo == null || appInfo.equals(comment.appInfo))
                && (comment.appInfo == null || comment.appInfo.equals(appInfo))
                && id == comment.id
                && dataId == comment.dataId
                && Float.compare(comment.stars, stars) == 0
                && likeNum == comment.likeNum
                && isGood == comment.isGood
                && replyNum == comment.replyNum
                && likeStatus == comment.likeStatus
                && shareNum == comment.shareNum
                && rankNum == comment.rankNum
                && reviewed == comment.reviewed
                && fromPageAreaPosition == comment.fromPageAreaPosition
                && Objects.equals(pkgName, comment.pkgName)
                && Objects.equals(userId, comment.userId)
                && Objects.equals(createdTime, comment.createdTime)
                && Objects.equals(content, comment.content)
                && Objects.equals(model, comment.model)
                && Objects.equals(header, comment.header)
                && Objects.equals(avatarFrame, comment.avatarFrame)
                && Objects.equals(nickname, comment.nickname)
                && Objects.equals(title, comment.title)
                && Objects.equals(medal, comment.medal)
                && Objects.equals(reply, comment.reply)
                && Objects.equals(appInfo, comment.appInfo)
                && Objects.equals(fromPage, comment.fromPage)
                && Objects.equals(fromPageArea, comment.fromPageArea)
                && expand == comment.expand;
    }

    @Override
    public int hashCode() {
        // Hashes only id, which stays consistent with equals because equal comments always share
        // an id. Two comments with id 7 but different content collide in hash-based sets yet
        // remain unequal.
        return Objects.hash(id);
    }

    public int getRid() {
        // Converts the string userId to an int through NumberUtil.
        return NumberUtil.parseInt(userId);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public AppComment setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }

    /**
     * 获取包名
     */
    public String getPkgName() {
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls through to
        // appInfo.
        if (!TextUtils.isEmpty(pkgName)) {
            return pkgName;
        }
        // Returns "" when there is no appInfo; otherwise returns appInfo.appPackageName as it is.
        return appInfo == null ? "" : appInfo.appPackageName;
    }

    public String getGameId() {
        // For example, dataId 123 gives "123". A dataId of 0 or below uses appInfo.getGameId(), or
        // "" when there is no appInfo.
        return dataId > 0 ? String.valueOf(dataId) : appInfo == null ? "" : appInfo.getGameId();
    }

    /**
     * 设置埋点页面信息
     *
     * @param des                  曝光信息
     * @param fromPageAreaPosition 区域内的位置
     */
    public void setupExposure(PageDes des, int fromPageAreaPosition) {
        // With a null des the old page and area stay, but the position is still overwritten.
        if (des != null) {
            this.fromPage = des.firstPage;
            this.fromPageArea = des.secondArea;
        }
        this.fromPageAreaPosition = fromPageAreaPosition;
    }

    /**
     * Copies the three current exposure fields onto appInfo, overwriting its values, so it must
     * follow setupExposure to carry the new ones. It does nothing when appInfo is null.
     */
    public void syncExposure() {
        if (appInfo != null) {
            appInfo.fromPage = fromPage;
            appInfo.fromPageArea = fromPageArea;
            appInfo.fromPageAreaPosition = fromPageAreaPosition;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One reply under a review, with its own Gson keys, its own parcel layout and complaint type
     * 2. AppComment and AppCommentReplyResult rebuild lists of replies through its CREATOR.
     */
    public static class AppCommentReply implements BiComplain {

        public int id;
        public int pid;
        @SerializedName("userid")
        public String userId;
        @SerializedName("reply")
        public int replyId;
        public String content;
        @SerializedName("created_at")
        public String createdTime;
        @SerializedName("likenum")
        public int likeNum;
        public String header;
        @SerializedName("avatar_frame")
        public String avatarFrame;
        public String nickname;
        public String replyNickname;
        public int likeStatus;
        /**
         * 是否是作者
         * 默认 {@link Boolean#FALSE}
         */
        @SerializedName("isauthority")
        public boolean isAuthority;

        public AppCommentReply() {
        }

        /**
         * Reads fields in the order writeToParcel writes them, so the two must change together.
         */
        protected AppCommentReply(Parcel in) {
            this.id = in.readInt();
            this.pid = in.readInt();
            this.userId = in.readString();
            this.replyId = in.readInt();
            this.content = in.readString();
            this.createdTime = in.readString();
            this.likeNum = in.readInt();
            this.header = in.readString();
            this.avatarFrame = in.readString();
            this.nickname = in.readString();
            this.replyNickname = in.readString();
            this.likeStatus = in.readInt();
            // A non-zero byte reads as true, matching the 1 or 0 written for isAuthority.
            this.isAuthority = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.pid);
            dest.writeString(this.userId);
            dest.writeInt(this.replyId);
            dest.writeString(this.content);
            dest.writeString(this.createdTime);
            dest.writeInt(this.likeNum);
            dest.writeString(this.header);
            dest.writeString(this.avatarFrame);
            dest.writeString(this.nickname);
            dest.writeString(this.replyNickname);
            dest.writeInt(this.likeStatus);
            dest.writeByte(this.isAuthority ? (byte) 1 : (byte) 0);
        }

        public static final Creator<AppCommentReply> CREATOR = new Creator<AppCommentReply>() {
            @Override
            public AppCommentReply createFromParcel(Parcel source) {
                return new AppCommentReply(source);
            }

            @Override
            public AppCommentReply[] newArray(int size) {
                return new AppCommentReply[size];
            }
        };

        @Override
        public String toString() {
            return "AppCommentReply{" +
                    "id=" + id +
                    ", pid=" + pid +
                    ", userId=" + userId +
                    ", replyId=" + replyId +
                    ", content='" + content + '\'' +
                    ", createdTime='" + createdTime + '\'' +
                    ", likeNum=" + likeNum +
                    ", header='" + header + '\'' +
                    ", avatarFrame='" + avatarFrame + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", replyNickname='" + replyNickname + '\'' +
                    ", likeStatus=" + likeStatus +
                    ", isAuthority=" + isAuthority +
                    '}';
        }

        @Override
        public int getComplainType() {
            return 2;
        }

        @Override
        public String getContentType() {
            return "游戏评价回复";
        }

        @Override
        public String getDataType() {
            return "游戏评价回复";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AppCommentReply reply = (AppCommentReply) o;
            return equals(reply);
        }

        /**
         * Compares all the reply fields. The null check lets a direct call with a null reply
         * return false.
         */
        public boolean equals(AppCommentReply reply) {
            if (reply == null) return false;
            return id == reply.id
                    && pid == reply.pid
                    && replyId == reply.replyId
                    && likeNum == reply.likeNum
                    && likeStatus == reply.likeStatus
                    && isAuthority == reply.isAuthority
                    && Objects.equals(userId, reply.userId)
                    && Objects.equals(content, reply.content)
                    && Objects.equals(createdTime, reply.createdTime)
                    && Objects.equals(header, reply.header)
                    && Objects.equals(avatarFrame, reply.avatarFrame)
                    && Objects.equals(nickname, reply.nickname)
                    && Objects.equals(replyNickname, reply.replyNickname);
        }

        @Override
        public int hashCode() {
            // Hashes only id, consistent with equals because equal replies share an id.
            return Objects.hash(id);
        }

        public int getRid() {
            // Parses userId into an int through NumberUtil.parseInt. What it returns for null or
            // non-numeric text depends on NumberUtil.
            return NumberUtil.parseInt(userId);
        }

        @Override
        public String getBiContentId() {
            // For example, id 42 gives "evaluate_reply_42", which is distinct from a review's
            // "evaluate_42".
            return "evaluate_reply_" + id;
        }

        @Override
        public int getComplainId() {
            return id;
        }

        @Override
        public String getTargetRid() {
            return userId;
        }

        @Override
        public String getTargetNickname() {
            return nickname;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
