/*
 * Payment request that carries several goods at once: Gson writes each field under the key in its
 * annotation, and multiGoods goes out as a list of GoodsDetails. The constructors and setData fill
 * the identity and payment fields and reset pver to "1". Coupon, isAct, vtype, device, ssid and
 * oaid fields are set only by direct assignment. One instance can be refilled through setData and
 * setMultiGoods.
 */
package com.galtenor.kxqp.task.model.request;

import com.galtenor.kxqp.gs.bean.GoodsDetails;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MultiGoodsPayRequestData extends RequestData {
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
     * Has no annotation, so Gson uses the field name type as its key.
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
     * Starts at "1", and every constructor and setData call forces it back to "1".
     */
    @SerializedName("pver")
    public String pver = "1";
    @SerializedName("multiGoods")
    public List<GoodsDetails> multiGoods = new ArrayList<>();

    /**
     * userId以rid字段提交，uuid以userId字段提交
     */
    public MultiGoodsPayRequestData(String userId, String uuid, String payType, String type) {
        this.userId = userId;
        this.uuid = uuid;
        this.payType = payType;
        this.type = type;
        this.pver = "1";
    }

    /**
     * Runs the four-argument constructor first, then sets app_pkg_name, which otherwise stays
     * null.
     */
    public MultiGoodsPayRequestData(String userId, String uuid, String payType, String type, String pkg) {
        this(userId, uuid, payType, type);
        this.app_pkg_name = pkg;
    }

    /**
     * Refills only the four identity and payment fields plus pver. app_pkg_name, goodsId, num and
     * the remaining fields keep whatever the instance held before.
     */
    public void setData(String userId, String uuid, String payType, String type) {
        this.userId = userId;
        this.uuid = uuid;
        this.payType = payType;
        this.type = type;
        this.pver = "1";
    }

    public void setData(String userId, String uuid, String payType, String type, String app_pkg_name) {
        this.userId = userId;
        this.uuid = uuid;
        this.payType = payType;
        this.type = type;
        this.app_pkg_name = app_pkg_name;
        this.pver = "1";
    }

    /**
     * Replaces the contents rather than the list object, and recreates the list if the field was
     * nulled. Element references are copied, so later adds or removes on goodsDetails do not reach
     * this request. A null argument makes addAll throw.
     */
    public void setMultiGoods(List<GoodsDetails> goodsDetails) {
        if (multiGoods == null) {
            multiGoods = new ArrayList<>();
        } else {
            multiGoods.clear();
        }
        multiGoods.addAll(goodsDetails);
    }

    /**
     * Prints only part of the state: uuid, goodsId, num, coupon_id, isAct, deviceId, ssid and
     * multiGoods are left out.
     */
    @Override
    public String toString() {
        return "PayRequestData{" +
                "userId='" + userId + '\'' +
                ", payType='" + payType + '\'' +
                ", type='" + type + '\'' +
                ", app_pkg_name='" + app_pkg_name + '\'' +
                ", pver='" + pver + '\'' +
                ", vtype='" + vtype + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
