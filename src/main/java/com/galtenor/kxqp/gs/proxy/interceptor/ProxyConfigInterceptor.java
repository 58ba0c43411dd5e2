/*
 * Applies the request's configuration text to the shared ProxyConfig, together with the city list
 * cached in shared preferences. The chain continues only when the applied result is complete. A
 * missing config string or an incomplete result ends the chain with state 0.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 描述:配置文件的动态更新
 */
public class ProxyConfigInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("ProxyConfigInterceptor", "ProxyConfigInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");
        Request2 request = chain.getRequest();
        if (TextUtils.isEmpty(request.getConfig())) {
            return new Response2.ResponseBuilder().setState(0).build();
        } else {
            SharedPrefsHelper sp = SharedPrefsHelper.open(request.getContext(), "sp_city_config");
            // The cached city JSON falls back to an empty string when nothing is stored, and is
            // parsed with the flag true before being handed to apply.
            String cityStr = sp.getString("sp_city_config", "");
            // isIncomplete is checked on the object that apply returns, so the completeness test
            // reflects the configuration just written.
            if (!ProxyConfig.getInstance().apply(JsonUtil.parseCityBeans(cityStr, true), request.getConfig()).isIncomplete()) {
                return chain.proceed(request);
            } else {
                return new Response2.ResponseBuilder().setState(0).build();
            }
        }
    }

}
