package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

/**
 * 社区身份组
 */
public class CommunityRoleGroup implements AdapterItem, Parcelable {
    public int id;
    public String name;
    public String intro;
    public int communityId;
    /** 当前用户是否为版主，由页面写入 */
    public boolean isModerator;
    public List<CommunityMember> members;

    public CommunityRoleGroup() {
    }

    public CommunityRoleGroup(int id, String name, String intro) {
        this.id = id;
        this.name = name;
        this.intro = intro;
    }

    protected CommunityRoleGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        intro = in.readString();
        communityId = in.readInt();
        isModerator = in.readByte() != 0;
        members = in.createTypedArrayList(CommunityMember.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeInt(communityId);
        dest.writeByte((byte) (isModerator ? 1 : 0));
        dest.writeTypedList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommunityRoleGroup> CREATOR = new Creator<CommunityRoleGroup>() {
        @Override
        public CommunityRoleGroup createFromParcel(Parcel in) {
            return new CommunityRoleGroup(in);
        }

        @Override
        public CommunityRoleGroup[] newArray(int size) {
            return new CommunityRoleGroup[size];
        }
    };

    @Override
    public int getItemViewType() {
        return 11;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityRoleGroup && id == ((CommunityRoleGroup) other).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityRoleGroup that = (CommunityRoleGroup) o;
        return id == that.id && communityId == that.communityId && isModerator == that.isModerator
                && Objects.equals(name, that.name) && Objects.equals(intro, that.intro)
                && Objects.equals(members, that.members);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
