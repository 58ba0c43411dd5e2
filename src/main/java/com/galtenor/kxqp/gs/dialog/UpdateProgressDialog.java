/*
 * Shows the download progress of one package's update in a dialog fragment driven by local
 * broadcasts. newInstance puts the package name into the arguments. onActivityReady reads it,
 * shows the stored update size and registers progressReceiver, which onDestroy unregisters. The
 * receiver fills the progress bar from progress broadcasts and, on state broadcasts, either
 * changes the title or closes the dialog. needDismiss ties the receiver, onResume and onDismiss
 * together: it is set for state 1, makes a later resume close the dialog again, and is passed to
 * DismissListener.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.progress.UpdateProgressBar;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.android.app.util.resource.ViewUtils;

public class UpdateProgressDialog extends BaseDialogFragment {
    /**
     * Set only by the receiver, for state 1; read in onResume and reported through
     * DismissListener.
     */
    private boolean needDismiss = false;
    private UpdateProgressBar progressBar;
    TextView titleView;
    private String pkgName;
    private DismissListener dismissListener;

    public static UpdateProgressDialog newInstance(String pkgName) {
        Bundle args = new Bundle();
        args.putString("pkgName", pkgName);
        UpdateProgressDialog dialog = new UpdateProgressDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_progress;
    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();

        Bundle args = getArguments();
        // The dialog must be created through newInstance; without arguments, args is null here.
        pkgName = args.getString("pkgName");

        TextView sizeView = (TextView) ViewUtils.findView("tv_size", rootView);
        titleView = (TextView) ViewUtils.findView("title", rootView);
        progressBar = (UpdateProgressBar) ViewUtils.findView("update_progress_bar", rootView);

        ViewUtils.findView("background_btn", rootView).setOnClickListener(v -> {
            Tracker.onClick(v);
            dismissAllowingStateLoss();
        });

        // The host app's own package reads its size from sp_new_version_info, and any other
        // package reads it from sp_new_version_info_assistant.
        String from = "sp_new_version_info_assistant";
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(context.getPackageName()))
            from = "sp_new_version_info";

        SharedPreferences inUpgrade = SharedPrefsHelper.getSharedPreferences(context, from);
        float size = inUpgrade.getFloat("size", 0);
        // The stored float is truncated to a long byte count before formatting; a missing key
        // gives 0.
        String sizeText = FileSizeUtil.formatSizeInEnglish(context, (long) size);

        String insertSize = ResourceUtil2.getString(context, "download_apk_size");
        // Fallback format string with one %s for the size, used when the resource is not found.
        if (insertSize == null)
            insertSize = "大小：%s";

        sizeView.setText(String.format(insertSize, sizeText));


        // Both action names carry this app's package as a prefix, which matches the comparisons
        // inside progressReceiver.
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".download.notify.progress");
        filter.addAction(context.getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(simpleName, String.format("UpdateProgressDialog/onResume:thread(%s)  needDismiss = " + needDismiss, Thread.currentThread()));
        // Closes a dialog that was asked to close while the fragment was not resumed.
        if (needDismiss) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != dismissListener) {
            dismissListener.onDismissed(needDismiss);
        }
    }

    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            String action = intent.getAction();
            // Broadcasts without a bundle, or for another package, are ignored.
            if (bundle != null && bundle.getString("pkg", "").equals(pkgName)) {
                if ((UpdateProgressDialog.this.context.getPackageName() + ".download.notify.progress").equals(action)) {
                    long totalSize = bundle.getLong("size", 0);
                    long downloadSize = bundle.getLong("currnetPos", 0);
                    // Percentage of bytes downloaded, computed as a long before the cast; 30 MB of
                    // 120 MB gives 25, and a total of 0 gives 0 instead of dividing by zero.
                    int progress = totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
                    Log.i(simpleName, "pkg=【" + pkgName + "】,size=【" + totalSize + "】");
                    progressBar.setProgress(progress);
                } else if ((UpdateProgressDialog.this.context.getPackageName() + ".download.notify.state").equals(action)) {
                    int state = bundle.getInt("state");
                    if (state == 4) {
                        titleView.setText(context.getResources().getString(R.string.state_pause1));
                    } else if (state == 2) {
                        titleView.setText(context.getResources().getString(R.string.note_background_running_download));
                    }
                    // Any state other than 2 and 4 closes the dialog, and only state 1 also sets
                    // needDismiss.
                    if (state != 2 && state != 4) {
                        dismissAllowingStateLoss();
                        if (state == 1) {
                            needDismiss = true;
                        }
                    }
                }
            }
        }
    };


    public interface DismissListener {
        void onDismissed(boolean needDismiss);
    }

    public UpdateProgressDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }
}
