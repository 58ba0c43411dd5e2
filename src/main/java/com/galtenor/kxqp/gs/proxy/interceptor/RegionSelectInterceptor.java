/*
 * Fills the request with the nodes and authentication beans that later proxy steps need,
 * rebuilding the request each time something is chosen. The game node comes from
 * ProxyDelayService, and the special-line node comes from ProxyConfig's ploy targets through
 * selectRegionByPolicy. The login and download area beans are looked up in ProxyConfig by city id.
 * Each choice is made only when the matching field is still empty. The request then goes through
 * applyUserIpType and checkProxyServer, inherited from ProxyIpInterceptor, before the next
 * interceptor.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 描述:游戏加速区域节点选择逻辑
 */
public class RegionSelectInterceptor extends ProxyIpInterceptor {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        Request2 request = chain.getRequest();

        // 游戏加速区域节点选择
        ReginBean optimalReginBean = null;
        // A game node is looked up only when none is set and the request is flagged as before
        // getting the game node.
        if (request.getGameReginBean() == null && request.isBeforeGetGame()) {
            optimalReginBean = ProxyDelayService.getOptimalReginBean(request.getContext(), request.getPkgName(), request.isTempUseVip());
        }
        // Picking a game node also replaces the city id, so the login and download lookups below
        // use the chosen node's id.
        if (optimalReginBean != null) {
            request = request.toBuilder()
                    .setCityId(optimalReginBean.id)
                    .setGameReginBean(optimalReginBean)
                    .build();
        }

        // 专线区域节点选择
        if (request.getSpecialReginBean() == null && request.isBeforeGetSpecial()) {
            // Only a non-null selection is written, so the special fields stay empty when no ploy
            // target qualifies.
            ReginBean specialReginBean = selectRegionByPolicy(ProxyConfig.getInstance().getPloyTargets(), request.getCityId());
            if (specialReginBean != null) {
                request = request.toBuilder()
                        .setCityIdSpecial(specialReginBean.id)
                        .setSpecialReginBean(specialReginBean)
                        .build();
            }
        }

        // 专线区域认证选择
        if (request.getSpecialLoginAreaBean() == null) {
            // Only a non-null bean whose isValid is true is stored; otherwise the field stays null
            // for later steps.
            LoginAreaBean loginAreaBean = ProxyConfig.getInstance().getLoginArea(request.getCityId());
            if (loginAreaBean != null && loginAreaBean.isValid()) {
                request = request.toBuilder()
                        .setSpecialLoginAreaBean(loginAreaBean)
                        .build();
            }
        }


        // 专线区域下载认证选择
        if (request.getSpecialDownloadAreaBean() == null) {
            DownloadAreaBean downloadAreaBean = ProxyConfig.getInstance().getDownloadArea(request.getCityId());
            if (downloadAreaBean != null && downloadAreaBean.isValid()) {
                request = request.toBuilder()
                        .setSpecialDownloadAreaBean(downloadAreaBean)
                        .build();
            }
        }

        applyUserIpType(request);

        // The fully built request goes into checkProxyServer, and its return value is what the
        // next interceptor receives.
        return chain.proceed(checkProxyServer(request));
    }


    /**
     * 按照一定策略从特定区域列表中选择一个ReginBean
     *
     * @param reginMap 可选区域列表,有默认顺序
     * @param toAreaId 目标的地方id
     * @return 选中的节点，可能为null
     */
    protected ReginBean selectRegionByPolicy(Map<String, List<ReginBean>> reginMap, String toAreaId) {
        // 默认取第一个非cn区域的节点
        ReginBean currentRegion = pickFirstNonCnRegion(reginMap);

        // 指定的节点，格式为 ip + "ploy" + port
        String optimalRegion = ProxyDelayService.getOptimalSpecialProxy();

        // For example "hostploy443" splits into "host" and "443". A matching node replaces the
        // default, while no match or a value without "ploy" keeps the default.
        if (!TextUtils.isEmpty(optimalRegion) && optimalRegion.contains("ploy")) {
            String[] ploy = optimalRegion.split("ploy");
            // split drops trailing empty parts, so a value ending in "ploy" yields one element and
            // is skipped.
            if (ploy.length > 1) {
                ReginBean regionBean = findRegionByAddress(ploy[0], ploy[1], reginMap);
                if (regionBean != null) {
                    currentRegion = regionBean;
                }
            }
        }

        return currentRegion;
    }

    /**
     * Returns the head of the first list whose key is non-empty and does not contain "cn", which
     * also excludes keys such as "cnhk". Empty lists are skipped. Which entry counts as first
     * follows the map's iteration order. An empty map or no match gives null.
     */
    private ReginBean pickFirstNonCnRegion(Map<String, List<ReginBean>> reginMap){
        if (ListUtil.isEmpty(reginMap)){
            return null;
        }
        for (Map.Entry<String, List<ReginBean>> entry: reginMap.entrySet()){
            if(!TextUtils.isEmpty(entry.getKey())&&!entry.getKey().contains("cn")&&!ListUtil.isEmpty(entry.getValue())){
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * 从指定的区域列表中根据IP和port获取一个节点，只比较每个区域的第一个节点
     *
     * @param ip      指定节点的IP
     * @param port    指定节点的port
     * @param reginMap 可选区域的节点列表
     */
    public ReginBean findRegionByAddress(String ip, String port, Map<String, List<ReginBean>> reginMap) {
        if (ListUtil.isEmpty(reginMap)) {
            return null;
        }
        Collection<List<ReginBean>> allRegions = reginMap.values();
        for (List<ReginBean> reginBeans : allRegions) {
            if (ListUtil.isEmpty(reginBeans)) {
                continue;
            }
            // Only each list's head is compared, on both ip and port as strings; a null head is
            // skipped.
            ReginBean bean = reginBeans.get(0);
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(bean.ip, ip) && TextUtils.equals(bean.port, port)) {
                return bean;
            }
        }
        return null;
    }
}
