/*
 * Gson-mapped commission record. The JSON key createAt fills date, and status is matched by its
 * field name.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

public class CommissionItemBean {
    @SerializedName("account")
    public String account;

    /**
     * Starts as an empty string, so it stays non-null unless the JSON sets it to null.
     */
    @SerializedName("label")
    public String label = "";

    @SerializedName("createAt")
    public String date;

    @SerializedName("amount")
    public String amount;

    public int status;

    /**
     * 成功状态
     */
    public static final int STATUS_SUCCESS = 1;
}
