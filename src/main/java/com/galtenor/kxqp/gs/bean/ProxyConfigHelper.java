/*
 * Entry point for starting, switching, resuming and stopping proxy connections, plus lookups over
 * the loaded region list. Each operation builds an InterceptorChain.Request2, adds an ordered set
 * of interceptors to a new ProxyController, and calls proceed(request) to get a Response2 whose
 * state is read against the PROXY_STATE_* codes. When AbTestConfig.useAccProxy() is true, many
 * operations hand off to the accGameProxyRequest or accGpProxy chains, which are built from the
 * gs.intercept singletons instead of the legacy proxy.interceptor classes. Some operations run
 * their chain as a FutureTask on ThreadPool while the caller blocks in future.get(). The singleton
 * loads ProxyConfig from shared preferences once, and the static lookup helpers read that shared
 * ProxyConfig state.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.intercept.BiProxyRestartInterceptor;
import com.galtenor.kxqp.gs.intercept.BiProxyStartInterceptor;
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo;
import com.galtenor.kxqp.gs.intercept.GameProxyInterceptorV2;
import com.galtenor.kxqp.gs.intercept.GetIpInfoInterceptor;
import com.galtenor.kxqp.gs.intercept.RefreshGameInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.GameProxyInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.GameSpecificProxyInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.proxy.interceptor.OptimalGameProxyInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.OptimalProxyIpInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.OptimalSpecialProxyInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.OptimalStateInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.PaidTrafficInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.PingTimeInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxyConfigInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxyController;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxyIpInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxySwitchInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.RefreshConnectInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.SpecialProxyInterceptor;
import com.galtenor.kxqp.gs.proxy.interceptor.StateInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.helper.DualChannelHelper;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.zero.support.core.AppContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Methods fall into two groups. Static synchronized methods share the class monitor, so those
 * calls run one at a time. Instance synchronized methods lock the singleton. Instance methods
 * without the modifier run on the caller's thread, with no lock of their own.
 */
public class ProxyConfigHelper {

    /**
     * Connection state codes. getFailureMsg and both getSwitchProxyInfo overloads interpret them,
     * and in those methods 1 is the only value treated as success. The same ints come back from
     * the int-returning switch methods through Response2.getState().
     */
    public static final int PROXY_STATE_FAILURE_CONNECTED = 0;     //连接失败
    public static final int PROXY_STATE_SUCCESS_CONNECTED = 1;     //连接成功
    public static final int PROXY_STATE_NO_NEED_CONNECTED = -1;    //无需连接
    public static final int PROXY_STATE_NO_CONNECTED = -2;         //断开连接
    public static final int PROXY_STATE_NO_NET = -3;               //无网络
    public static final int PROXY_STATE_NO_ACCELERATE_NOW = 2;      //暂不支持加速

    private static final String TAG = "ProxyConfigHelper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     * putRegisterIpPort and subTryCount also use a null value as a sign that ProxyConfig has not
     * been loaded yet, and return without doing anything.
     */
    private static volatile ProxyConfigHelper instance = null;
    /**
     * Set once in the constructor. Instance methods use it as the request context in place of any
     * context their caller holds.
     */
    private Context mContext;

    /**
     * Runs once, on the first getInstance call. It takes the application context when there is
     * one, otherwise the given context as is, which may be null. It then seeds the shared
     * ProxyConfig: the city list comes from sp_city_config, and the decrypted proxy and register
     * configs are read through the two getters below. Those getters use mContext, so mContext must
     * be assigned before this call chain.
     */
    private ProxyConfigHelper(Context context) {
        mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String typeName = "sp_city_config";
        String keyStore = "sp_city_config";
        SharedPrefsHelper spf = SharedPrefsHelper.open(mContext, typeName);
        // An empty default keeps parseCityBeans from seeing null when nothing has been saved yet.
        // What an empty string parses to is left to JsonUtil.
        String cityConfig = spf.getString(keyStore, "");
        ProxyConfig.getInstance()
                .apply(JsonUtil.parseCityBeans(cityConfig, true), getProxyConfig())
                .loadRegions(getRegisterConfig());
    }

    /**
     * Reads the encrypted proxy config from the sp_config preferences file. An empty or missing
     * value returns "" without calling decryption. Anything else is decrypted with
     * SpKeys.CONFIG_KEY, and the decrypted text is returned as is.
     */
    public String getProxyConfig() {
        String typeName = "sp_config";
        String keyConfig = "sp_config";
        SharedPrefsHelper spf = SharedPrefsHelper.open(mContext, typeName);
        String config = spf.getString(keyConfig, "");
        if (TextUtils.isEmpty(config)) {
            return "";
        } else {
            return AesUtil.decryptStringWithKey(config, SpKeys.CONFIG_KEY);
        }
    }

    /**
     * Same scheme as getProxyConfig, and the same file and key constant. The only difference is
     * the preference key, reg_proxy_config. The result feeds ProxyConfig.loadRegions in the
     * constructor.
     */
    public String getRegisterConfig() {
        String typeName = "sp_config";
        String keyConfig = "reg_proxy_config";
        SharedPrefsHelper spf = SharedPrefsHelper.open(mContext, typeName);
        String config = spf.getString(keyConfig, "");
        if (TextUtils.isEmpty(config)) {
            return "";
        } else {
            return AesUtil.decryptStringWithKey(config, SpKeys.CONFIG_KEY);
        }
    }

