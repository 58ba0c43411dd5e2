/*
 * Sets up the process that LbcoreProcess serves. The constructor looks up an IMainRouter service
 * through AppJoint, attachBaseContext marks the process through ProcessUtil and forwards the base
 * context to the shared AppLifecycleProxy, and onCreate forwards creation to that same proxy
 * before scheduling a lifecycle observer. Termination and configuration changes go to whatever
 * application proxy ProcessUtil holds, if any. The observer class is loaded by name in a
 * ThreadPool serial task, so it is registered after onCreate returns, and only if that class
 * exists and implements ActivityLifecycleCallbacks.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

public class LbcoreProcess extends BaseProcess {
    private Application application;
    private IMainRouter mainRouter;
    private boolean enabled = true;

    public LbcoreProcess(Application application) {
        Log.d(simpleName, String.format("LbcoreProcess/LbcoreProcess:thread(%s)", Thread.currentThread().getName()));
        this.application = application;
        this.mainRouter = AppJoint.service(IMainRouter.class);
    }

    @Override
    public void attachBaseContext(Context context) {
        ProcessUtil.markProcess(context, 1, true);
        AppLifecycleProxy.getInstance().attachBaseContext(application, context);
    }

    @Override
    public void onCreate(final Context context) {
        // When enabled is false, neither the proxy's onCreate nor the observer registration runs.
        if (!enabled) {
            return;
        }
        AppLifecycleProxy.getInstance().onCreate(application);
        registerMainLifecycleObserver(context);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The proxy instance can be null, and in that case nothing is forwarded.
        Application delegate = ProcessUtil.getApplicationProxyInstance();
        if (delegate != null) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application delegate = ProcessUtil.getApplicationProxyInstance();
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    private void registerMainLifecycleObserver(final Context context) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                try {
                    // The observer is loaded by name through the context's class loader. A missing
                    // class, a failing constructor or an object of another type only leads to log
                    // output, and no callbacks are registered.
                    Class immolCls = context.getClassLoader().loadClass("com.galtenor.kxqp.gs.common.LbcoreLifecycleObserverImpl");
                    Object immolObj = immolCls.newInstance();
                    if (immolObj instanceof Application.ActivityLifecycleCallbacks) {
                        application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) immolObj);
                        Log.e(simpleName, "registerMainLifecycleObserver/LbcoreLifecycleObserverImpl success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(simpleName, "registerMainLifecycleObserver/ex:" + e);
                }
            }
        });
    }
}
