package com.galtenor.kxqp.gs.proxy.special;

import android.content.Context;

import com.galtenor.kxqp.annotation.ChildThread;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.controller.Controller;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 特殊区域代理处理
 */
public class SpecificProxyInterceptor implements Interceptor<Interceptor.Request, Interceptor.Response> {
    /**
     * These fields are overwritten by each intercept call, so one instance serves one call at a
     * time.
     */
    private Context mContext;
    private String mCurrentCityId;
    private boolean mContainCurrentId;
    private GaltenorAppInfo mAppInfo;

    @ChildThread
    @Override
    public Response intercept(Chain<Request, Response> chain) {
        LogUtil.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/intercept:thread(%s) request(%s)",
                Thread.currentThread().getName(), chain.request()));
        mContext = chain.request().context();
        // Must be read before doNotRunSpecial, which uses it for the domestic "cn" check.
        mCurrentCityId = GSUtil.getPreReginVpnId(mContext);
        mAppInfo = chain.request().appInfo();

        LogUtil.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/subscribe:thread(%s) context(%s)",
                Thread.currentThread().getName(), mContext));

        // The null-app check runs first inside, so the later checks can use mAppInfo.
        boolean doNotRunSpecial = doNotRunSpecial();
        LogUtil.d("SpecificProxyInterceptor", String.format("SpecificProxyInterceptor/subscribe:thread(%s) doNotRunSpecial(%s) context(%s)",
                Thread.currentThread().getName(), doNotRunSpecial, mContext));

        if (doNotRunSpecial) {
            return chain.proceed(chain.request());
        }

        AppExtraBean appExtra = chain.request().appExtra();
        AppAreaBean appAreaBean = null;
        if (appExtra != null) {
            appAreaBean = JsonUtil.getGameProxyArea(appExtra.getProxyArea());
        }
        LogUtil.d("SpecificProxyInterceptor", "appAreaBean:" + appAreaBean);
        // Only specific-area proxy games are finished here. Every other request passes on
        // unchanged.
        if (SpecificProxyFunction.isSpecificProxy(mContext, appAreaBean)) {
            //选择特定区域代理
            Controller.Response switchProxyResponse = selectLimitProxy(appExtra, appAreaBean, appExtra);
            return new Response.Builder().setState(Response.STATE_FINISH).switchProxyResponse(switchProxyResponse).build();
        } else {
            return chain.proceed(chain.request());
        }
    }

    /**
     * True means skip: no app, no usable network, a current id starting with "cn", disconnected,
     * or a game that is not accelerated.
     */
    private boolean doNotRunSpecial() {
        /*
         * 1.游戏为空不处理
         * 2.断网不处理
         * 3.游戏在国内不处理
         * 4.没开加速不处理
         */
        if (mAppInfo == null) {
            return true;
        }
        if (!NetworkStateUtils.ifNetUsable(mContext)) {
            return true;
        }
        //国内不处理
        if (mCurrentCityId != null && mCurrentCityId.startsWith("cn")) {
            return true;
        }
        //没开加速不处理
        boolean disconnection = SharedPrefsHelper.getInstance(mContext, "sp_total_info").getBoolean("sp_disconnectioin", false);
        if (disconnection
                || !GameTypeHelper.getInstance().isAccelerate(mContext, mAppInfo.appPackageName)) {
            return true;
        }
        return false;
    }

    /**
     * 特殊区域代理
     */
    private Controller.Response selectLimitProxy(final AppExtraBean appInfoExtra, final AppAreaBean appAreaBean,
                                                 final AppExtraBean appExtra) {
        LogUtil.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) appAreaBean(%s)",
                Thread.currentThread().getName(), appAreaBean));
        LogUtil.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) appExtra(%s)",
                Thread.currentThread().getName(), appInfoExtra));
        //是否定制的节点区域
        AppAreaBean.AreaConfig areaConfig = appAreaBean.vipConfig;
        // 区域登陆配置
        LoginAreaBean loginAreaBean = JsonUtil.getGameDArea(appInfoExtra.getDArea());
        //下载节点区域
        DownloadAreaBean downloadAreaBean = JsonUtil.getGameDownloadArea(appInfoExtra.getXArea());
        LogUtil.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) downloadAreaBean(%s)",
                Thread.currentThread().getName(), downloadAreaBean));

        //非自动选择最优开关打开
        List<String> allLimitCityIdList = null;
        // Only with optimal selection off is the current city checked against s1 plus s2, so it
        // can be kept.
        if (!GSUtil.isSelectOptimalProxy(mContext)) {
            allLimitCityIdList = new ArrayList<>();
            if(areaConfig.s1 != null){
                allLimitCityIdList.addAll(areaConfig.s1);
            }
            if(areaConfig.s2 != null){
                allLimitCityIdList.addAll(areaConfig.s2);
            }
            mContainCurrentId = allLimitCityIdList.contains(mCurrentCityId);
        }


        // Null leaves switchProxyResponse null; intercept still finishes with it.
        CityBean cityBean = prepareSpecialAreaCityBean(mContext, appAreaBean, appExtra);
        LogUtil.d("SpecificProxyInterceptor", String.format("selectLimitProxy:thread(%s) cityBean(%s)",
                Thread.currentThread().getName(), cityBean));
        Controller.Response switchProxyResponse = null;
        // 选节点
        if (cityBean != null) {
            LogUtil.d("SpecificProxyInterceptor", "selectLimitProxy  cityBean:" + cityBean);
            // 选节点
            switchProxyResponse = ProxyConfigHelper.getInstance(mContext.getApplicationContext()).
                    switchProxy(true, cityBean.getId(), true, loginAreaBean,
                            downloadAreaBean, mAppInfo.getAppPackageName(), true);
        }
        return switchProxyResponse;
    }

    /**
     * 准备特殊区域的代理地址
     */
    @ChildThread
    private CityBean prepareSpecialAreaCityBean(Context mContext, AppAreaBean appAreaBean,
                                                AppExtraBean appExtra) {
        LogUtil.d("SpecificProxyInterceptor", String.format("prepareSpecialAreaCityBean:thread(%s)",
                Thread.currentThread().getName()));
        AppAreaBean.AreaConfig areaConfig = appAreaBean.vipConfig;
        if (areaConfig != null) {
            List<String> ids = null;
            // Staying on the current area takes priority over the configured lists.
            if (mContainCurrentId) {
                //如果包含当前的区域, 则还是选用当前区域
                ids = new ArrayList<>();
                ids.add(mCurrentCityId);
            } else {
                // Optimal selection picks from s1, otherwise from s2.
                if (GSUtil.isSelectOptimalProxy(mContext)) {
                    ids = areaConfig.s1;
                } else {
                    ids = areaConfig.s2;
                }
            }
            CityBean cityBean = getSuitCityBean(mContext, ids, appExtra);
            if (cityBean == null) {
                LogUtil.d("SpecificProxyInterceptor", "prepareSpecialAreaCityBean lose suitable city");
                // Fallback: the first city resolved from s1. The blacklist is not applied to it.
                if (!ListUtil.isEmpty(areaConfig.s1)) {
                    List<CityBean> cityBeanLists = GSUtil.getCityBeanByIds(mContext, areaConfig.s1);
                    LogUtil.d("SpecificProxyInterceptor", "prepareSpecialAreaCityBean cityBeanLists:" + cityBeanLists);
                    if (!ListUtil.isEmpty(cityBeanLists)) {
                        //返回默认的区域
                        cityBean = cityBeanLists.get(0);
                    }
                }
            }
            return cityBean;
        }
        return null;
    }

    private CityBean getSuitCityBean(Context mContext, List<String> area, AppExtraBean appExtra) {
        LogUtil.d("SpecificProxyInterceptor", "getSuitCityBean/area:" + area);
        // A null or empty id list gives null.
        if (!ListUtil.isEmpty(area)) {
            List<CityBean> cityBeanLists = GSUtil.getCityBeanByIds(mContext, area);
            // Used as a set: key and value are the same blacklisted IP.
            Map<String, String> blackLists = new HashMap<>();
            if (cityBeanLists.size() > 0 && appExtra != null && !ListUtil.isEmpty(appExtra.getBlackListIp())) {
                //黑名单的IP
                for (String blackIp : appExtra.getBlackListIp()) {
                    blackLists.put(blackIp, blackIp);
                }
            }

            for (CityBean cityBean : cityBeanLists) {
                LogUtil.d("SpecificProxyInterceptor", "getSuitCityBean/connect cityBean:" + cityBean);
                List<ReginBean> reginBeans = null;
                // Only the first ReginBean of each city is compared with the blacklist. A city
                // without load-target data is accepted.
                if (ProxyConfig.getInstance().getLoadTargets() != null) {
                    reginBeans = ProxyConfig.getInstance().getLoadTargets().get(cityBean.getId());
                }

                ReginBean loadReginBean = null;
                if (!ListUtil.isEmpty(reginBeans)) {
                    loadReginBean = reginBeans.get(0);
                }
                if (blackLists.size() > 0 && loadReginBean != null) {
                    if (blackLists.containsKey(loadReginBean.ip)) {
                        LogUtil.d("SpecificProxyInterceptor", "getSuitCityBean/ loadReginBean:" + loadReginBean + " cityBean:" + cityBean);
                        continue;
                    }
                }

                // The first city that passes is returned, in the order getCityBeanByIds gives.
                return cityBean;
            }
        }
        return null;
    }

}
