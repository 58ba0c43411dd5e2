/*
 * Measures how far a view was scrolled and how much of a RichEditor's content was visible, then
 * writes both into TrackParams. bindView raises scrollY to the largest value the provider reports
 * on each layout change. bindEditor recomputes visibleRatio from height over scroll range on
 * layout, and raises it from the editor's viewPercent on scroll.
 */
package com.galtenor.kxqp.gs.helper

import android.graphics.Rect
import android.view.View
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.rich.h5.RichEditor
import kotlin.math.max

class ViewVisibilityTracker {
    private var lastViewPercent = 0f
    private var visibleRatio = 0f
    var scrollY: Int = 0
    var targetView: View? = null
        private set

    fun bindView(view: View?, scrollYProvider: (() -> Int)?) {
        if (view == null) return
        targetView = view
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val rect = Rect()
            targetView?.getLocalVisibleRect(rect)
            if (scrollYProvider != null) {
                // scrollY only grows, so the report holds the deepest scroll seen.
                scrollY = max(scrollY, scrollYProvider()) // 更新最大滚动距离
            }
        }
    }

    fun bindEditor(editor: RichEditor?) {
        if (editor == null) return
        editor.viewTreeObserver.addOnGlobalLayoutListener {
            updateRatioFromHeight(editor, this)
        }

        editor.viewTreeObserver.addOnScrollChangedListener {
            updateFromViewPercent(this, editor)
        }
    }

    /**
     * The ratio is recomputed only when the scroll range changes. For example, height 800 over
     * range 2000 gives 0.4. A zero height with no earlier range counts as fully visible, 1.
     */
    private fun updateRatioFromHeight(editor: RichEditor, owner: ViewVisibilityTracker) {
        // 可见比例 = 控件高度 / 滚动范围
        val viewPercent = editor.scrollRange + 0f
        if (editor.height > 0 && viewPercent > 0 && viewPercent != owner.lastViewPercent) {
            owner.visibleRatio = 0f
            owner.visibleRatio = max(0f, editor.height / (viewPercent + 0f))
            owner.lastViewPercent = viewPercent
        } else if (editor.height == 0 && owner.lastViewPercent == 0f) {
            owner.visibleRatio = 1f
        }
    }

    private fun updateFromViewPercent(owner: ViewVisibilityTracker, editor: RichEditor) {
        val viewPercent = editor.viewPercent //滚动事件，用viewPercent更新曝光比例，如果 <自动计算比例，就取自动计算比例>
        // Keeps the larger value. For example, 0.4 followed by a viewPercent of 0.7 gives 0.7, and
        // a later 0.5 leaves it at 0.7.
        owner.visibleRatio = viewPercent.coerceAtLeast(owner.visibleRatio)
    }

    /**
     * Call after binding, once the user has scrolled, to report the maximum scrollY and the
     * visible ratio.
     */
    fun fillParams(params: TrackParams) {
        params.setScrollY(scrollY)
        if (visibleRatio>=0) {
            params.setVisibleRatio(visibleRatio)
        }
    }
}
