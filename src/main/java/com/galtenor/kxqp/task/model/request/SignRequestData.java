/*
 * Request body with user identity, order category and vtype. Gson sends userId as rid, uuid as
 * userId, catId as order_catid and tag as order_iscat, while deviceId, ssid and oaid go under
 * their own names.
 */
package com.galtenor.kxqp.task.model.request;

import com.google.gson.annotations.SerializedName;

public class SignRequestData extends RequestData {
    /**
     * 用户id
     */
    @SerializedName("rid")
    public String userId;
    @SerializedName("userId")
    public String uuid;
    /**
     * 订单id
     */
    @SerializedName("order_catid")
    public String catId;
    @SerializedName("order_iscat")
    public String tag;
    @SerializedName("vtype")
    public String vtype;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("oaid")
    public String oaid;
    /**
     * Reset to "1" by the constructor and by setData, whatever a caller assigned in between.
     */
    @SerializedName("pver")
    public String pver = "1";

    public SignRequestData(String userId, String uuid, String catId, String tag, String vtype) {
        this.userId = userId;
        this.uuid = uuid;
        this.catId = catId;
        this.tag = tag;
        this.vtype = vtype;
        this.pver = "1";
    }

    /**
     * Rewrites the five constructor fields and pver so the instance can be reused; deviceId, ssid
     * and oaid keep their prior values.
     */
    public void setData(String userId, String uuid, String catId, String tag, String vtype) {
        this.userId = userId;
        this.uuid = uuid;
        this.catId = catId;
        this.tag = tag;
        this.vtype = vtype;
        this.pver = "1";
    }

    /**
     * Prints every field except deviceId and ssid.
     */
    @Override
    public String toString() {
        return "SignRequestData{" +
                "userId='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", catId='" + catId + '\'' +
                ", tag='" + tag + '\'' +
                ", vtype='" + vtype + '\'' +
                ", pver='" + pver + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
