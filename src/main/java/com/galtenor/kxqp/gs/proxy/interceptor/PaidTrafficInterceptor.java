/*
 * Checks the request with isPaidTraffic: on true it ends the chain with state -2, otherwise it
 * passes the same request to the next interceptor.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Context;

import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * 描述:付费流量检查
 */
public class PaidTrafficInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("PaidTrafficInterceptor", "PaidTrafficInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");
        Request2 request = chain.getRequest();
        // isPaidTraffic as shown returns false, so this branch is not taken and the chain always
        // continues.
        if (isPaidTraffic(request.getContext())) {
            LogUtil2.i("PaidTrafficInterceptor", "PaidTrafficInterceptor/intercept() : response.state = 【-2】");
            return new Response2.ResponseBuilder()
                    .setState(-2)
                    .build();
        }
        // The request is forwarded as received, not rebuilt.
        return chain.proceed(request);
    }

    /**
     * 是否有付费流量
     */
    private boolean isPaidTraffic(Context context) {
        return false;
    }
}
