/*
 * Gson-mapped order with app id, order number, order code and status, where the JSON key "order"
 * maps to orderCode. toBundle carries appId, orderNo and the code under "order" but not status.
 * ReportManager reads orderCode and orderNo from it to build a cancel-order post.
 */
package com.mibelor.lysdk.data;

import android.os.Bundle;

import com.mibelor.lysdk.base.Bundleable;
import com.google.gson.annotations.SerializedName;

public class Order implements Bundleable {
    @SerializedName("appId")
    public String appId;
    @SerializedName("orderNo")
    public String orderNo;
    @SerializedName("order")
    public String orderCode;
    @SerializedName("status")
    public int status;

    @Override
    public String toString() {
        return "Order{" +
                "appId='" + appId + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", order='" + orderCode + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId",appId);
        bundle.putString("orderNo",orderNo);
        bundle.putString("order",orderCode);
        return bundle;
    }

}
