/*
 * Push click handler that claims every push and leaves the real decision to
 * IntermediatePagesNavigation. It builds the page queue from the action URL and runs routing only
 * when at least one intermediate page was found.
 */
package com.android.spush.handle.click

import android.content.Context
import com.android.spush.PushItem
import com.android.spush.handle.IntermediatePagesNavigation
import com.galtenor.kxqp.push.handler.PushHandler

internal class OpIntermediatePagesHandler(context: Context) : PushHandler(context) {
    /**
     * 自己去处理是否需要处理
     */
    override fun shouldHandle(pushItem: PushItem?): Boolean {
        // Returns true even for a null push; whether anything happens is decided in realHandle.
        return true
    }

    /**
     * 实现真正的处理逻辑
     *
     * @param push
     * @return 是否已经消费成功
     */
    override fun realHandle(push: PushItem?): Boolean {
        val handled = IntermediatePagesNavigation.generateRouting(context, push?.actionUrl)
        if (handled) {
            IntermediatePagesNavigation.routing(context)
        }
        // False when the URL has no intermediate pages, so the push is reported as not consumed.
        return handled
    }
}
