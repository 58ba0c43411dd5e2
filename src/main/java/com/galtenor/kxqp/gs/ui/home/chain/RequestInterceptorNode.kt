/*
 * Base node that stores the chain and request, then hands them to handle, which should end with
 * passOn to let later nodes run or finishChain to stop with the finish listener. After passOn, a
 * node reached again skips handle and forwards the request straight on. Calling passOn or
 * finishChain before intercept has run throws, because chain and request are lateinit.
 */
package com.galtenor.kxqp.gs.ui.home.chain

import com.galtenor.kxqp.gs.util.LogUtil2

/**
 * 如果满足弹窗条件，则处理对应的逻辑，通过[passOn]方法，表示不处理响应之后的拦截器校验。否则需要处理之后的拦截逻辑。
 */
abstract class RequestInterceptorNode<T : Any> : Interceptor2<T> {
    private var hasCalled = false
    lateinit var chain: InterceptorChain<T>
    lateinit var request: T
    override fun intercept(chain: InterceptorChain<T>, request: T) {
        LogUtil2.d("FlexRequestInterceptorNode", "current dialog = ${getName()}, hasCalled = $hasCalled")
        if (hasCalled) {
            chain?.proceed(request)
            return
        }
        this.chain = chain
        this.request = request

        handle(chain, request)
    }

    abstract fun getName(): String

    abstract fun handle(chain: InterceptorChain<T>, request: T)

    open fun passOn() {
        hasCalled = true
        chain.proceed(request)
    }

    open fun finishChain() {
        chain?.finish(request)
    }

}
