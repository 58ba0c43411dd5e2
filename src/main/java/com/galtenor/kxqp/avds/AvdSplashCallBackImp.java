/*
 * A concrete splash callback whose load, click, error and apply handlers, and qualifying
 * onAdHandle actions, set the inherited callBackHasUsed flag. Its dismiss and load-result handlers
 * do nothing. It also holds the action codes, info-map keys, layout codes and dismiss types that
 * callers use with the Map passed to these handlers. Subclasses override the empty handlers to
 * react, and calling super keeps the flag in step.
 */
package com.galtenor.kxqp.avds;

import android.util.Log;
import android.view.ViewGroup;

import java.util.Map;

public class AvdSplashCallBackImp extends AvdSplashCallBack {
    private static final String TAG = "AdSplashCallBack";

    /**
     * Action codes passed as handle to onAdHandle; only the codes listed in its switch set
     * callBackHasUsed.
     */
    public static final int ACTION_AD_REWARD = 1011; // 激励广告
    public static final int ACTION_AD_COMPLETE = 1010;
    public static final int ACTION_AD_UI_EXPOSURE = 1009;
    public static final int ACTION_FEED_AD_EXPOSURE = 1008;
    public static final int ACTION_AD_SKIP = 1007; //跳过
    public static final int ACTION_AD_EXPOSURE = 1006; //曝光上报
    public static final int ACTION_AD_CLICK = 1005; //点击上报
    public static final int ACTION_AD_SHOW = 1004; //SDK广告展示
    public static final int ACTION_REQUEST_AD_OUT_TIME = 1003; //SDK获取广告超时
    public static final int ACTION_REQUEST_AD_FAILD = 1002; //SDK获取广告失败
    public static final int ACTION_REQUEST_AD_SUCCESS = 1001; //SDK获取广告成功
    public static final int ACTION_REQUEST_AD = 1000; //SDK获取广告

    /**
     * Keys for the info map handed to the Map-taking handlers.
     */
    public static final String KEY_ACTION_TYPE = "action";
    public static final String KEY_ACTION_STATUS = "status";
    public static final String KEY_AD_ERROR_CODE = "errorCode";
    public static final String KEY_AD_ERROR_MSG = "errorMsg";
    public static final String KEY_AD_VIEW = "adView";
    public static final String KEY_AD_HOT = "hot";
    public static final String KEY_AD_ID = "adId";
    public static final String KEY_AD_TYPE = "adType";
    public static final String KEY_LAYOUT_TYPE = "layout";
    public static final String KEY_TEMPLET_ID = "tempLetId";
    public static final String KEY_AD_PLAT = "adPlat";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_SHOW_JUMP_BTN_B = "show_jump";
    public static final String KEY_SHOW_SHAKE = "show_shake";
    public static final String KEY_ONLY_SHAKE = "only_shake";
    public static final String KEY_SHAKE_RANGE = "shake_range";
    public static final String KEY_CLOSE_VALID_AFTER = "close_valid_after";
    public static final String KEY_BANNER_LAYOUT_TYPE = "layoutType";
    public static final String KEY_AD_REWARD = "adReward";
    public static final String KEY_AD_MEDIA_URL = "media_url";
    public static final String KEY_AD_MEDIA_URL_MD5 = "media_url_md5";
    public static final String KEY_WIN_PRICE = "win_price";
    public static final String KEY_PRICE_P = "price_param";
    public static final String KEY_PRICE = "price";

    /**
     * splash 布局类型
     */
    public static final int LAYOUT_SPLASH_1 = 1;
    public static final int LAYOUT_SPLASH_2 = 2;
    public static final int LAYOUT_SPLASH_3 = 3;
    public static final int LAYOUT_SPLASH_4 = 4;

    // 插屏布局类型
    public static final int LAYOUT_INSERT_1 = 11;
    /**
     * Insert layout codes start at 11, which keeps them apart from the splash codes 1 to 4.
     */
    public static final int LAYOUT_INSERT_2 = 12;
    public static final int LAYOUT_INSERT_3 = 13;
    public static final int LAYOUT_INSERT_4 = 14;
    public static final int LAYOUT_INSERT_5 = 15;
    public static final int LAYOUT_INSERT_6 = 16;

    /**
     * 开屏广告关闭的类型， 0 默认
     * [1] 点击后关闭
     * [2] 自动跳过
     */
    public static final int DISMISS_TYPE_DEFAULT = 0;
    public static final int DISMISS_TYPE_CLICK = 1;
    public static final int DISMISS_TYPE_AUTO_JUMP = 2;

    @Override
    public void onAdLoaded(ViewGroup container, Avds_TongjiData tjdata) {
        // Any load report, with or without an info map, counts as the callback having been used.
        callBackHasUsed = true;
    }

    @Override
    public void onAdclick(Avds_TongjiData tjdata) {
        callBackHasUsed = true;
    }

    @Override
    public void onError(String errInfo, int avdsId) {
        callBackHasUsed = true;
    }

    public void onAdLoaded(ViewGroup container, Avds_TongjiData tjdata, Map<String, Object> info) {
        callBackHasUsed = true;
    }

    public void onAdclick(Avds_TongjiData tjdata, Map<String, Object> info) {
        callBackHasUsed = true;
    }

    public void onAdApply(Avds_TongjiData tjdata, Map<String, Object> info) {
        callBackHasUsed = true;
    }

    /**
     * Only the show, click, exposure, timeout, failure and success codes mark the callback as
     * used. Request, skip, UI exposure, feed exposure, complete, reward and any unknown code fall
     * through with no effect. For example, handle 1007 (skip) leaves the flag unchanged, while
     * 1003 sets it.
     */
    public void onAdHandle(int handle, Map<String, Object> info) {
        switch (handle) {
            case ACTION_AD_SHOW:
            case ACTION_AD_CLICK:
            case ACTION_AD_EXPOSURE:
            case ACTION_REQUEST_AD_OUT_TIME:
            case ACTION_REQUEST_AD_FAILD:
            case ACTION_REQUEST_AD_SUCCESS:
                callBackHasUsed = true;
                Log.d(TAG, "onAdHandle: callBackHasUsed true");
                break;
        }
    }

    /**
     * The dismiss handlers are empty here; subclasses override whichever variant their caller
     * uses.
     */
    @Override
    public void onAdDismissed() {
    }

    public void onAdDismissed(boolean isTimeOut, int dismissType, String actionType) {
    }

    @Override
    public void onAdDismissed(int dismissType) {
    }

    /**
     * Reports the load result without touching callBackHasUsed, unlike the other info-map
     * handlers.
     */
    public void onAdLoadResult(Avds_TongjiData tjdata, Map<String, Object> info) {
    }
}
