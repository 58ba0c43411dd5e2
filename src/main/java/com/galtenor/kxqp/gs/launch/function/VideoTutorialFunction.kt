package com.galtenor.kxqp.gs.launch.function

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 启动链中的教程视频环节。No code or config names the games that get a tutorial before launch
 * (the guide video stays reachable from the float ball, FloatBallHelper), so the request passes on.
 */
class VideoTutorialFunction : Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    override fun apply(t: Interceptor2.Request2): ObservableSource<Interceptor2.Request2> {
        return Observable.just(t)
    }
}
