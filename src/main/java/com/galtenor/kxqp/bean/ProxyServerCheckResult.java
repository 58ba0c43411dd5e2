/*
 * Collects the result for each proxy group as Gson reads it from the keys game, special, login,
 * download, deloylogin and deloydown. A group missing from the JSON leaves its field null, and
 * toString prints null for it.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBeanIpInfo;
import com.google.gson.annotations.SerializedName;

/**
 * @describe：保存所有请求的结果result的model
 */
public class ProxyServerCheckResult {

    @SerializedName("game")
    public ReginBeanIpInfo gameProxy;

    @SerializedName("special")
    public ReginBeanIpInfo specialProxy;

    /**
     * login and download use two different nested DownloadPort types, one from LoginAreaBean and
     * one from DownloadAreaBean.
     */
    @SerializedName("login")
    public LoginAreaBean.DownloadPort loginPort;

    @SerializedName("download")
    public DownloadAreaBean.DownloadPort downloadPort;

    @SerializedName("deloylogin")
    public ReginBeanIpInfo deloylogin;

    @SerializedName("deloydown")
    public ReginBeanIpInfo deloydown;

    @Override
    public String toString() {
        return "ProxyServerCheckResult{" +
                "gameProxy=" + gameProxy +
                ", specialProxy=" + specialProxy +
                ", loginPort=" + loginPort +
                ", downloadPort=" + downloadPort +
                ", deloylogin=" + deloylogin +
                ", deloydown=" + deloydown +
                '}';
    }
}
