/*
 * Runs a batch of ad requests in parallel on a fixed pool of worker HandlerThreads, coordinated by
 * one manager HandlerThread. Beans given to addAdBeanList go into a sorted waiting list. Each
 * MSG_LOAD_AD on the manager hands the head of that list to an idle worker, moves the bean to the
 * loading list and marks the worker busy. The worker builds the ad through the platform factory,
 * arms its own per-ad timeout and reports back to the manager as MSG_OUTTIME, MSG_LOAD_SUCCESS or
 * MSG_LOAD_FAILED, which frees the worker and pulls the next bean. prepareHandler must run before
 * addAdBeanList, because it builds the handlers and starts the pool-wide timer that marks every
 * unfinished bean OUTTIME.
 */
package com.galtenor.kxqp.avds.handlePool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.android.admodule.adfactory.AdManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.CallBackForRewarAdAction;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告并行控制类2
 * 控制并行数和整体超时时间
 * 1. 初始化线程
 * 2. 创建广告，渠道按顺位排序
 * 3. 每个线程 + 每个流程 超时时间内执行
 * */
public abstract class AdThreadPoolManager2<T> {

    /**
     * Message codes used by both the worker and the manager handlers. The values 1002 and 1004 are
     * also compared as action codes inside onAdHandle.
     */
    private static final int MSG_LOAD_AD = 1000;
    private static final int MSG_OUTTIME = 1001;
    private static final int MSG_LOAD_SUCCESS = 1002;
    private static final int MSG_LOAD_FAILED = 1003;
    private static final int MSG_POOL_TIME_OUT = 1004;

    /**
     * Set outside this class. Dismissal and onAdHandle events are passed to the action callback
     * only when the reporting ad object is this same instance.
     */
    public T bestParallelAd;
    public T bestBiddingParallelAd;

    public String TAG = "AdThreadPoolManager2";
    public int adPosition;
    public String positionName;
    public Handler managerHandler;
    public String mEntryName;
    public String mBatch_id;
    public String mProbe_id;
    public String mTag;
    public String mTy;
    public String mStrategy;
    /**
     * When true, an empty waiting list never stops the pool timer, so the pool runs until
     * MSG_POOL_TIME_OUT.
     */
    public boolean preLoadBidding = false;
    /**
     * Synchronized wrappers because the manager thread and the worker threads both touch these
     * lists.
     */
    public List<ParallelAdBean> allAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<Integer> allAdPlatList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> biddingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> chargeAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans queued but not yet dispatched, kept in ParallelAdBean's natural order. The manager
     * always dispatches index 0 first.
     */
    private List<ParallelAdBean> waittingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans handed to a worker and still awaiting a result. The manager counts a result only while
     * its bean is in here, so a second result for the same bean is only logged.
     */
    private List<ParallelAdBean> loadingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans a worker has moved past. Worker timeouts and load callbacks for a bean in this list
     * are ignored.
     */
    private List<ParallelAdBean> stopAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * The worker handler that last took each bean, so the manager can set that worker back to IDLE
     * when the bean's result arrives.
     */
    private Map<ParallelAdBean, Handler> adHandlerMap = new ConcurrentHashMap<>();
    /**
     * The worker pool itself: its keys are the worker handlers and its values say whether each
     * worker is free. addAdBeanList uses its size as the pool size.
     */
    private Map<Handler, AdHandlerStatus> adHandlerStatusMap = new ConcurrentHashMap<>();
    /**
     * Per-worker count of beans taken, raised on each MSG_LOAD_AD a worker handles.
     */
    private Map<Handler, Integer> adHandlerLoadCountMap = new ConcurrentHashMap<>();
    /**
     * Defaults for the worker count and the overall timeout in ms. prepareHandler calls
     * initAdPoolParams before reading them, so a subclass can replace them there.
     */
    public int PARALLEL_POOL_COUNT = 15;
    public int POOL_TIME_OUT = 10 * 1000;
    private CallBackForAdAction mCallBackForAdAction;
    private boolean startLoad = false;
    public List<ParallelAdBean> bestAdList = new ArrayList<>();
    public Runnable mRunnable;
    public long startTime;
    /**
     * Ad object created for each bean. The entry is removed when a failed or timed-out ad is
     * destroyed.
     */
    public Map<ParallelAdBean, T> adBeanTMap = new ConcurrentHashMap<>();
    public boolean hasDestroy = false;
    /**
     * 是否打开实时去拉
     */
    public boolean isRealTimePull = false;
    /**
     * 实时拉取的理由
     */
    public String realTimePullReason = null;
    private int logicPlatDoneCount = 0;

