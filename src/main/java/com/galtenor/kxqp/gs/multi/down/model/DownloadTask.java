package com.galtenor.kxqp.gs.multi.down.model;

/**
 * The state of one running download that the extension properties in DownloadTask.kt read:
 * bytes in total and done so far, the current speed in bytes per second, and the status
 * (1 = finished).
 */
public class DownloadTask {
    public long totalBytes;
    public long downloadedBytes;
    public long speed;
    public int status;
}
