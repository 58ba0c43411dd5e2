/*
 * Decides whether a finished download at the given path passes; false turns completion into an
 * error.
 */
package com.android.app.network.multi.down;

import com.android.app.network.multi.down.bean.DownloadInfo;

public interface FileChecker {
    /**
     * 检查下载的文件
     */
    boolean check(DownloadInfo data, String path);
}
