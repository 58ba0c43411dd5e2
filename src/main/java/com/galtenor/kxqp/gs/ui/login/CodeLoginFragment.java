package com.galtenor.kxqp.gs.ui.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

/**
 * Page 2 of LoginActivity: the SMS code sent to the host's phone number signs the user in. The
 * resend button waits out the host's countdown.
 */
public class CodeLoginFragment extends BaseLazyFragment<LoginContract.Presenter> implements LoginContract.View2 {

    private LoginActivity loginActivity;
    private TextView phoneText;
    private EditText codeEditText;
    private Button loginButton;
    private TextView resendText;
    private LoadingDialog loadingDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateResend();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginActivity = (LoginActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_code_login");
    }

    @Override
    public LoginContract.Presenter createPresenter() {
        return new PassportSession(context, this, loginActivity.getLoginHelper());
    }

    @Override
    protected void setupView() {
        phoneText = findViewByName("tv_phone");
        codeEditText = findViewByName("et_verify_code");
        loginButton = findViewByName("btn_login");
        resendText = findViewByName("tv_resend");
        loginButton.setEnabled(false);
        codeEditText.addTextChangedListener(new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginActivity.hideInputkeyBoard(codeEditText);
                presenter.submitPhoneLogin(loginActivity.getPhoneNumber(), codeEditText.getText().toString().trim());
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginActivity.canResendCode()) {
                    presenter.requestSmsCode(loginActivity.getStep(), loginActivity.getPhoneNumber());
                }
            }
        });
        showPhone();
    }

    private void showPhone() {
        phoneText.setText(loginActivity.getCountryCode() + " " + loginActivity.getPhoneNumber());
        updateResend();
    }

    private void updateResend() {
        handler.removeCallbacks(tick);
        int seconds = loginActivity.getCountdownSeconds();
        resendText.setEnabled(seconds == 0);
        if (seconds == 0) {
            resendText.setText(ResourceUtil2.getString(context, "reset_phone_old_get_verify_code"));
        } else {
            resendText.setText(String.format(ResourceUtil2.getString(context, "reset_phone_resend_verify_code"), seconds));
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded() && !hidden && phoneText != null) {
            codeEditText.setText("");
            showPhone();
        }
    }

    @Override
    public void onLoginResult(boolean isValid, String oldPhone, int stepType) {
        if (isValid) {
            loginActivity.setStep(stepType);
            loginActivity.startCountdown(oldPhone);
            updateResend();
        }
    }

    @Override
    public void onStepResult(boolean isHaveExcellToken, boolean isFuliWifi) {
        if (isHaveExcellToken) {
            if (isFuliWifi) {
                loginActivity.showFragment(4);
            } else {
                loginActivity.hideInputkeyBoard(codeEditText);
                loginActivity.finish();
            }
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.showProgress(ResourceUtil2.getString(context, "requesting"));
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finishPage() {
        loginActivity.finish();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        presenter.release();
        super.onDestroy();
    }
}
