/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists four requirements: the
 * SMS, location and phone-state permissions and the vendor verification-code protection switch. A
 * requirement that is already met gets a tick, and initViews hides its row. initViews builds the
 * rows once. refreshView re-reads the permission and setting state each time the window regains
 * focus, so the ticks update after the user returns from the permission prompt or the SMS app. The
 * grant button's integer tag picks the branch in onClick. Tag 1 requests missing permissions, or
 * opens the SMS screen once all are held, and tag 2 opens the SMS screen directly.
 */
package com.galtenor.kxqp.gs.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.permissions.core.PermissionRequest;
import com.galtenor.kxqp.background_resident.SmsPermissionUtil;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.base.BaseNoTitleDialog;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 短信权限requestDialog
 */
public class SmsPermissionDialog extends BaseNoTitleDialog implements View.OnClickListener {

    public ImageView smsStatusView;
    /**
     * When this is still true at the next focus refresh, the grant button switches to tag 2 and
     * the continue label. onWindowFocusChanged clears it right after that refresh, so one set
     * affects only one refresh.
     */
    public boolean smsPermissionVisited = false;
    /**
     * Starts true and is cleared before the user is sent to the SMS screen. It is also cleared on
     * the account screen after a permission request while protection is not on.
     */
    public boolean dismissEnabled = true;
    private ImageView locationStatusView;
    private ImageView phoneStatusView;
    private Button grantButton;
    public ImageView verifyCodeStatusView;

