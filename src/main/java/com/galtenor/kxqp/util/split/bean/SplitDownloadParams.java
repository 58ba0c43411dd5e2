package com.galtenor.kxqp.util.split.bean;

/**
 * What a split check needs: the package, its app id (0 for server splits), the base APK path,
 * whether to keep the listed splits without checking the files, and the request's version
 * value (startTime).
 */
public class SplitDownloadParams {
    public long startTime;
    public String pkg;
    public boolean keepFile;
    public int appId;
    public String apkPath;

    public SplitDownloadParams(long startTime, String pkg, boolean keepFile, int appId, String apkPath) {
        this.startTime = startTime;
        this.pkg = pkg;
        this.keepFile = keepFile;
        this.appId = appId;
        this.apkPath = apkPath;
    }
}
