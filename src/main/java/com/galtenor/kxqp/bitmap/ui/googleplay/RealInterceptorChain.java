package com.galtenor.kxqp.bitmap.ui.googleplay;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public final class RealInterceptorChain implements Interceptor2.Chain<GaltenorAppInfo> {
    private final List<Interceptor2> interceptors;
    private GaltenorAppInfo info;
    private int index = 0;

    public RealInterceptorChain(List<Interceptor2> interceptors, int index, GaltenorAppInfo info) {
        this.interceptors = interceptors;
        this.info = info;
        this.index = index;
    }

    @Override
    public boolean proceed(GaltenorAppInfo info) {
        // Past the last interceptor nothing handled the info, so the chain reports false.
        if (index >= interceptors.size()) {
            return false;
        } else {
            // Each step gets a fresh chain one index further. Calling proceed only advances the
            // chain, and this chain's own index is never changed.
            Interceptor2.Chain realInterceptorChain = new RealInterceptorChain(interceptors, index + 1, info);
            Interceptor2 interceptor2 = interceptors.get(index);
            return interceptor2.intercept(realInterceptorChain);
        }
    }

    @Override
    public GaltenorAppInfo getInfo() {
        return info;
    }
}
