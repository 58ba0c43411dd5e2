/*
 * Holds a user's real-name verification data (verified flag, adult status as an int, real name and
 * ID number) as public fields, with a toString that prints all four.
 */
package com.galtenor.kxqp.bean;

/**
 * 成人等信息
 */
public class AdultInfo {

    /**
     * 是否参与过实名认证
     */
    public boolean isVerified;

    /**
     * 是否成年
     */
    public int isAdult;

    /**
     * 名字
     */
    public String realUsername;

    /**
     * 身份证号
     */
    public String idNumber;

    @Override
    public String toString() {
        return "AdultInfo{" +
                "isVerified=" + isVerified +
                ", isAdult=" + isAdult +
                ", realUsername=" + realUsername +
                ", idNumber=" + idNumber +
                '}';
    }
}
