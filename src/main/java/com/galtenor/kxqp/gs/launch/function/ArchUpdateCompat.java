/*
 * Acts as an RxJava step in a launch chain that, when ArchCompatManager reports 64-bit, checks
 * whether the app being launched is in a persisted "needs fix" package set and, if so, offers a
 * repair dialog instead of passing the request on. The repair runs on a worker thread: fixGame
 * reads or derives the app's stored CPU type and picks one of three branches. Each branch copies
 * internal and external data between the host and a 32-bit or 64-bit assistant package, then asks
 * SmtServService to re-import the APK. Two static sets are shared by all instances:
 * sNeedFixGameSet caches the persisted list, and sFixingGameSet stops two fixes of the same
 * package from running at once. Progress goes out as FixGameState events on RxBus, and the public
 * static helpers let other screens query, clear or announce the list.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.androidtool.Logf;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.content.AppVersionRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ToastOnMain;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.view.ApkDownloadProgressDialog;
import com.galtenor.kxqp.manager.AssistantAppManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * The Function<T, ObservableSource<T>> shape fits RxJava's flatMap. Each upstream request becomes
 * a source that either re-emits that request or turns into the fix dialog.
 */
public class ArchUpdateCompat<T> implements Function<T, ObservableSource<T>> {

    private static final String TAG = "ArchUpdateCompat";
    /**
     * The need-fix set is kept in the "name_arch_compat_fix_game" preferences file. The
     * update-state keys below live in the file named by KEY_NAME_ARCH_COMPAT_CONFIG.
     */
    private static final String KEY_ARCH_NEED_FIX_GAME_SET = "key_arch_need_fix_game_set";
    private static final String KEY_ARCH_UPDATE_STATE = "key_arch_update_state";
    private static final String KEY_NAME_ARCH_COMPAT_CONFIG = "name_arch_compat";
    private static final String KEY_ARCH_UPDATE_GOOGLE_APP_STATE = "key_arch_update_google_app_state";
    /**
     * In-memory copy of the persisted need-fix set; null means it has not been loaded or nothing
     * is stored. Every change builds a new HashSet and reassigns it, because the instance returned
     * by SharedPreferences.getStringSet must not be modified.
     */
    private static Set<String> sNeedFixGameSet = null;;
    /**
     * Packages whose fix is in progress. fixGame adds a package on entry and removes it when it
     * returns; removeFixGameSet also clears it. A second request while the package is present only
     * shows a toast.
     */
    private static Set<String> sFixingGameSet = new HashSet<>();
    /**
     * Application context, used for strings, preferences, package queries and starting services,
     * so it does not hold on to the activity.
     */
    private Context mContext;
    /**
     * Needed for anything tied to the UI: fragment dialogs and the activity-scoped MainViewModel.
     */
    private FragmentActivity mActivity;

    /**
     * The activity must be non-null, because getApplicationContext is called on it straight away.
     */
    public ArchUpdateCompat(FragmentActivity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }


