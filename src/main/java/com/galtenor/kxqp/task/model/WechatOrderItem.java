/*
 * Gson reads and writes each annotated field under the lowercase key in its annotation; sign,
 * actualPrice and catId keep their own field names as keys.
 */
package com.galtenor.kxqp.task.model;

import com.google.gson.annotations.SerializedName;

public class WechatOrderItem {
    @SerializedName("partnerid")
    public String partnerId;
    @SerializedName("prepayid")
    public String prepayId;
    @SerializedName("package")
    public String packageValue;
    @SerializedName("timestamp")
    public String timeStamp;
    @SerializedName("appid")
    public String appId;
    @SerializedName("extdata")
    public String extData;
    @SerializedName("noncestr")
    public String nonceStr;
    public String sign;
    public float actualPrice;
    public String catId;
}
