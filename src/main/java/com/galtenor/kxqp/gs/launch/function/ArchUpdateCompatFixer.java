/*
 * Holds back game launches after the host moved to 64-bit and repairs games recorded as needing a
 * fix. As an RxJava Function, each request goes through createFixObservable. Items without app
 * info, items on a non-64-bit host, and games not in the persisted need-fix set are emitted
 * unchanged. Listed games are held back and, once the arch update state is complete, a dialog
 * offers the fix. Accepting runs fixGame on a pool thread: it picks a path by the stored cpu
 * value, moves external and internal data between this app and its .b64 or .b32 assistant package,
 * and asks SmtServService to reinstall the game, while StateEvent codes on RxBus report progress
 * and a static set blocks a second fix of the same package.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.android.app.util.log.AppLogger;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.content.AppVersionRepository;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.view.ApkDownloadProgressDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * An instance needs the FragmentActivity to show dialogs and reach MainViewModel, and keeps its
 * application context for strings, preferences and services. Everything else it shares with the
 * static helpers goes through the two static sets below.
 */
public class ArchUpdateCompatFixer<T> implements Function<T, ObservableSource<T>> {
    private static final String TAG = "ArchUpdateCompat";
    /**
     * Name of the preferences file that holds the need-fix package set, read under
     * KEY_NEED_FIX_GAME_SET, and the do-not-show-again flag read by showFixGameTips.
     */
    private static final String KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG = "name_arch_compat_fix_game";
    private static final String KEY_NEED_FIX_GAME_SET = "key_arch_need_fix_game_set";
    private static final String KEY_DO_NOT_SHOW_AGAIN_FIX_GAME_TIPS = "do_not_show_again";
    /**
     * A separate preferences file holding the arch update state checked in subscribe and the
     * second state key read by needFixGoogleApp; both are compared with
     * STATE_ARCH_UPDATE_COMPLETE.
     */
    private static final String KEY_ARCH_COMPAT_TAG = "name_arch_compat";
    private static final String KEY_ARCH_UPDATE_STATE = "key_arch_update_state";
    private static final String KEY_ARCH_UPDATE_GOOGLE_APP_STATE = "key_arch_update_google_app_state";
    private static final int STATE_ARCH_UPDATE_IDL = 0;
    private static final int STATE_ARCH_UPDATE_COMPLETE = 1;
    /**
     * Actions sent to SmtServService by reinstallApk: ACTION_ADD_APPS carries ImportParams, and
     * ACTION_SINGLE carries the package name, apk path and a copy flag as extras.
     */
    private static final String ACTION_ADD_APPS = "com.galtenor.kxqp.action.addApps";
    private static final String ACTION_SINGLE = "com.galtenor.kxqp.action.import.single.apk";
    /**
     * Codes carried by StateEvent on RxBus; 1 is posted before a reinstall starts, and several
     * failure or stop paths post 0 so listeners leave the running state.
     */
    private static final int STATE_FIX_IDL = 0;
    private static final int STATE_FIX_RUNNING = 1;

    /**
     * Packages whose fix is in progress, shared by all instances. fixGame refuses a package
     * already in it, and both fixGame and removeFixGameSet remove entries.
     */
    private static Set<String> fixingPackages = new HashSet<>();
    /**
     * Cached copy of the persisted need-fix set, shared by instances and the static helpers.
     * subscribe reloads it for every 64-bit item with app info, needFix and showFixGameTips load
     * it only while it is null, and clearFixedGame and removeFixGameSet replace it with an edited
     * copy. Null means nothing is stored.
     */
    private static Set<String> needFixGameSet;
    private FragmentActivity activity;
    private Context appContext;

    /**
     * Lets an instance be passed to RxJava operators that map each item to an ObservableSource,
     * such as flatMap; the item is only wrapped here, and all checks wait for subscription.
     */
    @Override
    public ObservableSource<T> apply(T o) throws Exception {
        return createFixObservable(o);
    }

