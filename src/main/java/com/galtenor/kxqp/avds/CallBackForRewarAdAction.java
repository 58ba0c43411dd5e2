package com.galtenor.kxqp.avds;

/**
 * Ad action callback of a reward ad: the dismissal also tells whether the reward was earned and
 * which ad platform and ad id played.
 */
public interface CallBackForRewarAdAction extends CallBackForAdAction {
    void onAdDismiss(boolean isRewardValid, int adPlat, String adId);
}
