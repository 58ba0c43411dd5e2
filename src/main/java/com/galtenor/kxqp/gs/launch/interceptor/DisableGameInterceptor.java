package com.galtenor.kxqp.gs.launch.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gs.util.GameTypeHelper;

/**
 * Applies the disabled-game setting to the package when the request asks for it, then continues the chain.
 */
public class DisableGameInterceptor implements Interceptor2<Interceptor2.Request2> {

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        Log.d("DisableGameInterceptor", String.format("DisableGameInterceptor/intercept:thread(%s) request(%s)",
                Thread.currentThread().getName(), request));
        // This checks the disableGame flag, not showUnknownPermission. When it is true the package
        // gets main type two, and the chain then continues with the same request.
        if(request.isDisableGame()){
            GameTypeHelper.getInstance().applyMainTypeTwo(request.getAppInfo().getAppPackageName(), request.getActivity());
        }
        return chain.proceed(chain.request());
    }
}
