/*
 * Forms the tail of every launch pipeline. Each Request2 passes an interceptor chain that can drop
 * it, then goes through a fixed series of proxy, mapping and flatMap stages before it reaches the
 * subscriber. The proxy stage and one interceptor each have two variants, chosen by
 * AbTestConfig.isPerAppAccEnabled(). A request the chain drops, or one that a later stage turns
 * into an empty source, never reaches StartConsumer.
 */
package com.galtenor.kxqp.gs.launch;

import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.intercept.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.function.AccelerateGuideFunction;
import com.galtenor.kxqp.gs.launch.function.AnimationMapFunction;
import com.galtenor.kxqp.gs.launch.function.ApexGuideFunction;
import com.galtenor.kxqp.gs.launch.function.GameStateFunction;
import com.galtenor.kxqp.gs.launch.function.GoogleAccountFunction;
import com.galtenor.kxqp.gs.launch.function.LanguageChangeFunction;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.gs.launch.interceptor.DisableGameInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.GpConfirmInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.GpSpeedInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.launch.interceptor.InitialTypeInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.RealChain;
import com.galtenor.kxqp.gs.launch.interceptor.SwitchProxyInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Request进行拦截处理,并启动游戏
 */
public class StartAppTransformer implements ObservableTransformer<Request2, Request2> {


    @Override
    public ObservableSource<Request2> apply(Observable<Request2> upstream) {
        Log.d("StartAppTransformer", String.format("StartAppTransformer/apply:thread(%s)", Thread.currentThread().getName()));

        // The flag is read once per apply call. Requests in this stream keep the proxy stage
        // chosen here even if the flag changes while they are in flight.
        Function<Request2, ObservableSource<Request2>> stageS = new com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction();
        if (AbTestConfig.isPerAppAccEnabled()) {

            stageS = SpecificProxyFunction.INSTANCE;
        }

        // Each request is handed to the serial pool and then posted on to an io thread, where
        // every operator below runs.
        return upstream
                .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                .observeOn(Schedulers.io())
                .flatMap(new GoogleAccountFunction())//google账号处理


                .skipWhile(new Predicate<Request2>() {//拦截链返回true时跳过该请求
                    // skipWhile stops testing after its first false, but each launch emits a
                    // single request. A true from the chain therefore drops that request, and the
                    // stream completes without emitting anything. The list is rebuilt for each
                    // request and run by RealChain from index 0 in the order added.
                    @Override
                    public boolean test(Request2 request2) throws Exception {
                        List<Interceptor2> interceptor2List = new ArrayList<>();

                        interceptor2List.add(
                                new DisableGameInterceptor());
                        interceptor2List.add(
                                new GpConfirmInterceptor());
                        interceptor2List.add(
                                new GpSpeedInterceptor());

                        // This flag is read again for every request tested, apart from the read
                        // that chose the proxy stage.
                        if (AbTestConfig.isPerAppAccEnabled()) {

                            interceptor2List.add(com.galtenor.kxqp.gs.intercept.SwitchProxyInterceptor.INSTANCE);

                        } else {

                            interceptor2List.add(
                                    new SwitchProxyInterceptor());

                        }

                        interceptor2List.add(
                                new InitialTypeInterceptor());

                        RealChain chain = new RealChain(interceptor2List, 0, request2);
                        return chain.proceed(request2);
                    }
                })
                .flatMap(stageS)
                .map(new AnimationMapFunction())

                .map(new Function<Request2, Request2>() {//账号亲和值不大于0时重置为-1

                    // Any affinity of zero or below becomes -1 in a rebuilt request: 0 and -3 both
                    // turn into -1, while 2 passes unchanged.
                    @Override
                    public Request2 apply(Request2 request2) throws Exception {
                        return request2.getAccountAffinity() <= 0 ? request2.toBuilder().setAccountAffinity(-1).build() : request2;
                    }
                })


                .doOnNext(new AnimationConsumer())//动画consumer类

                .flatMap(new LanguageChangeFunction())//语言设置

                .flatMap(new ApexGuideFunction())//Apex游戏启动提醒
                .flatMap(new PluginStateFunction())

                .flatMap(new AccelerateGuideFunction())//加速提醒

                .flatMap(new GameStateFunction());
    }

}
