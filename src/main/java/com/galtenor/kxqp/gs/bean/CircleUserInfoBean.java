/*
 * Holds a user profile that Gson reads from JSON. @SerializedName maps the server keys onto the
 * camel-case fields, while cover and rid have no annotation and use their own names as keys.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.bean.CircleTeamInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleUserInfoBean {
    public String cover;
    @SerializedName("headstu")
    public int headStu;
    public int rid;
    @SerializedName("nickstu")
    public int nickStu;
    @SerializedName("nickname")
    public String nickName;

    @SerializedName("headicon")
    public String headIcon;
    @SerializedName("follow_cnt")
    public int followCount;
    @SerializedName("follower_cnt")
    public int followerCount;
    @SerializedName("getlike_cnt")
    public int getLikeCount;
    @SerializedName("avatar_frame")
    public String avatarFrame;
    /**
     * This JSON key starts with a capital letter, and Gson matches keys case-sensitively.
     */
    @SerializedName("Ocurrency")
    public int currency;
    /**
     * 1 已关注，2好友
     */
    @SerializedName("is_follow")
    public int isFollow;

    @SerializedName("team_info")
    public List<CircleTeamInfo> teamInfo;
}
