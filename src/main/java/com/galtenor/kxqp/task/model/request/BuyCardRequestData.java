/*
 * Gson sends userId, id, num and branchId under the keys rid, cid, willbuynum and branchid, plus
 * deviceId and ssid under their own names.
 */
package com.galtenor.kxqp.task.model.request;

import com.google.gson.annotations.SerializedName;

public class BuyCardRequestData extends RequestData {
    //      参数如下：
    //            rid: 用户rid
    //            cid: 商品id
    //            willbuynum: 购买数量
    //            branchid: 支付通道id
    @SerializedName("rid")
    public String userId;
    @SerializedName("cid")
    public String id;
    @SerializedName("willbuynum")
    public String num;
    @SerializedName("branchid")
    public String branchId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("ssid")
    public String ssid;

    /**
     * Arguments come in the order userId, num, id, branchId, so the quantity precedes the goods
     * id; deviceId and ssid stay null until assigned.
     */
    public BuyCardRequestData(String userId, String num, String id, String branchId) {
        this.userId = userId;
        this.num = num;
        this.id = id;
        this.branchId = branchId;
    }

    /**
     * Overwrites the same four fields so one instance can be reused; deviceId and ssid keep their
     * earlier values.
     */
    public void setData(String userId, String num, String id, String branchId) {
        this.userId = userId;
        this.num = num;
        this.id = id;
        this.branchId = branchId;
    }
}
