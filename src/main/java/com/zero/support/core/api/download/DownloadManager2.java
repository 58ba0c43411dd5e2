/*
 * Hands out one DownloadTask per request through a process-wide singleton. The tasks come from a
 * TaskCache whose loader builds each DownloadTask. That cache runs on a DownloadExecutor that
 * forwards to a SerialExecutor built with maxRetry, and it is given the main-thread executor. When
 * the task found for a request has been cancelled, download links the request to it and clears its
 * entry before looking up again.
 */
package com.zero.support.core.api.download;

import com.zero.support.core.ThreadUtils;
import com.zero.support.core.util.SingletonHolder;
import com.zero.support.core.task.TaskCache;
import com.zero.support.core.task.TaskSource;
import com.zero.support.core.task.ValueCache;

import java.io.File;
import java.util.concurrent.Executor;

public class DownloadManager2 {
    private static final SingletonHolder<DownloadManager2> holder = new SingletonHolder<DownloadManager2>() {

        @Override
        protected DownloadManager2 newInstance() {
            return new DownloadManager2();
        }
    };
    /**
     * Must stay declared above executor: field initializers run in order, so the DownloadExecutor
     * built there reads 5; declared below it, it would read 0.
     */
    private int maxRetry = 5;
    private final DownloadExecutor executor = new DownloadExecutor();
    private final TaskCache<DownloadRequest, DownloadTask> taskQueue = new TaskCache<>(executor, ThreadUtils.getMainThreadExecutor(), new ValueCache.Loader<DownloadRequest, DownloadTask>() {
        @Override
        public DownloadTask load(DownloadRequest request) {
            return new DownloadTask();
        }
    });

    public static DownloadManager2 getInstance() {
        return holder.get();
    }

    /**
     * Synchronized so the cancelled check and the remove-then-get steps of two callers cannot
     * interleave.
     */
    public synchronized TaskSource<File> download(DownloadRequest request) {
        DownloadTask task = (DownloadTask) taskQueue.get(request);
        if (task != null) {
            DownloadRequest item = (DownloadRequest) task.getParam();

            if (task.isCancelled()) {
                request.previousTask = task;
                taskQueue.remove(item);
            }
        }
        return (TaskSource<File>) taskQueue.get(request);
    }

    class DownloadExecutor implements Executor {
        private Executor delegate = new com.zero.support.core.task.SerialExecutor(maxRetry);

        @Override
        public void execute(Runnable command) {
            delegate.execute(command);
        }
    }
}
