/*
 * Runs a pool of Android handler threads that request ads in parallel. Subclasses supply the
 * ad-type details, logic platforms feed lists of ParallelAdBean through addAdBeanList, and a
 * manager thread hands the first waiting bean to an idle worker. Each worker asks the platform's
 * factory for an ad object, arms a per-bean timeout, and reports fill, no fill or timeout back to
 * the manager as messages. The manager then moves the bean out of the loading list, frees the
 * worker, dispatches the next bean and notifies the logic platform. prepareHandler must run before
 * addAdBeanList, and a pool-wide timer marks everything still pending as timed out.
 */
package com.galtenor.kxqp.avds.handlePool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.admodule.adfactory.AdManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T is the ad object type that a factory returns for getAdTypeValue(). It is stored per bean in
 * adBeanTMap and compared by reference with bestParallelAd to decide which callbacks reach
 * mCallBackForAdAction.
 */
public abstract class AdThreadPoolManager<T> {
    public String TAG = "AdThreadPoolManager";
    /**
     * The same what codes are used on both kinds of handler. On the manager, MSG_LOAD_AD means
     * dispatch the next waiting bean; on a worker, it means load the bean in msg.obj.
     */
    private static final int MSG_LOAD_AD = 1000;
    private static final int MSG_OUTTIME = 1001;
    private static final int MSG_LOAD_SUCCESS = 1002;
    private static final int MSG_LOAD_FAILED = 1003;
    private static final int MSG_POOL_TIME_OUT = 1004;

    public int adPosition;
    public String positionName;
    protected ParallelAdBean mBestParallelAdBean;
    public T bestParallelAd;
    /**
     * Holds every bean accepted by addAdBeanList; only its size is read, for logging the expected
     * total.
     */
    private List<ParallelAdBean> allAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Queue of beans not yet handed to a worker. The manager takes index 0 each time, so the order
     * here is the dispatch order.
     */
    private List<ParallelAdBean> waittingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans sent to a worker whose result the manager has not yet counted. Membership in this list
     * is what lets only the first result per bean be processed.
     */
    private List<ParallelAdBean> loadingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans that a worker has moved past because it took a newer bean; late timeouts or callbacks
     * for them are ignored.
     */
    private List<ParallelAdBean> stopAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps each bean to the worker that loaded it, so a result for the bean can set that worker
     * back to IDLE.
     */
    private Map<ParallelAdBean, Handler> adHandlerMap = new ConcurrentHashMap<>();

    /**
     * Each worker handler with its IDLE or BUZY state. The map's size is the worker count, and an
     * empty map means the pool was never prepared or has been destroyed.
     */
    private Map<Handler, AdHandlerStatus> adHandlerStatusMap = new ConcurrentHashMap<>();
    /**
     * Per-worker count of beans received, incremented each time a worker handles MSG_LOAD_AD.
     */
    private Map<Handler, Integer> adHandlerLoadCountMap = new ConcurrentHashMap<>();
    /**
     * Maps a logic platform name to whether it has reported its list complete; entries are created
     * only by level-1 calls to addAdBeanList.
     */
    private Map<String, Boolean> logicPlatStatusMap = new ConcurrentHashMap<>();

    public Handler managerHandler;
    /**
     * Number of worker threads created by prepareHandler; initAdPoolParams runs first and can
     * change it.
     */
    public int PARALLEL_POOL_COUNT = 15;
    /*管理整体广告拉取时间*/
    public int POOL_TIME_OUT = 10000;
    /**
     * Counts level-1 calls; loading starts when this count equals LOGIC_PLAT_COUNT.
     */
    private int logicPlatSetFirstLevel = 0;
    /**
     * Set once loading has been started, so that later calls only append beans.
     */
    private boolean startLoad = false;
    /**
     * Number of logic platforms expected; it gates both the start of loading and the setting of
     * adListDone.
     */
    public int LOGIC_PLAT_COUNT = 0;
    public List<ParallelAdBean> bestAdList = new ArrayList<>();
    /**
     * Holds the ad object returned by the factory for each bean; an entry is removed when
     * handleDestory is called on its ad.
     */
    public Map<ParallelAdBean, T> adBeanTMap = new ConcurrentHashMap<>();
    public boolean hasDestroy = false;

    public T getBestAd() {
        return bestParallelAd;
    }

    /**
     * True once no more beans will arrive, either because every logic platform reported done or
     * because the pool timed out. The manager then stops polling for beans.
     */
    private boolean adListDone = false;
    private int logicPlatDoneCount = 0;

