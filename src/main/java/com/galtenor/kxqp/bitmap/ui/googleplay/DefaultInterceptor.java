package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * The download chain's step for apps that need no special handling: it stops nothing and hands the
 * app on, so an app that no later step takes is downloaded by the caller.
 */
public class DefaultInterceptor implements Interceptor2<GaltenorAppInfo> {

    private Context context;

    public DefaultInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d("DefaultInterceptor", String.format("DefaultInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        return chain.proceed(chain.getInfo());
    }
}
