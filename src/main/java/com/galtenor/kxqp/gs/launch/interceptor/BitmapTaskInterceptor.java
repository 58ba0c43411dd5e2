package com.galtenor.kxqp.gs.launch.interceptor;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Forwards the launch to a GooglePlayInterceptor, which decides whether the chain continues.
 */
public class BitmapTaskInterceptor implements Interceptor2<Interceptor2.Request2> {

    private GooglePlayInterceptor delegate;

    public BitmapTaskInterceptor(GooglePlayInterceptor delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        // Adapts this chain to the app-info based chain of the delegate.
        return delegate.intercept(new com.galtenor.kxqp.bitmap.ui.googleplay.Interceptor2.Chain() {
            public GaltenorAppInfo requestAppInfo() {
                return chain.request().getAppInfo();
            }

            // The app info passed in is ignored and the chain continues with its own request. An
            // exception is printed and rethrown as an unchecked exception.
            public boolean proceedWithAppInfo(GaltenorAppInfo appInfo) {
                try {
                    return chain.proceed(chain.request());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Object getInfo() {
                return requestAppInfo();
            }

            @Override
            public boolean proceed(Object info) {
                // Assumes the delegate passes back an GaltenorAppInfo; any other type throws
                // ClassCastException.
                return proceedWithAppInfo((GaltenorAppInfo) info);
            }
        });
    }
}
