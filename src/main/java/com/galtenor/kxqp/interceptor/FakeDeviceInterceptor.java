/*
 * For a positive uid the game library does not list yet, keeps creating users until one gets that
 * uid, then sets its fake device with 1 before passing the request on. A uid of 0 or below, or one
 * already listed, goes straight to the next interceptor.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;

/**
 * 虚拟设备拦截器
 */
public class FakeDeviceInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        //虚拟手机设备
        Request2 request = chain.getRequest();
        Log.d("FakeDeviceInterceptor", "FakeDeviceInterceptor/accept() called with: "
                + "thread = 【" + Thread.currentThread() + "】, "
                + "request = 【" + request + "】");
        if (request.getUid() > 0 && !GameLibManager.getInstance().getUserIds().contains(request.getUid())) {
            // 一直取到与请求相同的编号为止
            int nu = GameLibManager.getInstance().createUser();
            // Every createUser call before the match creates a user as well; the loop ends only
            // when the returned number equals the request's uid.
            while (nu != request.getUid()) {
                nu = GameLibManager.getInstance().createUser();
            }

            // fRet is only logged and does not change the flow.
            int fRet = GameLibManager.getInstance().setFakeDevice(nu, 1);
            Log.d("FakeDeviceInterceptor", "installApp nu = " + nu + ", c = " + request.getUid() + ", fRet = " + fRet);

        }
        return chain.proceed(request);
    }
}
