/*
 * Confirms the current account holder before a phone-number change, in one of two modes chosen by
 * the "PAGE" argument: a verification code sent to the stored phone number, or a real name plus an
 * 18-character ID number. initView binds the views, creates the fragment-scoped
 * ChangePhoneNumberViewModel and gives it to the code checker's processor. initData then sets up
 * the chosen mode and starts observing the view model's old-phone result. The confirm button
 * submits through requestVerifyOldPhone and sets hadRequested, and the observer acts only once
 * that flag is set. A successful response yields a secret that goes to BindNewPhoneNoFragment,
 * while a failure is shown as a toast by the hosting activity.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import com.mibelor.bytedancebi.upload.BiEventUploader
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zero.support.core.AppContext
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiSendContentEvent
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.SpKeys
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.ui.base.fragment.BaseFragment
import com.zero.support.core.task.Response
import com.android.app.util.log.AppLogger
import org.json.JSONObject
import com.mibelor.tracker.Trackable
import verify.ChangePhoneCodeProcessor

class VerifyOldUserFragment : BaseFragment(), View.OnClickListener, Trackable {

    /**
     * Runs on each old-phone result and returns early when the activity is gone or no submit has
     * happened since this view was created, so a result that arrives before any submit neither
     * navigates nor toasts.
     */
    private val verifyObserver: Observer<Response<String>> = Observer { response ->
        if (activity == null || activity.isDestroyed || !hadRequested) {
            return@Observer
        }
        if (response?.isSuccess() == true) {
            try {
                // The response data is parsed as JSON. optString gives an empty string when
                // "secret" is absent, and a non-JSON body throws and is only printed, so the user
                // sees no message.
                val json = JSONObject(response.data())
                val secret = json.optString("secret")
                jumpToBindNewPhone(secret)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Uses the server's message when present, otherwise a generic resource string; the
            // toast appears only when the host is a NewChangePhoneNumberActivity.
            val toastText = response?.message()
                ?: ResourceUtil2.getString(AppContext.getContext(), "account_server_exception")
            (activity as? NewChangePhoneNumberActivity)?.showToast(toastText)
        }
    }

    override fun getLayoutId(): Int {
        return ResourceUtil2.getLayoutId(context, "fragment_verify_old_user")
    }

    /**
     * These views are bound in initView, and reading any of them before that throws because they
     * are lateinit.
     */
    private lateinit var titleDesc: TextView
    private lateinit var confirmDesc: TextView
    private lateinit var phoneLayout: LinearLayout
    private lateinit var idLayout: LinearLayout
    private lateinit var confirmButton: Button

    private lateinit var phoneEdit: EditText
    private lateinit var nameEdit: EditText
    private lateinit var idEdit: EditText
    private lateinit var verifyCodeChecker: VerifyCodeCheckerV2
    /**
     * Holds the "PAGE" argument, "PHONE_NUMBER" or "PAGE_ID_CARD"; any other value leaves both
     * layouts untouched and adds no input listeners.
     */
    private var page: String? = null

    private var pageName: String? = null

    private fun updateConfirmButton(enable: Boolean) {
        confirmButton.isEnabled = enable
        // A disabled button gets grey text and an enabled one white.
        confirmButton.setTextColor(if (enable) Color.WHITE else Color.parseColor("#999999"))
    }

    private lateinit var viewModel: ChangePhoneNumberViewModel
    /**
     * Set by either submit method and cleared in onDestroyView; it gates verifyObserver.
     */
    private var hadRequested = false

    /**
     * Reads page and the views that initView sets, so initView has to run first.
     */
    override fun initData() {
        arguments?.let {
            // 如果是手机号码确认页面
            if (page == "PHONE_NUMBER") {
                verifyCodeChecker.currentPage = pageName
                phoneLayout.visibility = View.VISIBLE
                idLayout.visibility = View.GONE
                titleDesc.visibility = View.GONE
                confirmDesc.visibility = View.GONE
                val userPhone = UserInfoHelper.getInstance().getDecryptedString(
                    SharedPrefsHelper.getInstance(context, "USERINFO")
                        .getPreferences(),
                    SpKeys.USER_PHONE
                )
                if (!userPhone.isNullOrEmpty()) {
                    // Keeps the first three digits and everything from index 7, so 13812345678
                    // becomes 138****5678; the checker gets the full number while the field shows
                    // only the masked one.
                    val hidePhone = "${userPhone.substring(0, 3)}****${userPhone.substring(7)}"
                    verifyCodeChecker.setPhoneNum(userPhone)
                    phoneEdit.setText(hidePhone)
                }
                verifyCodeChecker.setVerifyCodeChangeListener {
                    // The button turns on once the code reaches six characters: "12345" keeps it
                    // off and "123456" turns it on.
                    if (it?.isEmpty() == true || it!!.length < 6) {
                        updateConfirmButton(false)
                    } else {
                        updateConfirmButton(true)
                    }
                }
            } else if (page == "PAGE_ID_CARD") {
                phoneLayout.visibility = View.GONE
                idLayout.visibility = View.VISIBLE
                titleDesc.visibility = View.VISIBLE
                confirmDesc.visibility = View.VISIBLE

                nameEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isEmpty = s.toString().isEmpty()
                        if (isEmpty) {
                            updateConfirmButton(false)
                        } else {
                            // Both watchers apply the same rule from opposite sides, so the button
                            // is enabled only when the name is non-empty and the trimmed ID is
                            // exactly 18 characters; a name "A" with a 17-character ID leaves it
                            // off.
                            val isIdValid = idEdit.text.toString().trim().length == 18
                            updateConfirmButton(isIdValid)
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                idEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val str = s?.trim()?.toString()
                        if (str?.length == 18) {
                            val hasName = !nameEdit.text.isNullOrEmpty()
                            updateConfirmButton(hasName)
                        } else {
                            updateConfirmButton(false)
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
            }
        }
        // Bound to the view lifecycle and also removed explicitly in onDestroyView, so observation
        // does not outlive the view.
        viewModel.getOldPhoneResult().observe(viewLifecycleOwner, verifyObserver)
    }

    override fun initView() {
        AppLogger.d(TAG, " current is  ${this}")
        // page must be set here because initData and onClick branch on it.
        page = arguments?.getString("PAGE")
        // Any page other than PHONE_NUMBER is tracked under the ID-card page name; the value feeds
        // trackParams and, on the phone page, the checker's currentPage.
        pageName =
            if (page == "PHONE_NUMBER") "更换手机号-手机号确认页" else "更换手机号-实名信息确认页"
        titleDesc = rootView.findViewById(ResourceUtil2.getId(context, "tv_desc"))
        confirmDesc = rootView.findViewById(ResourceUtil2.getId(context, "tv_id_card_desc"))
        phoneLayout = rootView.findViewById(ResourceUtil2.getId(context, "ll_confirm_phone_number"))
        idLayout = rootView.findViewById(ResourceUtil2.getId(context, "ll_confirm_id_card"))
        confirmButton = rootView.findViewById(ResourceUtil2.getId(context, "btn_confirm"))
        phoneEdit = rootView.findViewById(ResourceUtil2.getId(context, "edt_phone_number"))
        nameEdit = rootView.findViewById(ResourceUtil2.getId(context, "edt_name"))
        idEdit = rootView.findViewById(ResourceUtil2.getId(context, "edt_id_number"))
        verifyCodeChecker = rootView.findViewById(ResourceUtil2.getId(context, "vcc_checker"))

        // of(this) scopes the view model to this fragment, and the same instance backs the
        // checker's processor, so the processor and the submit methods work on one view model.
        viewModel = ViewModelProviders.of(this).get(ChangePhoneNumberViewModel::class.java)
        verifyCodeChecker.setProcessor(ChangePhoneCodeProcessor(viewModel))

        confirmButton.setOnClickListener(this)
        // Starts disabled; only the input listeners set up in initData can enable it.
        updateConfirmButton(false)
    }

    override fun onClick(v: View?) {
        // Passes the click to the applog Tracker before dispatching; taps on any view other than
        // the confirm button do nothing.
        Tracker.onClick(v)
        when (v) {
            confirmButton -> {
                if (page == "PHONE_NUMBER") {
                    submitPhone()
                } else if (page == "PAGE_ID_CARD") {
                    submitIdCard()
                }
            }
        }
    }

    private fun submitIdCard() {
        val name = nameEdit.text?.trim()?.toString()
        val idCard = idEdit.text?.trim()?.toString()
        // The ID-card mode sends an empty code, while submitPhone sends an empty name and ID, so
        // one view model call serves both modes.
        viewModel.requestVerifyOldPhone("", name, idCard)
        // Set right after the request call; each submit also uploads a send-content event tagged
        // with this page's name.
        hadRequested = true
        val event = BiSendContentEvent()
        event.content_type = "手机号换绑"
        event.current_page = "更换手机号-实名信息确认页"
        BiEventUploader.getInstance().uploadSendContentEvent(event)
    }

    private fun submitPhone() {
        // There is no length check here because the button is enabled only once the code has at
        // least six characters.
        val code = verifyCodeChecker.getVerifyCode()
        viewModel.requestVerifyOldPhone(code, "", "")
        hadRequested = true
        val event = BiSendContentEvent()
        event.content_type = "手机号换绑"
        event.current_page = "更换手机号-手机号确认页"
        BiEventUploader.getInstance().uploadSendContentEvent(event)
    }

    /**
     * The new fragment receives the title resource and the server's secret in its arguments;
     * nothing happens if the host is not a NewChangePhoneNumberActivity.
     */
    private fun jumpToBindNewPhone(secret: String) {
        (activity as? NewChangePhoneNumberActivity)?.switchFragment(
            BindNewPhoneNoFragment.newInstance().apply {
                arguments = Bundle().apply {
                    putString(
                        "key_title",
                        ResourceUtil2.getString(this@VerifyOldUserFragment.context, "page_input_new_phone")
                    )
                    putString("key_secret", secret)
                }
            }, true
        )
    }

    override fun onDestroyView() {
        // Stops the checker's countdown, drops the observer and clears hadRequested, so a view
        // created later ignores results until the user submits again.
        verifyCodeChecker.stopCountDown()
        viewModel.getOldPhoneResult().removeObserver(verifyObserver)
        hadRequested = false
        super.onDestroyView()
    }

    /**
     * Reports pageName, which stays null until initView has run.
     */
    override fun trackParams(params: TrackParams) {
        params.pageName(pageName)
    }

    companion object {
        /**
         * The two factories differ only in the "PAGE" value that picks the mode and in the title
         * resource stored under "key_title".
         */
        fun createIdCardPage(): VerifyOldUserFragment {
            return VerifyOldUserFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE", "PAGE_ID_CARD")
                    putString("key_title", ResourceUtil2.getString(AppContext.getContext(), "page_confirm_user"))
                }
            }
        }

        fun createPhoneNumberPage(): VerifyOldUserFragment {
            return VerifyOldUserFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE", "PHONE_NUMBER")
                    putString(
                        "key_title",
                        ResourceUtil2.getString(
                            AppContext.getContext(),
                            "page_confirm_account"
                        )
                    )
                }
            }
        }
    }
}
