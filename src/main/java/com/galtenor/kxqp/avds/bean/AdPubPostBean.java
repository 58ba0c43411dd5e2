/*
 * Gson-mapped pair of an API version and a first-time value.
 */
package com.galtenor.kxqp.avds.bean;

import com.google.gson.annotations.SerializedName;

public class AdPubPostBean {

    /**
     * Boxed, so it stays null when the key is absent, and Gson skips null fields when serializing
     * by default.
     */
    @SerializedName("apiVer")
    private Integer apiVer;

    /**
     * Primitive, so it reads as 0 when the key is missing.
     */
    @SerializedName("firstTime")
    private long firstTime;

    public Integer getApiVer() {
        return apiVer;
    }

    public void setApiVer(Integer apiVer) {
        this.apiVer = apiVer;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    @Override
    public String toString() {
        return "AdPubPostBean{" +
                "apiVer=" + apiVer +
                ", firstTime=" + firstTime +
                '}';
    }
}
