/*
 * ArticleReply models one comment or reply on a community post, filled from JSON through the Gson
 * field names and carried between components as a Parcelable. It acts as a list adapter item, a
 * post-style header, a like-state holder and a pre-parse target. Raw server strings (image lists,
 * mention JSON, content and quote text) are turned lazily into screenshot lists, a cover image and
 * styled Spannables. Each result is cached in a field that is neither parcelled nor compared.
 * parse() fills those caches ahead of time so a list can bind rows without doing the parsing then.
 */
package com.galtenor.kxqp.community.model.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.span.MentionUtil;
import com.galtenor.kxqp.emoji.EmojiSpanHelper;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ArticleReply implements AdapterItem, IArticleHeader, ILikeState, IPreParse {

    /**
     * Values of the type field: TYPE_COMMENT for a top-level comment and TYPE_REPLY for a reply to
     * a comment; they drive isAmazing, getAnchorType and the analytics strings.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_REPLY = 1;
    /**
     * An id equal to this marks the entry as deleted; see isDeleted and getBiContentId.
     */
    public static final int ID_DELETED = 0;

    @SerializedName("dataid")
    public int id;

    @SerializedName("content")
    public String replyContent;

    @SerializedName("postId")
    public int pid;

    @SerializedName("postTitle")
    public String title;

    @SerializedName("postContent")
    public String quote;

    /*
    “,”分割的图片列表数据
     */
    @SerializedName("postImages")
    private String postImgStr;

    @SerializedName("replyId")
    public int repliedUserId;

    @SerializedName("replyNickname")
    public String repliedNickname;

    @SerializedName("gameid")
    public int communityId;

    @SerializedName("gameTitle")
    public String communityName;

    public int plateId;

    public String plateName;

    public String model;

    @SerializedName("createdAt")
    private String lastModifyTime;

    @SerializedName("likenum")
    private int likeNum;

    private int likeStatus;

    protected User user;

    /**
     * Raw JSON object of mentioned names to ids; getAtUsers parses it once into atUsersMap.
     */
    private String atUsers;
    private HashMap<String, Integer> atUsersMap;

    /**
     * Built from imgStr by getImgList; after unparcelling or JSON loading it holds whatever was
     * set there, and it is rebuilt only while null or empty.
     */
    public List<AppScreenshot> imgList;

    /**
     * Cached first entry of postImgStr; null means not computed yet, and "" means there is no
     * image.
     */
    private String articleImg;

    /**
     * Comma-separated image addresses for this reply, split by getImgList.
     */
    @SerializedName("imglist")
    private String imgStr;

    public int type;

    /**
     * 回复不支持，类型只能是评论
     */
    private boolean amazing;

    /**
     * Cached result of getContent; its emoji and mention spans are applied once, when it is first
     * built.
     */
    private Spannable contentSpannable;

    /**
     * Cached result of getQuote; it stays null while the quote text is empty, so that case is
     * recomputed on every call.
     */
    private Spannable quoteSpannable;

    public void setUser(User user) {
        this.user = user;
    }

    public ArticleReply() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method without the other shifts every later read. The caches articleImg, imgList,
     * contentSpannable and quoteSpannable are not parcelled and are rebuilt lazily.
     */
    protected ArticleReply(Parcel in) {
        id = in.readInt();
        replyContent = in.readString();
        pid = in.readInt();
        title = in.readString();
        quote = in.readString();
        postImgStr = in.readString();
        repliedUserId = in.readInt();
        repliedNickname = in.readString();
        communityId = in.readInt();
        communityName = in.readString();
        plateId = in.readInt();
        plateName = in.readString();
        model = in.readString();
        lastModifyTime = in.readString();
        likeNum = in.readInt();
        likeStatus = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        atUsers = in.readString();
        atUsersMap = in.readHashMap(HashMap.class.getClassLoader());

        imgStr = in.readString();
        type = in.readInt();
        amazing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(replyContent);
        dest.writeInt(pid);
        dest.writeString(title);
        dest.writeString(quote);
        dest.writeString(postImgStr);
        dest.writeInt(repliedUserId);
        dest.writeString(repliedNickname);
        dest.writeInt(communityId);
        dest.writeString(communityName);
        dest.writeInt(plateId);
        dest.writeString(plateName);
        dest.writeString(model);
        dest.writeString(lastModifyTime);
        dest.writeInt(likeNum);
        dest.writeInt(likeStatus);
        dest.writeParcelable(user, flags);
        dest.writeString(atUsers);
        dest.writeMap(atUsersMap);
        dest.writeString(imgStr);
        dest.writeInt(type);
        dest.writeByte((byte) (amazing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArticleReply> CREATOR = new Parcelable.Creator<ArticleReply>() {
        @Override
        public ArticleReply createFromParcel(Parcel in) {
            return new ArticleReply(in);
        }

        @Override
        public ArticleReply[] newArray(int size) {
            return new ArticleReply[size];
        }
    };

    /**
     * Row identity for list diffing is the id alone, so an edited reply keeps its row and only its
     * contents are checked for change.
     */
    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        if (this == item) return true;
        if (getClass() != item.getClass()) return false;
        ArticleReply reply = (ArticleReply) item;

        return id == reply.id;
    }

    /**
     * Content equality is full equals, so a change in like count or like state alone marks the row
     * as changed.
     */
    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return equals(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleReply reply = (ArticleReply) o;
        return id == reply.id && pid == reply.pid &&
                repliedUserId == reply.repliedUserId && communityId == reply.communityId &&
                plateId == reply.plateId && likeNum == reply.likeNum &&
                likeStatus == reply.likeStatus && type == reply.type &&
                amazing == reply.amazing && Objects.equals(replyContent, reply.replyContent) &&
                Objects.equals(title, reply.title) && Objects.equals(quote, reply.quote) &&
                Objects.equals(postImgStr, reply.postImgStr) &&
                Objects.equals(repliedNickname, reply.repliedNickname) &&
                Objects.equals(communityName, reply.communityName) &&
                Objects.equals(plateName, reply.plateName) &&
                Objects.equals(model, reply.model) &&
                Objects.equals(lastModifyTime, reply.lastModifyTime) &&
                Objects.equals(user, reply.user) &&
                Objects.equals(atUsers, reply.atUsers) &&
                Objects.equals(atUsersMap, reply.atUsersMap) &&
                Objects.equals(imgStr, reply.imgStr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public int getItemViewType() {
        return 12;
    }

    @Override
    public boolean isDeleted() {
        return id == ID_DELETED;
    }

    @Override
    public int getParentId() {
        return pid;
    }

    @Override
    public int getAnchorId() {
        return id;
    }

    @Override
    public int getAnchorType() {
        // TYPE_COMMENT maps to 2, TYPE_REPLY to 3, and any other type to 0.
        return type == TYPE_COMMENT ? 2 : type == TYPE_REPLY ? 3 : 0;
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
    public void setLikeCount(int likeCount) {
        likeNum = likeCount;
    }

    @Override
    public void setLikeState(int state) {
        likeStatus = state;
    }

    /**
     * getUserId and getRid both return the author's id, and getRoleId and getIdentityId both
     * return user.roleId; each gives 0 when user is null.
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
    public String getCommunity() {
        return communityName;
    }

    public int getRoleId() {
        return user == null ? 0 : user.roleId;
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
        // The flag counts only for top-level comments; a reply with amazing set still reports
        // false.
        return amazing && type == TYPE_COMMENT;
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
    public String getCommunityIcon() {
        return "";
    }

    @Override
    public int getIdentityId() {
        return user == null ? 0 : user.roleId;
    }

    /**
     * Writes into the shared User object, so every holder of that same User sees the new role;
     * with no user the call does nothing.
     */
    @Override
    public void setIdentityId(int identityId) {
        if (user != null)
            user.roleId = identityId;
    }

    @Override
    public void setIdentityName(String identityName) {
        if (user != null)
            user.roleName = identityName;
    }

    @Override
    public int getRanking() {
        return 0;
    }

    @Override
    public String getBiContentId() {
        if (isDeleted()) return "";
        if (type == TYPE_COMMENT) return "posts_comment_" + id;
        else if (type == TYPE_REPLY) return "posts_reply_" + id;
        return "";
    }

    @Override
    public String getContentType() {
        if (type == TYPE_COMMENT) return "社区帖子一级回复";
        else if (type == TYPE_REPLY) return "社区帖子二级回复";
        return "";
    }

    @Override
    public String getDataType() {
        if (type == TYPE_COMMENT) return "帖子一级回复";
        else if (type == TYPE_REPLY) return "帖子二级回复";
        return "";
    }

    /**
     * Returns the existing list when it is non-empty; otherwise it appends one AppScreenshot with
     * zero size per non-empty piece of imgStr. For example "a.jpg,,b.jpg" yields two entries. The
     * result is null when imgList was never set and imgStr is empty.
     */
    public List<AppScreenshot> getImgList() {
        if (imgList != null && !imgList.isEmpty()) return imgList;
        if (!TextUtils.isEmpty(imgStr)) {
            if (imgList == null) imgList = new ArrayList<>();
            String[] parts = imgStr.split(",");
            if (parts.length > 0) {
                for (String t: parts) {
                    if (TextUtils.isEmpty(t)) continue;
                    imgList.add(new AppScreenshot(t, 0, 0));
                }
            }
        }
        return imgList;
    }

    /**
     * Computed once: later changes to postImgStr are not seen after the first call. For example
     * "x.png,y.png" gives "x.png". A string of only commas such as "," splits to an empty array,
     * because String.split drops trailing empty strings, and gives "".
     */
    public String getArticleImg() {
        if (articleImg != null) return articleImg;
        if (TextUtils.isEmpty(postImgStr)) articleImg = "";
        else {
            String[] parts = postImgStr.split(",");
            if (parts.length > 0) articleImg = parts[0];
            else articleImg = "";
        }
        return articleImg;
    }

    /**
     * Parses the mention JSON on first use. If parsing fails, the error is logged, atUsersMap
     * stays null, and each later call tries again; null is returned when there is no JSON or it
     * fails to parse.
     */
    private HashMap<String, Integer> getAtUsers() {
        if (atUsersMap != null) return atUsersMap;
        if (TextUtils.isEmpty(atUsers)) return null;
        try {
            atUsersMap = GsonHolder.getGson().fromJson(atUsers, new TypeToken<HashMap<String, Integer>>(){}.getType());
        } catch (Exception e) {
            Log.e("ArticleReply", "getAtUsers: " + e.getMessage());
            e.printStackTrace();
        }
        return atUsersMap;
    }

    public CharSequence getContent(Context context) {
        if (contentSpannable != null) return contentSpannable;
        // A plain String is copied into a new builder. A SpannableStringBuilder is kept and styled
        // in place, so the returned object is the one the builder produced. Any other CharSequence
        // is returned as is, with no caching, emoji or mention spans.
        CharSequence charSequence = CommentTextBuilder.getReplyPreviewText(context, this);
        if (charSequence instanceof String) {
            contentSpannable = new SpannableStringBuilder(charSequence);
        } else if (charSequence instanceof SpannableStringBuilder) {
            contentSpannable = (SpannableStringBuilder) charSequence;
        } else {
            return charSequence;
        }

        // parse emoji keys into emoji images...
        EmojiSpanHelper.addEmojiSpansScaled(contentSpannable, 6f);
        // Uses the same parsed mention map as getQuote; a null map is passed straight through when
        // there are no mentions.
        MentionUtil.applyMentionLinks(contentSpannable, getAtUsers());
        return contentSpannable;
    }

    public CharSequence getQuote() {
        if (quoteSpannable != null) return quoteSpannable;
        String quote = this.quote == null ? "" : this.quote;
        if (!TextUtils.isEmpty(postImgStr)) {
            quote = "" + quote;
        }
        // Emoji are scaled with 4f here and with 6f in getContent, so quote and body are styled at
        // different sizes.
        if (!TextUtils.isEmpty(quote)) {
            // parse emoji keys into emoji images...
            quoteSpannable = new SpannableStringBuilder(quote);
            EmojiSpanHelper.addEmojiSpansScaled(quoteSpannable, 4f);
            MentionUtil.applyMentionLinks(quoteSpannable, getAtUsers());
        }
        return quoteSpannable;
    }

    @Override
    public String toString() {
        return "ArticleReply{" +
                "id=" + id +
                ", reply='" + replyContent + '\'' +
                ", pid=" + pid +
                ", title='" + title + '\'' +
                ", quote='" + quote + '\'' +
                ", imgStr='" + postImgStr + '\'' +
                ", repliedUserId=" + repliedUserId +
                ", repliedNickname='" + repliedNickname + '\'' +
                ", communityId=" + communityId +
                ", communityName='" + communityName + '\'' +
                ", plateId=" + plateId +
                ", plateName='" + plateName + '\'' +
                ", model='" + model + '\'' +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", likeNum=" + likeNum +
                ", likeStatus=" + likeStatus +
                ", user=" + user +
                ", imgStr=" + imgStr + '\'' +
                ", type=" + type +
                ", amazing=" + amazing +
                ", atUsers=" + atUsers +
                ", atUsers=" + atUsersMap +
                '}';
    }

    @Override
    public void parse() {
        getImgList();
        getArticleImg();
        getContent(AppContext.getApplication());
        getQuote();
    }
}
