package com.galtenor.kxqp.bean;

/**
 * The latest KCP library package the server offers for download.
 */
public class ReponseKcpInfo {
    public String name;
    public String md5;
    public long versionCode;
    public long size;
    public String downloadUrl;
    public String packageName;
    public boolean isZip;

    @Override
    public String toString() {
        return "ReponseKcpInfo{name=" + name + ", versionCode=" + versionCode + ", size=" + size + ", downloadUrl="
                + downloadUrl + ", packageName=" + packageName + ", isZip=" + isZip + "}";
    }
}
