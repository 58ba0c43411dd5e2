package com.galtenor.kxqp.avds.old_parallel.plus;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.callback.IAdCallBackForParallel;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The optimised old parallel strategy ("v1"): all groups start at once, each through its own
 * AdQueueForParallel that requests its candidates one at a time until one fills. The first group
 * in list order that fills wins, as soon as every group before it has ended without fill.
 */
public abstract class AdParallelStrategyPlus<T> extends AdParallelStrategy<T> {

    protected ParallelAdBean mBestParallelAdBean;
    private final List<AdQueueForParallel<T>> queueList = new ArrayList<>();
    private final Map<ParallelAdBean, AdQueueForParallel<T>> beanQueueMap = new ConcurrentHashMap<>();
    private boolean[] groupOver;

    /**
     * The ad type name of this strategy ("splash", "insert", ...).
     */
    protected abstract String getAdType();

    @Override
    protected String getAdType2() {
        return getAdType();
    }

    /**
     * The bean that the given loaded ad was requested for (the winner's stays known after the
     * load ends), or null.
     */
    @Override
    protected Object getValueFromInfoMap(T avd) {
        if (avd != null && avd == bestParallelAd) {
            return mBestParallelBean;
        }
        for (Map.Entry<ParallelAdBean, T> entry : adBeanTMap.entrySet()) {
            if (entry.getValue() == avd) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The plus strategies report the same type value to the ad side as in their statistics.
     */
    @Override
    public int getAdTypeValueForAd() {
        return getAdTypeValue();
    }

    @Override
    public void loadMultiAd(Context context, ViewGroup parent) {
        List<List<ParallelAdBean>> groups = getAdGroupList();
        groupOver = new boolean[groups == null ? 0 : groups.size()];
        if (groupOver.length == 0) {
            finishLoad(null);
            return;
        }
        for (int i = 0; i < groupOver.length; i++) {
            final int index = i;
            final List<ParallelAdBean> group = new ArrayList<>(groups.get(i));
            AdQueueForParallel<T> queue = new AdQueueForParallel<>();
            queue.setAdTypeName(getAdTypeName());
            queue.initAdList(mTag, adPosition, index, group);
            queue.setIAdCallBackForParallel(new IAdCallBackForParallel() {
                @Override
                public void onAdPreList(String arrayIndex, int level, List<ParallelAdBean> list) {
                    for (ParallelAdBean bean : list) {
                        beanQueueMap.put(bean, queue);
                        mainHandler.post(() -> loadBean(bean, group, parent));
                    }
                }

                @Override
                public void onAdListOver(String arrayIndex) {
                    log("onAdListOver: " + arrayIndex);
                }

                @Override
                public void onAdLoadFinish() {
                    mainHandler.post(() -> onGroupOver(index));
                }
            });
            queueList.add(queue);
        }
        super.loadMultiAd(context, parent);
        for (AdQueueForParallel<T> queue : queueList) {
            queue.loadAd();
        }
    }

    /**
     * Groups are run by their queues here, not one after the other.
     */
    @Override
    protected void loadNextGroup(ViewGroup parent) {
    }

    @Override
    protected void onBeanDone(ParallelAdBean bean, List<ParallelAdBean> group, ViewGroup parent) {
        AdQueueForParallel<T> queue = beanQueueMap.remove(bean);
        if (queue != null) {
            queue.updateAdLoadResult(bean);
        }
    }

    private synchronized void onGroupOver(int index) {
        if (isFinished() || groupOver == null) {
            return;
        }
        groupOver[index] = true;
        for (int i = 0; i < groupOver.length; i++) {
            ParallelAdBean best = queueList.get(i).getBestParallelAd();
            if (best != null) {
                finishLoad(best);
                return;
            }
            if (!groupOver[i]) {
                return;
            }
        }
        finishLoad(null);
    }

    @Override
    protected synchronized void finishLoad(ParallelAdBean best) {
        mBestParallelAdBean = best;
        super.finishLoad(best);
        for (AdQueueForParallel<T> queue : queueList) {
            queue.destory();
        }
    }

    @Override
    public void destroySelf() {
        for (AdQueueForParallel<T> queue : queueList) {
            queue.destory();
        }
        super.destroySelf();
    }
}
