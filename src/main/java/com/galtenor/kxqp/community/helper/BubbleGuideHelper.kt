/*
 * Shows at most one guide bubble over an anchor view inside a FrameLayout container, and removes
 * it on request. While a bubble is held, show creates no other. dismiss clears the reference so
 * that a later show can create a new one.
 */
package com.galtenor.kxqp.community.helper

import android.view.View
import android.widget.FrameLayout
import com.galtenor.kxqp.guide.bubble.GuideBubble
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.zero.support.core.AppContext

class BubbleGuideHelper {

    private var bubble: GuideBubble? = null
    private var anchorView: View? = null

    fun show(container: View?, anchorView: View?, shouldGuide: Boolean) {
        // Any other container type, or a null view, also removes a bubble that is already showing.
        if (container == null || anchorView == null || container !is FrameLayout) {
            dismiss()
            return
        }
        this.anchorView = anchorView

        // A bubble is only created when none is held and the NewUserPrefs check with 1 passes.
        // Otherwise the call only records the anchor.
        if (bubble == null && canShowBubble()) {//不能重复显示
            if (shouldGuide) {
                val initGuide = GuideBubbleHelper.createGameCardPlanetGuide(container, anchorView)
                bubble = initGuide
            }
            // Reached when shouldGuide is false or the planet guide factory returned null, so the
            // reserved guide is the fallback.
            if (bubble == null) {
                bubble = GuideBubbleHelper.createReservedGuideB(container, anchorView)
            }
        }
    }

    private fun canShowBubble(): Boolean {
        return NewUserPrefs.shouldShowBeforeDays(AppContext.getApplication(), 1)
    }

    fun dismiss() {
        bubble?.dismiss()
        bubble = null
    }

}