    /**
     * Dispatched and finished counts, both changed on the manager thread. When they match after
     * adListDone, the pool timer is cancelled.
     */
    private int loadAdCount = 0;
    private int loadFinishedAdCount = 0;

    public String mStrategy;
    public String mTy;
    public String mTag;
    public String mBatch_id;
    public String mProbe_id;

    public long startTime;
    public Runnable mRunnable;

    /**
     * Writes only when LogUtil.isDebug is set, whereas loge always writes.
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
     * Beans are accepted only while workers exist and the list is still open; otherwise each one
     * is reported back at once as OUTTIME. Level-1 calls register their logic platform, and the
     * level-1 call that brings the count up to LOGIC_PLAT_COUNT sorts the queue and starts
     * dispatch. Example: with LOGIC_PLAT_COUNT 3 and 15 workers, the third level-1 call sorts and
     * posts 15 MSG_LOAD_AD messages; beans from later calls are appended unsorted.
     */
    public void addAdBeanList(String logicPlat, int level, List<ParallelAdBean> adBeanList) {
        log("addAdBeanList: logicPlat = " + logicPlat + ", level = " + level + ", list size = " + (adBeanList == null ? 0 : adBeanList.size()) + ", adHandlerStatusMap size = " + adHandlerStatusMap.size() + ", adListDone = " + adListDone);
        if (adHandlerStatusMap.size() > 0 && !adListDone) {
            if (level == 1) {
                logicPlatSetFirstLevel++;
                if (!TextUtils.isEmpty(logicPlat)) {
                    logicPlatStatusMap.put(logicPlat, false);
                }
            }

            // In this branch adBeanList must be non-null, because addAll would throw on null; only
            // the rejection branch checks for null.
            waittingAdBeanList.addAll(adBeanList);
            allAdBeanList.addAll(adBeanList);
            log("addAdBeanList: logicPlat = " + logicPlat + ", level = " + level + ", list size = " + adBeanList.size() + ", wait size = " + waittingAdBeanList.size() + ", all size = " + allAdBeanList.size() + ", LOGIC_PLAT_COUNT = " + LOGIC_PLAT_COUNT + ", logicPlatSetFirstLevel = " + logicPlatSetFirstLevel
                    + ", logicPlatStatusMap size = " + logicPlatStatusMap.size()
                    + ", adHandlerStatusMap size = " + adHandlerStatusMap.size());

            if (!startLoad) {
                if (level == 1 && LOGIC_PLAT_COUNT == logicPlatSetFirstLevel) {
                    log("addAdBeanList: all logicPlat set first level: " + adHandlerStatusMap.size() + ", wait size = " + waittingAdBeanList.size());
                    // Collections.sort uses the bean's own ordering, so ParallelAdBean must be
                    // Comparable. This is the only sort, and it is done once before any dispatch.
                    Collections.sort(waittingAdBeanList);
                    // Posts one dispatch request per worker, so all workers can be busy at once;
                    // each counted result then requests one more dispatch.
                    for (int i = 0; i < adHandlerStatusMap.size(); i++) {
                        managerHandler.sendEmptyMessage(MSG_LOAD_AD);
                    }
                    startLoad = true;
                }
            }
        } else {
            loge("addAdBeanList: adHandlerStatusMap is empty");
            // Rejected beans go back through notifyAdStatus2LogicPlat so that their logic platform
            // learns the outcome. The loop runs over a copy, so any change the callback makes to
            // the caller's list does not affect the iteration.
            if (adBeanList != null && !adBeanList.isEmpty()) {
                List<ParallelAdBean> removeAdBeanList = new ArrayList<>();
                removeAdBeanList.addAll(adBeanList);
                for (ParallelAdBean bean : removeAdBeanList) {
                    bean.setStatus(AdStatus.OUTTIME);
                    notifyAdStatus2LogicPlat(bean);
                }
            }
        }
    }

    public abstract void notifyAdStatus2LogicPlat(ParallelAdBean adBean);

