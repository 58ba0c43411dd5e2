/*
 * Loads a UMeng native banner ad by slot id and shows it as a splash screen in one of two randomly
 * chosen layouts, with a skip button that counts down. applySplashAd reads the slot id and calls
 * toServer, whose load callback stores the ad and calls renderAd; renderAd reports the load, posts
 * setup to the main thread and binds the click and exposure listeners. setup fills in the texts
 * and loads the main image, and mRenderSuccess is set only when that image arrives, so showAd
 * attaches the view and starts the countdown only after rendering. Events reach an
 * AvdSplashCallBackImp as numeric codes with the slot id, and either the countdown or the skip
 * button ends the splash through onAdDismissed.
 */
package com.galtenor.kxqp.umeng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.umeng.R;
import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.OwnRenderSplash;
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
import java.util.Random;

public class UMengSplashAvd extends OwnRenderSplash {
    private static final String TAG = "UMengSplashAvd";
    /**
     * Slot id read from the "adId" map entry. It is kept from an earlier call when a later map
     * lacks that key, and an empty value makes applySplashAd fail before any load.
     */
    private String umengSplashId = null;
    private UMNativeAD mDisplay;
    private ViewGroup containerViewGroup;
    /**
     * Start value of the countdown. setSkipTimeDown shows the value and then decrements it, so the
     * skip text reads 5, 4, 3, 2, 1, 0 at one-second steps, and the splash is dismissed one second
     * after 0, once mCountTime has reached -1.
     */
    private static final int TIME_COUNT = 5;
    private int mCountTime;
    private TextView mTvSkip;
    private static final int MSG_TIME_COUNT_DOWN = 0x01;
    /**
     * Bound to the main looper so countdown ticks can update mTvSkip. Each tick either re-arms
     * itself through setSkipTimeDown or, once mCountTime is -1, reports dismissal and drops any
     * pending tick.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_COUNT_DOWN) {
                if (mCountTime == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                    mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                } else {
                    setSkipTimeDown();
                }

            }
        }
    };
    private ViewGroup mViewGroup;
    private int splashLayoutId;
    private int splashPosition;
    /**
     * Set when the SDK reports exposure. After that, onError from the ad is only logged and not
     * reported as a failure; toServer resets it for each new load.
     */
    boolean onExposed = false;

