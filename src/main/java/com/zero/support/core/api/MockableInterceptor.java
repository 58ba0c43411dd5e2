package com.zero.support.core.api;

import okhttp3.Interceptor;

/** 标记接口，标识直接返回模拟响应的拦截器 */
public interface MockableInterceptor extends Interceptor {
}
