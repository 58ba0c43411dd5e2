/*
 * Runs registered interceptors one at a time, and each one continues by calling proceed.
 */
package com.galtenor.kxqp.community.helper.reply

class ReplyInterceptorChain : ReplyInterceptor.ReplyChain {
    private val interceptors: MutableList<ReplyInterceptor> = mutableListOf()

    fun addInterceptor(interceptor: ReplyInterceptor) {
        interceptors.add(interceptor)
    }

    /**
     * Never reset, so each interceptor runs at most once per chain instance.
     */
    private var index = 0

    override fun proceed() {
        if (interceptors.isNotEmpty() && index < interceptors.size) {
            interceptors[index++].intercept(this)
        }
    }
}
