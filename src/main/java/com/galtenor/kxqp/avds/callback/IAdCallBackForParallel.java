package com.galtenor.kxqp.avds.callback;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * Events of one group's load queue (AdQueueForParallel) back to its strategy.
 */
public interface IAdCallBackForParallel {
    /**
     * The queue hands out the next candidates of group arrayIndex to load.
     */
    void onAdPreList(String arrayIndex, int level, List<ParallelAdBean> list);

    /**
     * Group arrayIndex has no more candidates to hand out.
     */
    void onAdListOver(String arrayIndex);

    /**
     * The group's result is known: filled or empty.
     */
    void onAdLoadFinish();
}
