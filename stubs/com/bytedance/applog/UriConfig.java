/*
 * Stand-in for com.bytedance.applog.UriConfig of the analytics SDK RangersAppLog, which no
 * registry serves: the report domain and the fallback send urls.
 */
package com.bytedance.applog;

public class UriConfig {
    private final String domain;
    private final String[] sendUris;

    private UriConfig(String domain, String[] sendUris) {
        this.domain = domain;
        this.sendUris = sendUris;
    }

    public static UriConfig createByDomain(String domain, String[] sendUris) {
        return new UriConfig(domain, sendUris);
    }

    public String getDomain() {
        return domain;
    }

    public String[] getSendUris() {
        return sendUris;
    }
}
