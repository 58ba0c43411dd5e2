package com.android.app.network.multi.down.model;

/**
 * The base of every download record: where from, where to, for which package, and whether a
 * broken download may resume.
 */
public class DownloadRecord {
    public String url;
    public String savePath;
    public String packageName;
    public String extra;
    public boolean resumable;
    public long startOffset;
}
