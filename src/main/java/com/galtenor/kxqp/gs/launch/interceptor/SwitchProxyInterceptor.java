/*
 * Chooses a proxy node for a game before launch and then always passes the request on. Play Store
 * and Play Games packages skip this step entirely. For other games, a valid xarea in the app's
 * extra data marks the package as lead-VIP, and the proxy area from the same data feeds the
 * specific-proxy check. Zone-locked games under the isFlagI config, and games with a specific
 * proxy, get no automatic selection; all others get the optimal or the regular pre-start
 * selection, depending on the auto-connect setting.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.function.ZoneLockFunction;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class SwitchProxyInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request2 = chain.request();
        GaltenorAppInfo appInfo = request2.getAppInfo();
        Log.d("SwitchProxyInterceptor", "SwitchProxyInterceptor/intercept() called with: " +
                "thread = 【" + Thread.currentThread() + "】, appInfo = 【" + appInfo + "】");
        // These packages return early, so neither the lead-VIP flag nor any proxy selection is
        // applied to them.
        if(PluginUtil.isVendingOrPlayGames(appInfo.getAppPackageName())){
            return chain.proceed(request2);
        }
        handleProxy2(request2, request2.getActivity());
        return chain.proceed(request2);
    }

    /**
     * 处理代理节点选择
     *
     * @param request2
     * @param ctx
     */
    private void handleProxy2(Request2 request2, Activity ctx) {
        GaltenorAppInfo appInfo = request2.getAppInfo();
        // proxyAreaBean stays null when there is no AppExtraBean, and it is passed to
        // isSpecificProxy as it is.
        AppAreaBean proxyAreaBean = null;
        AppExtraBean appExtraBean = request2.getAppExtra();
        if(appExtraBean != null){
            proxyAreaBean = JsonUtil.parseAppAreaBean(appExtraBean.getProxyArea());
            DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtraBean.getXArea());
            // A valid xarea sets the lead-VIP flag for the package whichever proxy branch is taken
            // below.
            if (downloadAreaBean != null && downloadAreaBean.isValid()) {//如果列表接口有xarea地区，也视为是leadvip
                LeadVipStateHolder.INSTANCE.applyLeadVipFlag(appInfo.appPackageName);
            }
        }
        // Zone lock counts only when AppConfig.isFlagI holds, and isSpecificProxy is evaluated
        // only when that first clause is false.
        if ((AppConfig.isFlagI(ctx) && ZoneLockFunction.isZoneLocked(ctx, appInfo.getAppPackageName()))
                ||SpecificProxyFunction.isSpecificProxy(ctx, proxyAreaBean)) {
            LogUtil2.d("SwitchProxyInterceptor", "SwitchProxyInterceptor/handleProxy() X1版本，或者锁区游戏，或者特殊区域代理游戏不自动选择最优!");
        } else {
            // The auto-connect setting decides which of the view model's two pre-start selections
            // runs.
            if (GSUtil.isAutoConnectOptimalProxy(ctx)) {
                request2.getViewModel().selectOptimalProxyBeforeStart(appInfo);
            } else {
                request2.getViewModel().selectProxyBeforeStart(appInfo);
            }
        }
    }
}
