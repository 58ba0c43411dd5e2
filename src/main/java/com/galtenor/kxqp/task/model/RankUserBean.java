package com.galtenor.kxqp.task.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the K-coin rank lists (level rank or wealth rank): the user's place, name, avatar
 * and score. Type 3 is the trailer row the list page adds at the end of the list.
 */
public class RankUserBean {
    @SerializedName("rank")
    private int rank;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("value")
    private long value;
    @SerializedName("type")
    private int type;

    public int getRank() {
        return rank;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RankUserBean{rank=" + rank + ", nickname='" + nickname + "', value=" + value + ", type=" + type + '}';
    }
}
