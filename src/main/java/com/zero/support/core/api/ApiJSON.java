package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：表单使用表格编码，如果需要使用json格式，添加此注解
 * <p>
 * 对表单请求有效，field的名称做为key，value对象做为json字符串
 * 如果是map类型，则过滤null对象，遍历存放到json字符串中
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiJSON {
}
