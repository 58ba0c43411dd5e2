/*
 * Shows the phone-and-password login screen inside LoginActivity and forwards user actions to a
 * PassportSession presenter. setupView looks up the views, fills in the phone and country code
 * from the activity and wires the listeners. Results arrive through the View2 callbacks, which
 * switch the activity's visible fragment, start the SMS countdown or close the activity. The
 * activity is the shared store for phone number, country code and step. This fragment reads them
 * on setup and whenever it becomes visible, and writes them back before handing off to another
 * fragment.
 */
package com.galtenor.kxqp.gs.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.ui.login.country.CountryActivity;
import com.galtenor.kxqp.gs.ui.login.third.ThirdLoginManager;
import com.galtenor.kxqp.gs.user.GetBackPwdActivity;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class PasswordLoginFragment extends BaseLazyFragment<LoginContract.Presenter> implements LoginContract.View2 {

    private EditText phoneEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button verifyLoginButton;
    private Button findPasswordButton;
    private TextView countryCodeText;
    private LoginActivity loginActivity;
    private ImageView qqLoginIcon;
    private ImageView wechatLoginIcon;
    private LoadingDialog loadingDialog;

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
        return ResourceUtil2.getLayoutId(context, "fragment_password_login");
    }

    @Override
    public LoginContract.Presenter createPresenter() {
        return new PassportSession(context, this, loginActivity.getLoginHelper());
    }

    @Override
    protected void setupView() {
        phoneEditText = findViewByName("et_phone_number");
        passwordEditText = findViewByName("et_password");
        loginButton = findViewByName("btn_login");
        countryCodeText = findViewByName("tv_country_code");
        findPasswordButton = findViewByName("btn_find_password");
        // The activity holds the number typed on the other login screens, so the user does not
        // retype it; focus goes to the password field when a number is already present.
        phoneEditText.setText(loginActivity.getPhoneNumber());
        if (TextUtils.isEmpty(loginActivity.getPhoneNumber())) {
            phoneEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }
        countryCodeText.setText(loginActivity.getCountryCode());
        verifyLoginButton = findViewByName("btn_verify_login");
        qqLoginIcon = findViewByName("");
        wechatLoginIcon = findViewByName("");
        initListeners();
    }

    private void initListeners() {
        // Sends trimmed values, so an input of " 138 " reaches loginWithPassword as "138".
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                loginActivity.hideInputkeyBoard(passwordEditText);
                presenter.loginWithPassword(phoneEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
            }
        });
        // One watcher is attached to both fields, so editing either re-checks both. For example,
        // phone "138" with password "  " trims to an empty password and keeps the button disabled.
        StringUtils.SimpleTextWatcher watcher = new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordEditText.getText().toString().trim();
                String phone = phoneEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        };
        findViewByName("iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Only switches the activity to fragment 1 and does not finish it, unlike the
                // close button on the phone-input screen.
                loginActivity.showFragment(1);
            }
        });
        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent();
                intent.setClass(context, CountryActivity.class);
                // Request code 2 is the value onActivityResult checks before taking the picked
                // country.
                startActivityForResult(intent, 2);
            }
        });
        passwordEditText.addTextChangedListener(watcher);
        phoneEditText.addTextChangedListener(watcher);
        verifyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                loginActivity.hideInputkeyBoard(passwordEditText);
                // The typed number is stored on the activity before switching, because the other
                // fragments read the phone number from the activity rather than from this field.
                String phone = phoneEditText.getText().toString().trim();
                loginActivity.setPhoneNumber(phone);
                loginActivity.showFragment(2);
            }
        });
        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                startActivity(new Intent(context, GetBackPwdActivity.class));
            }
        });
        qqLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Returns without doing anything when the activity has no login helper. Otherwise
                // each outcome is logged and toasted, and only onComplete moves the activity on,
                // to fragment 4.
                ThirdLoginManager qqLogin = loginActivity.getLoginHelper();
                if (qqLogin != null) {
                    qqLogin.loginQq(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            Log.d("PasswordLoginFragment", "onComplete: " + o);
                            handleQqLoginResult(o);
                            loginActivity.showFragment(4);
                            ToastUtil.showToast(context, "");
                        }

                        @Override
                       public void onError(UiError uiError) {
                            Log.d("PasswordLoginFragment", "onError: " + uiError.errorDetail);
                            ToastUtil.showToast(context, "");
                        }

                        @Override
                        public void onCancel() {
                            Log.d("PasswordLoginFragment", "onCancel: ");
                            ToastUtil.showToast(context, "");
                        }
                    });
                }
            }
        });
        wechatLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                presenter.wechatLogin();
            }
        });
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
        // The dialog comes from LoadingDialog.getInstance() and is bound to this context only the
        // first time; later calls reuse it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.showProgress("requesting");
    }

        @Override
        public void onLoginResult(boolean isValid, String oldPhone, int stepVerifyPhoneLogin) {
            loginActivity.setStep(stepVerifyPhoneLogin);
            loginActivity.showFragment(2);
            if (isValid) {
                loginActivity.startCountdown(oldPhone);
            }
        }

        @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finishPage() {
        loginActivity.hideInputkeyBoard(passwordEditText);
        loginActivity.finish();
    }

    private void handleQqLoginResult(Object o) {

    }


    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears down the fragment.
        presenter.release();
        super.onDestroy();
    }

    @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        if (isAdded() && !hidden) {
            if (phoneEditText != null) {
                phoneEditText.setText(loginActivity.getPhoneNumber());
                if (!TextUtils.isEmpty(loginActivity.getPhoneNumber())) {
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
            // Only a confirmed pick from the request started with code 2 is applied, so a
            // cancelled picker leaves the code unchanged. The code is written both to the label
            // and to the activity so the other fragments see it.
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                bundle.getString("countryName");
                String countryNumber = bundle.getString("countryNumber");
                countryCodeText.setText(countryNumber);
                loginActivity.setCountryCode(countryNumber);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
}
