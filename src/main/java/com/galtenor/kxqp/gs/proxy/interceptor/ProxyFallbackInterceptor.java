/*
 * Behaves exactly like SpecialProxyInterceptor under its own class, whose simple name becomes the
 * log tag.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

public class ProxyFallbackInterceptor extends SpecialProxyInterceptor{
}
