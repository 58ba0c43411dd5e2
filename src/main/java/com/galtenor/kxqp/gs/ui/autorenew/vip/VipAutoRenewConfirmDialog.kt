/*
 * Shows a confirmation dialog for turning on VIP auto-renewal, built through create, which packs
 * four display strings into the fragment arguments. Once the view exists, onViewCreated binds the
 * TextViews, and then initView fills them from those arguments and routes their clicks to onClick.
 * Confirming dismisses the dialog and then runs confirmCallback, which the caller sets on the
 * instance. Cancelling only dismisses, and tapping the protocol line opens the agreement page
 * through the community web helper.
 */
package com.galtenor.kxqp.gs.ui.autorenew.vip

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.gs.dialog.BaseDialogFragment
import kotlin.jvm.JvmStatic

/**
 * 自动续费确认弹窗
 */
class VipAutoRenewConfirmDialog: BaseDialogFragment(), View.OnClickListener {
    lateinit var autoRenewIllustration: TextView
    lateinit var autoRenewProtocol: TextView
    lateinit var autoRenewTitle1: TextView
    lateinit var autoRenewContent1: TextView
    lateinit var autoRenewContent2: TextView
    lateinit var autoRenewOpenBtn: TextView
    lateinit var autoRenewCancelBtn: TextView

    /**
     * Set by the caller before showing; while it is null, confirming just closes the dialog.
     */
    var confirmCallback: (() -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.dialog_vip_auto_renew

    fun initView() {
        val args = arguments
        // Arguments only come from create, and without them there is nothing to show, so the
        // dialog closes itself with the dismiss that tolerates state loss.
        if (args == null) {
            Log.e("VipAutoRenewDialog", "initView: argument is null")
            dismissAllowingStateLoss()
            return
        }

        val buyVipType = args.getString("buyVipType")
        val vipBuy = args.getString("vipBuy")
        val renewMoney = args.getString("renewMoney")
        val renewVipType = args.getString("renewVipType")

        autoRenewIllustration.text = getString(R.string.vip_auto_renew_illustrate, renewVipType)

        val protocolText = getString(R.string.auto_renew_protocol2)
        val protocolSpan = SpannableStringBuilder(protocolText)
        // Underlines the whole protocol text so it reads as a link; its tap is handled in onClick.
        protocolSpan.setSpan(UnderlineSpan(), 0, protocolText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        autoRenewProtocol.text = protocolSpan
        autoRenewTitle1.text = getString(R.string.dialog_auto_renew_title_1, renewVipType)
        // The formatted resources are parsed as HTML so that markup inside them is rendered rather
        // than shown as tags.
        autoRenewContent1.text = Html.fromHtml(getString(R.string.dialog_auto_renew_content_1, vipBuy, buyVipType))
        autoRenewContent2.text = Html.fromHtml(getString(R.string.dialog_auto_renew_content_2, renewMoney, renewVipType))
        autoRenewCancelBtn.setOnClickListener(this)
        autoRenewOpenBtn.setOnClickListener(this)
        autoRenewProtocol.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        Tracker.onClick(view)
        when(view.id) {
            R.id.tv_button_left -> {
                // 取消确认会员自动续费
                dismissAllowingStateLoss()
            }
            R.id.tv_button_right -> {
                // 确认开启会员自动续费
                dismissAllowingStateLoss()
                // Runs after the dismiss has been requested, so the callback fires with the dialog
                // already closing.
                confirmCallback?.invoke()
            }
            R.id.dialog_vip_auto_renew_subtitle -> {
                // 查看协议
                CommunityWebHelper.openUrl(view.context, "https://h5.sampleapp.example/autorenewal/index.html")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        autoRenewIllustration = view.findViewById(R.id.dialog_vip_auto_renew_title)
        autoRenewProtocol = view.findViewById(R.id.dialog_vip_auto_renew_subtitle)
        autoRenewTitle1 = view.findViewById(R.id.auto_renew_title_1)
        autoRenewContent1 = view.findViewById(R.id.auto_renew_content_1)
        autoRenewContent2 = view.findViewById(R.id.auto_renew_content_2)
        autoRenewCancelBtn = view.findViewById(R.id.tv_button_left)
        autoRenewOpenBtn = view.findViewById(R.id.tv_button_right)

        // Must come after all the findViewById calls above, since initView writes to these
        // lateinit fields.
        initView()
    }

    companion object {

        @JvmStatic
        fun create(
            buyVipType: String, vipBuy: String, renewMoney: String, renewVipType: String
        ): VipAutoRenewConfirmDialog {
            // Keys must match the ones initView reads; a mismatched key yields null, and the
            // formatted strings would then show the word null.
            val dialog = VipAutoRenewConfirmDialog()
            val args = Bundle()
            args.putString("buyVipType", buyVipType)
            args.putString("vipBuy", vipBuy)
            args.putString("renewMoney", renewMoney)
            args.putString("renewVipType", renewVipType)
            dialog.arguments = args
            return dialog
        }
    }
}
