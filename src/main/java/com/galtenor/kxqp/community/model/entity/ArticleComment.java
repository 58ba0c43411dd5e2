/*
 * A top-level comment on an article. Gson fills its fields, using the JSON keys named in
 * @SerializedName. A Parcel carries it between components, and it is drawn as one row of a list
 * adapter. Its image list, mention map and two styled copies of the text are built lazily on first
 * access and cached in fields, and parse() can build them all in advance. Nested
 * ArticleCommentReply objects are carried in reply and parsed along with it. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.span.MentionUtil;
import com.galtenor.kxqp.emoji.EmojiSpanHelper;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Adapter diffing asks areItemsTheSame for identity and equals for content, and hashCode uses only
 * id, which every equal pair shares.
 */
public class ArticleComment implements AdapterItem, BiComplain, IArticleHeader, ILikeState, IPreParse {
    public static final Parcelable.Creator<ArticleComment> CREATOR = new Parcelable.Creator<ArticleComment>() {
        @Override
        public ArticleComment createFromParcel(Parcel in) {
            return new ArticleComment(in);
        }

        @Override
        public ArticleComment[] newArray(int size) {
            return new ArticleComment[size];
        }
    };
    /**
     * An id of 0 marks the comment as deleted, and both isDeleted and getBiContentId test against
     * it.
     */
    public static final int ID_DELETED = 0;
    ///// 用于区分类型
    protected int itemViewType = 20;
    public int id;
    @SerializedName("dataid")
    public int articleId;
    @SerializedName("write")
    public int authorId;
    @SerializedName("gameid")
    public int communityId;
    public String title;
    public String content;
    @SerializedName("imglist")
    private String imgStr;
    public List<String> img;
    @SerializedName("created_at")
    private String lastModifyTime;
    @SerializedName("reply_num")
    public int replyNum;
    private int likeStatus;
    @SerializedName("likenum")
    private int likeNum;
    public int shareNum;
    public List<ArticleCommentReply> reply;
    public User user;
    /**
     * JSON text mapping strings to integers, turned into atUsersMap on first use by getAtUsers.
     */
    private String atUsers;
    private HashMap<String, Integer> atUsersMap;
    @SerializedName("ishot")
    public boolean isHot;
    @SerializedName("checked")
    public boolean reviewed;
    private boolean amazing;
    /**
     * Built once by getContent and getSmallContent and not written to the Parcel, so a restored
     * copy builds them again on first access.
     */
    private Spannable contentSpannable;
    private Spannable smallContentSpannable;
    public PlanetExpToast toast;

