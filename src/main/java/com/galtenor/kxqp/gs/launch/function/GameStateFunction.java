/*
 * Launch-chain step that polls game readiness every 2.5 seconds and lets the launch go on through
 * the error path. Each tick throws GameNotReadyException when GameUtil reports preparing and the
 * game at the request's path is not ready. The "com.exce.wv" package is held back from that throw
 * until GameUtil reports it ready. The throw ends the interval, and the error consumer then emits
 * the request via onNext. Until that happens the ticks keep running and the request is not
 * emitted.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.launch.GameNotReadyException;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * describe: 定时检查游戏状态，满足条件时抛出异常，由错误回调继续往后执行
 **/
public class GameStateFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return checkGameState(request);
    }

    public ObservableSource<Interceptor2.Request2> checkGameState(Interceptor2.Request2 request) throws Exception {
        LogUtil2.i("GameStateFunction", "GameStateFunction/apply() called with: thread = 【"
                + Thread.currentThread() + "】, request = 【" + request + "】");
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                Log.d("GameStateFunction", String.format("GameStateFunction/subscribe:thread(%s)", Thread.currentThread().getName()));
                //每2.5秒检查一次游戏状态
                Disposable disposable = Observable.interval(2500, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                checkTick(aLong);
                            }

                            public void checkTick(Long aLong) throws Exception {
                                GaltenorAppInfo info = request.getAppInfo();
                                // Example: for "com.exce.wv" while isWvReady is false, accept
                                // becomes false and the tick never throws, even when the game is
                                // otherwise preparing.
                                boolean accept = true;
                                if (TextUtils.equals(info.getAppPackageName(), "com.exce.wv") && !GameUtil.isWvReady()) {
                                    accept = false;
                                }
                                // Example: preparing true, isGameReady false and accept true cause
                                // the throw; if any one of them differs the tick passes and the
                                // next check follows 2.5 s later.
                                if (GameUtil.isPreparing() && !GameUtil.isGameReady(info.getPath()) && accept) {
                                    Log.d("GameStateFunction", String.format("GameStateFunction/accept:thread(%s) first consumer", Thread.currentThread().getName()));
                                    throw new GameNotReadyException();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onStateError(throwable);
                            }

                            // Any throwable arriving here, not only GameNotReadyException,
                            // continues the launch.
                            public void onStateError(Throwable throwable) throws Exception {
                                Log.d("GameStateFunction", String.format("GameStateFunction/accept:thread(%s) second consumer", Thread.currentThread().getName()));
                                //继续往后执行
                                observer.onNext(request);
                            }
                        });
                // The view model holds the polling subscription; if it is disposed before a throw,
                // polling stops and the request is never emitted.
                request.getViewModel().addDisposable(disposable);
            }
        };
    }
}
