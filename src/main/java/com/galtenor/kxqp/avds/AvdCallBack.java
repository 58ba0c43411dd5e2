/*
 * Base ad-load callback whose subclasses handle a loaded ad view, a load error and a click. The
 * deprecated three-argument onError marks callBackHasUsed and forwards to onError(String, int); it
 * calls toString on avds_tongjiData, so that argument must be non-null.
 */
package com.galtenor.kxqp.avds;

import android.util.Log;
import android.view.ViewGroup;

public abstract class AvdCallBack {
    private static final String TAG = "AdCallBack";
    public boolean callBackHasUsed = false;
    public ViewGroup native_contain ;

    /**
     * 加载广告资源成功。
     *
     */
    public abstract void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData avds_tongjiData);

    /**加载广告失败。
     */
    public abstract void onError(String s, int i);

    @Deprecated
    public void onError(Avds_TongjiData avds_tongjiData,String s,int i) {
        callBackHasUsed = true;
        Log.d(TAG, "onError: " + avds_tongjiData.toString() + ", " + s);
        onError(s, i);
    }

    /**
     * 用户对广告产生点击行为。
     *
     */
    public abstract void onAdclick(Avds_TongjiData avds_tongjiData);
}
