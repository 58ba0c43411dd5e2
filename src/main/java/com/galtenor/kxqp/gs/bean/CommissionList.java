/*
 * Gson wrapper for the JSON list of commission records.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommissionList {
    @SerializedName("list")
    public List<CommissionItemBean> list;
}
