/*
 * Broadcasts the finished record's raw extra string under the host package's
 * ".resource.act.completed" action; every other callback delegates to DownloadDecorate.
 */
package com.galtenor.kxqp.gs.multi.down.decorate;

import android.content.Context;
import android.content.Intent;

import com.android.app.network.multi.down.DownloadManager2;
import com.android.app.network.multi.down.core.DownloadDecorate;
import com.android.app.network.multi.down.core.DownloadInfo;
import com.android.app.network.multi.down.core.DownloadRecord;

public class ResourceDecorate extends DownloadDecorate {

    /**
     * whenDownLoadCompleted uses this without a check, so it has to be set before a download
     * finishes.
     */
    Context context;

    @Override
    public void whenDownLoadChanged(DownloadInfo downloadInfo, DownloadInfo downloadInfo1) {
        super.whenDownLoadChanged(downloadInfo, downloadInfo1);
    }

    @Override
    public void whenDownLoadStart(DownloadInfo downloadInfo) {
        super.whenDownLoadStart(downloadInfo);
    }

    @Override
    public void whenDownLoadAdded(DownloadManager2 downloadManager2, DownloadInfo downloadInfo) {
        super.whenDownLoadAdded(downloadManager2, downloadInfo);

    }

    /**
     * Empty and without a super call, so progress for resource downloads reaches neither the base
     * class nor a broadcast.
     */
    @Override
    public void notifyProgressChange(DownloadInfo downloadInfo, long l) {

    }

    @Override
    public void whenDownLoadPause(DownloadInfo downloadInfo) {
        super.whenDownLoadPause(downloadInfo);
    }

    @Override
    public void whenDownLoadCompleted(DownloadInfo downloadInfo) {
        super.whenDownLoadCompleted(downloadInfo);

        Intent intent = new Intent(context.getPackageName() + ".resource.act.completed");
        intent.putExtra("extra", downloadInfo.record.extra);
        context.sendBroadcast(intent);
    }

    @Override
    protected String getType() {
        return "resource";
    }

    /**
     * A plain DownloadRecord tagged "resource"; unlike GameRecord, it parses no extra and sets no
     * checker name.
     */
    public static class ResourceRecord extends DownloadRecord {
        public ResourceRecord() {
            type = "resource";
            mode = 1;
        }
    }
}
