package com.galtenor.kxqp.bean;

/**
 * 注册/绑定手机号请求的参数：应用、设备和用户三部分
 */
public class RegisterInfo {
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public UserInfo userInfo;
}
