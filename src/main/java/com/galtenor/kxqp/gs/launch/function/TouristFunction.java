package com.galtenor.kxqp.gs.launch.function;

import com.galtenor.kxqp.annotation.ChildThreadRuntime;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observer;

/**
 * describe: 绑定游客代理. Writes the proxy config for the tourist game and stops the Google processes
 * that a tourist (no account) session must not share, then hands the request on.
 **/
public class TouristFunction extends ThreadDispatchFunction {

    @ChildThreadRuntime
    @Override
    public void onApply(Observer<? super Interceptor2.Request2> observer, Interceptor2.Request2 request) {
        GaltenorAppInfo info = request.getAppInfo();
        ProcessManager.switchConnectState(request.getActivity(), true, true, false,
                info == null ? null : info.getAppPackageName(), null);
        observer.onNext(request);
    }
}
