/*
 * Lets the rest of the chain run and then rewrites the single result code -1111 to -7; every other
 * code passes through unchanged.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

public class ResultCodeInterceptor implements Interceptor2 {
    /**
     * 修正结果码
     */
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("ResultCodeInterceptor", "ResultCodeInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        Response2 response2 = chain.proceed(request);
        if (response2.resultCode == -1111) {
            response2.resultCode = -7;
        }
        return  response2;
    }
}
