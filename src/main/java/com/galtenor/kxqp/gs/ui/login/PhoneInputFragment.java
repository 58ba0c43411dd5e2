/*
 * Shows the phone-number entry screen of LoginActivity, where the user requests an SMS code,
 * switches to password login, picks a country code or starts QQ or WeChat login. Clickable views
 * get integer tags in setupView and share one onClick that dispatches on the tag. A code request
 * goes through the PassportSession presenter and its result arrives in onLoginResult. That method,
 * or a local shortcut taken while a countdown for the same number is running, saves the phone and
 * step on the activity and moves it to fragment 2.
 */
package com.galtenor.kxqp.gs.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.ui.login.country.CountryActivity;
import com.galtenor.kxqp.gs.ui.login.country.Country;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class PhoneInputFragment extends BaseLazyFragment<LoginContract.Presenter> implements LoginContract.View2 {

    private EditText phoneEditText;
    private Button loginButton;
    private Button passwordLoginButton;
    private TextView countryCodeText;
    private LoginActivity loginActivity;
    private ImageView qqLoginIcon;
    private ImageView wechatLoginIcon;
    private LoadingDialog loadingDialog;
    private List<Country> countryList = new ArrayList<>();

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (getActivity() instanceof LoginActivity) {
                loginActivity = (LoginActivity)getActivity();
            } else {
                throw new RuntimeException("PhoneInputFragment must attach on LoginActivity");
            }
        }


    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_phone_input");
    }

    @Override
    public LoginContract.Presenter createPresenter() {
        return new PassportSession(context, this, loginActivity.getLoginHelper());
    }

    @Override
    protected void setupView() {
        phoneEditText = findViewByName("et_phone_number");
        loginButton = findViewByName("btn_login");
        passwordLoginButton = findViewByName("btn_password_login");
        qqLoginIcon = findViewByName("");
        wechatLoginIcon = findViewByName("");
        countryCodeText = findViewByName("tv_country_code");
        // These tags are the values onClick switches on: 1 is code login, 2 is password login, 3
        // is QQ, 4 is WeChat and 5 is the country code.
        loginButton.setTag(1);
        qqLoginIcon.setTag(3);
        wechatLoginIcon.setTag(4);
        countryCodeText.setTag(5);
        passwordLoginButton.setTag(2);
        loginButton.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        passwordLoginButton.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        phoneEditText.requestFocus();
        // The login button is enabled only while the trimmed number is non-empty, so "   " keeps
        // it disabled.
        phoneEditText.addTextChangedListener(new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = phoneEditText.getText().toString().trim();
                loginButton.setEnabled(!TextUtils.isEmpty(phoneNumber));
            }
        });
        countryCodeText.setText(loginActivity.getCountryCode());
        phoneEditText.setText(loginActivity.getPhoneNumber());
        // Places the caret after the pre-filled number so typing continues at its end.
        phoneEditText.setSelection(loginActivity.getPhoneNumber().length());
        findViewByName("iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                loginActivity.hideInputkeyBoard(phoneEditText);
                // Closing from this screen finishes the whole activity after hiding the keyboard.
                loginActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the integer tag set in setupView rather than on the view id.
        int type = (int) view.getTag();
        switch (type) {
            case 2:
                // Switches to fragment 3, the index the password button leads to.
                loginActivity.showFragment(3);
                break;
            case 5:
                Intent intent = new Intent();
                intent.setClass(context, CountryActivity.class);
                startActivityForResult(intent, 2);
                break;
            case 3:
                presenter.qqLogin();
                break;
            case 1:
                loginActivity.hideInputkeyBoard(phoneEditText);
                String phone = phoneEditText.getText().toString().trim();
                SharedPrefsHelper spCheck = SharedPrefsHelper.open(context, "global_config");
                // The current number is passed as the fallback, so when nothing is stored the
                // lookup reads as the same number, and a request is then sent only if the activity
                // allows a resend.
                String spcheckphone = UserInfoHelper.getInstance().getDecryptedStringWithDefault(spCheck.getPreferences(), "sp_key_user_last_input_phone_number", phone);
                // A new code is requested when the activity allows a resend or the number differs
                // from the last saved one. For example, typing the saved number while resending is
                // not yet allowed skips the request and moves straight on with the same step value
                // 4.
                if (loginActivity.canResendCode() || !TextUtils.equals(spcheckphone, phone)) {

                    presenter.requestSmsCode(4, phone);

                } else { //如果短信倒计时还在，并且和本次的电话相同
                    onLoginResult(false, phone, 4);
                }
                break;
            case 4:
                presenter.wechatLogin();
                break;
        }
    }

    /**
     * Only a valid result saves the number, encrypted, under the key the click handler compares
     * against, and starts the countdown. The shortcut call with false therefore leaves both the
     * saved number and the running countdown untouched. The phone and step are always set on the
     * activity before fragment 2 is shown.
     */
    @Override
    public void onLoginResult(boolean isValid, String oldPhone, int stepType) {

        if (isValid) {
            SharedPrefsHelper spLogin = SharedPrefsHelper.open(context, "global_config");
            UserInfoHelper.getInstance().putEncryptedString(spLogin.getPreferences(), "sp_key_user_last_input_phone_number", oldPhone);
        }
        loginActivity.setPhoneNumber(oldPhone);
        loginActivity.setStep(stepType);
        loginActivity.showFragment(2);
        if (isValid) {
            loginActivity.startCountdown(oldPhone);
        }

    }

    @Override
    public void onStepResult(boolean isHaveExcellToken, boolean isFuliWifi) {
        if (isHaveExcellToken) {
            if (isFuliWifi) {
                loginActivity.showFragment(4);
            } else {
                loginActivity.hideInputkeyBoard(phoneEditText);
                loginActivity.finish();
            }
        }
    }

    @Override
    public void showLoading() {
        // Gets the shared LoadingDialog once, binds it to this context and reuses it on later
        // calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.showProgress("");
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finishPage() {
        loginActivity.hideInputkeyBoard(phoneEditText);
        loginActivity.finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class teardown.
        presenter.release();
        super.onDestroy();
    }

    @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        if (isAdded() && !hidden) {
            if (phoneEditText != null) {
                InputMethodManager inputManager = (InputMethodManager)loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                phoneEditText.requestFocus();
                inputManager.showSoftInput(phoneEditText, 0);
                if (!TextUtils.isEmpty(loginActivity.getPhoneNumber())) {
                    phoneEditText.setText(loginActivity.getPhoneNumber());
                    phoneEditText.setSelection(loginActivity.getPhoneNumber().length());
                }
            }
            if (!TextUtils.isEmpty(loginActivity.getCountryCode())) {
                if (countryCodeText != null)
                    countryCodeText.setText(loginActivity.getCountryCode());
            }

        }

    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Applies only a confirmed country pick for request code 2, the code used when the
            // picker was opened. The code is saved on the activity as well as shown on the label.
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                bundle.getString("countryName");
                String countryNumber = bundle.getString("countryNumber");
                loginActivity.setCountryCode(countryNumber);
                countryCodeText.setText(countryNumber);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
}
