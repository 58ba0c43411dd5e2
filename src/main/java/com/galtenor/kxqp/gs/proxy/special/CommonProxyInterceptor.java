/*
 * Decides how to switch the proxy for the app in the request. Zone-locked games under the X1 test
 * variant, and games with a special proxy area, are passed on to the next interceptor. Every other
 * game ends the chain here with STATE_FINISH. The proxy then goes to the optimal proxy when
 * auto-select is on, or otherwise to the VIP form of the last chosen city. The switch is made
 * through ProxyConfigHelper, which works with the Request2/Response2 types, so two static helpers
 * convert to and from the Controller request and response. A null Controller.Response inside the
 * finished Response means no switch was made.
 */
package com.galtenor.kxqp.gs.proxy.special;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.annotation.ChildThread;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.function.ZoneLockFunction;
import com.galtenor.kxqp.gs.proxy.controller.Controller;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class CommonProxyInterceptor implements Interceptor<Interceptor.Request, Interceptor.Response> {
    @ChildThread
    @Override
    public Response intercept(Chain<Request, Response> chain) {
        LogUtil.d("CommonProxyInterceptor", "CommonProxyInterceptor/intercept() request:" + chain.request());

        Context context = chain.request().context();
        GaltenorAppInfo running = chain.request().appInfo();
        AppExtraBean appExtra = chain.request().appExtra();
        AppAreaBean appAreaBean = null;
        // With no extra data, appAreaBean stays null and is passed to isSpecificProxy as null.
        if (appExtra != null) {
            appAreaBean = JsonUtil.getGameProxyArea(appExtra.getProxyArea());
        }

        // Since && binds tighter than ||, this reads as (X1 and zone-locked) or special-area, so a
        // zone-locked game outside the X1 variant still falls through to the switch below. The
        // request goes on unchanged.
        if (ABTestUtil.isX1Version(context) && ZoneLockFunction.isZoneLock(context, running.getAppPackageName())
                || SpecificProxyFunction.isSpecificProxy(context, appAreaBean)) {
            //X1版本，或者锁区游戏，或者特殊区域代理游戏不自动选择最优
            LogUtil.d("CommonProxyInterceptor", "CommonProxyInterceptor/intercept() X1版本，或者锁区游戏，或者特殊区域代理游戏不自动选择最优!");
            return chain.proceed(chain.request());
        }

        //自动选择最优开关检查
        if (GSUtil.isSelectOptimalProxy(context)) {
            // Both branches finish the chain even when the switch method returns null, so later
            // interceptors never run for these games.
            Controller.Response switchProxyResponse = switchOptimalVipProxy(context, running.getAppPackageName());
            return new Response.Builder().setState(Response.STATE_FINISH).switchProxyResponse(switchProxyResponse).build();
        } else  {
            Controller.Response switchProxyResponse = switchCommonVipProxy(context, running.getAppPackageName());
            return new Response.Builder().setState(Response.STATE_FINISH).switchProxyResponse(switchProxyResponse).build();
        }
    }

    /**
     * 自动选择最优的vip代理切换
     */
    @ChildThread
    private Controller.Response switchOptimalVipProxy(Context context, String appPackageName) {
        LogUtil.d("CommonProxyInterceptor", "switchOptimalVipProxy() appPackageName:" + appPackageName);

        // Switching needs one of two things: the FlowManager A/B flag, which skips the flow check
        // entirely, or any of common flow, fast flow or VIP status.
        boolean canSwitchProxy = false;

        //检查流量
        if (FlowManager.getABTest()) {
            canSwitchProxy = true;
        } else {
            boolean hasCommonFlow = FlowManager.getInstance().hasCommonFlow();
            boolean hasFastFlow = FlowManager.getInstance().hasFastFlow();
            boolean isVIP = UserInfoHelper.getInstance().checkVip(context);
            if (hasCommonFlow || hasFastFlow || isVIP) {
                canSwitchProxy = true;
            }
        }

        if (canSwitchProxy) {
            // The auto-select setting is read again here, and the game's main type must not be
            // illegal. If either check fails, null is returned and no switch is made.
            Boolean selectOpt = GSUtil.isSelectOptimalProxy(context);
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            int type = gameTypeHelper.getMainType(appPackageName);
            if (selectOpt && !gameTypeHelper.illegalType(type)) {
                // The app's extra data is fetched fresh from AppRepository for this package, not
                // taken from the chain request. If it is missing, both area beans stay null.
                AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(appPackageName);
                DownloadAreaBean downloadAreaBean = null;
                LoginAreaBean dArea = null;
                if (appExtra != null) {
                    dArea = JsonUtil.getGameDArea(appExtra.getDArea());
                    downloadAreaBean = JsonUtil.getGameDownloadArea(appExtra.getXArea());
                }
                return toControllerResponse(ProxyConfigHelper.getInstance(context).switchOptimalProxy(appPackageName, true, dArea, downloadAreaBean, true));
            }
        }

        return null;
    }

    /**
     * vip代理切换
     */
    @ChildThread
    private Controller.Response switchCommonVipProxy(Context context, String appPackageName) {
        LogUtil.d("CommonProxyInterceptor", "switchCommonVipProxy() appPackageName:" + appPackageName);
        //断开状态下，不切换
        boolean disconnection = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        if (disconnection) {
            return null;
        }
        CityBean lastCityBean = GSUtil.getLastCityBean(context);
        if (lastCityBean == null) {
           return null;
        }
        if (GameTypeHelper.getInstance().illegalTypeTip(context, appPackageName)) {
            return null;
        }

        if (!GameTypeHelper.getInstance().isAccelerate(context, appPackageName)) {
            //非加速游戏不处理
            return null;
        }
        String lastGameArea = lastCityBean.getId();
        String onlyAreaStr = null;
        LogUtil.d("CommonProxyInterceptor", "switchCommonVipProxy() lastGameArea:" + lastGameArea);
        if (StringUtils.isEmpty(lastGameArea)) {
            return null;
        }

        // Only ids ending in "_0" are switched, and endsWith makes lastIndexOf find that trailing
        // suffix. For example, "A_0" trims to "A" and becomes "A_1", while "A_1" and any other id
        // return null. An id of just "_0" trims to empty and is stopped by the check below.
        if (lastGameArea.endsWith("_0")) {
            onlyAreaStr = lastGameArea.substring(0, lastGameArea.lastIndexOf("_0"));
            LogUtil.d("CommonProxyInterceptor", "switchCommonVipProxy() onlyAreaStr:" + onlyAreaStr);
            if (TextUtils.isEmpty(onlyAreaStr)) {
                return null;
            }

            String vipArea = onlyAreaStr + "_1";
            LogUtil.d("CommonProxyInterceptor", "switchCommonVipProxy() vipArea:" + vipArea);

            AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(appPackageName);
            DownloadAreaBean downloadAreaBean = null;
            LoginAreaBean dArea = null;
            if (appExtra != null) {
                dArea = JsonUtil.getGameDArea(appExtra.getDArea());
                downloadAreaBean = JsonUtil.getGameDownloadArea(appExtra.getXArea());
            }

            // The same VIP id is used for both the city and the special city. All four server
            // checks, killGoogleAffinity and tempUseVip are switched on.
            Controller.Request request = new Controller.Request.Builder()
                    .context(context)
                    .pkgName(appPackageName)
                    .cityId(vipArea)
                    .cityIdSpecial(vipArea)
                    .downloadCheckServer(true)
                    .loginCheckServer(true)
                    .gameCheckServer(true)
                    .specialCheckServer(true)
                    .killGoogleAffinity(true)
                    .dAreaBean(dArea)
                    .downloadAreaBean(downloadAreaBean)
                    .tempUseVip(true)
                    .build();
            return toControllerResponse(ProxyConfigHelper.getInstance(context).switchProxyWithTakeProxyWithCheck(toRequest2(request)));
        } else {
            return null;
        }
    }

    /** ProxyConfigHelper switches with the newer chain's request; this carries the old request's fields over. */
    private static InterceptorChain.Request2 toRequest2(Controller.Request request) {
        // dAreaBean goes into the login-area slot of Request2; every other field maps by the same
        // name.
        return new InterceptorChain.Request2.Builder()
                .setContext(request.context())
                .setPkgName(request.pkgName())
                .setCityId(request.cityId())
                .setCityIdSpecial(request.cityIdSpecial())
                .setDownloadCheckServer(request.downloadCheckServer())
                .setLoginCheckServer(request.loginCheckServer())
                .setGameCheckServer(request.gameCheckServer())
                .setSpecialCheckServer(request.specialCheckServer())
                .setKillGoogleAffinity(request.killGoogleAffinity())
                .setLoginAreaBean(request.dAreaBean())
                .setDownloadAreaBean(request.downloadAreaBean())
                .setTempUseVip(request.tempUseVip())
                .build();
    }

    /** The switch's answer in the form this chain's Response holds (null stays null: no switch). */
    private static Controller.Response toControllerResponse(InterceptorChain.Response2 response) {
        if (response == null) {
            return null;
        }
        // Only the game config, the special config and the state are copied over.
        return new Controller.Response.Builder()
                .setGameConfigBean(response.getGameConfigBean())
                .setSpecialConfigBean(response.getSpecialConfigBean())
                .setState(response.getState())
                .build();
    }
}
