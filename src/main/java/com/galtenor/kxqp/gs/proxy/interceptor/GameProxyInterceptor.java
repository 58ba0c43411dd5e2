/*
 * Before the rest of the chain runs, this switches the proxy process to the request's game region
 * when the request has one. It first settles the download area: the request's own area, or else
 * the area parsed from the app's stored extra info. It then switches the process for the package
 * on local port 11081, records the region's outbound info in ProxyConfig and
 * PlatSdkHelperOfLowGms, and saves that info through NativeVpnHelper. Without a region it only
 * logs. In both cases the request passes on unchanged, and the returned response carries the
 * request's region as its game config.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.ProxyConfig;
import com.galtenor.kxqp.repository.AppRepository;

public class GameProxyInterceptor implements InterceptorChain.Interceptor2 {
    @Override
    public InterceptorChain.Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("GameProxyInterceptor",
                "GameProxyInterceptor/intercept() called with: " + "thread = 【" + Thread.currentThread() + "】" + ", " +
                        "request = 【" + chain.getRequest() + "】");
        InterceptorChain.Request2 request = chain.getRequest();
        ReginBean reginBean = request.getGameReginBean();
        // Only a request that carries a game region switches anything; without one the chain still
        // proceeds and the response's game config ends up null.
        if (reginBean != null) {
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() " +
                    " proxyId:" + request.getCityId() +
                    " ip:" + reginBean.ip + " port:" + reginBean.port +
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " thread:" + Thread.currentThread() +
                    " pkg:" + request.getPkgName());
            //未指定下载区域时从应用附加信息中读取
            DownloadAreaBean downloadAreaBean = request.getDownloadAreaBean();
            // The request's own download area wins; the stored extra info is read only when it is
            // null, and a blank package or missing extra leaves it null for the switch.
            if (downloadAreaBean == null) {
                AppExtraBean extraBean = null;
                if (!TextUtils.isEmpty(request.getPkgName())) {
                    extraBean = AppRepository.getInstance(request.getContext()).getAppExtra(request.getPkgName());
                }
                if (extraBean != null) {
                    downloadAreaBean = JsonUtil.parseDownloadAreaBean(extraBean.getXArea());
                }
            }

            // Port given to the switch and repeated as a literal in the pid lookup below; keep the
            // two equal so the lookup uses the same port and package as the switch.
            final String localProxy = "11081";
            final String proxyPackage = request.getPkgName();
            //切换普通代理进程
            boolean result = ProcessManager.switchProcess(new SwitchProxyRequest.Builder()
                    .context(request.getContext())
                    .dAreaBean(request.getLoginAreaBean())
                    .downloadBean(downloadAreaBean)
                    .killGoogleAffinity(request.isKillGoogleAffinity())
                    .reginBean(reginBean)
                    .pkg(proxyPackage)
                    .localPort(localProxy)
                    .tempUseVip(request.isTempUseVip())
                    .build());
            // The switch result does not gate these steps, so the load target and saved config are
            // written even when it is false. ProxyConfig.loadTarget is static, so each call
            // replaces the previous value, and it is set before being handed on.
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(reginBean);
            PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget, request.isKillGoogleAffinity());
            // The pid is only logged.
            int processPid = ProcessManager.getInstance().getProcessPid(request.getContext(), "11081", proxyPackage);
            NativeVpnHelper.saveShadowsocksConfig(request.getContext(), reginBean.getOutInfo());
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() : " +
                    "processPid = 【" + processPid + "】, result = 【" + result + "】" +
                    " proxyId:" + request.getCityId() +
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " ip:" + reginBean.ip + " port: thread:" + Thread.currentThread() +
                    " pkg:" + request.getPkgName());
        } else {
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept()" +
                    " not match proxyId:" + request.getCityId() +
                    " areaReallyId:" + request.getCityLastReallyId() +
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " thread:" + Thread.currentThread() +
                    " pkg:" + request.getPkgName());
        }
        // Downstream interceptors run before the response is rebuilt, so any game config bean they
        // set is replaced by this request's region, or by null when there was none.
        InterceptorChain.Response2.ResponseBuilder builder = chain.proceed(request).toBuilder();
        return builder.setGameConfigBean(reginBean).build();
    }
}
