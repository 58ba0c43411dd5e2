/*
 * Shows a guide bubble pointing at the community tab icon inside a MyTabLayout, hosted in the
 * recommend view through GuideBubbleHelper.createReservedGuideA. attachBubble dismisses any
 * current bubble whenever a precondition fails. It creates a new bubble only if none exists and
 * shouldShowBubble allows it, and dismissBubble clears the reference so a later attach can create
 * it again.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.guide.bubble.GuideBubble
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.galtenor.kxqp.gs.view.other.MyTabLayout
import com.zero.support.core.AppContext

class CommunityTabBubble {

    private var tabLayout: MyTabLayout? = null

    private var bubble: GuideBubble? = null

    fun attachBubble(rvRecommend: View?, tabLayout: MyTabLayout?) {
        if (rvRecommend == null || tabLayout == null) {
            dismissBubble()
            return
        }
        // The host must be a FrameLayout; any other view type is treated like a missing view.
        if (rvRecommend !is FrameLayout) {
            dismissBubble()
            return
        }
        this.tabLayout = tabLayout
        val communityTabIcon = findTabIconView()
        if (communityTabIcon == null) {
            dismissBubble()
            return
        }
        if (bubble == null && shouldShowBubble()) {
            bubble = GuideBubbleHelper.createReservedGuideA(rvRecommend, communityTabIcon)
        }
    }

    private fun shouldShowBubble(): Boolean {
        val application = AppContext.getApplication()
        // The bubble shows only when no home-tab visit time is recorded and
        // shouldShowBeforeDays(application, 3) is false.
        val start = NewUserPrefs.getLastVisitHomeTabTime(application) <= 0L
        val block = NewUserPrefs.shouldShowBeforeDays(
            application, 3
        )
        return start && !block
    }

    fun dismissBubble() {
        bubble?.dismiss()
        bubble = null
    }

    private fun findTabIconView(): View? {
        val communityIndex = MainTabNavigator.indexOfTabKey("community")
        val childCount = tabLayout?.childCount ?: 0
        // Guards getChildAt against a missing "community" key (index -1) or an index past the
        // layout's direct children.
        if (childCount == 0 || communityIndex < 0 || communityIndex >= childCount) return null

        val tabView = tabLayout?.getChildAt(communityIndex) ?: return null
        return tabView.findViewById<View>(R.id.iv_icon)
    }
}
