/*
 * Puts an action behind real-name verification. checkAuthentication answers at once from
 * UserInfoHelper when the user is already verified; otherwise it opens a dialog where a name and
 * an ID number are submitted. A submit shows a loading dialog and calls GSUtil.verifyRealName on
 * ThreadPool.io. On success it saves the result in USERINFO preferences through UserInfoHelper's
 * encrypted puts, and failed attempts are limited by a counter in "sp_config". On the dialog path
 * the stored callback is answered only when the dialog is dismissed, and isVerifying stays set
 * until then, so repeated checks are ignored meanwhile.
 */
package com.galtenor.kxqp.community.helper

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.provider.Settings
import android.text.Html
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton

import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.RealNameAuthenticationDialogLayoutBinding
import com.galtenor.kxqp.bean.RealNameInfo
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.listerner.ResultListener
import com.galtenor.kxqp.community.widgets.dialog.LoadingDialog
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.medal.ContextUtils
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.ServerUrls
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.TimeUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.publicnumber.QqPublicNumber
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil

import kotlin.jvm.JvmStatic

class RealNameHelper {
    /**
     * Replaced by each checkAuthentication call that is not ignored. When the dialog path is taken
     * it is answered from onDialogDismiss.
     */
    private var callback: ResultListener? = null
    /**
     * Created lazily by showLoading and reused for every later submit through this helper.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * The companion functions take the RealNameHelper as an explicit parameter so the dialog
     * listeners can reach its private state.
     */
    companion object {
        private fun resetCommitCountIfExpired(context: Context) {
            val currentTime = TimeUtil.getCurrentTime(context)
            val lastResetTime = SharedPrefsHelper.open(context, "sp_config")
                .getLong("sp_key_last_time_identification_authentication", 0)
            // A missing stored time reads as 0, so any positive current time zeroes the submit
            // counter. This runs each time the dialog is shown.
            if (currentTime > lastResetTime) {
                SharedPrefsHelper.open(context, "sp_config")
                    .putInt2("sp_key_real_name_commit_times", 0)
            }
        }

        private fun buildRealNameInfoText(context: Context): CharSequence {
            val text = context.resources.getString(R.string.real_name_info)
            // By default the clickable span starts at offset 14. If the text contains "Real" and
            // is longer than 74 characters, it starts at 74 instead; for example, a 90-character
            // text with "Real" gets a span over 74..90. In every case the span runs to the end of
            // the text.
            var start = 14
            if (!StringUtils.isEmpty(text)) {
                if (text.contains("Real") && text.length > 74) {
                    start = 74
                }
            }
            val ss = SpannableStringBuilder(text)
            ss.setSpan(
                ContactServiceClickSpan(context),
                start,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return ss
        }

        private fun buildProtocolAgreementText(context: Context): CharSequence {
            val text = "已阅读并同意《实名认证服务协议》"
            val ss = SpannableString(text)
            // Offsets 6..16 cover 《实名认证服务协议》, the last ten characters of this 16-character
            // literal, so only the bracketed title is clickable.
            ss.setSpan(
                ProtocolClickSpan(context),
                6,
                16,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            return ss
        }

        private fun checkCommitLimit(context: Context): Boolean {
            val currentTimes = SharedPrefsHelper.open(context, "sp_config")
                .getInt("sp_key_real_name_commit_times", 0)
            val maxTimes: Int = 3
            // Returns true once three counted failures are stored, so a count of 3 blocks the
            // submit before any request is sent.
            return currentTimes >= maxTimes
        }

        @JvmStatic
        fun isSupportedInputMethod(context: Context): Boolean {
            val defaultInputMethod = Settings.Secure.getString(
                context.contentResolver,
                "default_input_method"
            )
            if (defaultInputMethod == null) {
                return false
            }
            // The setting holds a component such as "pkg/.Service". The part before the first
            // slash is the package compared below, and an empty value gives "".
            val components = defaultInputMethod.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val packageName = if (components.isNotEmpty()) components[0] else ""
            // Only these three packages count as supported. For any other keyboard,
            // showRealNameDialog gives the ID field a numeric raw input type.
            return TextUtils.equals(packageName, "com.samsung.android.honeyboard") ||
                    TextUtils.equals(packageName, "com.google.android.inputmethod.latin") ||
                    TextUtils.equals(packageName, "com.baidu.input_bbk.service")
        }

        private fun requestVerification(
            realName: String,
            idNumber: String,
            context: Context,
            currentPage: String?,
            dialog: Dialog,
            helper: RealNameHelper
        ) {
            // Runs on the ThreadPool.io thread. Any exception from the request or from its
            // handling ends in the generic failure toast.
            try {
                handleVerificationResult(realName, idNumber, context, currentPage, dialog)
            } catch (e: Exception) {
                e.printStackTrace()
                RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(context, currentPage)
            } finally {
                // The finally block hides the loading dialog after success, failure and exception
                // alike, posting the call back through ThreadPool.mainThread.
                ThreadPool.mainThread { hideLoadingOnMain(helper) }
            }
        }

        private fun handleVerificationResult(
            realName: String,
            idNumber: String,
            context: Context,
            currentPage: String?,
            dialog: Dialog
        ) {
            val resData = GSUtil.verifyRealName(realName, idNumber)
            Log.e("PlanetComplianceHelper", "USER_VERIFY  requestForRealNameAuthentication response $resData")

            // A missing response counts as a failed attempt toward the limit of three.
            if (resData == null) {
                RealNameAuthenticationDialogUtil.getInstance().increaseCommitTimes(context)
                RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(context, currentPage)
                return
            }

            // A response without data is treated as code -1 even when the server code is 0, so
            // success needs both code 0 and a data payload.
            val code = if (resData.data == null) -1 else resData.code
            val msg = resData.msg
            // If isAdult is missing, it defaults to 0.
            val isAdult = (resData.data as RealNameInfo?)?.isAdult ?: 0

            if (code == 0) {
                handleVerificationSuccess(realName, idNumber, isAdult, context, dialog)
            } else {
                // Code -101 still shows its message but does not count toward the attempt limit;
                // every other failure code does.
                if (code != -101) {
                    RealNameAuthenticationDialogUtil.getInstance().increaseCommitTimes(context)
                }
                if (msg.isNullOrBlank()) {
                    RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(context, currentPage)
                } else {
                    RealNameAuthenticationDialogUtil.getInstance().showToast(context, currentPage, msg)
                }
            }
        }

        private fun handleVerificationSuccess(
            realName: String,
            idNumber: String,
            isAdult: Int,
            context: Context,
            dialog: Dialog
        ) {
            // This result picks the USER_ key set or the DEVICE_ key set, and all four values
            // below go to the same set.
            val isLoggedIn = UserInfoHelper.getInstance().isRealNameVerified(context)
            val userPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)

            UserInfoHelper.getInstance().apply {
                putEncryptedInt(
                    userPreferences,
                    if (isLoggedIn) "USER_REAL_NAME_VERIFY" else "DEVICE_ID_VERIFY",
                    1
                )
                putEncryptedString(
                    userPreferences,
                    if (isLoggedIn) "USER_REAL_NAME" else "DEVICE_REAL_NAME",
                    realName
                )
                putEncryptedString(
                    userPreferences,
                    if (isLoggedIn) "USER_ID_NUMBER" else "DEVICE_ID_NUMBER",
                    idNumber
                )
                putEncryptedInt(
                    userPreferences,
                    if (isLoggedIn) "USER_IS_ADULT" else "DEVICE_IS_ADULT",
                    isAdult
                )
            }

            RealNameAuthenticationDialogUtil.sendRefreshBroadcast(context)
            // Dismissing fires the dialog's dismiss listener, which re-reads the state just
            // written and then answers the callback.
            ThreadPool.mainThread {
                dismissDialog(dialog)
            }

            // Other RxBus subscribers learn of the change through this string event.
            RxBus.getInstance().post("real_name_state_change")
        }

        private fun dismissDialog(dialog: Dialog) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        /**
         * Called from requestVerification's finally block so that companion code can reach the
         * instance's loadingDialog.
         */
        private fun hideLoadingOnMain(helper: RealNameHelper) {
            helper.hideLoading()
        }

        private fun onProtocolCheckChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // Only reports the checkbox change. Whether submit is allowed is read from
            // checkBox.isChecked at click time.
            val click = BiEventClick()
            click.button_name = "勾选《实名认证服务协议》"
            click.button_function = if (isChecked) "同意《实名认证服务协议》" else "取消同意《实名认证服务协议》"
            BiEventUploader.getInstance().uploadClickEvent(click)
        }

        private fun onSubmitClick(
            binding: RealNameAuthenticationDialogLayoutBinding,
            context: Context,
            helper: RealNameHelper,
            dialog: Dialog,
            currentPage: String?,
            view: View
        ) {
            // Checks run in this order: the protocol checkbox (skipped when the A/B config hides
            // the protocol row), then the attempt limit, then non-empty fields.
            if (!binding.checkBox.isChecked && !AbTestConfig.isRealNameProtocolHidden()) {
                ToastUtil.showToast(context, context.getString(R.string.please_check_protocol))

                val show = BiEventDialogShow()
                show.current_page = currentPage
                show.dialog_type = "toast"
                show.toast_name = "请勾选同意《实名认证服务协议》"
                BiEventUploader.getInstance().uploadDialogShowEvent(show)
                return
            }
            if (checkCommitLimit(context)) {
                ToastUtil.showToast(context, context.getString(R.string.over_test_times))
                return
            }
            val realName = binding.realNameEt.text.toString()
            val idNumber = binding.idNumberEt.text.toString()
            // If either field is empty, the click does nothing and reports nothing.
            if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNumber)) {
                helper.submitVerification(dialog, context, realName, idNumber, currentPage)

                val click = BiEventClick()
                click.dialog_name="实名认证弹窗(社区)"
                click.current_page = currentPage
                click.page_type = "弹框页"
                click.button_name = "提交按钮"
                BiUploadHelper.getInstance().reportClick(click)
            }
        }

        private fun onDialogDismiss(helper: RealNameHelper, context: Context, dialog: DialogInterface) {
            // Runs both when the dialog closes after a successful verification and when the user
            // cancels it, so a cancel gives false along with the not-verified toast.
            if (UserInfoHelper.getInstance().isRealNameOrDeviceVerified()) {
                if (UserInfoHelper.getInstance().isVerified()) {
                    helper.callback?.onResult(true)
                } else {
                    ToastUtil.showToast(context, "抱歉，未成年禁止访问~")
                    helper.callback?.onResult(false)
                }
            } else {
                ToastUtil.showToast(context, "抱歉，未实名禁止访问~")
                helper.callback?.onResult(false)
            }
            // Clearing the flag here lets the next checkAuthentication open a new dialog.
            helper.isVerifying = false
        }
    }

    /**
     * Set only when the dialog path is taken. It is cleared on dismissal, or at once when the
     * context is already finished.
     */
    private var isVerifying = false

    /**
     * 检查用户认证状态，根据认证结果执行相应回调。
     * @param context 上下文
     * @param callback ResultListener.onResult(true) 表示已认证成年，false 表示未认证/未成年/失败等
     */
    fun checkAuthentication(context: Context, callback: ResultListener, currentPage: String?) {
        // While a dialog is pending, a new callback is neither stored nor answered.
        if (isVerifying) return
        this.callback = callback
        // Already-verified users get a synchronous answer: true only when isVerified also holds,
        // otherwise a minor-access toast and false.
        if (UserInfoHelper.getInstance().isRealNameOrDeviceVerified()) {
            if (UserInfoHelper.getInstance().isVerified()) {
                callback.onResult(true)
            } else {
                ToastUtil.showToast(context, "抱歉，未成年禁止访问~")
                callback.onResult(false)
            }
        } else {
            isVerifying = true
            showRealNameDialog(context, currentPage)
        }
    }

    private fun submitVerification(
        dialog: Dialog,
        context: Context,
        realName: String,
        idNumber: String,
        currentPage: String?
    ) {
        showLoading(context)
        val helper = this
        // The network request runs on ThreadPool.io, off the calling thread. The loading dialog
        // shown above is hidden from requestVerification's finally block.
        ThreadPool.io {
            requestVerification(realName, idNumber, context, currentPage, dialog, helper)
        }
    }

    private fun showLoading(context: Context) {
        // The loading dialog keeps the context it was first built with, even when a later call
        // passes a different one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context).apply {
                setMessage("提交中...")
            }
        }
        loadingDialog?.show()
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
    }

    private fun showRealNameDialog(context: Context, currentPage: String?) {
        if (ContextUtils.isContextFinished(context)) {
            Log.e("PlanetComplianceHelper", "showRealNameAuthenticationDialog: activity is finishing or destroyed")
            // Clearing the flag stops a finished context from blocking later checks. The stored
            // callback is not answered on this path.
            isVerifying = false
            return
        }
        val dialog = Dialog(context, R.style.theme_dialog_no_title2)
        val binding = RealNameAuthenticationDialogLayoutBinding.inflate(LayoutInflater.from(context)).apply {
            contentTv.apply {
                text = Html.fromHtml(
                    context.getString(R.string.real_name_authentication_rules8_with_warn)
                )
                visibility = View.VISIBLE
            }

            tvConnectWaiter.movementMethod = LinkMovementMethod.getInstance()
            tvConnectWaiter.text = buildRealNameInfoText(context)
            tvRealNameInfo.movementMethod = LinkMovementMethod.getInstance()
            tvRealNameInfo.text = buildProtocolAgreementText(context)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onProtocolCheckChanged(buttonView, isChecked)
            }
            titleTv.setText(R.string.real_name_authentication_title)
            if (!isSupportedInputMethod(context)) {
                idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            }
            commitTv.run {
                setText(R.string.comment_edit_submit)
                setOnClickListener { v ->
                    onSubmitClick(this@apply, context, this@RealNameHelper, dialog, currentPage, v)
                }
            }

            llPortocol.visibility = if (AbTestConfig.isRealNameProtocolHidden()) View.GONE else View.VISIBLE
        }
        dialog.setContentView(binding.root)
        // On the dialog path, this listener is the only place where the stored callback gets
        // answered.
        dialog.setOnDismissListener { dialogInterface ->
            onDialogDismiss(this, context, dialogInterface)
        }

        val lp = dialog.window?.attributes
        dialog.window?.attributes = lp?.apply {
            // In portrait the dialog is the screen width minus 60dp. In landscape heightPixels is
            // used instead; for example, a landscape screen 1080 px tall gives 1080 px minus 60dp.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(60f)
            } else {
                width = context.resources.displayMetrics.heightPixels - DisplayUtils.dpToPx(60f)
            }
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        if (dialog.isShowing.not()) dialog.show()

        // Runs after the dialog is shown, so each opening may zero the counter before the first
        // submit.
        resetCommitCountIfExpired(context)

        BiEventUploader.getInstance().upload(BiEventDialogShow().apply {
            this.current_page=currentPage
            this.dialog_type="弹窗"
            this.dialog_name="实名认证弹窗(社区)"
        })
    }

    /**
     * 协议点击跳转
     */
    private class ProtocolClickSpan(private val mContext: Context) : ClickableSpan() {
        /**
         * Opens the service agreement page through CommunityWebHelper.
         */
        override fun onClick(widget: View) {
            CommunityWebHelper.openUrl(mContext, ServerUrls.IDENTIFY_AGREEMENT_URL)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Removes the default link underline and colors the link with new_main_color.
            ds.isUnderlineText = false
            ds.color = mContext.resources.getColor(R.color.new_main_color)
        }
    }


    /**
     * 联系客服
     */
    private class ContactServiceClickSpan(private val mContext: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            // If the value is unset, an empty string is passed to launchQq.
            val qqNumber = SharedPrefsHelper.open(mContext, "sp_total_info")
                .getString("google_account_sell_qq_qgk", "")
            QqPublicNumber.launchQq(mContext, qqNumber)

            BiUploadHelper.getInstance()
                .reportDialogClick("实名认证弹窗(社区)", "实名认证弹窗(社区)", "实名认证失败/港澳台用户，请联系客服", "")
        }
    }
}
