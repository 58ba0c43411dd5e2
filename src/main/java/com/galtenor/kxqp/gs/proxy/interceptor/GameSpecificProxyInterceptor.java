/*
 * This may point the request at a special city before the rest of the chain sees it. The redirect
 * happens only when the package has stored extra info with a proxy area, SpecificProxyFunction
 * says the special proxy applies, and the skip check does not apply. In that case it picks a city
 * id, prepares a CityBean and, if one comes back, rebuilds the request with that city's id and a
 * login area derived from it. In every other case the original request proceeds, and the
 * downstream response is returned untouched.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.repository.AppRepository;

public class GameSpecificProxyInterceptor implements InterceptorChain.Interceptor2 {
    @Override
    public InterceptorChain.Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        Context context = chain.getRequest().getContext();
        InterceptorChain.Request2 request2 = chain.getRequest();
        String currentCityId = request2.getCityId();
        LogUtil2.d("GameSpecificProxyInterceptor", "GameSpecificProxyInterceptor/intercept() " +
                "game areaId:" + request2.getCityId() +
                " areaIdReally:" + request2.getCityLastReallyId() +
                " pkgName:" + request2.getPkgName() +
                " thread:" + request2.getLoginAreaBean());
        // A blank package skips every lookup, so the request proceeds untouched.
        if (!StringUtils.isEmpty(request2.getPkgName())) {
            AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(request2.getPkgName());
            AppAreaBean appAreaBean = null;
            if (appExtra != null) {
                // The package is filled in from the request when the parsed area lacks one; with
                // no stored extra, appAreaBean stays null and is still handed to isSpecificProxy.
                appAreaBean = JsonUtil.parseAppAreaBean(appExtra.getProxyArea());
                if (TextUtils.isEmpty(appAreaBean.pkg)) {
                    appAreaBean.pkg = request2.getPkgName();
                }
            }

            if (SpecificProxyFunction.isSpecificProxy(context, appAreaBean)) {
                // When the skip check holds, request2 stays as received.
                if (SpecificProxyFunction.shouldSkipSpecificProxy(
                        context,
                        AppRepository.getInstance(context).getAppByPackage(request2.getPkgName()),
                        currentCityId,
                        request2.getPkgName())) {
                    //跳过特殊代理，保持原请求
                } else {
                    LogUtil2.d("GameSpecificProxyInterceptor", "GameSpecificProxyInterceptor/intercept() game currentCityId:"
                            + currentCityId + " pkgName:" + request2.getPkgName());
                    // The result's cityId and containCurrentId flag both feed
                    // prepareSpecialAreaCityBean below.
                    SpecificProxyFunction.SpecificCityResult result = SpecificProxyFunction.getSpecificCityId(context,
                            appExtra, appAreaBean, currentCityId, request2.isTempUseVip());
                    LogUtil2.d("GameSpecificProxyInterceptor", "GameSpecificProxyInterceptor/intercept() game "
                            + "containCurrentId = " + result.containCurrentId + ", currentCityId:"
                            + result.cityId + " pkgName:" + request2.getPkgName());
                    CityBean cityBean = SpecificProxyFunction.prepareSpecialAreaCityBean(context, appAreaBean,
                            result.containCurrentId, result.cityId, request2.isTempUseVip());
                    LogUtil2.d("GameSpecificProxyInterceptor", "GameSpecificProxyInterceptor/intercept() "
                            + "game cityBean = " + cityBean);
                    // A null CityBean leaves the request unchanged; otherwise only cityId and the
                    // login area are replaced, since toBuilder carries every other field,
                    // createTime included.
                    if (cityBean != null) {
                        LoginAreaBean loginAreaBean = SpecificProxyFunction.getLoginAreaBean(cityBean,
                                request2.getLoginAreaBean(), appAreaBean);
                        //更新数据
                        request2 = request2.toBuilder().setCityId(cityBean.getId())
                                .setLoginAreaBean(loginAreaBean)
                                .build();
                    }
                }
            }
        }
        // Returns the downstream response as is; this interceptor alters only the request.
        return chain.proceed(request2);
    }
}
