package io.github.prototypez.service.adModule.bean;

/**
 * Events of a reward ad, reported back to the module that asked for it.
 */
public interface RewardCallBackToOtherModule {
    void startRequest(RewardCallBackPramsToOtherModuleInfo info);

    void onAdLoaded(RewardCallBackPramsToOtherModuleInfo info);

    void onAdShow(RewardCallBackPramsToOtherModuleInfo info);

    void onAdclick(RewardCallBackPramsToOtherModuleInfo info);

    void onComplete(RewardCallBackPramsToOtherModuleInfo info);

    void onAdClose(RewardCallBackPramsToOtherModuleInfo info);

    void onVideoError(RewardCallBackPramsToOtherModuleInfo info);

    void onError(RewardCallBackPramsToOtherModuleInfo info, String errorMsg, int errorCode);

    void onErrorOther();

    class RewardCallBackPramsToOtherModuleInfo {
        private String positionId;
        private String rewaedAdId;
        private int adPlatId;
        private boolean rewardVerify;

        public RewardCallBackPramsToOtherModuleInfo() {
        }

        public RewardCallBackPramsToOtherModuleInfo(String positionId, String rewaedAdId, int adPlatId) {
            this.positionId = positionId;
            this.rewaedAdId = rewaedAdId;
            this.adPlatId = adPlatId;
        }

        public String getPositionId() {
            return positionId;
        }

        public void setPositionId(String positionId) {
            this.positionId = positionId;
        }

        public String getRewaedAdId() {
            return rewaedAdId;
        }

        public void setRewaedAdId(String rewaedAdId) {
            this.rewaedAdId = rewaedAdId;
        }

        public int getAdPlatId() {
            return adPlatId;
        }

        public void setAdPlatId(int adPlatId) {
            this.adPlatId = adPlatId;
        }

        public boolean isRewardVerify() {
            return rewardVerify;
        }

        public void setRewardVerify(boolean rewardVerify) {
            this.rewardVerify = rewardVerify;
        }
    }
}
