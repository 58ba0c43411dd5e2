/*
 * Shows a fixed-width dialog that asks the user to accept subscription message permission. A
 * checkbox in it enables or disables the confirm button, and each change of the checkbox is
 * written to the "sp_subscribe_never_remind" preferences. Confirm either starts a login flow
 * chosen by the app's entrance_from value or, for a logged-in user, sends a subscribe request
 * through SubscribeInterceptor. The second button opens a new SubscribeDialog. Both buttons share
 * one click handler that tells them apart by the view tags set in onCreate, so setLoginMessage
 * must be called before the user taps confirm if it is to change the login type and the subscribe
 * flag.
 */
package com.galtenor.kxqp.bitmap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @des 预约信息权限管理对话框
 **/
public class SubscribeMessagePermissionDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private GaltenorAppInfo mAppInfo;
    private SubscribeDialog mSubscribeDialog;
    private SubscribeDialog mWechatSubcribeDialog;
    /**
     * Optional and read only when confirm is tapped: it picks the login type for entrance 2 and
     * the last requestSubscribe argument for a logged-in user.
     */
    private String mLoginMessage;

    TextView ensureTv;

    /**
     * Holds 1 while the checkbox is checked and 0 otherwise; it is written to preferences on each
     * change and again on confirm.
     */
    private int isRemind;


    public SubscribeMessagePermissionDialog(Context context, GaltenorAppInfo appInfo) {
        super(context, R.style.theme_dialog_no_title2);
        mContext = context;
        mAppInfo = appInfo;
    }

    public SubscribeMessagePermissionDialog(Context context, int themeResId, GaltenorAppInfo appInfo) {
        super(context, themeResId);
        mContext = context;
        mAppInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_permission_subscribe);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A width of 289.5 dp is converted to pixels for the current screen density, and the
        // height follows the content.
        params.width = DensityUtil.dip2px(mContext, 289.5f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        ensureTv = findViewById(R.id.tv_ensure);
        // Tags 1 and 2 are parsed back to ints in onClick to tell the confirm and second buttons
        // apart.
        ensureTv.setTag(1);
        ensureTv.setOnClickListener(this);
        TextView changeTv = findViewById(R.id.tv_to_wx);
        changeTv.setTag(2);
        changeTv.setOnClickListener(this);
        String content = mContext.getString(R.string.subscribe_message_permission_dialog_content);
        SpannableString spannableString = new SpannableString(content);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Bolds the characters at offsets 23 and 24 of the localized text; setSpan throws if the
        // string is shorter than 25 characters, so every translation of it must be at least that
        // long.
        spannableString.setSpan(styleSpan, 23, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(spannableString);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_message_permission);
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once with apply, so the choice is kept even if the dialog is closed
                // without confirming.
                isRemind = isChecked ? 1 : 0;
                SharedPrefsHelper.getInstance(mContext, "sp_subscribe_never_remind").applyInt("sp_key_subscribe_agree_message_permission", isRemind);
                if (!isChecked) {
                    ThemeColors.setBackground(ensureTv, ResourceUtil2.getDrawable(mContext, "bg_new_style_btn_disable"));
                    ensureTv.setEnabled(false);
                } else {
                    ThemeColors.setBackground(ensureTv, ResourceUtil2.getDrawable(mContext, "btn_modify_gacc_now"));
                    ensureTv.setEnabled(true);
                }
            }
        });

        findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // Repeats the listener's enable/disable logic because setChecked(true) ran before the
        // listener was attached and so did not trigger it.
        if (!checkBox.isChecked()) {
            ThemeColors.setBackground(ensureTv, ResourceUtil2.getDrawable(mContext, "bg_new_style_btn_disable"));
            ensureTv.setEnabled(false);
        } else {
            ThemeColors.setBackground(ensureTv, ResourceUtil2.getDrawable(mContext, "btn_modify_gacc_now"));
            ensureTv.setEnabled(true);
        }
        isRemind = checkBox.isChecked() ? 1 : 0;
    }

    public void setLoginMessage(String message) {
        mLoginMessage = message;
    }

    @Override
    public void onClick(View v) {
        // The tag's string form is parsed as an int; a tag other than 1 or 2 matches no case and
        // the click does nothing.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 1:
                if (!UserInfoHelper.getInstance().getLoginStatus(mContext)) {
                    // Not logged in: entrance 2 posts a LoginEvent on RxBus, entrance 3 opens
                    // login with request code 10003 only when the context is an Activity, and any
                    // other entrance calls the plain login route.
                    if (2 == mAppInfo.entrance_from) {
                        String loginType;
                        if (!TextUtils.isEmpty(mLoginMessage)) {
                            loginType = mLoginMessage;
                        } else {
                            loginType = "login_op_message_from_ranking";
                        }
                        RxBus.getInstance().post(new SubscribeInterceptor.LoginEvent(mAppInfo, loginType));
                    } else if (3 == mAppInfo.entrance_from) {
                        if (mContext instanceof Activity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "login_op_message_from_detail");
                            RouterServices.accountRouter.invokeLoginWithBundle((Activity) mContext, 10003, bundle);
                        }
                    } else {
                        RouterServices.accountRouter.invokeLogin(mContext);
                    }
                } else {
                    // Created on the first logged-in confirm and reused on later ones.
                    if (mSubscribeDialog == null) {
                        mSubscribeDialog = new SubscribeDialog(mContext, mAppInfo);
                    }
                    // Example: a message of "login_gp_for_op_subscribe" passes 0, while null or
                    // any other message passes 1.
                    if ("login_gp_for_op_subscribe".equals(mLoginMessage)) {
                        SubscribeInterceptor.requestSubscribe(mContext, mAppInfo, mSubscribeDialog, 0);
                    } else {
                        SubscribeInterceptor.requestSubscribe(mContext, mAppInfo, mSubscribeDialog, 1);
                    }
                }
                // Reached on both the login and subscribe paths, so every confirm closes the
                // dialog and saves the checkbox state.
                dismiss();
                SharedPrefsHelper.getInstance(mContext, "sp_subscribe_never_remind").applyInt("sp_key_subscribe_agree_message_permission", isRemind);
                break;
            case 2:
                bindWeChat();
                dismiss();
                break;
        }
    }

    private void bindWeChat() {
        // A new SubscribeDialog is built on each tap and replaces the previous reference.
        mWechatSubcribeDialog = new SubscribeDialog(mContext, mAppInfo);
        mWechatSubcribeDialog.show();
    }
}
