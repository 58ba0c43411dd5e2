/*
 * Names the ResponseConverter class that ApiMeta builds through ApiSupport.getOrCreate to parse a
 * method's responses.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：ResponseBody支持类
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiResponseBodyConvertor {
  Class<? extends ResponseConverter<?>> value();
}
