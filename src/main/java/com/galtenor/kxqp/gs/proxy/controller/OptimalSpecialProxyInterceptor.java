/*
 * Behaves as SpecialProxyInterceptor; only its log tag, taken from the class name, differs.
 */
package com.galtenor.kxqp.gs.proxy.controller;

public class OptimalSpecialProxyInterceptor extends SpecialProxyInterceptor {
}
