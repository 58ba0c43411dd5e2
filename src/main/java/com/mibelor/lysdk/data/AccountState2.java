/*
 * Gson-mapped account status in a second response shape, with verification as a JSON boolean and
 * the holiday mark as an int. A key missing from the JSON leaves its field at the Java default of
 * false or 0, and toString lists all five fields.
 */
package com.mibelor.lysdk.data;

import com.google.gson.annotations.SerializedName;

public class AccountState2 {

    /* 是否实名 */
    @SerializedName("isVerified")
    public boolean verified;
    /* 单日剩余时间 */
    @SerializedName("leftTime")
    public long leftTime;
    /* 年龄 */
    @SerializedName("age")
    public int age;
    /* 是否为节假日 */
    @SerializedName("isHoliday")
    public int holiday;
    @SerializedName("resetDay")
    public int resetDay;

    @Override
    public String toString() {
        return "AccountState2{" +
                "isVerified=" + verified +
                ", leftTime=" + leftTime +
                ", age=" + age +
                ", isHoliday=" + holiday +
                ", resetDay=" + resetDay +
                '}';
    }
}
