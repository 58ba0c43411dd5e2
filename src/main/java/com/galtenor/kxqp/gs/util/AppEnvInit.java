package com.galtenor.kxqp.gs.util;

import android.app.Application;

/**
 * The application-level set-up that PlatSdk.initVM runs once the engine is registered, under the
 * name PlatSdk imports; PluginUtil.initApplication is that step (the project keeps it empty).
 */
public class AppEnvInit {

    public static void initEnv(Application application) {
        PluginUtil.initApplication(application);
    }
}
