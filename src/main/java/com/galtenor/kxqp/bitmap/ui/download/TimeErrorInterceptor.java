/*
 * Shows a dialog about the device time that either opens the system date settings or lets the
 * download go on. The dialog is built on the first run and kept in a field; later runs only show
 * it again if it is hidden, so its listeners and texts are set once per instance. The negative
 * button runs the fallback, while the positive button only starts the settings screen and does not
 * continue the chain.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.CompoundButton;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class TimeErrorInterceptor implements Runnable {

    private Runnable fallback;
    private Context context;
    private RegionSelectDialog dialog;

    public TimeErrorInterceptor(Context context, Runnable fallback) {
        this.fallback = fallback;
        this.context = context;
    }

    @Override
    public void run() {
        showTimeErrorDialog();
    }

    /**
     * 显示时间错误对话框
     */
    private void showTimeErrorDialog() {
        if (dialog == null) {
            dialog = new RegionSelectDialog(context, R.style.theme_dialog_no_title2, "time_error_dialog");
            dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    // Checking the box stores true and unchecking stores false, written again on
                    // every toggle.
                    SharedPrefsHelper.open(context, "global_config")
                            .putBoolean2("sp_disable_time_error_not_notice", isChecked);
                }
            });
            dialog.setWidth(300);
            dialog.setDefaultHeight(227);
            dialog.setCallback(new BaseDialog.DialogCallback() {
                @Override
                public void onPositive(int what, Message msg, int position) {
                    // ACTION_DATE_SETTINGS opens the system date and time screen; this callback
                    // neither dismisses the dialog nor runs the fallback.
                    Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                    context.startActivity(intent);
                }

                @Override
                public void onNegative(int what, Message msg, int position) {
                    if (fallback != null) {
                        fallback.run();
                    }
                }
            });
            String confirmText = context.getResources().getString(R.string.go_setting);
            String cancelText =  context.getResources().getString(R.string.no_check);
            String title = context.getResources().getString(R.string.title);
            String message = context.getResources().getString(R.string.content_device_time_check_sync);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setSubText(title);
            dialog.setMessage(message);
            dialog.updateDownloadButtons(true, confirmText, cancelText);
        } else {
            // Reusing the stored instance keeps repeated runs from stacking new dialogs, and the
            // isShowing check stops a visible dialog from being shown twice.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
