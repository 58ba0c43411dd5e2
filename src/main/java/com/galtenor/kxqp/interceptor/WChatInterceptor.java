/*
 * After an install that did not fail, sets VoIP keywords and an extra app flag for one fixed
 * package id. This happens only when the request asked for it through installWChat.
 */
package com.galtenor.kxqp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * 微信安装之后的处理
 */
public class WChatInterceptor implements Interceptor2 {

    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("WChatInterceptor", "WChatInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        Response2 response = chain.proceed(request);
        int resultCode = response.resultCode;
        // -4 and any code of 0 or more continue; every other negative code returns the response
        // unchanged.
        if (resultCode < 0 && resultCode != -4) {
            return response;
        }
        // Both the exact package id and the request's installWChat flag must match; either one
        // alone does nothing.
        if (TextUtils.equals(request.getPackageName(), "com.tencent.mm")
                && request.isInstallWChat()) {
            GameLibManager.getInstance().setVoipKeywords(request.getUid(), request.getPackageName(), new String[]{"tencent", "Tencent"});
            GameLibManager.getInstance().updateAppFlag(request.getUid(), request.getPackageName(), 268435456L, false);
        }
        LogUtil2.i("WChatInterceptor", "WChatInterceptor/accept() called end: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        return response;
    }
}
