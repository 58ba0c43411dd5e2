/*
 * Shows a dialog that cannot be cancelled, telling the user the app build does not match the
 * device's 32- or 64-bit architecture. Tapping download asks the version-check API for a build of
 * the other arch type. The dialog opens from onCreate, and its button starts the request through
 * ThreadPool.io. The RxJava result arrives on the main thread, which attaches a progress dialog
 * and lets MainViewModel start the download. The subscription is kept in compositeDisposable, and
 * onDestroy clears it so a pending check is disposed with the activity.
 */
package com.galtenor.kxqp.archcompat.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.view.ApkDownloadProgressDialog;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ArchCompatActivity extends BaseActivity {

    private static final String TAG = "ArchCompatActivity";

    /**
     * Set in onCreate before the dialog is built; every later string, package and API lookup goes
     * through it.
     */
    private Context context;
    /**
     * Created in onCreate and cleared in onDestroy; downloadApkWithArch adds its subscription
     * here, so it must exist before the download button can be tapped.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * BaseActivity's click hook is empty here; the only interaction is the dialog's download
     * button.
     */
    @Override
    public void singleClick(View v) {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, String.format("ArchCompatActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        // Must be assigned before showDownloadOldArchApkDialog, which reads strings through it on
        // the next lines.
        context = getApplicationContext();
        compositeDisposable = new CompositeDisposable();
        showDownloadOldArchApkDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the checkVersion subscription, so a response arriving later does not
        // reach onSuccess and touch the fragment manager of a destroyed activity.
        compositeDisposable.clear();
    }

    private void showDownloadOldArchApkDialog() {
        Log.d(TAG, String.format("MainActivity/showDownloadOldArchApkDialog:thread(%s)", Thread.currentThread().getName()));
        // The message starts as the 32-bit text and switches to the 64-bit text only when
        // ArchCompatManager reports a 64-bit device.
        String msg = context.getString(R.string.arch_not_compat_with_32bit);
        boolean is64Bit = ArchCompatManager.getInstance(context).is64Bit();
        if (is64Bit) {
            msg = context.getString(R.string.arch_not_compat_with_64bit);
        }
        // Both cancelable flags are off, so the dialog can only be closed through the download
        // button.
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setTitle(context.getString(R.string.tips))
                .setMessage(msg)
                .setRightText(context.getString(R.string.download))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        // The request is handed to ThreadPool.io and the dialog is dismissed at
                        // once, without waiting for the check to finish.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                // A 64-bit device requests arch type 1 and any other device
                                // requests type 2; the same number later chooses the download
                                // title.
                                if (is64Bit) {
                                    downloadApkWithArch(1);
                                } else {
                                    downloadApkWithArch(2);
                                }
                               
                            }
                        });
                        dialogFragment.dismiss();
                    }
                })
                .build().show(getSupportFragmentManager(), "ArchCompatDialog");
    }

    private void downloadApkWithArch(final int expectArchType) {
        Log.d(TAG, String.format("MainActivity/downloadApkWithArch:thread(%s) expectArchType(%s)", Thread.currentThread().getName(), expectArchType));
        
        // The package name, main and sub channel ids and the local version code are sent to
        // checkVersion together with the wanted arch type.
        ApiService apiService = ApiManager.getInstance()
                .getApiService(context, "https://api.appstore.example/");
        String pkgName = context.getPackageName();

        int mainChId = ApkUtil.getMainChId(context);
        int subChId = ApkUtil.getSubChId(context);
        int localVer = ApkUtil.getLocalVersionCode(context, context.getPackageName());

        // Subscribing on the io scheduler and observing on the main thread lets onSuccess add
        // fragments and use the view model directly.
        apiService.checkVersion(pkgName, expectArchType, mainChId, subChId, localVer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the Disposable is what lets onDestroy cancel an unfinished
                        // check.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The raw SingleObserver hands over Object, and the code treats
                        // checkVersion's result as ResponseData<Upl> through an unchecked cast.
                        ResponseData<Upl> uplResponseData = (ResponseData<Upl>) o;
                        Log.d(TAG, String.format("MainActivity/onSuccess:thread(%s) uplResponseData(%s)", Thread.currentThread().getName(), uplResponseData));
                        int code = uplResponseData.code;
                        // A download starts only when code is 1, data is non-null and the URL is
                        // non-empty; every other response ends after logging.
                        if (code == 1) {
                            Upl data = uplResponseData.data;
                            if (data != null) {
                                Log.d(TAG, String.format("MainActivity/downloadApkWithArch onSuccess:thread(%s) data(%s)", Thread.currentThread().getName(), data));
                                String url = data.getUrl();
                                if (TextUtils.isEmpty(url)) {
                                    return;
                                }
                                ApkDownloadProgressDialog apkDownloadProgressDialog = new ApkDownloadProgressDialog();
                                // commitAllowingStateLoss lets the progress dialog be attached
                                // even if the activity has already saved its state.
                                getSupportFragmentManager().beginTransaction()
                                        .add(apkDownloadProgressDialog, "ApkDownloadProgressDialog")
                                        .commitAllowingStateLoss();
                                // The view model is scoped to this activity and is given the
                                // application context before downloadApk runs.
                                MainViewModel mainViewModel = ViewModelProviders.of(ArchCompatActivity.this).get(MainViewModel.class);
                                mainViewModel.setContext(ArchCompatActivity.this.context);
                                // Example: a 64-bit device requested type 1 and keeps the
                                // app_name32 title; a 32-bit device requested type 2 and gets
                                // app_name64.
                                String defaultTitle = context.getString(R.string.app_name32);
                                if (expectArchType == 2) {
                                    defaultTitle = context.getString(R.string.app_name64);
                                }
                                mainViewModel.downloadApk(url, data.getPkg(), defaultTitle);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the dialog was already dismissed, so the user
                        // sees no further prompt.
                        Log.e(TAG, "MainActivity/onError:" + e.toString());
                    }
                });
    }
}
