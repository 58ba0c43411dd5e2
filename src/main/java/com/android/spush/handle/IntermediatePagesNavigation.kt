/*
 * Turns a push action URL into an ordered queue of intermediate pages taken from its
 * intermediatePages parameter. It then opens those pages in order before handing the full original
 * URL to the target page handler. generateRouting must run before routing: it fills the shared
 * queue and remembers targetPage, and routing drains both. Because this state lives in a single
 * object, calling generateRouting again throws away any pages that have not yet been routed.
 */
package com.android.spush.handle

import android.app.Activity
import android.content.Context
import com.android.spush.PushItem
import com.android.spush.handle.click.PushItemClickFactory
import com.android.spush.router.ActivityRouter
import com.galtenor.kxqp.community.helper.CommunityWebHelper

/**
 * 推送中间页跳转
 */
internal object IntermediatePagesNavigation {

    private const val KEY_INTERMEDIATE_PAGES = "intermediatePages"
    private const val MAIN_PAGE = "ourplay://main"

    /**
     * The 3 is only the starting capacity; the deque grows when more pages are added.
     */
    private val queue = ArrayDeque<String>(3)
    private var targetPage: String? = null

    /**
     * 解析深度链接参数
     */
    @JvmStatic
    fun generateRouting(context: Context, url: String?): Boolean {
        if (queue.isNotEmpty()) {
            queue.clear()
        }
        val uri = ActivityRouter.resolveUri(url)
        uri?.params?.get(KEY_INTERMEDIATE_PAGES)
            ?.split("|")
            ?.forEach {
                // Blank segments are dropped, so "a||b" queues only a and b.
                if (it.isNotBlank()) {
                    queue.add(it)
                }
            }

        // 没有中间页，则不跳main
        if (queue.isNotEmpty() && context !is Activity) {
            queue.addLast(MAIN_PAGE)
        }

        val haveIntermediatePage = queue.isNotEmpty()
        // The whole URL is kept, not just a piece of it. It is null when no pages were queued, so
        // routing then opens nothing.
        targetPage = if (haveIntermediatePage) url else null
        return haveIntermediatePage
    }

    /**
     * 执行跳转逻辑，先执行队列内的中间页，之后执行推送跳转页{@link targetPage}
     */
    @JvmStatic
    fun routing(context: Context) {
        // 执行中间页
        while (queue.isNotEmpty()) {
            queue.removeFirstOrNull()?.let { CommunityWebHelper.openUrl(context, it) }
        }
        targetPage?.takeIf { it.isNotBlank() }?.let {
            with(PushItemClickFactory.targetPageHandler(context)) {
                val pushItem = PushItem()
                pushItem.actionUrl = targetPage
                handlePushItem(pushItem)
            }
            // Cleared so that a repeated routing call does not open the target again.
            targetPage = null
        }
    }

}
