package com.galtenor.kxqp.gs.launch.function;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动前刷新游戏的 hosts 与 DNS 配置
 * Applies the game's current network config (hand-set or server DNS, hosts list) to its proxy
 * options before the launch goes on; the request is passed on unchanged.
 **/
public class HostsAndDnsRefreshFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo appInfo = request.getAppInfo();
                if (appInfo != null && request.getActivity() != null) {
                    GameTypeHelper.getInstance().setNetProxyConfigOption(appInfo.getAppPackageName(), request.getActivity());
                }
                observer.onNext(request);
            }
        };
    }
}
