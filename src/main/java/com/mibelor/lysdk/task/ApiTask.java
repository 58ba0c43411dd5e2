package com.mibelor.lysdk.task;

import android.os.Handler;
import android.os.Looper;

import com.mibelor.lysdk.base.FinishListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * One SDK request: {@link #call()} runs on the executor given to {@link #execute(Executor)};
 * {@link #get()} waits for it and hands back its {@link ApiResponse} (a thrown exception becomes
 * the error response {@link ApiResponse#fromException} makes). The finish listener, if set, is
 * told the response on the thread that ran the task.
 */
public abstract class ApiTask<T> implements Runnable {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ApiResponse<T> response;
    private FinishListener finishListener;

    public abstract T call() throws Exception;

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /** Runs the runnable (an engine) at once on a network thread of its own. */
    public static void executeImmediate(Runnable runnable) {
        ExecutorHolder.getNetworkExecutor().execute(runnable);
    }

    public ApiTask<T> setFinishListener(FinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    public ApiTask<T> execute(Executor executor) {
        executor.execute(this);
        return this;
    }

    /** Starts the task at once on a network thread. */
    public ApiTask<T> executeImmediate() {
        return execute(ExecutorHolder.getNetworkExecutor());
    }

    @Override
    public final void run() {
        ApiResponse<T> result;
        try {
            result = ApiResponse.success(call());
        } catch (Throwable e) {
            result = ApiResponse.fromException(e);
        }
        response = result;
        done.countDown();
        FinishListener listener = finishListener;
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    /**
     * Blocks until the task has run. An interrupted wait answers code -1.
     */
    public ApiResponse<T> get() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ApiResponse.error(-1, e);
        }
        return response;
    }
}
