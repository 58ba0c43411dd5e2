/*
 * Applies the request's special node by switching the special proxy process on local port 11080
 * and publishing the node's JSON to the low-level ProxyConfig and PlatSdkHelperOfLowGms. When the
 * area id is exactly "cn", it calls ProcessManager.forbiddenCnProxy instead. With no special node
 * nothing is switched. In every case the request goes on unchanged to switchProxy, and the
 * returned response is rebuilt to carry the special node.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.ProxyConfig;

/**
 * 切换特殊代理节点，cn区域则禁用特殊代理
 */
public class SpecialProxyInterceptor implements Controller.Interceptor {

    /**
     * Taken from the runtime class, so subclasses such as OptimalSpecialProxyInterceptor log under
     * their own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public Controller.Response intercept(Controller controller) throws RuntimeException {
        LogUtil.i(TAG, "SpecialProxyInterceptor/intercept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + controller.request() + "】");
        int processPid;
        Controller.Request request = controller.request();
        ReginBean configBean = request.specialReginBean();

        Log.i(TAG, "SpecialProxyInterceptor/intercept()" + " areaId:" + request.cityId()
                + " thread:" + Thread.currentThread()
                + " killgp:" + request.killGp()
                + " pkg:" + request.pkgName());


        if (configBean != null) {
            // Exact, case-sensitive match on cityId; a null cityId or an id such as "cn2" takes
            // the switch branch.
            if (TextUtils.equals("cn", request.cityId())) {
                ProcessManager.forbiddenCnProxy(request.context());
            } else {
                Log.i(TAG, "SpecialProxyInterceptor/intercept()" + " areaId:" + request.cityId()
                        + " ip:" + configBean.ip
                        + " port:" + configBean.port
                        + " killGoogleAffinity:" + request.killGoogleAffinity()
                        + " thread:" + Thread.currentThread()
                        + " killgp:" + request.killGp()
                        + " pkg:" + request.pkgName());
                // killOnlyGp carries the request's killGp flag; unlike the game switch, no login
                // or download area beans are passed.
                SwitchProxyRequest switchProxyRequest = new SwitchProxyRequest.Builder()
                        .context(request.context())
                        .killGoogleAffinity(request.killGoogleAffinity())
                        .reginBean(configBean)
                        .localPort("11080")
                        .killOnlyGp(request.killGp())
                        .pkg(request.pkgName())
                        .tempUseVip(request.tempUseVip())
                        .build();
                boolean result = ProcessManager.switchProcess(switchProxyRequest);
                ProxyConfig.ployTarget = ProxyConfig.toOutInfoJson(configBean);
                // The ploy target is published with killGoogleAffinity, where the game interceptor
                // passes targetEnabled.
                PlatSdkHelperOfLowGms.setPloyTarget(ProxyConfig.ployTarget, request.killGoogleAffinity());
                // The pid lookup uses the same "11080" key as the switch and is only logged.
                processPid = ProcessManager.getInstance().getProcessPid(request.context(), "11080");
                LogUtil.i(TAG, "SpecialProxyInterceptor/intercept() : processPid = 【" + processPid + "】, result = 【" + result + "】");

                Log.i(TAG, "SpecialProxyInterceptor/intercept()" + " areaId:" + request.cityId()
                        + " ip:" + configBean.ip
                        + " port:" + configBean.port
                        + " killGoogleAffinity:" + request.killGoogleAffinity()
                        + " processPid:" + processPid
                        + " result:" + result
                        + " thread:" + Thread.currentThread()
                        + " killgp:" + request.killGp()
                        + " pkg:" + request.pkgName());
            }
        }
        // The special node is attached even on the cn branch, where no proxy was switched.
        return controller.switchProxy(request)
                .newBuilder()
                .setSpecialConfigBean(configBean)
                .build();
    }

}
