/*
 * When the request carries a game bean, switches the local proxy process on port "11081" to that
 * bean, together with the request's login and download beans. It then publishes the bean's target
 * to ProxyConfig and PlatSdkHelperOfLowGms and saves the bean's outbound info. Without a game bean
 * it only logs. In both cases it then has the controller run switchProxy on the same request and
 * returns that response with the game bean set, which is null when the request had none.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.ProxyConfig;

public class GameProxyInterceptor implements Controller.Interceptor {
    @Override
    public Controller.Response intercept(Controller controller) throws RuntimeException {
        LogUtil.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() called with: thread = 【"
                + Thread.currentThread() + "】, request = 【" + controller.request() + "】");
        Controller.Request request = controller.request();
        ReginBean gameReginBean = request.gameReginBean();
        if (gameReginBean != null) {
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() "
                    + " proxyId:" + request.cityId()
                    + " ip:" + gameReginBean.ip + " port:" + gameReginBean.port
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " thread:" + Thread.currentThread() + " pkg:" + request.pkgName());
            // result is only logged, so a switch that returns false still goes on to set the load
            // target and save the outbound info.
            boolean result = ProcessManager.switchProcess(new SwitchProxyRequest.Builder()
                    .context(request.context()).dAreaBean(request.dAreaBean())
                    .downloadBean(request.downloadAreaBean())
                    .killGoogleAffinity(request.killGoogleAffinity()).reginBean(gameReginBean)
                    .pkg(request.pkgName()).localPort("11081").tempUseVip(request.tempUseVip()).build());
            // The static ProxyConfig.loadTarget is set first, and that same value is handed to
            // PlatSdkHelperOfLowGms, so both places hold the same target.
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(gameReginBean);
            PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget, request.killGoogleAffinity());
            // The pid is looked up with the same "11081" port string that was passed to the switch
            // above, and it is used only in the log line.
            int processPid = ProcessManager.getInstance().getProcessPid(request.context(), "11081");
            NativeVpnHelper.saveOutUpInfo(request.context(), gameReginBean.getOutInfo());
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() :"
                    + " processPid = 【" + processPid
                    + "】, result = 【" + result + "】"
                    + " proxyId:" + request.cityId()
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " ip:" + gameReginBean.ip + " port:" + gameReginBean.port
                    + " thread:" + Thread.currentThread() + " pkg:" + request.pkgName());
        } else {
            Log.i("GameProxyInterceptor", "GameProxyInterceptor/intercept() not match proxyId:" + request.cityId()
                    + " areaReallyId:" + request.cityLastReallyId()
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " thread:" + Thread.currentThread()
                    + " pkg:" + request.pkgName());
        }
        // setGameConfigBean overwrites any game bean that switchProxy put in its response, even
        // when gameReginBean is null.
        return controller.switchProxy(request).newBuilder().setGameConfigBean(gameReginBean).build();
    }
}
