/*
 * Runs interceptors in the order they were added, one per proceed call, tracking position with a
 * shared cursor that only moves when a node calls proceed. Once every node has run, the next
 * proceed gives the data to the finish listener. reset rewinds the cursor so the chain can be
 * reused.
 */
package com.galtenor.kxqp.gs.ui.home.chain

/**
 * 拦截器的链
 */
class InterceptorChain<T> {

    private var finishListener: ((T) -> Unit)? = null
    fun setFinishListener(callback: ((T) -> Unit)?) {
        finishListener = callback
    }

    private val nodes: MutableList<Interceptor2<T>> = mutableListOf()
    fun addNode(interceptor: Interceptor2<T>): InterceptorChain<T> {
        nodes += interceptor
        return this
    }

    private var index = 0
    fun proceed(data: T) {
        // With no nodes, proceed returns without calling the finish listener; finish still calls
        // it.
        if (nodes.isNotEmpty()) {
            val node = if (index >= nodes.size) {
                finishListener?.invoke(data)
                return
            } else {
                nodes[index++]
            }
            node.intercept(this, data)
        }
    }

    fun finish(data: T) {
        finishListener?.invoke(data)
    }

    fun reset() {
        index = 0
    }


    fun size(): Int = nodes.size
}
