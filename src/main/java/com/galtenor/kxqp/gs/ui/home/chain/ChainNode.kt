package com.galtenor.kxqp.gs.ui.home.chain

/**
 * A plain node of an [InterceptorChain]; the same type as [Interceptor2].
 */
typealias ChainNode<T> = Interceptor2<T>
