package com.android.app.network.multi.down.core;

import java.util.Map;

/**
 * What one download is: where from (url), where to, how big, how it is checked, and the caller's own
 * data (type, extra). DownloadManager2 keeps the state code here (0 init, 1 downloading,
 * 2 paused, 3 error, 4 finished).
 */
public class DownloadRecord extends com.android.app.network.multi.down.model.DownloadTaskBase {
    /** Target file; the data is written to filePath + ".tmp" and renamed when complete. */
    public String filePath;
    /** Expected MD5 of the file (lower-case hex); empty means not checked. */
    public String md5;
    /** Length in bytes; 0 or less while unknown. */
    public long size;
    public int state;
    /** Name of the FileChecker that verifies the file, see FileChecker.getName(). */
    public String checkerName;
    /** Which decorate handles the callbacks ("game", "plugin", "resource", ...). */
    public String type;
    public int mode;
    /** 1 when the download may be resumed after a restart (its progress is saved). */
    public int resumeMode;
    /** Executor type, see ExecutorProvider. */
    public int executorType;
    /** Extra request headers. */
    public Map<String, String> headInfo;

    /** Copies every field into the other record. */
    public void copyTo(DownloadRecord other) {
        other.url = url;
        other.filePath = filePath;
        other.md5 = md5;
        other.size = size;
        other.state = state;
        other.checkerName = checkerName;
        other.type = type;
        other.mode = mode;
        other.resumeMode = resumeMode;
        other.executorType = executorType;
        other.headInfo = headInfo;
        other.extra = extra;
        other.savePath = savePath;
        other.packageName = packageName;
        other.resumable = resumable;
        other.startOffset = startOffset;
        other.autoStart = autoStart;
        other.progress = progress;
        other.tag = tag;
    }

    @Override
    public String toString() {
        return "DownloadRecord{url=" + url + ", filePath=" + filePath + ", size=" + size
                + ", state=" + state + ", type=" + type + ", extra=" + extra + '}';
    }
}
