/*
 * Sends packages that the low-GMS checks accept to a separate installer and stops the chain there.
 * Every other package passes on unchanged.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;

public class LowGmsInterceptor implements Interceptor2 {

    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("LowGmsInterceptor", "LowGmsInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        // Only packages with no plugin index (-1) are considered for the low-GMS route.
        if (PluginUtil.getPluginIndex(request.getPackageName()) == -1) {
            //如果为低谷游戏,以及当前包存在低谷版gms,执行安装操作,并返回
            if (gameTypeHelper.isLowGms(request.getPackageName(), request.getContext())
                    && PlatSdkHelperOfLowGms.isLowGmsAvailable(request.getContext())) {
                int installLowGms = PlatSdkHelperOfLowGms.installToLowGms(request.getContext(), request.getApkPath(), request.getUid(), request.getPackageName(), GameLibManager.getInstance(), request.getFlag(), request.isStandby(), request.getPosition());
                // Any positive installer result maps to 1, and zero or below maps to -6. In both
                // cases proceed is not called, so later interceptors do not run.
                if (installLowGms > 0) {
                    return new Response2(1, request);
                } else {
                    return new Response2(-6, request);
                }
            }
        }

        return chain.proceed(request);//低谷不存在或者非游戏不操作
    }
}
