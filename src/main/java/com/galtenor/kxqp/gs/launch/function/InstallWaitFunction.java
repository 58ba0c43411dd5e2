package com.galtenor.kxqp.gs.launch.function;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 等待虚拟机安装完成后再启动游戏
 * Passes the request on when WaitDownloadVmPredicate lets it through. While the virtual machine
 * for this game is still being installed the request is held back (the predicate stores it as
 * pending) and the launch ends here.
 **/
public class InstallWaitFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                if (new WaitDownloadVmPredicate().test(request)) {
                    observer.onNext(request);
                } else {
                    observer.onComplete();
                }
            }
        };
    }
}
