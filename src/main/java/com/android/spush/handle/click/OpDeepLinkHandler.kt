/*
 * Push click handler that accepts a push only when its action URL is non-blank and Intent.parseUri
 * can parse it. It then opens that URL through CommunityWebHelper.
 */
package com.android.spush.handle.click

import android.content.Context
import android.content.Intent
import com.android.spush.PushItem
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.push.handler.PushHandler

internal class OpDeepLinkHandler(context: Context?) : PushHandler(context) {
    /**
     * 自己去处理是否需要处理
     */
    override fun shouldHandle(push: PushItem?): Boolean {
        if (!push?.actionUrl.isNullOrBlank()) {
            return try {
                // A parse exception is caught and treated as "do not handle" rather than being
                // thrown to the caller.
                Intent.parseUri(push?.actionUrl, 1) != null
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        return false
    }

    /**
     * 实现真正的处理逻辑
     *
     * @param push
     * @return 是否已经消费成功
     */
    override fun realHandle(push: PushItem?): Boolean {
        // Success depends only on the URL being non-blank; the result of openUrl is not checked.
        val handled = !push?.actionUrl.isNullOrBlank()
        if (handled) {
            CommunityWebHelper.openUrl(context, push?.actionUrl)
        }
        return handled
    }

}