    public ArticleComment() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later read picks up the wrong value.
     */
    protected ArticleComment(Parcel in) {
        id = in.readInt();
        articleId = in.readInt();
        authorId = in.readInt();
        communityId = in.readInt();
        title = in.readString();
        content = in.readString();
        imgStr = in.readString();
        img = in.createStringArrayList();
        lastModifyTime = in.readString();
        replyNum = in.readInt();
        likeStatus = in.readInt();
        likeNum = in.readInt();
        shareNum = in.readInt();
        reply = in.createTypedArrayList(ArticleCommentReply.CREATOR);
        user = in.readParcelable(User.class.getClassLoader());
        atUsers = in.readString();
        atUsersMap = in.readHashMap(HashMap.class.getClassLoader());
        isHot = in.readByte() != 0;
        reviewed = in.readByte() != 0;
        amazing = in.readByte() != 0;
        itemViewType = in.readInt();
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(articleId);
        parcel.writeInt(authorId);
        parcel.writeInt(communityId);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(imgStr);
        parcel.writeStringList(img);
        parcel.writeString(lastModifyTime);
        parcel.writeInt(replyNum);
        parcel.writeInt(likeStatus);
        parcel.writeInt(likeNum);
        parcel.writeInt(shareNum);
        parcel.writeTypedList(reply);
        parcel.writeParcelable(user, i);
        parcel.writeString(atUsers);
        parcel.writeMap(atUsersMap);
        parcel.writeByte((byte) (isHot ? 1 : 0));
        parcel.writeByte((byte) (reviewed ? 1 : 0));
        parcel.writeByte((byte) (amazing ? 1 : 0));
        parcel.writeInt(itemViewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isDeleted() {
        return this.id == ID_DELETED;
    }

    @Override
    public int getParentId() {
        return articleId;
    }

    @Override
    public int getAnchorId() {
        return this.id;
    }

    @Override
    public int getLikeCount() {
        return likeNum;
    }

    @Override
    public int getLikeState() {
        return likeStatus;
    }

    @Override
    public void setLikeCount(int likeNum) {
        this.likeNum = likeNum;
    }

    @Override
    public void setLikeState(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    /**
     * Returns 0 when no user is attached, and getTargetRid turns that into the string "0".
     */
    public int getUserId() {
        return user == null ? 0 : user.id;
    }

    @Override
    public String getAvatar() {
        return user == null ? "" : user.avatar;
    }

    @Override
    public String getAvatarFrame() {
        return user == null ? "" : user.avatarFrame;
    }

    @Override
    public String getNickname() {
        return user == null ? "" : user.nickname;
    }

    @Override
    public String getLastModifyTime() {
        return lastModifyTime;
    }

    @Override
    public String getCommunityRole() {
        return user == null ? "" : user.getCommunityRole();
    }

    @Override
    public String getMedals() {
        return user == null ? "" : user.medal;
    }

    @Override
    public String getUserTitle() {
        return user == null ? "" : user.title;
    }

    @Override
    public String getUserTags() {
        return user == null ? "" : user.tags;
    }

    @Override
    public int getUserLevel() {
        return user == null ? 0 : user.level;
    }

    @Override
    public boolean isAmazing() {
        return amazing;
    }

    @Override
    public int getRid() {
        return user == null ? 0 : user.id;
    }

    @Override
    public int getCommunityId() {
        return communityId;
    }

    @Override
    public int getIdentityId() {
        return user == null ? 0 : user.roleId;
    }

    @Override
    public void setIdentityId(int id) {
        if (user != null) {
            user.roleId = id;
        }
    }

    @Override
    public void setIdentityName(String roleName) {
        if (user != null) {
            user.roleName = roleName;
        }
    }

    @Override
    public String getBiContentId() {
        // A deleted comment gets an empty id. Otherwise id 42 gives "posts_comment_42".
        return isDeleted() ? "" : "posts_comment_" + id;
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        ArticleComment comment = (ArticleComment) item;
        return id == comment.id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return equals(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleComment that = (ArticleComment) o;
        return id == that.id &&
                articleId == that.articleId &&
                communityId == that.communityId &&
                replyNum == that.replyNum &&
                likeStatus == that.likeStatus &&
                likeNum == that.likeNum &&
                shareNum == that.shareNum &&
                isHot == that.isHot &&
                reviewed == that.reviewed &&
                amazing == that.amazing &&
                Objects.equals(title, that.title) &&
                Objects.equals(content, that.content) &&
                Objects.equals(imgStr, that.imgStr) &&
                Objects.equals(lastModifyTime, that.lastModifyTime) &&
                Objects.equals(reply, that.reply) &&
                Objects.equals(user, that.user) &&
                Objects.equals(atUsers, that.atUsers) &&
                Objects.equals(atUsersMap, that.atUsersMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Returns img as it stands if it has entries. Otherwise it splits imgStr on commas and appends
     * each non-empty piece. It returns null when both img and imgStr are empty and img was never
     * created.
     */
    public List<String> getImgList() {
        if (img != null && !img.isEmpty()) {
            return img;
        }
        if (!TextUtils.isEmpty(imgStr)) {
            if (img == null) {
                img = new ArrayList<>();
            }
            // For example, "a.jpg,,b.jpg" splits into three pieces, and the empty middle piece is
            // skipped, leaving [a.jpg, b.jpg].
            String[] list = imgStr.split(",");
            if (list.length > 0) {
                for (String s : list) {
                    if (!TextUtils.isEmpty(s)) {
                        img.add(s);
                    }
                }
            }
        }
        return img;
    }

    /**
     * Parses atUsers once and caches the result in atUsersMap. It returns null when atUsers is
     * empty.
     */
    private HashMap<String, Integer> getAtUsers() {
        if (atUsersMap != null) {
            return atUsersMap;
        }
        if (TextUtils.isEmpty(atUsers)) {
            return null;
        }
        try {
            atUsersMap = GsonHolder.getGson().fromJson(atUsers, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("ArticleComment", "getAtUsers: " + e.getMessage());
            e.printStackTrace();
        }
        return atUsersMap;
    }

    @Override
    public String toString() {
        return "ArticleComment{" +
                "itemViewType=" + itemViewType +
                ", id=" + id +
                ", articleId=" + articleId +
                ", authorId=" + authorId +
                ", communityId=" + communityId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imgStr='" + imgStr + '\'' +
                ", img=" + img +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", replyNum=" + replyNum +
                ", likeStatus=" + likeStatus +
                ", likeNum=" + likeNum +
                ", shareNum=" + shareNum +
                ", reply=" + reply +
                ", user=" + user +
                ", isHot=" + isHot +
                ", reviewed=" + reviewed +
                ", amazing=" + amazing +
                ", atUsers=" + atUsers +
                ", atUsers=" + atUsersMap +
                '}';
    }

    @Override
    public int getComplainId() {
        return id;
    }

    @Override
    public int getComplainType() {
        // Fixed at 4 for comments, while ArticleCommentReply returns 5.
        return 4;
    }

    @Override
    public String getTargetRid() {
        return String.valueOf(getUserId());
    }

    @Override
    public String getTargetNickname() {
        return getNickname();
    }

    /**
     * Returns null for empty content. Otherwise it builds the display text once, with scaled emoji
     * spans and mention links, and returns the same cached object on every later call, so
     * assigning content afterwards does not change it.
     */
    public Spannable getContent() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (contentSpannable == null) {
            contentSpannable = new SpannableStringBuilder(content);
            // Scaled by 6.0F here, while ArticleCommentReply uses 4.0F for the same step.
            EmojiSpanHelper.addEmojiSpansScaled(contentSpannable, 6.0F);
            MentionUtil.applyMentionLinks(contentSpannable, getAtUsers());
        }
        return contentSpannable;
    }

    /**
     * Same as getContent, but it uses the unscaled emoji spans and keeps its own separate cache.
     */
    public Spannable getSmallContent() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (smallContentSpannable == null) {
            smallContentSpannable = new SpannableStringBuilder(content);
            EmojiSpanHelper.addEmojiSpans(smallContentSpannable);
            MentionUtil.applyMentionLinks(smallContentSpannable, getAtUsers());
        }
        return smallContentSpannable;
    }

    /**
     * Fills every lazy cache ahead of time, so that binding a row later finds them already built.
     */
    @Override
    public void parse() {
        getImgList();
        getContent();
        getSmallContent();
        // Each nested reply warms its own content caches as well.
        if (reply != null && !reply.isEmpty()) {
            for (ArticleCommentReply r : reply) {
                r.parse();
            }
        }
    }

    @Override
    public int getRanking() {
        return -1;
    }

    @Override
    public int getAnchorType() {
        return 2;
    }

    @Override
    public String getCommunity() {
        return "";
    }

    @Override
    public String getCommunityIcon() {
        return "";
    }

    @Override
    public String getDataType() {
        return "帖子一级回复";
    }

    @Override
    public String getContentType() {
        return "社区帖子一级回复";
    }
}
