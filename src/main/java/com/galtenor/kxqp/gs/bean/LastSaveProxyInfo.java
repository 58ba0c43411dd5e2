package com.galtenor.kxqp.gs.bean;

/**
 * The proxy last bound for an area: the login-area and download-area infos as JSON text.
 */
public class LastSaveProxyInfo {
    public String arearId;
    public String dareaInfo;
    public String downloadAreaInfo;

    @Override
    public String toString() {
        return "LastSaveProxyInfo{arearId=" + arearId + ", dareaInfo=" + dareaInfo + ", downloadAreaInfo="
                + downloadAreaInfo + "}";
    }
}
