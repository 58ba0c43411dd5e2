/*
 * Shows one coupon in a dialog fragment built through create, which stores the CouponBean under
 * the "coupon" argument and keeps the dismiss callback in a field. onViewCreated checks the coupon
 * and its CouponUtil handler, looks up the views and fills them through bindCoupon. A missing
 * coupon or handler shows an error toast and dismisses the dialog at once. Both buttons dismiss
 * the dialog and report a click, and every dismissal goes through onDismiss, which runs the
 * callback.
 */
package com.galtenor.kxqp.gs.ui.pay.member.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.dialog.BaseDialogFragment
import com.galtenor.kxqp.util.ToastUtil

import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil

import com.galtenor.kxqp.gs.helper.BiUploadHelper

/**
 * 会员页面的优惠券弹框
 *
 */
class EZCouponDialog : BaseDialogFragment() {
    private lateinit var closeBtn: View
    private lateinit var couponPrice: TextView
    private lateinit var couponType: TextView
    private lateinit var couponDesc: TextView
    private lateinit var couponExpiredDate: TextView
    private lateinit var btnApplyCoupon: TextView
    private var dismissCallback: (() -> Unit)? = null

    private fun getCoupon(): CouponBean? { //领取时的优惠券
        return arguments?.getParcelable("coupon")
    }

    /**
     * Called only after onViewCreated has found a handler for this coupon, which is what the !! on
     * the handler relies on.
     */
    private fun bindCoupon(coupon: CouponBean) {
        val type = CouponUtil.handlerFor(coupon)
        val price = type!!.getUnitLabel(requireContext())//获取打折文本
        val spannable = SpannableString(price)
        // Doubles the size of every character of the unit label except the last. For a 3-character
        // label, characters 0 and 1 are doubled and character 2 keeps its normal size.
        spannable.setSpan(
            RelativeSizeSpan(2F), 0, price.length - 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        couponPrice.text = spannable
        couponType.text = coupon.title
        couponDesc.text = coupon.desc
        // endTime is multiplied by 1000 before formatting, so 1700000000 becomes 1700000000000.
        val desc = String.format("有效期至: %s", CouponUtil.formatDate(coupon.endTime * 1000))
        couponExpiredDate.text = desc
    }

    override fun getLayoutId(): Int = R.layout.dialog_ez_coupon

    /**
     * Runs the callback given to create after the base dismissal, whichever path closed the
     * dialog. A dialog built without create has no callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val coupon = arguments?.getParcelable<CouponBean>("coupon")
        if (coupon == null || CouponUtil.handlerFor(coupon) == null) {
            Log.e(BaseDialogFragment.TAG, "onViewCreated: coupon is null")
            ToastUtil.showToast(requireContext(), requireContext().getString(R.string.userinfo_error))
            // Returning right after dismissing leaves the lateinit views unset, so nothing on this
            // path may touch them.
            dismissAllowingStateLoss()
            return
        }
        closeBtn = view.findViewById(R.id.btn_close)
        couponPrice = view.findViewById(R.id.coupon_price)
        couponType = view.findViewById(R.id.coupon_type)
        couponDesc = view.findViewById(R.id.coupon_desc)
        couponExpiredDate = view.findViewById(R.id.coupon_expired_date)
        btnApplyCoupon = view.findViewById(R.id.btn_apply_coupon)
        closeBtn.setOnClickListener {
            dismissAllowingStateLoss()
            // The click is reported after the dismissal has been requested. The two buttons differ
            // only in the reported button_name.
            BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
                current_page = "会员购买页"
                dialog_name = "会员页面_优惠券弹窗"
                button_name = "会员页面_优惠券弹窗_关闭按钮"
            })
        }
        btnApplyCoupon.setOnClickListener {
            dismissAllowingStateLoss()
            BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
                current_page = "会员购买页"
                dialog_name = "会员页面_优惠券弹窗"
                button_name = "会员页面_优惠券弹窗_立即使用"
            })
        }
        bindCoupon(coupon)
    }

    override fun show(): Boolean {
        return super.showWithTag("ezCouponDialog")
    }

    companion object {

        /**
         * 创建一个新的实例
         * @param couponBean    要展示的优惠券
         * @param useCallback   弹框关闭时的回调
         */
        @JvmStatic
        fun create(
            couponBean: CouponBean,
            useCallback: () -> Unit
        ): EZCouponDialog {
            val dialog = EZCouponDialog()
            val arg = Bundle()
            arg.putParcelable("coupon", couponBean)
            dialog.arguments = arg
            dialog.dismissCallback = useCallback
            return dialog
        }
    }
}