    public UMengSplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        // Falls back to the factory's application context when the superclass left context unset,
        // so the views can still be built before applySplashAd supplies a context.
        if (this.context == null) {
            context = rootFactory.getApplictionContext();
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerViewGroup) {
        // Passes no parameter map, so only a slot id kept from an earlier call can be used;
        // without one the request fails as empty.
        applySplashAd(context, callBack, containerViewGroup, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack back, ViewGroup containerViewGroup,
        Map<String, Object> map) {
        super.applySplashAd(context, back, containerViewGroup, map);
        Log.d(TAG, "applySplashAd: splashPosition = " + splashPosition + ", " + map);
        setContext(context);
        setCallBack(back);
        if (map != null && !map.isEmpty()) {
            Object splashId = map.get("adId");
            if (splashId != null) {
                umengSplashId = String.valueOf(splashId);
            }
        }
        if (TextUtils.isEmpty(umengSplashId)) {
            Log.e(TAG, "applySplashAd: splashId is empty");
            onErrorWithFailed("splashId is empty", -1);
            return;
        }
        this.containerViewGroup = containerViewGroup;
        Log.d(TAG, "applySplashAd: umengSplashId = " + umengSplashId);
        // Reports the start of the request as code 1000 before loading. Callbacks that are not
        // AvdSplashCallBackImp receive none of the coded events.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", umengSplashId);
            params.put("adPlat", 67);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, params);
        }
        toServer();
    }

    /**
     * Resets per-request state before loading: the countdown goes back to 5 and the exposure and
     * render flags are cleared, so a showAd arriving during the load does nothing until setup
     * finishes. A load failure is only reported as code 1002 with the SDK's error text.
     */
    private void toServer() {
        mCountTime = TIME_COUNT;
        onExposed = false;
        mRenderSuccess = false;
        mNeedShowAd = false;
        UMUnionSdk.loadNativeBannerAd(new UMAdConfig.Builder().setSlotId(umengSplashId).build(),
            new UMUnionApi.AdLoadListener<UMNativeAD>() {
                @Override
                public void onSuccess(UMUnionApi.AdType adType, UMNativeAD umNativeAD) {
                    mDisplay = umNativeAD;
                    renderAd();
                }

                @Override
                public void onFailure(UMUnionApi.AdType adType, String adError) {
                    Log.d(TAG, "onFailure: adError=" + adError + ", " + adType);
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("adId", umengSplashId);
                        params.put("adPlat", 67);
                        params.put("errorMsg", adError);
                        ((AvdSplashCallBackImp) callBack)
                            .onAdHandle(1002, params);
                        Log.d(TAG, "onErrorWithFailed: set callback null " + callBack);
                    }
                }
            });
    }

    /**
     * Called from the load callback. Inflates the chosen layout without a parent, reports code
     * 1001 once the ad has an image URL, posts the view filling to setup and registers the media
     * view as the clickable area.
     */
    public void renderAd() {
        // randomly pick one of the two splash layouts
        int nextInt = new Random().nextInt(2);
        Log.d(TAG, "renderAd: " + nextInt);
        splashLayoutId = R.layout.layout_umeng_splash;
        // nextInt(2) yields 0 or 1, so each layout is picked about half the time. The choice stays
        // in splashLayoutId because setup sizes the image by it.
        if (nextInt == 1) {
            splashLayoutId = R.layout.layout_umeng_splash2;
        }
        mViewGroup = (ViewGroup)LayoutInflater.from(context).inflate(splashLayoutId, null);
        UMNativeLayout mediaView = mViewGroup.findViewById(R.id.umeng_media_view);
        // Checked after inflating, so a missing ad or image URL reports 1002 and leaves mViewGroup
        // inflated but never shown.
        if (mDisplay == null || TextUtils.isEmpty(mDisplay.getImageUrl())) {
            error(-1, "mDisplay == null || imgUrl is empty");
            return;
        }
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", umengSplashId);
            params.put("adPlat", 67);
            params.put("adView", containerViewGroup);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1001,
                params);
        }
        // setup changes views, so it is posted to the main looper instead of running on whatever
        // thread delivered the load callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setup(mDisplay);
            }
        });
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mediaView);
        mDisplay.setAdEventListener(new UMUnionApi.AdEventListener() {
            @Override
            public void onExposed() {
                onExposed = true;
                Log.d(TAG, "onExposed: 广告曝光成功");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", umengSplashId);
                    params.put("adPlat", 67);
                    params.put("adView", containerViewGroup);
                    ((AvdSplashCallBackImp) callBack)
                        .onAdHandle(1006, params);
                }
            }

            @Override
            public void onClicked(View view) {
                Log.d(TAG, "onClicked: 广告点击成功");
                // A click stops the countdown, so the splash is no longer dismissed automatically
                // afterwards.
                mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", umengSplashId);
                    params.put("adPlat", 67);
                    ((AvdSplashCallBackImp) callBack)
                        .onAdHandle(1005, params);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "onError: code:" + code + " msg:" + msg + ", " + onExposed);
                if (!onExposed) {
                    error(code, msg);
                }
            }

        });

        // Binding uses the application context and registers mediaView as the only click target.
        mDisplay.bindView(context.getApplicationContext(), mediaView, clickViews);

    }

    /**
     * Fills the title, description, main image and icon into mViewGroup and wires the skip button.
     * Missing title, description or icon views are skipped, but the skip view and the media image
     * are used without a null check, so both layouts must contain them.
     */
    private void setup(UMNativeAD d) {
        String title = d.getTitle();
        String desc = d.getContent();
        TextView adTitle = mViewGroup.findViewById(R.id.ad_title);
        TextView adBody = mViewGroup.findViewById(R.id.ad_desc);
        ImageView adMedia = mViewGroup.findViewById(R.id.umeng_media_img);
        ImageView adIcon = mViewGroup.findViewById(R.id.ad_icon);
        Log.d(TAG, "setup: ad_title = " + title
            + ", ad_body = " + desc
            + ", imgUrl = " + d.getImageUrl()
            + ", price = " + d.getECPM()
            + ", iconUrl = " + d.getIconUrl() + ", icon = " + adIcon);
        mTvSkip = mViewGroup.findViewById(R.id.umeng_ad_skip);
        // Skipping ends the splash at once: pending ticks are removed, dismissal is reported, then
        // destory releases the ad and clears the callback.
        mTvSkip.setOnClickListener(v -> {
            Log.d(TAG, "onClick: mTvSkip");
            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            destory();
        });
        if (adTitle != null) {
            adTitle.setText(title);
        }
        if (adBody != null) {
            adBody.setText(desc);
        }
        if (!TextUtils.isEmpty(d.getImageUrl())) {
            GlideUtil.setImageDrawable(context, d.getImageUrl(), adMedia,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        // Horizontal margin in dp: 60 for the first layout and 80 for
                        // layout_umeng_splash2.
                        int dis = 60;
                        if (UMengSplashAvd.this.splashLayoutId == R.layout.layout_umeng_splash2) {
                            dis = 80;
                        }
                        // For example, a 1080 px screen at density 3 with the first layout gives
                        // 1080 - 180 = 900 px.
                        int viewWidth = ResourceUtil2.getScreenWidth(context) - ResourceUtil2.dip2px(context, dis);
                        ViewGroup.LayoutParams params = adMedia.getLayoutParams();
                        params.width = viewWidth;
                        // keep the bitmap's aspect ratio
                        params.height = viewWidth * bitmap.getHeight() / bitmap.getWidth();
                        // With that 900 px width and a 1200x600 bitmap, the height is 900*600/1200
                        // = 450. Multiplying before dividing keeps precision in the integer
                        // division.
                        adMedia.setLayoutParams(params);
                        adMedia.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        // Rendering is marked done only here. If a show was requested earlier and
                        // mNeedShowAd is set, it happens now, into the stored container.
                        mRenderSuccess = true;
                        if (mNeedShowAd) {
                            showAd(containerViewGroup);

                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: Glide load failed");
                        error(-1, "Glide load failed");
                    }
                });
            // The icon is optional: its load result is only logged and does not affect
            // mRenderSuccess.
            if (adIcon != null) {

                GlideUtil.setImageDrawable(context, d.getIconUrl(), adIcon,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            Log.d(TAG, "onLoadingComplete: " + bitmap);
                        }

                        @Override
                        public void onLoadingFailed() {
                            Log.d(TAG, "onLoadingFailed: adIcon");
                        }
                    });
            }
        } else {
            Log.e(TAG, "setup: imageUrl is empty");
            error(-1, "imageUrl is empty");
        }
    }

    /**
     * Shows the current count after the skip_text string, post-decrements it and schedules the
     * next tick one second later. Pending ticks are removed first so that only one tick is ever
     * queued. Does nothing until setup has found mTvSkip.
     */
    private void setSkipTimeDown() {
        if (mTvSkip != null) {
            String skipText = context.getString(R.string.skip_text) + mCountTime--;
            mTvSkip.setText(skipText);
            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);

        }
    }

    @Override
    public void showAd(ViewGroup container) {
        super.showAd(container);
        // An explicit container wins; null falls back to the one stored by applySplashAd.
        ViewGroup viewGroup = container != null ? container : this.containerViewGroup;
        Log.d(TAG, "showAd " + container + ", " + viewGroup + ", " + mDisplay + ", " + mViewGroup);
        // If any of these conditions fails, the call does nothing here; a show deferred before
        // rendering is resumed from onLoadingComplete when mNeedShowAd is set.
        if (mDisplay != null && viewGroup != null && mViewGroup != null && mRenderSuccess) {
            int childCount = viewGroup.getChildCount();
            ViewGroup parentView = (ViewGroup)mViewGroup.getParent();
            Log.d(TAG, "showAd: viewGroup = " + viewGroup + ", parentView = " + parentView);
            Log.d(TAG, "showAd: childCount = " + childCount + ", " + (parentView != null ? parentView.getChildCount() : null));
            // addView throws if the view still has a parent, so a view attached by an earlier
            // showAd is detached first.
            if (parentView != null && parentView.getChildCount() > 0) {
                parentView.removeView(mViewGroup);
            }
            viewGroup.addView(mViewGroup);
            mDisplay.show();
            // The countdown starts only once the ad view is attached and shown.
            setSkipTimeDown();
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", umengSplashId);
                params.put("adPlat", 67);
                params.put("adView", containerViewGroup);
                ((AvdSplashCallBackImp) callBack)
                    .onAdHandle(1004, params);
            }
        }
    }

    /**
     * Reports failure as code 1002, with the message and code joined by an underscore, e.g. "Glide
     * load failed_-1". Unlike the other events, it takes the platform id from the factory.
     */
    private void error(int code, String msg) {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", umengSplashId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, params);
            Log.d(TAG, "onErrorWithFailed: setCallback" + callBack);
        }
    }

    @Override
    public void destory() {
        // Releases the SDK ad if one was loaded, then clears the callback, so later handler ticks
        // or ad events find callBack null and report nothing.
        if (mDisplay != null) {
            mDisplay.destroy();
        }
        setCallBack(null);
    }
}
