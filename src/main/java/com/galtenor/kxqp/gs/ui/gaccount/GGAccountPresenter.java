/*
 * Presenter for the account screen. Each load method runs in ThreadPool.io. loadGAccount and
 * loadPayList call View2 from the worker thread, while loadOverseaGames and loadPageTransType post
 * their results through a main-looper Handler. checkOrderPaid runs on the calling thread, may
 * sleep for four seconds, and then starts the other loads again.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.content.GameContentRepository;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.galtenor.kxqp.task.store.XorCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class GGAccountPresenter implements GGAccountContract.Presenter{
    private Context context;
    private GGAccountContract.View2 view;
    private Handler handler;

    public GGAccountPresenter(Context context, GGAccountContract.View2 view){
        this.context = context;
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadGAccount(Map<String, String> paramMap, PayParamExtraData paramExtraData) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GGAccBean ggAccBean = GSUtil.getGoogleAccountInfo(context, paramMap);
                // A null info bean reaches the view as showGAccount(null), and the voucher fetch
                // is skipped.
                if (ggAccBean == null){
                    view.showGAccount(null);
                    return;
                }
                if(ggAccBean.getMoney() > 0) {
                    SharedPrefsHelper.open(context, "sp_total_info").putString3("GOOGLE_ACCOUNT_VALUE", String.valueOf(ggAccBean.getMoney()));
                }
                // The voucher info is fetched before the view hears about the account, and on the
                // same worker thread.
                GSUtil.fetchVoucherInfo(context);
                boolean allow = ggAccBean.isAllow();
                LogUtil2.d("GAccountPresenter", "" + ggAccBean);
                if (allow) {
                    view.showGAccount(ggAccBean, paramExtraData);
                } else {
                    view.showGAccount(ggAccBean);
                }
            }
        });
    }

    @Override
    public void loadOverseaGames(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<GaltenorAppInfo> galtenorAppInfos = AppRepository.getInstance(context).getAllApps();
                GaltenorAppInfo firstGaltenorAppInfo = null;
                // Take the last installed overseas game that is not a plugin or helper app
                if (galtenorAppInfos != null && galtenorAppInfos.size() > 0) {
                    // The scan runs from the end and stops at the first match, so the candidate is
                    // the matching app that appears last in the list. It skips registered plugins,
                    // known packages and one package excluded by name.
                    for (int h = galtenorAppInfos.size() - 1; h >= 0; h--) {
                        GaltenorAppInfo appInfo = galtenorAppInfos.get(h);
                        if (appInfo.isAppOversea() && appInfo.isGame() && !PluginUtil.isRegisteredPlugin(appInfo.appPackageName)
                                && !"com.hotplaygames.gt".equals(appInfo.appPackageName)
                                && !PluginUtil.isKnownPackage(appInfo.appPackageName)) {
                            firstGaltenorAppInfo = appInfo;
                            break;
                        }
                    }
                }
                Log.d("GAccountPresenter", "getGameOverSea,firstOverseaGameInfo=" + firstGaltenorAppInfo);
                List<AppExtraBean> appExtraBeans = AppRepository.getInstance(context).getAllAppExtras();
                // Maps each package to its extra data; if a package appears twice, the later entry
                // wins. The map is used to replace display names with a non-empty apkname.
                Map<String, AppExtraBean> beanMap = new HashMap<>();
                for (AppExtraBean appExtraBean : appExtraBeans) {
                    beanMap.put(appExtraBean.getPackageName(), appExtraBean);
                }
                // With no candidate, the ranked games fetched with "3", "0", "5" are shown on
                // their own, with names replaced. A null list is posted as it is, and the load
                // ends.
                if (firstGaltenorAppInfo == null || StringUtils.isEmpty(firstGaltenorAppInfo.appPackageName)) {
                    ResponseData<List<GaltenorAppInfo>> data1 = GameContentRepository.INSTANCE.loadRankApps(context, "3",
                            "0", "5");
                    List<GaltenorAppInfo> gameList = data1.data;
                    if (gameList != null){
                        for (GaltenorAppInfo appInfo : gameList){
                            if (beanMap.containsKey(appInfo.appPackageName)){
                                AppExtraBean appExtraBean1 = beanMap.get(appInfo.appPackageName);
                                if (!TextUtils.isEmpty(appExtraBean1.getApkname())) {
                                    appInfo.setAppName(appExtraBean1.getApkname());
                                }
                            }
                        }
                    }
                    if (view != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showOverseaGames(gameList);
                            }
                        });
                    }
                    return;
                }
                // The request carries the candidate's package plus notShow=1.
                FormBody.Builder builder = new FormBody.Builder()
                        .add("", firstGaltenorAppInfo.appPackageName);
                builder.add("notShow", "1");

                FormBody body = builder.build();
                ResponseCallExecutor<TodayRecommend> executor = new ResponseCallExecutor<>(context);
                // Both timeout values passed are 15000L.
                executor.setCall(ApiManager.getInstance().createCustomApi(context,15000L, 15000L,
                        "https://api.gamestore.example/").getTodayRecommend(body));

                ResponseData<TodayRecommend> data = executor.execute2();
                // A failed call or an empty payload shows null instead of a partial list.
                if (data == null || data.data == null){
                    if (view != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showOverseaGames(null);
                            }
                        });
                    }
                    return;
                }
                List<AppInfo> apps = data.data.list;
                ResponseData<List<GaltenorAppInfo>> data2 = NewStoreAppListRepository.convertAppInfoList(context, apps);
                List<GaltenorAppInfo> list = data2.data;
                if (beanMap.containsKey(firstGaltenorAppInfo.appPackageName)
                        && !StringUtils.isEmpty(beanMap.get(firstGaltenorAppInfo.appPackageName).getApkname())){
                    firstGaltenorAppInfo.setAppName(beanMap.get(firstGaltenorAppInfo.appPackageName).getApkname());
                }
                // Inserting at index 0 keeps the installed candidate first, ahead of the
                // recommendations.
                list.add(0, firstGaltenorAppInfo);

                // Fill up with ranked games when there are fewer than five
                if (list.size() < 5) {
                    list.size();
                    // Every ranked game returned is appended, not just enough to reach five; the
                    // post below trims the list. For example, a candidate plus 2 recommendations
                    // plus 5 ranked games makes 8 entries, of which the first 5 are shown.
                    ResponseData<List<GaltenorAppInfo>> data1 = GameContentRepository.INSTANCE.loadRankApps(context, "3",
                            "0", "5");
                    List<GaltenorAppInfo> otherBeans = data1.data;
                    if (otherBeans != null) {
                        for (GaltenorAppInfo appInfo : otherBeans){
                            if (beanMap.containsKey(appInfo.appPackageName)
                                    && !StringUtils.isEmpty(beanMap.get(appInfo.appPackageName).getApkname())) {
                                appInfo.setAppName(beanMap.get(appInfo.appPackageName).getApkname());
                            }
                        }
                        list.addAll(otherBeans);
                    }
                }
                if (view != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list.size() >= 5){
                                // At most five entries are passed on; subList gives a view of the
                                // first five, not a copy.
                                view.showOverseaGames(list.subList(0, 5));
                            }else {
                                view.showOverseaGames(list);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadPayList() {
        LogUtil2.d("GAccountPresenter", "run getSupportPayList");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Payment channel type 4 is requested. A null or empty result shows a toast
                // instead of calling the view.
                List<PaymentChannel> paymentChannels = PaymentProvider.fetchChannels(context, 4);
                if (paymentChannels == null || paymentChannels.isEmpty()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            XorCodec.showToast(context, "");
                        }
                    });
                }else {
                    if (view != null){
                        view.showPaySupportList(paymentChannels);
                    }
                }
            }
        });
    }

    @Override
    public void loadPageTransType() {
        LogUtil2.d("GAccountPresenter", "run getHasPageTransType");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread, and its result is handed to the main thread
                // below.
                PageTransHelper.Result result = PageTransHelper.getHaveSendPageTransCounts(context, "GAccountPresenter/getHasPageTransType");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            if (result.data != null) {
                                // Non-null data is cast to PageTransHasType. Otherwise the
                                // result's message is shown as a toast when a context is
                                // available.
                                view.showPageTransType((PageTransHasType) result.data);
                            } else if (context != null) {
                                XorCodec.showToast(context, result.message);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean checkOrderPaid(String orderNo) {
        showLoading();
        boolean paid;
        if (StoreRepository.queryOrder(orderNo)) {
            paid = true;
        } else {
            paid = false;
            // Not confirmed yet: wait, then reload account, pay list and page state
            try {
                Thread.sleep(4000);
                // The account reload passes null parameters and null extra data.
                loadGAccount(null, null);
                loadPayList();
                loadPageTransType();
                GSUtil.getGoogleAccountFromGc2(context);
                GSUtil.refreshVoucherInfo(context);
            } catch (Exception e) {
                LogUtil2.e("GAccountPresenter", "run: " + e);
                e.printStackTrace();
            }
        }
        hideLoading();
        return paid;
    }

    /**
     * The view is called through ThreadPool.mainThread, and the null check runs when the task
     * executes.
     */
    private void showLoading(){
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null){
                    view.showLoading(context.getResources().getString(R.string.loading));
                }
            }
        });
    }

    /**
     * Posted the same way as showLoading, so the hide runs after any show that was queued earlier.
     */
    private void hideLoading(){
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null){
                    view.dismissLoading();
                }
            }
        });
    }

    @Override
    public void initData() {

    }
}
