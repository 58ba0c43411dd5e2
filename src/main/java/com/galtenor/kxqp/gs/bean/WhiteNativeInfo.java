/*
 * A local whitelist entry: a package name with the integer flags isquick and apkFrom behind plain
 * getters and setters. There is no constructor, so the fields start as null and 0 until they are
 * set or filled by reflection.
 */
package com.galtenor.kxqp.gs.bean;

import java.util.List;

/**
 * 本地白名单列表
 */
public class WhiteNativeInfo {
    private String pkgName;
    private int isquick;
    private int apkFrom;
    private List<WhiteNativeInfo> list;


    /**
     * 应用包名
     */
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getIsquick() {
        return isquick;
    }

    public void setIsquick(int isquick) {
        this.isquick = isquick;
    }

    public int getApkFrom() {
        return apkFrom;
    }

    public void setApkFrom(int apkFrom) {
        this.apkFrom = apkFrom;
    }
}
