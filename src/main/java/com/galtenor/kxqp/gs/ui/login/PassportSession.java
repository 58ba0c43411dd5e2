package com.galtenor.kxqp.gs.ui.login;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.login.third.ThirdLoginManager;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.PositionSixVerifyCodeSender;
import com.galtenor.user.account.input.AccountInputPresenter;
import com.galtenor.user.account.login.LoginPresenterBase;
import com.galtenor.user.account.login.LoginPresenterWithPwd;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import okhttp3.FormBody;

/**
 * Sign-in presenter of the gs.ui.login pages. It goes through the account module's own requests:
 * the login SMS code (PositionSixVerifyCodeSender), user/login with a password or a code
 * (LoginPresenterWithPwd / LoginPresenterBase) and the WeChat code check (AccountInputPresenter).
 * A signed-in user is handed to the main router as the account screens hand theirs.
 */
public class PassportSession implements LoginContract.Presenter {

    private Context context;
    private LoginContract.View2 view;
    private ThirdLoginManager loginHelper;

    public PassportSession(Context context, LoginContract.View2 view, ThirdLoginManager loginHelper) {
        this.context = context;
        this.view = view;
        this.loginHelper = loginHelper;
    }

    @Override
    public void initData() {
    }

    /**
     * Sends the login code to phone. When it is sent the view hears onLoginResult(true, phone,
     * requestCode); the limit, "not registered" and failure answers are told by a toast.
     */
    @Override
    public void requestSmsCode(final int requestCode, final String phone) {
        if (!checkPhone(phone)) {
            return;
        }
        view.showLoading();
        VerifyCodeChecker result = new VerifyCodeChecker(context) {
            @Override
            public void onCodeSent(String msg) {
                super.onCodeSent(msg);
                stopCountDown();
                if (view != null) {
                    view.hideLoading();
                    view.onLoginResult(true, phone, requestCode);
                }
            }

            @Override
            public void onCodeLimitReached() {
                super.onCodeLimitReached();
                hideLoading();
            }

            @Override
            public void onNotRegistered() {
                super.onNotRegistered();
                hideLoading();
            }

            @Override
            public void onGetCodeFailed() {
                super.onGetCodeFailed();
                hideLoading();
            }
        };
        result.setPhoneNum(phone);
        result.stopCountDown();
        new PositionSixVerifyCodeSender().sendVerifyCode(phone, result);
    }

    /**
     * The server's only check of a number is the login code request, which answers "not
     * registered" for an unknown one.
     */
    @Override
    public void checkPhoneRegistered(String phone, String countryCode) {
        requestSmsCode(4, phone);
    }

    @Override
    public void submitPhoneLogin(String phone, String code) {
        if (!checkPhone(phone)) {
            return;
        }
        if (!PhoneNumberValidator.isValidVerifyCode(code)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_user_verify_code_wrong_format"));
            return;
        }
        login(new FormBody.Builder().add("userName", phone).add("verifyCode", code), phone, code, false);
    }

    @Override
    public void loginWithPassword(String phone, String pwd) {
        if (!checkPhone(phone)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_user_input_password"));
            return;
        }
        if (!PhoneNumberValidator.isValidPassword(pwd)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_user_password_format_error"));
            return;
        }
        login(new FormBody.Builder().add("userName", phone).add("pwd", pwd), phone, pwd, true);
    }

    @Override
    public void wechatLogin() {
        loginHelper.loginWechat(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                wechatSignIn(String.valueOf(o));
            }

            @Override
            public void onError(UiError uiError) {
                hideLoading();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    @Override
    public void qqLogin() {
        loginHelper.loginQq(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The QQ token is kept by the helper; the account server signs in WeChat users only.
                hideLoading();
            }

            @Override
            public void onError(UiError uiError) {
                hideLoading();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    @Override
    public void release() {
        view = null;
    }

    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_user_input_phone_number"));
            return false;
        }
        if (!PhoneNumberValidator.isValidPhoneNumber(phone)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_user_account_error"));
            return false;
        }
        return true;
    }

    /** user/login with the account screens' fields: type 1 and the encrypted time as veriStr. */
    private void login(FormBody.Builder body, final String account, final String secret, boolean withPassword) {
        view.showLoading();
        long currentTime = System.currentTimeMillis();
        body.add("type", "1").add("veriStr", AesUtil.encryptString(currentTime + ""));
        AccountCallbacks.StepListener listener = new AccountCallbacks.StepListener() {
            @Override
            public void onAccept(String userInfo) {
                signedIn(account, secret, userInfo);
            }

            @Override
            public void onNext() {
                fail("account_no_register");
            }

            @Override
            public void onBack() {
                fail(withPassword ? "account_check_account_pwd" : "account_user_verify_code_not_right");
            }

            @Override
            public void onSkip() {
                onComplete();
            }

            @Override
            public void onComplete() {
                fail("account_server_exception");
            }
        };
        LoginPresenterBase presenter = withPassword
                ? new LoginPresenterWithPwd(context, listener) : new LoginPresenterBase(context, listener);
        presenter.onRequestSent(body.build(), currentTime);
    }

    private void wechatSignIn(String code) {
        new AccountInputPresenter(context, new AccountCallbacks.AccountEventListener() {
            @Override
            public void onNotice(String userInfo) {
                signedIn("", code, userInfo);
            }

            @Override
            public void onReady() {
                onRetry();
            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                ToastUtil.showToast(context, message);
            }

            @Override
            public void onDismiss() {
                onRetry();
            }

            @Override
            public void onRetry() {
                fail("account_server_exception");
            }

            @Override
            public void onReload() {
                onRetry();
            }

            @Override
            public void onStatus(int code, String msg) {
                onFailed(msg);
            }

            @Override
            public void onWarning(String detail) {
                onFailed(detail);
            }

            @Override
            public void onPair(String openId, String nickname) {
                // A WeChat account with no user bound to it: binding is the account screens' step.
                onRetry();
            }

            @Override
            public void onClose() {
                onRetry();
            }
        }).wxLogin(code);
    }

    private void signedIn(String account, String secret, String userInfo) {
        hideLoading();
        ToastUtil.showToast(context, ResourceUtil2.getString(context, "account_login_success"));
        MainRouterHolder.mainRouter.onLoginSuccess(context, 0, account, secret, userInfo, false);
        if (view != null) {
            view.onStepResult(true, false);
        }
    }

    private void fail(String messageName) {
        hideLoading();
        ToastUtil.showToast(context, ResourceUtil2.getString(context, messageName));
    }

    private void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }
}
