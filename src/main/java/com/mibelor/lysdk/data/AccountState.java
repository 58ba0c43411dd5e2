/*
 * Gson-mapped account status from the server: age, remaining and total time, and three int flags
 * for adulthood, real-name status and whether real-name checks are enabled. The is* accessors
 * treat any non-zero flag as true, and UserStateParam reads them to decide whether to report and
 * whether to limit.
 */
package com.mibelor.lysdk.data;

import com.google.gson.annotations.SerializedName;

public class AccountState {

    @SerializedName("age")
    public int age;
    @SerializedName("leftTime")
    public long leftTime;
    @SerializedName("totalTime")
    public long totalTime;
    @SerializedName("is_adult")
    public int adult;
    @SerializedName("is_real")
    public int real;
    @SerializedName("enable_real")
    public int enableReal;

    @Override
    public String toString() {
        return "AccountState{" +
                "age=" + age +
                ", leftTime=" + leftTime +
                ", adult=" + adult +
                ", real=" + real +
                '}';
    }

    public boolean isEnableReal() {
        return enableReal != 0;
    }

    public boolean isAdult() {
        return adult != 0;
    }

    public boolean isReal() {
        return real != 0;
    }
}
