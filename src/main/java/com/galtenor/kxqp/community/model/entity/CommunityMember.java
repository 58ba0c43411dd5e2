package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.Objects;

/**
 * 社区成员
 */
public class CommunityMember implements AdapterItem, Parcelable {
    public int id;
    public String avatar;
    public String avatarFrame;
    public String nickname;
    public int communityId;
    public int roleId;
    public String roleName;
    /** 社区等级名称，为空时不显示经验 */
    public String level;
    public int exp;
    public int expProgress;
    public boolean isJoin;

    public CommunityMember() {
    }

    protected CommunityMember(Parcel in) {
        id = in.readInt();
        avatar = in.readString();
        avatarFrame = in.readString();
        nickname = in.readString();
        communityId = in.readInt();
        roleId = in.readInt();
        roleName = in.readString();
        level = in.readString();
        exp = in.readInt();
        expProgress = in.readInt();
        isJoin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(avatar);
        dest.writeString(avatarFrame);
        dest.writeString(nickname);
        dest.writeInt(communityId);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeString(level);
        dest.writeInt(exp);
        dest.writeInt(expProgress);
        dest.writeByte((byte) (isJoin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommunityMember> CREATOR = new Creator<CommunityMember>() {
        @Override
        public CommunityMember createFromParcel(Parcel in) {
            return new CommunityMember(in);
        }

        @Override
        public CommunityMember[] newArray(int size) {
            return new CommunityMember[size];
        }
    };

    public String getCommunityLevel() {
        return level;
    }

    public void setIdentityId(int identityId) {
        this.roleId = identityId;
    }

    public void setIdentityName(String identityName) {
        this.roleName = identityName;
    }

    @Override
    public int getItemViewType() {
        return 9;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityMember && id == ((CommunityMember) other).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityMember that = (CommunityMember) o;
        return id == that.id && communityId == that.communityId && roleId == that.roleId
                && exp == that.exp && expProgress == that.expProgress && isJoin == that.isJoin
                && Objects.equals(avatar, that.avatar) && Objects.equals(avatarFrame, that.avatarFrame)
                && Objects.equals(nickname, that.nickname) && Objects.equals(roleName, that.roleName)
                && Objects.equals(level, that.level);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
