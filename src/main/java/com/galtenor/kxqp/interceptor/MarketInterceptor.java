/*
 * Wraps the rest of the chain with a setup step before it and a reset step after it. The setup
 * applies only to the single market package id it matches.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;

import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class MarketInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        setupVendingMarket(request.getPackageName(), request.getContext());
        Response2 response2 = chain.proceed(request);
        // The reset runs for every package and whatever the result. No finally block surrounds
        // proceed, so an exception thrown downstream skips it.
        resetMarketState(request.getPackageName(), request.getContext());

        return response2;
    }

    private void resetMarketState(String packageName,Context context) {
        PluginUtil.clearVendingAutoUpdate(packageName,context);
    }

    private void setupVendingMarket(String packageName, Context context) {
        // Setup needs both the exact package id and an existing repository entry; otherwise
        // nothing is uploaded or marked.
        if ("com.android.vending".equals(packageName)) {
            GaltenorAppInfo marketInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
            if (marketInfo != null) {
                PluginUtil.uploadVendingUpdate(3,context);
                PluginUtil.markVendingAutoUpdating(packageName,context);
            }
        }
    }
}