    /**
     * Lazy singleton using double-checked locking. Only the context from the first call is used;
     * later calls ignore their context argument and return the existing instance.
     */
    public static ProxyConfigHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ProxyConfigHelper.class) {
                if (instance == null) {
                    instance = new ProxyConfigHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a request that carries only the context and returns whatever killProxyProcesses
     * reports. No interceptors are added, so no chain runs.
     */
    public static int stopProxy(Context context) {
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder().setContext(context).build();
        ProxyController proxyController = new ProxyController(request);
        return proxyController.killProxyProcesses();
    }

    /**
     * Delegates the per-package stop to the static ProxyController.stopProxyOnlyGame, passing the
     * caller's context and package.
     */
    public static void stopProxyForPkg(Context context, String pkg) {
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder().setContext(context).build();
        new ProxyController(request);
        ProxyController.stopProxyOnlyGame(context, pkg);
    }

    /**
     * Full legacy refresh. The request carries the current region id, the given config string and
     * the kill flag. The chain is built inside call(), so it is created on the pool thread rather
     * than the caller's. In acc mode it goes straight to accGpProxy with killOnlyGp set to true,
     * and the config argument is then only logged.
     */
    public static synchronized InterceptorChain.Response2 refreshConfig(Context context, String config, boolean killGoogleAffinity) {
        LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfig() called with: thread = 【" + Thread.currentThread() +
                "】, context = 【" + context + "】, config = 【" + config + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】");
        if (AbTestConfig.useAccProxy()) {
            return accGpProxy(context, killGoogleAffinity, true);
        }
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setCityId(GSUtil.getCurrentRegionId(context))
                .setConfig(config)
                .setKillGoogleAffinity(killGoogleAffinity)
                .build();
        // The caller blocks until the pool has run this task. Because the method is static
        // synchronized, the class monitor stays held for the whole wait.
        FutureTask<InterceptorChain.Response2> future = new FutureTask<>(new Callable<InterceptorChain.Response2>() {
            @Override
            public InterceptorChain.Response2 call() throws Exception {
                InterceptorChain proxyController = new ProxyController(request);
                // The nine interceptors are added in this order, starting with config parsing and
                // connection refresh and ending with StateInterceptor. refreshConfigNetChange uses
                // the same list.
                proxyController.addInterceptor(new ProxyConfigInterceptor());
                proxyController.addInterceptor(new RefreshConnectInterceptor());
                proxyController.addInterceptor(new PaidTrafficInterceptor());
                proxyController.addInterceptor(new PingTimeInterceptor());
                proxyController.addInterceptor(new ProxyIpInterceptor());
                proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
                proxyController.addInterceptor(new GameProxyInterceptor());
                proxyController.addInterceptor(new SpecialProxyInterceptor());
                proxyController.addInterceptor(new StateInterceptor());
                return proxyController.proceed(request);
            }
        });
        ThreadPool.ioAfterSerial(future);
        try {
            // On success DualChannelHelper.refresh() runs after the response is logged. It is
            // skipped when the task throws or the wait is interrupted; in both cases the trace is
            // printed and null is returned, so callers must handle a null response.
            InterceptorChain.Response2 response2 = future.get();
            LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfig() : response = 【" + response2 + "】");
            DualChannelHelper.refresh();
            return response2;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Acc-mode GP refresh. The request carries no region id, config or package, only the two kill
     * flags. It uses the gs.intercept chain, which starts with GetIpInfoInterceptor. It runs on
     * the pool the same way refreshConfig does and returns null on failure. Unlike refreshConfig,
     * it does not call DualChannelHelper.refresh().
     */
    public static synchronized InterceptorChain.Response2 accGpProxy(Context context, boolean killGoogleAffinity, boolean killOnlyGp) {
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setKillOnlyGp(killOnlyGp)
                .build();
        FutureTask<InterceptorChain.Response2> future = new FutureTask<>(new Callable<InterceptorChain.Response2>() {
            @Override
            public InterceptorChain.Response2 call() throws Exception {
                InterceptorChain proxyController = new ProxyController(request);
                proxyController.addInterceptor(GetIpInfoInterceptor.INSTANCE);
                proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.RefreshConnectInterceptor.INSTANCE);
                proxyController.addInterceptor(new PaidTrafficInterceptor());
                proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
                proxyController.addInterceptor(GameProxyInterceptorV2.INSTANCE);
                proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.SpecialProxyInterceptor.INSTANCE);
                proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.StateInterceptor.INSTANCE);
                return proxyController.proceed(request);
            }
        });
        ThreadPool.ioAfterSerial(future);
        try {
            InterceptorChain.Response2 response2 = future.get();
            LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfig() : response = 【" + response2 + "】");
            return response2;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overload that also attaches the page info through setMyPage. Both overloads leave the region
     * id unset and share accGameProxyRequest.
     */
    public static synchronized InterceptorChain.Response2 accGameProxy(Context context, String pkgName, boolean killGoogleAffinity, boolean runInTask, CityBeanPageInfo cityBeanPageInfo) {
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setPkgName(pkgName)
                .setMyPage(cityBeanPageInfo)
                .setKillGoogleAffinity(killGoogleAffinity)
                .build();
        return accGameProxyRequest(request, runInTask);
    }

    public static synchronized InterceptorChain.Response2 accGameProxy(Context context, String pkgName, boolean killGoogleAffinity, boolean runInTask) {
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setPkgName(pkgName)
                .setKillGoogleAffinity(killGoogleAffinity)
                .build();
        return accGameProxyRequest(request, runInTask);
    }

    /**
     * Builds the ten-interceptor acc chain on the calling thread. RefreshGameInterceptor comes
     * first, and StateInterceptor is last, right after BiProxyStartInterceptor. With runInTask
     * false, proceed runs right here and its response is returned with no null fallback. With
     * runInTask true, the already-built chain is run on the pool, and an execution failure or
     * interrupt yields null.
     */
    public static synchronized InterceptorChain.Response2 accGameProxyRequest(InterceptorChain.Request2 request, boolean runInTask) {
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(RefreshGameInterceptor.INSTANCE);
        proxyController.addInterceptor(GetIpInfoInterceptor.INSTANCE);
        proxyController.addInterceptor(BiProxyRestartInterceptor.INSTANCE);
        proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.RefreshConnectInterceptor.INSTANCE);
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(GameProxyInterceptorV2.INSTANCE);
        proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.SpecialProxyInterceptor.INSTANCE);
        proxyController.addInterceptor(BiProxyStartInterceptor.INSTANCE);
        proxyController.addInterceptor(com.galtenor.kxqp.gs.intercept.StateInterceptor.INSTANCE);
        // Most callers pass false, so their getState() calls never see the null that the pooled
        // branch can return. resumeProxy passes true and forwards that possible null to its own
        // caller.
        if (!runInTask) {
            return proxyController.proceed(request);
        }
        FutureTask<InterceptorChain.Response2> future = new FutureTask<>(new Callable<InterceptorChain.Response2>() {
            @Override
            public InterceptorChain.Response2 call() throws Exception {
                return proxyController.proceed(request);
            }
        });
        ThreadPool.ioAfterSerial(future);
        try {
            InterceptorChain.Response2 response2 = future.get();
            LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfig() : response = 【" + response2 + "】");
            return response2;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Legacy refresh after a network change. The request carries two region ids: the current one,
     * and the last region marked VPN-available. When a last region exists, its saved proxy info
     * supplies the login and download area beans. Each bean is parsed only when its saved string
     * is non-empty and stays null otherwise. There is no acc-mode branch, so this always runs the
     * legacy chain.
     */
    public static synchronized InterceptorChain.Response2 refreshConfigNetChange(Context context, String config, boolean killGoogleAffinity) {
        LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfigNetChange() called with: thread = 【" + Thread.currentThread() +
                "】, context = 【" + context + "】, config = 【" + config + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】");
        String cityIdLastApp = GSUtil.getVpnAvailableRegionId(context);
        String cityId = GSUtil.getCurrentRegionId(context);
        DownloadAreaBean downloadAreaBean = null;
        LoginAreaBean loginAreaBean = null;
        if (!StringUtils.isEmpty(cityIdLastApp)) {
            LastSaveProxyInfo loadLastProxyInfo = JsonUtil.loadLastProxyInfo(context, cityIdLastApp);
            // The saved dareaInfo string becomes the LoginAreaBean, and downloadAreaInfo becomes
            // the DownloadAreaBean.
            if (!StringUtils.isEmpty(loadLastProxyInfo.dareaInfo)) {
                loginAreaBean = JsonUtil.parseLoginAreaBean(loadLastProxyInfo.dareaInfo);
            }
            if (!StringUtils.isEmpty(loadLastProxyInfo.downloadAreaInfo)) {
                downloadAreaBean = JsonUtil.parseDownloadAreaBean(loadLastProxyInfo.downloadAreaInfo);
            }
        }
        LogUtil2.d(TAG, "ProxyConfigHelper/refreshConfigNetChange() cityId:" + cityId + " cityIdLastApp:" + cityIdLastApp+" killGoogleAffinity"+killGoogleAffinity);
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setCityId(cityId)
                .setCityLastReallyId(cityIdLastApp)
                .setConfig(config)
                .setLoginAreaBean(loginAreaBean)
                .setDownloadAreaBean(downloadAreaBean)
                .setKillGoogleAffinity(killGoogleAffinity)
                .build();
        FutureTask<InterceptorChain.Response2> future = new FutureTask<>(new Callable<InterceptorChain.Response2>() {
            @Override
            public InterceptorChain.Response2 call() throws Exception {
                InterceptorChain proxyController = new ProxyController(request);
                proxyController.addInterceptor(new ProxyConfigInterceptor());
                proxyController.addInterceptor(new RefreshConnectInterceptor());
                proxyController.addInterceptor(new PaidTrafficInterceptor());
                proxyController.addInterceptor(new PingTimeInterceptor());
                proxyController.addInterceptor(new ProxyIpInterceptor());
                proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
                proxyController.addInterceptor(new GameProxyInterceptor());
                proxyController.addInterceptor(new SpecialProxyInterceptor());
                proxyController.addInterceptor(new StateInterceptor());
                return proxyController.proceed(request);
            }
        });
        ThreadPool.ioAfterSerial(future);
        try {
            InterceptorChain.Response2 response2 = future.get();
            LogUtil2.i(TAG, "ProxyConfigHelper/refreshConfigNetChange() : response = 【" + response2 + "】");
            // Like refreshConfig, this refreshes the dual channel only after a successful
            // response.
            DualChannelHelper.refresh();
            return response2;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The config and kill flag are only logged. The method builds a path by appending
     * netproxy1.cfg directly to the string from GSUtil.getAppInfoString, with no separator added,
     * and passes it to ProcessManager together with the fixed export name. It returns 0 whatever
     * happens.
     */
    public synchronized int refreshRegisterConfig(Context context, String config, boolean killGoogleAffinity) {
        Log.i(TAG, "ProxyConfigHelper/refreshRegisterConfig() : config = 【" + config + "】, connect = 【" + killGoogleAffinity + "】");
        String currentPath = GSUtil.getAppInfoString(context);

        String netPath = currentPath + "netproxy1.cfg";
        String wvExportName = "com.exce.wv";
        ProcessManager.getInstance().setProxyWithFile(wvExportName, netPath);
        return 0;
    }

    /**
     * Resumes the proxy for one package. In acc mode it runs accGameProxy with runInTask set to
     * true, so the result can be null. The legacy path, like the acc path, blocks the caller in
     * future.get() while the chain runs on the pool.
     */
    public static synchronized InterceptorChain.Response2 resumeProxy(Context context, String pkg) {
        if (AbTestConfig.useAccProxy()) {
            return accGameProxy(context, pkg, false, true);
        }
        String cityIdLastApp = GSUtil.getVpnAvailableRegionId(context);
        // The current region id is only logged. The request below uses the last VPN-available
        // region id as its city id, and the area beans come from that same region's saved info.
        String cityId = GSUtil.getCurrentRegionId(context);
        DownloadAreaBean downloadAreaBean = null;
        LoginAreaBean loginAreaBean = null;
        if (!StringUtils.isEmpty(cityIdLastApp)) {
            LastSaveProxyInfo loadLastProxyInfo = JsonUtil.loadLastProxyInfo(context, cityIdLastApp);
            if (!StringUtils.isEmpty(loadLastProxyInfo.dareaInfo)) {
                loginAreaBean = JsonUtil.parseLoginAreaBean(loadLastProxyInfo.dareaInfo);
            }
            if (!StringUtils.isEmpty(loadLastProxyInfo.downloadAreaInfo)) {
                downloadAreaBean = JsonUtil.parseDownloadAreaBean(loadLastProxyInfo.downloadAreaInfo);
            }
        }
        LogUtil2.d(TAG, "ProxyConfigHelper/resumeProxy() cityId:" + cityId + ", pkg = " + pkg + " cityIdLastApp:" + cityIdLastApp);
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(context)
                .setPkgName(pkg)
                .setCityId(cityIdLastApp)
                .setLoginAreaBean(loginAreaBean)
                .setDownloadAreaBean(downloadAreaBean)
                .build();
        FutureTask<InterceptorChain.Response2> future = new FutureTask<>(new Callable<InterceptorChain.Response2>() {
            @Override
            public InterceptorChain.Response2 call() throws Exception {
                InterceptorChain proxyController = new ProxyController(request);
                // Resume uses GameSpecificProxyInterceptor in place of the config and
                // connection-refresh interceptors. PingTimeInterceptor is always added here.
                proxyController.addInterceptor(new PingTimeInterceptor());
                proxyController.addInterceptor(new PaidTrafficInterceptor());
                proxyController.addInterceptor(new GameSpecificProxyInterceptor());
                proxyController.addInterceptor(new ProxyIpInterceptor());
                proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
                proxyController.addInterceptor(new GameProxyInterceptor());
                proxyController.addInterceptor(new SpecialProxyInterceptor());
                proxyController.addInterceptor(new StateInterceptor());
                return proxyController.proceed(request);
            }
        });
        ThreadPool.ioAfterSerial(future);
        try {
            InterceptorChain.Response2 response2 = future.get();
            LogUtil2.i(TAG, "ProxyConfigHelper/resumeProxy() : response = 【" + response2 + "】");
            return response2;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Convenience form that fixes havePinged to true, which skips PingTimeInterceptor, and
     * tempUseVip to false. It returns only the state. Unlike the overload it calls, it is
     * synchronized on the singleton.
     */
    public synchronized int switchProxy(String cityId, boolean killGoogleAffinity, LoginAreaBean loginAreaBean, DownloadAreaBean downloadAreaBean, String pkg) {
        return switchProxy(true, cityId, killGoogleAffinity, loginAreaBean, downloadAreaBean, pkg, false).getState();
    }

    /**
     * Runs on the caller's thread. The request enables all six server-check flags and carries both
     * area beans and the tempUseVip flag. PingTimeInterceptor is added only when havePinged is
     * false. In acc mode the region id, area beans and VIP flag are all ignored, and only the
     * package and kill flag reach accGameProxy.
     */
    public InterceptorChain.Response2 switchProxy(boolean havePinged, String cityId, boolean killGoogleAffinity, LoginAreaBean loginAreaBean, DownloadAreaBean downloadAreaBean, String pkg, boolean tempUseVip) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() called with: thread = 【" + Thread.currentThread() +
                "】, havePinged = 【" + havePinged + "】, cityId = 【" + cityId + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】 pkg:" + pkg);
        if (AbTestConfig.useAccProxy()) {
            return accGameProxy(mContext, pkg, killGoogleAffinity, false);
        }
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setCityId(cityId)
                .setLoginAreaBean(loginAreaBean)
                .setDownloadAreaBean(downloadAreaBean)
                .setPkgName(pkg)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setSpecialCheckServer(true)
                .setLoginGpCheckServer(true)
                .setDownloadGpCheckServer(true)
                .setGameCheckServer(true)
                .setLoginCheckServer(true)
                .setDownloadCheckServer(true)
                .setTempUseVip(tempUseVip)
                .build();
        InterceptorChain proxyController = new ProxyController(request);
        if (!havePinged) {
            proxyController.addInterceptor(new PingTimeInterceptor());
        }
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(new GameSpecificProxyInterceptor());
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() : response = 【" + response2 + "】");
        return response2;
    }

    /**
     * Static entry that goes through the singleton, with havePinged set to true and no package.
     * Only the first context ever passed to getInstance is actually used.
     */
    public static synchronized int switchProxy(Context context, String cityId, boolean killGoogleAffinity) {
        return getInstance(context).switchProxy(true, cityId, killGoogleAffinity, null);
    }

    public static synchronized int switchProxy(Context context, String cityId, boolean killGoogleAffinity, String pkg) {
        return getInstance(context).switchProxy(true, cityId, killGoogleAffinity, pkg);
    }

    /**
     * Simpler request than the seven-argument switchProxy: only the package, region id and kill
     * flag. No server-check flags are set and no area beans are attached. The chain is the same,
     * with ping again added only when havePinged is false.
     */
    public int switchProxy(boolean havePinged, String cityId, boolean killGoogleAffinity, String pkg) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() called with: thread = 【" + Thread.currentThread() +
                "】, havePinged = 【" + havePinged + "】, cityId = 【" + cityId + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】");
        if (AbTestConfig.useAccProxy()) {
            return accGameProxy(mContext, pkg, killGoogleAffinity, false).getState();
        }
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setPkgName(pkg)
                .setCityId(cityId)
                .setKillGoogleAffinity(killGoogleAffinity)
                .build();
        InterceptorChain proxyController = new ProxyController(request);
        if (!havePinged) {
            proxyController.addInterceptor(new PingTimeInterceptor());
        }
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(new GameSpecificProxyInterceptor());
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() : response = 【" + response2 + "】");
        return response2.getState();
    }

    /**
     * Static entry with havePinged set to true and no page info. The page info only matters in acc
     * mode, where it is passed to accGameProxy.
     */
    public static synchronized int switchProxyWithApp(Context context, String cityId, boolean killGoogleAffinity, String pkg) {
        return getInstance(context).switchProxyWithApp(true, cityId, killGoogleAffinity, pkg, null);
    }

    public int switchProxyWithApp(boolean havePinged, String cityId, boolean killGoogleAffinity,
                                  String pkg, CityBeanPageInfo cityBeanPageInfo) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithApp() called with: thread = 【" + Thread.currentThread() +
                "】, havePinged = 【" + havePinged + "】, cityId = 【" + cityId + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】, pkg=【" + pkg + "】");
        if (AbTestConfig.useAccProxy()) {
            return accGameProxy(mContext, pkg, killGoogleAffinity, false, cityBeanPageInfo).getState();
        }
        // The stored app extra is looked up only for a non-empty package. Its DArea string is
        // parsed into the login area bean, which stays null when no extra is found. No download
        // area bean is set on this path.
        AppExtraBean appExtraBean = null;
        LoginAreaBean loginAreaBean = null;
        if (!TextUtils.isEmpty(pkg)) {
            AppRepository appRepository = AppRepository.getInstance(mContext);
            appExtraBean = appRepository.getAppExtra(pkg);
        }
        if (appExtraBean != null) {
            loginAreaBean = JsonUtil.parseLoginAreaBean(appExtraBean.getDArea());
        }
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithApp() called with: thread = 【" + Thread.currentThread() +
                "】, havePinged = 【" + havePinged + "】, cityId = 【" + cityId + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】, pkg=【" + pkg + "】 appExtra:" + appExtraBean + " dAreaBean:" + loginAreaBean);
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setPkgName(pkg)
                .setCityId(cityId)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setLoginAreaBean(loginAreaBean)
                .build();
        InterceptorChain proxyController = new ProxyController(request);
        if (!havePinged) {
            proxyController.addInterceptor(new PingTimeInterceptor());
        }
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(new GameSpecificProxyInterceptor());
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() : response = 【" + response2 + "】");
        return response2.getState();
    }

    /**
     * Runs a caller-built request through a shorter chain: paid traffic, switch, game, special and
     * state. There are no ping, IP-selection or game-specific interceptors. The request's own
     * context is used, and mContext is not applied. The acc check comes before the log, so
     * acc-mode calls are not logged here.
     */
    public int switchProxyWithTakeProxy(InterceptorChain.Request2 request) {
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false).getState();
        }
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithTakeProxy() : request = 【" + request + "】");
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithTakeProxy() : response = 【" + response2 + "】");
        return response2.getState();
    }

    /**
     * Same as switchProxyWithTakeProxy, with ProxyIpInterceptor added after
     * PaidTrafficInterceptor. It returns the whole Response2 instead of just its state. Here the
     * request is logged before the acc check.
     */
    public InterceptorChain.Response2 switchProxyWithTakeProxyWithCheck(InterceptorChain.Request2 request) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithTakeProxyWithCheck() : request = 【" + request + "】");
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false);
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxyWithTakeProxyWithCheck() : response = 【" + response2 + "】");
        return response2;
    }

    /**
     * low.ProxyConfig.targetEnabled is set only on the legacy path. In acc mode it is left unchanged,
     * and the application context from AppContext is used instead of mContext.
     */
    public synchronized InterceptorChain.Response2 switchOptimalProxy(String pkg, boolean killGoogleAffinity,
                                                                      LoginAreaBean loginAreaBean,
                                                                      DownloadAreaBean downloadAreaBean, boolean tempUseVip) {
        if (AbTestConfig.useAccProxy()) {
            return accGameProxy(AppContext.getApplication(), pkg, killGoogleAffinity, false);
        }
        // Set before the request is built, so the low-level flag follows killGoogleAffinity
        // whatever the chain returns.
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = killGoogleAffinity;
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setPkgName(pkg)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setDownloadCheckServer(true)
                .setLoginCheckServer(true)
                .setGameCheckServer(true)
                .setSpecialCheckServer(true)
                .setLoginGpCheckServer(true)
                .setDownloadGpCheckServer(true)
                .setLoginAreaBean(loginAreaBean)
                .setDownloadAreaBean(downloadAreaBean)
                .setTempUseVip(tempUseVip)
                .build();
        InterceptorChain proxyController = new ProxyController(request);
        // Uses the Optimal* interceptor set in place of the plain IP, game, special and state
        // interceptors. There is no PaidTrafficInterceptor and no PingTimeInterceptor on this
        // path.
        proxyController.addInterceptor(new GameSpecificProxyInterceptor());
        proxyController.addInterceptor(new OptimalProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new OptimalGameProxyInterceptor());
        proxyController.addInterceptor(new OptimalSpecialProxyInterceptor());
        proxyController.addInterceptor(new OptimalStateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchProxy() : response = 【" + response2 + "】");
        return response2;
    }

    /**
     * targetEnabled is updated from the request before the acc check, so it changes in both modes.
     * The request is rebuilt with mContext, so any context the caller set is replaced on both
     * paths. The chain leaves out node selection and starts at ProxySwitchInterceptor.
     */
    public synchronized InterceptorChain.Response2 switchOptimalProxyResume(InterceptorChain.Request2 request) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchOptimalProxyResume() : request = 【" + request + "】");
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = request.isKillGoogleAffinity();
        request = request.toBuilder().setContext(mContext).build();
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false);
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new OptimalGameProxyInterceptor());
        proxyController.addInterceptor(new OptimalSpecialProxyInterceptor());
        proxyController.addInterceptor(new OptimalStateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchOptimalProxyResume() : response = 【" + response2 + "】");
        return response2;
    }

    /**
     * Same as switchOptimalProxyResume, with OptimalProxyIpInterceptor placed ahead of the switch
     * so that an IP is chosen again before switching.
     */
    public synchronized InterceptorChain.Response2 switchOptimalProxyResumeWithCheck(InterceptorChain.Request2 request) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchOptimalProxyResumeWithCheck() : request = 【" + request + "】");
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = request.isKillGoogleAffinity();
        request = request.toBuilder().setContext(mContext).build();
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false);
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(new OptimalProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new OptimalGameProxyInterceptor());
        proxyController.addInterceptor(new OptimalSpecialProxyInterceptor());
        proxyController.addInterceptor(new OptimalStateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchOptimalProxyResumeWithCheck() : response = 【" + response2 + "】");
        return response2;
    }

    /**
     * Updates targetEnabled in both modes. Unlike the optimal resume methods, it keeps the
     * request's own context. The legacy chain has only three steps: switch, special and state.
     */
    public synchronized int switchSpecialProxyResume(InterceptorChain.Request2 request) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchSpecialProxyResume() called with: thread = 【" + Thread.currentThread() +
                "】, request = 【" + request + "】");
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = request.isKillGoogleAffinity();
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false).getState();
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchSpecialProxyResume() : response = 【" + response2 + "】");
        return response2.getState();
    }

    /**
     * This always takes the acc-style GP-only chain, whatever AbTestConfig.useAccProxy() says. No
     * region id is set.
     */
    public synchronized int switchSpecialProxyV2(String pkg, boolean killGoogleAffinity, boolean killOnlyGp) {
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = killGoogleAffinity;
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setPkgName(pkg)
                .setBeforeGetGame(false)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setKillOnlyGp(killOnlyGp)
                .build();
        // Runs on the caller's thread while the singleton's lock is held.
        return accOnlyGp(request);
    }

    /**
     * Six-interceptor acc chain for GP traffic only. It leaves out RefreshGameInterceptor,
     * RefreshConnectInterceptor, PaidTrafficInterceptor and GameProxyInterceptorV2, all of which
     * accGameProxyRequest adds. It has no synchronized modifier, so direct callers get no locking
     * from it.
     */
    public int accOnlyGp(InterceptorChain.Request2 request) {
        InterceptorChain chain = new ProxyController(request);
        chain.addInterceptor(GetIpInfoInterceptor.INSTANCE);
        chain.addInterceptor(BiProxyRestartInterceptor.INSTANCE);
        chain.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        chain.addInterceptor(com.galtenor.kxqp.gs.intercept.SpecialProxyInterceptor.INSTANCE);
        chain.addInterceptor(BiProxyStartInterceptor.INSTANCE);
        chain.addInterceptor(com.galtenor.kxqp.gs.intercept.StateInterceptor.INSTANCE);
        return chain.proceed(request).getState();
    }

    /**
     * The request is built before the acc check, so in acc mode the region id, the flag that turns
     * off before-get-game, and killOnlyGp all reach accGameProxyRequest. The legacy chain picks an
     * IP first, then switches and runs only the special and state steps.
     */
    public synchronized int switchSpecialProxy(String regin, boolean killGoogleAffinity, boolean killOnlyGp) {
        LogUtil2.i(TAG, "ProxyConfigHelper/switchSpecialProxy() called with: thread = 【" + Thread.currentThread() +
                "】, regin = 【" + regin + "】, killGoogleAffinity = 【" + killGoogleAffinity + "】 killOnlyGp:" + killOnlyGp);
        com.galtenor.kxqp.low.ProxyConfig.targetEnabled = killGoogleAffinity;
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setCityId(regin)
                .setBeforeGetGame(false)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setKillOnlyGp(killOnlyGp)
                .build();
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false).getState();
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);
        LogUtil2.i(TAG, "ProxyConfigHelper/switchSpecialProxy() : response = 【" + response2 + "】");
        return response2.getState();
    }


    /**
     * Only the first bean in each list is compared against groupId. A match found deeper in a list
     * is never returned. If several lists match, the map's iteration order decides which one wins.
     * TextUtils.equals treats two nulls as equal, so a null groupId matches a first bean whose
     * groupid is null. An empty or null map, or no match, gives null.
     */
    public static ReginBean getConfigBeanByGroupId(Map<String, List<ReginBean>> map, String groupId) {
        if (!ListUtil.isEmpty(map)) {
            Set<Map.Entry<String, List<ReginBean>>> entryList = map.entrySet();
            for (Map.Entry<String, List<ReginBean>> entry : entryList) {
                List<ReginBean> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    ReginBean bean = list.get(0);
                    if (bean != null && TextUtils.equals(bean.groupid, groupId)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getConfigBeanByGroupId, but it compares each list's first bean id against
     * regionId.
     */
    public static ReginBean getConfigBeanByAreaId(Map<String, List<ReginBean>> map, String regionId) {
        if (!ListUtil.isEmpty(map)) {
            Set<Map.Entry<String, List<ReginBean>>> entryList = map.entrySet();
            for (Map.Entry<String, List<ReginBean>> entry : entryList) {
                List<ReginBean> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    ReginBean bean = list.get(0);
                    if (bean != null && TextUtils.equals(bean.id, regionId)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An incomplete ProxyConfig always gives false, whatever the stored flag says. A region
     * missing from the flags map also gives false. Only a stored TRUE with complete config gives
     * true.
     */
    public static boolean getPingStateByRegion(String regionId) {
        Map<String, Boolean> flags = ProxyConfig.getInstance().getFlags();
        Boolean pingState = flags.get(regionId);
        if (ProxyConfig.getInstance().isIncomplete()) {
            return false;
        }
        return pingState == null ? false : pingState;
    }

    /**
     * @param bundle 需要传入的返回值
     */
    public static synchronized void putRegisterIpPort(Bundle bundle) {
        // Returns without doing anything until the singleton has been created, since ProxyConfig
        // is only loaded by that constructor.
        if (instance == null) {
            return;
        }
        // Sorts the region list first and then takes element 0. Whatever sortRegions puts first is
        // the node that gets reported.
        List<ReginBean> regions = ProxyConfig.getInstance().sortRegions().getRegions();
        if (ListUtil.isEmpty(regions)) {
            return;
        }
        ReginBean bean = regions.get(0);
        if (bean == null) {
            return;
        }
        String ip = bean.extIp;
        int port = bean.extPort;
        int type = bean.extType;
        // The three ext keys are written together, and only when the port is non-negative and the
        // IP is non-empty. Port 0 passes this check. Otherwise the bundle is left untouched.
        if (port >= 0 && !TextUtils.isEmpty(ip)) {
            bundle.putString("extIp", ip);
            bundle.putInt("extPort", port);
            bundle.putInt("extType", type);
        }
    }

    /**
     * 更新地址的使用次数
     *
     * @param extIp   ip
     * @param extPort 端口
     */
    public static synchronized void subTryCount(String extIp, int extPort) {
        LogUtil2.i(TAG, "ProxyConfigHelper/subTryCount() called with: thread = 【" + Thread.currentThread() +
                "】, ip = 【" + extIp + "】, port = 【" + extPort + "】");
        if (instance == null) {
            return;
        }
        // Unlike putRegisterIpPort, this reads the region list without sorting it first.
        List<ReginBean> regions = ProxyConfig.getInstance().getRegions();

        if (ListUtil.isEmpty(regions)) {
            return;
        }
        for (int i = 0; i < regions.size(); i++) {
            ReginBean reginBean = regions.get(i);
            if (reginBean != null) {
                String ip = reginBean.extIp;
                int port = reginBean.extPort;
                // Every region matching both the IP and the port is decremented, not just the
                // first one. The count stops at zero: an aTry of 2 becomes 1 on the first call, 0
                // on the second, and stays 0 after that.
                if (TextUtils.equals(ip, extIp) && extPort == port) {
                    if (reginBean.aTry > 0) {
                        reginBean.aTry--;
                    }
                }

                Log.d(TAG, "addTryCount extPost: " + reginBean.extPort + " extIp: " + reginBean.extIp);
            }
        }
    }

    /**
     * bean must be non-null, because bean.id is read first. An empty pwd is filled from bean.up
     * directly on the caller's object, so that change outlives this call. The request carries the
     * bean as the game node and asks for a game node refresh. groupId is not used.
     */
    public int switchProxyForABOutCR(ReginBean bean, boolean killGoogleAffinity, String pkg, String groupId) {
        String regionId = bean.id;
        if (StringUtils.isEmpty(bean.pwd)) {
            bean.pwd = bean.up;
        }
        InterceptorChain.Request2 request = new InterceptorChain.Request2.Builder()
                .setContext(mContext)
                .setPkgName(pkg)
                .setCityId(regionId)
                .setGameReginBean(bean)
                .setKillGoogleAffinity(killGoogleAffinity)
                .setRefreshGameNode(true)
                .build();
        if (AbTestConfig.useAccProxy()) {
            return accGameProxyRequest(request, false).getState();
        }
        InterceptorChain proxyController = new ProxyController(request);
        proxyController.addInterceptor(new PaidTrafficInterceptor());
        proxyController.addInterceptor(new GameSpecificProxyInterceptor());
        proxyController.addInterceptor(new ProxyIpInterceptor());
        proxyController.addInterceptor(ProxySwitchInterceptor.INSTANCE);
        proxyController.addInterceptor(new GameProxyInterceptor());
        proxyController.addInterceptor(new SpecialProxyInterceptor());
        proxyController.addInterceptor(new StateInterceptor());
        InterceptorChain.Response2 response2 = proxyController.proceed(request);

        Log.d(TAG, "SWITCH_IP  switchProxyForABOutCR   " + response2.getState() + "ip --->  " + bean.ip + "_" + bean.port);
        return response2.getState();
    }

    /**
     * Both refresh methods delegate to ProcessManager's static methods and use none of this
     * instance's state.
     */
    public void refreshGameProxyConfig(Context context) {
        ProcessManager.refreshGameProxyConfig(context);
    }

    public void refreshGameProxyConfigForPkg(Context context, String pkg) {
        ProcessManager.refreshGameProxyConfigFor(context, pkg);
    }


    /**
     * 获取IP和端口拼接的信息
     */
    public static String getIpAndPort(String regionId) {
        // Looks up regionId in ProxyConfig's load targets and formats the first bean as ip:port.
        // For example, a first bean with port 8080 gives its ip followed by :8080. An empty id, a
        // missing or empty list, or a null first bean gives null.
        if (!TextUtils.isEmpty(regionId)) {
            Map<String, List<ReginBean>> loadTargets = ProxyConfig.getInstance().getLoadTargets();
            if (loadTargets != null && !ListUtil.isEmpty(loadTargets.get(regionId))) {
                ReginBean bean = loadTargets.get(regionId).get(0);
                if (bean != null) {
                    return bean.ip + ":" + bean.port;
                }
            }
        }
        return null;
    }

    /**
     * Builds a report for a switch attempt. A null node returns a SwitchProxyInfo with every field
     * left at its default. The node id is ip:port. The region id is split at its first underscore:
     * the part before it becomes the area, and the part after it is the speed code.
     */
    public static SwitchProxyInfo getSwitchProxyInfo(ReginBean currentNode, GaltenorAppInfo curAppinfoExcelli, int state) {
        SwitchProxyInfo switchProxyInfo = new SwitchProxyInfo();
        if (currentNode != null) {
            switchProxyInfo.nodeId = currentNode.ip + ":" + currentNode.port;
            String regionId = currentNode.id;
            if (!TextUtils.isEmpty(regionId)) {
                // Examples: for "hk_1", index is 2, so the area is "hk" and suffix "1" gives the
                // high-speed label. "hk_2" and "hk_1_x" have other suffixes, so they are labelled
                // normal. "hk" has no underscore and "_1" has it at index 0; both skip this block,
                // leaving the area unset, and get the normal label from the fallback below.
                int index = regionId.indexOf("_");
                if (index > 0) {
                    switchProxyInfo.nodeArea = regionId.substring(0, index);
                    if (index < regionId.length()) {
                        String nodeTypeCode = regionId.substring(index + 1);
                        if (TextUtils.equals(nodeTypeCode, String.valueOf(1))) {
                            switchProxyInfo.nodeType = "高速";
                        } else {
                            switchProxyInfo.nodeType = "普通";
                        }
                    }
                }
            }
            // 区域 id 不带高速后缀时按普通节点处理
            if (TextUtils.isEmpty(switchProxyInfo.nodeType)) {
                switchProxyInfo.nodeType = "普通";
            }
            // Only state 1 counts as success. The failure reason comes from getFailureMsg, and for
            // state 1 that is null.
            switchProxyInfo.isSucceed = state == 1 ? "成功" : "失败";
            switchProxyInfo.failureReason = getFailureMsg(state);
            switchProxyInfo.state = state;
            if (curAppinfoExcelli != null) {
                switchProxyInfo.pkg = curAppinfoExcelli.getAppPackageName();
                switchProxyInfo.gameId = curAppinfoExcelli.datafinder_game_id;
            }
        }
        return switchProxyInfo;
    }

    /**
     * Report built from a CityBean. The node id comes from the load targets, and in acc mode it is
     * overwritten with AccNodeStore's address for the package, or for "" when there is no package.
     * The speed label comes from the bean's type: 0 is normal and 1 is high-speed. Any other type
     * leaves nodeType at the object's default, because this overload has no fallback label.
     */
    public static SwitchProxyInfo getSwitchProxyInfo(CityBean appInfo, GaltenorAppInfo curAppinfoExcelli,
                                                     int state) {
        SwitchProxyInfo switchProxyInfo = new SwitchProxyInfo();
        if (appInfo != null) {
            String regionId = appInfo.getId();
            int type = appInfo.getType();
            switchProxyInfo.nodeId = getIpAndPort(regionId);
            if (AbTestConfig.useAccProxy()) {
                if (curAppinfoExcelli != null && !TextUtils.isEmpty(curAppinfoExcelli.appPackageName)) {
                    switchProxyInfo.nodeId = AccNodeStore.instance.getNodeAddress(curAppinfoExcelli.getAppPackageName());
                } else {
                    switchProxyInfo.nodeId = AccNodeStore.instance.getNodeAddress("");
                }
            }
            if (!TextUtils.isEmpty(regionId)) {
                // Only the area is taken from the region id here. The type field, not the id
                // suffix, decides the speed label.
                int index = regionId.indexOf("_");
                if (index > 0) {
                    switchProxyInfo.nodeArea = regionId.substring(0, index);
                }
            }
            if (type == 0) {
                switchProxyInfo.nodeType = "普通";
            } else if (type == 1) {
                switchProxyInfo.nodeType = "高速";
            }
            switchProxyInfo.isSucceed = state == 1 ? "成功" : "失败";
            switchProxyInfo.failureReason = getFailureMsg(state);
            switchProxyInfo.state = state;
            if (curAppinfoExcelli != null) {
                switchProxyInfo.pkg = curAppinfoExcelli.getAppPackageName();
                switchProxyInfo.gameId = curAppinfoExcelli.datafinder_game_id;
            }
        }
        return switchProxyInfo;
    }

    /**
     * 返回失败原因
     */
    public static String getFailureMsg(int state) {
        // Maps each non-success state constant to a Chinese failure message. State 1, and any code
        // not listed here, returns null.
        String failureMsg = null;
        if (state == PROXY_STATE_FAILURE_CONNECTED) {
            failureMsg = "加速失败";
        } else if (state == PROXY_STATE_NO_NET) {
            failureMsg = "无网络";

        } else if (state == PROXY_STATE_NO_CONNECTED) {
            failureMsg = "断开加速";

        } else if (state == PROXY_STATE_NO_NEED_CONNECTED) {
            failureMsg = "无需加速";
        } else if (state == PROXY_STATE_NO_ACCELERATE_NOW) {
            failureMsg = "暂不支持加速";
        }
        return failureMsg;
    }
}
