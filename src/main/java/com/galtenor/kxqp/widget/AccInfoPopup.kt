package com.galtenor.kxqp.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.galtenor.kxqp.gs.util.DensityUtil
import com.mibelor.ggspace.main.R

/**
 * The tip bubble under a game's icon on the accelerate screen: how to unlock acceleration for
 * [pkg] (watch a video), or another tip set with [setTip]. Touching outside closes it.
 */
class AccInfoPopup(activity: Activity, val pkg: String?) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val tipView = TextView(activity).apply {
        val pad = DensityUtil.dp2px(8f)
        setPadding(pad, pad / 2, pad, pad / 2)
        setTextColor(Color.WHITE)
        setBackgroundColor(0xCC333333.toInt())
        setText(R.string.acc_unlock_by_video_tip)
    }

    init {
        contentView = tipView
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setTip(tip: CharSequence?) {
        tipView.text = tip
    }
}
