/*
 * Describes a community author. Gson maps the JSON keys userid, header, avatar_frame, identityId,
 * identityName and focus onto the fields, the object travels in Android parcels, and it is shown
 * as adapter row type 36. getCommunityRole builds the role text from membership, role name and
 * level, and its output depends on CommunityHelper2.isCommunityHidden(). Adapters match rows by id
 * and treat them as unchanged only when every field is equal.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 作者
 */
public class User implements Parcelable, AdapterItem {
    @SerializedName("userid")
    public int id;
    @SerializedName("header")           // 头像
    public String avatar;
    public String nickname;
    @SerializedName("avatar_frame")
    public String avatarFrame;
    public String title;                // 头衔
    public String tags;                 // 标签
    public String medal;                // 勋章
    public int level;                   // 等级
    @SerializedName("identityId")
    public int roleId;                       // 社区角色id
    @SerializedName("identityName")
    public String roleName;                    // 社区角色名字
    public boolean isJoin;              // 是否是星球成员
    /**
     * 关注状态
     */
    @SerializedName("focus")
    public int followState;
    public String kolReason;            // 成为KOL、KOC的原因

    public User() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so both must change together.
     */
    protected User(Parcel in) {
        id = in.readInt();
        avatar = in.readString();
        nickname = in.readString();
        avatarFrame = in.readString();
        title = in.readString();
        tags = in.readString();
        medal = in.readString();
        level = in.readInt();
        roleId = in.readInt();
        roleName = in.readString();
        isJoin = in.readByte() != 0;
        followState = in.readInt();
        kolReason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(avatarFrame);
        dest.writeString(title);
        dest.writeString(tags);
        dest.writeString(medal);
        dest.writeInt(level);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeByte((byte) (isJoin ? 1 : 0));
        dest.writeInt(followState);
        dest.writeString(kolReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * 社区角色
     */
    public String getCommunityRole() {
        // Non-members get an empty string whatever their role or level.
        if (!isJoin) {
            return "";
        }

        // When isCommunityHidden() is false, the role name is returned as is, which may be null or
        // empty.
        if (!CommunityHelper2.isCommunityHidden()) {
            return roleName;
        }

        // When it is true, the level prefix is added. Level 5 with role name X gives Lv5.X, and
        // level 5 with an empty or null role name gives Lv5.
        if (TextUtils.isEmpty(roleName)) {
            return getCommunityLevel();
        } else {
            return getCommunityLevel() + "." + roleName;
        }
    }

    /**
     * 社区等级
     */
    public String getCommunityLevel() {
        // Gives Lv plus the level only while isCommunityHidden() is true, e.g. level 3 gives Lv3.
        // Otherwise it returns an empty string.
        return CommunityHelper2.isCommunityHidden() ? "Lv" + level : "";
    }

    /**
     * Compares every field, so areContentsTheSame reports a change when any stored value differs,
     * including followState and kolReason.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User that = (User) o;
        return id == that.id &&
                level == that.level &&
                roleId == that.roleId &&
                isJoin == that.isJoin &&
                followState == that.followState &&
                Objects.equals(avatar, that.avatar) &&
                Objects.equals(nickname, that.nickname) &&
                Objects.equals(avatarFrame, that.avatarFrame) &&
                Objects.equals(title, that.title) &&
                Objects.equals(tags, that.tags) &&
                Objects.equals(medal, that.medal) &&
                Objects.equals(roleName, that.roleName) &&
                Objects.equals(kolReason, that.kolReason);
    }

    /**
     * Hashes only the id, which stays consistent with equals because equal users share an id.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarFrame='" + avatarFrame + '\'' +
                ", title='" + title + '\'' +
                ", tags='" + tags + '\'' +
                ", medal='" + medal + '\'' +
                ", level=" + level +
                ", roleId=" + roleId +
                ", roleName='" + roleName + '\'' +
                ", isJoin=" + isJoin +
                ", followState=" + followState +
                ", kolReason='" + kolReason + '\'' +
                '}';
    }

    /**
     * Rows are the same user when class and id match. The argument must be non-null because its
     * class is read without a null test.
     */
    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        User that = (User) o;
        return id == that.id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        return equals(o);
    }

    @Override
    public int getItemViewType() {
        return 36;
    }
}
