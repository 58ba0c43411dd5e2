/*
 * Gson-mapped record of ad positions with a userAct and showDay value.
 */
package com.galtenor.kxqp.avds.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdShowDayBean {

    /**
     * Null when "pos" is absent from the JSON.
     */
    @SerializedName("pos")
    public List<Integer> pos;

    @SerializedName("userAct")
    public int userAct;

    @SerializedName("showDay")
    public int showDay;

    @Override
    public String toString() {
        return "AdShowDayBean{" +
                "pos=" + pos +
                ", userAct=" + userAct +
                ", showDay=" + showDay +
                '}';
    }
}
