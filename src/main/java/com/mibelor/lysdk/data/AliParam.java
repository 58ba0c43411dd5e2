/*
 * Gson model for a nested JSON object whose orderParam.order holds an order string.
 */
package com.mibelor.lysdk.data;

import com.google.gson.annotations.SerializedName;

public class AliParam{
    @SerializedName("orderParam")
    public AliConcreteParam orderParam;
    public static class AliConcreteParam{
        @SerializedName("order")
        public String order;
    }
}
