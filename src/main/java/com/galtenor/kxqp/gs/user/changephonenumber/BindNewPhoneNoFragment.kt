/*
 * Runs the step of the change-phone flow where the user enters a new phone number and verification
 * code and confirms the rebinding. Text changes in the phone field and code changes in the checker
 * both drive the confirm button, which is enabled only when the trimmed phone has 11 characters
 * and a code is present. A click re-validates the number and asks the view model to bind it. The
 * result comes back through bindResultObserver: success logs the user out, opens login and closes
 * the flow, while failure shows a toast. initData reads viewModel, which initView assigns, so
 * initView has to run first.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import com.mibelor.bytedancebi.upload.BiEventUploader
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zero.support.core.AppContext
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.mibelor.tracker.Trackable
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiSendContentEvent
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.UserUtil
import com.galtenor.kxqp.ui.base.fragment.BaseFragment
import com.zero.support.core.task.Response
import com.galtenor.user.account.binding.PhoneNumberValidator
import io.github.prototypez.service.account.request.LoginRequest
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.router.service.RouterServices
import verify.ChangePhoneCodeProcessor

class BindNewPhoneNoFragment : BaseFragment(), View.OnClickListener, Trackable {
    private lateinit var btnConfirm: Button
    private lateinit var etPhone: EditText
    private lateinit var verifyCodeChecker: VerifyCodeCheckerV2
    private lateinit var viewModel: ChangePhoneNumberViewModel
    /**
     * Read from the "key_secret" argument in initData and sent unchanged with the bind request;
     * becomes an empty string when the argument is missing.
     */
    private lateinit var secret: String

    companion object {
        fun newInstance(): BindNewPhoneNoFragment {
            return BindNewPhoneNoFragment()
        }

        /**
         * Codes shorter than 6 characters keep the button disabled; a long-enough code enables it
         * only if the trimmed phone text is exactly 11 characters. For example, code "123456" with
         * an 11-character phone enables it, and "12345" does not.
         */
        private fun onVerifyCodeChanged(thisFragment: BindNewPhoneNoFragment, newCode: String?) {
            if ((newCode != null && newCode.isEmpty()) || newCode!!.length < 6) {
                thisFragment.setConfirmEnabled(false)
            } else if (thisFragment.etPhone.text.trim().length == 11) {
                thisFragment.setConfirmEnabled(true)
            } else {
                thisFragment.setConfirmEnabled(false)
            }
        }

        private fun observeBindNewPhone(
            fragment: BindNewPhoneNoFragment,
            response: Response<String>?
        ) {
            AppLogger.d(
                BaseFragment.TAG,
                "CHANGE_PHONE observerBindNewPhone $response"
            )
            // The result is posted from a background request, so it can arrive after the activity
            // has gone; in that case it is dropped.
            val activity = fragment.activity
            if (activity == null || activity.isDestroyed) {
                return
            }
            // The order on success is: log out, toast, open login with a fresh request, finish
            // this activity, then post "action_finish_change_phone" on RxBus for any subscriber
            // that should close as well.
            if (response?.isSuccess() == true) {
                val msg = ResourceUtil2.getString(fragment.context, "change_phone_success")
                UserUtil.getInstance().loginOut(fragment.activity)
                (fragment.activity as? NewChangePhoneNumberActivity)?.showToast(msg)
                RouterServices.accountRouter.invokeLogin(LoginRequest.Builder(fragment.context).setLoginFrom(0).build())
                activity.finish()
                RxBus.getInstance().post("action_finish_change_phone")
            } else {
                // The server's message is preferred, and the generic "account_server_exception"
                // text is shown when there is no response or no message.
                val msg =
                    response?.getMessage() ?: ResourceUtil2.getString(AppContext.getContext(), "account_server_exception")
                (fragment.activity as? NewChangePhoneNumberActivity)?.showToast(msg)
            }
        }
    }

    override fun getLayoutId(): Int {
        return ResourceUtil2.getLayoutId(context, "fragment_bind_new_phone_no")
    }

    override fun initData() {
        secret = arguments?.getString("key_secret") ?: ""
        AppLogger.d(TAG, " arguments=$arguments")
        viewModel.getNewPhoneResult()
            .observe(viewLifecycleOwner, bindResultObserver)
    }

    override fun initView() {
        btnConfirm = rootView.findViewById(ResourceUtil2.getId(context, "btn_confirm"))
        etPhone = rootView.findViewById(ResourceUtil2.getId(context, "edt_phone_number"))
        verifyCodeChecker = rootView.findViewById(ResourceUtil2.getId(context, "vcc_checker"))
        // The view model is scoped to this fragment, so it is not shared with the activity's other
        // fragments.
        viewModel = ViewModelProviders.of(this).get(
            ChangePhoneNumberViewModel::class.java
        )
        verifyCodeChecker.setProcessor(ChangePhoneCodeProcessor(viewModel))
        btnConfirm.setOnClickListener(this)
        setConfirmEnabled(false)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) {
                    return
                }
                // The checker receives every trimmed value, including partial ones, so it always
                // holds the current text.
                val phoneStr = editable.trim().toString()
                // In this path any non-empty code enables the button once the phone has 11
                // characters, whereas onVerifyCodeChanged also requires at least 6 characters.
                if (phoneStr.length == 11) {
                    verifyCodeChecker.setPhoneNum(phoneStr)
                    val code = verifyCodeChecker.getVerifyCode()
                    if (code.isNullOrEmpty()) {
                        setConfirmEnabled(false)
                    } else {
                        setConfirmEnabled(true)
                    }
                } else {
                    verifyCodeChecker.setPhoneNum(phoneStr)
                    setConfirmEnabled(false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // The first code change installs the listener that updates the confirm button
        verifyCodeChecker.setVerifyCodeChangeListener {
            // The change that triggers this swap is evaluated as well, so the button state follows
            // it.
            onVerifyCodeChanged(this, it)
            verifyCodeChecker.setVerifyCodeChangeListener { newCode ->
                onVerifyCodeChanged(this, newCode)
            }
        }
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        if (v === btnConfirm) {
            val newPhone = etPhone.text.trim().toString()
            // The number is checked again even though the button is enabled; an invalid number
            // only shows a toast, and nothing is sent.
            if (!PhoneNumberValidator.isValid(newPhone)) {
                (activity as? NewChangePhoneNumberActivity)?.showToast(
                    ResourceUtil2.getString(context, "phone_number_error")
                )
                return
            }
            val simCode = verifyCodeChecker.getVerifyCode()
            // The call returns at once; the outcome arrives later through bindResultObserver. The
            // BI event below is uploaded after every request, whatever its result.
            viewModel.requestBindNewPhone(simCode, newPhone, secret)
            AppLogger.d(
                TAG,
                "CHANGE_PHONE " + "newPhone=" + newPhone + " "
            )
            val sendContentEvent = BiSendContentEvent()
            sendContentEvent.content_type = "手机号换绑"
            sendContentEvent.current_page = "更换手机号-输入新的手机号页"
            BiEventUploader.getInstance().uploadSendContentEvent(sendContentEvent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This detaches the same observer instance that initData registered.
        viewModel.getNewPhoneResult()
            .removeObserver(bindResultObserver)
    }

    //监听绑定新手机号
    private val bindResultObserver =
        Observer<Response<String>> { response -> observeBindNewPhone(this, response) }

    /**
     * Disabled buttons get grey text (#999999), and enabled buttons get white text.
     */
    fun setConfirmEnabled(enabled: Boolean) {
        btnConfirm.isEnabled = enabled
        btnConfirm.setTextColor(if (enabled) Color.WHITE else Color.parseColor("#999999"))
    }

    /**
     * This is the same page name that the confirm click sends as current_page.
     */
    override fun trackParams(params: TrackParams) {
        params.pageName("更换手机号-输入新的手机号页")
    }
}
