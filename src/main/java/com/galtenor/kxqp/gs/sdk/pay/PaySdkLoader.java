package com.galtenor.kxqp.gs.sdk.pay;

import android.content.Context;

/**
 * Stands in for loading the payment SDK the flow page pays through. No payment SDK is available
 * here, so every load reports an error (payment not available).
 */
public class PaySdkLoader {

    public interface LoadCallback {
        void onLoaded();

        void onError();
    }

    public static void load(Context context, LoadCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }
}
