/*
 * Drives a ranking-list fragment by posting each network or storage task to a private background
 * HandlerThread created in the constructor, then posting the results back to the main looper.
 * Every view call made on the main thread first checks that mView is still set. getAppList fetches
 * a page through the shared RankingRepository and always hands the fragment a list, which is empty
 * on failure, and ends its refresh. Call stopWorkThread when the view goes away: it clears mView
 * so queued UI posts do nothing, and it quits the worker looper. Account sign-in runs on
 * ThreadPool's serial IO queue, while sharing, store opening and subscription run on the worker.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class RankingListPresenter implements BasePresenter {
    private static final String TAG = "RankingListPresenter";
    /**
     * Set in the constructor and cleared by stopWorkThread; UI runnables read it when they run, so
     * a post that lands after teardown is skipped.
     */
    protected RankingListFragment mView;
    protected Context mContext;
    /**
     * Bound to the looper of the background thread started in the constructor; that thread lives
     * until stopWorkThread quits it.
     */
    protected Handler mWorkHandler;
    protected Handler mUIHandler;
    private RankingRepository mRepository;
    protected ShareHelper mShare;

    public RankingListPresenter(RankingListFragment view, Context context) {
        mView = view;
        mContext = context;
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
        // The repository is a process-wide singleton holding the application context, so this
        // presenter does not own it and never releases it.
        mRepository = RankingRepository.getInstance(context);
    }

    @Override
    public void initData() {


    }

    /**
     * Shows a toast and stops when GSUtil reports the environment check as true. Otherwise it asks
     * GoogleAccountHelper for a sign-in intent off the main thread and launches it from the
     * fragment with request code 1, so the fragment's activity result comes back with that code.
     */
    public void addAccount(int type, String version, String region)
    {
        if(GSUtil.isPrepareEnvironmentResult(mContext, false)){
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "prepare_environment"), Toast.LENGTH_SHORT).show();
        }else{
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null){
                        return;
                    }
                    GoogleAccountHelper.addAccountWithType(mContext, type, version, region, TAG, new GoogleAccountHelper.AccountIntentCallback() {
                        @Override
                        public void onResult(Intent loginIntent) {
                            // Records a click event for the sign-in call before the intent is
                            // launched.
                            BiUploadHelper.getInstance().reportClickSimple(null, null, null, "调用登录google帐号api", null);
                            // Copies mView once so the null check and the call see the same
                            // reference.
                            RankingListFragment view = mView;
                            if (view != null) {
                                view.startActivityForResult(loginIntent, 1);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Either path posts two UI tasks, and the main thread runs them in post order. On success the
     * stop-refresh task is posted before setData; on failure it is posted after it.
     */
    public void getAppList(int appCount,int currentCount,String visiblePackages, boolean showInLaunchPage, String from){
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<GaltenorAppInfo>> resData = mRepository.getRankingList(appCount, currentCount, visiblePackages, showInLaunchPage, from);
                // A null response or null data counts as failure. An empty server list comes back
                // as an empty list with code 0, so it takes this success path.
                if (resData !=null && resData.data !=null){
                    stopRefresh();
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null){
                                mView.setData(resData.data);
                            }
                        }
                    });
                }else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null){
                                // The fragment receives a non-null list in every case.
                                mView.setData(new ArrayList<>());
                            }
                        }
                    });
                    stopRefresh();
                }
            }
        });

    }

    protected void stopRefresh() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null){
                    mView.stopRefresh();
                }
            }
        });
    }

    /**
     * After quit, Handler.post on mWorkHandler returns false and drops the runnable. From then on
     * getAppList, getShareInfo, startGooglePlay and sendSubscribe do nothing, and the presenter
     * cannot be restarted.
     */
    public void stopWorkThread() {
        mView = null;
        mWorkHandler.getLooper().quit();
    }

    /**
     * On the worker thread, fetches share data for the package and parses it. When the bean is
     * usable, it stores true under the package name in the sp_share_info preferences and opens the
     * share target; otherwise it shows the no-info toast.
     */
    public void getShareInfo(String packageName, Context context, SocializeMedia target) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareGameBean bean = null;
                String data = GSUtil.fetchShareList(packageName, context);
                if (!TextUtils.isEmpty(data)) {
                    bean = JsonUtil.parseShareGameBean(data);
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper pShareInfo = SharedPrefsHelper.open(context, "sp_share_info");
                        pShareInfo.putBoolean2(packageName, true);
                    }
                }
                if (bean != null && !bean.beanIsNull()) {
                    shareToTaraget(target, bean);
                } else {
                    Toast.makeText(mContext, ResourceUtil2.getString(mContext, "share_sdk_share_no_info"), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    public void shareToTaraget(SocializeMedia target, ShareGameBean shareGameBean) {
        // Casts mContext to Activity, so sharing needs the presenter to have been created with an
        // Activity context.
        mShare = ShareHelper.instance(((Activity) mContext));
        mShare.shareTo(target, shareGameBean);
    }

    public void startGooglePlay(Context context, String region, String packageName) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(context, packageName, region, TAG);
            }
        });

    }
    /**
     * Sends the subscription on the worker and shows the returned string. It then hides the
     * fragment's subscribe control whatever the result was.
     */
    public void sendSubscribe(Context context, String appId, String packageAndName) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                String resultString = RequestBean.sendSubscription(mContext, appId, packageAndName);
                ToastUtil.showToast(mContext, resultString);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.hideSubscribe();
                        }
                    }
                });
            }
        });
    }
}
