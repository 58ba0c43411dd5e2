/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuicore), the IM UI kit that no registry serves:
 * its shared background executor, with the member the app calls.
 */
package com.tencent.qcloud.tuicore.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    public static final ThreadHelper INST = new ThreadHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadHelper() {
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
