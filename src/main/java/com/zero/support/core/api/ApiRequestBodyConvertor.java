package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：RequestBody支持类
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiRequestBodyConvertor {
  // A request body value that itself implements RequestBodyConverter cannot be combined with this
  // annotation; that raises IOException.
  Class<? extends RequestBodyConverter<?>> value();
}
