package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * The Google Play proxy step after the accounts are registered, under the name
 * CustomIntentService uses. InitObserver calls the same step as LegacyStub.deprecatedNoop, which
 * the project keeps as an empty implementation.
 */
public class GooglePlayProxyHelper {

    public static void handleGooglePlayProxy(boolean pending, int delay, Context context) {
        LegacyStub.deprecatedNoop(pending, delay, context);
    }
}
