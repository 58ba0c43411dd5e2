/*
 * Runnable that calls onStop on the CameraCapturer it was created with whenever it is executed, so
 * a stop can be queued for another thread to run.
 */
package com.tencent.liteav.videoproducer.capture.task;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * 停止任务
 */
final class StopTask implements Runnable {

    private final CameraCapturer mOwner;

    private StopTask(@NonNull CameraCapturer capturer) {
        mOwner = capturer;
    }

    /**
     * 创建一个停止任务
     */
    @AnyThread
    public static Runnable create(@NonNull CameraCapturer capturer) {
        return new StopTask(capturer);
    }

    /**
     * 执行任务
     */
    @Override
    public void run() {
        mOwner.onStop();
    }
}
