/*
 * Launch-chain step that starts a game straight through the system launcher instead of passing the
 * request on. It does so when the game needs the native VPN and is not marked for anti-addiction
 * acceleration, or when either of two game-type flags is set for its package. In every other case
 * the request goes to the next step of the chain unchanged.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @desc 防沉迷处理
 */
public class AntiAddictionInterceptor implements Interceptor2<Interceptor2.Request2> {
    
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 r2 = chain.request();
        GaltenorAppInfo appInfo = r2.getAppInfo();
        // The first clause needs both parts to hold, so a package that requires the native VPN but
        // is marked for anti-addiction acceleration falls through unless one of the two flags is
        // set.
        if ((((NativeVpnHelper.isRequireOpenNativeVpn(r2.getActivity(), appInfo.appPackageName) && !GameAttributesHelper.getInstance()
                .isAntiAddictionAccelerate(appInfo.appPackageName))) || (GameTypeHelper.getInstance().isFlag8192(appInfo.getAppPackageName()))
                || (GameTypeHelper.getInstance().isFlag262144(appInfo.getAppPackageName())))) {
            launchGame(r2.getActivity(), appInfo.getAppPackageName());
            // Returning true ends the chain here, so later interceptors never see this request,
            // even when the launch inside launchGame failed.
            return true;
        }
        
        return chain.proceed(r2);
    }

    private void launchGame(Context context, String pkg) {
        // Initial tasks are marked finished before the launch is tried, so they count even if
        // starting the activity fails.
        TaskHelper.markInitialTasksFinished(context);
        try {
            // Any exception while getting the launch intent or starting it is only printed by the
            // catch below.
            Intent intent2 = context.getPackageManager().getLaunchIntentForPackage(pkg);
            context.startActivity(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
