package com.galtenor.kxqp.gs.proxy.interceptor;

/**
 * The node-selection step of the optimal-node switch: RegionSelectInterceptor's steps (the
 * measured best game node, the best or first non-cn special node, the login and download areas,
 * then the server check), under the name the optimal switch uses.
 */
public class OptimalProxyIpInterceptor extends RegionSelectInterceptor {
}
