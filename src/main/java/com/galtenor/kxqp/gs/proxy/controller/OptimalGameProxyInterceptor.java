/*
 * Switches the game proxy to the request's game node and records that choice. When a game node is
 * present, intercept reports it and saves its VPN index unless VIP use is temporary. It then
 * switches the local proxy process on port 11081 through ProcessManager and pushes the node's JSON
 * to the low-level ProxyConfig and PlatSdkHelperOfLowGms. The request passed on carries the node's
 * id as cityId. The response from switchProxy is rebuilt to hold the game node, which is null when
 * the request had none.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.ProxyConfig;

/**
 * 若为最优线路，则修改node
 */
public class OptimalGameProxyInterceptor implements Controller.Interceptor {
    @Override
    public Controller.Response intercept(Controller controller) throws RuntimeException {
        Controller.Request request = controller.request();
        LogUtil.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        // processPid is read after the switch and used only for logging.
        int processPid;
        // The builder is taken up front so cityId changes only when a node exists; without a node
        // the request passes on with its values unchanged.
        Controller.Request.Builder builder = request.newBuilder();

        ReginBean configBean = request.gameReginBean();
        Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : areaId:" + (configBean != null ? configBean.id : "nul")
                + " killGoogleAffinity:" + request.killGoogleAffinity()
                + " thread:" + Thread.currentThread()
                + " pkg:" + request.pkgName());

        LogUtil.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : configBean = 【" + configBean + "】");
        if (configBean != null) {
            Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : areaId:" + configBean.id
                    + " ip:" + configBean.ip
                    + " port:" + configBean.port
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " thread:" + Thread.currentThread()
                    + " pkg:" + request.pkgName());

            LogUtil.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : configBean = 【" + configBean + "】");
            StatisticsManager2.getInstance().reportOptimalChooseNode(request.context(), configBean.id);
            // The VPN index is saved only for a non-temporary choice, so a temporary VIP switch
            // leaves the stored selection as it was.
            if (!request.tempUseVip()) {
                int index = GSUtil.getReginVpnIndexById(request.context(), configBean.id);
                GSUtil.saveReginVpnId(request.context(), index);
            }
            // The game proxy uses local port 11081, the same key later used to look up its process
            // pid; SpecialProxyInterceptor uses 11080.
            SwitchProxyRequest switchProxyRequest = new SwitchProxyRequest.Builder()
                    .context(request.context())
                    .dAreaBean(request.dAreaBean())
                    .downloadBean(request.downloadAreaBean())
                    .killGoogleAffinity(request.killGoogleAffinity())
                    .reginBean(configBean)
                    .pkg(request.pkgName())
                    .localPort("11081")
                    .tempUseVip(request.tempUseVip())
                    .build();
            boolean result = ProcessManager.switchProcess(switchProxyRequest);
            // This ProxyConfig is the com.galtenor.kxqp.low one, not the acl one that
            // GetIpInfoInterceptor updates; loadTarget is set whatever switchProcess returned.
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(configBean);
            PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget, ProxyConfig.targetEnabled);
            processPid = ProcessManager.getInstance().getProcessPid(request.context(), "11081");
            NativeVpnHelper.saveOutUpInfo(request.context(), configBean.getOutInfo());

            Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : areaId:" + configBean.id
                    + " ip:" + configBean.ip
                    + " port:" + configBean.port
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " processPid:" + processPid
                    + " result:" + result
                    + " thread:" + Thread.currentThread()
                    + " pkg:" + request.pkgName());
            LogUtil.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : result = 【" + result + "】, processPid = 【" + processPid + "】");


            // cityId follows the node actually applied, which may differ from the area first
            // requested.
            builder.cityId(configBean.id);
        }
        // setGameConfigBean is applied to whatever switchProxy returns, so the response carries
        // the node used here.
        return controller.switchProxy(builder.build())
                .newBuilder()
                .setGameConfigBean(configBean)
                .build();
    }
}
