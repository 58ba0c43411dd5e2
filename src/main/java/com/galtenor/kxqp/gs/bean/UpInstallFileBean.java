package com.galtenor.kxqp.gs.bean;

/**
 * The server's answer to the captured-package upload query; written back to JSON and read by
 * JsonUtil.parseUpFileLoadBean under the same keys.
 */
public class UpInstallFileBean {
    public String action;
    public String filename;
    public String host;
    public String pkgname;
    public String token;
}
