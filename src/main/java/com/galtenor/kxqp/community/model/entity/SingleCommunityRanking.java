/*
 * Represents one user's entry in a community ranking, with a count string, a rank and a list of
 * articles. It serves list adapters, article headers and follow-state views through AdapterItem,
 * IArticleHeader and IFollowState. Most header getters delegate to the wrapped User, falling back
 * to an empty string, 0 or -1 when user is null, and the follow and identity setters write through
 * to that same User. The content-type, community and timestamp getters return fixed null, 0 or
 * false values. Diffing counts two entries as the same item when their user ids match, and as the
 * same content when equals holds.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

public class SingleCommunityRanking implements AdapterItem, IArticleHeader, IFollowState {

    /**
     * Parcelled, but not used by equals or hashCode, so two rankings that differ only in
     * communityId compare equal.
     */
    public int communityId;

    private String goodNum; // 总赞
    private int rankNum;
    private User user; // 用户数据
    private List<Article> postList; //文章列表


    public SingleCommunityRanking() {
    }

    /**
     * The read order must match writeToParcel: communityId, goodNum, rankNum, user, then the typed
     * article list.
     */
    protected SingleCommunityRanking(Parcel in) {
        communityId = in.readInt();
        goodNum = in.readString();
        rankNum = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        // A null postList written by writeTypedList comes back as null, not as an empty list.
        postList = in.createTypedArrayList(Article.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(communityId);
        dest.writeString(goodNum);
        dest.writeInt(rankNum);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(postList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public int getItemViewType() {
        // Returns a fixed view type shared by every instance, so an adapter keyed on view type
        // handles all rankings alike.
        return 29;
    }

    @Override
    public String getBiContentId() {
        return null;
    }

    @Override
    public String getDataType() {
        return null;
    }

    /**
     * Two entries are the same item when they share a class and both users are non-null with equal
     * ids. If either user is null the answer is false, unless o is this same object. o must not be
     * null, because getClass is called on it.
     */
    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        if (this == o)
            return true;
        if (getClass() != o.getClass())
            return false;

        SingleCommunityRanking otherRanking = (SingleCommunityRanking) o;
        if (user == null || otherRanking.user == null) return false;
        return user.id == otherRanking.user.id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        // Reuses equals, which compares goodNum, rankNum, user and postList, so a change in any of
        // these reports changed content.
        return equals(o);
    }

    @Override
    public boolean isAmazing() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public String getCommunity() {
        return null;
    }

    @Override
    public String getCommunityIcon() {
        return null;
    }

    @Override
    public int getCommunityId() {
        return 0;
    }

    @Override
    public String getLastModifyTime() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SingleCommunityRanking that = (SingleCommunityRanking) o;
        return Objects.equals(goodNum, that.goodNum) &&
                rankNum == that.rankNum &&
                Objects.equals(user, that.user) &&
                Objects.equals(postList, that.postList);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal rankings hash alike.
        return Objects.hash(goodNum, rankNum, user, postList);
    }

    public static final Parcelable.Creator<SingleCommunityRanking> CREATOR = new Parcelable.Creator<SingleCommunityRanking>() {
        @Override
        public SingleCommunityRanking createFromParcel(Parcel in) {
            return new SingleCommunityRanking(in);
        }

        @Override
        public SingleCommunityRanking[] newArray(int size) {
            return new SingleCommunityRanking[size];
        }
    };

    public String getGoodNum() {
        return goodNum;
    }

    public List<Article> getPostList() {
        return postList;
    }

    @Override
    public String getAvatar() {
        // With no user, the text getters return an empty string and the int getters return 0
        // instead of throwing.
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
    public int getRanking() {
        return rankNum;
    }

    @Override
    public int getUserLevel() {
        return user == null ? 0 : user.level;
    }

    @Override
    public int getRid() {
        return user == null ? 0 : user.id;
    }

    // -1 when there is no user
    @Override
    public int getFollowState() {
        return user == null ? -1 : user.followState;
    }

    @Override
    public void setFollowState(int state) {
        // With no user the new state is dropped, so a later getFollowState still returns -1.
        if (user != null) {
            user.followState = state;
        }
    }

    @Override
    public int getIdentityId() {
        // getIdentityId and getRoleId both read user.roleId, which setIdentityId writes, so a
        // change is seen through both getters.
        return user == null ? 0 : user.roleId;
    }

    @Override
    public void setIdentityId(int identityId) {
        if (user != null) user.roleId = identityId;
    }

    @Override
    public void setIdentityName(String identityName) {
        if (user != null) user.roleName = identityName;
    }

}
