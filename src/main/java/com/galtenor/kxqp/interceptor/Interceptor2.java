/*
 * Declares the interceptor contract and the chain through which each interceptor reads the request
 * and proceeds.
 */
package com.galtenor.kxqp.interceptor;

public interface Interceptor2 {
    Response2 intercept(Chain chain);
    interface Chain {
        /**
         * 返回请求对象
         */
        Request2 getRequest();

        /**
         * 处理请求
         */
        Response2 proceed(Request2 request);
    }
}
