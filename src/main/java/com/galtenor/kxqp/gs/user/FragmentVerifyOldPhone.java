/*
 * Drives the first step of a phone-number change: the user proves they own the current number
 * before the host activity moves on to the new-number step. setupView reads the stored phone,
 * shows it masked, and restores any countdown saved for that same number. Tapping the code button
 * asks SmsCodePresenter to send an SMS, and its Notifier callbacks report back here. On success,
 * the phone, code and send time are written to the "SP_VERIFY_PHONE_NUM" preferences and a
 * 60-second countdown runs through timerHandler. Submitting compares the typed code with those
 * saved values.
 */
package com.galtenor.kxqp.gs.user;

import android.content.Context;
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
import com.galtenor.kxqp.gs.callback.Notifier;
import com.galtenor.kxqp.gs.data.SmsCodePresenter;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class FragmentVerifyOldPhone extends FragmentResetPhoneBase implements Notifier.NotifyListener{

    /**
     * What the countdown messages carry; they are removed when the countdown ends and in
     * onDestroyView so no tick stays queued.
     */
    private final static int MSG_BTN_VERIFY_REFRESH = 0x78999;
    private Button nextButton;
    private Button verifyCodeButton;
    private LoadingDialog loadingDialog;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private String oldPhoneNumber;
    /**
     * Epoch milliseconds of the last successful send. At 0 (never sent) the elapsed time is huge,
     * so refreshCountdown enables the button at once.
     */
    private long lastCodeSentTime;
    /**
     * Gates requestVerifyCode; the success callback and every countdown tick with time left set it
     * false.
     */
    private boolean canSendCode = true;
    /**
     * Bound to the main looper so refreshCountdown updates the button on the UI thread; each tick
     * posts only the next one-second tick.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //提示用户验证码发送时间
            if (msg.what == MSG_BTN_VERIFY_REFRESH) {
                refreshCountdown();
            }
        }
    };

    @Override
    protected void setupView() {
        // One listener for both inputs: it first passes the event to the applog Tracker, then
        // hides the keyboard when a field loses focus.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Tracker.onFocusChange(view, hasFocus);
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    }
                }
            }
        };
        phoneInput = rootView.findViewById(ResourceUtil2.getId(context, "edt_phone_num"));
        phoneInput.setOnFocusChangeListener(focusListener);
        verifyCodeInput = rootView.findViewById(ResourceUtil2.getId(context, "edt_verify_code"));
        verifyCodeInput.setOnFocusChangeListener(focusListener);
        verifyCodeButton = rootView.findViewById(ResourceUtil2.getId(context, "btn_verify_code"));
        verifyCodeButton.setOnClickListener(this);
        nextButton = rootView.findViewById(ResourceUtil2.getId(context, "btn_next"));
        nextButton.setOnClickListener(this);
        if (ThemeColors.isNewStoreStyle(context)) {
            ThemeColors.setBackground(nextButton, ResourceUtil2.getDrawable(context, "bg_btn_reset_phone_new_store"));
        }

        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        oldPhoneNumber = UserInfoHelper.getInstance().getDecryptedString(sp, SpKeys.USER_PHONE);
        if (!TextUtils.isEmpty(oldPhoneNumber)) {
            // Masking example: "13812345678" becomes "138" + "****" + "5678" = "138****5678".
            // Numbers of 7 characters or fewer are shown unmasked. Requests use oldPhoneNumber,
            // not this field's text.
            if (oldPhoneNumber.length() > 7) {
                String frontPart = oldPhoneNumber.substring(0, 3);
                String backPart = oldPhoneNumber.substring(7);
                String remapped = frontPart + "****" + backPart;
                phoneInput.setText(remapped);
            } else {
                phoneInput.setText(oldPhoneNumber);
            }
        }

        //判断是否存在记录的验证码和手机号
        String savedOldPhoneNum = SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM")
                .getString("KEY_OLD_PHONE_NUM", "");
        // The countdown is resumed only when the saved send belongs to the current number;
        // otherwise lastCodeSentTime stays 0 and the button stays enabled.
        if (TextUtils.equals(oldPhoneNumber, savedOldPhoneNum)) {
            lastCodeSentTime = SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM")
                    .getLong("KEY_OLD_PHONE_VERIFY_CODE_TIME", 0L);
            refreshCountdown();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_old_phone_number");
    }

    @Override
    public BasePresenter createPresenter() {
        SmsCodePresenter presenter = new SmsCodePresenter(context, this);
        return presenter;
    }

    @Override
    public void singleClick(View view) {
        // Clicks are routed by view id, because the fragment itself is the listener for both
        // buttons.
        if (view.getId() == nextButton.getId()) {
            submitVerifyCode();
        } else if (view.getId() == verifyCodeButton.getId()) {
            onVerifyCodeButtonClicked();
        }
    }

    @Override
    void showQuitConfirm() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0); //强制隐藏键盘
        }
        activity.finish();
    }

    @Override
    public void onNotifyWith(String phone, String verifyCode) {
        // Success path. Saving the phone, code and time to preferences lets a recreated fragment
        // resume the countdown and lets submitVerifyCode check the input.
        hideLoading();
        canSendCode = false;
        lastCodeSentTime = System.currentTimeMillis();
        SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM").putString("KEY_OLD_PHONE_NUM", phone);
        SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM").putString("KEY_OLD_PHONE_VERIFY_CODE_VALUE", verifyCode);
        SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM").putLong("KEY_OLD_PHONE_VERIFY_CODE_TIME", lastCodeSentTime);
        Toast.makeText(context, ResourceUtil2.getString(context,"reset_phone_verify_code_sent_prompt"), Toast.LENGTH_SHORT).show();
        refreshCountdown();
    }

    @Override
    public void onNotify(String error) {
        // Failure only hides the dialog and shows a toast; canSendCode is unchanged, so the user
        // can retry at once.
        hideLoading();
        Toast.makeText(context, ResourceUtil2.getString(context,"reset_phone_verify_code_sent_failed_prompt"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotifyShow(String str) {
        // Same handling as onNotify, but the toast uses the time-limit prompt.
        hideLoading();
        Toast.makeText(context, ResourceUtil2.getString(context,"reset_phone_verify_code_time_limit_prompt"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotifyHide(String str) {
        // Same handling again, with the not-exists prompt.
        hideLoading();
        Toast.makeText(context, ResourceUtil2.getString(context,"reset_phone_verify_code_not_exists_prompt"), Toast.LENGTH_SHORT).show();
    }

    private void refreshCountdown() {
        // Example: sent 45.3 s ago gives secondPast 45 and count 15, so the label shows 15 and
        // another tick follows in 1 s. From 60 s on, count is 0 or less, and the else branch
        // restores the label and re-enables sending.
        int secondPast = (int) ((System.currentTimeMillis() - lastCodeSentTime) / 1000L);
        int count = 60 - secondPast;
        if (count > 0) {
            canSendCode = false;
            String formatText = ResourceUtil2.getString(context,"reset_phone_resend_verify_code");
            // If the format string is missing, the previous label stays, but the tick is still
            // scheduled.
            if (formatText != null) {
                verifyCodeButton.setText(String.format(formatText, count));
            }
            timerHandler.sendEmptyMessageDelayed(MSG_BTN_VERIFY_REFRESH, 1000L);
        } else {
            verifyCodeButton.setText(ResourceUtil2.getString(context,"reset_phone_old_get_verify_code"));
            canSendCode = true;
            timerHandler.removeMessages(MSG_BTN_VERIFY_REFRESH);
        }
    }

    private void submitVerifyCode() {
        String code = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
             Toast.makeText(context,
                     ResourceUtil2.getString(context,"reset_phone_please_input_verify_code"),
                     Toast.LENGTH_SHORT).show();
             return;
        }
        //校验验证码
        String savedPhoneNum = SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM")
                .getString("KEY_OLD_PHONE_NUM", "");
        String savedVerifyCode = SharedPrefsHelper.open(context, "SP_VERIFY_PHONE_NUM")
                .getString("KEY_OLD_PHONE_VERIFY_CODE_VALUE", "");
        // Passes only when the saved send was for the current stored number and the typed text
        // equals the saved code exactly, with no trimming.
        if (TextUtils.equals(savedPhoneNum, oldPhoneNumber)
                && TextUtils.equals(code, savedVerifyCode)) {
            // The cast requires the host activity to be ActivityResetPhone.
            ActivityResetPhone activityResetPhone = (ActivityResetPhone) activity;
            activityResetPhone.switchToNewPhoneFragment();
        } else {
            Toast.makeText(context,
                    ResourceUtil2.getString(context,"reset_phone_verify_code_error_prompt"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onVerifyCodeButtonClicked() {
        // Taps during the countdown are dropped without feedback.
        if (canSendCode) {
            requestVerifyCode();
        }
    }

    private void requestVerifyCode() {
        showLoading(ResourceUtil2.getString(context,"reset_phone_fetching_verify_code"));
        // The cast relies on createPresenter having returned a SmsCodePresenter.
        SmsCodePresenter presenter = (SmsCodePresenter) this.presenter;
        presenter.sendVerifyCode(oldPhoneNumber);
    }

    @Override
    void showLoading(String message) {
        // The dialog is created on first use and then reused for later requests.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showWithMessage(message);
    }

    @Override
    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending tick so refreshCountdown does not run against a view that has been
        // torn down.
        timerHandler.removeMessages(MSG_BTN_VERIFY_REFRESH);
        super.onDestroyView();
    }
}
