/*
 * Annotates a service method with Interceptor classes that ApiMeta builds through
 * ApiSupport.getOrCreate and runs first, in the listed order.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.Interceptor;

/**
 * 功能：网络拦截器，只作用于方法
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiInterceptors {
  Class<? extends Interceptor>[] value() default {};
}
