/*
 * Runs as one step of an RxJava launch pipeline. For each launch request it decides whether the
 * app must be routed through a dedicated proxy node before it starts, switches to that node if so,
 * and then hands the request downstream through an ObserverNotifier. apply returns a source whose
 * subscribe stores the request, callback, region id and app info in instance fields, then takes
 * one of three routes: skip, automatic node selection in selectLimitProxy, or a user pick in
 * showCityChooser. The later IO-thread and main-thread tasks read those fields, so subscribe must
 * run first. The static helpers compute candidate node ids from the app's VIP or common area
 * config, turn them into a CityBean, and fill login endpoints for the proxy switch.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.dialog.CityListDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.NodeSelectDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.LatchCache;
import com.galtenor.kxqp.gs.launch.ObserverNotifier;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 特殊代理检测
 */

public class SpecificProxyFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    /**
     * Whether the candidate node list built in selectLimitProxy holds currentCityId, or the
     * show-only id when the user picked one; it is passed to prepareSpecialAreaCityBean on the IO
     * thread. When selectLimitProxy skips list building, it keeps its prior value, which is false
     * on a fresh instance.
     */
    private boolean containCurrentId;
    /**
     * Set in subscribe and read by every later step, including the background switch and the
     * dialog listener, for the activity, app info and view model.
     */
    private Interceptor2.Request2 launchParam;
    /**
     * Wraps the downstream observer. Calling run() on it is how a branch lets the launch go on, so
     * any branch that returns without calling it stalls the launch at this step.
     */
    private ObserverNotifier launchCallback;
    /**
     * Region id read in subscribe. selectLimitProxy replaces it with the show-only id when the
     * user chose one, and the replaced value is what the node resolution step receives.
     */
    private String currentCityId;
    private GaltenorAppInfo appInfo;
    /**
     * True when flag V is set and the app needs acceleration. All UI effects (toast, refresh
     * broadcast, loading dialog) are then handed to AccelerateManager as a completion callback or
     * suppressed instead of running now.
     */
    private boolean needSuspendUiEvent;
    /**
     * Holds whichever deferred UI action was created first. Once the toast runnable is stored
     * here, the post-switch broadcast runnable is never built for this launch.
     */
    private Runnable pendingUiRunnable;

    /**
     * Short-circuits in order, so later checks are skipped once one holds. The step is skipped for
     * null app info, no network, a region id starting with "cn", the disconnection flag in the
     * "sp_total_info" prefs, or a package whose attribute is disabled. A null region id only skips
     * that single check.
     */
    public static boolean shouldSkipSpecificProxy(Context context, GaltenorAppInfo appInfo, String regionId, String appPkg) {
        return (appInfo == null ||
                !NetworkStateUtils.isNetworkConnected(context) ||
                (regionId != null
                        && regionId.startsWith("cn")) ||
                SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false) ||
                !GameTypeHelper.getInstance().isAttributeEnabled(context, appPkg));
    }


    /**
     * Lets the class serve as an RxJava mapping function that turns one request into a source
     * emitting that request after the proxy step.
     */
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        // The source is built here but does nothing until subscribed.
        return createSpecificProxySource(request);
    }

    public ObservableSource<Interceptor2.Request2> createSpecificProxySource(final Interceptor2.Request2 request) throws Exception {
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/apply:thread(%s)", Thread.currentThread().getName()));
        // This block runs on the calling thread when the source is assembled, not when it is
        // subscribed. It can block that thread.
        if (request.getAppInfo() != null) {
            final String packageName = request.getAppInfo().getAppPackageName();
            // Applies only to one hard-coded package. compareAndSet both tests and clears the
            // shared loading flag. If a load was marked in progress, the flag is consumed and this
            // block is skipped; if the flag was false, the forced language step below may run.
            if (TextUtils.equals(packageName, "com.ea.gp.apexlegendsmobilefps")
                    && !LanguageChangeRepository.languageLoading.compareAndSet(true, false)) {
                int checkRet = LanguageChangeRepository.getInstance(request.getActivity()).getTimes(packageName);
                // A launch count of 0 or 1 runs the language step and waits. A count of 2 or more
                // only logs.
                if (checkRet <= 1) {
                    ConditionVariable conditionVariable = new ConditionVariable();
                    GameAttributesHelper.getInstance().executeAutoLanguageSinicization2(request.getActivity(), packageName, conditionVariable, true);
                    // Waits with no timeout until the language helper opens the condition
                    // variable.
                    conditionVariable.block();
                    LogUtil2.d("SpecificProxyFunction", "apex need force retry change language " + checkRet);
                }
                LogUtil2.d("SpecificProxyFunction", "apex launch times " + checkRet);
            }
        }
        // Each subscription overwrites the shared instance fields, so the IO and main-thread work
        // started from it reads this subscription's values.
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(final Observer<? super Interceptor2.Request2> observer) {
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/subscribe:thread(%s)", Thread.currentThread().getName()));
                launchParam = request;
                final Activity activity = request.getActivity();
                // With no activity, the observer is never notified, so the launch chain emits
                // nothing past this step.
                if (activity == null) {
                    return;
                }

                // Must be created before any branch below, since every branch that lets the launch
                // continue calls its run().
                launchCallback = new ObserverNotifier(observer, launchParam);
                currentCityId = GSUtil.getCurrentRegionId(launchParam.getActivity());

                // A negative index means the user has no show-only region. The id is looked up
                // only for a non-negative index, and here it feeds only the log; selectLimitProxy
                // reads it again itself.
                int regionIndex = GSUtil.getPreVpnRegionIndexShowOnly(launchParam.getActivity());
                String showOnlyRegionId = "";
                if (regionIndex >= 0) {
                    showOnlyRegionId = GSUtil.getRegionIdByIndex(launchParam.getActivity(), regionIndex);
                }

                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/apply:mCurrentCityId(%s), getPreReginVpnIndex(%s), showOnlyIndex(%s), showOnlyCityId(%s)",
                        currentCityId, GSUtil.getPreVpnRegionIndex(launchParam.getActivity()), regionIndex, showOnlyRegionId));

                appInfo = request.getAppInfo();
                // Computed once per subscription and read later on other threads through the
                // field.
                needSuspendUiEvent = AppConfig.isFlagV(activity.getApplicationContext()) && AccelerateManager.needAccelerate(activity.getApplicationContext(), appInfo);

                /**
                 * 判断当前环境是否需要跳过特殊代理
                 */
                boolean doNotRunSpecial = shouldSkipSpecificProxy(
                        request.getActivity(),
                        appInfo,
                        currentCityId,
                        appInfo != null ? request.getAppInfo().getAppPackageName() : null);
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/subscribe:thread(%s) doNotRunSpecial(%s)", Thread.currentThread().getName(), doNotRunSpecial));
                // When the environment rules out the special proxy, the request goes downstream at
                // once with no proxy switch.
                if (doNotRunSpecial) {
                    launchCallback.run();
                    return;
                }

                AppExtraBean appEx = request.getAppExtra();

                // appAreaBean stays null when the request has no extra data. isLimitFreeProxy2 and
                // isSpecificProxy both return false for null, so that case takes the first branch
                // below and continues the launch without switching.
                AppAreaBean appAreaBean = null;
                if (appEx != null) {
                    appAreaBean = JsonUtil.parseAppAreaBean(appEx.getProxyArea());
                    // The saved user choice is keyed by this pkg, so an empty pkg falls back to
                    // the extra data's package name to keep that key usable.
                    if (TextUtils.isEmpty(appAreaBean.pkg)) {
                        appAreaBean.pkg = appEx.getPackageName();
                    }
                }
                LogUtil2.d("SpecificProxyFunction", "appAreaBean:" + appAreaBean);
                final AppAreaBean finalAppAreaBean = appAreaBean;
                final boolean vipUser = VipUtil.isVipUser(activity.getApplicationContext());
                final boolean isLimitFreeProxy = isLimitFreeProxy2(activity.getApplicationContext(), appAreaBean);
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/subscribe:thread(%s) isCanChoiceFastNode(%s) isLimitFreeProxy(%s)",
                        Thread.currentThread().getName(), vipUser, isLimitFreeProxy));
                /**
                 * vip用户或者非限免降自由
                 */
                if (vipUser || !isLimitFreeProxy) {
                    // Selection runs only if the config lists special nodes and no node choice is
                    // still required. Otherwise the launch continues with the current proxy.
                    if (isSpecificProxy(launchParam.getActivity(), appAreaBean) &&
                            !needUserChooseSpecificNode(launchParam.getActivity(), appAreaBean)) {
                        selectLimitProxy(appEx, appAreaBean);
                    } else {
                        launchCallback.run();
                        return;
                    }
                } else {
                    //限免逻辑优先考虑
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                showCityChooser(finalAppAreaBean);
                            }
                        }
                    });
                    return;
                }

            }
        };
    }

    /**
     * Resolves the target node for the app, may show a toast and broadcast a refresh, then
     * switches the proxy on a serial IO pool. The subscribe consumer continues the launch. Must be
     * called after subscribe has filled the shared fields, and appAreaBean and appExtra must be
     * non-null.
     */
    private void selectLimitProxy(AppExtraBean appExtra, AppAreaBean appAreaBean) {
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) appAreaBean(%s)", Thread.currentThread().getName(), appAreaBean));
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) appExtra(%s)", Thread.currentThread().getName(), appExtra));
        final AppAreaBean.AreaConfig areaConfig;
        boolean vip;
        final AppAreaBean.LoginAreaConfig areaLoginConfig;
        // The VIP tier reads the vip configs and every other user reads the common configs. The
        // opposite tier is only used below to rescue a stale saved choice.
        if (VipUtil.isVipUser(launchParam.getActivity())) {
            vip = true;
            areaConfig = appAreaBean.vipConfig;
            areaLoginConfig = appAreaBean.vipConfigLogin;
        } else {
            vip = false;
            areaConfig = appAreaBean.commonConfig;
            areaLoginConfig = appAreaBean.commonConfigLogin;
        }

        int showOnlyIndex = GSUtil.getPreVpnRegionIndexShowOnly(launchParam.getActivity());
        String showOnlyCityId = showOnlyIndex >= 0 ? GSUtil.getRegionIdByIndex(launchParam.getActivity(), showOnlyIndex) : "";
        // The show-only choice counts only when its index is non-negative and it maps to a
        // non-empty region id.
        boolean userChooseShowOnly = showOnlyIndex >= 0 && !TextUtils.isEmpty(showOnlyCityId);

        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) mCurrentCityId(%s), showOnlyIndex(%s), showOnlyCityId(%s)",
                Thread.currentThread().getName(), currentCityId, showOnlyIndex, showOnlyCityId));
        // Login and download endpoint beans parsed from the app's extra data. They are passed to
        // the proxy switch on the IO thread.
        LoginAreaBean areaBean = JsonUtil.parseLoginAreaBean(appExtra.getDArea());
        DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtra.getXArea());
        String userChoosedSpecificId = getUserSpecificProxyId(launchParam.getActivity(), appExtra.getPackageName());
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) downloadAreaBean(%s)",
                Thread.currentThread().getName(), downloadAreaBean));
        // With auto-connect-optimal on, no show-only pick and no saved node, the list building
        // below is skipped. containCurrentId and currentCityId then keep their current values, and
        // the node is resolved on the IO thread alone.
        boolean tryShrinkToFitCurrentId = GSUtil.isAutoConnectOptimalProxy(launchParam.getActivity()) && !userChooseShowOnly && TextUtils.isEmpty(userChoosedSpecificId);
        if (!tryShrinkToFitCurrentId) {
            // Candidates are the tier's login nodes, s1 first and then s2. defNodeId becomes the
            // first non-empty s1 game node, which is the default target when the current region is
            // not in the list.
            List<String> areaList = new ArrayList<>();
            String defNodeId = null;
            if (areaLoginConfig != null && areaLoginConfig.s1 != null) {
                for (int i = 0; i < areaLoginConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s1.get(i);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        areaList.add(node.gameNode);
                        if (defNodeId == null) {
                            defNodeId = node.gameNode;
                        }
                    }
                }
            }
            if (areaLoginConfig != null && areaLoginConfig.s2 != null) {
                for (int i = 0; i < areaLoginConfig.s2.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s2.get(i);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        areaList.add(node.gameNode);
                    }
                }
            }
            // 已选择节点不在上面的列表中
            if (!TextUtils.isEmpty(userChoosedSpecificId) && !areaList.contains(userChoosedSpecificId)) {
                int index = userChoosedSpecificId.indexOf("_");
                String cityId = userChoosedSpecificId;
                if (index > 0) {
                    cityId = userChoosedSpecificId.substring(0, index);
                }
                // 尝试查找一个同地区的节点
                AppAreaBean.LoginAreaConfig areaLoginConfig2 = null;
                // Looks in the other tier's login config, since a node saved while on the other
                // tier only exists there.
                if (vip) {
                    areaLoginConfig2 = appAreaBean.commonConfigLogin;
                } else {
                    areaLoginConfig2 = appAreaBean.vipConfigLogin;
                }
                if (areaLoginConfig2 != null && areaLoginConfig2.s1 != null) {
                    //1区
                    for (int i = 0; i < areaLoginConfig2.s1.size(); i++) {
                        AppAreaBean.LoginNodeConfig node = areaLoginConfig2.s1.get(i);
                        if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                            if (node.gameNode.startsWith(cityId)) {
                                userChoosedSpecificId = node.gameNode;
                                areaList.add(node.gameNode);
                            }
                            if (defNodeId == null) {
                                defNodeId = node.gameNode;
                            }
                        }
                    }
                }
                if (areaLoginConfig2 != null && areaLoginConfig2.s2 != null) {
                    //2区
                    for (int i = 0; i < areaLoginConfig2.s2.size(); i++) {
                        AppAreaBean.LoginNodeConfig node = areaLoginConfig2.s2.get(i);
                        if (node != null && !TextUtils.isEmpty(node.gameNode) && node.gameNode.startsWith(cityId)) {
                            userChoosedSpecificId = node.gameNode;
                            areaList.add(node.gameNode);
                            break;
                        }
                    }
                }
            }
            // A chosen id that is now in the list narrows the list to that single id. A chosen id
            // that still cannot be found is cleared from preferences and locally, so later
            // launches stop looking for it.
            if (!TextUtils.isEmpty(userChoosedSpecificId) && areaList.contains(userChoosedSpecificId)) {
                areaList.clear();
                areaList.add(userChoosedSpecificId);
            } else if (!TextUtils.isEmpty(userChoosedSpecificId)) {
                saveUserSpecificProxyId(launchParam.getActivity(), appAreaBean.pkg, "");
                userChoosedSpecificId = "";
            }

            // With no usable login nodes, the plain area config is used: s1 then s2 ids, and the
            // first s1 id becomes the default.
            if (areaList.size() == 0) {
                if (areaConfig != null) {
                    if (areaConfig.s1 != null) {
                        areaList.addAll(areaConfig.s1);
                        if (areaConfig.s1.size() > 0) {
                            defNodeId = areaConfig.s1.get(0);
                        }
                    }
                    if (areaConfig.s2 != null) {
                        areaList.addAll(areaConfig.s2);
                    }
                }
            }

            containCurrentId = areaList.contains(currentCityId);
            LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) mContainCurrentId(%s), mCurrentCityId(%s), areaLoginConfig(%s)",
                    Thread.currentThread().getName(), containCurrentId, currentCityId, areaLoginConfig));

            // A show-only pick takes the place of the current region both for the membership check
            // and in the field later passed to node resolution.
            if (userChooseShowOnly) {//用户选择了showOnly节点时，以showOnly节点为准
                containCurrentId = areaList.contains(showOnlyCityId);
                currentCityId = showOnlyCityId;
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) userChooseShowOnly(%s), mContainCurrentId(%s)",
                        Thread.currentThread().getName(), userChooseShowOnly, containCurrentId));
            }
            // Runs only when the target region is not among the candidates and a default node
            // exists. Auto-connect-optimal is switched on and a refresh broadcast with state 1 is
            // sent under an action built from the package name plus a fixed suffix.
            if (!containCurrentId && !TextUtils.isEmpty(defNodeId)) {
                GSUtil.enableAutoConnectOptimalProxy(launchParam.getActivity());
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) mCurrentCityId(%s), s1(%s), mNeedSuspendProxyUiEvent(%s)",
                        Thread.currentThread().getName(), currentCityId, areaConfig != null ? areaConfig.s1 : null, needSuspendUiEvent));
                Intent intent = new Intent();
                intent.putExtra("state", 1);
                intent.setAction(launchParam.getActivity().getPackageName() + "regresh.current.connect.area");
                launchParam.getActivity().sendBroadcast(intent);
                //当前节点不在列表中时，提示将要连接的节点
                int toastResId = UserInfoHelper.getInstance().isVip(launchParam.getActivity()) ? R.string.vip_optimal_special_proxy_content_toast
                        : R.string.common_optimal_special_proxy_content_toast;
                String msg = launchParam.getActivity().getString(toastResId);
                GSUtil.getCityBeanById(launchParam.getActivity(), currentCityId);
                // The toast names the saved node if one survived, otherwise the default node. An
                // unknown id gives an empty name in the format string.
                CityBean cityBean = GSUtil.getCityBeanById(launchParam.getActivity(), TextUtils.isEmpty(userChoosedSpecificId) ? defNodeId : userChoosedSpecificId);
                String specialName = cityBean != null ? cityBean.getName() : "";
                final String toastText = String.format(msg, specialName);
                pendingUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/selectLimitProxy:thread(%s) mProxyUiOperation", Thread.currentThread().getName()));
                        ToastUtil.show(launchParam.getActivity(), toastText, 0);
                    }
                };
                // When UI events are suspended, the toast waits for AccelerateManager's completion
                // callback instead of showing now.
                if (needSuspendUiEvent) {
                    AccelerateManager.getInstance().setCompletionCallback(pendingUiRunnable);
                } else {
                    pendingUiRunnable.run();
                }
            }
        }
        final LoginAreaBean loginAreaBean = areaBean;
        final DownloadAreaBean downloadAreaBean2 = downloadAreaBean;
        // The dialog is built on the main thread and the switch is scheduled on IO. Dismissal and
        // launch continuation then happen back on the main thread.
        Disposable disposable = Observable.just(appAreaBean)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<AppAreaBean, LoadingDialog>() {

                    @Override
                    public LoadingDialog apply(AppAreaBean request) throws Exception {
                        LoadingDialog loadingDialog = new LoadingDialog(launchParam.getActivity());
                        // While UI events are suspended, the dialog is created but never shown, so
                        // the final dismiss check skips it.
                        if (needSuspendUiEvent) {
                            return loadingDialog;
                        }

                        // The loading message shows only when there is no area bean or the app has
                        // no text features.
                        if (request == null || ListUtil.isEmpty(appExtra.getTextFeatureList())) {
                            loadingDialog.showWithMessage("检测网络...");
                        }
                        return loadingDialog;
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<LoadingDialog>() {
                    @Override
                    public void accept(final LoadingDialog loadingDialog) throws Exception {
                        // A one-count latch is registered under the package name before the switch
                        // is queued, so code holding LatchCache can wait for the switch to finish.
                        // Each normal return of the runnable below counts it down.
                        CountDownLatch latch = new CountDownLatch(1);
                        LatchCache.getInstance(launchParam.getActivity()).putLatch(launchParam.getAppInfo().getAppPackageName(), latch);
                        // The switch is queued on a serial IO pool and this consumer returns at
                        // once. The downstream dismiss and launch continuation therefore do not
                        // wait for the switch; only the latch does.
                        ThreadPool.ioAfterSerial(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the values stored by selectLimitProxy and passes false for
                                // isVip, so the tier here depends on VipUtil alone. A null result
                                // means no switch, and the latch is released below.
                                CityBean cityBean = prepareSpecialAreaCityBean(launchParam.getActivity(), appAreaBean, containCurrentId, currentCityId, false);
                                LogUtil2.d("SpecificProxyFunction", String.format("NEW_GAME_ACC SpecificProxyFunction/accept:thread(%s) cityBean(%s)",
                                        Thread.currentThread().getName(), cityBean));
                                if (cityBean != null) {
                                    LogUtil2.d("SpecificProxyFunction", "notSpeedToSppedKillGpAndPlayGame 5 cityBean:" + cityBean);
                                    int result;
                                    GSUtil.notSpeedToSpeedKillGpAndPlayGame(launchParam.getActivity().getApplicationContext());
                                    // 用于区服切换上报
                                    long entry = System.currentTimeMillis();
                                    // The previous ip and port are read before switching so the
                                    // end-of-switch report carries the old endpoint.
                                    String proxyIpAndPort = SharedPrefsHelper
                                            .open(launchParam.getActivity(), "sp_config_vpn_regin_id")
                                            .getString("sp_key_config_vpn_ip_and_port", "");
                                    // Start and end reports bracket the switch. The elapsed
                                    // milliseconds are cast to int for the end report.
                                    BiUploadHelper.getInstance().reportSwitchNode(launchParam.getActivity(),
                                            "是", "发起切换", null, null, 0,
                                            null, null, null, appInfo == null ? null : appInfo.appPackageName, null);
                                    // Copies the chosen node's login ip, port, key and up fields
                                    // into the parsed login bean before switching.
                                    LoginAreaBean tmpAreaBean = getLoginAreaBean(cityBean, loginAreaBean, appAreaBean);
                                    LogUtil2.i("SpecificProxyFunction", String.format("SpecificProxyFunction run switchProxy new loginAreaBean:%s", tmpAreaBean));

                                    // The integer result goes to the switch info for reporting and
                                    // becomes the "state" extra of the refresh broadcast.
                                    result = ProxyConfigHelper.getInstance(launchParam.getActivity()).switchProxy(cityBean.getId(), true, tmpAreaBean, downloadAreaBean2, appInfo.getAppPackageName());
                                    SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBean, appInfo, result);
                                    BiUploadHelper.getInstance().reportSwitchNode(launchParam.getActivity(), "是", "结束切换",
                                            switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                            (int) (System.currentTimeMillis() - entry), switchProxyInfo.nodeId,
                                            switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, proxyIpAndPort);

                                    SharedPrefsHelper
                                            .open(launchParam.getActivity(), ".sp.common.disposable.flag.info")
                                            .putBoolean2("sp_common_disposable_key_specific_switch_proxy", true);
                                    LogUtil2.i("SpecificProxyFunction", String.format("SpecificProxyWrapper run switchProxy result:%d", result));
                                    final int switchProxy = result;
                                    final CityBean finalCityBean = cityBean;
                                    // If the not-in-list toast already claimed pendingUiRunnable,
                                    // no post-switch broadcast is sent. The latch is still
                                    // released.
                                    if (pendingUiRunnable != null) {
                                        latch.countDown();
                                        return;
                                    }
                                    // The broadcast carries the chosen city bean, the switch
                                    // result, a toast flag of 1 and the host package, under the
                                    // same refresh action used for the toast case.
                                    pendingUiRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.putExtra("reginId", finalCityBean);
                                            intent.putExtra("state", switchProxy);
                                            intent.putExtra("toast_flag", 1);
                                            intent.putExtra("key_host_app_pkg", appExtra.getPackageName());
                                            intent.setAction(launchParam.getActivity().getPackageName() + "regresh.current.connect.area");
                                            launchParam.getActivity().sendBroadcast(intent);
                                        }
                                    };
                                    if (needSuspendUiEvent) {
                                        AccelerateManager.getInstance().setCompletionCallback(pendingUiRunnable);
                                    } else {
                                        pendingUiRunnable.run();
                                    }
                                }
                                latch.countDown();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadingDialog>() {
                    @Override
                    public void accept(LoadingDialog loadingDialog) throws Exception {
                        Log.d("SpecificProxyFunction", String.format("SpecificProxyFunction/accept:thread(%s) run next", Thread.currentThread().getName()));
                        // Dismisses only a dialog that was shown and is still attached, then lets
                        // the launch continue.
                        if (!needSuspendUiEvent && loadingDialog != null && loadingDialog.attached) {
                            loadingDialog.dismiss();
                        }
                        launchCallback.run();
                    }
                });
        // Tied to the view model so the chain is disposed along with it.
        launchParam.getViewModel().addDisposable(disposable);
    }

    /**
     * Offers the common tier's s1 and s2 nodes, since only non-VIP limit-free launches reach this
     * dialog. Ids with no matching city bean are dropped by filterCityBeans.
     */
    private void showCityChooser(AppAreaBean appAreaBean) {
        List<String> areaList = new ArrayList<>();
        List<AppAreaBean.LoginNodeConfig> areaMapList = new ArrayList<>();
        if (appAreaBean.commonConfig != null) {
            if (!ListUtil.isEmpty(appAreaBean.commonConfig.s1)) {
                areaList.addAll(appAreaBean.commonConfig.s1);
            }
            if (!ListUtil.isEmpty(appAreaBean.commonConfig.s2)) {
                areaList.addAll(appAreaBean.commonConfig.s2);
            }
        }
        if (areaList.size() == 0) {
            if (appAreaBean.commonConfigLogin != null) {
                if (!ListUtil.isEmpty(appAreaBean.commonConfigLogin.s1)) {
                    areaMapList.addAll(appAreaBean.commonConfigLogin.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.commonConfigLogin.s2)) {
                    areaMapList.addAll(appAreaBean.commonConfigLogin.s2);
                }
            }
        }

        List<CityBean> cityBeanLists = GSUtil.filterCityBeans(launchParam.getActivity(), areaList);

        NodeSelectDialog nodeSelectDialog = new NodeSelectDialog(launchParam.getActivity());
        // The dialog is shown before it receives its app info and node list.
        nodeSelectDialog.show();
        nodeSelectDialog.setAppInfo(appInfo);
        nodeSelectDialog.showNodes(cityBeanLists);
        nodeSelectDialog.setListener(new CityListDialog.OnCityClickListener() {
            @Override
            public void onCityChecked(CityBean cityBean) {

            }

            // The chosen node is switched on the serial pool with no login or download beans. The
            // launch is continued right after the chain is subscribed, without waiting for the
            // switch result.
            @Override
            public void onCityItemSelected(
                    final int position,
                    final CityBean cityBean,
                    final int count) {
                LogUtil2.i("SpecificProxyFunction", "SpecificProxyFunction/onRadioChecked() called with: " +
                        "position = 【" + position + "】, cityBean = 【" + cityBean + "】, count = 【" + count + "】");

                Disposable disposable = Observable
                        .just(launchParam)
                        .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                        .map(new Function<Interceptor2.Request2, Integer>() {
                            @Override
                            public Integer apply(Interceptor2.Request2 request) throws Exception {
                                // Runs on the serial thread pool, so it is ordered with other
                                // serial proxy work.
                                GSUtil.notSpeedToSpeedKillGpAndPlayGame(request.getActivity().getApplicationContext());
                                //区服切换日志上报
                                long requestTs = System.currentTimeMillis();
                                String region = SharedPrefsHelper
                                        .open(launchParam.getActivity(), "sp_config_vpn_regin_id")
                                        .getString("sp_key_config_vpn_ip_and_port", "");
                                String failure = "发起切换";
                                BiUploadHelper.getInstance().reportSwitchNode(launchParam.getActivity(),
                                        "否", failure, null, null, 0,
                                        null, null, null, appInfo == null ? null : appInfo.appPackageName, null);
                                // Unlike the automatic path, no login or download area beans are
                                // passed here.
                                int result = ProxyConfigHelper.getInstance(launchParam.getActivity())
                                        .switchProxy(cityBean.getId(), true, null, null, appInfo.getAppPackageName());
                                SharedPrefsHelper.open(request.getActivity(), ".sp.common.disposable.flag.info")
                                        .putBoolean2("sp_common_disposable_key_specific_switch_proxy", true);
                                // Built with null app info, unlike the automatic path's report.
                                SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBean, null, result);
                                BiUploadHelper.getInstance().reportSwitchNode(launchParam.getActivity(), "是", "结束切换",
                                        switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                        (int) (System.currentTimeMillis() - requestTs),
                                        switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType,
                                        switchProxyInfo.pkg, region);
                                return result;
                            }
                        })
                        .map(new Function<Integer, ProxyUiEvent>() {
                            @Override
                            public ProxyUiEvent apply(Integer result) throws Exception {
                                LogUtil2.i("SpecificProxyFunction", "SpecificProxyFunction/apply() called with: " +
                                        "thread = 【" + Thread.currentThread() + "】, result = 【" + result + "】");
                                // Turns the switch result into a UI event carrying the chosen
                                // region with the toast enabled.
                                return new ProxyUiEvent()
                                        .select(launchParam.getActivity(), result)
                                        .select(launchParam.getActivity(), result)
                                        .setRegion(cityBean)
                                        .setToast(true);
                            }
                        })
                        .map(new Function<ProxyUiEvent, Runnable>() {
                            @Override
                            public Runnable apply(final ProxyUiEvent event) throws Exception {
                                return new Runnable() {
                                    @Override
                                    public void run() {
                                        // postValue lets the event be delivered to LiveData
                                        // observers on the main thread whatever thread runs this.
                                        LiveDataBus.getInstance().get(ProxyUiEvent.eventKey, ProxyUiEvent.class)
                                                .postValue(event);
                                    }
                                };
                            }
                        })
                        .subscribe(new Consumer<Runnable>() {
                            @Override
                            public void accept(Runnable postRun) throws Exception {
                                dispatch(postRun);
                            }

                            // Uses the same deferral rule as needSuspendUiEvent, but evaluates it
                            // again when the event is ready.
                            void dispatch(Runnable runnable) {
                                boolean flagV = AppConfig.isFlagV(launchParam.getActivity());
                                if (flagV && AccelerateManager.needAccelerate(launchParam.getActivity(), appInfo)) {
                                    AccelerateManager.getInstance().setCompletionCallback(runnable);
                                    return;
                                }
                                runnable.run();
                            }
                        }, new ErrorConsumer());
                launchParam.getViewModel().addDisposable(disposable);
                // The launch continues as soon as a node is picked, while the switch may still be
                // running.
                launchCallback.run();
            }
        });
    }

    /**
     * 是否属于限免降自由代理
     */
    public static boolean isLimitFreeProxy2(Context context, AppAreaBean appAreaBean) {
        // Returns true only when limitFree equals 1 and the common tier's s1 and s2 ids map to at
        // least one region id. A null bean, or limitFree of 0, gives false whatever nodes are
        // listed.
        boolean result = false;
        if (appAreaBean != null) {
            List<String> areaList = new ArrayList<>();
            if (appAreaBean.commonConfig != null) {
                if (!ListUtil.isEmpty(appAreaBean.commonConfig.s1)) {
                    areaList.addAll(appAreaBean.commonConfig.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.commonConfig.s2)) {
                    areaList.addAll(appAreaBean.commonConfig.s2);
                }
            }

            // The common ids are handed to the Google Play interceptor filter as an array to find
            // the matching known cities.
            String[] allSpecialProxy = areaList.toArray(new String[areaList.size()]);

            boolean proxyFree = false;
            if (appAreaBean != null) {
                proxyFree = appAreaBean.limitFree == 1;
            }
            LogUtil2.d("SpecificProxyFunction", String.format("isLimitFreeProxy/limitFree:%b", proxyFree));
            // Cities are matched first, then their region ids are looked up. An empty region map
            // means none of the ids are known locally.
            List<CityBean> specialNodes = GooglePlayInterceptor.filterCitiesByArea(context, allSpecialProxy);
            Map<Integer, String> regionIds = GSUtil.getRegionIdsByCities(context, specialNodes);
            if (!ListUtil.isEmpty(regionIds) && proxyFree) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isSpecificProxy(Context context, AppAreaBean appAreaBean) {
        // True when any of the four lists is non-empty: vip or common area ids, or vip or common
        // login nodes. A null bean gives false.
        boolean serverExists = false;
        if (appAreaBean != null) {
            List<String> areaList = new ArrayList<>();
            if (appAreaBean.vipConfig != null) {
                if (!ListUtil.isEmpty(appAreaBean.vipConfig.s1)) {
                    areaList.addAll(appAreaBean.vipConfig.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.vipConfig.s2)) {
                    areaList.addAll(appAreaBean.vipConfig.s2);
                }
            }
            if (appAreaBean.commonConfig != null) {
                if (!ListUtil.isEmpty(appAreaBean.commonConfig.s1)) {
                    areaList.addAll(appAreaBean.commonConfig.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.commonConfig.s2)) {
                    areaList.addAll(appAreaBean.commonConfig.s2);
                }
            }

            List<AppAreaBean.LoginNodeConfig> areaMapList = new ArrayList<>();
            if (appAreaBean.vipConfigLogin != null) {
                if (!ListUtil.isEmpty(appAreaBean.vipConfigLogin.s1)) {
                    areaMapList.addAll(appAreaBean.vipConfigLogin.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.vipConfigLogin.s2)) {
                    areaMapList.addAll(appAreaBean.vipConfigLogin.s2);
                }
            }
            if (appAreaBean.commonConfigLogin != null) {
                if (!ListUtil.isEmpty(appAreaBean.commonConfigLogin.s1)) {
                    areaMapList.addAll(appAreaBean.commonConfigLogin.s1);
                }
                if (!ListUtil.isEmpty(appAreaBean.commonConfigLogin.s2)) {
                    areaMapList.addAll(appAreaBean.commonConfigLogin.s2);
                }
            }

            LogUtil2.d("SpecificProxyFunction", "isSpecificProxy areaList size = " + areaList.size() + ", areaMapList size = " + areaMapList.size());
            // One non-empty list is enough; whether the ids exist as cities is not checked here.
            serverExists = !ListUtil.isEmpty(areaList) || !ListUtil.isEmpty(areaMapList);
        }
        return serverExists;
    }

    /**
     * 判断是否有特殊节点，并且是否需要选择
     *
     * @param appAreaBean
     * @return 是否需要选择VPN节点
     */
    public static boolean needUserChooseSpecificNode(Context context, AppAreaBean appAreaBean) {
        // A choice is needed only when some s2 login node names a server and the user has saved no
        // node for the package. A null bean gives false.
        boolean need = false;
        if (appAreaBean != null) {
            List<String> areaList = new ArrayList<>();
            boolean serverExists = hasServerNode(context, appAreaBean);
            if (serverExists) {
                // Reads the saved choice under appAreaBean.pkg, the same key that subscribe fills
                // from the extra data when it is empty.
                need = TextUtils.isEmpty(getUserSpecificProxyId(context, appAreaBean.pkg));
            }
            LogUtil2.d("SpecificProxyFunction", "needUserChooseSpecificNode serverExists = "
                    + serverExists + ", need = " + need);
        }
        LogUtil2.d("SpecificProxyFunction", "needUserChooseSpecificNode need = " + need);
        return need;
    }

    public static boolean hasServerNode(Context context, AppAreaBean appAreaBean) {
        // Only the s2 login lists are checked: VIP first, then common only if VIP had no server.
        // s1 nodes never count.
        boolean serverExists = false;
        if (appAreaBean != null) {
            List<String> areaList = new ArrayList<>();
            if (appAreaBean.vipConfigLogin != null &&
                    !ListUtil.isEmpty(appAreaBean.vipConfigLogin.s2)) {
                for (int i = 0; i < appAreaBean.vipConfigLogin.s2.size(); i++) {
                    if (!TextUtils.isEmpty(appAreaBean.vipConfigLogin.s2.get(i).server)) {
                        // The loop keeps going after a match, but the result stays true.
                        serverExists = true;
                    }
                }
            }
            if (!serverExists && appAreaBean.commonConfigLogin != null &&
                    !ListUtil.isEmpty(appAreaBean.commonConfigLogin.s2)) {
                for (int i = 0; i < appAreaBean.commonConfigLogin.s2.size(); i++) {
                    if (!TextUtils.isEmpty(appAreaBean.commonConfigLogin.s2.get(i).server)) {
                        serverExists = true;
                    }
                }
            }

            LogUtil2.d("SpecificProxyFunction", "needUserChooseSpecificNode proxy serverExists = " + serverExists);
        }
        LogUtil2.d("SpecificProxyFunction", "needUserChooseSpecificNode serverExists = " + serverExists);
        return serverExists;
    }

    /**
     * Saved choices live in the "last_app_bind_proxy" prefs, one per package, under the package
     * name plus a fixed suffix. A null context or empty package gives "".
     */
    public static String getUserSpecificProxyId(Context context, String pkg) {
        LogUtil2.d("SpecificProxyFunction", "getUserSpecificProxyId pkg = " + pkg + ", context = " + context);
        if (context == null || TextUtils.isEmpty(pkg)) {
            return "";
        }
        return SharedPrefsHelper.open(context, "last_app_bind_proxy")
                .getString(pkg + "_UserSpecificProxyId", "");
    }

    /**
     * A null context or empty package does nothing. A null or empty id is stored as "", which
     * getUserSpecificProxyId reads back as no choice.
     */
    public static void saveUserSpecificProxyId(Context context, String pkg, String proxyId) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        SharedPrefsHelper.open(context, "last_app_bind_proxy")
                .putString3(pkg + "_UserSpecificProxyId", TextUtils.isEmpty(proxyId) ? "" : proxyId);
    }


    /**
     * getSpecificCityId
     *
     * @param context Context
     * @param appEx AppExtraBean
     * @param appAreaBean AppAreaBean
     * @param currentCityId  String
     * @return SpecificCityResult
     */
    public static SpecificCityResult getSpecificCityId(Context context, AppExtraBean appEx, AppAreaBean appAreaBean, String currentCityId,
            boolean isVip) {
        // Repeats selectLimitProxy's node list logic without UI, broadcasts or switching. The only
        // side effects are clearing a stale saved choice and switching auto-connect-optimal on.
        SpecificCityResult result = new SpecificCityResult();
        final AppAreaBean.AreaConfig areaConfig;
        boolean vip;
        final AppAreaBean.LoginAreaConfig areaLoginConfig;
        // The VIP tier applies if either VipUtil says so or the caller passes isVip.
        if (VipUtil.isVipUser(context) || isVip) {
            vip = true;
            areaConfig = appAreaBean.vipConfig;
            areaLoginConfig = appAreaBean.vipConfigLogin;
        } else {
            vip = false;
            areaConfig = appAreaBean.commonConfig;
            areaLoginConfig = appAreaBean.commonConfigLogin;
        }

        int showOnlyIndex = GSUtil.getPreVpnRegionIndexShowOnly(context);
        String showOnlyCityId = showOnlyIndex >= 0 ? GSUtil.getRegionIdByIndex(context, showOnlyIndex) : "";
        boolean userChooseShowOnly = showOnlyIndex >= 0 && !TextUtils.isEmpty(showOnlyCityId);

        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) mCurrentCityId(%s), showOnlyIndex(%s), showOnlyCityId(%s)",
                Thread.currentThread().getName(), currentCityId, showOnlyIndex, showOnlyCityId));
        LoginAreaBean areaBean = JsonUtil.parseLoginAreaBean(appEx.getDArea());
        DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appEx.getXArea());
        String userChoosedSpecificId = getUserSpecificProxyId(context, appEx.getPackageName());
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) downloadAreaBean(%s)",
                Thread.currentThread().getName(), downloadAreaBean));
        LogUtil2.d("SpecificProxyFunction",
                String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) isSelectOptimalProxy(%s), userChooseShowOnly(%s), userChoosedSpecificId(%s)",
                        Thread.currentThread().getName(), GSUtil.isAutoConnectOptimalProxy(context), userChooseShowOnly, userChoosedSpecificId));
        // When this is true, the result keeps containCurrentId false and returns the passed-in
        // currentCityId unchanged.
        boolean tryShrinkToFitCurrentId = GSUtil.isAutoConnectOptimalProxy(context) && !userChooseShowOnly && TextUtils.isEmpty(userChoosedSpecificId);
        if (!tryShrinkToFitCurrentId) {
            List<String> areaList = new ArrayList<>();
            String defNodeId = null;
            if (areaLoginConfig != null && areaLoginConfig.s1 != null) {
                for (int i = 0; i < areaLoginConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s1.get(i);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        areaList.add(node.gameNode);
                        if (defNodeId == null) {
                            defNodeId = node.gameNode;
                        }
                    }
                }
            }
            if (areaLoginConfig != null && areaLoginConfig.s2 != null) {
                for (int i = 0; i < areaLoginConfig.s2.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s2.get(i);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        areaList.add(node.gameNode);
                    }
                }
            }
            // 已选择节点不在上面的列表中
            if (!TextUtils.isEmpty(userChoosedSpecificId) && !areaList.contains(userChoosedSpecificId)) {
                // Same prefix rescue as in selectLimitProxy: the part before the first underscore,
                // or the whole id when there is none or it comes first.
                int index = userChoosedSpecificId.indexOf("_");
                String cityId = userChoosedSpecificId;
                if (index > 0) {
                    cityId = userChoosedSpecificId.substring(0, index);
                }
                // 尝试查找一个同地区的节点
                AppAreaBean.LoginAreaConfig areaLoginConfig2 = null;
                if (vip) {
                    areaLoginConfig2 = appAreaBean.commonConfigLogin;
                } else {
                    areaLoginConfig2 = appAreaBean.vipConfigLogin;
                }
                if (areaLoginConfig2 != null && areaLoginConfig2.s1 != null) {
                    //1区
                    for (int i = 0; i < areaLoginConfig2.s1.size(); i++) {
                        AppAreaBean.LoginNodeConfig node = areaLoginConfig2.s1.get(i);
                        if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                            if (node.gameNode.startsWith(cityId)) {
                                userChoosedSpecificId = node.gameNode;
                                areaList.add(node.gameNode);
                            }
                            if (defNodeId == null) {
                                defNodeId = node.gameNode;
                            }
                        }
                    }
                }
                if (areaLoginConfig2 != null && areaLoginConfig2.s2 != null) {
                    //2区
                    for (int i = 0; i < areaLoginConfig2.s2.size(); i++) {
                        AppAreaBean.LoginNodeConfig node = areaLoginConfig2.s2.get(i);
                        if (node != null && !TextUtils.isEmpty(node.gameNode) && node.gameNode.startsWith(cityId)) {
                            userChoosedSpecificId = node.gameNode;
                            areaList.add(node.gameNode);
                            break;
                        }
                    }
                }
            }
            LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) areaList.size(%s), userChooseShowOnly(%s), userChoosedSpecificId(%s), areaList.contains(%s) ",
                    Thread.currentThread().getName(), areaList.size(), userChooseShowOnly, userChoosedSpecificId, areaList.contains(userChoosedSpecificId)));
            // A stale choice is cleared in preferences, but here the local variable keeps its
            // value.
            if (!TextUtils.isEmpty(userChoosedSpecificId) && areaList.contains(userChoosedSpecificId)) {
                areaList.clear();
                areaList.add(userChoosedSpecificId);
            } else if (!TextUtils.isEmpty(userChoosedSpecificId)) {
                saveUserSpecificProxyId(context, appAreaBean.pkg, "");
            }

            if (areaList.size() == 0) {
                if (areaConfig != null) {
                    if (areaConfig.s1 != null) {
                        areaList.addAll(areaConfig.s1);
                        if (areaConfig.s1.size() > 0) {
                            defNodeId = areaConfig.s1.get(0);
                        }
                    }
                    if (areaConfig.s2 != null) {
                        areaList.addAll(areaConfig.s2);
                    }
                }
            }

            boolean containCurrentId = areaList.contains(currentCityId);
            result.containCurrentId = containCurrentId;
            LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) mContainCurrentId(%s), mCurrentCityId(%s), areaLoginConfig(%s)",
                    Thread.currentThread().getName(), containCurrentId, currentCityId, areaLoginConfig));

            // The show-only id replaces the passed-in current id in the result, and the membership
            // flag is recomputed against it.
            if (userChooseShowOnly) {//用户选择了showOnly节点时，以showOnly节点为准
                containCurrentId = areaList.contains(showOnlyCityId);
                result.containCurrentId = containCurrentId;
                currentCityId = showOnlyCityId;
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) userChooseShowOnly(%s), mContainCurrentId(%s)",
                        Thread.currentThread().getName(), userChooseShowOnly, containCurrentId));
            }
            // The caller gets no default node id back; only the auto-connect setting changes here.
            if (!containCurrentId && !TextUtils.isEmpty(defNodeId)) {
                GSUtil.enableAutoConnectOptimalProxy(context);
                LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/getSpecificCityId:thread(%s) currentCityId(%s), s1(%s)",
                        Thread.currentThread().getName(), currentCityId, areaConfig != null ? areaConfig.s1 : null));
            }
        }

        // Either the caller's id or the show-only id, whichever the show-only rule left in place.
        result.cityId = currentCityId;
        LogUtil2.d("SpecificProxyFunction", String.format(
                "SpecificProxyFunction/getSpecificCityId:final thread(%s) currentCityId(%s), mContainCurrentId(%s), userChooseShowOnly(%s)",
                Thread.currentThread().getName(), currentCityId, result.containCurrentId, userChooseShowOnly));
        return result;
    }

    /**
     * 根据cityBean.getId()在特殊代理配置中查找登录节点地址，写入loginBean
     *
     * @param cityBean
     * @param loginBean
     * @param areaBean
     * @return
     */
    public static LoginAreaBean getLoginAreaBean(CityBean cityBean, LoginAreaBean loginBean, AppAreaBean areaBean) {
        // Mutates and returns the same loginBean. A null cityBean returns it untouched. When a
        // node matches, loginBean and its common or vip part must be non-null.
        if (cityBean == null) {
            return loginBean;
        }
        LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean run switchProxy loginBean:%s", loginBean));
        boolean found = false;
        // A node matches only when its gameNode equals the city id and its ipPort has a non-empty
        // ip, key and up and a port above 0.
        AppAreaBean.LoginAreaConfig loginAreaConfig = areaBean.commonConfigLogin;
        LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean run switchProxy common loginAreaConfig:%s", loginAreaConfig));
        if (loginAreaConfig != null) {
            if (loginAreaConfig.s1 != null) {
                for (int i = 0; i < loginAreaConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = loginAreaConfig.s1.get(i);
                    LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean common s1 node.gameNode:(%s), cityBean.getId(%s), equal = %s",
                            node.gameNode, cityBean.getId(), TextUtils.equals(node.gameNode, cityBean.getId())));
                    if (node != null && TextUtils.equals(node.gameNode, cityBean.getId()) && node.ipPort != null &&
                            !TextUtils.isEmpty(node.ipPort.ip) && node.ipPort.port > 0 &&
                            !TextUtils.isEmpty(node.ipPort.key) && !TextUtils.isEmpty(node.ipPort.up)) {
                        LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean found common s1 ipPort:(%s), cityBean.getId(%s)",
                                node.ipPort, cityBean.getId()));
                        // The port is stored as text; for example, 443 becomes "443".
                        loginBean.common.id = node.ipPort.id;
                        loginBean.common.ip = node.ipPort.ip;
                        loginBean.common.port = String.valueOf(node.ipPort.port);
                        loginBean.common.key = node.ipPort.key;
                        loginBean.common.up = node.ipPort.up;
                        found = true;
                        LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean found common s1 ip:(%s), port(%s)",
                                loginBean.vip.ip, loginBean.vip.port));
                        break;
                    }
                }
            }
            // s2 is searched only when s1 had no complete match.
            if (!found && loginAreaConfig.s2 != null) {
                for (int i = 0; i < loginAreaConfig.s2.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = loginAreaConfig.s2.get(i);
                    LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean common s2 node.gameNode:(%s), cityBean.getId(%s)",
                            node.gameNode, cityBean.getId()));
                    if (node != null && TextUtils.equals(node.gameNode, cityBean.getId()) && node.ipPort != null &&
                            !TextUtils.isEmpty(node.ipPort.ip) && node.ipPort.port > 0 &&
                            !TextUtils.isEmpty(node.ipPort.key) && !TextUtils.isEmpty(node.ipPort.up)) {
                        loginBean.common.id = node.ipPort.id;
                        loginBean.common.ip = node.ipPort.ip;
                        loginBean.common.port = String.valueOf(node.ipPort.port);
                        loginBean.common.key = node.ipPort.key;
                        loginBean.common.up = node.ipPort.up;
                        break;
                    }
                }
            }
        }
        // The VIP tier is searched on its own after the common tier, so one call can fill both the
        // common and vip parts for the same city id.
        found = false;
        loginAreaConfig = areaBean.vipConfigLogin;
        LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean run switchProxy vip loginAreaConfig:%s", loginAreaConfig));
        if (loginAreaConfig != null) {
            if (loginAreaConfig.s1 != null) {
                for (int i = 0; i < loginAreaConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = loginAreaConfig.s1.get(i);
                    LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean vip s1 node.gameNode:(%s), cityBean.getId(%s)",
                            node.gameNode, cityBean.getId()));
                    if (node != null && TextUtils.equals(node.gameNode, cityBean.getId()) && node.ipPort != null &&
                            !TextUtils.isEmpty(node.ipPort.ip) && node.ipPort.port > 0 &&
                            !TextUtils.isEmpty(node.ipPort.key) && !TextUtils.isEmpty(node.ipPort.up)) {
                        loginBean.vip.id = node.ipPort.id;
                        loginBean.vip.ip = node.ipPort.ip;
                        loginBean.vip.port = String.valueOf(node.ipPort.port);
                        loginBean.vip.key = node.ipPort.key;
                        loginBean.vip.up = node.ipPort.up;
                        found = true;
                        break;
                    }
                }
            }
            // As with the common tier, s2 is searched only when s1 found nothing.
            if (!found && loginAreaConfig.s2 != null) {
                for (int i = 0; i < loginAreaConfig.s2.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = loginAreaConfig.s2.get(i);
                    LogUtil2.i("SpecificProxyFunction", String.format("getLoginAreaBean vip s2 node.gameNode:(%s), cityBean.getId(%s)",
                            node.gameNode, cityBean.getId()));
                    if (node != null && TextUtils.equals(node.gameNode, cityBean.getId()) && node.ipPort != null &&
                            !TextUtils.isEmpty(node.ipPort.ip) && node.ipPort.port > 0 &&
                            !TextUtils.isEmpty(node.ipPort.key) && !TextUtils.isEmpty(node.ipPort.up)) {
                        loginBean.vip.id = node.ipPort.id;
                        loginBean.vip.ip = node.ipPort.ip;
                        loginBean.vip.port = String.valueOf(node.ipPort.port);
                        loginBean.vip.key = node.ipPort.key;
                        loginBean.vip.up = node.ipPort.up;
                        break;
                    }
                }
            }
        }
        return loginBean;
    }

    /**
     * Turns the selection state into a concrete CityBean. The current id is used if it is among
     * the candidates; otherwise a saved choice, login nodes, or plain area nodes are tried in
     * turn. A fallback keeps a suffixed copy of the current id, and the result may be null.
     */
    public static CityBean prepareSpecialAreaCityBean(Context context, AppAreaBean appAreaBean,
            boolean containCurrentId, String currentCityId, boolean isVip) {
        LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/prepareSpecialAreaCityBean:thread(%s), containCurrentId(%s), currentCityId(%s)",
                Thread.currentThread().getName(), containCurrentId, currentCityId));
        final AppAreaBean.AreaConfig areaConfig;
        boolean vip;
        final AppAreaBean.LoginAreaConfig areaLoginConfig;
        // The tier is VIP if VipUtil says so or isVip is passed.
        if (VipUtil.isVipUser(context) || isVip) {
            vip = true;
            areaConfig = appAreaBean.vipConfig;
            areaLoginConfig = appAreaBean.vipConfigLogin;
        } else {
            vip = false;
            areaConfig = appAreaBean.commonConfig;
            areaLoginConfig = appAreaBean.commonConfigLogin;
        }
        List<String> area = new ArrayList<>();
        LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean containCurrentId = " + containCurrentId
                + ", currentCityId = " + currentCityId + ", vip = " + vip);
        List<String> defArea = null;
        // When the current id is among the candidates it is the only one tried.
        if (containCurrentId) {
            area.add(currentCityId);
        } else {
            String userChoosedSpecificId = getUserSpecificProxyId(context, appAreaBean.pkg);
            LogUtil2.d("SpecificProxyFunction", String.format("SpecificProxyFunction/prepareSpecialAreaCityBean:thread(%s), userChoosedSpecificId(%s), currentCityId(%s)",
                    Thread.currentThread().getName(), userChoosedSpecificId, currentCityId));
            boolean foundValid = false;
            String validId = "";
            String cityId = "";
            int index = 0;
            // The prefix is taken only when an underscore sits after the first character.
            // Otherwise cityId stays empty and the saved choice never matches here.
            if (!TextUtils.isEmpty(userChoosedSpecificId)) {
                index = userChoosedSpecificId.indexOf("_");
            }
            if (index > 0) {
                cityId = userChoosedSpecificId.substring(0, index);
            }
            // Collects every tier login node, s1 then s2, while noting the first one that starts
            // with the saved choice's prefix.
            if (areaLoginConfig != null && areaLoginConfig.s1 != null) {
                for (int i = 0; i < areaLoginConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s1.get(i);
                    LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean s1 loginNode = " + node);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        area.add(node.gameNode);
                        if (!foundValid && !TextUtils.isEmpty(userChoosedSpecificId) && !TextUtils.isEmpty(cityId) && node.gameNode.startsWith(cityId)) {
                            foundValid = true;
                            validId = node.gameNode;
                        }
                    }
                }
            }
            if (areaLoginConfig != null && areaLoginConfig.s2 != null) {
                for (int i = 0; i < areaLoginConfig.s2.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = areaLoginConfig.s2.get(i);
                    LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean s2 loginNode = " + node);
                    if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                        area.add(node.gameNode);
                        if (!foundValid && !TextUtils.isEmpty(userChoosedSpecificId) && !TextUtils.isEmpty(cityId) && node.gameNode.startsWith(cityId)) {
                            foundValid = true;
                            validId = node.gameNode;
                        }
                    }
                }
            }

            LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean found = " + foundValid + ", foundId = " + validId);
            // A node matching the saved choice replaces the whole list.
            if (foundValid) {
                area.clear();
                area.add(validId);
            }

            // With no login nodes, the mode decides the fallback. Auto-connect-optimal uses s1 and
            // records it as the default list; otherwise s2 is used.
            if (area.size() == 0) {
                if (GSUtil.isAutoConnectOptimalProxy(context)) {
                    if (areaLoginConfig != null && areaLoginConfig.s1 != null) {
                        for (int i = 0; i < areaLoginConfig.s1.size(); i++) {
                            AppAreaBean.LoginNodeConfig node = areaLoginConfig.s1.get(i);
                            if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                                area.add(node.gameNode);
                            }
                        }
                    }
                    if (area.size() <= 0) {
                        if (areaConfig != null && areaConfig.s1 != null) {
                            area.addAll(areaConfig.s1);
                        }
                    }
                    // defArea shares this list, so the later fallback does not rebuild it.
                    defArea = area;
                } else {
                    if (areaLoginConfig != null && areaLoginConfig.s2 != null) {
                        for (int i = 0; i < areaLoginConfig.s2.size(); i++) {
                            AppAreaBean.LoginNodeConfig node = areaLoginConfig.s2.get(i);
                            if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                                area.add(node.gameNode);
                            }
                        }
                    }
                    if (area.size() <= 0) {
                        if (areaConfig != null && areaConfig.s2 != null) {
                            area.addAll(areaConfig.s2);
                        }
                    }
                }
            }
        }

        LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean final area = " + area + ", area.size() = " + area.size());
        // Last resort: keep the current region but change its tier suffix to "1" for VIP or "0"
        // for others when that variant exists. For example, "abc_0" for a VIP becomes "abc_1" if a
        // city "abc_1" is known; otherwise "abc_0" is kept.
        if (area.size() == 0) {
            String newVipCityId = "0";
            LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean final check currentCityId = " + currentCityId + ", vip = " + vip);
            if (currentCityId != null) {
                if (vip) {
                    newVipCityId = "1";
                }
                String addCityId = currentCityId;
                int index = currentCityId.indexOf("_");
                // The underscore must be neither first nor last, so both parts are non-empty.
                if (index > 0 && index < currentCityId.length() -1) {
                    String originVipCityId = currentCityId.substring(index + 1);
                    String originCityId = currentCityId.substring(0, index);
                    LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean check cityStr = " + originCityId
                            + ",areaType = " + originVipCityId + ", userType = " + newVipCityId
                            + ",currentCityId = " + currentCityId + ", vip = " + vip);
                    if (!TextUtils.equals(originVipCityId, newVipCityId)
                            && GSUtil.getCityBeanById(context, originCityId + "_" + newVipCityId) != null) {
                        addCityId = originCityId + "_" + newVipCityId;
                    }
                }
                LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean add cityId = " + addCityId
                        + ",currentCityId = " + currentCityId + ", vip = " + vip);
                area.add(addCityId);
            }
        }

        if (area.size() > 0) {
            // First try a candidate that has load targets. If none has, fall back to the first
            // known city from the default s1 list, without the load-target check.
            CityBean cityBean = getSuitCityBean(context, area);
            if (cityBean == null) {
                LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean lose suitable city");
                // 查找失败，尝试s1节点
                if (defArea == null) {
                    defArea = new ArrayList<>();
                    if (areaLoginConfig != null && areaLoginConfig.s1 != null) {
                        for (int i = 0; i < areaLoginConfig.s1.size(); i++) {
                            AppAreaBean.LoginNodeConfig node = areaLoginConfig.s1.get(i);
                            if (node != null && !TextUtils.isEmpty(node.gameNode)) {
                                defArea.add(node.gameNode);
                            }
                        }
                    }
                    if (defArea.size() <= 0) {
                        if (areaConfig != null && areaConfig.s1 != null) {
                            defArea.addAll(areaConfig.s1);
                        }
                    }
                }
                if (!ListUtil.isEmpty(defArea)) {
                    List<CityBean> cityBeanLists = GSUtil.filterCityBeans(context, defArea);
                    LogUtil2.d("SpecificProxyFunction", "prepareSpecialAreaCityBean cityBeanLists:" + cityBeanLists);
                    if (!ListUtil.isEmpty(cityBeanLists)) {
                        cityBean = cityBeanLists.get(0);
                    }
                }
            }
            return cityBean;
        } else {
            // Reached only when the list is still empty, which happens when currentCityId is null.
            Log.e("SpecificProxyFunction", "prepareSpecialAreaCityBean area not found");
        }
        return null;
    }

    /**
     * Returns the first city, in filterCityBeans order, whose id has a non-empty entry in
     * ProxyConfig's load targets. Returns null for an empty list, no load-target map, or no match.
     */
    private static CityBean getSuitCityBean(Context context, List<String> area) {
        LogUtil2.d("SpecificProxyFunction", "getSuitCityBean/area:" + area);
        if (!ListUtil.isEmpty(area)) {
            List<CityBean> cityBeanLists = GSUtil.filterCityBeans(context, area);
            for (CityBean cityBean : cityBeanLists) {
                LogUtil2.d("SpecificProxyFunction", "getSuitCityBean/connect cityBean:" + cityBean);
                if (ProxyConfig.getInstance().getLoadTargets() != null &&
                        /**
                         * 获取到区域对应的城市
                         */
                        !ListUtil.isEmpty(ProxyConfig.getInstance().getLoadTargets().get(cityBean.getId()))) {
                    return cityBean;
                }
            }
        }
        return null;
    }

    /**
     * Holds getSpecificCityId's outcome. containCurrentId stays false when the list was not built.
     */
    public static class SpecificCityResult {
        public boolean containCurrentId;
        /**
         * The id that was checked: the caller's current id or, when chosen, the show-only id.
         */
        public String cityId;
    }
}
