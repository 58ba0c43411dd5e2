package com.galtenor.kxqp.avds;

/**
 * What a reward (video) ad reports back, each event with the ad it concerns.
 */
public abstract class RewardCallBack {

    public abstract void onComplete(RewardCallBackPrams rewardCallBackPrams);

    public abstract void onAdClose(RewardCallBackPrams rewardCallBackPrams);

    public abstract void onAdShow(RewardCallBackPrams rewardCallBackPrams);

    public abstract void onAdLoaded(RewardCallBackPrams rewardCallBackPrams);

    public abstract void onAdclick(RewardCallBackPrams rewardCallBackPrams);

    public abstract void onError(RewardCallBackPrams rewardCallBackPrams, String errorMsg, int errorCode);

    public abstract void onVideoError(RewardCallBackPrams rewardCallBackPrams);

    /**
     * The ad an event is about: its position, platform and ad id, and whether the reward was verified.
     */
    public static class RewardCallBackPrams {
        private String positionId;
        private int adPlatId;
        private String rewaedAdId;
        private boolean rewardVerify;

        public RewardCallBackPrams() {
        }

        public RewardCallBackPrams(String positionId, int adPlatId, String rewaedAdId, boolean rewardVerify) {
            this.positionId = positionId;
            this.adPlatId = adPlatId;
            this.rewaedAdId = rewaedAdId;
            this.rewardVerify = rewardVerify;
        }

        public String getPositionId() {
            return positionId;
        }

        public int getAdPlatId() {
            return adPlatId;
        }

        public String getRewaedAdId() {
            return rewaedAdId;
        }

        public boolean isRewardVerify() {
            return rewardVerify;
        }

        public void setRewardVerify(boolean rewardVerify) {
            this.rewardVerify = rewardVerify;
        }

        @Override
        public String toString() {
            return "RewardCallBackPrams{positionId=" + positionId + ", adPlatId=" + adPlatId
                    + ", rewaedAdId=" + rewaedAdId + ", rewardVerify=" + rewardVerify + "}";
        }
    }
}