    /**
     * Nothing is checked until the returned source is subscribed. Each subscription reads the
     * preferences again, so a change to the fix list is seen on the next launch.
     */
    @Override
    public ObservableSource<T> apply(@NonNull final T request) throws Exception {
        return new ObservableSource<T>() {
            @Override
            public void subscribe(@NonNull Observer<? super T> observer) {
                if (mActivity == null) {
                    return;
                }
                final Context context = mActivity;
                GaltenorAppInfo info = null;
                // Only Interceptor2.Request2 carries app info. Any other request type leaves info
                // null and is passed straight on.
                if (request instanceof Interceptor2.Request2) {
                    info = ((Interceptor2.Request2) request).getAppInfo();
                }
                // On the 64-bit path, the request needs app info before the fix list can be
                // consulted; the else branch forwards the request unchanged.
                if (ArchCompatManager.getInstance(context).is64Bit() && info != null) {
                    Set<String> fixGameSet = context.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE).getStringSet(
                            KEY_ARCH_NEED_FIX_GAME_SET, null);
                    // Refreshes the static cache from disk on every launch, so fixedAndRemove and
                    // the static helpers work on the latest stored set.
                    sNeedFixGameSet = fixGameSet;
                    Log.d(TAG, String.format("ArchUpdateCompat/subscribe:thread(%s) sNeedFixGameSet(%s)",
                            Thread.currentThread().getName(), sNeedFixGameSet));
                    // Forwards the request when no set is stored, the set is empty, or the package
                    // is not in it. For example, with a stored set {"a.b"}, launching "c.d" is
                    // passed straight on.
                    if (fixGameSet == null || fixGameSet.isEmpty() || !fixGameSet.contains(info.getAppPackageName())) {
                        observer.onNext(request);
                    } else {
                        SharedPreferences result = context.getSharedPreferences(KEY_NAME_ARCH_COMPAT_CONFIG, Context.MODE_PRIVATE);
                        // The update state defaults to 0, and the fix dialog is offered only when
                        // it equals 1.
                        int archUpdateState = result.getInt(KEY_ARCH_UPDATE_STATE, 0);
                        if (archUpdateState == 1) {
                            // Copied into a final local so the anonymous click listener can
                            // capture it.
                            final GaltenorAppInfo finalAppInfo = info;
                            new ContainerDialog.Builder()
                                    .setTitle(mContext.getString(R.string.tips))
                                    .setMessage(mContext.getString(R.string.this_app_need_fix_when_update_from_32bit_to_64bit))
                                    .setRightText(mContext.getString(R.string.state_installable))
                                    .setLeftButton(mContext.getString(R.string.cancel))
                                    .setRightListener(new ContainerDialog.ClickListener() {
                                        @Override
                                        public void onClick(DialogFragment fragment) {
                                            Log.d(TAG, String.format("ArchUpdateCompat/onClick:thread(%s)",
                                                    Thread.currentThread().getName()));
                                            // The dialog is dismissed first, then fixGame is
                                            // queued on ThreadPool, because it reads the database,
                                            // inspects the APK and copies files.
                                            fragment.dismiss();
                                            ThreadPool.queue(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fixGame(context, finalAppInfo);
                                                }
                                            });

                                        }
                                    })
                                    .setLeftListener(new ContainerDialog.ClickListener() {
                                        @Override
                                        public void onClick(DialogFragment fragment) {
                                            fragment.dismiss();
                                        }
                                    }).build().show(mActivity.getSupportFragmentManager(), "ArchUpdateFixGame");
                        }
                    }
                } else {
                    observer.onNext(request);
                }
            }
        };
    }

    /**
     * Dispatches on the stored CPU value: 1 goes to fix32BitApp, 2 to fix64BitApp, 0 to
     * fixSupport32And64BitApp; any other value does nothing. The guard in sFixingGameSet is
     * released when this method returns, even though the re-import started by reinstall finishes
     * later inside the service.
     */
    private void fixGame(Context context, final GaltenorAppInfo appInfo) {
        if (sFixingGameSet.contains(appInfo.getAppPackageName())) {
            ToastOnMain.makeText(context, mContext.getString(R.string.reinstalling), Toast.LENGTH_SHORT);
            return;
        }
        sFixingGameSet.add(appInfo.getAppPackageName());
        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s) appInfo(%s)",
                Thread.currentThread().getName(), appInfo));
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(appInfo.getAppPackageName());
        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s) appExtraBean(%s)",
                Thread.currentThread().getName(), appExtraBean));
        // With no extra record there is nothing to decide on, so the guard is released before
        // returning; otherwise every later attempt for this package would only show the
        // "reinstalling" toast.
        if (appExtraBean == null) {
            sFixingGameSet.remove(appInfo.getAppPackageName());
            return;
        }
        // A CPU value of -1 is treated as unknown. ApkUtil derives it from the installed APK, and
        // it is written back inside a database transaction before dispatching.
        if (appExtraBean.getCpu() == -1) {
            final int cpu = ApkUtil.getApkArchType(appInfo.getPath());
            appExtraBean.setCpu(cpu);
            AppRepository.getInstance(mContext).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    AppExtraBean appExtraBean1 = AppRepository.getInstance(context).getAppExtra(appInfo.getAppPackageName());
                    appExtraBean1.setCpu(cpu);
                    AppRepository.getInstance(context).updateAppExtraInfo(appExtraBean);
                }
            });
        }
        if (appExtraBean.getCpu() == 1) {
            fix32BitApp(context, appInfo);
        } else if (appExtraBean.getCpu() == 2) {
            fix64BitApp(context, appInfo);
        } else if (appExtraBean.getCpu() == 0) {
            fixSupport32And64BitApp(appInfo, appExtraBean);
        }
        // Reached on every branch, including ones that returned early after showing a dialog or
        // toast, so the user can retry straight away.
        sFixingGameSet.remove(appInfo.getAppPackageName());
    }


    /**
     * Handles an app stored with CPU value 0. Game type "5" chooses a game import (reinstall with
     * isGame true and the original path); anything else uses a single-APK import. A position flag
     * of 0x40000 means the external and internal data are first pulled from the 64-bit assistant,
     * and only after checkAssistantApp64BitState passes. Any other flag reinstalls without copying
     * data.
     */
    private void fixSupport32And64BitApp(GaltenorAppInfo appInfo, AppExtraBean appExtraBean) {
        if (String.valueOf(5).equals(appInfo.getGameType())) {
            if (appExtraBean.getPositionFlag() == 0x40000) {
                if (checkAssistantApp64BitState()) {
                    RxBus.getInstance().post(new FixGameState(1));
                    // External data, then internal data, then the reinstall request: the data
                    // copies are finished before the service is asked to import.
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    reinstall(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                RxBus.getInstance().post(new FixGameState(1));
                reinstall(true, appInfo.getPath(), appInfo.getAppPackageName());
            }
        } else {
            if (appExtraBean.getPositionFlag() == 0x40000) {
                if (checkAssistantApp64BitState()) {
                    RxBus.getInstance().post(new FixGameState(1));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    // For a non-game app, the APK is copied out of the 64-bit assistant first.
                    // copyApkFrom64BitAssistant returns the path unchanged when it already lies
                    // inside the host's directory.
                    reinstall(false, copyApkFrom64BitAssistant(appInfo.getAppPackageName(), appInfo.getPath()),
                            appInfo.getAppPackageName());
                }
            } else {
                RxBus.getInstance().post(new FixGameState(1));
                reinstall(false, appInfo.getPath(), appInfo.getAppPackageName());
            }
        }
    }


    /**
     * Returns true only when the 64-bit assistant is installed with a matching signature, its
     * version code is above 579, the SDK is 17 or higher, and its file provider answers. Otherwise
     * it shows the update dialog, a toast, or a toast plus broadcast, and returns false. When the
     * update dialog is shown, the download starts later from the dialog while this call has
     * already returned false, so the fix must be retried after updating.
     */
    private boolean checkAssistantApp64BitState() {
        if (is64BitAssistantInstalled()) {
            if (needUpdateToLatestAssistantApp(mContext)) {
                // This runs on the ThreadPool worker thread from fixGame, so the dialog is posted
                // to the main thread.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        new ContainerDialog.Builder()
                                .setTitle(mContext.getString(R.string.tips))
                                .setMessage(mContext.getString(R.string.assistant_app_64bit_need_update))
                                .setRightText(mContext.getString(R.string.download))
                                .setCanceledOnTouchOutside(false)
                                .setCancelableBackPress(false)
                                .setRightListener(new ContainerDialog.ClickListener() {
                                    @Override
                                    public void onClick(DialogFragment fragment) {
                                        // The version lookup in downloadApkWithArch queries the
                                        // package manager, so it runs on the io pool rather than
                                        // in the click callback.
                                        ThreadPool.io(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadApkWithArch(get64BitAssistancePkg(mContext), 2);
                                            }
                                        });
                                        fragment.dismiss();
                                    }
                                }).build().show(mActivity.getSupportFragmentManager(), "UpdateAssistant64Dialog");
                    }
                });
            } else {
                // is64BitAssistantAvailable is annotated for API 17. Below that, this branch falls
                // through to false without any message.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (is64BitAssistantAvailable(mContext)) {
                        return true;
                    } else {
                        ToastOnMain.makeText(mContext, mContext.getString(R.string.assistant_package_not_avaliable_please_restart_app), Toast.LENGTH_LONG);
                        MainHelper.sendCorrelationBroadcastWithIgnore(mContext, true);
                    }
                }
            }
        } else {
            ToastOnMain.makeText(mContext, mContext.getString(R.string.assistant_app_64bit_is_not_installed), Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * Handles an app stored with CPU value 2. If its APK sits in the host's own data directory, it
     * is simply re-imported. Otherwise the 64-bit assistant must pass its checks, and its external
     * data, then its internal data, are copied back. The assistant is launched before the internal
     * copy.
     */
    private void fix64BitApp(Context context, GaltenorAppInfo appInfo) {
        if (isInMasterPackage(appInfo.getPath())) {
            RxBus.getInstance().post(new FixGameState(1));
            reinstall(false, appInfo.getPath(), appInfo.getAppPackageName());
        } else {
            if (String.valueOf(5).equals(appInfo.getGameType())) {
                if (checkAssistantApp64BitState()) {
                    RxBus.getInstance().post(new FixGameState(1));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    // The assistant app is started at this point, between the external-data copy
                    // and the provider-based internal-data copy.
                    AssistantAppManager.launchAssistantApp(mContext, get64BitAssistancePkg(mContext));
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    reinstall(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                if (checkAssistantApp64BitState()) {
                    RxBus.getInstance().post(new FixGameState(1));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    AssistantAppManager.launchAssistantApp(mContext, get64BitAssistancePkg(mContext));
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    // The returned path is where the APK is expected to land, whether or not the
                    // copy succeeded, so the existence check below is the only way failure is
                    // detected.
                    String base64ApkPath = copyApkFrom64BitAssistant(appInfo.getAppPackageName(), appInfo.getPath());
                    File apkFile = new File(base64ApkPath);
                    if (apkFile.exists()) {
                        reinstall(false, base64ApkPath, appInfo.getAppPackageName());
                    } else {
                        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s) copy fail apkFile(%s) exist(%s)",
                                Thread.currentThread().getName(), apkFile.getAbsolutePath(), apkFile.exists()));
                        // Posting state 0 tells listeners the fix stopped, after state 1 was
                        // posted above.
                        RxBus.getInstance().post(new FixGameState(0));
                        ToastOnMain.makeText(context,  mContext.getString(R.string.copy_apk_fail_from_64bit_assistant_app_to_master), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    /**
     * Handles an app stored with CPU value 1, where data moves from the host into the assistant
     * before re-import. An APK in the host's data directory gets a single-APK import. A game of
     * type "5" elsewhere gets a game import. Any other app outside the host is only removed from
     * the fix list.
     */
    private void fix32BitApp(Context context, GaltenorAppInfo appInfo) {
        if (isInMasterPackage(appInfo.getPath())) {
            if (checkCurrentAssistantAppState(appInfo.getAppPackageName(), appInfo.getPath())) {
                RxBus.getInstance().post(new FixGameState(1));
                copyExternalDataToAssistant(appInfo.getAppPackageName());
                PlatSdkHelper.copyDataToAssistant(context, 0, appInfo.getAppPackageName());
                reinstall(false, appInfo.getPath(), appInfo.getAppPackageName());
            }
        } else {
            if (String.valueOf(5).equals(appInfo.getGameType())) {
                if (checkCurrentAssistantAppState(appInfo.getAppPackageName(), appInfo.getPath())) {
                    RxBus.getInstance().post(new FixGameState(1));
                    copyExternalDataToAssistant(appInfo.getAppPackageName());
                    PlatSdkHelper.copyDataToAssistant(context, 0, appInfo.getAppPackageName());
                    reinstall(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                // Only the list is updated here: no reinstall and no FixGameState event.
                fixedAndRemove(appInfo.getAppPackageName());
            }
        }
    }


    /**
     * Returns true only when AssistantAppManager reports the assistant installed and PlatSdkHelper
     * can reach it. If it is installed but unreachable, a toast and a broadcast follow. If it is
     * not installed, state 0 is posted and a guide dialog carrying "pkg" and "path" is shown,
     * whose callback downloads the assistant on the io pool. In both failing cases the method
     * returns false straight away.
     */
    private boolean checkCurrentAssistantAppState(String packageName, String path) {
        boolean isAvailable = false;
        if (AssistantAppManager.getInstance(mContext).isAssistantAppInstalled()) {
            if (PlatSdkHelper.isAssistantAvailable(mContext)) {
                isAvailable = true;
            } else {
                ToastOnMain.makeText(mContext, mContext.getString(R.string.assistant_package_not_avaliable_please_restart_app), Toast.LENGTH_LONG);
                MainHelper.sendCorrelationBroadcastWithIgnore(mContext, true);
            }
        } else {
            RxBus.getInstance().post(new FixGameState(0));
            Bundle bundle = new Bundle();
            bundle.putString("pkg", packageName);
            bundle.putString("path", path);
            MainHelper.showGuideInstallCompatArchAssistantAppDialog(mActivity, bundle, new MainHelper.CallBack() {
                @Override
                public void handle() {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            downloadAssistantApk();
                        }
                    });
                }
            });
        }
        return isAvailable;
    }

    /**
     * Does nothing when the cache is null or lacks the package. It relies on the cache having been
     * loaded, which apply does on every subscription. The updated set is committed synchronously,
     * so it is on disk before this worker-thread call returns.
     */
    private void fixedAndRemove(String packageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/fixedAndRemove:thread(%s) packageName(%s)",
                Thread.currentThread().getName(), packageName));
        if (sNeedFixGameSet != null && sNeedFixGameSet.contains(packageName)) {
            Set<String> fixGameSet = new HashSet<>(sNeedFixGameSet);
            fixGameSet.remove(packageName);
            sNeedFixGameSet = fixGameSet;
            mContext.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet(KEY_ARCH_NEED_FIX_GAME_SET, sNeedFixGameSet)
                    .commit();
        }
    }


    /**
     * Runs on the io pool. fetchNewVersion(true) may return null, and then nothing is shown.
     * Otherwise the progress dialog and the MainViewModel download are started on the main thread,
     * using the bundle's "apkUrl" under the 32-bit assistant package name.
     */
    private void downloadAssistantApk() {
        Log.d(TAG, String.format("ArchUpdateCompat/downloadAssistantApk:thread(%s)", Thread.currentThread().getName()));
        AppVersionRepository appVersionRepository = new AppVersionRepository(mContext);
        Bundle bundle = appVersionRepository.fetchNewVersion(true);
        if (bundle == null) {
            return;
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                ApkDownloadProgressDialog progressDialog = new ApkDownloadProgressDialog();
                progressDialog.show(mActivity.getSupportFragmentManager(), "ApkDownloadProgressDialog");
                // Scoped to mActivity, so the same view model instance backs the download started
                // here and anything else the activity observes.
                MainViewModel viewModel = ViewModelProviders.of(mActivity).get(MainViewModel.class);
                viewModel.setContext(mContext);
                String appName = mContext.getString(R.string.app_assistant_name32);
                viewModel.downloadApk(bundle.getString("apkUrl"), get32BitAssistancePkg(mContext), appName);
            }
        });
    }


    /**
     * Sends one of two explicit intents to SmtServService. Games use the addApps action with
     * ImportParams for this single package and setCopyApk(false). Other apps use the single-APK
     * action with the package, the APK path and a copy flag of true. startService can throw, for
     * example an IllegalStateException for a background start on Android 8 and later. Such a
     * failure posts state 0, while success produces no event here.
     */
    private void reinstall(boolean isGame, String apkPath, String appPackageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/reinstall:thread(%s) apkPath(%s) appPackageName(%s)",
                Thread.currentThread().getName(), apkPath, appPackageName));
        final Context context = mContext;
        if (isGame) {
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            intent.setComponent(new ComponentName(mContext, SmtServService.class));
            ImportParams importParams = new ImportParams();
            importParams.setPkgs("" + appPackageName);
            importParams.setCopyApk(false);
            intent.putExtra("importParams", importParams);
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                RxBus.getInstance().post(new FixGameState(0));
            }
        } else {
            Intent intenta = new Intent(context, SmtServService.class);
            intenta.setAction("com.galtenor.kxqp.action.import.single.apk");
            intenta.putExtra("key_package_name", appPackageName);
            intenta.putExtra("key_apk_path", apkPath);
            intenta.putExtra("key_need_copy", true);
            try {
                context.startService(intenta);
            } catch (Exception e) {
                e.printStackTrace();
                RxBus.getInstance().post(new FixGameState(0));
            }
        }
    }

    /**
     * Copies the app's APK out of the 64-bit assistant into a host location given by PathUtil. A
     * directory path is copied as a whole; for a file path, its parent directory is the copy
     * source. The result is the destination's parent for a directory, or that parent plus
     * "base.apk" for a file. For example, the file "/data/app/x-1/base.apk" copies from
     * "/data/app/x-1"; if PathUtil gives "/d/com.x/p/a.apk", the result is "/d/com.x/p/base.apk".
     */
    private String copyApkFrom64BitAssistant(String packageName, String apkPath) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:thread(%s) gamePackageName(%s) apkPath(%s)",
                Thread.currentThread().getName(), packageName, apkPath));
        File app32File = new File(apkPath);
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:thread(%s) file(%s) exist(%s)",
                Thread.currentThread().getName(), app32File.getAbsolutePath(), app32File.exists()));
        Boolean isDir = app32File.isDirectory();
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:isDir(%s),file(%s) exist(%s)",
                isDir, app32File.getAbsolutePath(), app32File.exists()));
        // Already in host storage: with host "com.x", a path containing "/com.x/" is returned as
        // is. A path under "/com.x.b64/" does not match, because of the trailing slash, so it is
        // still copied.
        if (apkPath != null && apkPath.contains("/" + mContext.getPackageName() + "/")) {
            return apkPath;
        }
        String path = PathUtil.getAvailableApkPath(mContext, packageName);
        File file = new File(path);
        String sourceDir = "";
        String destinationDir = "";
        if (isDir) {
            sourceDir = app32File.getAbsolutePath();
        } else {
            sourceDir = app32File.getParent();
        }
        destinationDir = file.getParent();
        PlatSdkHelper.copyApkFromAssistant(mContext, 0, packageName, sourceDir, destinationDir, get64BitAssistancePkg(mContext));
        return isDir ? file.getParent() : file.getParent() + File.separator + "base.apk";
    }

    private void copyDataFrom64BitAssistant(String gamePackageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyDataFrom64BitAssistant:thread(%s) gamePackageName(%s)",
                Thread.currentThread().getName(), gamePackageName));
        // Delegates the internal-data copy to PlatSdkHelper, naming the 64-bit assistant as the
        // source.
        PlatSdkHelper.copyDataFromAssistant(mContext, 0, gamePackageName, get64BitAssistancePkg(mContext));
    }

    /**
     * Target is <external>/Android/data/<host>/gameplugins/<game>, built by going two levels up
     * from getExternalCacheDir (…/Android/data/<pkg>/cache). Android 11 and later restrict reading
     * other apps' Android/data directories, so there the copy is done through PlatSdkHelper.
     * Before that, the assistant's matching directory is copied directly and then deleted.
     */
    private void copyExternalDataFrom64BitAssistant(String gamePackageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s)",
                Thread.currentThread().getName()));
        String sExternalDataDir = mContext.getExternalCacheDir().getParentFile().getParent() +
                File.separator + mContext.getPackageName() + File.separator + "gameplugins" + File.separator + gamePackageName;
        if (isAndroid11()) {
            PlatSdkHelper.copyDataFromAssistant(mContext, 0, gamePackageName, get64BitAssistancePkg(mContext), "copy_external_data_from_assistant", sExternalDataDir);
        } else {
            String app64BitExternalDataDirPath = mContext.getExternalCacheDir().getParentFile().getParent() +
                    File.separator + get64BitAssistancePkg(mContext) + File.separator + "gameplugins" + File.separator + gamePackageName;
            File app64BitExternalDataDir = new File(app64BitExternalDataDirPath);
            if (app64BitExternalDataDir.exists() && app64BitExternalDataDir.isDirectory()) {
                File dest = new File(sExternalDataDir);
                try {
                    // The source is deleted only after copyDirectory succeeds. An exception in
                    // either step is logged and swallowed, leaving the source in place if the copy
                    // failed.
                    FileUtils.copyDirectory(app64BitExternalDataDir, dest);
                    deleteDirectory(app64BitExternalDataDir);
                    Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s) delete dir(%s) ",
                            Thread.currentThread().getName(), app64BitExternalDataDir));
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "ArchUpdateCompat/copyExternalDataFrom64BitAssistant:" + e.toString());
                }
            } else {
                Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s) app64BitExternalDataDir(%s) not availiable",
                        Thread.currentThread().getName(), app64BitExternalDataDir));
            }
        }
    }

    /**
     * True from API 30 (Build.VERSION_CODES.R) upward.
     */
    private boolean isAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }


    /**
     * Tries commons-io first, and on any Throwable falls back to FileUtil.deleteDir. The
     * IOException in the signature therefore comes only from the fallback, if at all.
     */
    private void deleteDirectory(File dir) throws IOException {
        try {
            FileUtils.deleteDirectory(dir);
        } catch (Throwable e) {
            e.printStackTrace();
            FileUtil.deleteDir(dir);
        }
    }

    /**
     * Moves data the opposite way, from the host's gameplugins/<game> folder to the 32-bit
     * assistant's. It acts only when the host folder exists. On Android 11 and later the source
     * path is handed to PlatSdkHelper; before that it is copied and then deleted, with failures
     * only logged.
     */
    private void copyExternalDataToAssistant(String gamePackageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s)",
                Thread.currentThread().getName()));
        String appExternalDataDirPath = mContext.getExternalCacheDir().getParentFile().getParent() +
                File.separator + mContext.getPackageName() + File.separator + "gameplugins" + File.separator + gamePackageName;
        File appExternalDataDir = new File(appExternalDataDirPath);
        if (appExternalDataDir.exists() && appExternalDataDir.isDirectory()) {
            if (isAndroid11()) {
                PlatSdkHelper.copyDataToAssistant(mContext, 0, gamePackageName, appExternalDataDirPath, "copy_external_data_to_assistant");
            } else {
                String assistantExternalDataDirPath = mContext.getExternalCacheDir().getParentFile().getParent() +
                        File.separator + get32BitAssistancePkg(mContext) + File.separator + "gameplugins" + File.separator + gamePackageName;
                File assistantExternalDataDir = new File(assistantExternalDataDirPath);
                try {
                    FileUtils.copyDirectory(appExternalDataDir, assistantExternalDataDir);
                    deleteDirectory(appExternalDataDir);
                    Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s) delete dir(%s)",
                            Thread.currentThread().getName(), appExternalDataDir));
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "ArchUpdateCompat/copyExternalDataToAssistant:" + e.toString());
                }
            }
        } else {
            Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s) appExternalDataDirPath(%s) not availiable",
                    Thread.currentThread().getName(), appExternalDataDirPath));
        }
    }


    /**
     * Probes the 64-bit assistant's file provider with a "test.connect" call. A null client means
     * false. On a RemoteException the client is released, fetched again and the call retried once.
     * Exceptions other than RemoteException from the first call are not caught here and pass
     * through the finally block. close() exists from API 24 (N), so older versions use release().
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean is64BitAssistantAvailable(Context context) {
        String packageName = get64BitAssistancePkg(context);
        ContentProviderClient client = PlatSdkHelper.getFileProviderClient(context, packageName);
        if (client == null) {
            Log.e(TAG, "canConnectAssistance Assistant file provider isn't defined or published !");
            return false;
        }
        boolean result;
        try {
            try {
                client.call("test.connect", null, null);
                result = true;
            } catch (RemoteException e) {
                // Reacquire the provider client once and retry the connection
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
                // If the second lookup returns null, the retried call throws NullPointerException,
                // which the inner catch turns into false; finally then skips the null client.
                client = PlatSdkHelper.getFileProviderClient(context, packageName);
                try {
                    client.call("test.connect", null, null);
                    result = true;
                } catch (Exception e1) {
                    Log.d(TAG, "run: canConnectAssistance error");
                    result = false;
                }
            }
        } finally {
            if (client != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }

        }
        Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantAvailable:thread(%s) result(%s) ",
                Thread.currentThread().getName(), result));
        return result;
    }

    /**
     * "Installed" means the 64-bit package's "assistant.masterpkg" meta-data names this host
     * package and its signing signature matches the host's. A missing package or meta-data throws
     * and is caught, leaving the name null and the result false. On a signature mismatch a toast
     * is shown and false is returned.
     */
    private boolean is64BitAssistantInstalled() {
        String packageName = get64BitAssistancePkg(mContext);
        String sAssistanceMasterpkg = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            sAssistanceMasterpkg = info.metaData.getString("assistant.masterpkg");
            Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) assistance's masterpkg(%s) assistant app",
                    Thread.currentThread().getName(), sAssistanceMasterpkg));
        } catch (Exception e) {
            Log.e(TAG, "ArchUpdateCompat/is64BitAssistantInstalled: not exist " + e.toString());
        }
        String myPackageName = mContext.getPackageName();
        LogUtil.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) this package(%s) sAssistanceMasterpkg(%s)",
                Thread.currentThread().getName(), myPackageName, sAssistanceMasterpkg));
        boolean isInstalled = TextUtils.equals(myPackageName, sAssistanceMasterpkg);
        boolean isSameSign = false;
        if (isInstalled) {
            String assistancePkgSignStrCache = null;
            if (TextUtils.isEmpty(assistancePkgSignStrCache)) {
                assistancePkgSignStrCache = GamePluginUtils.getSignatureString(mContext, packageName);
            }
            isSameSign = TextUtils.equals(GamePluginUtils.getSelfSignature(mContext), assistancePkgSignStrCache);
            LogUtil.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) isSameSign(%s)",
                    Thread.currentThread().getName(), isSameSign));
            if (!isSameSign) {
                ToastOnMain.makeText(mContext, mContext.getString(R.string.assistant_app_sign_wrong), Toast.LENGTH_SHORT);
            }
        }
        // The result is the signature check alone, which stays false whenever the master-package
        // check failed.
        isInstalled = isSameSign;
        Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) result(%s)",
                Thread.currentThread().getName(), isInstalled));
        return isInstalled;
    }

    /**
     * Assistant package names are the host package plus a suffix; for host "com.x" this gives
     * "com.x.b64". isInAssistantPackage matches the same two suffixes.
     */
    private String get64BitAssistancePkg(Context context) {
        return context.getPackageName() + (".b64");
    }

    private String get32BitAssistancePkg(Context context) {
        return context.getPackageName() + (".b32");
    }


    /**
     * The host data directory is the parent of getFilesDir, e.g. "/data/user/0/com.x". A plain
     * contains check would also match "/data/user/0/com.x.b64/…", so assistant paths are then
     * excluded explicitly.
     */
    private boolean isInMasterPackage(String path) {
        String dataDir = mContext.getFilesDir().getParent();
        boolean inMasterPackage = path.contains(dataDir);
        if (inMasterPackage) {
            boolean isInAssistantPackage = isInAssistantPackage(path);
            inMasterPackage = !isInAssistantPackage;
        }
        Log.d(TAG, String.format("ArchUpdateCompat/isInMasterPackage:thread(%s) path(%s) dataDir(%s) result(%s)",
                Thread.currentThread().getName(), path, dataDir, inMasterPackage));
        return inMasterPackage;
    }

    private boolean isInAssistantPackage(String path) {
        boolean inAssistantPackage = path.contains(mContext.getPackageName() + ".b32") ||
                path.contains(mContext.getPackageName() + ".b64");
        Log.d(TAG, String.format("ArchUpdateCompat/isInAssistantPackage:thread(%s) result(%s)",
                Thread.currentThread().getName(), inAssistantPackage));
        return inAssistantPackage;
    }


    /**
     * Loads the set from preferences only when the cache is still null; after that the cached copy
     * answers. Always false when ArchCompatManager does not report 64-bit.
     */
    public static boolean needFix(Context context, String pkg) {
        boolean needFix = false;
        if (ArchCompatManager.getInstance(context).is64Bit()) {
            if (sNeedFixGameSet == null) {
                sNeedFixGameSet = context.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE).getStringSet(
                        KEY_ARCH_NEED_FIX_GAME_SET, null);
            }
            needFix = (sNeedFixGameSet != null && sNeedFixGameSet.contains(pkg));
        }
        Log.d(TAG, String.format("ArchUpdateCompat/needFix:thread(%s) result(%s)",
                Thread.currentThread().getName(), needFix));
        return needFix;
    }

    /**
     * With a null cache nothing happens, not even clearing the in-progress guard. If the package
     * is listed, its guard is cleared and state 0 is posted. Only result 1 also removes it from
     * the list, committed synchronously. Any other result keeps it listed for another attempt.
     */
    public static void removeFixGameSet(Context context, String pkg, int result) {
        Log.d(TAG, String.format("MainFragment/removeFixGameSet:thread(%s) pkg(%s) code(%s) sNeedFixGameSet(%s)",
                Thread.currentThread().getName(), pkg, result, sNeedFixGameSet));
        if (sNeedFixGameSet == null) {
            return;
        }
        Set<String> fixGameSet = new HashSet<>();
        fixGameSet.addAll(sNeedFixGameSet);
        if (fixGameSet.contains(pkg)) {
            sFixingGameSet.remove(pkg);
            if (result == 1) {
                fixGameSet.remove(pkg);
                SharedPreferences sharedPreferences = context.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE);
                boolean commitRet = sharedPreferences
                        .edit()
                        .putStringSet(KEY_ARCH_NEED_FIX_GAME_SET, fixGameSet)
                        .commit();
                sNeedFixGameSet = fixGameSet;
                // The value is read back after the commit only so it can be logged.
                Set<String> newData = sharedPreferences.getStringSet(KEY_ARCH_NEED_FIX_GAME_SET, null);
                Log.d(TAG, String.format("ArchUpdateCompat/removeFixGameSet:thread(%s) newData(%s) result(%s)",
                        Thread.currentThread().getName(), newData, commitRet));
                Log.d(TAG, String.format("ArchUpdateCompat/removeFixGameSet:thread(%s) finish fixGameSet(%s)",
                        Thread.currentThread().getName(), fixGameSet));
            }
            RxBus.getInstance().post(new FixGameState(0));
        }
    }

    /**
     * One-shot flag: when the stored state is 1 it returns true once and resets the state to 0
     * with a synchronous commit, so the next call returns false.
     */
    public static boolean needFixGoogleApp(Context context) {
        SharedPreferences result = context.getSharedPreferences(KEY_NAME_ARCH_COMPAT_CONFIG, Context.MODE_PRIVATE);
        int needUpdateGoogleApp = result.getInt(KEY_ARCH_UPDATE_GOOGLE_APP_STATE,0);
        boolean needFixGoogleApp = false;
        if (needUpdateGoogleApp == 1) {
            needFixGoogleApp = true;
            result.edit().putInt(KEY_ARCH_UPDATE_GOOGLE_APP_STATE, 0).commit();
        }
        Logf.d(TAG, String.format("ArchUpdateCompat/needFixGoogleApp:thread(%s) result(%s)",
                Thread.currentThread().getName(), needFixGoogleApp));
        return needFixGoogleApp;
    }


    /**
     * True only when the 64-bit assistant is installed with a version code of 579 or lower: 579
     * needs an update, 580 does not. A missing package is caught and gives false.
     */
    private boolean needUpdateToLatestAssistantApp(Context context) {
        boolean needUpdate = false;
        String packageName = get64BitAssistancePkg(context);
        try {
            PackageInfo assistantInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (assistantInfo.versionCode <= 579) {
                needUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format("ArchUpdateCompat/needUpdateToLatestAssistantApp:thread(%s) result(%s)",
                Thread.currentThread().getName(), needUpdate));
        return needUpdate;
    }


    /**
     * Reads the installed 64-bit assistant's version code, or 0 if it is missing, and asks the API
     * for the newest build for this package and arch code (2 from the update dialog). The result
     * is handled on the main thread, so the dialog and view model can be used directly there.
     */
    private void downloadApkWithArch(String packageName, int cup) {
        Log.d(TAG, String.format("ArchUpdateCompat/downloadApkWithArch:thread(%s) packageName(%s)",
                Thread.currentThread().getName(), packageName));
        int mVersionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(get64BitAssistancePkg(mContext),0);
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Final copy so the anonymous SingleObserver can compare against it.
        final int finalVersionCode = mVersionCode;
        ApiManager.getInstance().getApiServiceV1(mContext, "https://api.appstore.example/")
                .getNewestApkVersionInfo(packageName, cup, ApkUtil.getChid(mContext), ApkUtil.getSubChId(mContext), ApkUtil.getLocalVersionCode(mContext, packageName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseData<Upl>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseData<Upl> uplResponseData) {
                        Log.d(TAG, String.format("ArchUpdateCompat/onSuccess:thread(%s) uplResponseData(%s)",
                                Thread.currentThread().getName(), uplResponseData));
                        // Only response code 1 with non-null data is acted on; other codes, and
                        // request errors, are only logged or ignored.
                        if (uplResponseData.code == 1) {
                            Upl upl = uplResponseData.data;
                            if (upl == null) {
                                return;
                            }
                            Log.d(TAG, String.format("ArchUpdateCompat/downloadApkWithArch onSuccess:thread(%s) data(%s)",
                                    Thread.currentThread().getName(), upl));
                            int scosVersion = 0;
                            try {
                                // An unparseable "vc" leaves 0, so it never counts as newer. For
                                // example, local 579 with server "600" downloads, while server
                                // "abc" shows the no-update toast.
                                scosVersion = Integer.parseInt(upl.getVc());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (finalVersionCode < scosVersion) {
                                String downloadUrl = upl.getUrl();
                                // An empty URL quietly skips the download, even though the server
                                // version is newer.
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    ApkDownloadProgressDialog progressDialog = new ApkDownloadProgressDialog();
                                    progressDialog.show(mActivity.getSupportFragmentManager()
                                            , "ApkDownloadProgressDialog");
                                    MainViewModel viewModel = ViewModelProviders.of(mActivity).get(MainViewModel.class);
                                    viewModel.setContext(mContext);
                                    String appName = mContext.getString(R.string.app_assistant_name64);
                                    viewModel.downloadApk(downloadUrl, upl.getPkg(), appName);
                                }
                            } else {
                                ToastOnMain.makeText(mContext, mContext.getString(R.string.no_update), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ArchUpdateCompat/onError:" + e.toString());
                    }
                });
    }


    /**
     * Shows an informational tips dialog on 64-bit when the fix list is non-empty, unless the
     * "do_not_show_again" preference is true. The layout's checkbox and description are hidden, so
     * this dialog itself never sets that preference.
     */
    public static void showFixGameTips(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (ArchCompatManager.getInstance(activity).is64Bit()) {
            if (sNeedFixGameSet == null) {
                sNeedFixGameSet = activity.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE).getStringSet(
                        KEY_ARCH_NEED_FIX_GAME_SET, null);
            }
            if (sNeedFixGameSet != null && !sNeedFixGameSet.isEmpty()) {
                View v = LayoutInflater.from(activity)
                        .inflate(com.mibelor.xapk.R.layout.common_checkbox_textview, null, false);
                boolean doNotShowAgain = activity.getSharedPreferences("name_arch_compat_fix_game", Context.MODE_PRIVATE)
                        .getBoolean("do_not_show_again", false);
                Log.d(TAG, String.format("ArchUpdateCompat/showFixGameTips:thread(%s) doNotShowAgain(%s)",
                        Thread.currentThread().getName(), doNotShowAgain));
                if (!doNotShowAgain) {
                    v.findViewById(com.mibelor.xapk.R.id.checkbox).setVisibility(View.GONE);
                    TextView tvDescripte = v.findViewById(com.mibelor.xapk.R.id.tv_descripte);
                    if (tvDescripte != null) {
                        tvDescripte.setVisibility(View.GONE);
                    }
                    new ContainerDialog.Builder().setTitle(activity.getString(R.string.tips))
                            .setMessage(activity.getString(R.string.do_not_uninstall_assistant_app_tips))
                            .setMessageGravity(Gravity.LEFT)
                            .setContentView(v)
                            .setRightButton(activity.getString(R.string.got_it))
                            .setRightListener(new ContainerDialog.ClickListener() {
                                @Override
                                public void onClick(DialogFragment fragment) {
                                    fragment.dismiss();
                                }
                            }).build().show(activity.getSupportFragmentManager(), "FixGameTips");
                }
            }
        }
    }

    /**
     * RxBus event for fix progress. Code 1 is posted just before data copying or reinstalling
     * starts. Code 0 is posted when the assistant is missing, the APK copy or startService fails,
     * or removeFixGameSet handles a listed package.
     */
    public static class FixGameState {
        public int code = 0;

        public FixGameState(int code) {
            this.code = code;
        }
    }
}
