package com.galtenor.kxqp.gs.proxy.interceptor;

/**
 * The special-node step of the optimal-node switch: all of SpecialProxyInterceptor's behaviour,
 * logged under this class's name.
 */
public class OptimalSpecialProxyInterceptor extends SpecialProxyInterceptor {
}
