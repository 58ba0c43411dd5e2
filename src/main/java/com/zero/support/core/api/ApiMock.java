/*
 * Marks a method for mocking; ApiMeta reads enable, value and provider, using the provider class
 * or else a MockResponseInterceptor built from value.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiMock {
  boolean enable() default true;

  String value() default "";

  int code() default 200;

  String message() default "success";

  Class<? extends MockableInterceptor> provider() default MockableInterceptor.class;
}
