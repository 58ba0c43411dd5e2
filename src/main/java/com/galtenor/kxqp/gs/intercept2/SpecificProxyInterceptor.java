/*
 * Decides whether an app launch needs a dedicated proxy node and, if so, switches to one.
 * handleRequest stores the request's context, app and current region in fields that the later
 * methods read. It passes the request on when a skip condition holds or the proxy-area data does
 * not call for a specific node, and otherwise returns a state-1 response holding the switch
 * result. selectLimitProxy sets isVip before prepareSpecialAreaCityBean reads it, picks a city
 * from the vip config lists while avoiding blacklisted load-target IPs, and reports the switch
 * before and after it runs.
 */
package com.galtenor.kxqp.gs.intercept2;

import android.content.Context;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificProxyInterceptor implements Interceptor2 {
    /**
     * Set at the start of each handleRequest call and read by the private helpers afterwards.
     */
    private Context context;
    private GaltenorAppInfo appInfo;
    private String region;
    /**
     * Computed in selectLimitProxy; prepareSpecialAreaCityBean uses it to decide whether the
     * current region is reused.
     */
    private boolean isVip;

    @Override
    public Object intercept(Chain chain) {
        return handleRequest(chain);
    }

    public Response2 handleRequest(Interceptor2.Chain<Request2, Response2> chain) {
        LogUtil2.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/intercept:thread(%s) request(%s)", Thread.currentThread().getName(), chain.getRequest()));

        context = chain.getRequest().getContext();
        region = GSUtil.getCurrentRegionId(context);
        appInfo = chain.getRequest().getAppInfo();

        LogUtil2.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/subscribe:thread(%s) context(%s)", Thread.currentThread().getName(), context));

        boolean doNotRunSpecial = shouldSkipSpecial();
        LogUtil2.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/subscribe:thread(%s) doNotRunSpecial(%s) context(%s)", Thread.currentThread().getName(), doNotRunSpecial, context));
        if(doNotRunSpecial) {
            return chain.proceed(chain.getRequest());
        }

        AppExtraBean appExtra = chain.getRequest().getAppExtra();
        AppAreaBean appAreaBean = null;
        if(appExtra != null) {
            // Without extra data the area stays null and isSpecificProxy decides on null.
            appAreaBean = JsonUtil.parseAppAreaBean(appExtra.getProxyArea());
        }
        LogUtil2.d("SpecificProxyInterceptor", "appAreaBean:" + appAreaBean);
        boolean specificProxy = SpecificProxyFunction.isSpecificProxy(context,  appAreaBean);
        if (!specificProxy) {// 当前游戏不用定向节点
            return chain.proceed(chain.getRequest());
        } else {
            //使用定向节点
            InterceptorChain.Response2 switchProxyResponse = selectLimitProxy(appExtra, appAreaBean, appExtra);
            // The chain stops here, so later interceptors do not run; the switch result may be
            // null when no city was found.
            return new Response2.Builder().setState(1).setSwitchProxyResponse(switchProxyResponse).build();
        }
    }

    /**
     * True when any of these holds: no app in the request, no network, a region id starting with
     * "cn", the sp_disconnectioin flag set in sp_total_info, or the app's attribute not enabled in
     * GameTypeHelper.
     */
    private boolean shouldSkipSpecial() {
        return appInfo == null || (!NetworkStateUtils.isNetworkConnected(context)) || (region != null && region.startsWith("cn")) || SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false) || (appInfo != null && !GameTypeHelper.getInstance().isAttributeEnabled(context, appInfo.appPackageName));
    }

    /**
     * appExtra and appExtra1 receive the same object from handleRequest; the login and download
     * areas parsed from it go to switchProxy.
     */
    private InterceptorChain.Response2 selectLimitProxy(final AppExtraBean appExtra, final AppAreaBean appAreaBean, final AppExtraBean appExtra1) {
        LogUtil2.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) appAreaBean(%s)", Thread.currentThread().getName(), appAreaBean));
        LogUtil2.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) appExtra(%s)", Thread.currentThread().getName(), appExtra));
        AppAreaBean.AreaConfig vipConfig = appAreaBean.vipConfig;
        LoginAreaBean loginAreaBean = JsonUtil.parseLoginAreaBean(appExtra.getDArea());
        DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtra.getXArea());
        LogUtil2.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) downloadAreaBean(%s)", Thread.currentThread().getName(), downloadAreaBean));
        // With auto-connect on, isVip stays false.
        isVip = false;
        // Example: auto-connect off, s1 = [r1], s2 = [r2], region r2: the combined list holds r2,
        // so isVip becomes true and only r2 is tried.
        if (!GSUtil.isAutoConnectOptimalProxy(context)) {
            List<String> strDatas = new ArrayList<>();
            if (vipConfig.s1 != null) {
                strDatas.addAll(vipConfig.s1);
            }
            if (vipConfig.s2 != null) {
                strDatas.addAll(vipConfig.s2);
            }
            isVip = strDatas.contains(region);
        }
        CityBean cityBean = prepareSpecialAreaCityBean(context, appAreaBean, appExtra1);
        LogUtil2.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) cityBean(%s)", Thread.currentThread().getName(), cityBean));
        InterceptorChain.Response2 response2 = null;
        if (cityBean != null) {
            LogUtil2.d("SpecificProxyInterceptor", "selectLimitProxy  cityBean:" + cityBean);
            long start = System.currentTimeMillis();
            // Read before switching, so the final report carries the address stored before this
            // switch.
            String ipAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
            BiUploadHelper.getInstance().reportSwitchNode(context
                    , "\u662f", "\u53d1\u8d77\u5207\u6362", null, null, 0, null, null, null, null != appInfo ? appInfo.appPackageName : null, null);
            response2 = ProxyConfigHelper.getInstance(context.getApplicationContext()).switchProxy(
                    true, cityBean.getId(), true, loginAreaBean, downloadAreaBean, appInfo.getAppPackageName(), true);

            ReginBean regin = null;
            // With a null switch response, getSwitchProxyInfo receives a null node and state 1.
            int state = 1;
            if(response2 != null) {
                regin = response2.getGameConfigBean();
                state = response2.getState();
            }
            SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(regin, appInfo, state);
            // The duration is the elapsed milliseconds since start, cast to int.
            BiUploadHelper.getInstance().reportSwitchNode(context, "\u662f", "\u7ed3\u675f\u5207\u6362",
                    switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                    (int)(System.currentTimeMillis()-start), switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType,
                    switchProxyInfo.pkg, ipAndPort);
        }
        // Null when no city was found; in that case no switch or report happens.
        return response2;
    }

    /**
     * Picks the area list: only the current region when isVip, otherwise s1 with auto-connect on
     * and s2 with it off. If getSuitCityBean finds nothing there, it falls back to the first city
     * filterCityBeans returns for s1, without the blacklist check. Returns null when vipConfig is
     * null or nothing matches.
     */
    private CityBean prepareSpecialAreaCityBean(Context context, AppAreaBean appAreaBean, AppExtraBean appExtra1) {
        LogUtil2.d("SpecificProxyInterceptor", String.format("prepareSpecialAreaCityBean:thread(%s)", Thread.currentThread().getName()));
        CityBean cityBean = null;
        AppAreaBean.AreaConfig vipConfig = appAreaBean.vipConfig;
        if (vipConfig != null) {
            List<String> area = null;
            if (isVip) {//建议节点如果在vip节点中，那么就沿用之前的节点
                area = new ArrayList<>();
                area.add(region);
            } else {
                if (GSUtil.isAutoConnectOptimalProxy(context)) {
                    area = vipConfig.s1;
                } else {
                    area = vipConfig.s2;
                }
            }

            cityBean = getSuitCityBean(context, area, appExtra1);
            if (cityBean == null) {// 未找到合适的主机，尝试使用保底主机。
                LogUtil2.d("SpecificProxyInterceptor", "prepareSpecialAreaCityBean lose suitable city");
                if (!ListUtil.isEmpty(vipConfig.s1)) {
                    List<CityBean> cityBeans = GSUtil.filterCityBeans(context, vipConfig.s1);
                    LogUtil2.d("SpecificProxyInterceptor", "prepareSpecialAreaCityBean cityBeanLists:" + cityBeans);
                    if (!ListUtil.isEmpty(cityBeans)) {
                        cityBean = cityBeans.get(0);
                    }
                }
            }
            return cityBean;
        }
        return cityBean;
    }

    /**
     * Returns the first city, in filterCityBeans order, whose first load target is not a
     * blacklisted IP; a city with no target list is accepted. Example: cities A and B, A's first
     * target IP is blacklisted and B has no targets, so B is returned. Returns null for an empty
     * area or when every city is skipped.
     */
    private CityBean getSuitCityBean(Context context1, List<String> area, AppExtraBean appExtra1) {
        LogUtil2.d("SpecificProxyInterceptor", "getSuitCityBean/area:" + area);
        if (!ListUtil.isEmpty(area)) {
            List<CityBean> cityBeans = GSUtil.filterCityBeans(context1, area);
            // Used as a set of blacklisted IPs; it stays empty, which disables the check, when
            // there are no cities or no blacklist.
            Map<String, String> ipMap = new HashMap<>();
            if (cityBeans.size() > 0) {
                if (appExtra1 != null) {
                    if (!ListUtil.isEmpty(appExtra1.getBlackListIp())) {
                        List<String> ips = appExtra1.getBlackListIp();
                        for(String s : ips){
                            ipMap.put(s, s);
                        }
                    }
                }
            }
            for (CityBean cityBean : cityBeans) {
                LogUtil2.d("SpecificProxyInterceptor", "getSuitCityBean/connect cityBean:" + cityBean);
                ReginBean loadReginBean = null;
                if (ProxyConfig.getInstance().getLoadTargets() != null) {
                    // Only the first entry of a city's target list is checked against the
                    // blacklist.
                    List<ReginBean> reginBeanList = ProxyConfig.getInstance().getLoadTargets().get(cityBean.getId());
                    if (!ListUtil.isEmpty(reginBeanList)) {
                        loadReginBean = reginBeanList.get(0);
                    }
                }
                if (ipMap.size() > 0) {
                    if (loadReginBean != null && ipMap.containsKey(loadReginBean.ip)) {
                        LogUtil2.d("SpecificProxyInterceptor", "getSuitCityBean/ loadReginBean:" + loadReginBean + " cityBean:" + cityBean);
                        continue;
                    }
                }
                return cityBean;
            }
        }
        return null;
    }
}
