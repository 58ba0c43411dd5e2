/*
 * Gson leaves orderParam, or the order string inside it, null when the JSON lacks that key.
 */
package com.mibelor.lysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * description 预下单接口返回数据结构.
 */
public class OrderResponse {
    @SerializedName("orderParam")
    public OrderResponse.OrderParam orderParam;

    public static class OrderParam {
        @SerializedName("order")
        public String order;
    }

}
