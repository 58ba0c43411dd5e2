/*
 * Asks the user to switch dual-channel acceleration to the opposite of its current state, either
 * the global switch or, when a package name is given, that package's switch. The confirm button
 * flips the state through DualChannelHelper and reports true to the callback. Any other way of
 * closing the dialog reports false through the dismiss listener. The confirmed flag ties the two
 * paths together so each close reports only one result.
 */
package com.galtenor.kxqp.gs.ui.accelerate

import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.tencent.qcloud.tuikit.tuicontact.presenter.FriendProfilePresenter

/**
 * 双通道开关的dialog
 */
class SwitchDualChannelDialog @JvmOverloads constructor(
    context: Context,
    private val packageName: String? = null
) : BaseLayoutDialog(context), View.OnClickListener {

    private var callback: FriendProfilePresenter.BooleanCallback? = null
    private var tvTitle: TextView? = null
    private var tvTip: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: View? = null
    /**
     * Set before dismiss() on confirm so the dismiss listener stays silent. It is reset in show()
     * so the dialog can be shown again.
     */
    private var confirmed = false

    fun setCallback(listener: FriendProfilePresenter.BooleanCallback): SwitchDualChannelDialog {
        this.callback = listener
        return this
    }

    override fun getLayoutId() = R.layout.dialog_switch_dual_channel

    override fun onContentReady(contentView: View) {
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvTip = contentView.findViewById(R.id.tv_tip)
        tvConfirm = contentView.findViewById(R.id.tv_confirm)
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvCancel?.setOnClickListener(this)
        tvConfirm?.setOnClickListener(this)
        // The texts offer the opposite of the current state: if dual channel is on, the button
        // reads 关闭; if off, 开启.
        if (DualChannelHelper.isDualChannelEnabled(packageName)) {
            tvTitle?.text = "是否关闭双通道？"
            tvTip?.text = "关闭后，游戏不会使用wifi/流量最优网络加速，可能会出现掉线和延迟"
            tvConfirm?.text = "关闭"
        } else {
            tvTitle?.text = "是否开启双通道？"
            tvTip?.text =
                Html.fromHtml("<b>请同时开启wifi和数据流量。</b>开启后，游戏将会使用双通道最优网络加速，会消耗部分流量数据（注意：不会消耗游戏下载流量）")
            tvConfirm?.text = "开启"
        }

        // Fires on every dismissal, including the cancel button's dismiss() and the one after
        // confirming.
        setOnDismissListener { dialog ->
            notifyDismissed(dialog)
        }
    }

    private fun notifyDismissed(dialog: DialogInterface) {
        if (!confirmed) {
            callback?.onResult(false)
        }
    }

    override fun show() {
        super.show()
        // Reset after super.show(), so a dialog confirmed earlier reports false again if it is now
        // closed without confirming.
        confirmed = false
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) {
            return
        }
        if (v == tvCancel) {
            dismiss()
        } else if (v == tvConfirm) {
            confirmed = true
            // The state is read again at click time, so the toggle uses the value current when the
            // user confirms.
            val enable = !DualChannelHelper.isDualChannelEnabled(packageName)
            // A null or blank package changes the global switch. Otherwise the package switch is
            // set and its proxy is resumed on the IO pool, off the main thread.
            if (packageName.isNullOrBlank()) {
                DualChannelHelper.setDualChannelSwitch(enable)
            } else {
                DualChannelHelper.setChannelSwitch(packageName, enable)
                ThreadPool.io {
                    resumeProxyInBackground()
                }
            }
            // Called before dismiss(), which then sees confirmed = true and skips the false
            // result.
            callback?.onResult(true)
            dismiss()
        }
    }

    private fun resumeProxyInBackground() {
        ProxyConfigHelper.resumeProxy(context, packageName)
    }
}
