/*
 * Runs the main screen's startup work in the background and handles its real-name, VIP notice and
 * friend-pay requests. initData() waits two seconds, then posts a chain of tasks to one private
 * looper thread: server time sync, a one-time preference cleanup, proxy and ACL configuration, a
 * new-year rid upload, a service start and a store bubble check. Results leave through view
 * callbacks, a package-scoped broadcast carrying a state code, RxBus events and SharedPreferences.
 * setContext() must run before any of this, because every path uses the context field. refresh()
 * quits the looper and clears the view, ending all queued work.
 */
package com.galtenor.kxqp.gs.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.payment.PaymentManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.acc.AccGameManager;
import com.galtenor.kxqp.gs.acl.AclConfigManager;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.FriendsPayResult;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.bean.VipNotice;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.StorePopupBubbleInfo;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearHelper;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.user.account.binding.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter implements MainContract.PresenterView {

    /**
     * Receives results for the screen; the constructor sets it and refresh() clears it to null.
     */
    private MainContract.LoadCallback view;
    /**
     * Posts to one background looper thread, so every task posted here runs one at a time in
     * posting order; once refresh() quits the looper, later posts do nothing.
     */
    private Handler handler;
    /**
     * Not set by the constructor; setContext() must be called before initData()'s delayed tasks or
     * any dialog method runs. Several paths cast it to Activity, FragmentActivity or
     * LifecycleOwner, so it must be a screen of those types.
     */
    private Context context;

    public MainPresenter(MainContract.LoadCallback view) {
        this.view = view;
        // Starts a dedicated thread at background priority whose looper backs handler; it lives
        // until refresh() quits that looper.
        HandlerThread handlerThread = new HandlerThread("GSMainPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {
        // Waits 2000 ms on the main thread, so no startup work begins during the first two seconds
        // after initData().
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                runStartupTasks();
            }
        }, 2000);
    }

    private void runStartupTasks() {
        // Tasks here run in order on the handler thread. initProcessConfig() and
        // uploadNewYearBindRid() post their own runnables to the same handler, so those run only
        // after this runnable finishes, including the store bubble request. The time sync and the
        // preference cleanup run first, inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncSystemTime();
                clearRegisterInfo();
                initProcessConfig();
                VipUtil.readPackageInfo2(context);
                final String pkg = context.getPackageName();
                uploadNewYearBindRid(context);
                try {
                    // Starts SmtServService with an action built from the package name; a failure
                    // to start is only printed, and the remaining steps still run.
                    Intent service = new Intent(context, SmtServService.class);
                    service.setAction(pkg + ".check.black.list.game");
                    context.startService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //刷新商店更新气泡
                refreshStoreUpdateBubble();
            }
        });

        //校验Application类，不符时结束进程
        try {
            // Runs on the calling thread, not the handler. If the application object's class name
            // or its direct superclass name differs from the expected pair, the process kills
            // itself from the thread pool; any exception in the check is swallowed and the process
            // keeps running.
            Context application = context.getApplicationContext();
            String className = application.getClass().getName();
            String superClassName = application.getClass().getSuperclass().getName();
            if (!TextUtils.equals(className, "com.galtenor.kxqp.KXQPApplication")
                    || !TextUtils.equals(superClassName, "android.app.Application")) {
                ThreadPool.queue(new Runnable() {
                    @Override
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化系统时间
     */
    private void syncSystemTime() {
        URLConnection urlConnection = null;
        try {
            Log.d("GSMainPresenter", "initSystemTime start");
            // Only the response's Date header is used: getDate() returns it in milliseconds since
            // the epoch, or 0 when the header is absent, and that value is stored as the reference
            // time.
            URL url = new URL(ServerUrls.DEFAULT_API_HOST);
            urlConnection = url.openConnection();
            urlConnection.connect();
            long time = urlConnection.getDate();
            Log.d("GSMainPresenter", "initSystemTime time : " + time);
            TimeUtil.setSystemTime(context, time);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GSMainPresenter", "initSystemTime start e:" + e.getMessage());
            // Any failure, such as no network or a timeout, clears the stored time instead of
            // keeping an old one.
            TimeUtil.clearSystemTime(context);
        } finally {
            // Only HTTP connections can be disconnected; other URLConnection types are left as
            // they are.
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
    }

    /**
     * Works only while the sp_clear_register_info_ flag is unset. It removes reg_proxy_config if
     * the version stored under statistics_version is older than the APK version code, and then
     * sets the flag either way. For example, a stored 0 against version 120 removes the entry, and
     * every later call does nothing.
     */
    private void clearRegisterInfo() {
        //clear old sp data for one time
        int versionCodeTwo = SharedPrefsHelper.open(context, "hello").getInt("statistics_version", 0);
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_config");
        Boolean clearUpgradSp = sharedPrefsHelper.getBoolean("sp_clear_register_info_", false);
        if (!clearUpgradSp) {
            if (versionCodeTwo < GameUtil.getApkVersionCode(context)) {
                sharedPrefsHelper.remove("reg_proxy_config");
            }
            sharedPrefsHelper.putBoolean("sp_clear_register_info_", true);
        }
    }

    /**
     * 刷新商店tab小红点气泡
     */
    private void refreshStoreUpdateBubble() {
        // The request is made only when both switches are on. Any exception from the request or
        // from parsing is caught and only printed.
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        boolean switchEnable = switchConfig.isSwitcherEnabled() && switchConfig.isComplianceStoreTabEnabled();
        if (context != null && switchEnable) {
            RepositoryExecutor executor = new RepositoryExecutor(context);
            RequestParams params = RequestParams.create(context);
            try {
                // Blocks the handler thread on the request; the parser turns the body into
                // ResponseData<StorePopupBubbleInfo> with Gson.
                ResponseData<StorePopupBubbleInfo> responseData = executor.execute(params.toString(), "https://api.appserver.example/v1/goneload/getuserdefined", new ResponseParser<StorePopupBubbleInfo>() {

                    @Override
                    public ResponseData<StorePopupBubbleInfo> parse(String content) {
                        Gson gson = new Gson();
                        return gson.fromJson(content, new TypeToken<ResponseData<StorePopupBubbleInfo>>() {
                        }.getType());
                    }
                });

                if (responseData != null) {
                    LogUtil2.debug("GSMainPresenter", "refreshStoreUpdate: responseData:" + responseData.toString());
                    //根据接口返回情况，决策是否显示小红点
                    StorePopupBubbleInfo bubbleInfo = responseData.data;
                    int currentItemCount = bubbleInfo.count;
                    // The previous count is read before the new count is saved below, so the
                    // comparison uses the value from the last successful response.
                    int lastItemCount = SharedPrefsHelper.open(context, "sp_key_last_store_item_count").getInt("sp_key_last_store_item_count", 0);
                    long lastShowBubbleTime = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_last_time_show_store_update_bubble", 0L);
                    long showInterval = System.currentTimeMillis() - lastShowBubbleTime;
                    LogUtil2.debug("GSMainPresenter", "refreshStoreUpdate: showInterval:" + showInterval);
                    // The current count is saved on every response, whether or not the bubble is
                    // shown, so it becomes the baseline for the next check.
                    SharedPrefsHelper.open(context, "sp_key_last_store_item_count").putInt("sp_key_last_store_item_count", currentItemCount);
                    // 1.当前的数量 > 上一次的数量
                    // 2.上一次的数量>0
                    // 3.接口允许显示气泡
                    // 4.距离上次显示气泡已经过去三天
                    if (currentItemCount > lastItemCount && lastItemCount > 0 && bubbleInfo.isshow == 1 && showInterval > 259200000L) {
                        // The view callback and the timestamp update happen on the main thread.
                        // The time is recorded only when a view is still attached, so a released
                        // view leaves the three-day window unchanged.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.onComplete();
                                    SharedPrefsHelper.open(context, "sp_config").putLong("sp_key_last_time_show_store_update_bubble", System.currentTimeMillis());
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 首次进入后在handler中绑定新年渠道用户
     */
    private void uploadNewYearBindRid(final Context context) {
        // All three guards must pass before anything is posted: the feature is on, this is the
        // new-year channel, and the rid has not been uploaded yet.
        if (!NewYearHelper.isNewYearEnabled(context)) {
            return;
        }
        if (!NewYearHelper.isNewYearChannel(context)) {
            return;
        }
        if (NewYearHelper.isFriendRidUploaded(context)) {
            return;
        }
        // Posted again to the handler, so it runs after the current startup runnable finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //获取新年分享链接中携带的用户id
                String sharedJsonInfo = SharedPrefsHelper.open(context, "sharePackageInfo").getString("sharedJsonInfo", "");
                LogUtil2.debug("GSMainPresenter", "uploadNewYearBindRid read apk jsonInfo:" + sharedJsonInfo);
                int newYearBindRid = 0;
                if (!StringUtils.isEmpty(sharedJsonInfo)) {
                    // The stored string is decrypted and then parsed as JSON. optInt yields 0 when
                    // NYShareUserId is missing, and a parse failure also leaves 0; either way the
                    // upload is skipped.
                    String decryptedSharedInfo = VipUtil.decryptInfo(sharedJsonInfo);
                    try {
                        JSONObject jsonObject = new JSONObject(decryptedSharedInfo);
                        newYearBindRid = jsonObject.optInt("NYShareUserId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil2.debug("GSMainPresenter", "uploadNewYearBindRid newYearBindRid:" + newYearBindRid);
                if (newYearBindRid > 0) {
                    JSONObject json = new JSONObject();
                    GameUtil intance = GameUtil.getIntance();
                    // Initialises the rid before reading it, so uqid carries this device's value.
                    intance.initRid(context);
                    String rechargeID = intance.getRid(context);
                    ResponseCallExecutor executor = new ResponseCallExecutor<>(context);
                    try {
                        json.put("NYShareUserId", newYearBindRid);
                        json.put("uqid", rechargeID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sends NYShareUserId and uqid synchronously on the handler thread through a
                    // passport API created for this call.
                    executor.setCall(ApiManager.getInstance().createPassportApi(context, 15 * 1000, 15 * 1000, "https://api.appserver.example/").bindNewYearRid(json));
                    com.galtenor.kxqp.gs.appstore.model.ResponseData responseData = executor.execute2();
                    LogUtil2.debug("GSMainPresenter", "uploadNewYearBindRid responseData: " + responseData);
                    // Success needs both code 0 and a non-null data field. Only then is package
                    // info entry 4 removed and the upload flag written; a failed request writes
                    // nothing.
                    if (responseData.data != null && responseData.code == 0) {
                        VipUtil.removePackageInfo2(MainPresenter.this.context, 4);
                        //记录用户已经上传了自己的ridUnique
                        SharedPrefsHelper.open(context, "sharePackageInfo").putBoolean("sp_key_newyear_action_friend_rid_upload", true);
                    }
                }
            }
        });
    }

    private void initProcessConfig() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("GSMainPresenter", String.format("GSMainPresenter/initProcessConfig run:thread(%s)", Thread.currentThread().getName()));
                // With the A/B config disabled, the full city and proxy refresh runs here;
                // otherwise AccGameManager refreshes the proxy state instead. The domain ACL
                // config loads in both cases, after the proxy step.
                if (!AbTestConfig.isEnabled()) {
                    initProxyConfig(context);
                } else {
                    AccGameManager.INSTANCE.refreshProxyState(context);
                }
                initGameDomainConfig(context);
            }
        });
    }


    private void initGameDomainConfig(Context context) {
        Log.d("GSMainPresenter", String.format("GSMainPresenter/initGameDomainConfig:thread(%s)", Thread.currentThread().getName()));
        // An empty result skips the whole method. Malformed JSON is caught and printed, and writes
        // already made stay in place.
        String specialIpList = GSUtil.fetchSpecialIpList(context);
        if (!TextUtils.isEmpty(specialIpList)) {
            try {
                JSONArray bypassList = null;
                JSONArray dlList = null;
                JSONArray siList = null;
                JSONObject dataJsonO = new JSONObject(specialIpList).optJSONObject("data");
                if (dataJsonO != null) {
                    JSONObject gameJsonO = dataJsonO.optJSONObject("game");
                    if (gameJsonO != null) {
                        // Each list is read with optJSONArray, so a missing key passes null to
                        // writeGlobalAcl instead of failing.
                        bypassList = gameJsonO.optJSONArray("bypass_list");
                        dlList = gameJsonO.optJSONArray("dl_list");
                        siList = gameJsonO.optJSONArray("si_list");
                        AclConfigManager.getInstance().writeGlobalAcl(bypassList, dlList, siList, context);
                    }

                    JSONObject specialJsonO = dataJsonO.optJSONObject("special");
                    if (specialJsonO != null) {
                        // The vending flag is written only when a special object exists. If flag
                        // is present, a negative value writes nothing, 1 stores 1 and passes
                        // false, and any other non-negative value such as 0 stores that value and
                        // passes true. If flag is absent, 1 and false are used, the same as flag
                        // 1.
                        if (specialJsonO.has("flag")) {
                            int flag = specialJsonO.optInt("flag");
                            if (flag > -1) {
                                //写入vending的dl标志
                                SharedPrefsHelper.open(context, "sp_movies_pre_setting").putInt("sp_key_write_dl_flag_for_vending", flag);
                                // The mask is 1L << 47, a single bit at position 47; the last
                                // argument equals flag != 1.
                                GameLibManager.getInstance().setLibFlag(0, "com.android.vending", 1L << 47, flag == 1 ? false : true);
                            }
                        } else {
                            //写入vending的dl标志
                            SharedPrefsHelper.open(context, "sp_movies_pre_setting").putInt("sp_key_write_dl_flag_for_vending", 1);
                            GameLibManager.getInstance().setLibFlag(0, "com.android.vending", 1L << 47, false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initProxyConfig(Context context) {
        Log.d("GSMainPresenter", String.format("GSMainPresenter/initProxyConfig:thread(%s)", Thread.currentThread().getName()));
        SharedPrefsHelper sharedPrefsHelperTotal = SharedPrefsHelper.open(context, "sp_total_info");
        String city = "";
        try {
            long timeOutRecord = sharedPrefsHelperTotal.getLong("sp_city_list_time_out", 0L);
            long currTime = System.currentTimeMillis();
            int lastRecordVersionCode = sharedPrefsHelperTotal.getInt("markVipFlowVersion", 0);
            int currVersionCode = FlowManager.getAppVersionCode(this.context);
            boolean forceUpdate = currVersionCode > lastRecordVersionCode;
            SharedPrefsHelper sharedPrefsHelperCity = SharedPrefsHelper.open(context, "sp_city_config");
            // A fetch is triggered by a missing timestamp, a gap of more than 100 ms, or an app
            // version newer than markVipFlowVersion. Because the gap is only 100 ms, any earlier
            // run more than a tenth of a second ago refetches.
            if (timeOutRecord == 0 || currTime - timeOutRecord > 100 || forceUpdate) {
                city = GSUtil.fetchCityList(context);
                // The cache, timestamp and version are updated only for a non-empty result, so a
                // failed fetch leaves the old list and record untouched.
                if (!TextUtils.isEmpty(city)) {
                    LogUtil2.debug("GSMainPresenter", "----city" + city);
                    sharedPrefsHelperCity.putString("sp_city_config", city);
                    sharedPrefsHelperTotal.putLong("sp_city_list_time_out", System.currentTimeMillis());
                    //记录当前的VersionCode
                    sharedPrefsHelperTotal.putInt("markVipFlowVersion", currVersionCode);
                    RxBus.getInstance().post("com.galtenor.kxqp.gs.dialog.refresh_city_list_action");
                }
            }
            // Falls back to the cached list when the fetch was skipped or returned nothing. An
            // exception leaves city as it was, possibly empty.
            if (TextUtils.isEmpty(city)) {
                city = sharedPrefsHelperCity.getString("sp_city_config", "");
            }
        } catch (Exception ignored) { ignored.getMessage(); }
        // Called even with an empty city, so the refresh broadcast still goes out.
        getProxyConfig(city, context);
    }

    private void getProxyConfig(String city, Context context) {
        Log.d("GSMainPresenter", String.format("GSMainPresenter/getProxyConfig:thread(%s) city(%s)", Thread.currentThread().getName(), city));
        // This is the broadcast's state extra. -3 means no network; 0 is used for an empty city,
        // an empty list or no config; otherwise it comes from ProxyConfigHelper.refreshConfig.
        int state = 0;
        Intent dataContent = new Intent(context.getPackageName() + ".refresh.proxy.interface");
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            state = -3;
            dataContent.putExtra("state", state);
        } else if (!TextUtils.isEmpty(city)) {
            try {
                GSUtil.fetchServiceProviderIp();
                List<CityBean> cityList = JsonUtil.parseCityBeans(city, true);
                if (cityList.size() > 0) {
                    // Each city gets region id 1 and its own id as country code, paired by index.
                    // For example, two cities give regionids [1, 1] and ccodes [id0, id1].
                    int[] regionids = new int[cityList.size()];
                    String[] ccodes = new String[cityList.size()];
                    for (int index = 0; index < cityList.size(); index++) {
                        regionids[index] = 1;
                        ccodes[index] = cityList.get(index).getId();
                    }
                    String proxyConfigTemp = GSUtil.fetchProxyConfig(regionids, ccodes, context);
                    // When the fetch returns nothing, the encrypted copy saved under sp_config on
                    // an earlier run is decrypted and used instead.
                    if (TextUtils.isEmpty(proxyConfigTemp)) {
                        SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_config");
                        String proxyConfigRecord = spHelper.getString("sp_config", "");
                        if (!TextUtils.isEmpty(proxyConfigRecord)) {
                            proxyConfigTemp = AesUtil.decryptStringWithKey(proxyConfigRecord, "REPLACE_WITH_KEY");
                        }
                    }
                    Log.d("GSMainPresenter", String.format("GSMainPresenter/getProxyConfig:thread(%s) config(%s)", Thread.currentThread().getName(), proxyConfigTemp));
                    if (!TextUtils.isEmpty(proxyConfigTemp)) {
                        //加速延时检测服务
                        ProxyDelayService.startLocalProxyDelayCheck(this.context);

                        long staticStartTime = System.currentTimeMillis();
                        long startTime = System.currentTimeMillis();

                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(this.context, "sp_config_vpn_regin_id");
                        String spIps = sharedPrefsHelper.getString("sp_key_config_vpn_ip_and_port", "");
                        // Each refreshConfig call is bracketed by a start report and an end
                        // report. The end report carries success, failure reason, node details,
                        // the stored IP string and the milliseconds elapsed since startTime.
                        BiUploadHelper.getInstance().reportSwitchNode(this.context, "是", "发起切换",
                                null, null, 0, null, null, null, null, null);
                        InterceptorChain.Response2 response = ProxyConfigHelper.refreshConfig(context, proxyConfigTemp, false);
                        if (response != null) {
                            state = response.getState();
                            SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(response.getGameConfigBean(), null, response.getState());
                            BiUploadHelper.getInstance().reportSwitchNode(this.context, "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason, (int) (System.currentTimeMillis() - startTime), switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, spIps);
                        }
                        LogUtil2.debug("GSMainPresenter", "getProxyConfig state " + state + " needProxy: true");
                        // A state of 0 after the first refresh decrypts the stored sp_config
                        // record and applies it in a second refresh, whose state replaces the
                        // first. A non-zero state instead stores the fetched config encrypted for
                        // later runs. If nothing is stored, getString returns the fetched config
                        // as its default.
                        if (state == 0) {
                            String proxyConfigRecord = SharedPrefsHelper.open(context, "sp_config").getString("sp_config", proxyConfigTemp);
                            proxyConfigRecord = AesUtil.decryptStringWithKey(proxyConfigRecord, "REPLACE_WITH_KEY");
                            LogUtil2.debug("GSMainPresenter", "decryptFromBase64: " + proxyConfigRecord);
                            startTime = System.currentTimeMillis();
                            BiUploadHelper.getInstance().reportSwitchNode(this.context, "是", "发起切换",
                                    null, null, 0, null, null, null, null, null);
                            InterceptorChain.Response2 response2 = ProxyConfigHelper.refreshConfig(context, proxyConfigRecord, false);
                            if (response2 != null) {
                                state = response2.getState();
                                SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(response2.getGameConfigBean(), null, response2.getState());
                                BiUploadHelper.getInstance().reportSwitchNode(this.context, "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason, (int) (System.currentTimeMillis() - startTime), switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, spIps);
                            }
                        } else {
                            //加密存储字符串数据
                            String encryptStr = AesUtil.encryptString(proxyConfigTemp);
                            SharedPrefsHelper.open(context, "sp_config").putString("sp_config", encryptStr);
                        }

                        dataContent.putExtra("state", state);

                        // Pads the work to at least 500 ms from staticStartTime. For example, 320
                        // ms elapsed sleeps 180 ms on the handler thread.
                        long endTime = System.currentTimeMillis() - staticStartTime;
                        //至少耗时500ms
                        if (endTime < 500) {
                            Thread.sleep(500 - endTime);
                        }
                    } else {
                        // A config still empty after the fallback reports state 0 without touching
                        // the proxy.
                        dataContent.putExtra("state", 0);
                    }
                } else {
                    state = 0;
                    dataContent.putExtra("state", state);
                }
            } catch (Exception exception) {
                // An exception inside this branch can leave the intent without a state extra, but
                // the intent is still broadcast below.
                exception.printStackTrace();
            }
        } else {
            state = 0;
            dataContent.putExtra("state", state);
        }
        Log.d("GSMainPresenter", "getProxyConfig");
        // Sent on every path through this method, with the action built from the package name.
        context.sendBroadcast(dataContent);
    }

    @Override
    public void refresh() {
        // Quitting the looper drops pending tasks and makes later posts do nothing, so any startup
        // steps not yet run are abandoned. The view is then released.
        handler.getLooper().quit();
        view = null;
    }

    /**
     * Must be called before initData()'s delayed start and before any dialog method, since none of
     * them set context themselves.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param name     realname
     * @param idcard   idcard
     * @param runnable run after successful verification
     */
    @Override
    public void showDialog(String name, String idcard, Runnable runnable) {

        // The verification runs on the handler thread, so it needs refresh() not to have been
        // called. The callback and UI calls below are made from that background thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    UserInfoHelper helper = UserInfoHelper.getInstance();
                    // Blocks the handler thread until the verification returns.
                    com.galtenor.kxqp.gs.appstore.model.ResponseData response = GSUtil.verifyRealName(name, idcard);
                    Log.e("GSMainPresenter", "USER_VERIFY requestForRealNameAuthentication run: response:" + response);
                    if (response != null) {
                        int code = response.code;
                        String message = response.msg;
                        // isAdult is -1 when the response carries no data.
                        int isAdult = response.data != null ? ((RealNameInfo) response.data).isAdult() : -1;
                        if (code == 0) {
                            // The success callback runs first, on the handler thread, before
                            // anything is stored.
                            runnable.run();
                            // The name, ID number and adult status go to the encrypted user keys
                            // when isRealNameVerified holds, and otherwise to the device keys,
                            // both in USERINFO. Listeners are then told through a broadcast and an
                            // RxBus event.
                            if (helper.isRealNameVerified(context)) {
                                SharedPreferences usersharedPreferences = context.getSharedPreferences("USERINFO", 0);
                                UserInfoHelper helper1 = UserInfoHelper.getInstance();
                                helper1.putEncryptedInt(usersharedPreferences, "USER_REAL_NAME_VERIFY", 1);
                                helper1.putEncryptedInt(usersharedPreferences, "USER_IS_ADULT", isAdult);
                                helper1.putEncryptedString(usersharedPreferences, "USER_REAL_NAME", name);
                                helper1.putEncryptedString(usersharedPreferences, "USER_ID_NUMBER", idcard);
                            } else {
                                SharedPreferences usersharedPreferences = context.getSharedPreferences("USERINFO", 0);
                                UserInfoHelper helper1 = UserInfoHelper.getInstance();
                                helper1.putEncryptedInt(usersharedPreferences, "DEVICE_ID_VERIFY", 1);
                                helper1.putEncryptedString(usersharedPreferences, "DEVICE_REAL_NAME", name);
                                helper1.putEncryptedString(usersharedPreferences, "DEVICE_ID_NUMBER", idcard);
                                helper1.putEncryptedInt(usersharedPreferences, "DEVICE_IS_ADULT", isAdult);
                            }
                            RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(context);
                            RxBus.getInstance().post("real_name_state_change");

                        } else {
                            // This failure path casts context to Activity. A server message is
                            // shown when present; otherwise a generic failure toast appears.
                            RealNameAuthenticationDialogUtil.getInstance().onCommitFailed((Activity) context, message, code);
                            if (StringUtils.isEmpty(message)) {
                                RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(context, "启动页");
                            } else {
                                RealNameAuthenticationDialogUtil.getInstance().showToast(context, "启动页", message);
                            }
                        }
                    } else {//no response
                        // A null response is reported as a failure with code Integer.MAX_VALUE and
                        // an empty message.
                        RealNameAuthenticationDialogUtil.getInstance().onCommitFailed((Activity) context, "", Integer.MAX_VALUE);
                        RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(context, "启动页");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Observes the VIP compensation request with context as the LifecycleOwner, so context
        // must implement it, and delivery follows that owner's lifecycle.
        ApiManager2.create(ServerApi.class).getVipCompensateInfo().asLiveData().observe((LifecycleOwner) context, new Observer() {

            public void onResponse(Response<VipNotice> response) {
                // Only a successful response with a non-null list is handled. The list is saved as
                // JSON under sp_key_vip_notice before the dialog is shown, so the saved copy
                // exists even if showing fails.
                if (response.isSuccessful() && response.getData() != null) {
                    List<VipNotice> list = response.getData().list;
                    if (list != null) {
                        try {
                            DebugLog.logInfo("GSMainPresenter", ": " + response.getData().list.size());
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<VipNotice>>() {
                            }.getType();
                            String json = gson.toJson(list, type);
                            //数据获取成功即保存json字符串到本地
                            SharedPrefsHelper.open(context, "sp_config").putString("sp_key_vip_notice", json);

                            DialogUtil.showVipNotices((FragmentActivity) context, list, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onChanged(Object o) {
                // The raw Observer receives Object; this cast forwards it to the typed handler.
                onResponse((Response<VipNotice>) o);
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Forwards directly to the view without checking it, so it relies on refresh() not having
        // cleared view.
        view.onResult2(isLoading);
    }

    @Override
    public void reload() {
        try {
            // Uses view, not context, as the LifecycleOwner. If view is not one, the cast throws
            // and the catch only prints the exception.
            ApiManager2.create(ServerApi.class).getHelpOrderStatusPopup().asLiveData().observe((LifecycleOwner) view, new Observer() {

                public void onResponse(Response<FriendsPayResult> response) {
                    Log.d("GSMainPresenter", "FRIENDS_PAY getFriendPayResult   " + response);
                    if (response != null && response.isSuccessful() && response.getData() != null) {
                        String msg = response.getData().getPopMsg();
                        // The payment SDK is initialised and the message passed to view.onError
                        // only when the popup message is non-empty and isHas is 1. Voucher info is
                        // refreshed for every successful response with data.
                        if (!StringUtils.isEmpty(msg) && response.getData().isHas() == 1) {
                            PaymentManager.initSdk(context);
                            MainPresenter.this.view.onError(msg);
                        }
                        GSUtil.refreshVoucherInfo(context);
                    }
                }

                @Override
                public void onChanged(Object o) {
                    onResponse((Response<FriendsPayResult>) o);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
