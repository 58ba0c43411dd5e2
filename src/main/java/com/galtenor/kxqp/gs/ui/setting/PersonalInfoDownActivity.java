/*
 * Lets a user ask for their personal data to be sent to an email address. The apply button is
 * enabled only while the email field holds a valid address. A click checks a seven-day limit
 * stored in shared preferences and the real-name status. It then opens a confirm dialog, followed
 * by a phone-and-code dialog whose submit hands phone, code and email to the presenter. On success
 * the presenter calls dismissDialog, which closes the dialog fragment saved at submit time, and
 * lastAccount carries the typed phone number across reopened dialogs.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.user.account.binding.NetworkUtils;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.AlternateVerifyCodeSender;

import io.github.prototypez.service.account.request.LoginRequest;

public class PersonalInfoDownActivity extends GSBaseActivity implements PersonalInfoContract.View2 {
    EditText emailInput;
    /**
     * Set on each submit tap of the code dialog, before any validation, so dismissDialog can close
     * that dialog; it stays null until the first submit.
     */
    DialogFragment dialogFragment;
    /**
     * Last phone number typed or used for a code fetch, kept for the activity's lifetime; an empty
     * value means the code dialog opens without a prefill.
     */
    String lastAccount = "";

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        emailInput = findViewById(R.id.email_txt);
        findViewById(R.id.back).setOnClickListener(this);
        TextView downBtn = findViewById(R.id.btn_apply_down);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String emailTxt = charSequence.toString();
                // Re-evaluated on every keystroke, so the button turns off as soon as the text
                // stops being a valid email; singleClick validates the address again anyway.
                downBtn.setEnabled(PhoneNumberValidator.isValidEmail(emailTxt));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        downBtn.setOnClickListener(this);
    }

    /**
     * Shows the address inside the formatted message for confirmation; confirming dismisses this
     * dialog before opening the code dialog, while cancelling only dismisses it.
     */
    private void showEmailConfirmDialog(final String email) {
        new ContainerDialog.Builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setBorderHidden(true)
                .setContentTopMargin(DensityUtil.dipToPx(this, 0.0F))
                .setLeftBackground(ContextCompat.getDrawable(this, R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
                .setLeftText(getResources().getString(R.string.cancel))
                .setRightText(getResources().getString(R.string.confirm_correct))
                .setMessage(String.format(getResources().getString(R.string.personal_info_download_email_confirm), email))
                .setTitle(getResources().getString(R.string.personal_info_download_email_confirm_title))
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                        showVerifyCodeDialog(email);
                    }
                })
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                })
                .build().show(getSupportFragmentManager(), "showConfirmEmailDialog");
    }

    /**
     * The checker is restyled and given an AlternateVerifyCodeSender before the dialog is built,
     * and the checker, phone field and listeners below are created fresh on each opening, so
     * nothing leaks between dialogs except lastAccount.
     */
    private void showVerifyCodeDialog(final String email) {
        View contentView = getLayoutInflater().inflate(R.layout.input_phone_number_and_verifycode, null);
        VerifyCodeChecker verifyCodeChecker = contentView.findViewById(R.id.verify_code_checker);
        styleVerifyCodeChecker(verifyCodeChecker);
        verifyCodeChecker.setProcessor(new AlternateVerifyCodeSender());
        EditText phoneInput = contentView.findViewById(R.id.phone_number);
        // Prefills both the checker and the field, so a code can be fetched for the previous
        // number without retyping.
        if (!TextUtils.isEmpty(lastAccount)) {
            verifyCodeChecker.setPhoneNum(lastAccount);
            phoneInput.setText(lastAccount);
        }
        new ContainerDialog.Builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getResources().getString(R.string.personal_info_download_verify_title))
                .setMessage("")
                .setBorderHidden(true)
                .setContentTopMargin(DensityUtil.dipToPx(this, 0.0F))
                .setLeftBackground(ContextCompat.getDrawable(this, R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
                .setCustomView(contentView)
                .setLeftText(getResources().getString(R.string.cancel))
                .setRightText(getResources().getString(R.string.submit))
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        // Checks run in the order network, phone format, code status; the first
                        // failure shows a toast and returns, leaving the dialog open for another
                        // try.
                        if (!NetworkUtils.isNetworkConnected(PersonalInfoDownActivity.this)) {
                            ToastUtil.showToast(PersonalInfoDownActivity.this, getResources().getString(R.string.account_network_unavailable));
                            return;
                        }
                        // Saved before validation so that a later success callback from the
                        // presenter closes exactly this dialog.
                        dialogFragment = fragment;
                        String phoneNum = phoneInput.getText().toString();
                        // Stored even when the number turns out to be invalid, so a reopened
                        // dialog shows what was last typed.
                        lastAccount = phoneNum;
                        if (!PhoneNumberValidator.isValidPhoneNumber(phoneNum)) {
                            ToastUtil.showToast(PersonalInfoDownActivity.this, getResources().getString(R.string.wrong_account));
                            return;
                        }
                        if (!checkVerifyCodeStatus(verifyCodeChecker)) {
                            return;
                        }
                        String verifyCode = verifyCodeChecker.getVerifyCode();
                        ((PersonalInfoContract.Presenter) mPresenter).submitDownloadRequest(phoneNum, verifyCode, email);
                    }
                })
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Stops the checker's countdown however the dialog goes away, whether by
                        // cancel, an outside touch or dismissal after success.
                        verifyCodeChecker.stopCountDown();
                    }
                })
                .build().show(getSupportFragmentManager(), "showVerifyCodeDialog");

        // The checker was inflated into contentView above, so this lookup does not depend on the
        // dialog having been shown yet.
        View getCodeView = verifyCodeChecker.findViewById(R.id.tv_get_code);

        getCodeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN of the get-code button the number is validated first. Returning
                // true for an invalid number consumes the gesture, so the button's own click
                // handling never runs. For a valid number setPhoneNum gives the checker the number
                // before false lets the touch continue normally.
                if (v.getId() == getCodeView.getId()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        String phoneNum = phoneInput.getText().toString();
                        if (!PhoneNumberValidator.isValidPhoneNumber(phoneNum)) {
                            ToastUtil.showToast(PersonalInfoDownActivity.this, getResources().getString(R.string.wrong_account));
                            return true;
                        }
                        lastAccount = phoneNum;
                        verifyCodeChecker.setPhoneNum(phoneNum);
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Restyles parts of the checker by view id, and each lookup is null-checked so a missing view
     * is simply skipped. The root's layout params must be MarginLayoutParams or the cast throws.
     */
    private void styleVerifyCodeChecker(VerifyCodeChecker verifyCodeChecker) {
        if (verifyCodeChecker == null) {
            return;
        }
        View rootView = verifyCodeChecker.findViewById(R.id.root);
        // root view 无内外边距
        if (rootView != null) {
            ViewGroup.MarginLayoutParams rootLp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            rootLp.setMargins(0, 0, 0, 0);
            rootView.setLayoutParams(rootLp);
        }
        // 输入框无底线，高度自适应, 字号为14sp
        EditText inputEdit = verifyCodeChecker.findViewById(R.id.edt_verify_code);
        if (inputEdit != null) {
            inputEdit.setBackground(null);
            inputEdit.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams inputEditLp = inputEdit.getLayoutParams();
            inputEditLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            inputEdit.setLayoutParams(inputEditLp);
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // 不显示下划线（分割线的）
        View underLine = verifyCodeChecker.findViewById(R.id.under_line);
        if (underLine != null) {
            underLine.setVisibility(View.GONE);
        }
        // 获取验证码的小字，有颜色和字号的分别
        TextView getCodeView = verifyCodeChecker.findViewById(R.id.tv_get_code);
        if (getCodeView != null) {
            // The first matching state wins: an enabled button uses new_main_color, and the empty
            // set matches everything else, so a disabled button gets add_header_text_color.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{}
            };
            int[] colors = new int[]{
                    getResources().getColor(R.color.new_main_color),
                    getResources().getColor(R.color.add_header_text_color)
            };
            ColorStateList colorList = new ColorStateList(states, colors);
            getCodeView.setTextColor(colorList);
            getCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        View innerCodeLayout = verifyCodeChecker.findViewById(R.id.layout_code);
        if (innerCodeLayout != null) {
            ViewGroup.LayoutParams lp = innerCodeLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            innerCodeLayout.setLayoutParams(lp);
        }
    }

    /**
     * Only status 99 lets submission go on. Statuses 1 to 5 each show their own toast and return
     * false, and any other value returns false with no message.
     */
    protected boolean checkVerifyCodeStatus(VerifyCodeChecker verifyCodeChecker) {
        switch (verifyCodeChecker.getVerifyCodeStatus()) {
            case 1:
                Toast.makeText(mContext, com.galtenor.user.account.R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(mContext, com.galtenor.user.account.R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                return false;
            case 3:
                Toast.makeText(mContext, com.galtenor.user.account.R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(mContext, com.galtenor.user.account.R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(mContext, com.galtenor.user.account.R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                return false;
            case 99:
                return true;

        }
        return false;
    }

    @Override
    protected View getLayout() {
        return getLayoutInflater().inflate(R.layout.activity_personal_info_down, null);
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    /**
     * Passes this activity as the view; the presenter also casts it to serve as the lifecycle
     * owner of its response observer.
     */
    public PersonalInfoContract.Presenter createPresenter() {
        return new PersonalInfoPresenter(PersonalInfoDownActivity.this);
    }


    @Override
    public void singleClick(View view) {
        if (view.getId() == R.id.btn_apply_down) {
            // An invalid email is rejected with a toast before any time or verification check.
            String email = emailInput.getText().toString();
            if (!PhoneNumberValidator.isValidEmail(email)) {
                ToastUtil.showToast(this, getResources().getString(R.string.email_invalidate));
                return;
            }
            long lastDownTime = SharedPrefsHelper.open(mContext, "sp_name_down_per_info").getLong("sp_key_last_down_time", 0L);
            // 7*24*60*60 = 604800 seconds, compared against a value the presenter stores as
            // currentTimeMillis/1000, so both sides are in seconds. With the default 0 the check
            // passes. Last time 1,000,000 and now 1,500,000 gives 500,000, below 604800, so the
            // already-downloaded toast shows instead. Because of Math.abs, a stored time a week or
            // more ahead of the clock also passes.
            if (Math.abs(System.currentTimeMillis() / 1000 - lastDownTime) >= 7 * 24 * 60 * 60) { // 7天请求一次
                boolean isVerify = UserInfoHelper.getInstance().isRealNameVerified(this);
                if (isVerify) {
                    showEmailConfirmDialog(email);
                } else {
                    // Users who are not real-name verified are sent to the login flow with login
                    // source 0 instead of seeing the dialogs.
                    LoginRequest.Builder builder = new LoginRequest.Builder(mContext).setLoginFrom(0);
                    RouterServices.accountRouter.invokeLogin(builder.build());
                }
            } else {
                ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.personal_info_have_download));
            }
        } else if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
