package com.galtenor.kxqp.gs.launch.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Stops the launch when the game type is "6".
 */
public class InitialTypeInterceptor implements Interceptor2<Interceptor2.Request2> {

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        GaltenorAppInfo appInfo = chain.request().getAppInfo();
        Log.d("InitialTypeInterceptor", String.format("InitialTypeInterceptor/intercept:thread(%s) appInfo(%s)",
                Thread.currentThread().getName(), appInfo));
        // Compared as text, so a null game type never matches and such an app continues down the
        // chain.
        if(TextUtils.equals(appInfo.getGameType(), "6")){
            // The chain ends here for this game type.
            return true;
        }
        return chain.proceed(chain.request());
    }
}