    /**
     * With a null activity, appContext stays null too; subscribe then returns at once without
     * emitting, so nothing that uses appContext is reached.
     */
    public ArchUpdateCompatFixer(FragmentActivity activity) {
        this.activity = activity;
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    /**
     * Builds a lazy source: nothing is checked until a subscriber arrives, and each subscription
     * reads the preferences again. Only onNext is ever called on the observer. When a game is held
     * back, or the activity is null, no signal is sent at all, so a downstream flatMap gets no
     * item for that request.
     */
    public ObservableSource<T>
    createFixObservable(final T item) throws Exception {
        return new ObservableSource<T>() {
            @Override
            public void subscribe(Observer<? super T> observer) {
                if (activity == null) {
                    return;
                }
                final Context context = activity;
                GaltenorAppInfo appInfo = null;
                // Only an Interceptor2.Request2 item yields app info; for any other item type
                // appInfo stays null and the item goes straight through below.
                if (item instanceof Interceptor2.Request2) {
                    appInfo = ((Interceptor2.Request2) item).getAppInfo();
                }
                // A host that is not 64-bit has nothing to fix, so the item passes unchanged.
                if (!ArchCompatManager.getInstance(context).is64Bit() || appInfo == null) {
                    observer.onNext(item);
                } else {
                    SharedPreferences storage = context.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
                    // Reading the set again on each subscription picks up changes made by
                    // removeFixGameSet or another instance; it also overwrites the shared static
                    // cache.
                    needFixGameSet = storage.getStringSet(KEY_NEED_FIX_GAME_SET, null);
                    Log.d(TAG, String.format("ArchUpdateCompat/subscribe:thread(%s) sNeedFixGameSet(%s)", Thread.currentThread()
                            .getName(), needFixGameSet));
                    if (needFixGameSet != null && !needFixGameSet.isEmpty() && needFixGameSet.contains(appInfo.getAppPackageName())) {
                        SharedPreferences preferences = context.getSharedPreferences(KEY_ARCH_COMPAT_TAG, Context.MODE_PRIVATE);
                        int updateState = preferences.getInt(KEY_ARCH_UPDATE_STATE, STATE_ARCH_UPDATE_IDL);
                        // A game that still needs fixing is not launched; the fix is only offered once the arch update is complete
                        if (updateState == STATE_ARCH_UPDATE_COMPLETE) {
                            // Final copy so the anonymous click listener can capture it.
                            final GaltenorAppInfo finalAppInfo = appInfo;
                            new ContainerDialog.Builder().setTitle(appContext.getString(R.string.tips))
                                    .setMessage(appContext.getString(R.string.this_app_need_fix_when_update_from_32bit_to_64bit))
                                    .setRightText(appContext.getString(R.string.state_installable))
                                    .setLeftText(appContext.getString(R.string.cancel))
                                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog) {
                                            Log.d(TAG, String.format("ArchUpdateCompat/onClick:thread(%s)", Thread.currentThread().getName()));
                                            dialog.dismiss();
                                            // The fix reads the database, copies files and starts
                                            // a service, so it is handed off the click callback to
                                            // ThreadPool.queue.
                                            ThreadPool.queue(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fixGame(context, finalAppInfo);
                                                }
                                            });
                                        }
                                    }).setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog) {
                                    // Cancel only dismisses; the item was never emitted, so the
                                    // launch does not happen.
                                    dialog.dismiss();
                                }
                            }).build().show(activity.getSupportFragmentManager(), "ArchUpdateFixGame");
                        }
                    } else {
                        // A package not in the need-fix set is launched normally.
                        observer.onNext(item);
                    }
                }
            }
        };
    }

    /**
     * Marks the package as fixing, makes sure the stored cpu value is known, then dispatches: 1
     * goes to fixGameWithoutCopy, 2 to fixGameWithCopy and 0 to fixByGameType, while any other
     * value does nothing. The mark is removed when this method returns, which is after the
     * reinstall service was asked to start, not when the reinstall ends.
     */
    private void fixGame(Context context, GaltenorAppInfo appInfo) {
        // A second request for a package already being fixed only shows the reinstalling toast.
        if (fixingPackages.contains(appInfo.getAppPackageName())) {
            ToastUtil.showToast(context, appContext.getString(R.string.reinstalling), Toast.LENGTH_SHORT);
            return;
        }
        fixingPackages.add(appInfo.getAppPackageName());
        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s) appInfo(%s)", Thread.currentThread().getName(), appInfo));
        AppRepository appRepository = AppRepository.getInstance(context);
        final AppExtraBean appExtraBean = appRepository.getAppExtra(appInfo.getAppPackageName());
        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s) appExtraBean(%s)", Thread.currentThread().getName(), appExtraBean));
        // Without stored extra data there is no cpu value to branch on, so the fix is abandoned
        // and the mark released.
        if (appExtraBean == null) {
            fixingPackages.remove(appInfo.getAppPackageName());
            return;
        }
        // -1 means no value has been stored yet: the value is read from the apk at
        // appInfo.getPath() and saved in a database transaction, so later fixes of this game skip
        // this step.
        if (appExtraBean.getCpu() == -1) {
            final int cpu = PlatSdkHelper.getApkArchType(context, appInfo.getPath());
            appExtraBean.setCpu(cpu);
            AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    AppRepository.getInstance(context).getAppExtra(appInfo.getAppPackageName()).setCpu(cpu);
                    AppRepository.getInstance(context).saveAppExtra(appExtraBean);
                }
            });
        }
        if (appExtraBean.getCpu() == 1) {
            fixGameWithoutCopy(context, appInfo);
        } else if (appExtraBean.getCpu() == 2) {
            fixGameWithCopy(context, appInfo);
        } else if (appExtraBean.getCpu() == 0) {
            fixByGameType(appInfo, appExtraBean);
        }
        fixingPackages.remove(appInfo.getAppPackageName());
    }

    /**
     * Path for stored cpu value 0. Game type "5" reinstalls through the add-apps action, other
     * types through the single-apk action. When the position flag equals 262144, the 64-bit
     * assistant must pass checkAssistant64Ready first, and external data, internal data and, for
     * other types, the apk are copied from it before reinstalling. If that check fails, nothing is
     * posted or reinstalled.
     */
    private void fixByGameType(GaltenorAppInfo appInfo,
            AppExtraBean appExtraBean) {
        if (String.valueOf(5).equals(appInfo.getGameType())) {
            if (appExtraBean.getPositionFlag() == 262144) {
                if (checkAssistant64Ready()) {
                    RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    reinstallApk(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                reinstallApk(true, appInfo.getPath(), appInfo.getAppPackageName());
            }
        } else {
            if (appExtraBean.getPositionFlag() == 262144) {
                if (checkAssistant64Ready()) {
                    RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    // Gives the path to reinstall from; an apk path already inside this app's
                    // package path comes back unchanged.
                    String s = copyApkFrom64BitAssistant(appInfo.getAppPackageName(), appInfo.getPath());
                    reinstallApk(false, s, appInfo.getAppPackageName());
                }
            } else {
                RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                reinstallApk(false, appInfo.getPath(), appInfo.getAppPackageName());
            }
        }
    }

    /**
     * Returns true only when the 64-bit assistant is installed with the right master package and
     * signature, is newer than the update threshold, the device runs API 17 or higher, and its
     * provider answers the test call. The other cases return false after a toast, an update dialog
     * or the correlation broadcast.
     */
    private boolean checkAssistant64Ready() {
        if (isAssistant64Installed()) {
            if (needUpdateToLatestAssistantApp(appContext)) {
                // The checks run on a pool thread, so the update dialog is posted to the main
                // thread. It cannot be cancelled, and the download runs on the io pool because it
                // reads installed package info and waits on the network.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        new ContainerDialog.Builder().setTitle(appContext.getString(R.string.tips))
                                .setMessage(appContext.getString(R.string.assistant_app_64bit_need_update))
                                .setRightText(appContext.getString(R.string.download))
                                .setCanceledOnTouchOutside(false).setCancelable(false)
                                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        ThreadPool.io(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Requests download info for the 64-bit assistant
                                                // with arch type 2 and downloads only if the server
                                                // offers a newer version code.
                                                downloadApkWithArch(get64BitAssistantPackage(appContext), 2);
                                            }
                                        });
                                        dialog.dismiss();
                                    }
                                })
                                .build().show(activity.getSupportFragmentManager(), "UpdateAssistant64Dialog");
                    }
                });
            } else {
                // Below API 17 no toast is shown and the method falls through to false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (canConnectAssistant(appContext)) {
                        return true;
                    } else {
                        ToastUtil.showToast(appContext, appContext.getString(R.string.assistant_package_not_avaliable_please_restart_app), Toast.LENGTH_LONG);
                        // A provider that does not answer sends the need-correlation broadcast
                        // after the toast.
                        MainHelper.sendCorrelationBroadcastWithIgnore(appContext, true);
                    }
                }
            }
        } else {
            // This toast also follows a signature mismatch, after the one isAssistant64Installed
            // already showed.
            ToastUtil.showToast(appContext, appContext.getString(R.string.assistant_app_64bit_is_not_installed), Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * Path for stored cpu value 2. An apk under this app's own data directory is reinstalled
     * directly with the single-apk action. Otherwise the 64-bit assistant must be ready: external
     * data is copied first, the assistant app is launched before its internal data is copied, and
     * then game type "5" reinstalls through add-apps while other types first copy the apk into
     * this app.
     */
    private void fixGameWithCopy(Context context, GaltenorAppInfo appInfo) {
        if (isInMasterPackage(appInfo.getPath())) {
            RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
            reinstallApk(false, appInfo.getPath(), appInfo.getAppPackageName());
        } else {
            if (String.valueOf(5).equals(appInfo.getGameType())) {
                if (checkAssistant64Ready()) {
                    RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    AssistantAppManager.launchAssistantApp(appContext, get64BitAssistantPackage(appContext));
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    reinstallApk(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                if (checkAssistant64Ready()) {
                    RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                    copyExternalDataFrom64BitAssistant(appInfo.getAppPackageName());
                    AssistantAppManager.launchAssistantApp(appContext, get64BitAssistantPackage(appContext));
                    copyDataFrom64BitAssistant(appInfo.getAppPackageName());
                    String s = copyApkFrom64BitAssistant(appInfo.getAppPackageName(), appInfo.getPath());
                    File apkFile = new File(s);
                    // The apk copy is done by the assistant, so the returned path is checked; a
                    // missing file ends the fix with an idle event and a toast instead of starting
                    // a reinstall from a path that does not exist.
                    if (apkFile.exists()) {
                        reinstallApk(false, s, appInfo.getAppPackageName());
                    } else {
                        Log.d(TAG, String.format("ArchUpdateCompat/fixGame:thread(%s)" +
                                " copy fail apkFile(%s) exist(%s)", Thread.currentThread().getName(), apkFile.getAbsolutePath(), apkFile.exists()));
                        RxBus.getInstance().post(new StateEvent(0));
                        ToastUtil.showToast(context, appContext.getString(R.string.copy_apk_fail_from_64bit_assistant_app_to_master), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    /**
     * Path for stored cpu value 1, which moves data the other way, from this app to the assistant
     * at index 0. Apks under this app's data directory and game type "5" apks need
     * ensureMasterReady, then reinstall through single-apk or add-apps respectively. Any other apk
     * is not reinstalled; the package is only dropped from the need-fix set.
     */
    private void fixGameWithoutCopy(Context context, GaltenorAppInfo appInfo) {
        if (isInMasterPackage(appInfo.getPath())) {
            if (ensureMasterReady(appInfo.getAppPackageName(), appInfo.getPath())) {
                RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                copyExternalDataToAssistant(appInfo.getAppPackageName());
                PlatSdkHelper.copyDataToAssistant(context, 0, appInfo.getAppPackageName());
                reinstallApk(false, appInfo.getPath(), appInfo.getAppPackageName());
            }
        } else {
            if (String.valueOf(5).equals(appInfo.getGameType())) {
                if (ensureMasterReady(appInfo.getAppPackageName(), appInfo.getPath())) {
                    RxBus.getInstance().post(new StateEvent(STATE_FIX_RUNNING));
                    copyExternalDataToAssistant(appInfo.getAppPackageName());
                    PlatSdkHelper.copyDataToAssistant(context, 0, appInfo.getAppPackageName());
                    reinstallApk(true, appInfo.getPath(), appInfo.getAppPackageName());
                }
            } else {
                // Only edits the set; unlike removeFixGameSet, this posts no StateEvent.
                clearFixedGame(appInfo.getAppPackageName());
            }
        }
    }

    /**
     * Returns true only if the assistant is ready and available. If it is ready but not available,
     * a toast and the correlation broadcast follow. If it is not ready, the running state is reset
     * and handleHomeIntent receives the game's package and path, with a callback that downloads
     * the assistant on the io pool when the assistant state changes.
     */
    private boolean ensureMasterReady(final String pkg, final String path) {
        if (AssistantAppManager.getInstance(appContext).isAssistantReady()) {
            if (PlatSdkHelper.isAssistantAvailable(appContext)) {
                return true;
            } else {
                ToastUtil.showToast(appContext, appContext.getString(R.string.assistant_package_not_avaliable_please_restart_app), Toast.LENGTH_LONG);
                MainHelper.sendCorrelationBroadcastWithIgnore(appContext, true);
            }
        } else {
            RxBus.getInstance().post(new StateEvent(0));
            Bundle params = new Bundle();
            params.putString("pkg", pkg);
            params.putString("path", path);
            MainHelper.handleHomeIntent(activity, params, new MainHelper.AssistantStateCallback() {
                @Override
                public void onAssistantChanged() {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            downloadAssistantApk();
                        }
                    });
                }
            });
        }
        return false;
    }


    /**
     * Edits a copy because the set returned by SharedPreferences.getStringSet must not be modified
     * in place. The copy replaces the cache and is written with commit, which blocks until stored.
     * A null cache or a package not in the set changes nothing.
     */
    private void clearFixedGame(String packageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/fixedAndRemove:thread(%s) " +
                "packageName(%s)", Thread.currentThread().getName(), packageName));
        if (needFixGameSet != null && needFixGameSet.contains(packageName)) {
            Set<String> copyData = new HashSet<>(needFixGameSet);
            copyData.remove(packageName);
            needFixGameSet = copyData;
            SharedPreferences storage = appContext.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
            storage.edit().putStringSet(KEY_NEED_FIX_GAME_SET, needFixGameSet).commit();
        }
    }

    /**
     * Runs on the io pool: fetchNewVersion(true) is called there, and a null result ends quietly.
     * The progress dialog and the MainViewModel download then run on the main thread, saving under
     * the 32-bit assistant package name with the apkUrl string from the bundle.
     */
    private void downloadAssistantApk() {
        Log.d(TAG, String.format("ArchUpdateCompat/downloadAssistantApk:thread(%s)", Thread.currentThread().getName()));
        final AppVersionRepository assistantApiRrepository = new AppVersionRepository(appContext);
        Bundle data = assistantApiRrepository.fetchNewVersion(true);
        if (data == null) {
            return;
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                new ApkDownloadProgressDialog().show(activity.getSupportFragmentManager(), "ApkDownloadProgressDialog");
                MainViewModel mainViewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
                mainViewModel.setContext(appContext);
                String suffixName = appContext.getString(R.string.app_assistant_name32);
                String url = data.getString("apkUrl");
                mainViewModel.downloadApk(url, get32BitAssistantPackage(appContext), suffixName);
            }
        });
    }

    /**
     * Starts SmtServService, which runs on its own, so returning here does not mean the reinstall
     * finished. With metaChannel true, the add-apps action imports by package name only and asks
     * to start the app, so apkPath is unused. Otherwise the single-apk action carries the package,
     * apk path and a copy flag. A failed start posts the idle event so the running state does not
     * stay on.
     */
    private void reinstallApk(boolean metaChannel, String apkPath, String appPackageName) {
        Log.d(TAG,
                String.format("ArchUpdateCompat/reinstall:thread(%s) apkPath(%s) appPackageName(%s)",
                        Thread.currentThread().getName(), apkPath, appPackageName));
        Context context = appContext;
        if (metaChannel) {
            Intent intent = new Intent(ACTION_ADD_APPS);
            intent.setComponent(new ComponentName(appContext, SmtServService.class));
            ImportParams params = new ImportParams();
            // Concatenating with "" turns a null name into the text "null" instead of passing
            // null.
            params.setPkgs("" + appPackageName);
            params.setStartApp(true);
            intent.putExtra("importParams", params);
            try {
                appContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                RxBus.getInstance().post(new StateEvent(0));
            }
        } else {
            Intent service = new Intent(context, SmtServService.class);
            service.setAction(ACTION_SINGLE);
            service.putExtra("key_package_name", appPackageName);
            service.putExtra("key_apk_path", apkPath);
            service.putExtra("key_need_copy", true);
            try {
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
                RxBus.getInstance().post(new StateEvent(0));
            }
        }
    }

    /**
     * Returns a path this app can reinstall from. A path that already contains "/", this app's
     * package and "/" is returned untouched. Otherwise the 64-bit assistant copies the apk's
     * folder, or the path itself if it is a directory, into the folder of PathUtil.getApkPath. The
     * result is that folder for a directory, or the folder plus base.apk for a file: for
     * /x/y/base.apk the source is /x/y and the result ends in /base.apk.
     */
    private String copyApkFrom64BitAssistant(String packageName, String path) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:thread(%s)" +
                " gamePackageName(%s) apkPath(%s)", Thread.currentThread().getName(), packageName, path));
        File file = new File(path);
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:thread(%s)" +
                " file(%s) exist(%s)", Thread.currentThread().getName(), file.getAbsolutePath(), file.exists()));
        // Read before the copy, so a directory input gives a directory result.
        boolean isDir = file.isDirectory();
        Log.d(TAG, String.format("ArchUpdateCompat/copyApkFrom64BitAssistant:isDir(%s),file(%s) " +
                "exist(%s)", isDir, file.getAbsolutePath(), file.exists()));
        if (path != null && path.contains("/" + appContext.getPackageName() + "/")) {
            return path;
        } else {
            String masterApkPath = PathUtil.getApkPath(appContext, packageName);
            File masterApkFile = new File(masterApkPath);
            String oldPkgName = null;
            if (isDir) {
                oldPkgName = file.getAbsolutePath();
            } else {
                oldPkgName = file.getParent();
            }
            PlatSdkHelper.copyApkFromAssistant(appContext, 0, packageName, oldPkgName,
                    masterApkFile.getParent(), get64BitAssistantPackage(appContext));
            return isDir ? masterApkFile.getParent() : (masterApkFile.getParent() + File.separator + "base.apk");
        }
    }

    /**
     * Asks the 64-bit assistant, through PlatSdkHelper at index 0, to copy the game's internal
     * data into this app.
     */
    private void copyDataFrom64BitAssistant(String packageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyDataFrom64BitAssistant:thread(%s)" +
                " gamePackageName(%s)", Thread.currentThread().getName(), packageName));
        PlatSdkHelper.copyDataFromAssistant(appContext, 0, packageName, get64BitAssistantPackage(appContext));
    }


    /**
     * getExternalCacheDir() is <root>/<pkg>/cache, and its parent's parent is <root>, so the
     * target is <root>/<this package>/gameplugins/<game>. On API 30 and above the copy is handed
     * to PlatSdkHelper with an action name. Below that, files are copied directly from the .b64
     * folder, and the source is deleted only after the copy succeeds, which makes it a move.
     */
    private void copyExternalDataFrom64BitAssistant(String packageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s)", Thread.currentThread().getName()));
        String masterAppExternalDataDirPath = appContext.getExternalCacheDir().getParentFile().getParent() + File.separator + appContext.getPackageName() + File.separator + "gameplugins" + File.separator + packageName;
        if (isAndroid11OrAbove()) {
            PlatSdkHelper.copyDataFromAssistant(appContext, 0, packageName, get64BitAssistantPackage(appContext), "copy_external_data_from_assistant", masterAppExternalDataDirPath);
        } else {
            String app64BitExternalDataDirPath = appContext.getExternalCacheDir().getParentFile().getParent() + File.separator + get64BitAssistantPackage(appContext) + File.separator + "gameplugins" + File.separator + packageName;
            File app64BitExternalDataDir = new File(app64BitExternalDataDirPath);
            // A missing assistant folder is only logged; the fix goes on with internal data.
            if (app64BitExternalDataDir.exists() && app64BitExternalDataDir.isDirectory()) {
                File masterAppExternalDataDir = new File(masterAppExternalDataDirPath);
                try {
                    org.apache.commons.io.FileUtils.copyDirectory(app64BitExternalDataDir, masterAppExternalDataDir);
                    deleteFileDir(app64BitExternalDataDir);
                    Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s) delete dir(%s) ", Thread.currentThread().getName(), app64BitExternalDataDir));
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "ArchUpdateCompat/copyExternalDataFrom64BitAssistant:" + t.toString());
                }
            } else {
                Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataFrom64BitAssistant:thread(%s) " +
                        "app64BitExternalDataDir(%s) not availiable", Thread.currentThread().getName(), app64BitExternalDataDir));
            }
        }
    }

    /**
     * API 30 is Android 11; the result chooses between a direct file copy and the PlatSdkHelper
     * route.
     */
    private boolean isAndroid11OrAbove() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Tries commons-io first and falls back to FileUtil.deleteFileDir if that throws anything.
     */
    private void deleteFileDir(File fileDir) throws IOException {
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(fileDir);
        } catch (Throwable t) {
            t.printStackTrace();
            FileUtil.deleteFileDir(fileDir);
        }
    }

    /**
     * Mirror of the copy from the assistant. It moves <root>/<this package>/gameplugins/<game>
     * into the .b32 assistant's folder, or on API 30 and above hands the path to PlatSdkHelper.
     * When this app has no such folder, only a log line is written.
     */
    private void copyExternalDataToAssistant(String packageName) {
        Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s)", Thread.currentThread().getName()));
        String appExternalDataDirPath = appContext.getExternalCacheDir().getParentFile().getParent() + File.separator + appContext.getPackageName() + File.separator + "gameplugins" + File.separator + packageName;
        File appExternalDataDir = new File(appExternalDataDirPath);
        if (appExternalDataDir.exists() && appExternalDataDir.isDirectory()) {
            if (isAndroid11OrAbove()) {
                PlatSdkHelper.copyDataToAssistant(appContext, 0, packageName, appExternalDataDirPath, "copy_external_data_to_assistant");
            } else {
                String app32BitExternalDataDirPath = appContext.getExternalCacheDir().getParentFile().getParent() + File.separator + get32BitAssistantPackage(appContext) + File.separator + "gameplugins" + File.separator + packageName;
                File app32BitExternalDataDir = new File(app32BitExternalDataDirPath);
                try {
                    // copyDirectory merges into the target and the source is deleted only
                    // afterwards, so a failed copy leaves this app's data in place.
                    org.apache.commons.io.FileUtils.copyDirectory(appExternalDataDir, app32BitExternalDataDir);
                    deleteFileDir(appExternalDataDir);
                    Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s) delete dir(%s)", Thread.currentThread().getName(), appExternalDataDir));
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "ArchUpdateCompat/copyExternalDataToAssistant:" + t.toString());
                }
            }
        } else {
            Log.d(TAG, String.format("ArchUpdateCompat/copyExternalDataToAssistant:thread(%s) " +
                    "appExternalDataDirPath(%s) not availiable", Thread.currentThread().getName(), appExternalDataDirPath));
        }
    }

    /**
     * Probes the 64-bit assistant's file provider with the "test.connect" call. A RemoteException
     * gets one retry with a fresh client after the old one is closed; if that client is null, the
     * call throws and the inner catch turns it into false. The client in use is closed in finally,
     * with close() on API 24 and above and release() before that.
     */
    private boolean canConnectAssistant(Context context) {
        boolean result = false;
        String packageName = get64BitAssistantPackage(context);
        ContentProviderClient fileProvider = PlatSdkHelper.getFileProviderClient(context, packageName);
        if (fileProvider == null) {
            Log.e(TAG, "canConnectAssistance Assistant file provider isn't defined or published !");
            return result;
        }
        try {
            fileProvider.call("test.connect", null, null);
            result = true;
        } catch (RemoteException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileProvider.close();
            } else {
                fileProvider.release();
            }
            fileProvider = PlatSdkHelper.getFileProviderClient(context, packageName);
            try {
                fileProvider.call("test.connect", null, null);
                result = true;
            } catch (Exception e1) {
                Log.d(TAG, "run: canConnectAssistance error");
                result = false;
            }
        } finally {
            if (fileProvider != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileProvider.close();
                } else {
                    fileProvider.release();
                }
            }
        }
        Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantAvailable:thread(%s) " +
                "result(%s) ", Thread.currentThread().getName(), result));
        return result;
    }

    /**
     * Installed here means more than present: the 64-bit assistant's manifest meta-data
     * "assistant.masterpkg" must equal this app's package, and its signature must match this
     * app's. A missing package or missing meta-data throws and is caught, leaving the value null
     * and the result false. A signature mismatch also shows a toast.
     */
    private boolean isAssistant64Installed() {
        String appStorePackageName = get64BitAssistantPackage(appContext);
        String sAssistanceMasterpkg = null;
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(appStorePackageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            sAssistanceMasterpkg = bundle.getString("assistant.masterpkg");
            Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:" +
                    "thread(%s) assistance's masterpkg(%s) assistant app", Thread.currentThread().getName(), sAssistanceMasterpkg));
        } catch (Exception e) {
            Log.e(TAG, "ArchUpdateCompat/is64BitAssistantInstalled: not exist " + e.toString());
        }

        LogUtil2.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) " +
                        "this package(%s) sAssistanceMasterpkg(%s)",
                Thread.currentThread().getName(),
                appContext.getPackageName(), sAssistanceMasterpkg));

        // TextUtils.equals tolerates null, so a missing meta-data value simply gives false.
        boolean result = TextUtils.equals(appContext.getPackageName(), sAssistanceMasterpkg);
        if (result) {
            String sAssistanceMasterpk = null;
            if (TextUtils.isEmpty(sAssistanceMasterpk)) {
                sAssistanceMasterpk = GamePluginUtils.getSignatureString(appContext, appStorePackageName);
            }
            boolean isSameSign = TextUtils.equals(GamePluginUtils.getSelfSignature(appContext), sAssistanceMasterpk);
            LogUtil2.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) " +
                    "isSameSign(%s)", Thread.currentThread().getName(), isSameSign));
            if (!isSameSign) {
                ToastUtil.showToast(appContext, appContext.getString(R.string.assistant_app_sign_wrong), Toast.LENGTH_SHORT);
                result = false;
            }
        }
        Log.d(TAG, String.format("ArchUpdateCompat/is64BitAssistantInstalled:thread(%s) result(%s)", Thread.currentThread().getName(), result));
        return result;
    }


    /**
     * Both assistant names come from this app's package: a.b gives a.b.b64 and a.b.b32.
     */
    private String get64BitAssistantPackage(Context context) {
        return context.getPackageName() + ".b64";
    }

    private String get32BitAssistantPackage(Context context) {
        return context.getPackageName() + ".b32";
    }

    /**
     * A plain substring test against the parent of the files dir. The assistant check is needed
     * because an assistant data path such as /data/user/0/a.b.b64/... also contains this app's
     * data dir /data/user/0/a.b.
     */
    private boolean isInMasterPackage(String path) {
        String dataDir = appContext.getFilesDir().getParent();
        boolean result = path.contains(dataDir) && !isInAssistantPackage(path);
        Log.d(TAG, String.format("ArchUpdateCompat/isInMasterPackage:thread(%s) path(%s)" +
                " dataDir(%s) result(%s)", Thread.currentThread().getName(), path, dataDir, result));
        return result;
    }

    /**
     * Matches the .b32 or .b64 suffix anywhere in the path.
     */
    private boolean isInAssistantPackage(String path) {
        boolean result = path.contains(appContext.getPackageName() + ".b32") || path.contains(appContext.getPackageName() + ".b64");
        Log.d(TAG, String.format("ArchUpdateCompat/isInAssistantPackage:thread(%s) result(%s)", Thread.currentThread().getName(), result));
        return result;
    }

    /**
     * Answers from the cache when it is set and loads it from preferences only while it is null;
     * on a host that is not 64-bit the answer is always false.
     */
    public static boolean needFix(Context context, String packageName) {
        boolean isNeedFix = false;
        if (ArchCompatManager.getInstance(context).is64Bit()) {
            if (needFixGameSet == null) {
                SharedPreferences storage = context.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
                needFixGameSet = storage.getStringSet(KEY_NEED_FIX_GAME_SET, null);
            }
            isNeedFix = needFixGameSet != null && needFixGameSet.contains(packageName);
        }
        Log.d(TAG, String.format("ArchUpdateCompat/needFix:thread(%s) result(%s)", Thread.currentThread().getName(), isNeedFix));
        return isNeedFix;
    }

    /**
     * Acts only when the cache is loaded and holds the package. The fixing mark is cleared and an
     * idle StateEvent is posted in both cases, but only code 1 removes the package from the set
     * and persists the shorter copy. Any other code keeps the game listed, so it is still held
     * back at launch.
     */
    public static void removeFixGameSet(Context context, String packageName, int code) {
        Log.d(TAG, String.format("MainFragment/removeFixGameSet:thread(%s) pkg(%s) code(%s)" +
                " sNeedFixGameSet(%s)", Thread.currentThread().getName(), packageName, code, needFixGameSet));
        if (needFixGameSet == null) {
            return;
        }
        Set<String> copyData = new HashSet<>();
        copyData.addAll(needFixGameSet);
        if (copyData.contains(packageName)) {
            fixingPackages.remove(packageName);
            if (code == 1) {
                copyData.remove(packageName);
                SharedPreferences storage = context.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
                boolean result = storage.edit().putStringSet(KEY_NEED_FIX_GAME_SET, copyData).commit();
                needFixGameSet = copyData;
                // The set is read back only to log what was stored.
                SharedPreferences storage1 = context.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
                Set<String> newData = storage1.getStringSet(KEY_NEED_FIX_GAME_SET, null);
                Log.d(TAG, String.format("ArchUpdateCompat/removeFixGameSet:thread(%s) newData(%s) result(%s)",
                        Thread.currentThread().getName(), newData, result));
                Log.d(TAG, String.format("ArchUpdateCompat/removeFixGameSet:thread(%s) finish fixGameSet(%s)", Thread.currentThread().getName(), copyData));
            }
            RxBus.getInstance().post(new StateEvent(0));
        }
    }

    /**
     * One-shot flag: when the stored state is complete, it is reset to 0, the idle value, before
     * returning true, so only the first call after completion reports a fix.
     */
    public static boolean needFixGoogleApp(Context context) {
        boolean needFix = false;
        SharedPreferences storage = context.getSharedPreferences(KEY_ARCH_COMPAT_TAG, Context.MODE_PRIVATE);
        int updateGoogleAppState = storage.getInt(KEY_ARCH_UPDATE_GOOGLE_APP_STATE, STATE_ARCH_UPDATE_IDL);
        if (updateGoogleAppState == STATE_ARCH_UPDATE_COMPLETE) {
            storage.edit().putInt(KEY_ARCH_UPDATE_GOOGLE_APP_STATE, 0).commit();
            needFix = true;
        }

        AppLogger.d(TAG, String.format("ArchUpdateCompat/needFixGoogleApp:thread(%s) result(%s)", Thread.currentThread()
                .getName(), needFix));
        return needFix;

    }

    /**
     * True only when the installed 64-bit assistant has version code 579 or lower; an exception,
     * such as the package not being installed, leaves it false.
     */
    private boolean needUpdateToLatestAssistantApp(Context context) {
        boolean result = false;
        try {
            long currentVersion =
                    PackageManagerHelper.getInstance(context)
                            .getNativePackageInfo(get64BitAssistantPackage(context), 0).versionCode;
            if (currentVersion <= 579) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format("ArchUpdateCompat/needUpdateToLatestAssistantApp:" +
                "thread(%s) result(%s)", Thread.currentThread().getName(), result));
        return result;
    }

    /**
     * Compares the installed 64-bit assistant version code, 0 if it cannot be read, with the
     * server's; it is captured as final for the callback. The request runs on the io scheduler and
     * the result is handled on the main thread, where the dialog and view model can be used.
     */
    private void downloadApkWithArch(String packageName, int archType) {
        Log.d(TAG, String.format("ArchUpdateCompat/downloadApkWithArch:thread(%s) packageName(%s)", Thread.currentThread().getName(), packageName));
        int currentVersionCode = 0;
        try {
            currentVersionCode = PackageManagerHelper.getInstance(appContext).getNativePackageInfo(get64BitAssistantPackage(appContext), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int fallbackVersionCode = currentVersionCode;
        ApiManager.getInstance()
                .getCachedApi(appContext, "https://api.appstore.example/")
                .getAppDownloadInfo(packageName, archType, ApkUtil.getMainChId(appContext),
                        ApkUtil.getSubChId(appContext), ApkUtil.getLocalVersionCode(appContext, packageName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((ResponseData<Upl>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ArchUpdateCompat/onError:" + e.toString());
                    }

                    public void handleResponse(ResponseData<Upl> uplResponseData) {
                        Log.d(TAG, String.format("ArchUpdateCompat/onSuccess:thread(%s) " +
                                "uplResponseData(%s)", Thread.currentThread().getName(), uplResponseData));
                        // A response code other than 1, or missing data, ends without any message.
                        if (uplResponseData.code != 1) {
                            return;
                        }
                        final Upl data = uplResponseData.data;
                        if (data != null) {
                            Log.d(TAG, String.format("ArchUpdateCompat/downloadApkWithArch " +
                                    "onSuccess:thread(%s) data(%s)", Thread.currentThread().getName(), data));
                            // An unparsable server version stays 0. Example: installed 580 and
                            // server "abc" give 580 < 0, which is false, so the download is
                            // skipped and the no-update toast shows.
                            int latestVersionCode = 0;
                            try {
                                latestVersionCode = Integer.parseInt(data.getVc());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fallbackVersionCode < latestVersionCode) {
                                String url = data.getUrl();
                                // An empty url skips the download without any message.
                                if (!TextUtils.isEmpty(url)) {
                                    new ApkDownloadProgressDialog().show(activity.getSupportFragmentManager(), "ApkDownloadProgressDialog");
                                    MainViewModel mainViewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
                                    mainViewModel.setContext(appContext);
                                    String suffixName = appContext.getString(R.string.app_assistant_name64);
                                    mainViewModel.downloadApk(url, data.getPkg(), suffixName);
                                }
                            } else {
                                ToastUtil.showToast(appContext, appContext.getString(R.string.no_update), Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    /**
     * Posted on RxBus to report fix progress: code 1 while a fix runs, 0 when it stops or fails.
     */
    public static class StateEvent {
        public int code = STATE_FIX_IDL;

        public StateEvent(int code) {
            this.code = code;
        }

    }

    /**
     * Shows the reminder only on a 64-bit host with a non-empty need-fix set and the
     * do-not-show-again flag unset (default false); the cache is loaded from preferences only
     * while it is null. The custom view's checkbox and description are hidden, so the dialog shows
     * just the message and one dismiss button.
     */
    public static void showFixGameTips(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (ArchCompatManager.getInstance(activity).is64Bit()) {
            if (needFixGameSet == null) {
                SharedPreferences storage = activity.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE);
                needFixGameSet = storage.getStringSet(KEY_NEED_FIX_GAME_SET, null);
            }
            if (needFixGameSet != null && !needFixGameSet.isEmpty()) {
                View view = LayoutInflater.from(activity).inflate(com.mibelor.xapk.R.layout.common_checkbox_textview, null, false);
                boolean doNotShowAgain = activity.getSharedPreferences(KEY_ARCH_UPDATE_COMPAT_FIX_GAME_TAG, Context.MODE_PRIVATE).getBoolean(KEY_DO_NOT_SHOW_AGAIN_FIX_GAME_TIPS, false);
                Log.d(TAG, String.format("ArchUpdateCompat/showFixGameTips:thread(%s) doNotShowAgain(%s)", Thread.currentThread().getName(), doNotShowAgain));
                if (!doNotShowAgain) {
                    CheckBox checkBox = (CheckBox) view.findViewById(com.mibelor.xapk.R.id.checkbox);
                    checkBox.setVisibility(View.GONE);
                    TextView textView = (TextView) view.findViewById(com.mibelor.xapk.R.id.tv_descripte);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    new ContainerDialog.Builder().setTitle(activity.getString(R.string.tips))
                            .setMessage(activity.getString(R.string.do_not_uninstall_assistant_app_tips))
                            .setMessageGravity(3)
                            .setCustomView(view)
                            .setRightText(activity.getString(R.string.got_it))
                            .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            }).build().show(activity.getSupportFragmentManager(), "FixGameTips");
                }
            }
        }
    }

}
