/*
 * Screen where a user applies to destroy their account: it shows the masked phone number and a
 * notice with a red highlight, collects a verification code, and sends the request through
 * AccountDestroyPresenter. The confirm action enters through MaskedPhone.onConfirm. checkAndSubmit
 * then runs the network, phone, code and checkbox checks in that order, and submit builds the JSON
 * body. The activity is the presenter's DialogListener: onShow ends with RESULT_OK, onSelect and
 * onSelectWithText show errors, and these three first close the loading dialog. onDialogAction
 * shows a confirmation dialog whose right button is supplied by the caller.
 */
package com.galtenor.user.account.ui.destroy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.binding.NetworkUtils;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.LoadingDialog;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.PositionSixVerifyCodeSender;
import com.galtenor.user.account.databinding.AccountActivityDestoryBinding;
import com.galtenor.user.account.presenter.destroy.AccountDestroyPresenter;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.ui.dialog.ContainerDialog;

public class ActivityAccountDestroy extends AppCompatActivity implements AccountCallbacks.DialogListener {
    private Context context;
    private AccountCallbacks.Presenter presenter;
    private AccountActivityDestoryBinding binding;
    private String phoneNumber;
    /**
     * Read from the key_rid extra, and 0 when the intent is missing; it is sent unchanged in the
     * request body.
     */
    private int rid;
    /**
     * Created lazily by showLoading and reused for later requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * Launches this screen for a result, so the caller sees RESULT_OK only after onShow runs. The
     * extra keys must match the ones read in onCreate.
     */
    public static void start(Activity activity, int requestCode, int rid, String phoneNumber) {
        Intent intent = new Intent(activity, ActivityAccountDestroy.class);
        intent.putExtra("key_rid", rid);
        intent.putExtra("key_phone_number", phoneNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The presenter is built with this activity, which implements the DialogListener callbacks
        // below.
        this.presenter = new AccountDestroyPresenter(this);
        binding = DataBindingUtil.setContentView(this, R.layout.account_activity_destory);
        Intent intent = getIntent();

        // Without an intent, rid stays 0 and phoneNumber stays null, and checkPhoneNumber then
        // stops any request.
        if (intent != null) {
            rid = intent.getIntExtra("key_rid", 0);
            phoneNumber = intent.getStringExtra("key_phone_number");
        }

        String str1 = getString(R.string.account_destroy_result_tip);
        String str2 = getString(R.string.account_destroy_result_tip_highLight);
        SpannableString spannable = new SpannableString(str1);
        int colorRed = Color.parseColor("#FF0000");
        ForegroundColorSpan fcs;
        fcs = new ForegroundColorSpan(colorRed);
        // Only the first occurrence of the highlight text is coloured. For example, with tip
        // "Read: data is lost" and highlight "data is lost", characters 6 to 18 turn red. If the
        // highlight is absent, the tip is shown plain.
        int indexOf = str1.indexOf(str2);
        if (indexOf != -1) {
            spannable.setSpan(fcs, indexOf, indexOf + str2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        binding.tvNotice.setText(spannable);

        // The view model's text is the destroy-phone string formatted with the masked number.
        // MaskedPhone also carries the confirm action.
        binding.setViewModel(new MaskedPhone().formatMaskedPhone(phoneNumber));
        // The code checker gets the full, unmasked number, not the masked display text.
        binding.codeChecker.setPhoneNum(phoneNumber);
        binding.codeChecker.setProcessor(new PositionSixVerifyCodeSender());

        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });
        // Only under the new theme are the confirm button background and top bar colour replaced;
        // otherwise the layout's defaults stay.
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(binding.confirmButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
            binding.topFrame.setBackgroundColor(context.getResources().getColor(R.color.account_new_main_color));
        }
    }



    /**
     * Success path: closes the loading dialog, reports RESULT_OK to the activity that used start,
     * and finishes.
     */
    @Override
    public void onShow() {
        dismissLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSelect(int ret) {
        dismissLoading();
        if (ret == 0) {
            Toast.makeText(this, R.string.account_server_exception, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.account_server_exception) + ret, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelectWithText(int ret, String msg) {
        dismissLoading();
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.account_server_exception) + ret, Toast.LENGTH_SHORT).show();
        }
    }


    // 弹出一个框，告诉用户注销之后的一些影响
    @Override
    public void onDialogAction(final ContainerDialog.OnButtonClickListener rightListener) {
        String title = getResources().getString(R.string.account_dialog_title_v3);
        String message = getResources().getString(R.string.account_apply_for_destroy_detail);
        String right = getString(R.string.account_confirm);
        String left = getString(R.string.account_cancel);
        // Back and outside touches cannot cancel the dialog, so the user must pick a button.
        // ContainerDialog never dismisses itself on a click, so the caller's right listener
        // decides whether to close it. The left listener closes both the dialog and the loading
        // dialog.
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setTitle(title)
                .setMessage(message)
                .setGravity(Gravity.CENTER)
                .setLeftText(left)
                .setRightText(right)
                .setBorderHidden(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                        dismissLoading();
                    }
                })
                .setRightListener(rightListener);
        ContainerDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "showPropertyDialog");
    }


    /**
     * Inner class so that onConfirm can reach the activity's checkAndSubmit, which is called from
     * nowhere else in this class.
     */
    public class MaskedPhone {
        private String maskedPhone;

        public String getMaskedPhone() {
            return maskedPhone;
        }

        /**
         * Returns this so the result can go straight into setViewModel.
         */
        MaskedPhone formatMaskedPhone(String phoneNumber) {
            maskedPhone = String.format(getResources().getString(R.string.account_destroy_phone_number), maskPhone(phoneNumber));
            return this;
        }

        /**
         * Masks the middle four digits of every run of 11 digits: 12345678901 becomes 123****8901.
         * A number with no such run is shown unchanged.
         */
        private String maskPhone(String phoneNum) {
            return phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }

        public void onConfirm() {
            checkAndSubmit();
        }
    }

    /**
     * Stops at the first failing check, each of which has already shown its own toast. The
     * agreement checkbox is checked last, just before submit.
     */
    private void checkAndSubmit() {
        if (!checkNetwork()) {
            return;
        }
        if (!checkPhoneNumber()){
            return;
        }

        if (!checkVerifyCode(binding.codeChecker)) {
            return;
        }

        if (!binding.checkBox.isChecked()) {
            Toast.makeText(this, R.string.account_destroy_need_check, Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }


    /**
     * Sends rid, the full phone number as username and the entered code as one JSON string, after
     * the loading dialog is prepared.
     */
    private void submit() {
        showLoading();
        String verifyCode = binding.codeChecker.getVerifyCode();
        String jsonParams = new RequestParamGenerator(this)
                .putRid(rid)
                .putParam("username", phoneNumber)
                .putParam("verifyCode", verifyCode).toJsonString();
        presenter.onAction(context,jsonParams);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(getString(R.string.account_please_wait_a_moment));
    }

    /**
     * Every resource lookup in this activity, including the masked-phone format and the dialog
     * texts, goes through ResourceUtil2.wrapResources.
     */
    @Override
    public Resources getResources() {
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    /**
     * Does nothing when no loading dialog exists or it is not showing, so each callback can call
     * it unconditionally.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 校验验证码是否已经获取、满足约束等...
     *
     * @return 若已经满足约束返回true
     */
    private boolean checkVerifyCode(VerifyCodeChecker checker) {
        // Only status 99 passes. Statuses 1 to 5 each show their own message, and any other value
        // fails without a message.
        int verifyCodeStatus = checker.getVerifyCodeStatus();
        switch (verifyCodeStatus) {
            case 1:
                Toast.makeText(this, R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(this, R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                return false;
            case 3:
                Toast.makeText(this, R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(this, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(this, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                return false;
            case 99:
                return true;
        }
        return false;
    }


    /**
     * 校验当前账号合法性
     * 约束：1.是否为空 2.当前的账号格式是否正确
     */
    private boolean checkPhoneNumber() {
        // Empty covers both null and ""; format is then checked by PhoneNumberValidator.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PhoneNumberValidator.isValid(phoneNumber)) {
            Toast.makeText(this, R.string.account_user_account_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 校验当前网络是否可用
     *
     * @return 若当前网络可用返回true
     */
    private boolean checkNetwork() {
        // Checked before everything else, so while offline the user sees only this message.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


}
