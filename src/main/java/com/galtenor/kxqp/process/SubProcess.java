/*
 * Startup handler for non-main processes: ProcessUtil initialises the process, then
 * attachBaseContext and onCreate are handed to AppLifecycleProxy with the stored Application.
 * Termination and configuration changes go to the proxy Application that ProcessUtil returns.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galtenor.kxqp.gamelib.AppLifecycleProxy;

public class SubProcess extends BaseProcess {

    private Application application;


    public SubProcess(Application application) {
        this.application = application;
    }

    @Override
    public void attachBaseContext(Context context) {
        ProcessUtil.initProcess(context, 1, false);
        AppLifecycleProxy.getInstance().attachBaseContext(application, context);
    }

    @Override
    public void onCreate(Context context) {
        AppLifecycleProxy.getInstance().onCreate(application);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Application instance = ProcessUtil.getApplicationProxyInstance();
        // Forwarding happens only when ProcessUtil has a proxy Application; with none, only the
        // base no-op runs.
        if (instance != null) {
            instance.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application instance = ProcessUtil.getApplicationProxyInstance();
        if (instance != null) {
            instance.onConfigurationChanged(newConfig);
        }
    }
}
