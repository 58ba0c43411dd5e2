package com.galtenor.kxqp.gs.ui.signaction;

import com.google.gson.annotations.SerializedName;

/**
 * The user's sign-in state as the server sends it.
 * signDays: days signed in a row (1..5); signState: 1 signed just now, 2 already signed today,
 * 3 the run was broken; displayStatus 2: today's sign-in is to be played; rewardStatus 2: a reward
 * is due; rewardType 2 or 3 with rewardAmount: what the reward is.
 */
public class SignInInfo {
    @SerializedName("signDays")
    public int signDays;
    @SerializedName("signState")
    public int signState;
    @SerializedName("displayStatus")
    public int displayStatus;
    @SerializedName("rewardStatus")
    public int rewardStatus;
    @SerializedName("rewardType")
    public int rewardType;
    @SerializedName("rewardAmount")
    public int rewardAmount;

    @Override
    public String toString() {
        return "SignInInfo{signDays=" + signDays + ", signState=" + signState + ", displayStatus=" + displayStatus
                + ", rewardStatus=" + rewardStatus + ", rewardType=" + rewardType + ", rewardAmount=" + rewardAmount + '}';
    }
}
