package com.galtenor.kxqp.avds;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A native (banner) ad of one platform. The platform's ad code loads it through
 * {@link #applyNativeAd} and reports to the callback; the app shows and destroys it.
 */
public abstract class NativeAvd extends BaseAvd {

    public Context context;
    //定义的def广告层
    public AvdsFactory rootFactory;
    protected String ad_title;
    protected String ad_body;
    private final Map<String, Object> infoMap = new HashMap<>();

    public NativeAvd(AvdsFactory root) {
        this.rootFactory = root;
    }

    public abstract void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> params);

    public void showAd() {
    }

    /**
     * Whether the platform's ad can be laid out to a given width ({@link #renderAd(int)}).
     */
    public boolean supportLayoutType() {
        return false;
    }

    public void renderAd() {
    }

    public void renderAd(int expectWidth) {
        renderAd();
    }

    /**
     * 接口请求广告成功后的回调; the platform's ad code renders the ad from adPlats
     */
    public void onApiLoadSuccess(Context context, JSONObject adPlats, AvdCallBack callBack, ViewGroup parent,
                                 Map<String, Object> info) {
    }

    public void destroy() {
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_body() {
        return ad_body;
    }

    public void putInfoMap(String key, Object object) {
        infoMap.put(key, object);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    @Override
    public String toString() {
        return "NativeAvd{title=" + ad_title + ", " + super.toString() + "}";
    }
}
