/*
 * Holds one offer as Gson parses it from JSON fields named by the annotations: allow flag, limit,
 * contact, accounts, vouchers, price, goods id, vtype and time.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import com.galtenor.kxqp.gs.util.ListUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceiveBean {

    @SerializedName("allow")
    public boolean allow; // 是否允许领取
    @SerializedName("limit")
    public int limit;
    @SerializedName("qq")
    public String qq;
    @SerializedName("account")
    public List<String> account;
    @SerializedName("voucher")
    public List<Voucher> voucher;
    @SerializedName("price")
    public float price;
    @SerializedName("goodsid")
    public int goodsid;
    @SerializedName("vtype")
    public int vtype;
    @SerializedName("time")
    public String time;

    /**
     * True when ListUtil reports either the voucher or the account list empty, so a bean with
     * accounts but no vouchers still counts as null.
     */
    public boolean isNull() {
        return ListUtil.isEmpty(voucher) || ListUtil.isEmpty(account);
    }

    /** A balance voucher the offer comes with; its image is shown on the page. */
    public static class Voucher {
        @SerializedName("imageUrl")
        public String imageUrl;
    }

    @Override
    public String toString() {
        // time is not part of this string.
        return "ReceiveBean{" +
                "allow=" + allow +
                ", limit=" + limit +
                ", qq='" + qq + '\'' +
                ", account=" + account +
                ", voucher=" + voucher +
                ", price=" + price +
                ", goodsid=" + goodsid +
                ", vtype=" + vtype +
                '}';
    }
}
