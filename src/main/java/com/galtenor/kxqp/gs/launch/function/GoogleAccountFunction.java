package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: google账号处理. A game that needs a Google account (apps_extra gacc = 1) starts only when
 * an account is signed in; otherwise the user is asked to add one and the launch stops.
 **/
public class GoogleAccountFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    @Override
    public ObservableSource<Interceptor2.Request2> apply(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo info = request.getAppInfo();
                final Activity activity = request.getActivity();
                final String pkg = info == null ? null : info.getAppPackageName();
                AppExtraBean extra = activity == null ? null : AppRepository.getInstance(activity).getAppExtra(pkg);
                if (extra != null && extra.getGacc() == 1 && GSUtil.getAllAccounts().isEmpty()) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            showGoogleAccountDialog(activity, pkg, 0);
                        }
                    });
                    return;
                }
                observer.onNext(request);
            }
        };
    }

    /**
     * Asks the user to sign in to Google before using pkg; confirm starts adding an account.
     * code is the caller's reason, kept in the log.
     */
    public static void showGoogleAccountDialog(final Activity activity, String pkg, int code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.d("GoogleAccountFunction", "showGoogleAccountDialog pkg = " + pkg + ", code = " + code);
        new CustomDialog.CustomDialogBuilder(activity)
                .setLayoutName("dialog_simple_dialog")
                .setLeftText(ResourceUtil2.getString(activity, "cancel"))
                .setRightText(ResourceUtil2.getString(activity, "confirm"))
                .setTitle(ResourceUtil2.getString(activity, "tips"))
                .setMessage(ResourceUtil2.getString(activity, "login_google_first"))
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                        GoogleAccountViewWrapper.getInstance().addGoogleAccount();
                    }
                })
                .build()
                .show();
    }
}
