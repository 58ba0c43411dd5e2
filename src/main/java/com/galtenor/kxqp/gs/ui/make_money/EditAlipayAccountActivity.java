/*
 * Edits the withdrawal account and holder name: the save button stays disabled and dimmed until
 * both trimmed fields are non-empty, and saving checks that the account is an email or phone
 * number before storing both values encrypted in the USERINFO preferences and closing. Clicks
 * reach onClick through the tags findViewByName hands out in initId's call order.
 */
package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * 设置支付宝
 */
public class EditAlipayAccountActivity extends DeepBaseActivity {
    private EditText alipayAccountInput, nameInput;
    private Button saveButton;

    @Override
    public String getLayoutName() {
        return "activity_edit_alipay_account";
    }

    @Override
    protected void initId() {
        // Lookup order fixes the tags: back gets 0, btn_save 1, the two inputs 2 and 3, the title
        // 4; onClick relies on this, so reordering these calls changes which tag means what.
        findViewByName("back").setOnClickListener(this);
        saveButton = (Button) findViewByName("btn_save");
        alipayAccountInput = (EditText) findViewByName("et_alipay_account");
        nameInput = (EditText) findViewByName("et_name");

        saveButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewByName("tv_title");
        titleText.setText(ResourceUtil2.getString(mContext, "change_alipay_account_title"));

        // Starts disabled because both fields begin empty; the watcher below enables it once both
        // hold text.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.3f);

        StringUtils.SimpleTextWatcher watcher = new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share one watcher, so any edit re-checks both; an account of only
                // spaces trims to empty and keeps the button disabled at 0.3 alpha even with a
                // name entered.
                if (!StringUtils.isEmpty(alipayAccountInput.getText().toString().trim())
                        && !StringUtils.isEmpty(nameInput.getText().toString().trim())) {
                    saveButton.setEnabled(true);
                    saveButton.setAlpha(1f);
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.3f);
                }
            }
        };

        alipayAccountInput.addTextChangedListener(watcher);
        nameInput.addTextChangedListener(watcher);

        if (ThemeColors.isNewStoreTheme(this)) {
            // findId looks up without setting tags, so these views don't shift the sequential tags
            // above.
            View statusbar = findId("statusbar");
            View titlebar = findId("layout_title_bar");
            if (statusbar != null) statusbar.setBackgroundColor(ThemeColors.themeColor);
            if (titlebar != null) titlebar.setBackgroundColor(ThemeColors.themeColor);
            ThemeColors.setButtonBackground(saveButton, ResourceUtil2.getDrawable(mContext, "bg_withdraw_btn_new_store"));
        }
    }

    @Override
    public void onClick(int tag) {
        // 0 is the back view and 1 the save button, matching the order of findViewByName calls in
        // initId.
        switch (tag) {
            case 0: {
                hideInputkeyBoard(nameInput);
                finish();
                break;
            }
            case 1: {
                saveAccount();
            }
        }
    }

    private void saveAccount() {
        hideInputkeyBoard(nameInput);
        String account = alipayAccountInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        //判断输入的支付宝账号是否符合邮箱和手机号的格式
        boolean emailMath = PhoneNumberValidator.isValidEmail(account);
        // The account passes if either check succeeds; the phone check runs only when the email
        // check fails, and a failing account shows an error and saves nothing.
        if (!emailMath) {
            boolean mobileMath = PhoneNumberValidator.isValidPhoneNumber(account);
            if (!mobileMath) {
                ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "alipay_account_error"));
                return;
            }
        }
        // From API 11 on, MODE_MULTI_PROCESS lets other processes reading these preferences see
        // the new values; older versions use MODE_PRIVATE.
        SharedPreferences settings = mContext.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Stored encrypted under withdraw_account and withdraw_name, re-reading and trimming the
        // fields instead of reusing the local account and name.
        UserInfoHelper.getInstance().putEncryptedString(settings, "withdraw_account", alipayAccountInput.getText().toString().trim());
        UserInfoHelper.getInstance().putEncryptedString(settings, "withdraw_name", nameInput.getText().toString().trim());

        ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "save_success"));
        // Reached only after a valid account is saved, so a rejected account leaves the screen
        // open for correction.
        finish();
    }
}
