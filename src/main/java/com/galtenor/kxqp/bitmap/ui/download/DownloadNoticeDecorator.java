/*
 * Wraps a download action so that running it either starts the action at once or first asks the
 * user through a two-button dialog. The dialog appears only for an app that is online (getOnline
 * 1), is not a startup recommendation, is not subscribed, has isLy 1, and is not the entrance-1
 * case with a visible download button. For example, entrance_from 2, online 1, subscribe 0 and
 * isLy 1 show the dialog. Every other case runs the wrapped action directly.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.CommonDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class DownloadNoticeDecorator implements Runnable {

    private Context mContext;
    private GaltenorAppInfo mAppInfo;

    /**
     * May be null; every place that runs it checks for null first.
     */
    private Runnable mRunnable;

    public DownloadNoticeDecorator(Context context, Runnable runnable, GaltenorAppInfo appinfo) {
        mContext = context;
        mRunnable = runnable;
        mAppInfo = appinfo;
    }

    @Override
    public void run() {
        if (!mAppInfo.isStartUpRecommend() && mAppInfo.getOnline() == 1 && mAppInfo.subscribe != 1) {
            //入口为1且下载按钮可见时不需要弹框提示
            if (mAppInfo.entrance_from == 1 && mAppInfo.downloadButtonVisible == 1) {
                if (mRunnable != null) {
                    mRunnable.run();
                }
            } else {
                //isLy版本需要弹框提示
                if (mAppInfo.isLy == 1) {
                    showDialog();
                } else {
                    //默认启动开始下载
                    if (mRunnable != null) {
                        mRunnable.run();
                    }
                }
            }
        } else {
            if (mRunnable != null) {
                mRunnable.run();
            }
        }

    }

    /**
     * Cancel only dismisses, so the wrapped action never runs; start dismisses first and then runs
     * it.
     */
    private void showDialog() {
        CommonDialog dialog = new CommonDialog(mContext) {
            @Override
            protected void initView(View view) {
                TextView contentTv = view.findViewById(R.id.tv_content);
                TextView leftBtn = view.findViewById(R.id.tv_left);
                TextView rightBtn = view.findViewById(R.id.tv_right);
                contentTv.setText(mContext.getString(R.string.download_notice_content));
                contentTv.setTextSize(16);
                leftBtn.setText(mContext.getString(R.string.cancel));
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                rightBtn.setText(mContext.getString(R.string.plugin_download_start));
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mRunnable != null) {
                            mRunnable.run();
                        }
                    }
                });
            }

            @Override
            public String getLayoutName() {
                return "common_dialog_no_title_new_style_layout";
            }
        };
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
