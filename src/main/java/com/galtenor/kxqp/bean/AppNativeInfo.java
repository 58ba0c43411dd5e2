/*
 * Carries an installed app's package name, version code and file path as a small value holder with
 * a readable string form.
 */
package com.galtenor.kxqp.bean;

/**
 * 用于保存应用 的一些基本信息
 */

public class AppNativeInfo {
    public String packageName;
    public int version_code;


    /**
     * Starts as an empty string rather than null, so toString prints file_path='' when no path was
     * set.
     */
    public String file_path = "";

    public AppNativeInfo() {
    }

    public AppNativeInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppNativeInfo{" +
                "packageName='" + packageName + '\'' +
                ", version_code=" + version_code +
                ", file_path='" + file_path + '\'' +
                '}';
    }
}
