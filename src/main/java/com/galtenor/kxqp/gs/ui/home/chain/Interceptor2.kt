/*
 * Contract for one step of an InterceptorChain, receiving the chain and current request.
 */
package com.galtenor.kxqp.gs.ui.home.chain

interface Interceptor2<T> {
    fun intercept(chain: InterceptorChain<T>, request: T)
}
