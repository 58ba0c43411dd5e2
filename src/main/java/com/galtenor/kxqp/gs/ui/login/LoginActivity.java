package com.galtenor.kxqp.gs.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.ui.login.third.ThirdLoginManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Phone sign-in host of PhoneInputFragment (page 1), CodeLoginFragment (page 2, the SMS code)
 * and PasswordLoginFragment (page 3). The pages share the phone number, the country code, the
 * step of the code request and the time the last code was sent.
 */
public class LoginActivity extends BaseActivity {

    /** A new code may be asked for this long after the last one (the account screens' 60 s). */
    static final long RESEND_INTERVAL = 60 * 1000L;

    private ThirdLoginManager loginHelper;
    private String phoneNumber = "";
    private String countryCode = "+86";
    private int step;
    private String countdownPhone;
    private long codeSentTime;
    private int currentPage;
    private Fragment phoneInputFragment;
    private Fragment codeLoginFragment;
    private Fragment passwordLoginFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(this, "activity_login_v2"));
        showFragment(1);
    }

    @Override
    public void singleClick(View v) {
    }

    /**
     * 1 the phone page, 2 the code page, 3 the password page. Any other page (4 follows a
     * finished sign-in) closes the screen.
     */
    public void showFragment(int page) {
        Fragment fragment;
        switch (page) {
            case 1:
                if (phoneInputFragment == null) {
                    phoneInputFragment = new PhoneInputFragment();
                }
                fragment = phoneInputFragment;
                break;
            case 2:
                if (codeLoginFragment == null) {
                    codeLoginFragment = new CodeLoginFragment();
                }
                fragment = codeLoginFragment;
                break;
            case 3:
                if (passwordLoginFragment == null) {
                    passwordLoginFragment = new PasswordLoginFragment();
                }
                fragment = passwordLoginFragment;
                break;
            default:
                finish();
                return;
        }
        currentPage = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(ResourceUtil2.getId(this, "fl_container"), fragment);
        }
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.show(fragment).commitAllowingStateLoss();
    }

    /** The QQ/WeChat sign-in of this screen, made on first use and released with it. */
    public ThirdLoginManager getLoginHelper() {
        if (loginHelper == null) {
            loginHelper = ThirdLoginManager.create(this);
        }
        return loginHelper;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** The request code the last SMS code was asked with; the code page signs in with it. */
    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    /** A code was just sent to phone: the resend waits RESEND_INTERVAL from now. */
    public void startCountdown(String phone) {
        countdownPhone = phone;
        codeSentTime = System.currentTimeMillis();
    }

    public boolean canResendCode() {
        return countdownPhone == null || System.currentTimeMillis() - codeSentTime >= RESEND_INTERVAL;
    }

    /** Seconds left before another code may be asked for, 0 when it may. */
    public int getCountdownSeconds() {
        if (canResendCode()) {
            return 0;
        }
        return (int) ((RESEND_INTERVAL - (System.currentTimeMillis() - codeSentTime) + 999) / 1000);
    }

    public void hideInputkeyBoard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage != 1) {
            showFragment(1);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (loginHelper != null) {
            loginHelper.release();
            loginHelper = null;
        }
        super.onDestroy();
    }
}
