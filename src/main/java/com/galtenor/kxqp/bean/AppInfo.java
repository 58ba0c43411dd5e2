package com.galtenor.kxqp.bean;

/**
 * 注册请求中的应用信息
 */
public class AppInfo {
    /**
     * 主渠道号
     */
    public int chid;
    /**
     * 子渠道号
     */
    public int subChid;
    public String pkgName;
}
