package com.github.shadowsocks.router.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.github.prototypez.service.outeraccelerator.IOuterAcceleratorRouter;

/**
 * Stand-in for the built-in outer accelerator module (the VPN tunnel and its LaunchActivity), which is not in this
 * build: ServiceRegistry registers it by this name. A start is handed on only when a screen answers the intent;
 * otherwise it is refused with a log line, and no tunnel is set up.
 */
public class OuterAcceleratorRouterImplOne implements IOuterAcceleratorRouter {
    @Override
    public void init(Application application) {
        Log.d("OuterAccelerator", "init: the outer accelerator module is not in this build");
    }

    @Override
    public void startAccelerator(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.w("OuterAccelerator", "startAccelerator: not available in this build: " + intent.getComponent());
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
