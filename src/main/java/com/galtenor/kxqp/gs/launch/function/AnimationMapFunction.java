/*
 * Rewrites a launch request so the launcher animation is turned off in two cases, and returns
 * requests that have no animation as they are.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.functions.Function;

public class AnimationMapFunction implements Function<Request2, Request2> {
    @Override
    public Request2 apply(Request2 request) throws Exception {
        Log.d("AnimationMapFunction", "AnimationMapFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        GaltenorAppInfo appInfo = request.getAppInfo();
        // Requests without animation skip both the process check and the acceleration check.
        if (!request.isAnimation()) {
            return request;
        }

        Request2.Builder builder = request.toBuilder();

        // The animation is skipped when the game's process is already running, or for the
        // "com.mibelor.android.vending" package.
        if (PlatSdk.getInstance().isProcessRunning(appInfo.getAppPackageName(), 0)
                || TextUtils.equals(appInfo.getAppPackageName(), "com.mibelor.android.vending")) { // 存在不显示启动器动画
            builder.setAnimation(0);
        }

        // This check is separate from the one above, so a game that will get the acceleration
        // guide also loses its animation even when its process is not running.
        if (AccelerateManager.shouldAccelerate(request.getActivity(), appInfo)) {// 需要显示加速动画
            builder.setAnimation(0);
        }

        return builder.build();
    }
}
