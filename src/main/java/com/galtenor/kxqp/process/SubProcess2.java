/*
 * Initializes a secondary process. attachBaseContext does nothing, and onCreate runs
 * ProcessInitializer, SdkBootstrap and the crash handler in that order. It then registers an
 * ActivityTracker for activity lifecycle callbacks and leaves ProcessUtil's async init to a
 * ThreadPool statistic task. Unlike the main process, it does not go through AppLifecycleProxy.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.gs.lifecycle.ActivityTracker;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ProcessInitializer;
import com.github.milera.CrashHandler;

public class SubProcess2 extends BaseProcess {
    private Application application;

    public SubProcess2(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onCreate(final Context context) {
        ProcessInitializer.init(context);
        SdkBootstrap.init();
        CrashHandler.getInstance().init(context);
        application.registerActivityLifecycleCallbacks(new ActivityTracker(context));
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                ProcessUtil.initAsync(context);
            }
        });
    }
}
