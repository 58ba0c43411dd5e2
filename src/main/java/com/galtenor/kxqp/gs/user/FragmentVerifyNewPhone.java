/*
 * Second step of a phone reset: the user enters a new number, requests an SMS code, and submits.
 * Requests go through PhoneVerifyPresenter, whose outcomes come back through the
 * ResultCallback.ItemCallback methods. The sent number and code are kept in fields, and
 * submitReset compares input against them locally before asking the presenter to bind. A 60-second
 * resend lock is computed from sendTime and refreshed by resendHandler. The bind-success path
 * writes the new number into USERINFO, returns it to the host activity, and finishes.
 */
package com.galtenor.kxqp.gs.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback.ResultCallback;
import com.galtenor.kxqp.gs.data.PhoneVerifyPresenter;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class FragmentVerifyNewPhone extends FragmentResetPhoneBase implements ResultCallback.ItemCallback {
    private EditText phoneInput, verifyCodeInput;
    private Button getCodeButton;
    private Button confirmButton;
    private LoadingDialog loadingDialog;
    /**
     * Checked by onGetCodeClicked; it stays false while the resend countdown is running.
     */
    private boolean canResend = true;
    private long sendTime;
    /**
     * Code and number from the last successful send; submitReset requires the current input to
     * equal both.
     */
    private String verifyCode, sentPhoneNumber;
    /**
     * Bound to the main looper; message 2302515 serves only as the countdown tick.
     */
    private Handler resendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2302515) {
                updateResendButton();
            }
        }
    };

    @Override
    protected void setupView() {
        phoneInput = rootView.findViewById(ResourceUtil2.getViewId(context, "edt_phone_num"));
        verifyCodeInput = rootView.findViewById(ResourceUtil2.getViewId(context, "edt_verify_code"));
        // Losing focus on the code field hides the keyboard, and the Tracker call passes the focus
        // event to the applog tracker first.
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });
        getCodeButton = rootView.findViewById(ResourceUtil2.getViewId(context, "btn_verify_code"));
        getCodeButton.setOnClickListener(this);
        confirmButton = rootView.findViewById(ResourceUtil2.getViewId(context, "btn_confirm"));
        confirmButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(context);

        // In the new store theme, the confirm button gets its own background drawable.
        if (ThemeColors.isNewStoreTheme(context)) {
            ThemeColors.applyBackground(confirmButton, ResourceUtil2.getDrawableId(context, "bg_btn_reset_phone_new_store"));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_new_phone_number");
    }

    @Override
    public BasePresenter createPresenter() {
        return new PhoneVerifyPresenter(context, this);
    }

    @Override
    public void singleClick(View v) {
        // Clicks are told apart by view id, and any other view is ignored.
        if (v.getId() == confirmButton.getId()) {
            submitReset();
        } else if (v.getId() == getCodeButton.getId()) {
            onGetCodeClicked();
        }
    }

    @Override
    void showQuitConfirm() {
        // The right-hand button closes the whole host activity, discarding the new number.
        DialogUtil2.createConfirmDialog(context, ResourceUtil2.getString(context, "reset_phone_confirm_quit_edit_new_phone"), false,
                ResourceUtil2.getString(context, "cancel"),
                ResourceUtil2.getString(context, "confirm"), new DialogUtil2.ConfirmCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        activity.finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onItemPair(String phone, String extra) {
        hideLoading();
        canResend = false;
        sendTime = System.currentTimeMillis();
        sentPhoneNumber = phone;
        verifyCode = extra;
        Toast.makeText(context,
                ResourceUtil2.getString(context, "reset_phone_verify_code_sent_prompt"), Toast.LENGTH_SHORT).show();
        updateResendButton();
    }

    @Override
    public void onItemClick(String funId) {
        hideLoading();
        Toast.makeText(context,
                ResourceUtil2.getString(context, "reset_phone_verify_code_sent_failed_prompt"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemShow(String funId) {
        hideLoading();
        Toast.makeText(context,
                ResourceUtil2.getString(context, "reset_phone_verify_code_time_limit_prompt"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemHide(String msg) {
        hideLoading();
        Toast.makeText(context,
                ResourceUtil2.getString(context, "reset_phone_verify_code_exists_prompt"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemFail(String phone) {
        hideLoading();
        SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoHelper.getInstance().putEncryptedString(userInfo, SpKeys.USER_PHONE, phone);
        Toast.makeText(context, ResourceUtil2.getString(context, "reset_phone_success_prompt"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("KEY_NEW_PHONE", phone);
        // The caller receives result code 35186 with the number under KEY_NEW_PHONE.
        activity.setResult(35186, intent);
        activity.finish();
    }

    @Override
    public void onItemSelected(int itemId) {
        hideLoading();
        // itemId 2 shows the exists prompt; every other id shows the general failure prompt.
        if (itemId == 2) {
            Toast.makeText(context, ResourceUtil2.getString(context, "reset_phone_verify_code_exists_prompt"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, ResourceUtil2.getString(context, "reset_phone_failed_prompt"), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateResendButton() {
        // Example: with sendTime 15.4 s ago, 15400 / 1000 truncates to 15, giving 45 seconds left;
        // once 60 s have passed, second is 0 or less and resending is allowed again.
        int second = (int) (60 - (System.currentTimeMillis() - sendTime) / 1000);
        if (second > 0) {
            canResend = false;
            String res = ResourceUtil2.getString(context, "reset_phone_resend_verify_code");
            // A missing format string leaves the button text unchanged, though the countdown keeps
            // ticking.
            if (res != null) {
                getCodeButton.setText(String.format(res, second));
            }
            // Each tick schedules the next one, so the countdown goes on until second drops to 0.
            resendHandler.sendEmptyMessageDelayed(2302515, 1000);
        } else {
            getCodeButton.setText(ResourceUtil2.getString(context, "reset_phone_new_get_verify_code"));
            canResend = true;
            resendHandler.removeMessages(2302515);
        }
    }

    @Override
    public void onDestroy() {
        resendHandler.removeMessages(2302515);
        super.onDestroy();
    }

    /**
     * Checks run in order and stop at the first failure. The number must match the one the code
     * was sent to, so editing the number after requesting a code is rejected. Both strings are
     * compared without trimming.
     */
    private void submitReset() {
        String phone = phoneInput.getText().toString();
        String verify = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_please_input_phone_num"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.matchesPattern(phone)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_wrong_phone_format"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(sentPhoneNumber)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_please_fetch_verify_code"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(phone, sentPhoneNumber)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_different_phone_num"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_please_input_verify_code"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(verify, verifyCode)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_verify_code_error_prompt"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog shown here is dismissed by whichever presenter callback answers.
        showLoading(ResourceUtil2.getString(context, "reset_phone_confirm_waiting"));
        ((PhoneVerifyPresenter) presenter).bindPhone(phone);
    }

    private void onGetCodeClicked() {
        // Clicks during the resend lock are ignored without any message.
        if (canResend) {
            requestVerifyCode();
        }
    }

    /**
     * The loading dialog stays up until a presenter callback calls hideLoading.
     */
    private void requestVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (!StringUtils.matchesPattern(phone)) {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "reset_phone_wrong_phone_format"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.showWithMessage(ResourceUtil2.getString(context, "reset_phone_fetching_verify_code"));
        }
        ((PhoneVerifyPresenter) presenter).sendSmsCode(phone);
    }

    @Override
    void showLoading(String msg) {
        // The dialog is recreated if missing, so showLoading works even if setupView has not
        // created it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showWithMessage(msg);
    }

    @Override
    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
