/*
 * Shared flow for option bubbles tied to an anchor view. The constructor creates a
 * CommonOperateBubble only when ContextUtils.isActivityValid accepts the context. showMenu then
 * asks the subclass for options, lets it style the bubble, loads the options and shows the bubble
 * at the anchor.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import android.view.Gravity
import android.view.View
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateBubble
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateBubble.OperateOption
import com.galtenor.kxqp.gs.ui.medal.ContextUtils

/**
 * 气泡菜单基类
 */
abstract class BubbleMenu(
    protected val context: Context
) {
    protected var bubble: CommonOperateBubble? = null

    protected var items: List<OperateOption>? = null

    /**
     * If the context fails this check, bubble stays null and every later showMenu call returns at
     * once.
     */
    init {
        if (ContextUtils.isActivityValid(context)) {
            bubble = CommonOperateBubble(context)
        }
    }

    /**
     * 创建菜单项。 若返回 null 或空列表，showMenu() 将不显示 bubble。
     *
     * @return OperateOption 列表
     */
    protected abstract fun createItems(): List<OperateOption>?

    /**
     * 在显示前更新气泡的选中状态和样式。
     */
    protected abstract fun updateItems()

    /**
     * 显示气泡，默认显示在锚点下方。
     */
    protected open fun showBubble(anchor: View) {
        // The default placement uses no horizontal offset, a negative vertical offset of
        // DisplayUtils.dpToPx(4f), and END or BOTTOM gravity.
        bubble?.run {
            showAsDropDown(
                anchor,
                0,
                -DisplayUtils.dpToPx(4f).toInt(),
                Gravity.END or Gravity.BOTTOM
            )
        }
    }

    /**
     * 显示气泡菜单
     *
     * @param anchor 锚点 View
     */
    fun showMenu(anchor: View) {
        val localBubble = this.bubble ?: return
        val options = createItems() ?: return

        if (options.isEmpty()) return

        // 更新菜单项
        updateItems()
        localBubble.setOptions(options)

        // 显示气泡
        showBubble(anchor)
    }
}