    /**
     * Synchronized, so two calls never interleave their check-and-increment. A platform counts
     * only if a level-1 call registered it, and only its first report counts. Example: with
     * LOGIC_PLAT_COUNT 2 and A and B registered, reports A, A, B give done counts 1, 1, 2, and the
     * last report sets adListDone. An empty name changes nothing and only logs.
     */
    synchronized public void notifyAdListDone(String logicPlat) {
        if (!TextUtils.isEmpty(logicPlat)) {
            if (logicPlatStatusMap.containsKey(logicPlat)) {
                if (!logicPlatStatusMap.get(logicPlat)) {
                    logicPlatStatusMap.put(logicPlat, true);
                    logicPlatDoneCount++;
                }
            }
            log("notifyAdListDone: logicPlat = " + logicPlat + ", all size = " + logicPlatStatusMap.size() + ", done size = " + logicPlatDoneCount);
            if (logicPlatDoneCount >= LOGIC_PLAT_COUNT && logicPlatStatusMap.size() >= LOGIC_PLAT_COUNT) {
                boolean allDone = true;
                // Even when the counts are reached, every registered platform must be true before
                // the list is closed; if more platforms registered than LOGIC_PLAT_COUNT, a false
                // entry keeps it open.
                for (String s : logicPlatStatusMap.keySet()) {
                    allDone = allDone & logicPlatStatusMap.get(s);
                }
                log("notifyAdListDone: allDone = " + allDone + ", wait size = " + waittingAdBeanList.size());
                if (allDone) {
                    adListDone = true;
                }
            }
        } else {
            log("notifyAdListDone: logicPlat is empty");
        }
        log("notifyAdListDone: adListDone = " + adListDone + (adListDone ? (", 预计一共拉取： " + allAdBeanList.size()) : ""));
    }

    /**
     * The order matters. initAdPoolParams sets the pool size and timeout, initThreadHandler
     * creates the manager and workers, and only then is the pool timer started on managerHandler.
     * addAdBeanList rejects every bean until this has run.
     */
    public void prepareHandler(Context context) {
        log("prepareHandler start");
        initAdPoolParams(context);
        log("prepareHandler: PARALLEL_POOL_COUNT = " + PARALLEL_POOL_COUNT + ", POOL_TIME_OUT = " + POOL_TIME_OUT);
        initThreadHandler(context, PARALLEL_POOL_COUNT);
        startTime = System.currentTimeMillis();
        //加入pool整体拉取时间控制
        log(managerHandler.getLooper().getThread().getName() + ", prepareHandler: start load ad 开始计时");
        // If the pool is still running POOL_TIME_OUT milliseconds from now, the manager times out
        // everything pending. The timer is cancelled when all dispatched beans have finished after
        // adListDone.
        managerHandler.sendEmptyMessageDelayed(MSG_POOL_TIME_OUT, POOL_TIME_OUT);
    }

    public abstract void initAdPoolParams(Context context);

    public abstract String getAdTypeName();

    public abstract int getAdTypeValue();

    public abstract void handleParallelAdStatistic(Context context, int code, Map<String, Object> resultMap, int adPosition, boolean isNow);

    public abstract void notifyAdLoadTimeOut();

    /**
     * Maps adPosition values 1 to 4 to a short name; any other value gives "other".
     */
    public String getAdPos() {
        switch (adPosition) {
            case 3:
                return "short";
            case 4:
                return "home";
            case 1:
                return "main";
            case 2:
                return "app";
            default:
                return "other";
        }
    }

    /**
     * Quits every thread and empties the worker map. After this, addAdBeanList rejects new beans
     * and managerHandler can no longer deliver messages.
     */
    public void destroy() {
        log("destroy: " + this);
        destoryAllHandler();
    }

    private void destoryAllHandler() {
        log("destoryAllHandler: ");
        if (null != managerHandler) {
            // Pending messages, including the pool timer, are dropped first; quitSafely then stops
            // the looper after any messages already due have been handled.
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
        destroyAllAdHandler();
    }

    private void destroyAllAdHandler() {
        log("destroyAllAdHandler: ");
        for (Handler handler : adHandlerStatusMap.keySet()) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        adHandlerStatusMap.clear();
    }

    private CallBackForAdAction mCallBackForAdAction;

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.mCallBackForAdAction = callBackForAdAction;
    }

