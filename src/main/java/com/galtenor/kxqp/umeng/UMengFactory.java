/*
 * Builds one shared factory for the Umeng ad platform, starts the Umeng SDKs from a
 * comma-separated key string stored as the app id, and hands out interstitial or splash ad objects
 * by numeric type. The factory must come from getInstance before initSdk runs, because initSdk
 * reads the stored app id and writes the parsed keys into static fields.
 */
package com.galtenor.kxqp.umeng;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.union.UMUnionSdk;

import java.util.Map;

public class UMengFactory extends AvdsFactory{

    private static final String TAG = "UMengFactory";
    public static String APP_KEY = "";
    public static String messageSecret;//推送需要配置

    private static volatile UMengFactory factory;

    /**
     * Double-checked locking on the volatile field: later calls return the first instance and
     * ignore their context and appId.
     */
    public static UMengFactory getInstance(Context context, String appId) {
        if (factory == null) {
            synchronized (UMengFactory.class) {
                if (factory == null) {
                    factory = new UMengFactory(context, appId);
                }
            }
        }
        return factory;
    }

    private UMengFactory(Context context, String appId) {
        super(context);
        setAppId(appId);
    }

    @Override
    public void initSdk(Context context) {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "initSdk: appId is empty");
            return;
        }
        // For "key,secret" the first part becomes APP_KEY and the second messageSecret. Parts
        // after the second are ignored, and a value with no comma leaves both fields as they were.
        String[] split = appId.split(",");
        //appKey, messageSecret
        if (split.length >= 2) {
            APP_KEY = split[0];
            messageSecret = split[1];
        }
        String um_channel = DataInfo.getMainChId() + "-" + DataInfo.getSubChId();

        LogUtil.d(TAG, "initSdk: " + um_channel + ", " + APP_KEY + ", " + messageSecret);

        UMConfigure.init(context, APP_KEY, um_channel, 1, null);
        UMUnionSdk.init(context);
    }

    /**
     * 需要获取指定的子sdk对象，类型不定
     *
     * @param code 广告类型,同类型可以包含多种平台
     * @param <T>  具体类型
     * @return 指定类型的广告
     */
    @Override
    public <T> T getAD(int code) {
        return getAD(code, null);
    }

    @Override
    public <T> T getAD(int code, Map<String, Object> setting) {
        Log.v(TAG, "getAD  type>>>" + code + ", " + setting);
        // Code 2 gives the SDK-driven interstitial when the platform id is 67 and the
        // self-rendered one otherwise. Code 4 gives a splash ad, and any other code returns null.
        // The setting map is not read, and the unchecked cast means the caller's T must match the
        // returned class.
        switch(code) {
            case 2:
                if (getAdPlatId() == 67) {
                    return (T) new UMengInterstitialAvd(this);
                } else {
                    return (T) new UMengRenderInterstitialAvd(this);
                }
            case 4:
                return (T) new UMengSplashAvd(this);
        }
        return null;
    }

    /**
     * 隐私合规状态，此平台不做处理
     * @param status true表示接受隐私安全声明
     */
    @Override
    public boolean setPersonalStatus(boolean status) {
        return true;
    }
}
