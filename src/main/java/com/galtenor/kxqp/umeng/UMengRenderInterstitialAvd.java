/*
 * Loads a Umeng native banner ad for a slot id from the ad map and renders it itself into an
 * inflated layout inside a non-cancelable dialog. Each stage goes to the callback as a numeric
 * code with the slot id and platform id attached. The load listener reports 1001, adding the ECPM
 * as price when it is positive, wires the close, exposure, click and error listeners, then posts
 * renderAd to the main thread. renderAd fills in the views, binds the root view to the ad and
 * builds the dialog. It marks the ad ready only once the main image has loaded and been sized.
 * showAd, the image callback and toServer share mShowAd and onRenderSuccess, so a show request
 * made before the image is ready is carried out when the image arrives.
 */
package com.galtenor.kxqp.umeng;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.umeng.union.UMNativeAD;
import com.umeng.union.UMUnionSdk;
import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;
import com.umeng.union.widget.UMNativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMengRenderInterstitialAvd extends InterstitialAvd {

    private static final String TAG = "UMengRenderInsert";
    /**
     * Bound to the main looper; renderAd is posted here so that inflation, image loads and the
     * Dialog happen on the UI thread, whatever thread the load listener runs on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String umengInteractionId;

    /**
     * True only after the main image has loaded and the picture has been resized, not merely when
     * the ad data arrives.
     */
    private boolean onRenderSuccess;
    private boolean mShowAd;
    private UMNativeAD mInterstitialAD;
    /**
     * Built by renderAd. showAd treats null as not yet rendered and keeps the request pending.
     */
    private Dialog mCustomInterstitialAd;

    public UMengRenderInterstitialAvd(AvdsFactory factory) {
        super(factory);
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack back,
                                     ViewGroup bottomContainer, Map<String, Object> adMap) {
        super.applyInterstitialAvd(context, back, bottomContainer, adMap);
        Log.v(TAG, "apply adMap " + adMap);
        setContext(context);
        setCallBack(back);

        // A null map or a missing adId leaves any slot id from an earlier apply in place.
        if (adMap != null) {
            Object obtain = adMap.get("adId");
            if (obtain != null) {
                umengInteractionId = String.valueOf(obtain);
            }
        }

        // With no slot id, 1002 is reported and nothing is loaded.
        if (TextUtils.isEmpty(umengInteractionId)) {
            error("umengInteractionId is empty");
            return;
        }

        Log.d(TAG, "apply: umengInteractionId = " + umengInteractionId);
        // Here 1000 is reported before the load is requested.
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", umengInteractionId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, map);
        }
        toServer();
    }

    private void toServer() {
        // Cleared so that a new load does not reuse the ready state or pending show of an earlier
        // ad.
        onRenderSuccess = false;
        mShowAd = false;

        UMAdConfig umAdConfig = new UMAdConfig.Builder()
                .setSlotId(umengInteractionId)
                .build();
        UMUnionSdk.loadNativeBannerAd(umAdConfig, new UMUnionApi.AdLoadListener<UMNativeAD>() {

            /**
             * adObject - UMNativeAD 信息流广告
             */
            @Override
            public void onSuccess(UMUnionApi.AdType adType,
                                  UMNativeAD adObject) {
                Log.d(TAG, "onSuccess: " + adObject);
                // A null ad counts as a failure: 1002 is sent and the stored ad and dialog are
                // left untouched.
                if (adObject == null) {
                    error("umNativeAD == null");
                    return;
                }

                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", umengInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    int ecpm = adObject.getECPM();
                    Log.d(TAG, "onSuccess: price=" + ecpm);
                    // Price is added only when positive, so a zero or negative ECPM leaves the key
                    // out rather than sending 0.
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    callBack.onAdHandle(1001, map);
                }

                mInterstitialAD = adObject;

                // Dismissal is reported before destroy(). destroy() here does not clear callBack,
                // so later events from this object still reach it.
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
                        UMengRenderInterstitialAvd.this.error(s);
                    }
                });

                // renderAd needs the ad object, so it is captured by the posted runnable rather
                // than read from the field later.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        renderAd(adObject);
                    }
                });
            }

            @Override
            public void onFailure(UMUnionApi.AdType adType, String s) {
                Log.d(TAG, "onFailure: " + adType + ", " + s);
                error(s);
            }

        });
    }

    /**
     * adPicture is used without a null check, so the inflated layout must contain own_render_img.
     * The other text and image views are optional.
     */
    private void renderAd(UMNativeAD umNativeAD) {
        ViewGroup mCustomAdRootView = (ViewGroup) LayoutInflater.from(context)
                .inflate(ObtainData.idOfLayout("layout_umeng_render_interstitial", context), null);

        UMNativeLayout mediaView = mCustomAdRootView
                .findViewById(ResourceUtil2.getId(context, "umeng_media_view"));
        LinearLayout renderLayout = mCustomAdRootView.findViewById(
                ObtainData.idOfId("dialog_own_render_layout", context));
        ImageView adPicture = mCustomAdRootView.findViewById(ObtainData.idOfId("own_render_img", context));
        adPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView adTitle = mCustomAdRootView.findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView adDesc = mCustomAdRootView.findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView adIcon = mCustomAdRootView.findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        ImageView adLogo = mCustomAdRootView.findViewById(ObtainData.idOfId("ad_logo", context));
        View closeButton = mCustomAdRootView.findViewById(ObtainData.idOfId("close_render_ad", context));
        if (closeButton != null) {
            // Tracker.onClick records the tap first. The dialog is then dismissed and dismissal
            // reported, but destroy() is not called, so the native ad object stays alive.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (mCustomInterstitialAd != null) {
                        mCustomInterstitialAd.dismiss();
                        if (callBack != null) {
                            callBack.onAdDismissed();
                        }
                    }
                }
            });
        }
        if (adTitle != null) {
            adTitle.setText(umNativeAD.getTitle());
        }
        if (adDesc != null) {
            adDesc.setText(umNativeAD.getContent());
        }
        if (adLogo != null) {
            adLogo.setImageResource(
                    ResourceUtil2.getIdOfDrawable(context,"umeng_union_mark"));
        }

        Log.d(TAG, "renderAd: " + umNativeAD.getTitle()
                + ", " + umNativeAD.getContent()
                + ", " + umNativeAD.getImageUrl());
        // Readiness hinges on this load. On success the picture is resized and onRenderSuccess is
        // set. On failure 1002 is reported and showAd never displays the dialog.
        GlideUtil.setImageDrawable(context, umNativeAD.getImageUrl(), adPicture, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                // Target width is the screen width less dip2px(context, 50).
                int screenWidth = ResourceUtil2.getScreenWidth(context)
                        - ResourceUtil2.dip2px(context, 50);

                ViewGroup.LayoutParams params = adPicture.getLayoutParams();
                Log.d(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                params.width = screenWidth;
                // Keeps the bitmap's aspect ratio in integer math, multiplying before dividing.
                // For example, a target width of 900 and a 600x400 bitmap give 900*400/600 = 600.
                params.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
                adPicture.setLayoutParams(params);
                adPicture.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                // Set only here, after the layout params are applied. A show requested earlier is
                // carried out now.
                onRenderSuccess = true;
                if (mShowAd) {
                    showAd(null);
                }
            }

            @Override
            public void onLoadingFailed() {
                Log.d(TAG, "onLoadingFailed: Glide load failed");
                error("Glide load failed");
            }
        });

        // The icon's load result is only logged and does not affect readiness.
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, umNativeAD.getIconUrl(), adIcon,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            Log.d(TAG, "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                        }

                        @Override
                        public void onLoadingFailed() {
                            Log.d(TAG, "onLoadingFailed: adIcon");
                        }
                    });
        }

        // The ad is bound to the media view, and the full root view is the only entry in the view
        // list given to the SDK.
        List<View> viewList = new ArrayList<>();
        viewList.add(mCustomAdRootView);
        umNativeAD.bindView(context, mediaView, viewList);
        // The dialog is created before the main image finishes loading, so showAd can find it
        // while onRenderSuccess is still false and keep the request pending.
        mCustomInterstitialAd = new Dialog(context,
                ResourceUtil2.getIdOfStyle(context, "pop_custom_dialog_theme"));

        mCustomInterstitialAd.setContentView(mCustomAdRootView);
        // Non-cancelable, so the back key and outside taps do not close it; only the close button,
        // closeAd or destroy do.
        mCustomInterstitialAd.setCancelable(false);
        //获取对话框的窗体
        Window dialogWindow = mCustomInterstitialAd.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(
                    ResourceUtil2.getIdOfColor(context, "dialog_bg_color"));
            //设置Window的LayoutParams
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Starts as full width; limitSize may replace it with a fixed width on wide screens.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            limitSize(context, lp);

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 17 equals Gravity.CENTER, which centres the dialog in the window.
            lp.gravity = 17;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Height-to-width ratio below which the dialog width is capped.
     */
    public static final float RATE = 1.3f;

    /**
     * r is height over width. For a 1600 wide, 1200 high screen, r = 0.75 < 1.3, so the width
     * becomes getScreenWidth360. A 1080x2340 portrait screen gives r of about 2.17, and lp is left
     * unchanged.
     */
    public static void limitSize(Context context, WindowManager.LayoutParams lp) {
        int screenWidth = ResourceUtil2.getScreenWidth(context);
        int screenHeight = ResourceUtil2.getScreenHeight(context);
        double r = screenHeight * 1.0 / screenWidth;
        if (r < RATE) {
            lp.width = getScreenWidth360(context);
        }
    }

    /**
     * The smaller of dip2px(context, 360) and the screen width, so the result never exceeds the
     * screen width.
     */
    public static int getScreenWidth360(Context context) {
        return Math.min(ResourceUtil2.dip2px(context, 360),
                ResourceUtil2.getScreenWidth(context));
    }

    @Override
    public void showAd(ViewGroup bottomContainer) {
        Log.d(TAG, "showAd: mInterstitialAD=" + mCustomInterstitialAd + ", " + onRenderSuccess);
        // Remembered until the dialog exists and skipped while it is showing, so repeated calls do
        // not emit 1004 twice.
        if (mCustomInterstitialAd == null) {
            mShowAd = true;
        } else if (!mCustomInterstitialAd.isShowing()) {
            // If the dialog exists but the image has not loaded, nothing is shown and mShowAd
            // stays true, so the image callback can show it.
            if (onRenderSuccess) {
                mCustomInterstitialAd.show();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", umengInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1004, map);
                }
            }
            mShowAd = !onRenderSuccess;
        }
    }

    @Override
    public boolean closeAd() {
        Log.d(TAG, "closeAd: " + mCustomInterstitialAd);
        // Dismisses the dialog without destroying the native ad. Returns false, and reports
        // nothing, when renderAd has not built a dialog.
        if (mCustomInterstitialAd != null) {
            mCustomInterstitialAd.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    private void error(String errorMsg) {
        // Failures go out as code 1002 with the message under errorMsg. Without a callback they
        // are dropped.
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
        // Destroys the native ad and dismisses the dialog but keeps callBack, so later events from
        // still-running listeners are delivered.
        super.destroy();
        Log.d(TAG, "destory: ");
        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
        }
        if (mCustomInterstitialAd != null) {
            mCustomInterstitialAd.dismiss();
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void sendLossNotification(int price, int lossReason, String adNetworkWin) {
        super.sendLossNotification(price, lossReason, adNetworkWin);
    }

}
