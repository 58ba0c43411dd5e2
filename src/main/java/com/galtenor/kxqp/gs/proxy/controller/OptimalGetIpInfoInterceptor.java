/*
 * Variant of GetIpInfoInterceptor that takes the game node from ProxyDelayService's optimal node
 * rather than the area's load targets. It picks the special node from the ploy targets by the
 * optimal special proxy key, and falls back to the first ploy target whose key lacks "cn". After
 * both picks it reuses the parent's VIP type setup and server check before handing the request to
 * switchProxy.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.text.TextUtils;

import com.galtenor.kxqp.annotation.ChildThread;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.FlowManager;

import java.util.List;
import java.util.Map;

/**
 * 拿到最优的ip
 */
public class OptimalGetIpInfoInterceptor extends GetIpInfoInterceptor {
    @ChildThread
    @Override
    public Controller.Response intercept(Controller controller) throws RuntimeException {
        Controller.Request request = controller.request();
        ReginBean optimalReginBean = null;
        //1.先拿到最优ip
        if (request.gameReginBean() == null && request.beforeGetGame()) {
            // Unlike the parent there is no fallback: a null optimal node leaves the game node
            // unset and cityId unchanged.
            optimalReginBean = ProxyDelayService.getOptimalReginBean(request.context(), request.pkgName(), request.tempUseVip());
        }

        if (optimalReginBean != null) {
            if (!TextUtils.isEmpty(optimalReginBean.id) && (FlowManager.getABTest() || FlowManager.isFlowHVersion())) {
                // Every "_0" and "_1" is removed, so "abc_1" becomes "abc"; the stripped id then
                // becomes cityId.
                optimalReginBean.id = optimalReginBean.id.replace("_0", "").replace("_1", "");
            }
            request = request.newBuilder().cityId(optimalReginBean.id).gameReginBean(optimalReginBean).build();
        }

        //2.获取特殊 使用代理
        if (request.specialReginBean() == null && request.beforeGetSpecial()) {
            Map<String, List<ReginBean>> ployTarget = ProxyConfig.getInstance().getPloyTargets();
            ReginBean reginBeanSpecial = null;
            reginBeanSpecial = getConfigBean(ployTarget, request.cityId());
            if (reginBeanSpecial != null) {
                // cityIdSpecial is taken from the chosen node's id, not from cityId as in the
                // parent.
                request = request.newBuilder()
                        .cityIdSpecial(reginBeanSpecial.id)
                        .specialReginBean(reginBeanSpecial)
                        .build();
            }
        }
        sureUserLoginAndDownloadIp(request);
        return controller.switchProxy(checkProxyServer(request));
    }

    protected ReginBean getConfigBean(Map<String, List<ReginBean>> ployTarget, String areaId) {
        ReginBean defaultReginBean = getDefault(ployTarget);
        ReginBean tempBean;
        String key = ProxyDelayService.getOptimalSpecialProxy();
        //1.如果为空或者找不到最优的代理节点 则使用默认的非cn节点
        if (!TextUtils.isEmpty(key) && key.contains("ploy")) {
            String[] result = key.split("ploy");
            //2.如果找到最优的节点 则替换 默认的节点
            if (result.length > 1) {
                tempBean = getConfigBeanByIpPort(result[0], result[1], ployTarget);
                if (tempBean != null) {
                    defaultReginBean = tempBean;
                }
            }
        }
        return defaultReginBean;
    }

    //拿一个默认的非cn的
    private ReginBean getDefault(Map<String, List<ReginBean>> ployTarget) {
        // The default depends on the map's iteration order; any key containing "cn" anywhere is
        // skipped.
        if (ListUtil.isEmpty(ployTarget)) {
            return null;
        }
        for (Map.Entry<String, List<ReginBean>> entry : ployTarget.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !entry.getKey().contains("cn") && !ListUtil.isEmpty(entry.getValue())) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public ReginBean getConfigBeanByIpPort(String ip, String port, Map<String, List<ReginBean>> ployTarget) {
        if (ListUtil.isEmpty(ployTarget)) {
            return null;
        }
        // Only the first node of each list is compared, on both ip and port.
        for (Map.Entry<String, List<ReginBean>> entry : ployTarget.entrySet()) {
            if (ListUtil.isEmpty(entry.getValue())) {
                continue;
            }
            ReginBean model = entry.getValue().get(0);
            if (model != null && TextUtils.equals(model.ip, ip) && TextUtils.equals(model.port, port)) {
                return model;
            }
        }
        return null;
    }
}
