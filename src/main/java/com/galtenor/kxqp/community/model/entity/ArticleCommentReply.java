/*
 * A second-level reply held in an ArticleComment's reply list, linked to its parent through pid.
 * Like the comment, it turns its mention JSON and content into cached spannables on first access
 * or through parse(). It reports a fixed view type of 0 and never counts as amazing. The Parcel
 * constructor and writeToParcel must keep the same field order, with commenterRid last.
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

import java.util.HashMap;
import java.util.Objects;

public class ArticleCommentReply implements Parcelable, AdapterItem, BiComplain, IArticleHeader, ILikeState, IPreParse {
    public static final Parcelable.Creator<ArticleCommentReply> CREATOR = new Parcelable.Creator<ArticleCommentReply>() {
        @Override
        public ArticleCommentReply createFromParcel(Parcel in) {
            return new ArticleCommentReply(in);
        }

        @Override
        public ArticleCommentReply[] newArray(int size) {
            return new ArticleCommentReply[size];
        }
    };
    /**
     * An id of 0 marks the reply as deleted, and both isDeleted and getBiContentId test against
     * it.
     */
    public static final int ID_DELETED = 0;
    public int id;
    /**
     * Returned by getParentId as the reply's parent.
     */
    public int pid;
    @SerializedName("gameid")
    public int communityId;
    @SerializedName("reply")
    public int repliedUserId;
    @SerializedName("replyNickname")
    public String repliedNickname;
    public String content;
    @SerializedName("created_at")
    private String lastModifyTime;
    @SerializedName("likenum")
    private int likeNum;
    private int likeStatus;
    public User user;
    private String atUsers;
    private HashMap<String, Integer> atUsersMap;
    /**
     * Set only through setCommenterRid or read back from a Parcel. It is not part of equals.
     */
    private int commenterRid;
    private Spannable contentSpannable;
    private Spannable smallContentSpannable;
    public PlanetExpToast toast;

    public void setUser(User user) {
        this.user = user;
    }

    public ArticleCommentReply() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so both methods must change
     * together.
     */
    protected ArticleCommentReply(Parcel in) {
        id = in.readInt();
        pid = in.readInt();
        communityId = in.readInt();
        repliedUserId = in.readInt();
        repliedNickname = in.readString();
        content = in.readString();
        lastModifyTime = in.readString();
        likeNum = in.readInt();
        likeStatus = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        atUsers = in.readString();
        atUsersMap = in.readHashMap(HashMap.class.getClassLoader());
        commenterRid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pid);
        dest.writeInt(communityId);
        dest.writeInt(repliedUserId);
        dest.writeString(repliedNickname);
        dest.writeString(content);
        dest.writeString(lastModifyTime);
        dest.writeInt(likeNum);
        dest.writeInt(likeStatus);
        dest.writeParcelable(user, flags);
        dest.writeString(atUsers);
        dest.writeMap(atUsersMap);
        dest.writeInt(commenterRid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCommenterRid(int rid) {
        commenterRid = rid;
    }

    public int getCommenterRid() {
        return commenterRid;
    }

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

    /**
     * Replies never report amazing, unlike ArticleComment, which keeps a stored flag.
     */
    @Override
    public boolean isAmazing() {
        return false;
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
        // A deleted reply gets an empty id. Otherwise id 7 gives "posts_reply_7".
        return isDeleted() ? "" : "posts_reply_" + id;
    }

    @Override
    public int getItemViewType() {
        // Fixed at 0, since no field holds a view type for replies.
        return 0;
    }

    @Override
    public boolean isDeleted() {
        return id == ID_DELETED;
    }

    @Override
    public int getRanking() {
        return 0;
    }

    @Override
    public int getParentId() {
        return pid;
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

    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        ArticleCommentReply reply = (ArticleCommentReply) item;
        return id == reply.id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return equals(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleCommentReply that = (ArticleCommentReply) o;
        return id == that.id &&
                pid == that.pid &&
                repliedUserId == that.repliedUserId &&
                likeNum == that.likeNum &&
                likeStatus == that.likeStatus &&
                Objects.equals(repliedNickname, that.repliedNickname) &&
                Objects.equals(content, that.content) &&
                Objects.equals(lastModifyTime, that.lastModifyTime) &&
                Objects.equals(user, that.user) &&
                Objects.equals(atUsers, that.atUsers) && Objects.equals(atUsersMap, that.atUsersMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public int getComplainId() {
        return id;
    }

    @Override
    public int getComplainType() {
        // Fixed at 5 for replies, while ArticleComment returns 4.
        return 5;
    }

    @Override
    public String getTargetRid() {
        // Uses getRid, so a reply with no user gives "0".
        return String.valueOf(getRid());
    }

    @Override
    public String getTargetNickname() {
        return getNickname();
    }

    /**
     * Returns null for empty content. Otherwise it builds the text once, with emoji scaled by 4.0F
     * and mention links, and reuses that object on later calls.
     */
    public Spannable getContent() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (contentSpannable == null) {
            contentSpannable = new SpannableStringBuilder(content);
            EmojiSpanHelper.addEmojiSpansScaled(contentSpannable, 4.0F);
            MentionUtil.applyMentionLinks(contentSpannable, getAtUsers());
        }
        return contentSpannable;
    }

    /**
     * Same as getContent, but it uses the unscaled emoji spans and keeps its own cache.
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
     * Parses atUsers once into atUsersMap. It returns null for empty input, and also after a
     * failed parse, which is tried again on the next call.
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
            Log.e("ArticleCommentReply", "getAtUsers: " + e.getMessage());
            e.printStackTrace();
        }
        return atUsersMap;
    }

    /**
     * Warms both content caches. ArticleComment.parse calls it for each nested reply.
     */
    @Override
    public void parse() {
        getContent();
        getSmallContent();
    }

    @Override
    public int getAnchorType() {
        return 3;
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
        return "帖子二级回复";
    }

    @Override
    public String getContentType() {
        return "社区帖子二级回复";
    }
}
