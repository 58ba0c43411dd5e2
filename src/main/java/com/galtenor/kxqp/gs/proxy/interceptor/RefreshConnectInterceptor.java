/*
 * Ends the chain with state -2 when the stored disconnection flag is set and automatic
 * optimal-proxy connection is off. Otherwise it sets the request's city id and continues.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 描述:已断开且未开启自动连接时终止，否则设置目标地区id
 */
public class RefreshConnectInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("RefreshConnectInterceptor", "RefreshConnectInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");
        Request2 request = chain.getRequest();
        Request2.RequestBuilder2 requestBuilder = request.toBuilder();
        // The flag comes from the sp_total_info preferences and defaults to false, so a missing
        // entry never stops the chain.
        Boolean disconnect = SharedPrefsHelper.open(request.getContext(), "sp_total_info").getBoolean("sp_disconnectioin", false);

        // Both conditions must hold to stop; with auto-connect on, a stored disconnection is
        // ignored.
        if (!GSUtil.isAutoConnectOptimalProxyOn(request.getContext()) && disconnect) {
            LogUtil2.i("RefreshConnectInterceptor", "RefreshConnectInterceptor/intercept() : response.state = 【-2】");
            return new Response2.ResponseBuilder().setState(-2).build();
        }
        // A non-empty last-really id wins; when it is null or empty, GSUtil's current region id is
        // used. The city id is replaced in a rebuilt request either way.
        String cityId = TextUtils.isEmpty(request.getCityLastReallyId()) ? GSUtil.getCurrentRegionId(request.getContext()) : request.getCityLastReallyId();
        return chain.proceed(requestBuilder.setCityId(cityId).build());
    }

}
