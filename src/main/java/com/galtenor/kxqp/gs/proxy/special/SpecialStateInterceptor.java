/*
 * Logs the current thread and request, then returns a STATE_CONTINUE Response with no switch
 * result, without calling proceed, so later interceptors are not run from here.
 */
package com.galtenor.kxqp.gs.proxy.special;

import com.galtenor.kxqp.util.LogUtil;

public class SpecialStateInterceptor implements Interceptor {

    @Override
    public Object intercept(Chain chain) {
        LogUtil.i("SpecialStateInterceptor", "SpecialStateInterceptor/intercept() called with: " + "thread = 【" + Thread.currentThread() + "】, request = 【" + chain.request() + "】");
        Response.Builder built = new Response.Builder();
        built.setState(Response.STATE_CONTINUE).build();
        return built.build();
    }
}
