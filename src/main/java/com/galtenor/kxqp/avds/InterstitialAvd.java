/*
 * Base for interstitial ad layers. The constructor links an AvdsFactory and copies its bidding
 * fields. A caller then requests an ad with applyInterstitialAvd or passes API results to
 * onApiLoadSuccess, shows it with showAd and closes it with closeAd, all of which are no-ops here
 * for subclasses to fill in. Results go back through the AvdParallelCallBack field, a private map
 * lets subclasses keep per-ad values, and dialogClose dismisses a dialog only while its Activity
 * is alive.
 */
package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class InterstitialAvd extends BaseAvd {

    public final String TAG = "InterstitialAvd";
    //接入层的回调
    public AvdParallelCallBack callBack;
    public Context context;
    //定义的def广告层
    public AvdsFactory rootFactory;
    protected boolean mNeedShowAd;
    protected boolean mRenderSuccess;
    private Map<String, Object> infoMap = new HashMap<>();

    /**
     * 申请插屏广告, 由各层自行实现
     */
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup parent,
                                     Map<String, Object> info) {
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 显示广告
     */
    public void showAd(ViewGroup parent) {
    }

    /**
     * 关闭广告
     *
     * @return 是否已关闭广告
     */
    public boolean closeAd() {
        return false;
    }

    /**
     * 接口请求广告成功后的回调
     */
    public void onApiLoadSuccess(Context context, JSONObject adPlats, AvdParallelCallBack callBack, ViewGroup parent,
                                 Map<String, Object> info) {
    }

    /**
     * Goes through setRootFactory, so the bidding fields are copied at creation.
     */
    public InterstitialAvd(AvdsFactory root) {
        setRootFactory(root);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {

    }

    /**
     * 进行根实例的赋值及全局变量传递
     *
     * @param rootFactory 使用广告工厂的实例
     */
    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        // A null factory copies nothing, leaving the bid, upload flag and source as they were.
        this.cloneBaseData(rootFactory);
    }

    /**
     * 设置sub属性
     */
    public void setSubCon(Context app, int subCon) {
    }

    /**
     * 获得sub的属性
     */
    public int getSubCon() {
        return 0;
    }

    public abstract void setPlaceId(int placeId);

    /**
     * Activity仍存活时关闭对话框
     */
    public boolean dialogClose(Context context, Dialog dialog) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Returns false without dismissing for a null dialog or an Activity that is
                // finishing or destroyed. Any context that is not an Activity also returns false,
                // and an exception is printed and reported as false.
                if (dialog == null || activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }
                dialog.dismiss();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void putInfoMap(String key, Object object) {
        infoMap.put(key, object);
    }

    public Object getValueFromInfoMap(String key) {
        // A key stored with a null value and a missing key both return null.
        return infoMap.containsKey(key) ? infoMap.get(key) : null;
    }

    @Override
    public String toString() {
        return "InterstitialAvd{" +
                "context=" + context +
                ", ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                '}';
    }

}
