package com.galtenor.kxqp.gs.download;

import com.galtenor.kxqp.gs.bean.InstallInfo;

/**
 * One Google service plugin (by its index in the plugin list) as the plugin screen downloads and
 * installs it: its install state, the server's package data and the download's progress and
 * ranges.
 */
public class GoogleAppInfo {
    public String packageName;
    public int index;
    public int group;
    public String type;
    public int style;
    public InstallInfo installInfo;
    public int installType;
    public boolean nativeHave;
    public boolean nativeOrExternal;
    public boolean added;

    public int downloadState;
    public String downloadUrl;
    public String downloadUrl2;
    public String savePath;
    /** Appended to the package name in the download keys when the file lies in the b64 folder. */
    public String b64Suffix = "";
    public long versioncode;
    public String vesionname;
    public String md5;
    public long size;
    public long currnetPos;
    public int threadNum;
    public long[] startPos;
    public long[] endPos;

    public GoogleAppInfo(String packageName, int index) {
        this.packageName = packageName;
        this.index = index;
    }

    @Override
    public String toString() {
        return "GoogleAppInfo{" + packageName + ", index=" + index + ", downloadState=" + downloadState
                + ", " + currnetPos + "/" + size + '}';
    }
}
