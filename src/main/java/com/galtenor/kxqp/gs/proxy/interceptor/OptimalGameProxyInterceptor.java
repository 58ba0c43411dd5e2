package com.galtenor.kxqp.gs.proxy.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.ProxyConfig;

/**
 * 若为最优线路，则修改node
 * The game step of the optimal-node switch. It starts the game proxy on local port 11081 with the
 * chosen game node, reports the choice, stores the node's region index unless VIP is only
 * temporary, and passes the request on with the city id set to the node used. The response
 * carries the game node, null included.
 */
public class OptimalGameProxyInterceptor implements InterceptorChain.Interceptor2 {
    @Override
    public InterceptorChain.Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        InterceptorChain.Request2 request = chain.getRequest();
        LogUtil2.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() called with: thread = 【"
                + Thread.currentThread() + "】, request = 【" + request + "】");
        ReginBean configBean = request.getGameReginBean();
        if (configBean != null) {
            StatisticsManager2.getInstance().reportOptimalChooseNode(request.getContext(), configBean.id);
            if (!request.isTempUseVip()) {
                int index = GSUtil.getReginVpnIndexById(request.getContext(), configBean.id);
                GSUtil.saveReginVpnId(request.getContext(), index);
            }
            final String localProxy = "11081";
            boolean result = ProcessManager.switchProcess(new SwitchProxyRequest.Builder()
                    .context(request.getContext())
                    .dAreaBean(request.getLoginAreaBean())
                    .downloadBean(request.getDownloadAreaBean())
                    .killGoogleAffinity(request.isKillGoogleAffinity())
                    .reginBean(configBean)
                    .pkg(request.getPkgName())
                    .localPort(localProxy)
                    .tempUseVip(request.isTempUseVip())
                    .build());
            ProxyConfig.loadTarget = ProxyConfig.toOutInfoJson(configBean);
            PlatSdkHelperOfLowGms.setLoadTarget(ProxyConfig.loadTarget, ProxyConfig.targetEnabled);
            int processPid = ProcessManager.getInstance().getProcessPid(request.getContext(), localProxy, request.getPkgName());
            NativeVpnHelper.saveShadowsocksConfig(request.getContext(), configBean.getOutInfo());
            Log.i("OptimalGameProxyInterceptor", "OptimalGameProxyInterceptor/intercept() : areaId:" + configBean.id
                    + " ip:" + configBean.ip
                    + " port:" + configBean.port
                    + " killGoogleAffinity:" + request.isKillGoogleAffinity()
                    + " processPid:" + processPid
                    + " result:" + result
                    + " pkg:" + request.getPkgName());
            request = request.toBuilder().setCityId(configBean.id).build();
        }
        return chain.proceed(request).toBuilder().setGameConfigBean(configBean).build();
    }
}
