/*
 * Warns before downloading over mobile data. run checks a stored preference and the network state,
 * then either shows a confirm dialog or runs the fallback directly. Confirming dismisses the
 * dialog, notifies the optional listener and then runs the fallback; cancelling only notifies the
 * listener, so the chain stops. The dialog's checkbox writes the same preference that run reads,
 * and setListener must be called before a button is pressed for the listener to hear about it.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class DataFlowInterceptor implements Runnable{

    protected Context context;
    protected Runnable fallback;
    private DataFlowListener listener;

    public DataFlowInterceptor(Context context, Runnable fallback) {
        this.context = context;
        this.fallback = fallback;
    }

    private void showNoticeDialog() {
        final String cancelText = ResourceUtil2.getString(context, "exit_dialog_no");
        final String confirmText = ResourceUtil2.getString(context, "exit_dialog_yes");
        final String message = ResourceUtil2.getString(context, "data_flow_download_motice");
        Dialog dialog = DialogUtil2.createDialog(context, message, false, cancelText, confirmText
                , new DialogUtil2.ConfirmCallback() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        if (fallback != null) {
                            fallback.run();
                        }
                    }
                }, true,
                new DialogUtil2.OnCheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        // Stores the inverse of the box: checking it saves false, so the next run
                        // sees isValid as false and skips the dialog, while unchecking brings the
                        // prompt back.
                        SharedPrefsHelper.open(context, "sp_total_info")
                                .putBoolean2("sp_key_data_flow_download_notice", !isChecked);
                    }
                });

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void run() {
        boolean isValid = SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean("sp_key_data_flow_download_notice", true);
        boolean isDataFlow = NetworkStateUtils.isMobileConnected(context);
        boolean isWifi = NetworkStateUtils.isWifiConnected(context);
        // The prompt shows only when Wi-Fi is down, mobile data is up and the preference is still
        // true, which is its default when never written; any other case continues at once.
        if (!isWifi && isDataFlow && isValid) {
            showNoticeDialog();
        } else {
            if (fallback != null) {
                fallback.run();
            }
        }
    }

    public void setListener(DataFlowListener listener) {
        this.listener = listener;
    }

    public interface DataFlowListener {
        void onCancel();
        void onConfirm();
    }
}
