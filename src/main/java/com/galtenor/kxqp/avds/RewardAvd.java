package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A reward (video) ad of one platform. The platform's ad code fills in loading and showing; the
 * app asks for the ad with {@link #applyReward} and hears back through a {@link RewardCallBack}.
 */
public abstract class RewardAvd extends BaseAvd {

    public Context context;
    //定义的def广告层
    public AvdsFactory rootFactory;
    private final Map<String, Object> infoMap = new HashMap<>();

    public RewardAvd(AvdsFactory root) {
        this.rootFactory = root;
    }

    /**
     * Loads and shows a reward ad for the position in prams.
     */
    public abstract void applyReward(Activity activity, Prams prams, RewardCallBack callBack);

    /**
     * Loads a reward ad in the parallel requests; the result goes to callBack.
     */
    public abstract void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> info);

    /**
     * Shows the loaded ad; false when there is none.
     */
    public abstract boolean showAd(Activity activity);

    /**
     * Whether the loaded ad can still be shown; a platform whose ads expire answers false once
     * its ad has.
     */
    public boolean isValid() {
        return true;
    }

    public void destroy() {
    }

    public void putInfoMap(String key, Object object) {
        infoMap.put(key, object);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    /**
     * Which reward ad is asked for: the app's position and the platform's reward ad id.
     */
    public static class Prams {
        private String positionId;
        private String rewardId;

        public Prams setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public String getPositionId() {
            return positionId;
        }

        public Prams setRewardId(String rewardId) {
            this.rewardId = rewardId;
            return this;
        }

        public String getRewardId() {
            return rewardId;
        }
    }
}
