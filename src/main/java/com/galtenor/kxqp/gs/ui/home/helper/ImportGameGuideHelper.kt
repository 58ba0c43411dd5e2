/*
 * Shows one guide bubble inside a host ViewGroup, pointing at a grid item, and removes it on
 * request. The bubble is inflated, added and reported to BI only on the first show; later calls
 * just move it. removeGuideView detaches it and clears the reference, so the next show inflates
 * and reports again.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.BiUploadHelper

/**
 * @Description : 添加游戏处展示提示
 */
class ImportGameGuideHelper {

    private var guideView: View? = null

    /**
     * The top margin is set to y minus 60, and the arrow's start margin is set a third of the way
     * into the item's column, assuming four columns. For example, index 5 with itemWidth 90 gives
     * 1*90+30 = 120. Layout params are reassigned only when a value changes.
     */
    fun showGuideView(host: ViewGroup?, y: Int, itemWidth: Int, index: Int) {
        // A null host returns without doing anything. The host's children and the arrow must use
        // MarginLayoutParams, or the casts below throw.
        val context = host?.context ?: return
        if (guideView == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.ll_pop_guide_import, host, false)
            host?.addView(view)
            guideView = view
            //统计引导点击加号气泡提示
            val biUploadHelper: BiUploadHelper = BiUploadHelper.getInstance()
            val biEventContent = BiEventContent()
            biEventContent.current_page = "启动页"
            biEventContent.content_type = "气泡提示"
            biEventContent.function_name = "引导点击加号气泡提示"
            biUploadHelper.reportContentSilently(biEventContent)
            Log.i("ImportGameGuideHelper", "GuideImport addGuideView new")
        }

        guideView?.let {
            val marginLayoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            val newY = y - 60
            if (marginLayoutParams.topMargin != newY) {
                marginLayoutParams.topMargin =  newY
                it.layoutParams = marginLayoutParams
            }

            val arrow = it.findViewById<ImageView>(R.id.iv_arrow)
            val startX = (index % 4) * itemWidth + itemWidth / 3
            val arrowLayoutParams = arrow.layoutParams as ViewGroup.MarginLayoutParams
            if (arrowLayoutParams.marginStart != startX) {
                arrowLayoutParams.marginStart = startX
                arrow.layoutParams = arrowLayoutParams
            }

            Log.i("ImportGameGuideHelper", "GuideImport update coordinate")
        }

    }

    fun removeGuideView() {
        Log.i("ImportGameGuideHelper", "removeGuideView")
        // Removal works through the view's current parent, so it still succeeds if the host
        // reference is gone. Calling it with no bubble shown does nothing.
        guideView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            guideView = null
        }
    }

    companion object {

    }
}
