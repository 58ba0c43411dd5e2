/*
 * Holds one entry of a follow list parsed by Gson. followed() is true for any isFollow of 1 or
 * more, while playmate() is true only for 2.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FollowUserItem {
    @SerializedName("userid")
    public int targetRid;
    @SerializedName("header")
    public String targetHeadIcon;
    public String targetAvatarFrame;
    @SerializedName("nickname")
    public String targetNickname;
    @SerializedName("is_follow")
    public int isFollow;

    public boolean followed(){
        return isFollow >= 1;
    }

    public boolean playmate(){
        return isFollow == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FollowUserItem that = (FollowUserItem) o;
        return targetRid == that.targetRid && isFollow == that.isFollow && Objects.equals(targetHeadIcon, that.targetHeadIcon) && Objects.equals(targetAvatarFrame, that.targetAvatarFrame) && Objects.equals(targetNickname, that.targetNickname);
    }

    /**
     * Equality compares all five fields, while the hash uses only targetRid. Equal items always
     * share a rid, so the two stay consistent; items that differ only in follow state land in the
     * same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetRid);
    }
}
