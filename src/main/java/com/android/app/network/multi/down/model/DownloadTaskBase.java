package com.android.app.network.multi.down.model;

/**
 * A download record that is run as a task: started at once or not, its progress and a tag of the
 * caller's.
 */
public class DownloadTaskBase extends DownloadRecord {
    public boolean autoStart;
    public long progress;
    public String tag;
}
