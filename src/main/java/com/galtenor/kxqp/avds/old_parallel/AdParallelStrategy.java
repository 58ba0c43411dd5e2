package com.galtenor.kxqp.avds.old_parallel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.admodule.adfactory.AdManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The old parallel strategy ("v0"): the groups are tried one after the other; all candidates of a
 * group are requested at once, each with its own out_time, and once all of them have answered the
 * best filled one (ParallelAdBean order: price, then status) wins. A group with no fill hands on
 * to the next one. When a winner is chosen or all groups are spent, the runnable given to init
 * runs on the main thread.
 */
public abstract class AdParallelStrategy<T> implements IAdParallelStrategy<T> {

    public String TAG = "AdParallelStrategy";
    protected Context context;
    protected int adPosition;
    protected T bestParallelAd;
    protected ParallelAdBean mBestParallelBean;
    protected String mTag;
    protected String mTy;
    protected String mEntryName;
    protected boolean isRealTimePull;
    protected String realTimePullReason;
    protected CallBackForAdAction callBackForAdAction;
    protected AdSocketClient adSocketClient;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Loaded ad of each requested bean; the losers are hasDestroy once a winner is chosen.
     */
    protected final Map<ParallelAdBean, T> adBeanTMap = new ConcurrentHashMap<>();
    private List<List<ParallelAdBean>> adGroupList;
    private Runnable showSplashRunnable;
    private int groupIndex = -1;
    private boolean loadOver;
    protected boolean hasDestroy;
    /** The id of the current load, shared by all of its statistics events. */
    protected String adUniqueId;
    private long startTime;
    private long successTime;

