/*
 * Shows permission prompts as two popup windows over an Activity's decor view. The first is an
 * intro banner at the top that names and describes a permission. The second is a full-screen
 * dialog with granted and denied buttons, whose choice is reported through a PermissionCallback.
 * Each popup is built on first use and then reused, with only its texts and button listeners
 * refreshed on each call. release dismisses whichever popups are showing, and each button calls it
 * before firing its callback.
 */
package com.tencent.qcloud.tuicore.floating;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.permissions.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.permissions.core.PermissionPrompt;
import com.mibelor.permissions.core.SinglePermission;

public class FloatingDisplayStrategy implements PermissionPrompt {
    /**
     * Built on the first showIntro, using that call's Activity, and kept for later calls; it is
     * never reset to null.
     */
    private PopupWindow mIntroPopup;
    private PopupWindow mSettingPopup;

    @Override
    public void showIntro(Activity activity, SinglePermission permission) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the first call builds the popup. Later calls, even for another Activity, reuse it
        // and only rewrite its texts.
        if (mIntroPopup == null) {
            View content = ResourcesHelper.getLayout(activity, "floating_zm_permission_description_popup", decor, false);
            mIntroPopup = new PopupWindow(activity);
            mIntroPopup.setContentView(content);
            mIntroPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mIntroPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mIntroPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            // The fully transparent drawable leaves only the inflated content visible. Together
            // with outside touch being enabled, a tap elsewhere can close the banner.
            mIntroPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mIntroPopup.setTouchable(true);
            mIntroPopup.setOutsideTouchable(true);
        }
        View content = mIntroPopup.getContentView();
        TextView tvName = content.findViewById(R.id.tv_permission_name);
        TextView tvDesc = content.findViewById(R.id.tv_permission_desc);
        tvName.setText(ResourcesHelper.getString(activity, R.string.zm_permission_intro_name, ResourcesHelper.getAppName(activity), permission.name));
        tvDesc.setText(permission.desc);
        // Gravity.TOP with zero offsets pins the banner to the top edge of the decor view's
        // window.
        mIntroPopup.showAtLocation(decor, Gravity.TOP, 0, 0);
    }

    @Override
    public void showGoSetting(Activity activity, SinglePermission permission, PermissionCallback callback) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (mSettingPopup == null) {
            View content = ResourcesHelper.getLayout(activity, "floating_zm_permission_setting_popup", decor, false);
            mSettingPopup = new PopupWindow(activity);
            mSettingPopup.setContentView(content);
            mSettingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Unlike the intro banner, this popup fills the window and ignores outside touches, so
            // it stays up until a button is pressed or release is called.
            mSettingPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mSettingPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            mSettingPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mSettingPopup.setTouchable(true);
            mSettingPopup.setOutsideTouchable(false);
            // With clipping off, the popup is not kept within the screen area, so its full-size
            // content can cover the whole window.
            mSettingPopup.setClippingEnabled(false);
            // A low-alpha black fill over the full-screen content dims the Activity behind the
            // dialog card.
            content.setBackgroundColor(0x1A000000);
            content.findViewById(R.id.zm_permission_setting_content).setBackground(ResourcesHelper.getDrawable(activity, R.drawable.permission_bg_setting_popup));
            content.findViewById(R.id.tv_permission_granted).setBackground(ResourcesHelper.getDrawable(activity, R.drawable.permission_bg_setting_granted_btn));
            content.findViewById(R.id.tv_permission_denied).setBackground(ResourcesHelper.getDrawable(activity, R.drawable.permission_bg_setting_denied_btn));
        }

        View content = mSettingPopup.getContentView();
        TextView tvName = content.findViewById(R.id.tv_permission_name);
        TextView tvDesc = content.findViewById(R.id.tv_permission_desc);
        tvName.setText(ResourcesHelper.getString(activity, R.string.zm_permission_setting_name, ResourcesHelper.getAppName(activity), permission.name));
        tvDesc.setText(ResourcesHelper.getString(activity, R.string.zm_permission_setting_desc, permission.name));
        // Listeners are set on every call, not only at creation, so a click always reaches the
        // callback of the latest call. release runs first, so the dialog is already dismissed when
        // onGranted or onDenied runs.
        content.findViewById(R.id.tv_permission_granted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                release();
                callback.onGranted();
            }
        });
        content.findViewById(R.id.tv_permission_denied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                release();
                callback.onDenied();
            }
        });
        mSettingPopup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void release() {
        // The null and isShowing checks make release do nothing for a popup that was never built
        // or is already dismissed. Both instances are kept for reuse.
        if (mIntroPopup != null && mIntroPopup.isShowing()) {
            mIntroPopup.dismiss();
        }
        if (mSettingPopup != null && mSettingPopup.isShowing()) {
            mSettingPopup.dismiss();
        }
    }
}
