/*
 * Starts or redirects the special-line proxy for the request's special node, then passes the
 * request on unchanged. For city id "cn" it calls forbiddenCnProxy instead. For other cities it
 * calls ProcessManager.switchProcess with local port 11080, the login and download area beans and
 * the request flags. It then stores the node as JSON in the low-level ProxyConfig.ployTarget and
 * hands that value to PlatSdkHelperOfLowGms. The downstream response is rebuilt to carry the node,
 * which is null when no special node was chosen.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;

/**
 * 描述:启动专线代理
 */
public class SpecialProxyInterceptor implements Interceptor2 {
    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    private final String logTag = this.getClass().getSimpleName();

    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i(logTag, "SpecialProxyInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");
        Request2 request = chain.getRequest();

        ReginBean bean = request.getSpecialReginBean();
        Log.i(logTag, "SpecialProxyInterceptor/intercept() " +
                "areaId:" + request.getCityId() +
                " thread:" + Thread.currentThread() +
                " killgp:" + request.isKillOnlyGp() +
                " pkg:" + request.getPkgName());
        // With no special node the switch is skipped, yet the chain still proceeds and the
        // response carries a null config bean.
        if (bean != null) {
            if (TextUtils.equals("cn", request.getCityId())) {//对中国地区禁用专线
                ProcessManager.forbiddenCnProxy(request.getContext());
            } else {
                Log.i(logTag, "SpecialProxyInterceptor/intercept() " +
                        "areaId:" + request.getCityId() +
                        " ip:" + bean.ip +
                        " port:" + bean.port +
                        " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                        " thread:" + Thread.currentThread() +
                        " killgp:" + request.isKillOnlyGp() +
                        " pkg:" + request.getPkgName());
                // The result is only logged; a failed switch neither stops the chain nor changes
                // the response.
                boolean result = ProcessManager.switchProcess(new SwitchProxyRequest.Builder()
                        .context(request.getContext())
                        .killGoogleAffinity(request.isKillGoogleAffinity())
                        .reginBean(bean)
                        .dAreaBean(request.getSpecialLoginAreaBean())
                        .downloadBean(request.getSpecialDownloadAreaBean())
                        .localPort("11080")
                        .killOnlyGp(request.isKillOnlyGp())
                        .pkg(request.getPkgName())
                        .tempUseVip(request.isTempUseVip())
                        .build());

                // The same JSON string kept in the static field is passed to setPloyTarget,
                // together with the kill-affinity flag.
                com.galtenor.kxqp.low.ProxyConfig.ployTarget = com.galtenor.kxqp.low.ProxyConfig.toOutInfoJson(bean);
                //专线切换，更新专线目标
                PlatSdkHelperOfLowGms.setPloyTarget(com.galtenor.kxqp.low.ProxyConfig.ployTarget, request.isKillGoogleAffinity());

                // This pid lookup feeds only the log lines below.
                int processPid = ProcessManager.getInstance().getProcessPidByPort(request.getContext(), "11080");
                LogUtil2.i(logTag, "SpecialProxyInterceptor/intercept() : processPid = 【" + processPid + "】, result = 【" + result + "】");
                Log.i(logTag, "SpecialProxyInterceptor/intercept() " +
                        "areaId:" + request.getCityId() +
                        " ip:" + bean.ip +
                        " port:" + bean.port +
                        " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                        " processPid:" + processPid +
                        " result:" + result +
                        " thread:" + Thread.currentThread() +
                        " killgp:" + request.isKillOnlyGp() +
                        " pkg:" + request.getPkgName());
            }
        }
        // proceed runs after switchProcess has returned. The downstream response is copied through
        // toBuilder with only the special config bean set.
        Response2 response = chain.proceed(request);
        return response.toBuilder()
                .setSpecialConfigBean(bean)
                .build();
    }
}
