/*
 * Queue for one group of candidate ads, marked by arrayIndex. Ads are handed to the callback one
 * at a time until one fills or the group runs out. initAdList must come first, because it fills
 * the queue and starts a dedicated HandlerThread. loadAd then removes the head bean and passes it
 * to onAdPreList. Load results come back through updateAdLoadResult from any thread and are
 * handled one by one on that HandlerThread: a success stores the bean as best and ends the group,
 * and a failure loads the next bean. destory stops the thread and cuts off the callback.
 */
package com.galtenor.kxqp.avds.old_parallel.plus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.avds.callback.IAdCallBackForParallel;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdQueueForParallel<T> {
    private static final String TAG = "AdQueueForParallel";
    private static final int MSG_MANAGER_POST_RESULT = 10000;
    private static final int MSG_MANAGER_POST_NEXT = 10001;
    private boolean hasDestroy = false;
    private Handler managerHandler;
    private String adTypeName;


    private IAdCallBackForParallel iAdCallBackForParallel;
    /**
     * -1 until initAdList runs; loadAd reports this value when the queue is already empty.
     */
    private int arrayIndex = -1;
    private String adTag = null;
    private int adPosition = -1;
    private ParallelAdBean bestParallelAd = null;
    /**
     * Synchronized so that result handling on the manager thread and loadAd calls from other
     * threads can share it; the head bean is always the next one to load.
     */
    private List<ParallelAdBean> adBeanList = Collections.synchronizedList(new ArrayList<>());

    public int getArrayIndex() {
        return arrayIndex;
    }

    public ParallelAdBean getBestParallelAd() {
        return bestParallelAd;
    }

    /**
     * Adds to the queue instead of replacing it, and starts a new HandlerThread on every call. For
     * position 4 the thread is named "managerThread_4".
     */
    public void initAdList(String adTag, int adPosition, int arrayIndex, List<ParallelAdBean> list) {
        this.adTag = adTag;
        this.adPosition = adPosition;
        this.arrayIndex = arrayIndex;
        if (list != null && !list.isEmpty()) {
            adBeanList.addAll(list);
        }
        Log.d(TAG, "initAdList: adTag = " + adTag + ", adPosition = " + this.adPosition + ", arrayIndex = " + arrayIndex
                + ", " + adBeanList.size());

        HandlerThread handlerThread = new HandlerThread("managerThread_" + this.adPosition);
        handlerThread.start();
        managerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_MANAGER_POST_RESULT) {
                    ParallelAdBean parallelAdBean = (ParallelAdBean) msg.obj;
                    // Any status other than LOAD_SUCCESS counts as a failure and moves the queue
                    // on.
                    if (parallelAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                        // 缓存填充广告
                        bestParallelAd = parallelAdBean;
                        log("本组广告结果: 有广告填充: " + parallelAdBean);
                        //本组填充上，结束
                        if (iAdCallBackForParallel != null) {
                            try {
                                // Reports with the result bean's own arrayIndex, not this queue's
                                // field.
                                iAdCallBackForParallel.onAdListOver(String.valueOf(parallelAdBean.getArrayIndex()));
                                iAdCallBackForParallel.onAdLoadFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //空了，通知本组广告结束
                        if (adBeanList.isEmpty()) {
                            loge("本组广告结果: 未拉取到广告: ");
                            //本组未填充上，结束
                            if (iAdCallBackForParallel != null) {
                                try {
                                    iAdCallBackForParallel.onAdListOver(String.valueOf(parallelAdBean.getArrayIndex()));
                                    iAdCallBackForParallel.onAdLoadFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        // Runs on the manager thread, so the next load request starts from there.
                        loadAd();
                    }
                }
            }
        };
    }

    public void setIAdCallBackForParallel(IAdCallBackForParallel iAdCallBackForParallel) {
        this.iAdCallBackForParallel = iAdCallBackForParallel;
    }

    public void loadAd() {
        // Once destroyed, the queue hands out no more beans, even if results are still arriving.
        log("loadAd: hasDestroy = " + hasDestroy);
        if (hasDestroy) {
            return;
        }
        try {
            if (!adBeanList.isEmpty()) {
                // The head bean is taken off the list before onAdPreList is called, so a result
                // handled meanwhile moves on to the next bean.
                ParallelAdBean parallelAdBean = adBeanList.get(0);
                // A null head is left in place and nothing is loaded.
                if (parallelAdBean != null) {
                    log("loadAd: " + parallelAdBean);
                    // Without a callback the head bean stays queued, so it can be loaded later.
                    if (iAdCallBackForParallel != null) {
                        // Only the thread that takes the bean off the list loads it.
                        synchronized (adBeanList) {
                            if (adBeanList.isEmpty() || adBeanList.get(0) != parallelAdBean) {
                                return;
                            }
                            adBeanList.remove(0);
                        }
                        // The callback gets a single-element list.
                        List<ParallelAdBean> list = new ArrayList<>();
                        list.add(parallelAdBean);
                        iAdCallBackForParallel.onAdPreList(String.valueOf(parallelAdBean.getArrayIndex()), parallelAdBean.getLevel()
                                , list);
                        // Tells the group that its queue is used up as soon as the last bean is
                        // handed out, before that bean's result arrives.
                        if (adBeanList.isEmpty()) {
                            iAdCallBackForParallel.onAdListOver(String.valueOf(parallelAdBean.getArrayIndex()));
                        }
                    }
                }
            } else {
                Log.d(TAG, "loadAd: adBeanList is empty");
                if (iAdCallBackForParallel != null) {
                    // An empty queue still gets an end signal, using the index set by initAdList.
                    iAdCallBackForParallel.onAdListOver(String.valueOf(arrayIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAdLoadResult(ParallelAdBean parallelAdBean) {
        log("updateAdLoadResult: " + parallelAdBean);
        // Needs initAdList to have run first, because managerHandler is created there. After
        // destory the looper has quit, so new messages are dropped.
        Message message = managerHandler.obtainMessage(MSG_MANAGER_POST_RESULT);
        message.obj = parallelAdBean;
        managerHandler.sendMessage(message);
    }

    public void log(String msg) {
        // Debug output only; loge below always writes. Example tag:
        // "AdQueueForParallel-<type>-<adTag>-0".
        if (LogUtil.isDebug){
            LogUtil.d(TAG + "-" + getAdTypeName() + "-" + adTag + "-" + arrayIndex, msg);
        }
    }

    private String getAdTypeName() {
        return adTypeName;
    }

    public void setAdTypeName(String adTypeName) {
        this.adTypeName = adTypeName;
    }

    public void loge(String msg) {
        LogUtil.e(TAG + "-" + getAdTypeName() + "-" + adTag + "-" + arrayIndex, msg);
    }

    public void destory() {
        log("destory: " + this);
        hasDestroy = true;
        if (managerHandler != null) {
            // Pending results are removed first, so quitSafely leaves nothing queued to run.
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
        if (adBeanList != null) {
            adBeanList.clear();
        }
        // Clearing the callback means that any handler code still running finds it null and skips
        // the callbacks.
        iAdCallBackForParallel = null;
    }
}
