/*
 * Takes over launches of installed games that are either of the isMain8 type or have
 * virtual_DisPlay_Icon_Type 3, and ends the chain for them. On the main thread it runs
 * GameUpdateFunction's update check with a runnable for the no-update case. That runnable moves to
 * an IO thread to launch the game and report the native launch and start. The launch goes through
 * AccelerateActivity when AccelerateManager asks for acceleration, or straight to the game
 * otherwise. A package that GSUtil does not find installed gets a local install from the app's
 * path instead.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.gs.launch.function.GameUpdateFunction;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.install.InstallHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class MainlandNativeInterceptor implements Interceptor2<Interceptor2.Request2> {
    private static final String TAG = MainlandNativeInterceptor.class.getSimpleName();

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        Log.d(TAG, String.format("MainLandNativeInterceptor/intercept:thread(%s) request(%s)",
                Thread.currentThread().getName(), request));
        GaltenorAppInfo appInfo = request.getAppInfo();
        // A null appInfo, a record not marked installed, or a game that meets neither condition
        // falls through to chain.proceed.
        if (appInfo != null && appInfo.isInstalled() && (GameTypeHelper.getInstance().isMain8(appInfo.getAppPackageName())
                || appInfo.virtual_DisPlay_Icon_Type == 3)) {
            Activity activity = request.getActivity();
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable passed here is the no-update path, as its inner comment says;
                    // what happens when an update exists is left to GameUpdateFunction.
                    GameUpdateFunction.checkGameUpdate2(appInfo, activity, new Runnable() {
                        @Override
                        public void run() {
                            //无更新按照原逻辑
                            ThreadPool.io(new Runnable() {
                                @Override
                                public void run() {
                                    // Both reports are sent after launchApp returns, including
                                    // when it only queued a local install.
                                    launchApp(activity, appInfo);
                                    StatisticsManager2.getInstance().reportNativeLaunch(activity, appInfo.getAppPackageName());
                                    StatisticsManager2.getInstance().reportNativeStart(activity,
                                            appInfo.getAppPackageName(), true);
                                }
                            });
                        }
                    });
                }
            });
            // True is returned at once, before the update check or the launch has run, because
            // both are posted to other threads.
            return true;
        }
        return chain.proceed(chain.request());
    }

    private void launchApp(Context context, final GaltenorAppInfo appInfo) {
        // This check chooses between launching and installing; in neither case does launchApp
        // report an outcome to its caller.
        if (GSUtil.isPackageInstalled(context, appInfo.getAppPackageName())) {
            if (AccelerateManager.shouldAccelerate(context, appInfo)) {
                Intent intent = new Intent(context, AccelerateActivity.class);
                // The whole app info travels to AccelerateActivity as an extra under the key
                // appInfo.
                intent.putExtra("appInfo", appInfo);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without acceleration the game starts directly, and then BiUploadHelper's
                // app-start report is requested.
                GameUtil2.launchGame(context, appInfo.getAppPackageName());
                BiUploadHelper.getInstance().reportAppStartDelayed(context, appInfo);
            }
            return;
        }
        // The install from appInfo.getPath() runs on an IO thread, and launchApp has already
        // returned by then.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                InstallHelper.installToLocal2(context, appInfo.getAppPackageName(), appInfo.getPath());
            }
        });
    }
}
