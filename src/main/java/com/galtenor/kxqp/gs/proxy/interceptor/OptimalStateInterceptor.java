/*
 * Ends the interceptor chain by turning the status that the shared ProxyConfig holds for the
 * request's city id into the response state. The status is also written to the low-level static
 * ProxyConfig.preStartId. A status of 1 runs the platform cleanup and then the Gms pre-start step
 * with that same value. It never calls chain.proceed, so any interceptor placed after it is not
 * reached.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;

/**
 * 描述:拦截器，作用是根据地区的启动状态初始化属性preStartId
 */
public class OptimalStateInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("OptimalStateInterceptor", "OptimalStateInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");

        Request2 request = chain.getRequest();
        ProxyConfig config = ProxyConfig.getInstance();//拿到启动状态
        Response2.ResponseBuilder responseBuilder = new Response2.ResponseBuilder();
        Integer optimalState = (Integer) config.getStatuses().get(request.getCityId());
        // An incomplete configuration and an unknown city both give state 0 and leave preStartId
        // as it was.
        if (config.isIncomplete() || optimalState == null) {//指定地区拿不到启动状态
            responseBuilder.setState(0);
            return responseBuilder.build();
        }

        responseBuilder.setState(optimalState);
        // This is set before the state-1 branch because preStartGms is given the value read back
        // from this static field.
        com.galtenor.kxqp.low.ProxyConfig.preStartId = optimalState;

        if (optimalState == 1) {
            PlatSdk.getInstance().cleanupAfterInit(request.getContext());
            PlatSdkHelperOfLowGms.preStartGms(com.galtenor.kxqp.low.ProxyConfig.preStartId);
        }
        return responseBuilder.build();
    }
}