    public void setRealTimePull(boolean realTimePull) {
        isRealTimePull = realTimePull;
    }

    public void setRealTimePullReason(String realTimePullReason) {
        this.realTimePullReason = realTimePullReason;
    }

    enum AdHandlerStatus {
        /**
         * initThreadHandler and changeAdHandlerStatus set IDLE; only getIdleHandler sets BUZY,
         * when it claims a worker for a bean.
         */
        IDLE, BUZY
    }

    /**
     * Debug-only log whose tag joins TAG, the subclass ad type name, mTag and mTy.
     */
    public void log(String msg) {
        if (LogUtil.isDebug) {
            LogUtil.d(TAG + "-" + getAdTypeName() + "-" + mTag + "-" + mTy, msg);
        }
    }

    public void loge(String msg) {
        LogUtil.e(TAG + "-" + getAdTypeName() + "-" + mTag, msg);
    }

    /**
     * Needs prepareHandler to have filled the worker pool first. With workers present, the new
     * beans join the waiting list, the list is re-sorted, and one MSG_LOAD_AD per worker is
     * posted. For example, 15 workers and 3 beans post 15 messages: three dispatch, the fourth
     * finds the list empty and removes the rest from the queue. With no workers, each bean is
     * marked OUTTIME and reported at once.
     */
    public void addAdBeanList(List<ParallelAdBean> adBeanList) {
        log("addAdBeanList: list size = " + adBeanList.size() + ", adHandlerStatusMap size = " + adHandlerStatusMap.size() + ", " + Thread.currentThread().getName());
        if (adHandlerStatusMap.size() > 0) {
            waittingAdBeanList.addAll(adBeanList);
            log("addAdBeanList: list size = " + adBeanList.size() + ", wait size = " + waittingAdBeanList.size() + ", all size = " + allAdBeanList.size() + ", adHandlerStatusMap size = " + adHandlerStatusMap.size());
            log("addAdBeanList: all logicPlat set first level: " + adHandlerStatusMap.size() + ", wait size = " + waittingAdBeanList.size());
            // The whole list is re-sorted, so beans from several calls merge into one order.
            Collections.sort(waittingAdBeanList);

            for (int index = 0; index < adHandlerStatusMap.size(); index++) {
                managerHandler.sendEmptyMessage(MSG_LOAD_AD);
            }
        } else {
            loge("addAdBeanList: adHandlerStatusMap is empty");
            if (adBeanList != null && !adBeanList.isEmpty()) {
                // The loop walks a copy, so it is unaffected if notifyAdStatus2LogicPlat changes
                // the caller's list.
                List<ParallelAdBean> zfb39NoAdPlatDataList = new ArrayList<>();
                zfb39NoAdPlatDataList.addAll(adBeanList);
                for (ParallelAdBean oneParallelAdBean : zfb39NoAdPlatDataList) {
                    oneParallelAdBean.setStatus(AdStatus.OUTTIME);
                    notifyAdStatus2LogicPlat(oneParallelAdBean);
                }
            }
        }
    }

    /**
     * Order matters: subclass parameters first, then the manager and worker threads sized by
     * PARALLEL_POOL_COUNT, then the pool timer. MSG_POOL_TIME_OUT fires POOL_TIME_OUT ms later
     * unless it is removed, either when every dispatched bean has finished or by releaseAll.
     */
    public void prepareHandler(Context context) {
        log("prepareHandler start");
        initAdPoolParams(context);
        log("prepareHandler: PARALLEL_POOL_COUNT = " + PARALLEL_POOL_COUNT + ", POOL_TIME_OUT = " + POOL_TIME_OUT);
        initThreadHandler(context, PARALLEL_POOL_COUNT);
        startTime = System.currentTimeMillis();
        log(managerHandler.getLooper().getThread().getName() + ", " + "prepareHandler: start load ad 开始计时");
        managerHandler.sendEmptyMessageDelayed(MSG_POOL_TIME_OUT, POOL_TIME_OUT);
    }

    public abstract void initAdPoolParams(Context context);

    /**
     * Maps adPosition 1 to 4 onto position names. Any other value, including the field's default
     * 0, gives "other".
     */
    public String getAdPos() {
        switch (adPosition) {
            case 1:
                return "main";
            case 2:
                return "app";
            case 3:
                return "short";
            case 4:
                return "home";
            default:
                return "other";
        }
    }

    /**
     * Drops all pending messages and stops the manager thread and every worker thread.
     */
    public void destroy() {
        log("destroy: " + this);
        destoryAllHandler();
    }

