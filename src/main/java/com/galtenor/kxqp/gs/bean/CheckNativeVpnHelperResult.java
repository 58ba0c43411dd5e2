package com.galtenor.kxqp.gs.bean;

/**
 * The outcome code of the check of a game's own VPN app, which
 * NativeVpnInstallInterceptor.handleVpnResult acts on.
 */
public class CheckNativeVpnHelperResult {
    public int resultType;
}
