/*
 * Payment request for one goods id and quantity: Gson writes each field under its annotated key,
 * so goodsId goes out as goodsid and payType as pay_type. The constructors and both setData
 * overloads fill the goods, quantity and payment fields and reset pver to "1". vtype, coupon_id,
 * isAct, deviceId, ssid and oaid are set only by direct assignment. The same instance can be
 * refilled with setData before reuse.
 */
package com.galtenor.kxqp.task.model.request;

import com.google.gson.annotations.SerializedName;

public class PayRequestData extends RequestData {
    //支付参数
    @SerializedName("rid")
    public String userId;
    @SerializedName("userId")
    public String uuid;
    @SerializedName("pay_type")
    public String payType;
    @SerializedName("goodsid")
    public String goodsId;
    @SerializedName("num")
    public String num;
    /**
     * Has no annotation, so Gson keys it by the field name type.
     */
    public String type;

    /**
     * app包名
     */
    @SerializedName("app_pkg_name")
    public String app_pkg_name;
    /**
     * 优惠券id
     */
    @SerializedName("coupon_id")
    public String coupon_id;
    @SerializedName("isAct")
    public String isAct;
    @SerializedName("vtype")
    public String vtype;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("ssid")
    public String ssid;

    @SerializedName("oaid")
    public String oaid;
    /**
     * Reset to "1" by every constructor and setData overload, whatever a caller assigned in
     * between.
     */
    @SerializedName("pver")
    public String pver = "1";

    /**
     * userId以rid字段提交，uuid以userId字段提交
     */
    public PayRequestData(String userId, String uuid, String goodsId, String payType, String type, String num) {
        this.userId = userId;
        this.uuid = uuid;
        this.goodsId = goodsId;
        this.payType = payType;
        this.type = type;
        this.num = num;
        this.pver = "1";
    }

    /**
     * Runs the six-argument constructor, then sets app_pkg_name, which otherwise stays null.
     */
    public PayRequestData(String userId, String uuid, String goodsId, String payType, String type, String num, String pkg) {
        this(userId, uuid, goodsId, payType, type, num);
        this.app_pkg_name = pkg;
    }

    /**
     * The six-argument refill leaves app_pkg_name unchanged, so a package set earlier is still
     * sent; only the seven-argument overload replaces it.
     */
    public void setData(String userId, String uuid, String goodsId, String payType, String type, String num) {
        this.userId = userId;
        this.uuid = uuid;
        this.goodsId = goodsId;
        this.payType = payType;
        this.type = type;
        this.num = num;
        this.pver = "1";
    }

    public void setData(String userId, String uuid, String goodsId, String payType, String type, String num, String app_pkg_name) {
        this.userId = userId;
        this.uuid = uuid;
        this.goodsId = goodsId;
        this.payType = payType;
        this.type = type;
        this.num = num;
        this.app_pkg_name = app_pkg_name;
        this.pver = "1";
    }

    /**
     * Includes goodsId and num but leaves out uuid, coupon_id, isAct, deviceId and ssid.
     */
    @Override
    public String toString() {
        return "PayRequestData{" +
                "userId='" + userId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", payType='" + payType + '\'' +
                ", type='" + type + '\'' +
                ", num='" + num + '\'' +
                ", app_pkg_name='" + app_pkg_name + '\'' +
                ", pver='" + pver + '\'' +
                ", vtype='" + vtype + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