    protected abstract void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                                     Map<String, Object> manualControl, T avd, ParallelAdBean bean);

    protected abstract Object getValueFromInfoMap(T avd);

    public abstract String getAdTypeName();

    protected abstract int getAdTypeValue();

    public abstract int getAdTypeValueForAd();

    protected abstract String getAdType2();

    public abstract void postAdPrice(Context context, ParallelAdBean bean);

    public abstract void handleParallelAdStatistic(Context context, int event, Map<String, Object> map,
                                                   int adPosition, boolean isNow);

    public void log(String msg) {
        if (LogUtil.isDebug) {
            LogUtil.d(TAG + "-" + getAdTypeName() + "-" + mTag + "-" + mTy, msg);
        }
    }

    @Override
    public boolean init(Context context, int adPosition, List<List<ParallelAdBean>> adPullInfoBeanList,
                        AdSocketClient adSocketClient, Runnable showSplashRunnable) {
        this.context = context.getApplicationContext();
        this.adPosition = adPosition;
        this.adGroupList = adPullInfoBeanList;
        this.adSocketClient = adSocketClient;
        this.showSplashRunnable = showSplashRunnable;
        if (adSocketClient != null) {
            mTag = adSocketClient.getAd_tag();
            mTy = adSocketClient.ty;
            mEntryName = adSocketClient.getEntry_name();
        }
        log("init: groups = " + (adPullInfoBeanList == null ? 0 : adPullInfoBeanList.size()));
        return adPullInfoBeanList != null && !adPullInfoBeanList.isEmpty();
    }

    @Override
    public void loadMultiAd(Context context, ViewGroup parent) {
        startTime = System.currentTimeMillis();
        loadNextGroup(parent);
    }

    protected synchronized void loadNextGroup(ViewGroup parent) {
        if (hasDestroy || loadOver) {
            return;
        }
        groupIndex++;
        if (adGroupList == null || groupIndex >= adGroupList.size()) {
            finishLoad(null);
            return;
        }
        List<ParallelAdBean> group = new ArrayList<>(adGroupList.get(groupIndex));
        log("loadNextGroup: " + groupIndex + ", " + group);
        if (group.isEmpty()) {
            loadNextGroup(parent);
            return;
        }
        for (ParallelAdBean bean : group) {
            bean.setStatus(AdStatus.WAITING);
        }
        for (ParallelAdBean bean : group) {
            loadBean(bean, group, parent);
        }
    }

    /**
     * Requests one candidate through its platform's factory; a missing factory or ad counts as
     * no fill.
     */
    protected void loadBean(ParallelAdBean bean, List<ParallelAdBean> group, ViewGroup parent) {
        AvdsFactory factory = AdManager.initFactory(context, bean.getAdPlat());
        T avd = factory == null ? null : factory.getAD(getAdTypeValue());
        if (avd == null) {
            onBeanResult(bean, AdStatus.NO_AD, group, parent);
            return;
        }
        factory.setAd_source(bean.getAdPlat());
        adBeanTMap.put(bean, avd);
        bean.setStatus(AdStatus.STARTED);
        Map<String, Object> adParam = new HashMap<>();
        adParam.put("adId", bean.getAdId());
        adParam.put("adPlat", bean.getAdPlat());
        mainHandler.postDelayed(() -> onBeanResult(bean, AdStatus.OUTTIME, group, parent), bean.getOut_time());
        try {
            applyAvd(context, newCallBack(bean, avd, group, parent), parent, adParam, avd, bean);
        } catch (Exception e) {
            e.printStackTrace();
            onBeanResult(bean, AdStatus.NO_AD, group, parent);
        }
    }

    protected AvdParallelCallBack newCallBack(ParallelAdBean bean, T avd, List<ParallelAdBean> group, ViewGroup parent) {
        return new AvdParallelCallBack() {
            @Override
            public void onAdDismissed() {
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int type) {
                // Only the chosen ad's dismissal reaches the caller.
                if (callBackForAdAction != null && bestParallelAd != null && bestParallelAd == avd) {
                    callBackForAdAction.onAdDismiss(type);
                }
            }

            @Override
            public void onAdHandle(int code, Map<String, Object> map) {
                super.onAdHandle(code, map);
                Map<String, Object> params = map == null ? new HashMap<>() : map;
                params.put("price_param", bean.getPrice());
                params.put("tag", bean.getTag());
                handleParallelAdStatistic(context, code, params, adPosition, bean.getIs_now());
                if (code == AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS) {
                    onBeanResult(bean, AdStatus.LOAD_SUCCESS, group, parent);
                } else if (code == AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD) {
                    onBeanResult(bean, AdStatus.NO_AD, group, parent);
                } else if (code == AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME) {
                    onBeanResult(bean, AdStatus.OUTTIME, group, parent);
                } else if (callBackForAdAction != null && bestParallelAd != null && bestParallelAd == avd) {
                    callBackForAdAction.onHandle(code, params);
                }
            }
        };
    }

    /**
     * Records a candidate's first result; later ones (a timeout after a fill) are ignored.
     */
    private synchronized void onBeanResult(ParallelAdBean bean, AdStatus status, List<ParallelAdBean> group,
                                           ViewGroup parent) {
        if (hasDestroy || loadOver || !group.contains(bean)) {
            return;
        }
        if (bean.getStatus() != AdStatus.WAITING && bean.getStatus() != AdStatus.STARTED) {
            return;
        }
        bean.setStatus(status);
        log("onBeanResult: " + status + ", " + bean);
        onBeanDone(bean, group, parent);
    }

    /**
     * A candidate of group has its result (bean's status); picks the group's winner once all of
     * its candidates have answered.
     */
    protected void onBeanDone(ParallelAdBean bean, List<ParallelAdBean> group, ViewGroup parent) {
        for (ParallelAdBean b : group) {
            if (b.getStatus() == AdStatus.WAITING || b.getStatus() == AdStatus.STARTED) {
                return;
            }
        }
        ParallelAdBean best = null;
        for (ParallelAdBean b : group) {
            if (b.getStatus() == AdStatus.LOAD_SUCCESS && (best == null || b.compareTo(best) < 0)) {
                best = b;
            }
        }
        if (best == null) {
            mainHandler.post(() -> loadNextGroup(parent));
        } else {
            finishLoad(best);
        }
    }

    /**
     * Takes the winner (null: no fill), destroys the other loaded ads and tells the caller.
     */
    protected synchronized void finishLoad(ParallelAdBean best) {
        if (loadOver) {
            return;
        }
        loadOver = true;
        successTime = System.currentTimeMillis();
        mBestParallelBean = best;
        bestParallelAd = best == null ? null : adBeanTMap.get(best);
        for (Map.Entry<ParallelAdBean, T> entry : adBeanTMap.entrySet()) {
            if (entry.getValue() != bestParallelAd) {
                destroyAd(entry.getValue());
            }
        }
        adBeanTMap.clear();
        if (best != null && context != null) {
            postAdPrice(context, best);
        }
        log("finishLoad: best = " + best + ", ad = " + bestParallelAd);
        if (showSplashRunnable != null) {
            mainHandler.post(showSplashRunnable);
        }
    }

    protected List<List<ParallelAdBean>> getAdGroupList() {
        return adGroupList;
    }

    protected boolean isFinished() {
        return loadOver;
    }

    @Override
    public T getBestParellelAd() {
        return bestParallelAd;
    }

    @Override
    public ParallelAdBean getBestParellelAdBean() {
        return mBestParallelBean;
    }

    @Override
    public void setCallBackForAdActionI(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    @Override
    public void setRealTimePullReason(String pullReason) {
        this.realTimePullReason = pullReason;
    }

    @Override
    public void setRealTimePull(boolean isRealTime) {
        this.isRealTimePull = isRealTime;
    }

    @Override
    public String getAdUniqueId() {
        return mBestParallelBean == null ? null : mBestParallelBean.getId();
    }

    @Override
    public void updateContext(Activity activity) {
    }

    @Override
    public void destroySelf() {
        hasDestroy = true;
        mainHandler.removeCallbacksAndMessages(null);
        for (T avd : adBeanTMap.values()) {
            destroyAd(avd);
        }
        adBeanTMap.clear();
        if (bestParallelAd != null) {
            destroyAd(bestParallelAd);
            bestParallelAd = null;
        }
        callBackForAdAction = null;
    }

    @Override
    public long getAdDiffLoadTime() {
        return startTime == 0 || successTime == 0 ? 0 : successTime - startTime;
    }

    @Override
    public long getAdDiffSuccessTime() {
        return successTime == 0 ? 0 : System.currentTimeMillis() - successTime;
    }
}
