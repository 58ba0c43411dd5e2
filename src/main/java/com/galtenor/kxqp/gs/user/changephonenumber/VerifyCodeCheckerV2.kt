/*
 * Restyles the inherited verification-code input as a full-height row with a 20dp inset on each
 * side, smaller text and no underline. It also reports failed code requests with a toast and an
 * analytics event. All three constructors lead to the three-argument one. That constructor calls
 * initViews only after the parent constructor has run, so the views looked up there can be found.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.galtenor.kxqp.gs.util.DensityUtil as DimenUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.user.account.R
import com.galtenor.user.account.controls.VerifyCodeChecker
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.galtenor.user.account.controls.sms.VerifyCodeSender

class VerifyCodeCheckerV2 : VerifyCodeChecker {

    private lateinit var viewRoot: View
    private lateinit var underLine: View
    private lateinit var codeLayout: FrameLayout
    /**
     * This is copied into the dialog-show event in showGetCodeError and stays null unless a caller
     * sets it.
     */
    var currentPage: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs, defStyleAttr)
    }

    fun getPhoneNumber(): String? {
        return phoneNum
    }

    override fun setProcessor(processor: VerifyCodeSender?) {
        super.setProcessor(processor)
    }

    override fun setPhoneNum(phoneNumber: String?) {
        super.setPhoneNum(phoneNumber)
    }

    /**
     * 设置控件的各种属性
     */
    fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        viewRoot = this.findViewById(R.id.root)
        underLine = this.findViewById(R.id.under_line)
        codeLayout = this.findViewById(R.id.layout_code)

        // The cast requires the root view's parent to be a FrameLayout, otherwise it throws
        // ClassCastException. The height is set to fill the parent and the margins are zeroed so
        // the row fills its container.
        val params = viewRoot.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = 0
        params.rightMargin = 0
        params.topMargin = 0
        params.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Plain TextView.setTextSize(float) takes sp units, so these sizes are 12sp and 14sp.
        tvGetCode.setTextSize(12f)
        tvGetCode.setTextColor(context.resources.getColor(R.color.account_new_main_color))

        tvTip.setTextSize(12f)
        tvTip.setTextColor(Color.parseColor("#999999"))

        underLine.visibility = View.GONE

        etCode.setTextSize(14f)
        etCode.setHintTextColor(Color.parseColor("#999999"))
        etCode.hint = ResourceUtil2.getString(context, "reset_phone_old_input_code_hint")
        (etCode.layoutParams as RelativeLayout.LayoutParams).apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            // dip2px converts 20dp into pixels for this screen. The casts here and below require a
            // RelativeLayout parent.
            leftMargin = DimenUtil.dip2px(context, 20f)
        }

        (codeLayout.layoutParams as RelativeLayout.LayoutParams).apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            rightMargin = DimenUtil.dip2px(context, 20f)
        }
    }

    /**
     * 显示获取验证码失败的提示，并打点
     */
    fun showGetCodeError(toastName: String?) {
        resetGetCodeState()
        // A null toastName falls back to the generic failure string for the toast, but the event
        // below still records null.
        ToastUtil.showToast(context, toastName ?: context.resources.getString(R.string.account_user_get_identify_code_failed), null, 1)

        //打点
        BiEventDialogShow().apply {
            current_page = currentPage
            this.toast_name = toastName
            // The event type is "toast" because the error is shown as a toast, not a dialog, and
            // currentPage marks which page raised it.
            dialog_type = "toast"
        }.also { BiEventUploader.getInstance().uploadDialogShowEvent(it) }
    }
}
