/*
 * Limits the mobile-data prompt of DataFlowInterceptor to apps that are not subscriptions: a
 * non-null appInfo with subscribe other than 1 goes through the parent's check, and anything else
 * runs the fallback directly.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class SubscribeInterceptor extends DataFlowInterceptor implements Runnable  {

    private GaltenorAppInfo appInfo;

    public SubscribeInterceptor(Context context, GaltenorAppInfo appInfo, Runnable fallback) {
        super(context, fallback);
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        if (appInfo != null && appInfo.subscribe != 1) {
            super.run();
        } else {
            if (fallback != null) {
                fallback.run();
            }
        }
    }
}
