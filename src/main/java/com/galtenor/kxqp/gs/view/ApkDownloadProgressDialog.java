/*
 * Dialog that shows download progress from the activity's MainViewModel. Each DownloadProgress
 * update sets the size text and the bar, and the dialog closes itself at 100 or when the
 * background button is tapped.
 */
package com.galtenor.kxqp.gs.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.progress.UpdateProgressBar;
import com.galtenor.kxqp.gs.dialog.BaseDialogFragment;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;

public class ApkDownloadProgressDialog extends BaseDialogFragment {

    private boolean needDismiss = false;
    private MainViewModel viewModel;
    private UpdateProgressBar progressBar;
    private long downloadId;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_progress;
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        // Defaults to -1 when the argument is absent.
        this.downloadId = arguments.getLong("key_download_id", -1);
    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();

        // Scoped to the activity rather than this dialog, so it reads the same MainViewModel
        // instance that the rest of the activity posts progress into.
        this.viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        Log.d("ApkDownloadProgressDialog", String.format("WePlayDownloadProgressDialog/onInit:thread(%s) mViewModel(%s)", Thread.currentThread().getName(), viewModel));

        // Views are looked up by resource name through appHelper.
        TextView sizeTv = (TextView) this.appHelper.findViewByName("tv_size", rootView);
        progressBar = (UpdateProgressBar) this.appHelper.findViewByName("update_progress_bar", rootView);

        this.appHelper.findViewByName("background_btn", rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Closes this dialog only; nothing here cancels the download.
                dismiss();
            }
        });

        // The dialog is the owner, so updates stop once it is destroyed. Only an exact 100
        // dismisses; a stream that stops at 99 leaves the dialog open.
        this.viewModel.getProgressLiveData().observe(this, new Observer<MainViewModel.DownloadProgress>() {
            @Override
            public void onChanged(MainViewModel.DownloadProgress progress) {
                sizeTv.setText(String.format("大小：%s", progress.getSize()));

                progressBar.setProgress(progress.getProgress());

                if (progress.getProgress() == 100) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("ApkDownloadProgressDialog", String.format("UpdateProgressDialog/onResume:thread(%s)  needDismiss = " + needDismiss,Thread.currentThread()));


        // Dismisses on resume when needDismiss is set; the flag starts false.
        if(needDismiss) {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
