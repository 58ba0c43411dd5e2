/*
 * An account record that Gson fills from the keys in the SerializedName annotations. toJson writes
 * the same 22 keys back, so its output can be parsed into this class again. Renaming a key means
 * changing both the annotation and the matching put call. Most status values, such as verified,
 * headstu, nickstu and isAdult, are plain ints rather than booleans.
 */
package com.quick.sdk.passport.account;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAccount {
    @SerializedName("vip")
    public int vip;
    @SerializedName("nickname")
    public String nickName;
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
    public long curTime;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("wx_nickname")
    public String wxNickName;
    @SerializedName("username")
    public String userName;
    /**
     * The JSON key is isVerified, but the field holds an int.
     */
    @SerializedName("isVerified")
    public int verified;
    @SerializedName("realUsername")
    public String realUserName;
    @SerializedName("idNumber")
    public String identityNum;
    @SerializedName("token")
    public String token;
    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("expire")
    public String expire;
    //是否设置过密码
    @SerializedName("isset_pwd")
    public int hasPassword;
    @SerializedName("headstu")
    public int headstu;
    @SerializedName("nickstu")
    public int nickstu;
    @SerializedName("isAdult")
    public int isAdult;

    public String toJson() {
        // org.json removes a key when its value is null, so null string fields are absent from the
        // output instead of written as JSON null. If a put throws, the exception is printed and
        // the fields added so far are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vip", vip);
            jsonObject.put("nickname", nickName);
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("headIconUrl", headIconUrl);
            jsonObject.put("rid", rid);
            jsonObject.put("endTime", endTime);
            jsonObject.put("curtime", curTime);
            jsonObject.put("open_id", openId);
            jsonObject.put("wx_nickname", wxNickName);
            jsonObject.put("username", userName);
            jsonObject.put("isVerified", verified);
            jsonObject.put("realUsername", realUserName);
            jsonObject.put("idNumber", identityNum);
            jsonObject.put("token", token);
            jsonObject.put("deviceToken", deviceToken);
            jsonObject.put("expire", expire);
            jsonObject.put("isset_pwd", hasPassword);
            jsonObject.put("headstu", headstu);
            jsonObject.put("nickstu", nickstu);
            jsonObject.put("isAdult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
