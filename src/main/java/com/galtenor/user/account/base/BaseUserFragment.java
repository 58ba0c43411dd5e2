/*
 * Adds helpers for login and registration screens on top of the lazy fragment. Input checks show a
 * toast and return false on failure. The loading-dialog calls cast the host to ActivityLogin, and
 * buildArguments stores getType in a bundle. Page, click and login-result events are sent to the
 * BI uploader, with login results carrying the loginWay and registerFlag fields.
 */
package com.galtenor.user.account.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.binding.NetworkUtils;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.user.account.tracking.AnalyticsTracker;

/**
 * 与用户相关的fragment，包含一些常用方法
 */
public abstract class BaseUserFragment<P extends BasePresenter> extends BaseLazyFragment {

    /**
     * These are public and read on every reportLoginResult call, so changing them before reporting
     * changes the login_way and is_register values sent.
     */
    public String loginWay = "手机号";
    public String registerFlag = "登陆";

    /**
     * 提示服务器异常
     */
    protected void showServerError() {
        Toast.makeText(context, R.string.account_server_exception, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查网络
     *
     * @return true 网络可用
     */
    protected boolean checkNetworkAvailable() {
        boolean networkAvailable = NetworkUtils.isNetworkConnected(context);
        if (!networkAvailable) {
            ToastUtil.showToast(context, R.string.account_network_unavailable, 0);
        }
        return networkAvailable;
    }

    /**
     * 校验手机号
     *
     * @return true 校验成功
     */
    protected boolean validatePhone(String nowAccount) {
        // Emptiness is tested before format, so null or blank input gets the enter-phone message
        // instead of the format error. TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(nowAccount)) {
            Toast.makeText(context, R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!PhoneNumberValidator.isValidPhoneNumber(nowAccount)) {
            Toast.makeText(context, R.string.account_user_account_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 校验密码
     *
     * @return true 校验成功
     */
    protected boolean validatePassword(String password) {
        // Uses the same two-step order as validatePhone: an empty password asks for input, and
        // only non-empty text is checked against isValidPassword.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.account_user_input_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!PhoneNumberValidator.isValidPassword(password)) {
            Toast.makeText(context, R.string.account_user_password_format_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查验证码
     *
     * @param verifyCodeChecker 验证码检查器
     * @return true 校验通过
     */
    protected boolean checkVerifyCode(VerifyCodeChecker verifyCodeChecker) {
        // Statuses 1 to 5 each show their own message and fail, and only 99 passes. Any other
        // value, for example 0, returns false without showing a toast.
        switch (verifyCodeChecker.getVerifyCodeStatus()) {
            case 1:
                Toast.makeText(context, R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(context, R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                return false;
            case 3:
                Toast.makeText(context, R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(context, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                return false;
            case 99:
                return true;
        }
        return false;
    }

    /**
     * This requires the host activity to be an ActivityLogin, because the cast fails with
     * ClassCastException otherwise. The same applies to navigatePrevious and getLoginActivity.
     */
    protected void navigateNext() {
        ((ActivityLogin) activity).showLoadingDialog();
    }

    protected void navigatePrevious() {
        ((ActivityLogin) activity).dismissLoadingDialog();
    }

    protected abstract int getType();

    /**
     * 构造默认的参数
     */
    protected Bundle buildArguments() {
        Bundle bundle = new Bundle();
        // The bundle carries the subclass's getType value under the key KEY_FROM.
        bundle.putInt("KEY_FROM", getType());
        return bundle;
    }


    protected ActivityLogin getLoginActivity() {
        return (ActivityLogin) activity;
    }


    public boolean needsLoginCheck() {
        return false;
    }



    public void reportLoginResult(boolean success, String failureReason) {
        AnalyticsTracker.getInstance().logLoginResult(success, failureReason, loginWay, registerFlag);
    }

    public void reportPageOpen(BiEventPageOpen biEventPageOpen) {
        BiEventUploader.getInstance().uploadPageOpenEvent(biEventPageOpen);
    }

    /**
     * Fills current_page, page_type and button_name and leaves dialog_name unset, then uploads the
     * event directly.
     */
    public void reportPageClick(String currentPage, String pageType, String buttonName) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = currentPage;
        biEventClick.page_type = pageType;
        biEventClick.button_name = buttonName;
        BiEventUploader.getInstance().uploadClickEvent(biEventClick);
    }

    public void reportClickEvent(BiEventClick biEventClick) {
        BiEventUploader.getInstance().uploadClickEvent(biEventClick);
    }
}
