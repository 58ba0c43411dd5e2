/*
 * Plain data holder for one app's version, location, download and update-prompt state, all kept in
 * public mutable fields. The two value constructors differ only in whether they record a CPU
 * support value or a source directory, and both derive downloadId from the package name.
 */
package com.galtenor.kxqp.gs.ui.update.model;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;

public class LocalAppInfo {
    public String appName;

    /* \u662f\u5426\u5df2\u7ecf\u5347\u7ea7\u63d0\u793a\u8fc7 */
    public boolean prompted;
    public int updateType;
    /* "1.0.0.1" */
    public String versionName;
    /* 1 */
    public int versionCode;
    public String url;
    /* \u8981\u66f4\u65b0\u5305\u540d */
    public String packageName;
    public String sourceDir;
    public String downloadDir;
    public String md5;
    /*\u4e0b\u8f7ddownloadid*/
    public String downloadId;
    public DownBean downBean;
    public int downloadStatus;
    public int downloadProgress;
    public long appSize;
    public long currnetPos;
    public String iconPath;
    public int cpuSupport;
    public CharSequence gameType;

    /**
     * Leaves every field at its Java default (null, 0 or false), including downloadId.
     */
    public LocalAppInfo() {
    }

    @Override
    public String toString() {
        // Only package name, version code, md5, prompted and updateType appear in the text; all
        // other fields are left out.
        return "LocalAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", md5='" + md5 + '\'' +
                ", prompted=" + prompted +
                ", updateType=" + updateType +
                '}';
    }

    public LocalAppInfo(String appName, String packageName, int versionCode, String iconPath, int cpuSupport, String downloadDir) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.iconPath = iconPath;
        // Appends ".local" to the package name, so "com.example.app" gives
        // "com.example.app.local"; a null package name gives "null.local".
        downloadId = packageName + ".local";
        this.cpuSupport = cpuSupport;
        this.downloadDir = downloadDir;
    }

    public LocalAppInfo(String appName, String packageName, int versionCode, String iconPath, String sourceDir, String downloadDir) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.iconPath = iconPath;
        downloadId = packageName + ".local";

        // This form sets sourceDir but leaves cpuSupport at 0.
        this.sourceDir = sourceDir;
        this.downloadDir = downloadDir;
    }

}
