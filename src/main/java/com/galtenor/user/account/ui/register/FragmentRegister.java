/*
 * Drives the verify-code step of phone registration. initView wires the data-bound account, the
 * submit handler and the code checker, whose text changes turn the submit button on or off.
 * Submitting runs the network, phone and code checks in order, updates a shared-preferences flag,
 * then builds a JSON request and passes it to the presenter from createPresenter. Results arrive
 * through the implemented callbacks: onIndex handles success by moving to fragment 21, while
 * onText and onClick6 handle failure by going back and showing an error. A clickable
 * customer-service tip is hidden while the code countdown runs.
 */
package com.galtenor.user.account.ui.register;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.PositionOneVerifyCodeSender;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentRegisterBinding;
import com.galtenor.user.account.register.RegisterPresenter;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.tracking.AnalyticsTracker;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

import org.json.JSONObject;

public class FragmentRegister extends BaseUserFragment<AccountCallbacks.TextCallback> implements AccountCallbacks.InputListener {

    /**
     * initView attaches this span to the tail of the tip text. A tap opens the customer contact
     * screen through the main router service and logs a dialog click for the verify-code page.
     */
    ClickableSpan customerServiceSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            AppJoint.service(IMainRouter.class).jumpConnectCustomer(widget.getContext());
            // 埋点
            AnalyticsTracker.getInstance().logDialogClick("注册-输入验证码页面","","收不到验证码？联系客服");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_register;
    }

    /**
     * The cast assumes binding was inflated from the layout returned by getLayoutId.
     */
    protected AccountFragmentRegisterBinding getBinding() {
        return (AccountFragmentRegisterBinding) binding;
    }

    @Override
    protected void initView() {
        registerFlag = "注册";
        // The new-theme button background is set only when the main router reports the new theme;
        // otherwise the layout's own background stays.
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources()
            .getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
        // The button starts disabled, and verifyCodeListener enables it once a non-empty code is
        // typed.
        getBinding().submitButton.setEnabled(false);
        // The bound account is seeded from the account the login activity already holds.
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setHandler(new SubmitHandler());
        getBinding().codeChecker.setProcessor(new PositionOneVerifyCodeSender());
        // The invite-code field is hidden when stored share info already names an inviter; see
        // shouldShowInviteCode.
        getBinding().codeChecker.setShowInviteCode(shouldShowInviteCode());
        getBinding().codeChecker.setVerifyCodeChangeListener(verifyCodeListener);
        //联系客服文字设置
        String callPhone = getResources().getString(R.string.not_receive_sim_code);
        SpannableStringBuilder callPhoneStyle = new SpannableStringBuilder(callPhone);
         // The link covers startIndex up to the end of the string. It starts at 9 by default, or
         // at 46 when the text begins with "Can't receive" and is longer than 46 characters; a
         // 60-character text of that kind gets the link over characters 46 to 59.
         int startIndex = 9;
        if (!TextUtils.isEmpty(callPhone) && callPhone.startsWith("Can't receive") && callPhone.length() > 46) {
            startIndex = 46;
        }
        int endIndex = callPhone.length();
        // Both spans use the same range, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the link.
        callPhoneStyle.setSpan(customerServiceSpan,startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置单击事件
        callPhoneStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.account_new_main_color)),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getBinding().tipText.setText(callPhoneStyle);
        // Without LinkMovementMethod, taps never reach the ClickableSpan and the text would only
        // be colored.
        getBinding().tipText.setMovementMethod(LinkMovementMethod.getInstance());
        //设置验证码倒计时监听
        getBinding().codeChecker.setCountDownListener(new VerifyCodeChecker.CountDownListener() {
            @Override
            public void onCountDownStart() {
                // The tip stays hidden while a code can still arrive; when the countdown ends it
                // is shown again and logged as a feature display.
                getBinding().tipText.setVisibility(View.GONE);
            }

            @Override
            public void onCountDownFinish() {
                getBinding().tipText.setVisibility(View.VISIBLE);
                BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
                biEventFeatureDisplay.current_page = "注册-输入验证码页面";
                biEventFeatureDisplay.setFunction_name("收不到验证码？联系客服");
                BiEventUploader.getInstance().uploadFeatureDisplayEvent(biEventFeatureDisplay);
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // sendRegisterRequest casts this presenter to AccountCallbacks.TextCallback, so
        // RegisterPresenter must implement that interface.
        return new RegisterPresenter(context, this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the fragment notifies the router and logs a
        // page open again.
        MainRouterHolder.mainRouter.onEnterRegister(context, getLoginActivity().getLoginFrom());
        // 进入注册页面的PageOpen
        AnalyticsTracker.getInstance().logPageOpen("注册-输入验证码页面");
    }

    /**
     * On success it closes the loading dialog opened in sendRegisterRequest, forwards the base
     * arguments plus the auto-login flag and the entered code to fragment 21, and reports a
     * successful login.
     */
    @Override
    public void onIndex(int index) {
        ((ActivityLogin) activity).dismissLoadingDialog();
        MainRouterHolder.mainRouter.onRegisterSuccess(context, getLoginActivity().getLoginFrom());
        Bundle bundle = buildArguments();
        bundle.putBoolean("KEY_AUTO_LOGIN", true);
        bundle.putString("KEY_VERIFY_CODE",
                getBinding().codeChecker.getVerifyCode());
        ((ActivityLogin) activity).showFragment(21, bundle, false);
        reportLoginResult(true, null);
    }

    @Override
    public void onText(String text) {
        // On failure it returns to the previous screen and shows the server's text, or the generic
        // register-failed string when the text is null or empty.
        navigatePrevious();
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.account_register_failed, Toast.LENGTH_SHORT).show();
        }

        reportLoginResult(false, "失败");
    }

    @Override
    public void onClick6() {
        // This failure path matches onText, except it shows the server-error UI in place of a
        // toast.
        navigatePrevious();
        showServerError();
        reportLoginResult(false, "失败");
    }


    /**
     * The layout receives this through setHandler; submit() is the entry point for the bound
     * submit button.
     */
    public class SubmitHandler {

        public void submit() {
            submitRegister();
        }
    }

    /*提交注册信息
     * step 1. check network available
     * step 2. check input
     * step 3. check verify code
     * */
    private void submitRegister() {
        //1.网络状态校验
        if (!checkNetworkAvailable()) {
            // A failed check ends the submit here, so no request is sent and no loading dialog
            // appears.
            return;
        }
        //2.手机号校验
        if (!validatePhone(getBinding().getAccount().getAccount())) {
            return;
        }
        //3.获取验证码校验
        if (!checkVerifyCode(getBinding().codeChecker)) {
            return;
        }
        // A stored value of 2 advances to 3, and any other value is reset to 0 before the request
        // goes out.
        if (SharedPrefsHelper.open(context, "sp_total_info")
                .getInt("sp_key_login_from_mine_page",0) == 2) {
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 3);
        } else {
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 0);
        }
        //4.发送注册请求
        sendRegisterRequest(getBinding().getAccount().getAccount(),
                getBinding().codeChecker.getVerifyCode(),
                getBinding().codeChecker.getInviteCode());

    }

    /**
     * It returns false only when the decrypted share info parses as JSON with a non-empty "rid".
     * An empty preference, a missing rid or any exception during parsing all lead to true, which
     * shows the field.
     */
    private boolean shouldShowInviteCode() {
        String sharedJsonInfo = SharedPrefsHelper.open(context, "sharePackageInfo")
                .getString("sharedJsonInfo", "");
        if (!TextUtils.isEmpty(sharedJsonInfo)) {
            String jsJSON = ContentTransformer.decrypt(sharedJsonInfo,
                    "YOUR_SHARE_INFO_KEY", "utf-8");
            try {
                JSONObject jsBootBJ = new JSONObject(jsJSON);
                String rid = jsBootBJ.optString("rid");
                /* 分享信息中有邀请人信息时，不显示邀请码输入框 */
                if (!TextUtils.isEmpty(rid)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * It shows the loading dialog that onIndex dismisses, then serializes the phone, code, invite
     * code, share info and apiPublicFlag 66 into one JSON string for the presenter's onResponse.
     */
    private void sendRegisterRequest(String phone, String verifyCode, String invitedCode) {
        ((ActivityLogin)activity).showLoadingDialog();
        Log.e("http", "toServer:-------------- " + phone);
        String paramResult = new RequestParamGenerator(context)
                .putUserName(phone)
                .putVerifyCode(verifyCode)
                .putInviteCode(invitedCode)
                .putSharedInfo(context)
                .putParamObject("apiPublicFlag", 66)
                .toJsonString();
        ((AccountCallbacks.TextCallback) presenter).onResponse(paramResult);
    }

    /**
     * The field initializer runs before initView, so the listener already exists when initView
     * registers it. The button is enabled only for a non-null, non-empty code.
     */
    final VerifyCodeChecker.VerifyCodeChangeListener verifyCodeListener = new VerifyCodeChecker.VerifyCodeChangeListener() {
        @Override
        public void onVerifyCodeChanged(String verifyCode) {
            getBinding().submitButton.setEnabled(!(verifyCode == null || verifyCode.length() <= 0));
        }
    };

    @Override
    protected int getType() {
        return 10;
    }

    /**
     * When the arguments hold KEY_FROM equal to 1, it shows fragment 1 with the base arguments and
     * returns true. A missing key reads as 0 and returns false. A cancelled login result is
     * reported either way.
     */
    @Override
    public boolean needsLoginCheck() {
        int displayType;
        if (getArguments() != null) {
            displayType = getArguments().getInt("KEY_FROM");
            if (displayType == 1) {
                getLoginActivity().showFragment(1, buildArguments(), true);
                reportLoginResult(false, "取消");
                return true;
            }
        }
        reportLoginResult(false, "取消");
        return false;
    }

}
