/*
 * Loads one Umeng interstitial for a slot id taken from the ad map and reports each stage to the
 * callback as numeric codes, with the slot id and platform id attached. applyInterstitialAvd
 * requests the ad and then reports 1000. The load listener reports 1001, stores the ad, marks it
 * ready, wires the close, exposure, click and error listeners, and shows the ad at once if showAd
 * was called earlier. showAd and the load listener share the mShowAd and onRenderSuccess flags, so
 * a show request made before loading finishes is not lost. A user close reports dismissal and then
 * destroys the object, which also drops the callback.
 */
package com.galtenor.kxqp.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.umeng.union.UMUnionSdk;
import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

import java.util.HashMap;
import java.util.Map;

public class UMengInterstitialAvd extends InterstitialAvd {

    private static final String TAG = "UMengInterstitialAvd";

    /**
     * Slot id. A map without an adId entry keeps the id from an earlier apply.
     */
    private String umengInteractionId;

    /**
     * True once onSuccess has stored the ad; each new load resets it.
     */
    private boolean onRenderSuccess;
    /**
     * Set when showAd runs before the ad is ready, so that onSuccess can show it then.
     */
    private boolean mShowAd;
    private UMUnionApi.AdDisplay mInterstitialAD;

    public UMengInterstitialAvd(AvdsFactory factory) {
        super(factory);
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack back, ViewGroup bottomContainer, Map<String, Object> adMap) {
        super.applyInterstitialAvd(context, back, bottomContainer, adMap);
        Log.v(TAG, "apply adMap " + adMap);
        setContext(context);
        setCallBack(back);

        if (adMap != null) {
            Object obtain = adMap.get("adId");
            if (obtain != null) {
                umengInteractionId = String.valueOf(obtain);
            }
        }

        // With no slot id, 1002 is reported and no load is started.
        if (TextUtils.isEmpty(umengInteractionId)) {
            error("umengInteractionId is empty");
            return;
        }
        Log.d(TAG, "apply: umengInteractionId = " + umengInteractionId);
        toServer();

        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", umengInteractionId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, map);
        }
    }

    private void toServer() {
        // Both flags are cleared so that a new load does not inherit the ready state or pending
        // show of an earlier one.
        onRenderSuccess = false;
        mShowAd = false;

        UMAdConfig config = new UMAdConfig.Builder()
                .setSlotId(umengInteractionId)
                .build();

        UMUnionApi api = UMUnionSdk.getApi();
        // The context is cast to Activity, so apply must receive an Activity context or a
        // ClassCastException is thrown.
        api.loadInterstitialAd((Activity) context, config, new UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay>() {
            @Override
            public void onSuccess(UMUnionApi.AdType adType, UMUnionApi.AdDisplay adObject) {
                Log.d(TAG, "onSuccess: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", umengInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1001, map);
                }
                mInterstitialAD = adObject;
                // Ready is set before the pending-show check below, so that showAd(null) actually
                // calls show().
                onRenderSuccess = true;
                // Dismissal is reported before destroy(), because destroy sets callBack to null.
                mInterstitialAD.setAdCloseListener(type -> {
                    Log.d(TAG, "onClosed: ");
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                    destroy();
                });
                mInterstitialAD.setAdEventListener(new UMUnionApi.AdEventListener() {
                    @Override
                    public void onExposed() {
                        if (callBack != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("adId", umengInteractionId);
                            map.put("adPlat", rootFactory.getAdPlatId());
                            callBack.onAdHandle(1006, map);
                        }
                    }

                    @Override
                    public void onClicked(View view) {
                        Log.d(TAG, "onClicked: " + view);
                        if (callBack != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("adId", umengInteractionId);
                            map.put("adPlat", rootFactory.getAdPlatId());
                            callBack.onAdHandle(1005, map);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d(TAG, "onError: " + i + "," + s);
                        // Display errors reach the same 1002 report as load failures.
                        UMengInterstitialAvd.this.error(s);
                    }
                });

                if (mShowAd) {
                    showAd(null);
                }
            }

            @Override
            public void onFailure(UMUnionApi.AdType adType, String s) {
                Log.d(TAG, "onFailure: " + adType + ", " + s);
                error(s);
            }
        });

    }

    @Override
    public void showAd(ViewGroup bottomContainer) {
        Log.d(TAG, "showAd: mInterstitialAD=" + mInterstitialAD + ", " + onRenderSuccess);
        if (mInterstitialAD != null) {
            if (onRenderSuccess) {
                // Every call made while the ad is ready calls show() again and reports 1004.
                mInterstitialAD.show();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", umengInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1004, map);
                }
            }
            // Cleared after a show and kept true while the ad exists but is not ready. With no ad
            // object yet, the request is remembered until onSuccess.
            mShowAd = !onRenderSuccess;
        } else {
            mShowAd = true;
        }
    }

    @Override
    public boolean closeAd() {
        // Returns false, and sends no callback, when no ad has loaded yet.
        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    /**
     * Failures go out as code 1002 with the message under errorMsg. Without a callback they are
     * dropped.
     */
    private void error(String errorMsg) {
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", umengInteractionId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorMsg);
            callBack.onAdHandle(1002, map);
            Log.d(TAG, "onErrorWithFailed: setCallback null " + callBack);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d(TAG, "destory: ");
        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
        }
        // Clearing callBack silences every later event, including those from a load still in
        // flight.
        callBack = null;
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void sendLossNotification(int price, int lossReason, String adNetworkWin) {
        super.sendLossNotification(price, lossReason, adNetworkWin);
    }
}