    private void destoryAllHandler() {
        log("destoryAllHandler: ");
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            // quitSafely lets a message that is already running finish before the looper ends.
            managerHandler.getLooper().quitSafely();
        }
        destroyAllAdHandler();
    }

    private void destroyAllAdHandler() {
        log("destroyAllAdHandler: ");
        Set<Handler> handlerSet = adHandlerStatusMap.keySet();
        for (Handler splashHandler : handlerSet) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler.getLooper().quitSafely();
        }
        // With the pool cleared, any later addAdBeanList call takes the empty-pool branch and
        // reports its beans as OUTTIME.
        adHandlerStatusMap.clear();
    }

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        mCallBackForAdAction = callBackForAdAction;
    }

    /**
     * Starts the manager thread first, then num workers named adThread0 upward, each registered as
     * IDLE. Each worker handler keeps its own currentLoadAdBean, the one bean it is working on. A
     * timeout or callback for any other bean is dropped by comparing against it.
     */
    public void initThreadHandler(Context context, int num) {
        log("initThreadHandler: " + num);
        initManagerHandlerThread();
        for (int index = 0; index < num; index++) {
            HandlerThread handlerThread = new HandlerThread("adThread" + index);
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper()) {
                // Changed only in this worker's MSG_LOAD_AD handling. Timeout and callback code
                // compare against it to drop results for beans the worker has moved past.
                ParallelAdBean currentLoadAdBean = null;

                @Override
                public void handleMessage(Message msg) {
                    String name = getLooper().getThread().getName();
                    log(name + " handleMessage: " + msg.what);
                    switch (msg.what) {
                        // The per-ad timeout armed at dispatch. It acts only if the bean is still
                        // this worker's current bean, is not stopped and is still STARTED. The
                        // bean then becomes OUTTIME, so a late load callback skips it, and the
                        // manager is told so it can free this worker.
                        case MSG_OUTTIME:
                            ParallelAdBean outTimeAdBean = (ParallelAdBean) msg.obj;
                            boolean contains = stopAdBeanList.contains(outTimeAdBean);
                            log(name + ", 拉取超时 adBean = " + outTimeAdBean + "\n" + "currentLoadAdBean = " + currentLoadAdBean + "\n" + "contains = " + contains);
                            if (outTimeAdBean != null && outTimeAdBean == currentLoadAdBean && !contains) {
                                T outTimeAdAvd = adBeanTMap.containsKey(outTimeAdBean) ? adBeanTMap.get(outTimeAdBean) : null;
                                AdStatus adStatus = outTimeAdBean.getStatus();
                                log(name + ", outTimeAdAvd = " + outTimeAdAvd + ", adStatus = " + adStatus);
                                if (adStatus == AdStatus.STARTED) {
                                    // if found adSplash and adStatus is still STARTED,  will remove it first
                                    outTimeAdBean.setStatus(AdStatus.OUTTIME);
                                    // Platform 50 ads are destroyed and dropped from the cache on
                                    // timeout; other platforms keep their object in adBeanTMap.
                                    if (outTimeAdAvd != null && outTimeAdBean.getAdPlat() == 50) {
                                        handleDestory(outTimeAdAvd);
                                        adBeanTMap.remove(outTimeAdBean);
                                    }
                                    if (managerHandler != null) {
                                        Message message = managerHandler.obtainMessage(MSG_OUTTIME);
                                        message.obj = outTimeAdBean;
                                        managerHandler.sendMessage(message);
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("adId", outTimeAdBean.getAdId());
                                        params.put("adPlat", outTimeAdBean.getAdPlat());
                                        params.put("order", outTimeAdBean.getRequestOrder());
                                        params.put("tag", outTimeAdBean.getTag());
                                        // A timeout is reported to the statistics hook under the
                                        // MSG_LOAD_FAILED code.
                                        handleParallelAdStatistic(context.getApplicationContext(), MSG_LOAD_FAILED, params, adPosition, outTimeAdBean.getIs_now());
                                    }
                                }
                            }
                            break;
                        // Takes the bean the manager assigned. The previous bean, if any, goes to
                        // stopAdBeanList first, so its late callbacks and timeout are discarded.
                        case MSG_LOAD_AD:
                            // 把上一个仍在处理的广告标记为已停止
                            if (currentLoadAdBean != null) {
                                boolean contains1 = stopAdBeanList.contains(currentLoadAdBean);
                                if (!contains1) {
                                    if (currentLoadAdBean.getStatus() == AdStatus.STARTED) {
                                        loge(name + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                                    } else {
                                        log(name + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                                    }
                                    stopAdBeanList.add(currentLoadAdBean);
                                }
                            }
                            Object object = msg.obj;
                            log(name + ", handleMessage: MSG_LOAD_AD this = " + object);
                            // The manager always sets obj when it dispatches, so a message without
                            // a bean is treated as an error that ends this worker thread with an
                            // exception.
                            if (object == null) {
                                loge("handleMessage: no adbean, msg.obj is null");
                                throw new RuntimeException("no adbean, msg.obj is null");
                            }
                            ParallelAdBean adBean = (ParallelAdBean) object;
                            currentLoadAdBean = adBean;
                            // 在这里移除 outTimeAdBean 然后再进行发送
                            removeMessages(MSG_OUTTIME);
                            adHandlerMap.put(adBean, this);
                            // The first load stores 1 for this worker and each later load adds 1.
                            if (adHandlerLoadCountMap.containsKey(this)) {
                                Integer count = adHandlerLoadCountMap.get(this);
                                count++;
                                adHandlerLoadCountMap.put(this, count);
                            } else {
                                adHandlerLoadCountMap.put(this, 1);
                            }
                            log(name + " 开始拉取 = " + adBean);
                            int adPlat = adBean.getAdPlat();
                            AvdsFactory adFactory = AdManager.initFactory(context, adPlat);
                            log("handleMessage: adPlat = " + adPlat + ", adFactory = " + adFactory);
                            // A platform with no factory counts as no fill. onAdLoadFailed acts
                            // only if the bean is still WAITING or STARTED.
                            if (adFactory == null) {
                                onAdLoadFailed(name, adBean, null);
                                return;
                            }
                            adFactory.setAd_source(adBean.getAdPlat());
                            // The subclass decides which kind of ad the factory builds.
                            int adTypeValue = getAdTypeValueForAd();
                            Object splashAvd = adFactory.getAD(adTypeValue);
                            if (splashAvd != null) {
                                log("mParallelAdBeanMap put = " + adBean);
                            }
                            ParallelAdBean finalAdBean = adBean;
                            log(name + " handleMessage: splashAvd = " + splashAvd + ", " + finalAdBean);
                            if (splashAvd != null) {
                                // The timeout waits the bean's own out_time ms and sits on this
                                // worker's queue, so only this worker handles it and the next
                                // MSG_LOAD_AD can cancel it.
                                Message outTimeMsg = obtainMessage(MSG_OUTTIME);
                                outTimeMsg.obj = finalAdBean;
                                long outTime = adBean.getOut_time();
                                adBeanTMap.put(adBean, (T) splashAvd);
                                sendMessageDelayed(outTimeMsg, outTime);
                                HashMap<String, Object> params = new HashMap<>();
                                String adId = adBean.getAdId();
                                log("adPlat = " + adPlat + ", adId = " + adId);
                                params.put("adId", adId);
                                params.put("adPlat", adPlat);
                                // adId, adPlat and oaid go to applyAvd as the request parameters.
                                params.put("oaid", DataInfo.getOaid());
                                // 加载过程中广告状态为 STARTED
                                adBean.setStatus(AdStatus.STARTED);
                                try {
                                    // applyAvd starts the load. The callback below routes
                                    // dismissals and load or tracking events back through this
                                    // worker.
                                    applyAvd(context, new AvdParallelCallBack() {
                                                @Override
                                                public void onAdDismissed() {
                                                    super.onAdDismissed();
                                                    onAdDismissed(0);
                                                }

                                                // A dismissal is passed on only when an action
                                                // callback is set and this ad object is the chosen
                                                // best ad.
                                                @Override
                                                public void onAdDismissed(int action) {
                                                    super.onAdDismissed(action);
                                                    log("onAdDismissed: bestSplash = " + bestParallelAd + ", " + splashAvd);
                                                    // 判断当前FinalAvd广告是否为bestParallelAd广告
                                                    if (null == mCallBackForAdAction || null == bestParallelAd || bestParallelAd != splashAvd) {
                                                        return;
                                                    }
                                                    mCallBackForAdAction.onAdDismiss(action);
                                                }

                                                @Override
                                                public void onAdDismissed(boolean isAdRewardValid, int adPlat, String adId) {
                                                    super.onAdDismissed(isAdRewardValid, adPlat, adId);
                                                    Log.d(TAG, "onAdDismissed: bestParallelAd = " + bestParallelAd + ", isAdRewardValid = " + isAdRewardValid + ", adPlat = " + adPlat + ", adId = " + adId);
                                                    if (mCallBackForAdAction instanceof CallBackForRewarAdAction) {
                                                        CallBackForRewarAdAction callBack = (CallBackForRewarAdAction) mCallBackForAdAction;
                                                        callBack.onAdDismiss(isAdRewardValid, adPlat, adId);
                                                    }
                                                }

                                                @Override
                                                public void onAdHandle(int action, Map<String, Object> param) {
                                                    super.onAdHandle(action, param);
                                                    String name = getLooper().getThread().getName();
                                                    log("onAdHandle: " + name + ", action = " + action + ", adBean = " + adBean);
                                                    if (action == MSG_OUTTIME || action == MSG_LOAD_SUCCESS) {
                                                        boolean contains = stopAdBeanList.contains(adBean);
                                                        log("onAdHandle: " + name + ", action = " + action + " logicPlat = " + adBean.getLogicPlat() + ", adId = " + adBean.getAdId() + ", adBean = " + adBean + "\n" + ", currentLoadAdBean = " + currentLoadAdBean + "\n" + ", contains = " + contains + "\n" + ", splashAvd = " + splashAvd);
                                                        if (adBean == null || adBean != currentLoadAdBean || contains) {
                                                            loge("onAdHandle: " + name + ", error adBean or adBen has stopped;\n" + adBean + "\n" + "currentLoadAdBean = " + currentLoadAdBean + "\n");
                                                        } else {
                                                            AdStatus status = adBean.getStatus();
                                                            log("onAdHandle: splash status = " + status + ", " + adBean);
                                                            if (status != AdStatus.OUTTIME) {
                                                                // win_price is added only for action 1004 on a
                                                                // compete ad whose price is known. A price of -1 is
                                                                // treated as not yet known, as onAdLoadSuccess also
                                                                // shows.
                                                                boolean isBiddingAd = action == 1004 && adBean.isCompeteAd();
                                                                if (isBiddingAd && adBean.getPrice() != -1) {
                                                                    param.put("win_price", adBean.getPrice());
                                                                }
                                                                // price_param and tag are always added, so param
                                                                // must be non-null and mutable here.
                                                                param.put("price_param", adBean.getPrice());
                                                                param.put("tag", adBean.getTag());
                                                                handleParallelAdStatistic(context.getApplicationContext(), action, param, adPosition, adBean.getIs_now());
                                                                switch (action) {
                                                                    case MSG_LOAD_SUCCESS:
                                                                        onAdLoadFailed(name, adBean, (T) splashAvd);
                                                                        break;
                                                                    case MSG_OUTTIME:
                                                                        if (adBean.getStatus() == AdStatus.STARTED) {
                                                                            removeMessages(MSG_OUTTIME);
                                                                            // 此处需要post到handler 中遍历，
                                                                            if (managerHandler != null) {
                                                                                managerHandler.post(() -> onAdLoadSuccess(param, name, adBean));
                                                                            }
                                                                        }
                                                                        break;
                                                                }
                                                            } else {
                                                                log(name + " 已超时，不做处理 " + adBean);
                                                            }
                                                        }
                                                    } else {
                                                        // Non-result events follow the same price rules
                                                        // before going to statistics.
                                                        if (action == 1004 && adBean.isCompeteAd() && adBean.getPrice() != -1) {
                                                            param.put("win_price", adBean.getPrice());
                                                        }
                                                        param.put("price_param", adBean.getPrice());
                                                        param.put("tag", adBean.getTag());
                                                        handleParallelAdStatistic(context.getApplicationContext(), action, param, adPosition, adBean.getIs_now());
                                                    }

                                                    // 判断当前FinalAvd广告是否为bestParallelAd广告
                                                    if (null == mCallBackForAdAction || null == bestParallelAd || bestParallelAd != splashAvd) {
                                                        return;
                                                    }
                                                    mCallBackForAdAction.onHandle(action, param);
                                                }
                                            }, null,
                                            params, (T) splashAvd, adBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The factory built no ad object, which counts as no fill.
                                onAdLoadFailed(name, adBean, null);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Moves a STARTED bean to LOAD_SUCCESS; any other status means a timeout or
                // failure was handled first, so nothing happens. A bidding bean still priced -1
                // takes the int under "price" from param. For example, 120 becomes the bean's
                // price, and handleWaittingAdBeanList then compares waiting beans against it.
                private void onAdLoadSuccess(Map<String, Object> param, String name, ParallelAdBean adBean) {
                    AdStatus status = adBean.getStatus();
                    log(name + ", onAdLoadSuccess 有填充 adStatus = " + status + ", + adBean = " + adBean);
                    if (status == AdStatus.STARTED) {
                        adBean.setStatus(AdStatus.LOAD_SUCCESS);
                        // 如果出现跟超时的并发的情况，需要在广告缓存列表中把这个广告移除掉
                        removeMessages(MSG_OUTTIME);
                        if (adBean.getPrice() == -1) {
                            // 仅仅针对 竞价类的广告
                            if (param != null) {
                                Object priceObject = param.get("price");
                                log("onAdLoadSuccess: priceObject = " + priceObject);
                                if (priceObject != null) {
                                    int price = (int) priceObject;
                                    log("onAdLoadSuccess: 竞价类 ad 返回，重置价格：" + price);
                                    adBean.setPrice(price);
                                }
                            }
                        }
                        // A platform 50 success also calls onRemember on the action callback.
                        if (adBean.getAdPlat() == 50) {
                            log("onAdLoadSuccess remember xiaomi ad time");
                            if (mCallBackForAdAction != null) {
                                mCallBackForAdAction.onRemember();
                            }
                        }
                        // The manager then frees this worker, prunes the waiting list and pulls
                        // the next bean.
                        if (managerHandler != null) {
                            Message message = managerHandler.obtainMessage(MSG_LOAD_SUCCESS);
                            message.obj = adBean;
                            managerHandler.sendMessage(message);
                        }
                    }
                }

                // Marks a WAITING or STARTED bean NO_AD, cancels its timeout, destroys the ad
                // object if one was built and sends MSG_LOAD_FAILED to the manager. Beans already
                // LOAD_SUCCESS, OUTTIME or NO_AD are left alone, so a failure that races a timeout
                // is handled once.
                private void onAdLoadFailed(String name, ParallelAdBean adBean, T finalAd) {
                    AdStatus status = adBean.getStatus();
                    log(name + ", onAdLoadFailed: 无填充 adStatus = " + status + ", adBean = " + adBean);
                    // 加载过程中回调无填充，和超时同时存在，为了不做重复处理，需要先判断是不是已经填充成功了
                    if (status == AdStatus.STARTED || status == AdStatus.WAITING) {
                        adBean.setStatus(AdStatus.NO_AD);
                        // 如果出现跟超时的并发的情况，需要在广告缓存列表中把这个广告移除掉
                        removeMessages(MSG_OUTTIME);
                        // 销毁广告并从缓存中移除
                        if (finalAd != null) {
                            handleDestory(finalAd);
                            adBeanTMap.remove(adBean);
                        }
                        if (adBean != null) {
                            if (managerHandler != null) {
                                Message message = managerHandler.obtainMessage(MSG_LOAD_FAILED);
                                message.obj = adBean;
                                managerHandler.sendMessage(message);
                            }
                        }
                    }
                }

            };
            // Each new worker starts IDLE, and having a key in this map is what makes it part of
            // the pool.
            adHandlerStatusMap.put(handler, AdHandlerStatus.IDLE);
        }

    }

    /**
     * The thread is named after adPosition. All waiting and loading list moves and all dispatch
     * choices run on this one thread, so they happen in message order.
     */
    private void initManagerHandlerThread() {
        HandlerThread managerHandlerThread = new HandlerThread("managerThread_" + adPosition);
        managerHandlerThread.start();
        managerHandler = new Handler(managerHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String name = managerHandlerThread.getLooper().getThread().getName();
                switch (msg.what) {
                    // The three result cases are the same except that a success also prunes the
                    // waiting list. Each counts a result only while the bean is in
                    // loadingAdBeanList, so a duplicate result, or one arriving after releaseAll
                    // cleared the list, is only logged.
                    case MSG_OUTTIME:
                        ParallelAdBean adBean = getAdBean(msg);
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(name + ", MSG_OUTTIME: 拉取结果: 超时 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            // The worker is freed before MSG_LOAD_AD is posted, so that message
                            // can find it idle.
                            changeAdHandlerStatus(adBean);
                            sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(name + ", MSG_OUTTIME: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        adBean = getAdBean(msg);
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(name + ", MSG_LOAD_SUCCESS: 拉取结果: 有填充 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            changeAdHandlerStatus(adBean);
                            // Waiting beans priced below the successful bean are dropped before
                            // the next dispatch.
                            handleWaittingAdBeanList(adBean);
                            sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(name + ", MSG_LOAD_SUCCESS: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    case MSG_LOAD_FAILED:
                        adBean = getAdBean(msg);
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(name + ", MSG_LOAD_FAILED: 拉取结果: 无填充 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            changeAdHandlerStatus(adBean);
                            sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(name + ", MSG_LOAD_FAILED: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    // Dispatches one bean per message and retries in 100 ms when no worker is
                    // idle. With an empty list it clears queued dispatch messages and, unless
                    // preloading bidding ads, stops the pool timer once every dispatched bean has
                    // a result. For example, 5 dispatched and 5 finished removes
                    // MSG_POOL_TIME_OUT; 5 and 4 leaves it armed.
                    case MSG_LOAD_AD:
                        log(name + ", handleMessage: waittingAdBeanList size = " + waittingAdBeanList.size());
                        if (!waittingAdBeanList.isEmpty()) {
                            Handler idleHandler = getIdleHandler();
                            if (idleHandler != null) {
                                ParallelAdBean adBeanTemp = waittingAdBeanList.get(0);
                                Message handlerMessage = idleHandler.obtainMessage(MSG_LOAD_AD);
                                handlerMessage.obj = adBeanTemp;
                                loadAdCount++;
                                log(name + ", handleMessage: 累计拉取: " + loadAdCount + ", handler = " + idleHandler.getLooper().getThread().getName() + ", 即将开始拉取, adBean = " + adBeanTemp);
                                idleHandler.sendMessage(handlerMessage);
                                // The bean enters the loading list before it leaves the waiting
                                // list. Results are handled on this same thread, so they never see
                                // it in neither list.
                                loadingAdBeanList.add(adBeanTemp);
                                waittingAdBeanList.remove(adBeanTemp);
                            } else {
                                log(name + ", handleMessage: idleHandler is null, waittingAdBeanList size = " + waittingAdBeanList.size());
                                sendEmptyMessageDelayed(MSG_LOAD_AD, 100);
                            }
                        } else {
                            removeMessages(MSG_LOAD_AD);
                            log(name + ", handleMessage: 所有的" + (preLoadBidding ? "bidding" : "") + "广告都已经load结束, 共计拉取: " + loadAdCount + ", 已拉取完成: " + loadFinishedAdCount);
                            if (!preLoadBidding && loadAdCount == loadFinishedAdCount) {
                                removeMessages(MSG_POOL_TIME_OUT);
                                printHandlerLoadStatus(name);
                            }
                        }
                        break;
                    // Pool deadline: everything still waiting or loading is marked OUTTIME and
                    // reported, then the subclass is notified.
                    case MSG_POOL_TIME_OUT:
                        loge(name + ", MSG_POOL_TIME_OUT: 整体并行拉取超时时间到了: " + Math.abs(System.currentTimeMillis() - startTime) + ", loading size = " + loadingAdBeanList.size() + ", waitting size = " + waittingAdBeanList.size());
                        releaseAll(name);
                        notifyAdLoadTimeOut();
                        printHandlerLoadStatus(name);
                        break;
                }
            }

            // Claims the first IDLE worker in the map's iteration order and marks it BUZY before
            // returning it, so two dispatches cannot pick the same worker. Returns null when all
            // workers are busy.
            private Handler getIdleHandler() {
                Set<Handler> handlerSet = adHandlerStatusMap.keySet();
                Handler idleHandler = null;
                Iterator<Handler> handlerIterator = handlerSet.iterator();
                while (handlerIterator.hasNext()) {
                    Handler handler = handlerIterator.next();
                    AdHandlerStatus adHandlerStatus = adHandlerStatusMap.get(handler);
                    if (adHandlerStatus != null && adHandlerStatus.equals(AdHandlerStatus.IDLE)) {
                        idleHandler = handler;
                        adHandlerStatusMap.put(idleHandler, AdHandlerStatus.BUZY);
                        log("getIdleHandler: handler = " + handler.getLooper().getThread().getName() + " will be buzy");
                        break;
                    }
                }
                log("getIdleHandler: idleHandler = " + idleHandler);
                return idleHandler;
            }

            // Frees the worker recorded for this bean. A bean that was never dispatched leaves
            // every status unchanged.
            private void changeAdHandlerStatus(ParallelAdBean adBean) {
                boolean containsKey = adHandlerMap.containsKey(adBean);
                log("changeAdHandlerStatus: containsKey = " + containsKey + ", adBean = " + adBean);
                if (containsKey) {
                    Handler handler = adHandlerMap.get(adBean);
                    if (handler != null) {
                        adHandlerStatusMap.put(handler, AdHandlerStatus.IDLE);
                        log("changeAdHandlerStatus: handler = " + handler.getLooper().getThread().getName() + " will be idle");
                    }
                }
            }

            // A message without obj yields null, which the list checks then treat as not loading.
            private ParallelAdBean getAdBean(Message msg) {
                ParallelAdBean adBean = null;
                Object object = msg.obj;
                if (object != null) {
                    adBean = (ParallelAdBean) object;
                }
                return adBean;
            }
        };
    }

    protected ParallelAdBean mBestParallelAdBean;
    protected ParallelAdBean mBestBiddingParallelAdBean;

    /**
     * Called after a success. It drops waiting beans whose known price is lower than the winner's
     * and marks them OUTTIME. For example, a winner priced 100 removes waiting beans at 80, keeps
     * those at 100 and 150, and keeps every bean still priced -1.
     */
    private void handleWaittingAdBeanList(ParallelAdBean adBean) {
        log("handleWaittingAdBeanList: adBean = " + adBean);
        if (waittingAdBeanList != null && !waittingAdBeanList.isEmpty()) {
            log("handleWaittingAdBeanList: waittingAdBeanList size = " + waittingAdBeanList.size());
            Iterator<ParallelAdBean> iterator = waittingAdBeanList.iterator();
            while (iterator.hasNext()) {
                ParallelAdBean parallelAdBean = iterator.next();
                if (parallelAdBean.getPrice() != -1) {
                    if (parallelAdBean.getPrice() < adBean.getPrice()) {
                        loge("handleWaittingAdBeanList: remove parallelAdBean = " + parallelAdBean + ", adBean price = " + adBean.getPrice());
                        parallelAdBean.setStatus(AdStatus.OUTTIME);
                        iterator.remove();
                    }
                }
            }
            log("handleWaittingAdBeanList: waittingAdBeanList size = " + waittingAdBeanList.size());
        }
    }

    // 拉取的总数
    private int loadAdCount = 0;
    // 拉取完成数
    private int loadFinishedAdCount = 0;
    public boolean hasPrinted = false;

    /**
     * Reached both from the finished-pool path and from the pool timeout; hasPrinted keeps it to a
     * single summary.
     */
    public void printHandlerLoadStatus(String name) {
        log("printHandlerLoadStatus: looperName = " + name + ", hasPrinted = " + hasPrinted);
        if (hasPrinted) {
            return;
        }
        hasPrinted = true;
        log("printHandlerLoadStatus: 共计拉取: " + loadAdCount + ", 已拉取完成: " + loadFinishedAdCount + ", 总耗时: " + Math.abs(System.currentTimeMillis() - startTime));
    }

    /**
     * Also cancels the pool timer so it cannot fire again. Loading beans become OUTTIME, so their
     * workers' late callbacks and timeouts skip them. The cleared loading list makes the manager
     * only log any result that still arrives.
     */
    public void releaseAll(String name) {
        log("releaseAll: looperName = " + name);
        if (managerHandler != null) {
            managerHandler.removeMessages(MSG_POOL_TIME_OUT);
        }
        for (ParallelAdBean oneParallelAdBean : loadingAdBeanList) {
            if (oneParallelAdBean != null) {
                oneParallelAdBean.setStatus(AdStatus.OUTTIME);
                notifyAdStatus2LogicPlat(oneParallelAdBean);
            }
        }
        loadingAdBeanList.clear();
        for (ParallelAdBean oneParallelAdBean : waittingAdBeanList) {
            if (oneParallelAdBean != null) {
                oneParallelAdBean.setStatus(AdStatus.OUTTIME);
                notifyAdStatus2LogicPlat(oneParallelAdBean);
            }
        }
        waittingAdBeanList.clear();
    }

    /**
     * Subclass hook told each time a bean reaches a final status here: success, no fill, timeout,
     * or pool release.
     */
    public abstract void notifyAdStatus2LogicPlat(ParallelAdBean adBean);

    public abstract int getAdTypeValue();

    public abstract String getAdTypeName();

    public abstract int getAdTypeValueForAd();

    public abstract void notifyAdLoadTimeOut();

    /**
     * Returns whatever bestParallelAd was set to, or null before it is chosen.
     */
    public T getBestAd() {
        return bestParallelAd;
    }

    /**
     * Must start loading finalAvd and report through avdCallBack; this class always passes a null
     * container.
     */
    protected abstract void applyAvd(Context context, AvdParallelCallBack avdCallBack, ViewGroup container, Map<String, Object> param, T finalAvd,
                                     ParallelAdBean oneParallelAdBean);

    public abstract void handleParallelAdStatistic(Context context, int status, Map<String, Object> param, int adPosition, boolean isNow);

    /**
     * Called on no-fill results that built an ad object and on platform 50 timeouts.
     */
    public abstract void handleDestory(T avd);

}
