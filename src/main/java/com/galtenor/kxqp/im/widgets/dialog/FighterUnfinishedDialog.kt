/*
 * Shows an informational dialog with a single acknowledge button. Tapping the button records a
 * tracked click and dismisses, and nothing is reported back to the caller. Tracking uses the host
 * activity as parent when it is Trackable, with a fixed title and type.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.content.Context
import android.view.View
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

/**
 * 未通关-不扣带打次数 弹框
 */
class FighterUnfinishedDialog(context: Context) : BaseLayoutDialog(context), ParentProvider {

    override fun getLayoutId(): Int {
        return R.layout.dialog_fighter_unfinished
    }

    override fun onContentReady(contentView: View) {
        // The lookup is not null-guarded, so the layout must contain btn_i_know or this line
        // throws.
        contentView.findViewById<View>(R.id.btn_i_know).setOnClickListener {
            ViewTracker.trackClickByName(it, "我知道了按钮")
            dismiss()
        }
        ViewTracker.setParamsProvider(contentView, this)
        ViewTracker.trackAppClick(contentView)
    }


    override fun provideParent(): Trackable? {
        return ActivityUtils.toActivity(context) as? Trackable
    }

    override fun trackParams(params: TrackParams) {
        params.setTitle("【萌新】未通关-不扣带打次数")
        params.setType("弹窗")
    }
}
