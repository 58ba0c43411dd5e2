/*
 * Starts acceleration for the game in an Interceptor2.Request2. accept casts the request and hands
 * it to launchApp. launchApp initialises the outer accelerator router once per process and reads a
 * stored JSON config. It adds the package, device id, user id and a flag string built from the
 * login, download and ACL settings to that config, then puts it into an Intent with the list of
 * packages to proxy and any dual-channel settings. The Intent goes either to the built-in
 * accelerator router or to the LaunchActivity of a separate package, and task and launch reports
 * follow.
 */
package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.DualChannel;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.acl.AclConfigManager;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.zero.support.core.AppContext;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* @des 启动流程串联之Ourplay 模式的加速
**/
public class OurPlayNativeVpnConsumer implements Consumer{

    /**
     * Static, so the router init runs once per process, across all instances.
     */
    private static boolean hasInit;//缓存当前初始化标志

    @Override
    public void accept(Object request) throws Exception {
        // An argument that is not a Request2 fails here with ClassCastException.
        launchApp((Interceptor2.Request2) request);
    }

    public void launchApp(Interceptor2.Request2 request) throws Exception {
        Log.d("OurPlayNativeVpnConsumer", "accept: thread name is " + Thread.currentThread().getName());
        Activity activity =  request.getActivity();
        GaltenorAppInfo info = request.getAppInfo();
        AppExtraBean appExtra = request.getAppExtra();
        LogUtil2.d("OurPlayNativeVpnConsumer","OurPlayNativeVpnConsumer/accept initial appExtra:"+appExtra);
        // hasInit is set only after init returns, so if init throws the flag stays false and the
        // next launch tries again.
        if (hasInit) {
            Log.d("OurPlayNativeVpnConsumer", "intercept: hasInit");
        }else {
            Log.d("OurPlayNativeVpnConsumer", "intercept:start init ");
            RouterServices.outerAcceleratorRouter.init(AppContext.getApplication());
            hasInit = true;
        }
        Intent intent = new Intent();
        //使用native vpn的加速模块
        boolean builtInAccelerator = AppConfig.isBuiltInAccelerator(activity);
        // Both branches use the same LaunchActivity class name and differ only in package: the
        // app's own package for the built-in accelerator, otherwise a separate installed package.
        if (builtInAccelerator) {
            ComponentName componentName = new ComponentName(activity.getPackageName(), "com.github.shadowsocks.LaunchActivity");
            intent.setComponent(componentName);
        } else {
            ComponentName componentName = new ComponentName("com.open.netacc", "com.github.shadowsocks.LaunchActivity");
            intent.setComponent(componentName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the stored config is absent or empty, it skips all the enrichment below and goes
        // into CONFIG_URL_KEY unchanged, possibly as null. Malformed text makes new JSONObject
        // throw outside the try below, so that exception leaves launchApp for the caller to
        // handle.
        String dc = SharedPrefsHelper.open(activity, "")
                .getString("ss", null);
        Log.d("OurPlayNativeVpnConsumer", "launchAPK: " + dc);
        if (!StringUtils.isEmpty(dc)) {
            JSONObject dcJson = new JSONObject(dc);
            dcJson.put("pkgName", info.getAppPackageName());
            String userBindId = UserInfoHelper.getInstance().getUserId(activity);
            dcJson.put("andid", ApkInfo.getAndroidId(activity));
            dcJson.put("", userBindId);

            // Gathers space-separated flag and value pairs, for example "--si-server H --si-port P
            // --si-password U --si-method K --dl-server H ...". Each group adds a separating space
            // first only when the builder is already non-empty, so the string never starts with a
            // space.
            StringBuilder loginDownNode = new StringBuilder();
            if (appExtra != null) {
                String dArea = appExtra.getDArea();
                String xArea = appExtra.getXArea();

                LoginAreaBean loginAreaBean = null;
                DownloadAreaBean downloadAreaBean = null;

                // When the new game acceleration flag is on, the nodes come from AccNodeStore for
                // the package instead of from the appExtra JSON. The download node is used only
                // when XArea is non-null, while the login node does not depend on DArea. Without a
                // package name, both beans stay null.
                if (AbTestConfig.isNewGameAccEnabled()) {
                    String appPkg = null;
                    if (info != null) {
                        appPkg = info.getAppPackageName();
                    }
                    if (!StringUtils.isEmpty(appPkg)) {
                        ReginBean dnode = AccNodeStore.instance.getOrCreateGameNode(appPkg).getLoginNode();
                        ReginBean xnode = AccNodeStore.instance.getOrCreateGameNode(appPkg).getDownNode();
                        if (dnode != null) {
                            loginAreaBean = dnode.toLoginAreaBean();
                        }
                        if (xArea != null && xnode != null) {
                            downloadAreaBean = xnode.toDownloadAreaBean();
                        }
                        Log.d("OurPlayNativeVpnConsumer", "launchAPK_v2: NEW_GAME_ACC " + dc + " loginAreaBean " + " " + loginAreaBean + " downloadAreaBean " + " " + downloadAreaBean);
                    }
                } else {
                    loginAreaBean = JsonUtil.parseLoginAreaBean(dArea);
                    downloadAreaBean = JsonUtil.parseDownloadAreaBean(xArea);
                }
                // VIP users get userIpType 1 on whichever of the two area beans was found.
                boolean vip = UserInfoHelper.getInstance().isVip(request.getActivity());
                if (loginAreaBean != null) {
                    if (vip) {
                        loginAreaBean.userIpType = 1;
                    }
                    LoginAreaBean.DownloadPort loginDownPort = loginAreaBean.getDownloadPort();
                    if (loginDownPort != null) {
                        // All four of ip, port, up and key must be non-empty, or the whole login
                        // group is left out; a group is never written in part.
                        if (!TextUtils.isEmpty(loginDownPort.ip) &&
                                !TextUtils.isEmpty(loginDownPort.port) &&
                                !TextUtils.isEmpty(loginDownPort.up) &&
                                !TextUtils.isEmpty(loginDownPort.key)) {
                            Log.d("OurPlayNativeVpnConsumer", "OurPlayNativeVpnConsumer: ldp：" + loginDownPort.ip + ":" + loginDownPort.port);

                            if (loginDownNode.length() > 0) {
                                loginDownNode.append(" ");
                            }
                            loginDownNode.append("--si-server");
                            loginDownNode.append(" ");
                            loginDownNode.append(loginDownPort.ip);
                            loginDownNode.append(" ");

                            loginDownNode.append("--si-port");
                            loginDownNode.append(" ");
                            loginDownNode.append(loginDownPort.port);
                            loginDownNode.append(" ");

                            loginDownNode.append("--si-password");
                            loginDownNode.append(" ");
                            loginDownNode.append(loginDownPort.up);
                            loginDownNode.append(" ");

                            loginDownNode.append("--si-method");
                            loginDownNode.append(" ");
                            loginDownNode.append(loginDownPort.key);

                        }
                    }
                }
                if (downloadAreaBean != null) {
                    if (vip) {
                        downloadAreaBean.userIpType = 1;
                    }
                    DownloadAreaBean.DownloadPort downloadPort = downloadAreaBean.getDownloadPort();
                    if (downloadPort != null) {
                        // The same all-or-nothing rule holds for the --dl- group, which always
                        // comes after any --si- group.
                        if (!TextUtils.isEmpty(downloadPort.ip) &&
                                !TextUtils.isEmpty(downloadPort.port) &&
                                !TextUtils.isEmpty(downloadPort.up) &&
                                !TextUtils.isEmpty(downloadPort.key)) {
                            Log.d("OurPlayNativeVpnConsumer", "OurPlayNativeVpnConsumer: ddp：" + downloadPort.ip + ":" + downloadPort.port);

                            if (loginDownNode.length() > 0) {
                                loginDownNode.append(" ");
                            }
                            loginDownNode.append("--dl-server");
                            loginDownNode.append(" ");
                            loginDownNode.append(downloadPort.ip);
                            loginDownNode.append(" ");

                            loginDownNode.append("--dl-port");
                            loginDownNode.append(" ");
                            loginDownNode.append(downloadPort.port);
                            loginDownNode.append(" ");

                            loginDownNode.append("--dl-password");
                            loginDownNode.append(" ");
                            loginDownNode.append(downloadPort.up);
                            loginDownNode.append(" ");

                            loginDownNode.append("--dl-method");
                            loginDownNode.append(" ");
                            loginDownNode.append(downloadPort.key);

                        }
                    }
                }
            }

            // When the package has a local ACL path, it is appended after the login and download
            // groups. This happens even when appExtra is null and the builder is still empty.
            String aclLoginDownNode = AclConfigManager.getInstance().getLocalDownAclPath(activity, info.getAppPackageName());
            if (!TextUtils.isEmpty(aclLoginDownNode)) {
                if (loginDownNode.length() > 0) {
                    loginDownNode.append(" ");
                }
                loginDownNode.append("");
                loginDownNode.append(" ");
                loginDownNode.append(aclLoginDownNode);
            }


            LogUtil2.d("OurPlayNativeVpnConsumer", "accept loginDown = " + loginDownNode.toString());

            // The loginDownNode key is added only when something was built, so a config with no
            // nodes has no such key.
            if (loginDownNode.length() > 0) {
                dcJson.put("loginDownNode", loginDownNode.toString());
            }

            // The changed config goes only into this Intent; nothing is written back to the
            // preferences.
            dc = dcJson.toString();
        }
        intent.putExtra("CONFIG_URL_KEY", dc);
        // PROXY_APPS lists the game first. When both AppConfig and PluginUtil allow it, every
        // package in PluginUtil's plugin list follows, plus one extra store package for one
        // specific game.
        JSONArray jsonArray = new JSONArray();
        JSONObject proxyAppJson = new JSONObject();
        // Everything from here on, the launch included, is inside a try that only logs. So a
        // failed start returns normally and skips the task and launch reports below.
        try {
            proxyAppJson.put("label", info.getAppPackageName());
            proxyAppJson.put("pkg", info.getAppPackageName());
            jsonArray.put(proxyAppJson);
            if (AppConfig.shouldProxyGoogleApps(activity) && PluginUtil.isGoogleCorePackagesEnabled(activity)) {
                for (String packageName : PluginUtil.GOOGLE_PLUGIN_PACKAGES) {
                    JSONObject googleServiceJsonObj = new JSONObject();
                    googleServiceJsonObj.put("label", packageName);
                    googleServiceJsonObj.put("pkg", packageName);
                    jsonArray.put(googleServiceJsonObj);
                }
                if (TextUtils.equals(info.getAppPackageName(), "com.carxtech.sr")) {
                    JSONObject vendJsonObj = new JSONObject();
                    vendJsonObj.put("label", "com.android.vending");
                    vendJsonObj.put("pkg", "com.android.vending");
                    jsonArray.put(vendJsonObj);
                }
            }
            intent.putExtra("PROXY_APPS", jsonArray.toString());
            intent.putExtra("remove", false);

            //双通道配置
            DualChannel dualChannel = DualChannelLauncher.getDualChannel(info.getAppPackageName());
            if(dualChannel != null){
                boolean b = DualChannelLauncher.startDualChanService();
                Log.e("OurPlayNativeVpnConsumer", "startDualChanService: " +  b);
                intent.putExtra("dualchan_host", dualChannel.getHost());
                intent.putExtra("dualchan_port", dualChannel.getPort());
                intent.putExtra("dualchan_name",DualChannelLauncher.getServiceName());
            }

            // Uses the same AppConfig check that picked the component: the built-in case goes
            // through the router, and otherwise the activity is started directly.
            if (AppConfig.isBuiltInAccelerator(activity)) {
                RouterServices.outerAcceleratorRouter.startAccelerator(activity, intent);
            } else {
                activity.startActivity(intent);
            }
            TaskHelper.markInitialTasksFinished(activity);
            StatisticsManager2.getInstance().reportGameLaunch(activity, info.getAppPackageName());
            BiUploadHelper.getInstance().reportAppStartDelayed(activity, info);
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            // Event 85000 is sent only for a non-empty package that is not a plugin (index -1) and
            // whose main type GameTypeHelper does not count as valid.
            if (!StringUtils.isEmpty(info.getAppPackageName())
                    && PluginUtil.getPluginIndex(info.getAppPackageName()) == -1
                    && !gameTypeHelper.isValidMainType(gameTypeHelper.getMainType(info.getAppPackageName()))) {
                StatisticsManager2.getInstance().reportEvent(activity, 85000, "启动加速游戏");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OurPlayNativeVpnConsumer", "OurPlayNativeVpnConsumer/launchAPK run:" + e.toString());
        }
    }
}
