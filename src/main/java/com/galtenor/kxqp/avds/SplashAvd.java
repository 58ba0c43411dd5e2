package com.galtenor.kxqp.avds;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the per-platform splash ads. The platform's ad code loads it through
 * {@link #applySplashAd} and reports to the splash callback; the splash screen shows, resumes,
 * pauses and destroys it.
 */
public abstract class SplashAvd extends BaseAvd {

    //接入层的回调
    public AvdSplashCallBack callBack;
    public Context context;
    //定义的def广告层
    public AvdsFactory rootFactory;
    protected boolean isSupportNewCallBack;
    protected boolean mNeedShowAd;
    protected boolean mRenderSuccess;
    private final Map<String, Object> infoMap = new HashMap<>();

    public SplashAvd(AvdsFactory root) {
        this.rootFactory = root;
        // Copies bid, upload flag and source from the factory.
        this.cloneBaseData(root);
    }

    /**
     * 申请开屏广告, 由各层自行实现
     */
    public abstract void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerViewGroup);

    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerViewGroup,
                              Map<String, Object> map) {
        setContext(context);
        setCallBack(callBack);
    }

    /**
     * 接口请求广告成功后的回调
     */
    public void onApiLoadSuccess(Context context, JSONObject adPlats, AvdParallelCallBack callBack, ViewGroup parent,
                                 Map<String, Object> info) {
    }

    /**
     * 显示广告; a null container means the one given at apply time
     */
    public void showAd(ViewGroup container) {
        showAdAction = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        setCallBack(null);
    }

    public void setCallBack(AvdSplashCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void putInfoMap(String key, Object object) {
        infoMap.put(key, object);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    @Override
    public String toString() {
        return "SplashAvd{context=" + context + ", " + super.toString() + "}";
    }
}
