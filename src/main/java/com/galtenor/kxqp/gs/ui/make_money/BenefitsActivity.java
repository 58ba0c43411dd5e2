package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * My benefits: the Alipay account that earnings are withdrawn to, and the way to set it.
 */
public class BenefitsActivity extends DeepBaseActivity {
    private TextView accountText;

    @Override
    public String getLayoutName() {
        return "activity_benefits";
    }

    @Override
    protected void initId() {
        // Lookup order fixes the click tags: back is 0, btn_edit_alipay_account 1.
        findViewByName("back").setOnClickListener(this);
        findViewByName("btn_edit_alipay_account").setOnClickListener(this);
        TextView titleText = (TextView) findId("tv_title");
        titleText.setText(ResourceUtil2.getString(mContext, "my_benefits"));
        accountText = (TextView) findId("tv_alipay_account");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read each time, so an account saved in EditAlipayAccountActivity shows on return.
        SharedPreferences settings = mContext.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        String account = UserInfoHelper.getInstance().getDecryptedString(settings, "withdraw_account");
        accountText.setText(TextUtils.isEmpty(account)
                ? ResourceUtil2.getString(mContext, "alipay_account_not_set") : account);
    }

    @Override
    public void onClick(int tag) {
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                startActivity(EditAlipayAccountActivity.class);
                break;
        }
    }
}