    /**
     * Builds the manager thread first, because every worker result is posted to managerHandler. It
     * then creates POOL_THREAD_COUNT worker threads named adThread0 onward, each registered as
     * IDLE.
     */
    public void initThreadHandler(Context context, int POOL_THREAD_COUNT) {
        log("initThreadHandler: " + POOL_THREAD_COUNT);
        initManagerHandlerThread();
        for (int i = 0; i < POOL_THREAD_COUNT; i++) {
            HandlerThread adHandlerThread = new HandlerThread("adThread" + i);
            adHandlerThread.start();
            Handler adHandler = new Handler(adHandlerThread.getLooper()) {

                // The bean this worker is loading now. A timeout or callback is acted on only if
                // this field still refers to that exact bean.
                ParallelAdBean currentLoadAdBean = null;

                @Override
                public void handleMessage(Message msg) {
                    String looperName = getLooper().getThread().getName();
                    log(looperName + " handleMessage: " + msg.what);
                    switch (msg.what) {
                        // Per-bean timeout, armed when the ad request started.
                        case MSG_OUTTIME:
                            ParallelAdBean outAdBean = (ParallelAdBean) msg.obj;
                            boolean contains = stopAdBeanList.contains(outAdBean);
                            log(looperName + ", 拉取超时 adBean = " + outAdBean + "\ncurrentLoadAdBean = " + currentLoadAdBean + "\ncontains = " + contains);
                            // Ignored when the worker has already moved to another bean or retired
                            // this one, so a stale timeout cannot close the wrong request.
                            if (outAdBean != null && outAdBean == currentLoadAdBean && !contains) {
                                T outTimeAdAvd = null;
                                if (adBeanTMap.containsKey(outAdBean)) {
                                    outTimeAdAvd = adBeanTMap.get(outAdBean);
                                }
                                AdStatus adStatus = outAdBean.getStatus();
                                log(looperName + ", outTimeAdAvd = " + outTimeAdAvd + ", adStatus = " + adStatus);
                                // Only a request that is still STARTED times out; one that already
                                // has a result keeps its status.
                                if (adStatus == AdStatus.STARTED) {
                                    outAdBean.setStatus(AdStatus.OUTTIME);
                                    //50：小米广告平台
                                    if (outTimeAdAvd != null && outAdBean.getAdPlat() == 50) {
                                        handleDestory(outTimeAdAvd);
                                        adBeanTMap.remove(outAdBean);
                                    }
                                    if (managerHandler != null) {
                                        // The manager counts the result, frees this worker,
                                        // dispatches the next bean and notifies the logic
                                        // platform.
                                        Message message = managerHandler.obtainMessage(MSG_OUTTIME);
                                        message.obj = outAdBean;
                                        managerHandler.sendMessage(message);

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("adId", (outAdBean.getAdId()));
                                        map.put("adPlat", outAdBean.getAdPlat());
                                        map.put("order", outAdBean.getRequestOrder());
                                        map.put("tag", outAdBean.getTag());
                                        // Reports statistic code 1003 with the bean's id,
                                        // platform, order and tag.
                                        handleParallelAdStatistic(context.getApplicationContext(), 1003, map, adPosition, outAdBean.getIs_now());
                                    }
                                }
                            }
                            break;
                        case MSG_LOAD_AD:
                            // A new bean means the previous one is finished for this worker. The
                            // previous bean goes into stopAdBeanList so that late callbacks for it
                            // are ignored, and finding it still STARTED is logged as an error.
                            if (currentLoadAdBean != null && !stopAdBeanList.contains(currentLoadAdBean)) {
                                if (currentLoadAdBean.getStatus() == AdStatus.STARTED) {
                                    loge(looperName + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                                } else {
                                    log(looperName + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                                }
                                stopAdBeanList.add(currentLoadAdBean);
                            }
                            Object obj = msg.obj;
                            log(looperName + ", handleMessage: MSG_LOAD_AD this = " + obj);
                            // A load request without a bean throws out of handleMessage on this
                            // worker thread.
                            if (obj == null) {
                                loge("handleMessage: no adbean, msg.obj is null");
                                throw new RuntimeException("no adbean, msg.obj is null");
                            }
                            ParallelAdBean adBean = (ParallelAdBean) obj;
                            currentLoadAdBean = adBean;
                            // Drops any timeout still pending for the previous bean, so it cannot
                            // fire against the new one.
                            removeMessages(MSG_OUTTIME);
                            adHandlerMap.put(adBean, this);
                            // The boxed Integer is incremented and put back, because the map holds
                            // immutable values.
                            if (adHandlerLoadCountMap.containsKey(this)) {
                                Integer integer = adHandlerLoadCountMap.get(this);
                                integer++;
                                adHandlerLoadCountMap.put(this, integer);
                            } else {
                                adHandlerLoadCountMap.put(this, 1);
                            }

                            log(looperName + " 开始拉取 = " + adBean);

                            //根据广告平台获取对应的factory
                            int adPlat = adBean.getAdPlat();
                            // The factory is chosen by the bean's platform number. Without a
                            // factory, the bean is reported as no fill through onAdLoadFailed and
                            // handleMessage returns.
                            AvdsFactory adFactory = AdManager.initFactory(context, adPlat);
                            log("handleMessage: adPlat = " + adPlat + ", adFactory = " + adFactory);
                            if (adFactory == null) {
                                onAdLoadFailed(looperName, adBean, null);
                                return;
                            }

                            adFactory.setAd_source(adBean.getAdPlat());

                            /*拉取广告*/
                            T finalSplashAvd = (T) adFactory.getAD(getAdTypeValue());
                            if (finalSplashAvd != null) {
                                log("mParallelAdBeanMap put = " + adBean);
                            }
                            log(looperName + " handleMessage: splashAvd = " + finalSplashAvd + ", " + adBean);
                            if (finalSplashAvd == null) {
                                onAdLoadFailed(looperName, adBean, null);
                            } else {//有请求到广告
                                //加入广告加载的超时控制
                                Message message = obtainMessage(MSG_OUTTIME);
                                message.obj = adBean;
                                adBeanTMap.put(adBean, finalSplashAvd);

                                sendMessageDelayed(message, adBean.getOut_time());
                                //准备广告数据
                                HashMap<String, Object> adParam = new HashMap<>();
                                String adId = adBean.getAdId();
                                log("adPlat = " + adPlat + ", adId = " + adId);
                                adParam.put("adId", adId);
                                adParam.put("adPlat", adPlat);
                                adParam.put("oaid", DataInfo.getOaid());
                                adBean.setStatus(AdStatus.STARTED);
                                try {
                                    AvdParallelCallBack callBack = new AvdParallelCallBack() {
                                        @Override
                                        public void onAdDismissed() {
                                            super.onAdDismissed();
                                            log("onAdDismissed: bestSplash = " + bestParallelAd + ", " + finalSplashAvd);
                                            // The no-argument dismissal is forwarded as type 0.
                                            onAdDismissed(0);
                                        }

                                        @Override
                                        public void onAdDismissed(int type) {
                                            super.onAdDismissed(type);
                                            // Only the ad chosen as bestParallelAd forwards
                                            // dismissals, and the check compares by reference.
                                            if (mCallBackForAdAction != null && bestParallelAd != null && bestParallelAd == finalSplashAvd) {
                                                mCallBackForAdAction.onAdDismiss(type);
                                            }
                                        }

                                        @Override
                                        public void onAdHandle(final int code, final Map<String, Object> paramsMap) {
                                            super.onAdHandle(code, paramsMap);
                                            String looperName = getLooper().getThread().getName();
                                            log("onAdHandle: " + looperName + ", action = " + code + ", adBean = " + adBean);
                                            // Codes other than 1001 and 1002 are statistics only
                                            // and are reported for any bean, even a stale one.
                                            // Codes 1001 and 1002 are load results and must pass
                                            // the bean checks below.
                                            if (code != MSG_OUTTIME && code != MSG_LOAD_SUCCESS) {
                                                // For code 1004, a competing ad with a known price
                                                // also reports that price as win_price.
                                                if (MSG_POOL_TIME_OUT == code) {
                                                    if (adBean.isCompeteAd() && adBean.getPrice() != -1) {
                                                        paramsMap.put("win_price", adBean.getPrice());
                                                    }
                                                }
                                                paramsMap.put("price_param", adBean.getPrice());
                                                paramsMap.put("tag", adBean.getTag());
                                                handleParallelAdStatistic(context.getApplicationContext(), code, paramsMap, adPosition, adBean.getIs_now());
                                            } else {
                                                boolean contains = stopAdBeanList.contains(adBean);
                                                log("onAdHandle: " + looperName + ", action = " + code + " logicPlat = " + adBean.getLogicPlat() + ", adId = " + adBean.getAdId() + ", adBean = " + adBean + "\n, currentLoadAdBean = " + currentLoadAdBean + "\n, contains = " + contains + "\n, splashAvd = " + finalSplashAvd);
                                                //拉取结果和当前拉取广告在同一个bean中
                                                if (adBean != null && adBean == currentLoadAdBean && !contains) {
                                                    AdStatus adStatus = adBean.getStatus();
                                                    log("onAdHandle: splash status = " + adStatus + ", " + adBean);
                                                    // A result that arrives after the timeout has fired
                                                    // is dropped.
                                                    if (adStatus == AdStatus.OUTTIME) {
                                                        log(looperName + " 已超时，不做处理 " + adBean);
                                                    } else {
                                                        if (MSG_POOL_TIME_OUT == code) {
                                                            if (adBean.isCompeteAd() && adBean.getPrice() != -1) {
                                                                paramsMap.put("win_price", adBean.getPrice());
                                                            }
                                                        }
                                                        paramsMap.put("price_param", adBean.getPrice());
                                                        paramsMap.put("tag", adBean.getTag());
                                                        handleParallelAdStatistic(context.getApplicationContext(), code, paramsMap, adPosition, adBean.getIs_now());
                                                        // Among callback codes, 1001 means the ad filled and
                                                        // goes to onAdLoadSuccess. Code 1002 means no fill
                                                        // and goes to onAdLoadFailed, which also destroys
                                                        // the ad object.
                                                        switch (code) {
                                                            case MSG_OUTTIME:
                                                                if (adBean.getStatus() == AdStatus.STARTED) {
                                                                    removeMessages(MSG_OUTTIME);
                                                                    if (managerHandler != null) {
                                                                        // onAdLoadSuccess runs on the manager thread. The
                                                                        // timeout is removed here first so that it cannot
                                                                        // fire while the post is queued.
                                                                        managerHandler.post(() -> onAdLoadSuccess(paramsMap, looperName, adBean));
                                                                    }
                                                                }
                                                                break;
                                                            case MSG_LOAD_SUCCESS:
                                                                onAdLoadFailed(looperName, adBean, finalSplashAvd);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                } else {
                                                    loge("onAdHandle: " + looperName + ", error adBean or adBen has stopped;\n" + adBean + "\ncurrentLoadAdBean = " + currentLoadAdBean + "\n");
                                                }
                                            }
                                            // Every callback code, including the statistics-only
                                            // ones, also reaches mCallBackForAdAction when this ad
                                            // is the chosen best one.
                                            if (mCallBackForAdAction != null && bestParallelAd != null && bestParallelAd == finalSplashAvd) {
                                                mCallBackForAdAction.onHandle(code, paramsMap);
                                            }
                                        }
                                    };

                                    //调用对应factory展示
                                    applyAvd(context, callBack, null, adParam, finalSplashAvd, adBean);
                                } catch (Exception e) {
                                    // An exception from applyAvd is only printed. The bean stays
                                    // STARTED, and its already armed timeout ends it.
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Marks a STARTED bean as LOAD_SUCCESS and tells the manager. Any other status
                // means the result was already settled, and nothing happens.
                private void onAdLoadSuccess(Map<String, Object> paramsMap, String looperName, ParallelAdBean adBean) {
                    AdStatus adStatus = adBean.getStatus();
                    log(looperName + ", onAdLoadSuccess 有填充 adStatus = " + adStatus + ", + adBean = " + adBean);
                    if (adStatus == AdStatus.STARTED) {
                        adBean.setStatus(AdStatus.LOAD_SUCCESS);
                        removeMessages(MSG_OUTTIME);
                        // A bean priced -1 takes its price from the "price" entry that the
                        // platform reported.
                        if (adBean.getPrice() == -1 && paramsMap != null) {
                            Object priceObj = paramsMap.get("price");
                            log("onAdLoadSuccess: priceObject = " + priceObj);
                            if (priceObj != null) {
                                // The cast unboxes, so the entry must be an Integer; any other
                                // Number type would throw ClassCastException.
                                int price = (int) priceObj;
                                log("onAdLoadSuccess: 竞价类 ad 返回，重置价格：" + price);
                                adBean.setPrice(price);
                            }
                        }
                        // Platform 50 also asks the action callback to record the successful
                        // request.
                        if (adBean.getAdPlat() == 50) {
                            //如果是小米，返回后需要记录请求成功的时间
                            log("onAdLoadSuccess remember xiaomi ad time");
                            if (mCallBackForAdAction != null) {
                                mCallBackForAdAction.onRemember();
                            }
                        }
                        if (managerHandler != null) {
                            Message message = managerHandler.obtainMessage(MSG_LOAD_SUCCESS);
                            message.obj = adBean;
                            managerHandler.sendMessage(message);
                        }
                    }
                }

                // Marks the bean NO_AD, destroys its ad object if one was created, and tells the
                // manager. A bean in any status other than STARTED or WAITING is left alone, so a
                // settled result is not reported twice.
                private void onAdLoadFailed(String looperName, ParallelAdBean adBean, T nativeAvd) {
                    AdStatus adStatus = adBean.getStatus();
                    log(looperName + ", onAdLoadFailed: 无填充 adStatus = " + adStatus + ", adBean = " + adBean);
                    if (adStatus == AdStatus.STARTED || adStatus == AdStatus.WAITING) {
                        adBean.setStatus(AdStatus.NO_AD);
                        removeMessages(MSG_OUTTIME);
                        if (nativeAvd != null) {
                            handleDestory(nativeAvd);
                            adBeanTMap.remove(adBean);
                        }
                        if (adBean != null && managerHandler != null) {
                            Message message = managerHandler.obtainMessage(MSG_LOAD_FAILED);
                            message.obj = adBean;
                            managerHandler.sendMessage(message);
                        }
                    }
                }
            };
            // Each worker starts IDLE. Only getIdleHandler marks a worker BUZY, and
            // changeAdHandlerStatus frees it again.
            adHandlerStatusMap.put(adHandler, AdHandlerStatus.IDLE);
        }
    }

    /**
     * Subclass hook that shows or loads the ad object with adParam; its callbacks drive the result
     * handling above. This class always passes container as null.
     */
    protected abstract void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> adParam, T adView, ParallelAdBean adBean);

    /**
     * The manager thread does all dispatching and result counting; workers report to it only by
     * message or post.
     */
    private void initManagerHandlerThread() {
        HandlerThread managerThread = new HandlerThread("managerThread_" + adPosition);
        managerThread.start();

        managerHandler = new Handler(managerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String looperName = managerThread.getLooper().getThread().getName();
                ParallelAdBean adBean;
                switch (msg.what) {
                    case MSG_LOAD_AD:
                        log(looperName + ", handleMessage: waittingAdBeanList size = " + waittingAdBeanList.size());
                        // Dispatches the head of the queue to an idle worker, which is marked busy
                        // in the same step.
                        if (!waittingAdBeanList.isEmpty()) {
                            Handler idleHandler = getIdleHandler();
                            if (idleHandler != null) {
                                ParallelAdBean msgDara = waittingAdBeanList.get(0);
                                Message message = idleHandler.obtainMessage(MSG_LOAD_AD);
                                message.obj = msgDara;
                                loadAdCount++;
                                log(looperName + ", handleMessage: 累计拉取: " + loadAdCount + ", handler = " + idleHandler.getLooper().getThread().getName() + ", 即将开始拉取, adBean = " + msgDara);
                                idleHandler.sendMessage(message);

                                // The bean moves to loading only after its message is sent. Both
                                // steps run on this thread, so a worker's result cannot be counted
                                // before the bean is in loadingAdBeanList.
                                loadingAdBeanList.add(msgDara);
                                waittingAdBeanList.remove(msgDara);
                            } else {
                                log(looperName + ", handleMessage: idleHandler is null, waittingAdBeanList size = " + waittingAdBeanList.size());
                                // Every worker is busy, so this retries every 100 ms until one is
                                // freed.
                                sendEmptyMessageDelayed(MSG_LOAD_AD, 100);
                            }
                        } else {
                            // The queue is empty, but logic platforms may still add beans, so the
                            // manager keeps polling every 100 ms.
                            if (!adListDone) {
                                log(looperName + ", handleMessage: adBeanList is empty, 已累计拉取: " + loadAdCount + ", 已拉取完成: " + loadFinishedAdCount + ", 等待预拉取广告单元填充...");
                                sendEmptyMessageDelayed(MSG_LOAD_AD, 100);
                            } else {
                                // No more beans will come, so any extra dispatch requests are
                                // dropped.
                                removeMessages(MSG_LOAD_AD);

                                log(looperName + ", handleMessage: adListDone = " + adListDone + ", 所有的广告都已经load结束, 共计拉取: " + loadAdCount + ", 已拉取完成: " + loadFinishedAdCount);
                                // When every dispatched bean has a result, the pool is finished
                                // and the pool timer is cancelled. Example: 12 dispatched and 12
                                // finished stops the timer, while 12 dispatched and 11 finished
                                // leave it running.
                                if (loadAdCount == loadFinishedAdCount) {
                                    removeMessages(MSG_POOL_TIME_OUT);
                                    printHandlerLoadStatus(looperName);
                                }
                            }
                        }
                        break;
                    // The pool timer has fired: the list is closed, every waiting or loading bean
                    // is reported OUTTIME, and the subclass is told. Workers still holding a bean
                    // are not freed here, and their later results are ignored because the bean is
                    // no longer in loadingAdBeanList.
                    case MSG_POOL_TIME_OUT://pool超时，释放所有的
                        log(looperName + ", MSG_POOL_TIME_OUT: 整体并行拉取超时时间到了: " + Math.abs(System.currentTimeMillis() - startTime) + ", loading size = " + loadingAdBeanList.size() + ", waitting size = " + waittingAdBeanList.size() + ", adListDone = " + adListDone);
                        removeMessages(MSG_POOL_TIME_OUT);

                        releaseAll(looperName);
                        notifyAdLoadTimeOut();
                        printHandlerLoadStatus(looperName);
                        break;
                    case MSG_OUTTIME:
                        adBean = getAdBean(msg);
                        // Only the first result for a bean is counted. A second message for the
                        // same bean, or one arriving after releaseAll, finds the bean gone and is
                        // only logged.
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(looperName + ", MSG_OUTTIME: 拉取结果: 超时 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            // Frees the worker, then asks for the next dispatch so the pool stays
                            // full.
                            changeAdHandlerStatus(adBean);
                            this.sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(looperName + ", MSG_OUTTIME: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        adBean = getAdBean(msg);
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(looperName + ", MSG_LOAD_SUCCESS: 拉取结果: 有填充 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            changeAdHandlerStatus(adBean);
                            this.sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(looperName + ", MSG_LOAD_SUCCESS: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    case MSG_LOAD_FAILED:
                        adBean = getAdBean(msg);
                        if (loadingAdBeanList.contains(adBean)) {
                            loadFinishedAdCount++;
                            log(looperName + ", MSG_LOAD_FAILED: 拉取结果: 无填充 adBean = " + adBean);
                            loadingAdBeanList.remove(adBean);
                            changeAdHandlerStatus(adBean);
                            this.sendEmptyMessage(MSG_LOAD_AD);
                            notifyAdStatus2LogicPlat(adBean);
                        } else {
                            log(looperName + ", MSG_LOAD_FAILED: adBeanList not contains adBean = " + adBean);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Takes the first IDLE worker in the map's iteration order and marks it BUZY before
            // returning it; null means every worker is busy.
            private Handler getIdleHandler() {
                Handler idleHandler = null;
                for (Handler handler : adHandlerStatusMap.keySet()) {
                    AdHandlerStatus adHandlerStatus = adHandlerStatusMap.get(handler);
                    if (adHandlerStatus != null && adHandlerStatus.equals(AdHandlerStatus.IDLE)) {
                        idleHandler = handler;
                        adHandlerStatusMap.put(idleHandler, AdHandlerStatus.BUZY);
                        log("getIdleHandler: handler = " + handler.getLooper().getThread().getName() + " will be buzy");
                        break;
                    }
                }
                log("getIdleHandler: idleHandler = " + (idleHandler));
                return idleHandler;
            }

            // Sets the worker that loaded adBean back to IDLE; a bean with no recorded worker
            // changes nothing.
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

            // Returns null when the message carries no bean, so the contains checks that follow
            // fail unless the list holds a null.
            private ParallelAdBean getAdBean(Message msg) {
                Object obj = msg.obj;
                if (obj != null) {
                    return (ParallelAdBean) obj;
                }
                return null;
            }
        };
    }

    /**
     * Subclass hook that destroys an ad object. It is called for no-fill ads and, on platform 50,
     * for timed-out ones.
     */
    public abstract void handleDestory(T view);

    boolean hasPrinted = false;

    /**
     * Logs the totals only once, whether the pool ended by finishing or by timing out.
     */
    public void printHandlerLoadStatus(String looperName) {
        log("printHandlerLoadStatus: looperName = " + looperName + ", hasPrinted = " + hasPrinted);
        if (hasPrinted) {
            return;
        }
        hasPrinted = true;
        log("printHandlerLoadStatus: 共计拉取: " + loadAdCount + ", 已拉取完成: " + loadFinishedAdCount + ", 总耗时: " + Math.abs(System.currentTimeMillis() - startTime));
    }

    /**
     * Closes the list and reports every loading and waiting bean as OUTTIME before clearing both
     * lists. The call notifyAdListDone(null) only logs, because an empty name changes no state.
     */
    public void releaseAll(String looperName) {
        log("releaseAll: looperName = " + looperName);
        adListDone = true;
        notifyAdListDone(null);
        for (ParallelAdBean adBean : loadingAdBeanList) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                notifyAdStatus2LogicPlat(adBean);
            }
        }
        loadingAdBeanList.clear();
        for (ParallelAdBean adBean : waittingAdBeanList) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                notifyAdStatus2LogicPlat(adBean);
            }
        }
        waittingAdBeanList.clear();
    }

    /**
     * Worker state as stored in adHandlerStatusMap.
     */
    enum AdHandlerStatus {
        IDLE, //空闲
        BUZY, //忙碌
    }

}
