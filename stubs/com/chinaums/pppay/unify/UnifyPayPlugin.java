/*
 * Stand-in for the UnionPay UMS SDK (com.chinaums.pppay), which no registry serves. Payment is not
 * available here: every pay request is answered "not paid".
 */
package com.chinaums.pppay.unify;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Hands WeChat mini program results to UnionPay. Nothing is paid through it here, so a response is
 * not turned into a payment result.
 */
public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();
    private final WXListener wxListener = new WXListener();

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public WXListener getWXListener() {
        return wxListener;
    }

    public static class WXListener {
        public void onResponse(Context context, BaseResp resp) {
        }
    }
}
