/*
 * Builds and shows a one-button dialog with an optional message, and runs an optional callback
 * after the button dismisses it. Whether it can be cancelled depends on whether a callback is
 * given and on a preference flag that flips after the first use. Every dismissal is reported as an
 * analytics dialog event.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;

public class PayLoginDialog {
    public static void showLoginDialog(Context context, String message, Runnable runnable) {
         // A null dialog means the Activity was finishing or destroyed, so nothing is shown and
         // the callback never runs.
         Dialog dialog = createLoginDialog(context, message, runnable);
         if (dialog != null) {
             dialog.show();
         }
    }

    private static Dialog createLoginDialog(Context context, String message, Runnable callback){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pay_before_login_dialog, null);
        Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        // The context must be an Activity, or the cast throws ClassCastException. The view and
        // dialog are created before this check, and that work is discarded when null is returned.
        if(((Activity)context).isFinishing() || ((Activity)context).isDestroyed()){
            return null;
        }
        dialog.setContentView(dialogView);
        // 回调为空时弹框不可取消
        if ( callback == null) {
            dialog.setCancelable(false);
        }
        else {
            // The flag is read, defaulting to false, and then set to true. The first dialog shown
            // with a callback cannot be cancelled; later ones can, because the stored flag is now
            // true.
            dialog.setCancelable(SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                    .getBoolean("sp_key_bind_account_dialog_cancelable", false));
            SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                    .putBoolean("sp_key_bind_account_dialog_cancelable", true);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and wrapped height, centered on screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        TextView contentView = dialogView.findViewById(R.id.content);
        // A null or empty message leaves the layout's default text in place.
        if(!TextUtils.isEmpty(message)){
            contentView.setText(message);
        }

        TextView button = dialogView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The dialog is dismissed before the callback runs, and the dismiss listener still
                // reports the event on this path.
                dialog.dismiss();
                if(callback != null){
                    callback.run();
                }
            }
        });

        // Fires on every dismissal, whether by the button, back or an outside touch when
        // cancellable, and each one sends the same dialog report.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.dialog_name = "启动组合售卖会员权益到账通知";
                biEventDialogShow.current_page = "";
                biEventDialogShow.dialog_type = "";
                BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
            }
        });

        return dialog;
    }
}
