/*
 * Starts a speed-up path for the launched package, then lets the launch go on: packages accepted
 * by PluginUtil.isVendingOrPlayGames take GSUtil.whenSpeedStartGpOrPG, any other package takes
 * GSUtil.whenSpeedStartAppActionGpOrPG.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.util.Log;

import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Starts the speed-up for Google Play or Play Games packages, or for a regular app, then continues the chain.
 */
public class GpSpeedInterceptor implements Interceptor2<Interceptor2.Request2> {

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        Log.d("GpOrGpGameSpeedInterceptor", String.format("GpPGSpeedInterceptor/intercept:thread(%s) request(%s)",
                Thread.currentThread().getName(), request));
        final GaltenorAppInfo info = request.getAppInfo();
        Activity activity = request.getActivity();
        if (PluginUtil.isVendingOrPlayGames(info.getAppPackageName())) {
            LogUtil2.d("GpOrGpGameSpeedInterceptor", "startAppGame whenSpeedStartGpOrPG: pkg:" + info.getAppPackageName());
            GSUtil.whenSpeedStartGpOrPG(activity, info.getAppPackageName());
        } else {
            LogUtil2.d("GpOrGpGameSpeedInterceptor", "startAppGame whenSpeedStartAppActionGpOrPG: pkg:" + info.getAppPackageName());
            GSUtil.whenSpeedStartAppActionGpOrPG(activity, info.getAppPackageName());
        }
        // Always proceeds with the same request, so this interceptor never ends the chain itself;
        // its result is whatever the later interceptors return.
        return chain.proceed(request);
    }

}
