/*
 * Runs the VIP sign-in screen, where the user signs in with a phone number and an SMS verification
 * code. A tap on the login button validates the network, the phone number and the code, then posts
 * a form to the LoginPresenterDefault presenter. The presenter answers through the StepListener
 * callbacks below. Each callback first calls navigatePrevious() to undo the navigateNext() made
 * before the request, then shows a toast or finishes sign-in. A tip line linking to customer
 * service is hidden while the code countdown runs and shown again when it ends.
 */
package com.galtenor.user.account.ui.login;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.PositionSixVerifyCodeSender;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginVipBinding;
import com.galtenor.user.account.login.LoginPresenterDefault;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.tracking.AnalyticsTracker;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

import okhttp3.FormBody;

public class FragmentVipLogin extends BaseUserFragment implements AccountCallbacks.StepListener {

    /**
     * Set on the binding in initView so the layout's login button can call onLoginClick, which
     * starts the validation chain in tryLogin.
     */
    public class LoginClickHandler {

        public void onLoginClick() {
            tryLogin();
        }
    }

    protected AccountFragmentLoginVipBinding getBinding() {
        return (AccountFragmentLoginVipBinding) binding;
    }

    /**
     * Attached to the tail of the "not received" tip in initView; a tap opens customer contact
     * through the main router and logs a dialog-click event with fixed page and label strings.
     */
    ClickableSpan customerServiceSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            AppJoint.service(IMainRouter.class).jumpConnectCustomer(view.getContext());
            AnalyticsTracker.getInstance().logDialogClick(
                    "vip\u767b\u5f55-\u8f93\u5165\u9a8c\u8bc1\u7801\u9875\u9762",
                    "",
                    "\u6536\u4e0d\u5230\u9a8c\u8bc1\u7801\uff1f\u8054\u7cfb\u5ba2\u670d"
            );
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_login_vip;
    }

    @Override
    protected void initView() {
        loginWay = "\u9a8c\u8bc1\u7801\u767b\u5f55";
        // Must run before the codeChecker setup below, which reads the phone number back from this
        // bound account.
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setHandler(new LoginClickHandler());

        String tips = getResources().getString(R.string.not_receive_sim_code);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        //英文提示的可点击部分起始位置不同
        int index = (TextUtils.isEmpty(tips) || !tips.startsWith("Can't receive") || tips.length() <= 46) ? 9 : 46;
        spannableStringBuilder.setSpan(customerServiceSpan ,index , tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.account_new_main_color)) ,index , tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getBinding().goCustomerText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // customer-service link would not react.
        getBinding().goCustomerText.setMovementMethod(LinkMovementMethod.getInstance());


        getBinding().codeChecker.setPhoneNum(getBinding().getAccount().getAccount());
        getBinding().codeChecker.setProcessor(new PositionSixVerifyCodeSender());
        // The tip stays hidden while a code countdown runs. It reappears when the countdown
        // finishes, and a feature-display event is uploaded each time it is shown.
        getBinding().codeChecker.setCountDownListener(new VerifyCodeChecker.CountDownListener() {
            @Override
            public void onCountDownStart() {
                getBinding().goCustomerText.setVisibility(View.GONE);
            }

            @Override
            public void onCountDownFinish() {
                getBinding().goCustomerText.setVisibility(View.VISIBLE);
                BiEventFeatureDisplay event = new BiEventFeatureDisplay();
                event.current_page = "vip\u767b\u5f55-\u8f93\u5165\u9a8c\u8bc1\u7801\u9875\u9762";
                event.setFunction_name("\u6536\u4e0d\u5230\u9a8c\u8bc1\u7801\uff1f\u8054\u7cfb\u5ba2\u670d");
                BiEventUploader.getInstance().uploadFeatureDisplayEvent(event);
            }
        });
        // The new-theme button background replaces the layout's default only when the main router
        // reports the new theme.
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().loginButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new LoginPresenterDefault(context, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the enter-login notice and the page-open
        // log repeat when the user comes back to this screen.
        MainRouterHolder.mainRouter.onEnterLogin(context, getLoginActivity().getLoginFrom());
        AnalyticsTracker.getInstance().logPageOpen("vip\u767b\u5f55-\u8f93\u5165\u9a8c\u8bc1\u7801\u9875\u9762");
    }

    /**
     * Checks run in order: network, then phone number, then code. Only a network failure is
     * reported as a failed login here; a failed phone or code check just stops.
     */
    private void tryLogin() {
        if (!checkNetworkAvailable()) {
            reportLoginResult(false, "网络原因");
            return;
        }

        if (!validatePhone(getBinding().getAccount().getAccount())) {
            return;
        }

        if (!checkVerifyCode(getBinding().codeChecker)) {
            return;
        }
        doLogin(getBinding().getAccount().getAccount(), getBinding().codeChecker.getVerifyCode());
    }

    /**
     * navigateNext() comes before the request, and each StepListener callback balances it with
     * navigatePrevious().
     */
    private void doLogin(String account, String verifyCode) {
        navigateNext();
        long currentTime = System.currentTimeMillis();
        // The current time is sent twice: AES-encrypted in the form as veriStr, and in plain form
        // as the second argument to onRequestSent. Both come from the same currentTime value.
        String currentTimeSecret = AesUtil.encryptString(currentTime + "");
        DebugLog.logDebug(className, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);
        // The presenter is cast to RequestCallback, so whatever createPresenter returns must
        // implement that interface or this line throws ClassCastException.
        FormBody formBody = new FormBody.Builder()
                .add("userName", account)
                .add("verifyCode", verifyCode)
                .add("type", "1")
                .add("veriStr", currentTimeSecret)
                .build();
        ((AccountCallbacks.RequestCallback) presenter).onRequestSent(formBody, currentTime);
    }

    /**
     * On success, the account from the binding, an empty password and the raw server response go
     * to the activity, and the login is then reported as successful.
     */
    @Override
    public void onAccept(String response) {
        navigatePrevious();
        Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
        getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", response);

        reportLoginResult(true, null);
    }

    /**
     * This outcome shows the not-registered toast and leaves the user on this screen.
     */
    @Override
    public void onNext() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    /**
     * This outcome shows the wrong-code toast.
     */
    @Override
    public void onBack() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
    }

    /**
     * This outcome shows the code-expired toast.
     */
    @Override
    public void onSkip() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the generic server error.
     */
    @Override
    public void onComplete() {
        navigatePrevious();
        showServerError();

        // A server error is reported as a failed login with its reason text.
        reportLoginResult(false, "失败");
    }

    /**
     * With KEY_FROM equal to 1, the screen switches to fragment 1 with the current arguments and
     * returns true. In any other case, including missing arguments, a cancelled login is reported
     * and false is returned.
     */
    @Override
    public boolean needsLoginCheck() {
        if (getArguments() != null) {
            int from = getArguments().getInt("KEY_FROM");
            if (from == 1) {
                getLoginActivity().showFragment(1, buildArguments(), true);
                return true;
            }
        }
        reportLoginResult(false, "取消");

        return false;
    }

    @Override
    protected int getType() {
        return 22;
    }
}
