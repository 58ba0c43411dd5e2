/*
 * Represents a community post that Gson fills from JSON, that moves between Android components
 * through a Parcel, and that a list adapter diffs first by id and then by full equality. Several
 * values are derived lazily and cached in fields: the title and content spans, the image list
 * parsed from the imglist string, the mention map parsed from atUsers, and the subtitle in
 * getDesc. parse() forces those caches ahead of use and parses each embedded comment too.
 * setDigest rebuilds both spans. Author getters read through user and fall back to 0 or an empty
 * string when it is null.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.span.MentionUtil;
import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Article implements AdapterItem, Parcelable, IArticleHeader, IFavoriteState, ILikeState,
        IPreParse, BiComplain, ItemViewType {

    /**
     * item viewType.
     */
    protected int itemViewType = 3;
    @SerializedName("hotLabel")
    public List<UserTag> preTopics;

    public int ranking;
    public int id;
    public String title;
    public String content;

    /**
     * Raw JSON array of screenshots; getImgList parses it into imgList when first needed.
     */
    @SerializedName("imglist")
    private String imgStr;

    @SerializedName("imgNum")
    private int imgCount;
    public List<AppScreenshot> imgList;
    public String video;
    /**
     * Private, unlike videoHeight; outside code reads it through getVideoWidth, which clamps
     * negatives to 0.
     */
    private int videoWidth;
    public int videoHeight;
    public String cover;

    @SerializedName("gameid")
    public int communityId;
    @SerializedName("gameTitle")
    public String communityName;
    @SerializedName("gameIcon")
    public String communityIcon;

    public int category;
    public int plateId;
    public String plateName;
    public String model;
    /**
     * Read from createdAt; getLastModifyTime returns it unchanged and getDesc puts it first.
     */
    @SerializedName("createdAt")
    private String lastModifyTime;
    @SerializedName("topicList")
    public List<Topic> topics;
    @SerializedName("isgood")
    public boolean isDigest;
    @SerializedName("istop")
    public boolean isTop;
    public ArticleTag tag;
    @SerializedName("isdown")
    public boolean isSink;

    @SerializedName("likenum")
    private int likeNum;

    private int likeStatus;

    @SerializedName("collectNum")
    public int favoriteNum;
    @SerializedName("collectStatus")
    public int favoriteStatus;

    public int shareNum;
    public int commentNum;

    protected User user;

    @SerializedName("commentList")
    public List<ArticleComment> comments;

    @SerializedName("pageviews")
    public String viewsNum;

    public boolean wonderful;

    @SerializedName("weburl")
    public String shareLink;

    /**
     * 正文
     */
    public String brief;

    public int awardIdentityId;
    /**
     * JSON text of a string-to-integer map; getAtUsers parses it once into atUsersMap, which
     * convertContent uses to apply mention links.
     */
    private String atUsers;
    private HashMap<String, Integer> atUsersMap;

    /**
     * Marked transient, so Gson skips it by default; it starts false on every new or parceled
     * instance.
     */
    public transient boolean needShowTop = false;

    /**
     * 内存中使用的标题
     */
    private CharSequence titleSpan;

    /**
     * 内存中使用的正文
     */
    private Spannable contentSpan;

    /**
     * Cache for getDesc; once built it is not recomputed when the time or community name changes.
     */
    private String desc;

    /**
     * 经验值提示
     */
    public PlanetExpToast toast;

    /**
     * An id equal to this marks the post deleted in isDeleted, which also blanks getBiContentId.
     */
    public static final int ID_DELETED = 0;

    public Article() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both sides must change
     * together. preTopics, favoriteStatus, toast, desc and the two spans are not carried; a
     * parceled copy holds defaults for them, and the spans and desc are rebuilt lazily on first
     * access.
     */
    protected Article(Parcel in) {
        itemViewType = in.readInt();
        ranking = in.readInt();
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        imgStr = in.readString();
        imgCount = in.readInt();
        imgList = in.createTypedArrayList(AppScreenshot.CREATOR);
        video = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        cover = in.readString();
        communityId = in.readInt();
        communityName = in.readString();
        communityIcon = in.readString();
        category = in.readInt();
        plateId = in.readInt();
        plateName = in.readString();
        model = in.readString();
        lastModifyTime = in.readString();
        topics = in.createTypedArrayList(Topic.CREATOR);
        isDigest = in.readByte() != 0;
        isTop = in.readByte() != 0;
        tag = ((ArticleTag) in.readParcelable(ArticleTag.class.getClassLoader()));
        isSink = in.readByte() != 0;
        likeNum = in.readInt();
        likeStatus = in.readInt();
        shareNum = in.readInt();
        commentNum = in.readInt();
        favoriteNum = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        comments = in.createTypedArrayList(ArticleComment.CREATOR);
        viewsNum = in.readString();
        wonderful = in.readByte() != 0;
        shareLink = in.readString();
        brief = in.readString();
        awardIdentityId = in.readInt();
        atUsers = in.readString();
        atUsersMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Lists and nested objects go through writeTypedList and writeParcelable, matching
     * createTypedArrayList and readParcelable in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemViewType);
        dest.writeInt(ranking);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgStr);
        dest.writeInt(imgCount);
        dest.writeTypedList(imgList);
        dest.writeString(video);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(cover);
        dest.writeInt(communityId);
        dest.writeString(communityName);
        dest.writeString(communityIcon);
        dest.writeInt(category);
        dest.writeInt(plateId);
        dest.writeString(plateName);
        dest.writeString(model);
        dest.writeString(lastModifyTime);
        dest.writeTypedList(topics);
        dest.writeByte((byte) (isDigest ? 1 : 0));
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeParcelable(tag, flags);
        dest.writeByte((byte) (isSink ? 1 : 0));
        dest.writeInt(likeNum);
        dest.writeInt(likeStatus);
        dest.writeInt(shareNum);
        dest.writeInt(commentNum);
        dest.writeInt(favoriteNum);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(comments);
        dest.writeString(viewsNum);
        dest.writeByte((byte) (wonderful ? 1 : 0));
        dest.writeString(shareLink);
        dest.writeString(brief);
        dest.writeInt(awardIdentityId);
        dest.writeString(atUsers);
        dest.writeMap(atUsersMap);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * Builds "time · community" once and caches it. A null part becomes the text "null" through
     * string concatenation. For example, time t and name c give "t · c".
     */
    public String getDesc() {
        if (TextUtils.isEmpty(desc)) {
            desc = lastModifyTime + " · " + communityName;
        }
        return desc;
    }

    @Override
    public int getItemViewType() {
        // 有视频且类型为3或16时，按视频宽高返回竖屏/横屏视频类型
        boolean hideVideo = true;
        if (!TextUtils.isEmpty(video)) {
            hideVideo = !(itemViewType == 3
                    || itemViewType == 16);
        }
        // Without a video, or for any other stored type, the stored type is returned unchanged.
        if (hideVideo) {
            return itemViewType;
        } else {
            // Example: width 720 and height 1280 give 30, while 1280 by 720 or equal sizes give
            // 23. The raw fields are compared here, not the clamped getters.
            return videoHeight > videoWidth ?
                    30 : 23;
        }
    }

    /**
     * Adapter identity check based on same class and same id, so an edited post is still treated
     * as the same item.
     */
    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        if (this == item) {
            return true;
        }
        if (getClass() != item.getClass()) {
            return false;
        }
        return this.id == ((Article) item).id;
    }

    /**
     * Delegates to equals, so a change in any compared field, such as likeNum or commentNum,
     * counts as changed content.
     */
    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return this.equals(item);
    }

    /**
     * Compares nearly every serialized field. shareLink, brief, awardIdentityId, favoriteStatus,
     * preTopics, toast and the cached spans are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Article article = (Article) o;
        return itemViewType == article.itemViewType &&
                ranking == article.ranking &&
                id == article.id &&
                communityId == article.communityId &&
                category == article.category &&
                plateId == article.plateId &&
                isDigest == article.isDigest &&
                isTop == article.isTop &&
                Objects.equals(tag, article.tag) &&
                isSink == article.isSink &&
                likeNum == article.likeNum &&
                likeStatus == article.likeStatus &&
                shareNum == article.shareNum &&
                commentNum == article.commentNum &&
                videoWidth == article.videoWidth &&
                videoHeight == article.videoHeight &&
                wonderful == article.wonderful &&
                Objects.equals(title, article.title) &&
                Objects.equals(content, article.content) &&
                Objects.equals(imgStr, article.imgStr) &&
                imgCount == article.imgCount &&
                Objects.equals(video, article.video) &&
                Objects.equals(cover, article.cover) &&
                Objects.equals(communityName, article.communityName) &&
                Objects.equals(communityIcon, article.communityIcon) &&
                Objects.equals(plateName, article.plateName) &&
                Objects.equals(model, article.model) &&
                Objects.equals(lastModifyTime, article.lastModifyTime) &&
                Objects.equals(topics, article.topics) &&
                Objects.equals(user, article.user) &&
                Objects.equals(comments, article.comments) &&
                Objects.equals(viewsNum, article.viewsNum) &&
                Objects.equals(atUsers, article.atUsers) &&
                Objects.equals(atUsersMap, article.atUsersMap) &&
                favoriteNum == article.favoriteNum;
    }

    /**
     * Only id is hashed, which keeps hashCode consistent with equals because equal posts share an
     * id.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean isDeleted() {
        return id == ID_DELETED;
    }

    @Override
    public int getAnchorId() {
        return id;
    }

    @Override
    public int getAnchorType() {
        return 1;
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
    public void setLikeCount(int count) {
        likeNum = count;
    }

    @Override
    public void setLikeState(int status) {
        likeStatus = status;
    }

    /**
     * A null user yields 0 here and in the other numeric user getters, and an empty string in the
     * text getters.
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

    @Override
    public String getCommunityIcon() {
        return communityIcon;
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

    /**
     * Returns 0 for view types 4 and 16, and the ranking field for every other type. This checks
     * the stored itemViewType, not the remapped getItemViewType value.
     */
    @Override
    public int getRanking() {
        return itemViewType == 4
                || itemViewType == 16 ? 0 : ranking;
    }

    @Override
    public int getComplainId() {
        return id;
    }

    @Override
    public String getContentType() {
        return "社区帖子";
    }

    @Override
    public int getFavoriteType() {
        return 1;
    }

    @Override
    public int getUserLevel() {
        return user == null ? 0 : user.level;
    }

    @Override
    public String getDataType() {
        return "帖子";
    }

    @Override
    public int getRid() {
        // Same value as getUserId.
        return user == null ? 0 : user.id;
    }

    @Override
    public int getCommunityId() {
        return communityId;
    }

    /**
     * The user's roleId, the same value getRoleId returns.
     */
    @Override
    public int getIdentityId() {
        return user == null ? 0 : user.roleId;
    }

    /**
     * Does nothing when user is null, so getIdentityId keeps returning 0.
     */
    @Override
    public void setIdentityId(int id) {
        if (user != null) {
            user.roleId = id;
        }
    }

    @Override
    public void setIdentityName(String name) {
        if (user != null) {
            user.roleName = name;
        }
    }

    /**
     * Example: id 42 gives "posts_42", and a deleted post with id 0 gives an empty string.
     */
    @Override
    public String getBiContentId() {
        return isDeleted() ? "" : ("posts_" + id);
    }

    @Override
    public int getComplainType() {
        return 3;
    }

    @Override
    public String getTargetRid() {
        return String.valueOf(getUserId());
    }

    @Override
    public String getTargetNickname() {
        return getNickname();
    }

    @Override
    public int getParentId() {
        return 0;
    }

    /**
     * Built on first call and cached. If the result is null, as for a null title on a non-digest
     * post, conversion simply runs again on the next call.
     */
    public CharSequence getTitle() {
        if (titleSpan == null) {
            convertTitle();
        }
        return titleSpan;
    }

    public CharSequence getContent() {
        if (contentSpan == null) {
            convertContent();
        }
        return contentSpan;
    }

    /**
     * Digest posts with a non-empty title get CommentTextBuilder.withLeadingSpace(title, 0F), and
     * all others keep the plain string. It must rerun whenever isDigest changes, as setDigest
     * does.
     */
    private void convertTitle() {
        titleSpan = !isDigest || TextUtils.isEmpty(title) ? title :
                CommentTextBuilder.withLeadingSpace(title, 0F);
    }

    /**
     * contentSpan is never left null, so getContent converts at most once until setDigest or parse
     * rebuilds it.
     */
    private void convertContent() {
        if (isBriefEmpty()) {
            contentSpan = new SpannableString("");
        } else {
            // The span is built from brief, not from content; getAtUsers may pass null here when
            // atUsers is empty or unparsable.
            contentSpan = new SpannableString(brief);
            MentionUtil.applyMentionLinks(contentSpan, getAtUsers());
        }
    }

    /**
     * Replaces a null imgList with an empty one first. A non-empty list is returned untouched,
     * while an empty one triggers a parse of imgStr on each call. A parse failure is logged and
     * leaves the empty list. Gson can return null for a JSON null, which getImage and
     * replaceToThumbnail check for.
     */
    public List<AppScreenshot> getImgList() {
        if (imgList == null) {
            imgList = new ArrayList<>();
        }
        if (!imgList.isEmpty()) {
            return imgList;
        }
        if (TextUtils.isEmpty(imgStr)) {
            return imgList;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // List.class would lose.
            Type type = new TypeToken<List<AppScreenshot>>() {
            }.getType();
            imgList = GsonHolder.getGson().fromJson(imgStr, type);
        } catch (Exception e) {
            Log.e("Article", "getImgList: " + e.getMessage());
            e.printStackTrace();
        }
        return imgList;
    }

    /**
     * Returns the cached map when present, null when atUsers is empty, and otherwise the parsed
     * map. A failed parse is logged and returns null, and it is retried on the next call because
     * nothing was cached.
     */
    private HashMap<String, Integer> getAtUsers() {
        if (atUsersMap != null) {
            return atUsersMap;
        }
        if (TextUtils.isEmpty(atUsers)) {
            return null;
        }
        try {
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            atUsersMap = GsonHolder.getGson().fromJson(atUsers, type);
        } catch (Exception e) {
            Log.e("Article", "getAtUsers: " + e.getMessage());
            e.printStackTrace();
        }
        return atUsersMap;
    }

    public int getImgCount() {
        return imgCount;
    }

    /**
     * @return 帖子包括的封面图
     */
    public String getImage() {
        // Cover takes priority, then the video string itself, then the thumbnail of the first
        // parsed image, and otherwise an empty string.
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        if (!TextUtils.isEmpty(video)) {
            return video;
        }
        List<AppScreenshot> imgList = getImgList();
        return imgList == null || imgList.isEmpty() ? "" : imgList.get(0).getThumbnail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Article{" +
                "itemViewType=" + itemViewType +
                ", ranking=" + ranking +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imgStr='" + imgStr + '\'' +
                ", imgCount=" + imgCount +
                ", img=" + imgList +
                ", video='" + video + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", communityId=" + communityId +
                ", communityName='" + communityName + '\'' +
                ", communityIcon='" + communityIcon + '\'' +
                ", category=" + category +
                ", plateId=" + plateId +
                ", plateName='" + plateName + '\'' +
                ", model='" + model + '\'' +
                ", time='" + lastModifyTime + '\'' +
                ", topics=" + topics +
                ", isDigest=" + isDigest +
                ", isTop=" + isTop +
                ", likeNum=" + likeNum +
                ", likeStatus=" + likeStatus +
                ", shareNum=" + shareNum +
                ", commentNum=" + commentNum +
                ", user=" + user +
                ", comments=" + comments +
                ", viewsNum=" + viewsNum +
                ", atUsers=" + atUsers +
                ", atUsers=" + atUsersMap +
                '}';
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Negative widths read as 0.
     */
    public int getVideoWidth() {
        return Math.max(videoWidth, 0);
    }

    public int getVideoHeight() {
        if (TextUtils.isEmpty(video)) {
            return 0;
        }
        // A post without a video gives 0, while one with a video but no positive height gives -99.
        // For example, a video with height 0 gives -99 and one with height 720 gives 720.
        if (videoHeight <= 0) {
            return -99;
        }
        return videoHeight;
    }

    /**
     * Changing only the flag would leave the cached title stale, so both spans are rebuilt right
     * away.
     */
    public void setDigest(boolean digest) {
        isDigest = digest;
        convertTitle();
        convertContent();
    }

    /**
     * Only status 1 counts as favorite; any other value, including the default 0, reads as not
     * favorite.
     */
    public boolean isFavorite() {
        return favoriteStatus == 1;
    }

    /**
     * A brief of exactly one newline counts as empty, so "\n" gives true but "\n\n" gives false.
     */
    public boolean isBriefEmpty() {
        return TextUtils.isEmpty(brief) || "\n".equals(brief);
    }

    /**
     * Forces every lazy cache now: the spans, the image list, and each embedded comment's own
     * parse. A null or empty comment list is skipped.
     */
    @Override
    public void parse() {
        convertTitle();
        convertContent();
        getImgList();
        if (comments != null && !comments.isEmpty()) {
            for (ArticleComment comment : comments) {
                comment.parse();
            }
        }
    }

    /**
     * Rewrites content in place, replacing every occurrence of each image url with its thumbnail
     * url. Entries that are null, have an empty url, or have a thumbnail equal to the url are
     * skipped. The content span comes from brief, so it does not change. Nothing happens when
     * there are no images or content is empty.
     */
    public void replaceToThumbnail() {
        List<AppScreenshot> imgList = getImgList();
        if (imgList == null || imgList.isEmpty() || TextUtils.isEmpty(content)) {
            return;
        }
        for (AppScreenshot appScreenshot : imgList) {
            if (appScreenshot == null || TextUtils.isEmpty(appScreenshot.url)) {
                continue;
            }
            String thumbnailUrl = appScreenshot.getThumbnail();
            if (TextUtils.equals(appScreenshot.url, thumbnailUrl)) {
                continue;
            }
            content = content.replace(appScreenshot.url, thumbnailUrl);
        }
    }

    /**
     * Every post returns false.
     */
    @Override
    public boolean isAmazing() {
        return false;
    }
}
