/*
 * Sends games whose togp value is 1 to Google Play, with the current region id, and stops the
 * chain; any other value lets the request continue.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @desc google play 升级应用类型游戏处理
 */
public class GpPromoInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 r2 = chain.request();
        final GaltenorAppInfo appInfo = r2.getAppInfo();
        if (appInfo.getTogp() == 1) {//表示google play 升级
            // The Play Store start is posted to the main thread rather than run inline, so
            // intercept3 returns true before the Google Play launch actually runs.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    GooglePlayInterceptor.startGooglePlayGame(r2.getActivity(),
                            appInfo.getAppPackageName(), GSUtil.getCurrentRegionId(r2.getActivity()), false);
                }
            });
            return true;
        }
        return chain.proceed(r2);
    }
}
