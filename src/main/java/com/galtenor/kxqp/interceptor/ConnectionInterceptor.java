/*
 * Makes sure the game library service exists, binds it with the connection given at construction
 * if it reports not ready, then passes the request on unchanged. Exceptions from ensureService are
 * printed and swallowed, so a failure there does not stop the chain.
 */
package com.galtenor.kxqp.interceptor;

import android.content.ServiceConnection;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.LogUtil2;

public class ConnectionInterceptor implements Interceptor2 {

    /**
     * Passed to bindService only when the service is not ready.
     */
    private ServiceConnection connection;

    public ConnectionInterceptor(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public Response2 intercept(Chain chain) {
        Log.d("ConnectionInterceptor", String.format("ConnectionInterceptor/accept:thread(%s)",
                Thread.currentThread().getName()));
        GameLibManager mGmaeLib = GameLibManager.getInstance();
        try {
            mGmaeLib.ensureService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Readiness is checked after ensureService, so binding happens only if that call left the
        // service not ready.
        if (!mGmaeLib.isServiceReady()) {
            LogUtil2.d("ConnectionInterceptor", "make service not ready");
            mGmaeLib.bindService(connection);
        }

        Request2 request = chain.getRequest();
        return chain.proceed(request);
    }
}