    public SmsPermissionDialog(Context context) {
        super(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus matters, so losing focus to the permission prompt changes nothing. On
        // return the views are redrawn before the flag is cleared, so refreshView still sees the
        // flag's value.
        if (hasFocus) {
            refreshView();
            smsPermissionVisited = false;
        }
    }

    /**
     * The null checks let this run before initViews has bound the views. For verification-code
     * protection, "satisfied" means the status read as exactly 0. The button reads continue only
     * when SMS and location are both granted, and phone state plays no part in that label.
     */
    public void refreshView() {
        LogUtil2.e("SmsPermissionDialog", "refreshView isSMSPermissionVisited = " + smsPermissionVisited);
        if (smsStatusView != null) {
            smsStatusView.setImageResource(hasReadSmsPermission(context) ? R.drawable.checkbox_select : R.drawable.btn_clear);
        }
        if (verifyCodeStatusView != null) {
            int verifyCodeProtectStatus = getVerifyCodeProtectStatus(context);
            verifyCodeStatusView.setImageResource(verifyCodeProtectStatus == 0 ? R.drawable.checkbox_select : R.drawable.btn_clear);
        }
        if (locationStatusView != null) {
            locationStatusView.setImageResource(hasLocationPermission(context) ? R.drawable.checkbox_select : R.drawable.btn_clear);
        }
        if (phoneStatusView != null) {
            phoneStatusView.setImageResource(hasPhoneStatePermission(context) ? R.drawable.checkbox_select : R.drawable.btn_clear);
        }
        if (grantButton != null) {
            boolean hasAllPermission = hasReadSmsPermission(context)
                    && hasLocationPermission(context);
            grantButton.setText(hasAllPermission
                    ? R.string.state_continue
                    : R.string.setting);
            // tag 1: request permissions, tag 2: jump to verify code protection settings
            if (!smsPermissionVisited) {
                grantButton.setOnClickListener(this);
                grantButton.setTag(1);
            } else {
                // This branch overrides the label chosen above: after a visit the button always
                // reads continue and routes to the SMS screen.
                grantButton.setOnClickListener(this);
                grantButton.setText(R.string.state_continue);
                grantButton.setTag(2);
            }
        }
    }

    /**
     * Builds an ACTION_MAIN intent with the SMS content MIME type. NEW_TASK lets it start from any
     * context. A failure to start is only logged, and the remaining steps still run. It then
     * records in prefs that the user went to these settings and when, starts the brand-specific
     * guide, and dismisses the dialog.
     */
    private void jumpToVerifyCodeSettings() {
        dismissEnabled = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag and a millisecond timestamp go into the same prefs file under the same file
        // name, so they can be read back together.
        SharedPrefsHelper.open(context, "sp_key_back_from_verify_code_protect_settings")
                .putBoolean2("sp_key_back_from_verify_code_protect_settings", true);
        SharedPrefsHelper.open(context, "sp_key_back_from_verify_code_protect_settings")
                .putLong3("sp_key_time_go_verify_code_protect_settings", System.currentTimeMillis());
        SmsPermissionUtil.launchSmsGuide("steps_to_turn_off_verify_code_protect", context);
        dismiss();
    }

    /**
     * Binds each status icon, then hides every requirement row and its divider once that
     * requirement is met, so a fresh dialog shows only what is still missing. The button always
     * starts on tag 1, whatever the state.
     */
    @Override
    protected void initViews() {
        smsStatusView = (ImageView) findViewById(R.id.sms_iv_status);
        verifyCodeStatusView = (ImageView) findViewById(R.id.verify_code_protect_iv_status);
        smsStatusView.setImageResource(hasReadSmsPermission(context)
                ? R.drawable.checkbox_select
                : R.drawable.btn_clear);
        verifyCodeStatusView.setImageResource(getVerifyCodeProtectStatus(context) == 0
                ? R.drawable.checkbox_select
                : R.drawable.btn_clear);
        grantButton = (Button) findViewById(R.id.permission_grant_button);
        // The label here depends only on the protection status. Status 0 gives the settings label,
        // and any other value (1, or -1 when the read fails) gives continue. refreshView later
        // picks the label from permission state instead.
        grantButton.setText(getVerifyCodeProtectStatus(context) == 0
                ? R.string.setting
                : R.string.state_continue);
        grantButton.setOnClickListener(this);
        grantButton.setTag(1);

        final CheckBox cbNotShow = (CheckBox) findViewById(R.id.cb_noToast);
        cbNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                // The "do not show again" choice is written on every toggle to the shared
                // global_config prefs. Its key is the package name plus a fixed suffix, so each
                // package keeps its own value.
                SharedPrefsHelper.open(context, "global_config").putBoolean2(context.getPackageName() + "_login_google_show_smsDialog_not_notice", isChecked);
            }
        });
        locationStatusView = (ImageView) findViewById(R.id.position_permission_status);
        locationStatusView.setImageResource(hasLocationPermission(context)
                ? R.drawable.checkbox_select
                : R.drawable.btn_clear);
        phoneStatusView = (ImageView) findViewById(R.id.phone_iv_status);
        phoneStatusView.setImageResource(hasPhoneStatePermission(context)
                ? R.drawable.checkbox_select
                : R.drawable.btn_clear);
        RelativeLayout phonePermissionLayout = (RelativeLayout) findViewById(R.id.phone_permission_layout);
        View lineView1 = findViewById(R.id.divided_line_phone);
        if (hasPhoneStatePermission(context)) {
            phonePermissionLayout.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
        } else {
            phonePermissionLayout.setVisibility(View.VISIBLE);
            lineView1.setVisibility(View.VISIBLE);
        }

        RelativeLayout verifyCodeProtectLayout = (RelativeLayout) findViewById(R.id.verify_code_protect_layout);
        View lineView2 = findViewById(R.id.divided_line2);
        // Only status 0 hides this row, so both 1 and -1 (unreadable) keep it visible.
        if (getVerifyCodeProtectStatus(context) == 0) {//off
            verifyCodeProtectLayout.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
        } else {
            verifyCodeProtectLayout.setVisibility(View.VISIBLE);
            lineView2.setVisibility(View.VISIBLE);
        }

        RelativeLayout positionPermissionLayout = (RelativeLayout) findViewById(R.id.location_permission_layout);
        View lineView3 = findViewById(R.id.divided_line3);
        if (hasLocationPermission(context)) {
            positionPermissionLayout.setVisibility(View.GONE);
            lineView3.setVisibility(View.GONE);
        } else {
            positionPermissionLayout.setVisibility(View.VISIBLE);
            lineView3.setVisibility(View.VISIBLE);
        }

        RelativeLayout smsPermissionLayout = (RelativeLayout) findViewById(R.id.sms_permission_layout);
        View lineView4 = findViewById(R.id.divided_line1);
        if (hasReadSmsPermission(context)) {
            smsPermissionLayout.setVisibility(View.GONE);
            lineView4.setVisibility(View.GONE);
        } else {
            smsPermissionLayout.setVisibility(View.VISIBLE);
            lineView4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each helper checks a single runtime permission, so the location check covers fine location
     * only.
     */
    private static boolean hasReadSmsPermission(Context context) {
        return PermissionRequest.hasPermissions(context, Manifest.permission.READ_SMS);
    }

    private static boolean hasLocationPermission(Context context) {
        return PermissionRequest.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return PermissionRequest.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Reads the vendor protection flag from Settings.System under a brand-specific key. Any brand
     * not listed returns 0 and is treated as protection off. The result is -1 when getInt throws,
     * as it does without a default when the key is absent, or when the brand is null and the
     * string switch throws. Callers test for 0 or 1, so -1 counts as neither.
     */
    public static int getVerifyCodeProtectStatus(Context context) {
        int status = -1;
        try {
            switch (DeviceBrand.getDeviceBrand(context)) {
                case "huawei":
                    status = Settings.System.getInt(context.getContentResolver(), "verifition_sms_protect_enable");
                    break;
                case "vivo":
                    status = Settings.System.getInt(context.getContentResolver(), "verify_code_protected_enable");
                    break;
                case "oppo":
                    status = Settings.System.getInt(context.getContentResolver(), "pref_key_forbid_read_verification_code");
                    break;
                default:
                    status = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.e("SmsPermissionDialog", "verifyCodeProtectStatus status = " + status + ", SMS_PERMISSION_NEEDED = true");
        return status;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sms_popupwindow_layout;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click filter, so taps that are suppressed are still
        // reported to the tracker.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // Below Android 6.0, or when the app targets a lower level, runtime permissions do not
        // apply and the click does nothing. The same happens when the context is not an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        // Every path that attaches this listener also sets an Integer tag, so the unboxing gets a
        // value.
        int tag = (int) v.getTag();
        LogUtil2.e("SmsPermissionDialog", "onClick tag = " + tag);
        switch (tag) {
            case 1:
                // On tag 1 with all three permissions held, the SMS screen opens only when
                // protection reads exactly 1. A status of 0 or -1 only logs.
                if (hasReadSmsPermission(context)
                        && hasLocationPermission(context)
                        && hasPhoneStatePermission(context)) {
                    if (getVerifyCodeProtectStatus(context) == 1) {
                        jumpToVerifyCodeSettings();
                    } else {
                        LogUtil2.e("SmsPermissionDialog", "onClick REQUEST_SMS_PERMISSION  none");
                    }
                } else {
                    // The callback retries adding the account whether the request is granted or
                    // denied, so the account flow continues either way.
                    PermissionHelper.requestSmsPermissions(context, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            GoogleAccountViewWrapper.getInstance().retryAddAccount();
                        }

                        @Override
                        public void onDenied() {
                            GoogleAccountViewWrapper.getInstance().retryAddAccount();
                        }
                    });

                    // On the account screen, when protection is not on (0 or -1), this keeps the
                    // dialog from being dismissed. It also sets the same back-from-settings flag
                    // that jumpToVerifyCodeSettings writes, but without the timestamp.
                    if (context instanceof GAccountActivity) {
                        if (getVerifyCodeProtectStatus(context) != 1) {
                            dismissEnabled = false;
                            SharedPrefsHelper.open(context, "sp_key_back_from_verify_code_protect_settings")
                                    .putBoolean2("sp_key_back_from_verify_code_protect_settings", true);
                        }
                    }

                }
                break;
            case 2:
                // Tag 2 re-reads the status at click time rather than relying on the last refresh.
                // Only exactly 1 leads to the SMS screen.
                if (getVerifyCodeProtectStatus(context) == 1) {
                    jumpToVerifyCodeSettings();
                } else {
                    LogUtil2.e("SmsPermissionDialog", "onClick JUMP_TO_VERIFY_CODE_PROTECT  none");
                }
                break;
            default:
                LogUtil2.e("SmsPermissionDialog", "onClick invalid = " + tag);
                break;
        }
    }

    /**
     * Together with the three overrides below, the dialog is full width and as tall as its
     * content, anchored to the bottom with the named animation style.
     */
    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public String getAnimName() {
        return "main_menu_animstyle";
    }
}
