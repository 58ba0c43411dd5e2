/*
 * Lets the rest of the chain install first; on result 1, if the installed app depends on GMS, it
 * holds the thread until GSUtil.isPrepareEnvironmentResult returns false or ten one-second sleeps
 * have passed. The response is returned unchanged; only when it returns is affected.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

/**
 * 当GMS没有准备好的时候，延缓返回应用安装结果
 */
public class DelayWhenGMSNotReadyInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Context context = request.getContext();

        // The chain runs first, so the wait comes after the install and never before it.
        Response2 result = chain.proceed(request);

        final int resultCode = result.resultCode;
        Log.d("DelayWhenGMSNotReadyInterceptor", String.format("DelayWhenGMSNotReadyInterceptor/accept:thread(%s)",
                Thread.currentThread().getName()));
        //启动应用程序时为了确保GMS已经准备好,如果没有准备好，最多休眠10秒
        LogUtil2.i("DelayWhenGMSNotReadyInterceptor", "accept: result " + resultCode);
        if (resultCode == 1) {
            // If the app is not found for this uid, there is no wait.
            GaltenorAppInfo ai = InitialData.getInstance(context)
                    .findAppInfo(-1, request.getUid(), request.getPackageName());
            if (ai != null) {
                if (GameAttributesHelper.isDependOnGmsForApp(context, ai)) {
                    LogUtil2.i("DelayWhenGMSNotReadyInterceptor",
                            String.format("%s depend on GMS", ai.appPackageName));
                    // Each round checks once and breaks on false, otherwise sleeps 1000 ms; if the
                    // check stays true all ten rounds the wait is about 10 s, and if it turns
                    // false on the third round the wait is about 2 s.
                    for (int i = 0; i < 10; i++) {
                        if (!GSUtil.isPrepareEnvironmentResult(context, true)) {
                            LogUtil2.i("DelayWhenGMSNotReadyInterceptor",
                                    String.format("%s GMS ready " + i, ai.appPackageName));
                            break;
                        } else {
                            // SystemClock.sleep blocks the thread that is running the chain.
                            SystemClock.sleep(1000);
                            LogUtil2.i("DelayWhenGMSNotReadyInterceptor",
                                    "sleep: " + i);
                        }
                    }
                } else {
                    LogUtil2.i("DelayWhenGMSNotReadyInterceptor",
                            String.format("%s not depend on GMS", ai.appPackageName));
                }
            }
        }

        return result;
    }
}
