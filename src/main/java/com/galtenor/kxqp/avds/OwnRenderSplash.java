package com.galtenor.kxqp.avds;

import java.util.HashMap;
import java.util.Map;

/**
 * A splash ad that the app renders itself from the platform's native ad data.
 */
public abstract class OwnRenderSplash extends SplashAvd {

    public OwnRenderSplash(AvdsFactory root) {
        super(root);
    }

    /**
     * Reports a failed request to the callback; the strategy decides what follows.
     */
    public void onErrorWithFailed(String msg, int code) {
        if (callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> params = new HashMap<>();
            params.put("adPlat", rootFactory != null ? rootFactory.getAdPlatId() : -1);
            params.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, params);
        }
    }
}
