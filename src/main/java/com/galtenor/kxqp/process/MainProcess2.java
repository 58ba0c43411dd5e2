/*
 * Initializes the main process. attachBaseContext marks the process through two ProcessUtil calls
 * and hands the base context to AppLifecycleProxy. onCreate runs the proxy's onCreate, then the
 * synchronous setup steps, and hands account sync and ProcessUtil's async init to a ThreadPool
 * statistic task. ProcessUtil.afterMainCreate runs last on the calling thread and does not wait
 * for that background task.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.UserInfoSync;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.util.ProcessInitializer;
import com.github.milera.CrashHandler;

public class MainProcess2 extends BaseProcess {
    private Application application;

    public MainProcess2(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context context) {
        ProcessUtil.markProcess(context, 2, true);
        ProcessUtil.markProcess(context, 1, false);
        AppLifecycleProxy.getInstance().attachBaseContext(application, context);
    }

    @Override
    public void onCreate(final Context context) {
        AppLifecycleProxy.getInstance().onCreate(application);
        //预加载应用信息
        boolean clear = false;
        // Installed-app info is preloaded only when the permission to list installed apps is held.
        // Without it, clear stays false and no preload happens.
        if (PermissionHelper.hasInstalledAppsPermission(context)) {
            clear = GSUtil.needClearCache(context);
            PackageManagerHelper.getInstance(context).preLoadPackageSyn(clear);
        }
        ProcessInitializer.init(context);
        SdkBootstrap.init();
        CrashHandler.getInstance().init(context);
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                UserInfoSync.syncAccount();
                ProcessUtil.initAsync(context);
            }
        });
        ProcessUtil.afterMainCreate(application);
    }
}
