/*
 * Starts the proxy process for a request in the interceptor chain and publishes the chosen region
 * as the load target. The work runs only when the request carries a game region bean. It then
 * records and saves the area and finds a download area. That area comes from the request, or else
 * from the package's stored app extra record. It switches the proxy process, publishes the region
 * for the SDK helper and saves its outbound info for the native VPN helper. The request goes on
 * down the chain with its city id set, and the region bean, possibly null, is attached to the
 * response that comes back.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.low.ProxyConfig;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.repository.AppRepository;

public class GameProxyInterceptor2 implements Interceptor2 {

    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        Request2 request = chain.getRequest();
        LogUtil2.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                " called with: " +
                "thread = 【" + Thread.currentThread() + "】, " +
                "request = 【" + request + "】");
        // Changes are collected on this builder, and only the city id is set on it, inside the
        // region branch, so without a region the request passes on with the same values.
        Request2.RequestBuilder2 reust = request.toBuilder();

        ReginBean configBean = request.getGameReginBean();
        Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                " : areaId:" + (configBean!=null?configBean.id:"nul")+
                " killGoogleAffinity:" + request.isKillGoogleAffinity()+
                " thread:" + Thread.currentThread() +
                " pkg:" + request.getPkgName());
        LogUtil2.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                " : configBean = 【" + configBean + "】");
        if (configBean != null) {
            Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                    " : areaId:" + configBean.id+
                    " ip:" + configBean.ip+
                    " port:" + configBean.port+
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " thread:" + Thread.currentThread() +
                    " pkg:" + request.getPkgName());
            LogUtil2.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                    " : configBean = 【" + configBean + "】");
            StatisticsManager2.getInstance().recordAreaId(request.getContext(), configBean.id);
            // With a temporary VIP grant the region index is not persisted, so the saved VPN
            // region stays as it was.
            if (!request.isTempUseVip()) {
                GSUtil.saveVpnRegionId(request.getContext(), GSUtil.findCityIndex(request.getContext(), configBean.id));
            }
            DownloadAreaBean downloadArea = request.getDownloadAreaBean();
            // Fallback download area: the x-area JSON of the package's stored app extra record,
            // which ProxyIpInterceptor rewrites when a checked download port changes; with an
            // empty package name or no record it stays null and null is passed to the switch.
            if (downloadArea == null) {
                AppExtraBean appExtraBean = null;
                if (!TextUtils.isEmpty(request.getPkgName())) {
                    appExtraBean = AppRepository.getInstance(request.getContext()).getAppExtra(request.getPkgName());
                }
                if (appExtraBean != null) {
                    downloadArea = JsonUtil.parseDownloadAreaBean(appExtraBean.getXArea());
                }
            }
            // The switch result is only logged; the steps below run whether it is true or false.
            boolean result = ProcessManager.switchProcess(new SwitchProxyRequest.Builder()
                    .context(request.getContext())
                    .dAreaBean(request.getLoginAreaBean())
                    .downloadBean(downloadArea)
                    .killGoogleAffinity(request.isKillGoogleAffinity())
                    .reginBean(configBean)
                    .pkg(request.getPkgName())
                    .localPort("11081")
                    .tempUseVip(request.isTempUseVip())
                    .build());

            // Stored in a static field and handed, with the current targetEnabled flag, to the SDK
            // helper after the switch.
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(configBean);
            PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget , ProxyConfig.targetEnabled);

            // Uses the same local port string given to the switch above, so the pid looked up
            // belongs to that process for this package.
            int processPid = ProcessManager.getInstance().getProcessPid(request.getContext(), "11081" ,request.getPkgName());

            NativeVpnHelper.saveShadowsocksConfig(request.getContext(), configBean.getOutInfo());

            Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                    " : areaId:" + configBean.id+
                    " ip:" + configBean.ip+
                    " port:" + configBean.port+
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " processPid:" + processPid +
                    " result:" + result +
                    " thread:" + Thread.currentThread() +
                    " pkg:" + request.getPkgName());
            LogUtil2.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept()" +
                    " : result = 【" + result + "】, " +
                    "processPid = 【" + processPid + "】");
            reust.setCityId(configBean.id);
        }

        // The response from the rest of the chain is rebuilt only to attach this region bean,
        // which is null when the request had none.
        return chain.proceed(reust.build()).toBuilder()
                .setGameConfigBean(configBean)
                .build();
    }

}
