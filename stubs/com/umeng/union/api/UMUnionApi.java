/*
 * Stand-in for the Umeng ad SDK (U-Union, com.umeng.union), which no registry serves. Ads are not
 * available here: every ad request answers its listener with a failure and nothing is shown.
 */
package com.umeng.union.api;

import android.app.Activity;
import android.view.View;

public class UMUnionApi {
    public enum AdType {
        SPLASH, INTERSTITIAL, NATIVE_BANNER, REWARD
    }

    public interface AdLoadListener<T> {
        void onSuccess(AdType adType, T ad);

        void onFailure(AdType adType, String message);
    }

    public interface AdEventListener {
        void onExposed();

        void onClicked(View view);

        void onError(int code, String message);
    }

    public interface AdCloseListener {
        void onClosed(AdType adType);
    }

    public interface AdDisplay {
        void setAdEventListener(AdEventListener listener);

        void setAdCloseListener(AdCloseListener listener);

        void show();

        void show(Activity activity);

        void destroy();
    }

    public void loadInterstitialAd(Activity activity, UMAdConfig config, AdLoadListener<AdDisplay> listener) {
        if (listener != null) {
            listener.onFailure(AdType.INTERSTITIAL, "ads not available");
        }
    }
}
