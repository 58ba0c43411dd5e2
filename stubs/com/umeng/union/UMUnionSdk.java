/*
 * Stand-in for the Umeng ad SDK (U-Union, com.umeng.union), which no registry serves. Ads are not
 * available here: every ad request answers its listener with a failure and nothing is shown.
 */
package com.umeng.union;

import android.content.Context;

import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

public class UMUnionSdk {
    private static final UMUnionApi API = new UMUnionApi();

    public static void init(Context context) {
    }

    public static UMUnionApi getApi() {
        return API;
    }

    public static void loadNativeBannerAd(UMAdConfig config, UMUnionApi.AdLoadListener<UMNativeAD> listener) {
        if (listener != null) {
            listener.onFailure(UMUnionApi.AdType.NATIVE_BANNER, "ads not available");
        }
    }
}
