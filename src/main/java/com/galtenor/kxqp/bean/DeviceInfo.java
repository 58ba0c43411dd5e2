package com.galtenor.kxqp.bean;

/**
 * 注册请求中的设备信息
 */
public class DeviceInfo {
    public String aid;
    public String andVer;
    public String sdkVer;
    public String imei;
    public String imsi;
    public String model;
    public String screen;
    public String netType;
    public String memInfo;
}
