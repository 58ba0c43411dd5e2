package com.galtenor.kxqp.bean;

/**
 * The anti-addiction state of the user: result 0-3 (3 = limited) and whether the real name is
 * verified.
 */
public class AntiAddictionInfo {
    public int result;
    public boolean isVerified;
}
