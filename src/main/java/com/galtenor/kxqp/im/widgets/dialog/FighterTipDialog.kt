/*
 * Shows a notice dialog before a run starts, at most four times per preference store, and
 * afterwards goes straight to the listener. show() reads "tip_count" from the "sp_fighter"
 * preferences. Counts 0 to 3 are incremented and the dialog is displayed; a count above 3 calls
 * the listener with true and shows nothing. For example, the first four calls store 1 to 4 and
 * display, and the fifth call finds 4 and skips. Confirm notifies the listener and dismisses,
 * while cancel only dismisses. The listener is therefore the only path onward, whether reached by
 * confirming or by skipping.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.content.Context
import android.text.Html
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogStartFighterTipBinding
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.listerner.ResultListener
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

/**
 * 带打前 须知弹框
 */
class FighterTipDialog(context: Context) : BaseLayoutDialog(context), View.OnClickListener,
    ParentProvider {

    private var binding: DialogStartFighterTipBinding? = null
    private var listener: ResultListener? = null

    companion object {
    }

    fun setListener(listener: ResultListener): FighterTipDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId() = R.layout.dialog_start_fighter_tip

    override fun onContentReady(contentView: View) {
        binding = DialogStartFighterTipBinding.bind(contentView)
        binding?.tvCancel?.setOnClickListener(this)
        binding?.tvConfirm?.setOnClickListener(this)

        // Html.fromHtml renders the markup in the string resource rather than showing the tags as
        // text.
        binding?.tvTipOne?.text =
            Html.fromHtml(context.getString(R.string.fighter_instructions_one))
        ViewTracker.setParamsProvider(contentView, this)
        ViewTracker.trackAppClick(contentView)
    }

    override fun show() {
        val tipSharePreferences = UserPreferenceHelper.getUserPreferences(context, "sp_fighter")
        val count = tipSharePreferences.getInt("tip_count", 0)
        if (count > 3) {
            listener?.onResult(true)
        } else {
            // The count is written before the dialog appears, so a display counts toward the limit
            // even if the user then cancels.
            tipSharePreferences.edit().putInt("tip_count", count + 1).apply()
            super.show()
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            binding?.tvCancel -> {
                ViewTracker.trackClickByName(v,"取消按钮")
                dismiss()
            }

            binding?.tvConfirm -> {
                ViewTracker.trackClickByName(v,"开始带打按钮")
                // The listener is notified before dismiss; cancel never notifies it.
                listener?.onResult(true)
                dismiss()
            }
        }
    }


    override fun provideParent(): Trackable? {
        return ActivityUtils.toActivity(context) as? Trackable
    }

    /**
     * Only title and type are set here; no page, user or order fallback is added.
     */
    override fun trackParams(params: TrackParams) {
        params.setTitle("【大神】带打须知弹窗")
        params.setType("弹窗")
    }

}
