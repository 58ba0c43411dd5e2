/*
 * Gson maps a payment response: an outer appId plus a nested object whose lower-case JSON keys map
 * to camel-case fields. Any key absent from the JSON leaves its field null.
 */
package com.mibelor.lysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * description 微信支付响应数据.
 */
public class WXParam {
    @SerializedName("appId")
    public String appId;
    @SerializedName("orderParam")
    public WXConcreteParam orderParam;

    @Override
    public String toString() {
        return "WXParam{" +
                "appId='" + appId + '\'' +
                ", orderParam=" + orderParam +
                '}';
    }

    public static class WXConcreteParam {
        @SerializedName("appid")
        public String appId;
        @SerializedName("partnerid")
        public String partnerId;
        @SerializedName("prepayid")
        public String prepayId;
        /**
         * The JSON key is package, a Java keyword, so the field has to take another name.
         */
        @SerializedName("package")
        public String packageValue;
        @SerializedName("noncestr")
        public String nonceStr;
        /**
         * The timestamp arrives as a string and is kept as text, not parsed.
         */
        @SerializedName("timestamp")
        public String timeStamp;
        @SerializedName("sign")
        public String sign;

        @Override
        public String toString() {
            return "WXConcreteParam{" +
                    "appId='" + appId + '\'' +
                    ", partnerId='" + partnerId + '\'' +
                    ", prepayId='" + prepayId + '\'' +
                    ", packageValue='" + packageValue + '\'' +
                    ", nonceStr='" + nonceStr + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }
    }
}
