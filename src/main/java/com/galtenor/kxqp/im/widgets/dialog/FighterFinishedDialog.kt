/*
 * Shows the settlement dialog after a run is cleared. It builds a tip from the user count and from
 * the count times the award amount, and offers "one more game" and "confirm" buttons. Callers must
 * set the result and listener through the chainable setters before onContentReady runs, because
 * the tip is built there once and never refreshed. "One more game" reports true to the listener
 * and then dismisses; "confirm" only dismisses. trackParams supplies the tracking title and type,
 * and adds page, user and order fields only when the context's activity is not Trackable.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.content.Context
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogManitoFinalFighterFinishedBinding
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.listerner.ResultListener
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.im.entity.FighterResult

/**
 * 通关后 结算 弹框
 */
class FighterFinishedDialog(context: Context) : BaseLayoutDialog(context), View.OnClickListener,
    ParentProvider {
    private var binding: DialogManitoFinalFighterFinishedBinding? = null
    private var result: FighterResult? = null
    private var listener: ResultListener? = null

    fun setResult(result: FighterResult): FighterFinishedDialog {
        this.result = result
        return this
    }

    fun setListener(listener: ResultListener): FighterFinishedDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId() = R.layout.dialog_manito_final_fighter_finished

    override fun onContentReady(contentView: View) {
        binding = DialogManitoFinalFighterFinishedBinding.bind(contentView)
        binding?.oneMoreGame?.setOnClickListener(this)
        binding?.confirm?.setOnClickListener(this)
        // With no result set, both fallbacks are zero, so the tip shows a count of 0 and an amount
        // of "0.0".
        val userNum = result?.userNum ?: 0
        val awardAmount = result?.awardAmount ?: 0f
        // The format string takes the count first and the amount text second. The product is a
        // Float printed through a template, so 3 users and an award of 2.5 give "7.5".
        binding?.tip?.text = String.format(
            context.getString(R.string.final_fighter_result_tip),
            userNum, "${userNum.times(awardAmount)}"
        )
        // The params provider is registered on the content view before trackAppClick, so tracked
        // clicks can read this dialog's trackParams.
        ViewTracker.setParamsProvider(contentView, this)
        ViewTracker.trackAppClick(contentView)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker.onClick runs before the fast-click check, so repeated taps are still reported
        // even though they are otherwise ignored.
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            binding?.oneMoreGame -> {
                ViewTracker.trackClickByName(v,"再来一局按钮")
                // The listener is notified before dismiss; tapping confirm never calls it.
                listener?.onResult(true)
                dismiss()
            }

            binding?.confirm -> {
                ViewTracker.trackClickByName(v,"确定按钮")
                dismiss()
            }
        }
    }


    override fun provideParent(): Trackable? {
        return ActivityUtils.toActivity(context) as? Trackable
    }

    override fun trackParams(params: TrackParams) {
        params.setTitle("【大神】已通关-带打结算弹窗")
        params.setType("弹窗")
        // These fallback fields are filled only when no Trackable parent activity exists. The
        // order id becomes "0" when the result or its id is null.
        if (provideParent() == null) {
            params.setPage("启动页")
            params.setUserId(UserPreferenceHelper.getUserId(context).toString())
            params.putExtra("order_id", "${result?.orderId ?: 0}")
        }
    }

}
