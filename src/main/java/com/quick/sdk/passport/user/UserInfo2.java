/*
 * Account profile parsed by Gson through the SerializedName keys and written back as JSON text by
 * toJson with org.json.
 */
package com.quick.sdk.passport.user;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
    /**
     * Primitive fields stay 0 when Gson finds no key for them, and toJson then writes that 0.
     */
    @SerializedName("vip")
    public int vip;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("sex")
    public int sex;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("phoneNum")
    public String phoneNum;

    @SerializedName("headIconUrl")
    public String headIconUrl;

    @SerializedName("rid")
    public long rid;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("curtime")
    public long curtime;

    @SerializedName("open_id")
    public String openId;

    @SerializedName("wx_nickname")
    public String wxNickname;

    @SerializedName("username")
    public String userName;

    @SerializedName("isset_pwd")
    public int issetPwd;

    @SerializedName("isVerified")
    public int isVerified;

    @SerializedName("realUsername")
    public String realUsername;

    @SerializedName("idNumber")
    public String idNumber;

    @SerializedName("token")
    public String token;

    @SerializedName("expire")
    public String expire;

    @SerializedName("headstu")
    public int headStu;

    @SerializedName("nickstu")
    public int nickStu;

    @SerializedName("isAdult")
    public int isAdult;

    /**
     * Builds a fresh JSONObject on each call; org.json drops a key whose value is null, so unset
     * string fields are left out rather than written as null.
     */
    public String toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("vip", vip);
            data.put("nickname", nickname);
            data.put("sex", sex);
            data.put("birthday", birthday);
            data.put("phoneNum", phoneNum);
            data.put("headIconUrl", headIconUrl);
            data.put("rid", rid);
            data.put("endTime", endTime);
            data.put("curtime", curtime);
            data.put("open_id", openId);
            data.put("wx_nickname", wxNickname);
            // The user name is written twice, as "userName" and as the "username" key Gson reads,
            // so readers of either spelling find it.
            data.put("userName", userName);
            data.put("username", userName);
            data.put("isset_pwd", issetPwd);
            data.put("isVerified", isVerified);
            data.put("realUsername", realUsername);
            data.put("idNumber", idNumber);
            data.put("token", token);
            data.put("expire", expire);
            data.put("headstu", headStu);
            data.put("nickstu", nickStu);
            data.put("isAdult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
