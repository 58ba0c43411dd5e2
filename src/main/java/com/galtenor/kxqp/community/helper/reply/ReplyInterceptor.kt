/*
 * An interceptor receives the chain and calls proceed to continue it.
 */
package com.galtenor.kxqp.community.helper.reply

interface ReplyInterceptor {
    fun intercept(chain: ReplyChain)

    interface ReplyChain {
        fun proceed()
    }
}
