/*
 * Works as a launch-chain step that refreshes the game's attributes when required and then always
 * lets the request go on. A refresh happens when CheckApkCpuFunction has marked this game's
 * package for a re-request, or when FileCopyUtil asks for one and no request has been made yet.
 * The mark is cleared after a refresh, so it covers a single launch.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.FileCopyUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public class CheckAppAttrsFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request2) throws Exception {
        return createObservable(request2);
    }

    public ObservableSource<Interceptor2.Request2> createObservable(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                Log.d("CheckAppAttrsFunction", "subscribe: currentThread:" + Thread.currentThread());
                Activity activity = request.getActivity();
                GaltenorAppInfo appInfo = request.getAppInfo();
                boolean needRequest = false;
                // A null appInfo is compared against "", and the isEmpty guard before it keeps
                // that from ever matching.
                if (!TextUtils.isEmpty(GameAttributesHelper.getNeedRequestPkg())
                        && TextUtils.equals(GameAttributesHelper.getNeedRequestPkg(), appInfo != null ? appInfo.getAppPackageName() : "")) {
                    //当前游戏被标记为需要再次请求游戏属性
                    needRequest = true;
                }
                Log.d("CheckAppAttrsFunction", "subscribe: needRequest:" + needRequest + ", isGameAttrRequested = " + GameAttributesHelper.isGameAttrRequested());
                // A marked package always refreshes; otherwise both shouldRequest() must be true
                // and no attribute request may have been made yet, e.g. true and already requested
                // gives no refresh.
                if ((FileCopyUtil.shouldRequest() || needRequest) && (!GameAttributesHelper.isGameAttrRequested() || needRequest)) {
                    Log.d("CheckAppAttrsFunction", "subscribe: GameAttr NOT Requested:" + appInfo);
                    GameAttributesHelper.getInstance().refreshGameAttributes(activity, appInfo);
                    //清除需要再次请求的包名
                    GameAttributesHelper.setNeedRequestPkg(null);
                }
                // The chain continues whether or not a refresh ran.
                observer.onNext(request);
            }
        };
    }
}
