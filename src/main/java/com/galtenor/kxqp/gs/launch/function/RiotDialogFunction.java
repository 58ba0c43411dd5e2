/*
 * Before launching one specific package, asks whether the user wants to watch a video first, then
 * either lets the launch continue or stops it. On subscribe, the returned ObservableSource stores
 * the activity and the request's show flag in fields and sends other packages straight to onNext.
 * For the matched package it shows a two-button dialog when the flag is set. The dialog's dismiss
 * listener then decides, through showRiotDialogFlag, whether the request is emitted.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.ui.VideoPlayerActivity;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.util.ServerUrls;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public class RiotDialogFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    /**
     * Written on every subscribe and read right after; it is unboxed in the if test, so it must
     * not be null.
     */
    private Boolean riotEnabled;
    private Context context;
    /**
     * Starts true and is set false only by the left button. Nothing shown sets it back, so once
     * that button is chosen on this instance, later dismissals no longer emit the request.
     */
    boolean showRiotDialogFlag = true;

    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 p) throws Exception {
        return createRiotCheck(p);
    }

    public ObservableSource<Interceptor2.Request2> createRiotCheck(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                context = request.getActivity();
                riotEnabled = request.getShowRiotDialog();
                // isExcludedPackage is true only for the one matched package, so every other
                // package skips the dialog.
                if (!isExcludedPackage(request.getAppInfo().getAppPackageName())) {//不是指定包名，直接跳过弹窗
                    observer.onNext(request);
                } else {
                    if (riotEnabled) {
                        // Reuses the checkbox layout with its checkbox hidden, leaving only the
                        // description text.
                        View view = View.inflate(context, R.layout.common_checkbox_textview, null);
                        View checkBox = view.findViewById(R.id.checkbox);
                        checkBox.setVisibility(View.GONE);
                        TextView tv = view.findViewById(R.id.tv_descripte);
                        tv.setText(R.string.bind_riot_account_content_dialog);

                        new ContainerDialog.Builder()
                                .setTitle(context.getString(R.string.bind_riot_account_title_dialog))
                                .setCustomView(view)
                                .setLeftText(context.getString(R.string.bind_riot_account_left_dialog))
                                .setRightText(context.getString(R.string.bind_riot_account_right_dialog))
                                .setCanceledOnTouchOutside(true)
                                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        //介绍如何去绑定riot账号的教程
                                        Intent intent = new Intent(MainFragment.getInstance().getContext(), VideoPlayerActivity.class);
                                        // Appends a fixed file name to ServerUrls.cdnHost. Request
                                        // code 1006 goes both into the extras and to
                                        // startActivityForResult on the MainFragment singleton.
                                        intent.putExtra("video_url", ServerUrls.cdnHost + "c4358da28755e742c1a6c5cb8467f301.mp4");
                                        intent.putExtra("orientation", 1);
                                        intent.putExtra("request_code", 1006);
                                        MainFragment.getInstance().startActivityForResult(intent, 1006);
                                        // Cleared before dismiss so that the dismiss listener,
                                        // which runs when the dialog closes, does not emit the
                                        // request while the video opens.
                                        showRiotDialogFlag = false;
                                        dialog.dismiss();
                                    }
                                })
                                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {//直接启动
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        // Only dismisses; the launch continues through the dismiss
                                        // listener. That listener also handles an outside touch,
                                        // since canceling on touch outside is enabled.
                                        dialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Every way of closing the dialog reaches this check, so
                                        // it alone decides whether the request is passed on.
                                        if (showRiotDialogFlag) {
                                            observer.onNext(request);
                                        }
                                    }
                                })
                                .build()
                                .show(MainFragment.getInstance().getFragmentManager(), "RiotDialogFunction");
                    } else {
                        observer.onNext(request);
                    }
                }
            }
        };
    }

    /**
     * 检测是否为需要提示绑定riot账号的包名
     *
     * @param pkgName 启动的内容包名
     * @return 是否是指定包名
     */
    public boolean isExcludedPackage(String pkgName) {
        // Exact, null-tolerant comparison with one fixed package name.
        return TextUtils.equals(pkgName, "com.example.testkweb");
    }
}
