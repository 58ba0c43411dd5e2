/*
 * Exposes a native ping call and passes each reported delay on to ProxyDelayService under its
 * name.
 */
package com.galtenor.kxqp.util;

import com.galtenor.kxqp.gs.service.ProxyDelayService;

/**
 * 直接使用so库进行ping测试
 */
public class PapingUtil {

    /**
     * The native library that implements this must be loaded before the first call, or the JVM
     * throws UnsatisfiedLinkError.
     */
    public native String getPingTimeDelay(String dst, String[] command, int[] pings);

    public void putTtlState(String name, float ttl) {
        new StringBuilder().append("ttl探测结果: ").append(name).append(" delay:").append(ttl);
        ProxyDelayService.updateTtlDelay(name, ttl);
    }
}
