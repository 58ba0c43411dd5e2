/*
 * Stacks ViewPager2 pages. A page moving off to the left stays in place and sinks below the next
 * page. That next page slides in over it from the right.
 */
package com.galtenor.kxqp.community.widgets.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class StacksTransformer() : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1) {
            // Pages beyond the left edge are left unchanged.
        } else if (position <= 0) {
            page.translationZ = position
            // Offsetting by -position * width cancels the scroll movement. For example, at -0.5 on
            // a 1080px page the page shifts +540px, so it stays put.
            page.translationX = -position * page.width
        } else if (position <= 1) {
            page.translationZ = 0f
        }
    }
}
