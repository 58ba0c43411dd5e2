/*
 * Shows an expanded grid of the horizontal launcher row in a PopupWindow laid over that row.
 * show() inflates a fresh content view on each call and binds the shared dialogAdapter to a
 * four-column grid. It sizes the window from the row's current width and height and reuses one
 * PopupWindow instance across calls. Dragging an item out of the grid is reported through a cell
 * listener that reorders the row's own adapter. The dismiss time is recorded so callers can ignore
 * a tap that arrives right after the popup closed.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.abtestap.FirstDecoration
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.util.DensityUtil
import kotlin.math.abs
import kotlin.math.min

/**
 * 展开项目的弹窗管理
 * 封装：
 * - PopupWindow 创建与展示
 * - 尺寸计算 / 位置计算
 * - 展开区 CellLayout 初始化与 ItemDecoration
 * - 关闭按钮
 */
class ExpandGamePopup(
    private val context: Context,
    private val horizontalRv: CellLayout,
    private val dialogAdapter: CellLayoutAdapter,
) {

    /**
     * Created on the first show() and kept, so later shows only replace its content view and size.
     */
    private var popupWindow: PopupWindow? = null
    private var gameLayout: CellLayout? = null
    private var lastShowTime: Long = 0L

    fun show() {
        // Read at show time, so the row must already be laid out for these values to be non-zero.
        val popupWidth = horizontalRv.width
        val recycleHeight = horizontalRv.height
        val dpToPx = { dp: Float -> DensityUtil.dpToPx(context, dp) }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_expand_game, null)

        val container = view.findViewById<FrameLayout>(R.id.ll_hw_game)
        gameLayout = view.findViewById(R.id.hw_game_launcher_recycler_view)

        val closeTvGameView = view.findViewById<TextView>(R.id.tv_close_game_view)
        closeTvGameView.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }

        gameLayout?.setLayoutManager(GridLayoutManager(context, 4))
        gameLayout?.setAdapter(dialogAdapter)
        gameLayout?.addItemDecoration(FirstDecoration(context))

        // 从展开区拖回横向列表的回调
        gameLayout?.setCellListener { toPosition, info ->
            val adapter = horizontalRv.adapter
            if (adapter != null && adapter is CellLayoutAdapter) {
                // The row position is found by package name and then swapped with the drop
                // position reported by the grid.
                val findPosition = adapter.findAppIndex(info!!.appPackageName)
                val fromPosition = findPosition
                adapter.swapItems(fromPosition, toPosition)
                // Refreshes only the span between the two positions, capped at itemCount: moving
                // from 5 to 2 gives start 2 and count 4, which covers positions 2 to 5.
                adapter.notifyItemRangeChanged(min(fromPosition, toPosition), min(abs(fromPosition - toPosition) + 1, adapter.itemCount))
                // The dragged game's saved order entry is removed only after the row has been
                // updated.
                GameOrderRepo.instance.removeGameOrder(info)
            }
        }

        // 半透明圆角背景
        val radius = dpToPx(16.0f) + 0f
        val drawable = GradientDrawable().apply {
            setColor(context.resources.getColor(R.color.game_video_bg))
            alpha = 200
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the right-hand corners are rounded. An alpha of 200 out of 255 leaves the fill
            // partly see-through.
            cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        }
        container.background = drawable

        val gap = dpToPx(14.0f)
        // The popup is 26dp wider than the row. With the -38dp x offset below, it starts 38dp left
        // of the row and ends 12dp short of the row's right edge.
        val width = dpToPx(26.0f) + popupWidth

        if (popupWindow == null) {
            popupWindow = PopupWindow(context)
        }
        popupWindow?.apply {
            isOutsideTouchable = true
            contentView = view
            this.width = width
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = 0f
            animationStyle = R.anim.comment_pop_enter_anim
            // isRecentlyShown() compares against this dismiss time, not the time the popup was
            // shown.
            setOnDismissListener {
                lastShowTime = System.currentTimeMillis()
            }
            // showAsDropDown places the popup below the row. A y offset of -(height - 14dp) lifts
            // its top to 14dp below the row's top: a 300px row at 3x density gives a 42px gap and
            // an offset of -258.
            showAsDropDown(horizontalRv, -dpToPx(38.0f), -(recycleHeight - gap), Gravity.TOP or Gravity.START)
        }
    }

    fun dismiss() {
        // Does nothing when the popup was never created or is already closed.
        popupWindow?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * 判断 ExpandPopup 是否在 500ms 内刚关闭的。
     */
    fun isRecentlyShown(): Boolean {
        // Returns true for 500 ms after the last dismiss. Before any dismiss, lastShowTime is 0,
        // so the method returns false.
        return System.currentTimeMillis() - lastShowTime < 500L
    }

    fun isShowing(): Boolean = popupWindow?.isShowing == true
}
