/*
 * Decides, from fields of the app info, whether to show a confirmation notice before a download,
 * and otherwise runs the fallback straight away. The notice is a layout-based dialog whose confirm
 * button dismisses it and then runs the fallback, while its cancel button only dismisses it,
 * ending the chain. appInfo is dereferenced without a null check, so callers must pass one.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class DownloadNoticeInterceptor implements Runnable {

    private Context context;
    private Runnable fallback;
    private GaltenorAppInfo appInfo;

    public DownloadNoticeInterceptor(Context context, Runnable fallback, GaltenorAppInfo appInfo) {
        this.context = context;
        this.fallback = fallback;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        // Apps whose getOnline() is not 1, or whose subscribe is 1, skip the notice entirely.
        if (appInfo.getOnline() != 1 || appInfo.subscribe == 1) {
            if (fallback != null) {
                fallback.run();
            }
            return;
        }
        // The notice appears only when isLy is 1 and entrance_from and downloadButtonVisible are
        // not both 1. For example, isLy 1 with entrance_from 0 shows it, while entrance_from 1
        // with downloadButtonVisible 1 continues at once.
        if (appInfo.entrance_from == 1 && appInfo.downloadButtonVisible == 1) {
            if (fallback != null) {
                fallback.run();
            }
        } else {
            if (appInfo.isLy == 1) {
                showDownloadNotice();
            } else {
                if (fallback != null) {
                    fallback.run();
                }
            }
        }
    }

    /**
     * 下载前提示
     */
    private void showDownloadNotice() {
        BaseLayoutDialog baseLayoutDialog = new BaseLayoutDialog(context) {
            @Override
            protected void onContentReady(View contentView) {
                TextView textContent = contentView.findViewById(R.id.tv_content);
                TextView textCancel = contentView.findViewById(R.id.tv_left);
                TextView textConfirm = contentView.findViewById(R.id.tv_right);

                textContent.setText(context.getString(R.string.download_notice_content));
                textContent.setTextSize(16);
                textCancel.setText(context.getString(R.string.cancel));
                textCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        dismiss();
                    }
                });
                textConfirm.setText(context.getString(R.string.plugin_download_start));
                textConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        dismiss();
                        if (fallback != null) {
                            fallback.run();
                        }
                    }
                });
            }

            @Override
            public String getLayoutName() {
                // The layout is looked up by name and must contain tv_content, tv_left and
                // tv_right, or the findViewById calls above return null.
                return "common_dialog_no_title_new_style_layout";
            }
        };
        if (!baseLayoutDialog.isShowing()) {
            baseLayoutDialog.show();
        }
    }
}
