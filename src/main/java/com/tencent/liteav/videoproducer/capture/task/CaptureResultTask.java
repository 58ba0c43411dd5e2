/*
 * Wraps one completed camera2 capture result and its request in a Runnable, so that
 * CaptureCallback.onCaptureCompleted can run later on whatever thread executes the task. create is
 * the only way to build one. The task keeps the three references it is given and passes them on
 * unchanged in run.
 */
package com.tencent.liteav.videoproducer.capture.task;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * 通知截取结果任务
 */
final class CaptureResultTask implements Runnable {

    private final CaptureCallback                   mOwner;
    private final TotalCaptureResult mResult;
    private final CaptureRequest mRequest;

    private CaptureResultTask(@NonNull CaptureCallback callback,
                              @NonNull TotalCaptureResult result,
                              @NonNull CaptureRequest request) {
        mOwner = callback;
        mResult = result;
        mRequest = request;
    }


    /**
     * 创建一个通知截取结果任务
     */
    @AnyThread
    public static Runnable create(@NonNull CaptureCallback callback,
                                  @NonNull TotalCaptureResult result,
                                  @NonNull CaptureRequest request) {
        return new CaptureResultTask(callback, result, request);
    }

    /**
     * 执行任务
     */
    @Override
    public void run() {
        // Each execution calls the callback again, so running the same task twice delivers the
        // same result twice.
        mOwner.onCaptureCompleted(mResult, mRequest);
    }
}
