package com.galtenor.kxqp.util.split.bean;

/**
 * The state of one downloaded split that DownManager hands to CustomIntentService
 * ("splitDownState" bundle) and SplitDownloadRefresher records. size carries the bundle's
 * "version" value.
 */
public class SplitDownloadState {
    public int appId;
    public String libName;
    public String filePath;
    public String splitName;
    public long size;
    public int downloadState;

    public SplitDownloadState(int appId, String libName, String filePath, String splitName, long size, int downloadState) {
        this.appId = appId;
        this.libName = libName;
        this.filePath = filePath;
        this.splitName = splitName;
        this.size = size;
        this.downloadState = downloadState;
    }
}
