/*
 * Runs as one step of a game launch chain: it first applies package-specific repairs to a game's
 * saved preference files, native-library stamp files or virtual Android ID, then decides whether
 * the request goes straight downstream through observer.onNext or waits behind a dialog offering a
 * separate resource package. onApply makes that decision on a child thread and, when a prompt is
 * needed, hands over to showDownloadResourcesDialog on the main thread. Confirming the prompt
 * registers a local broadcast receiver, turns the same dialog into a progress dialog, starts the
 * download on an IO thread and watches the app's database record until a final status releases the
 * request. The dialog, progress views, receiver, timing start and size in MB are instance fields
 * shared by all of these callbacks.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.annotation.ChildThreadRuntime;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.KeyResourceInfo;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.DownloadBeanUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InsideGameDialog;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.Observer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 游戏的资源需要单独下载的功能
 */
public class DownloadResFunction extends ThreadDispatchFunction {

    /**
     * Bound only in showResourceProgressDialog, so both views stay null until the user confirms a
     * download; updateProgress null-checks them for that reason.
     */
    TextView tipTextView;
    ProgressBar progressBar;
    /**
     * One InsideGameDialog instance serves two roles: first the download prompt, then, rebuilt in
     * place through Builder(dialog).applyTo(dialog), the progress dialog. The receiver, the
     * lifecycle observer, showMessageDialog and updateDialogState all reach it through this field.
     */
    private InsideGameDialog dialog;
    /**
     * Non-null only between the confirm click, which registers it with LocalBroadcastManager, and
     * the dismiss listener, which unregisters it and sets it back to null so it is never
     * unregistered twice.
     */
    private DownloadProgressReceiver progressReceiver;
    /**
     * elapsedRealtime in milliseconds when the first progress update arrived; 0 means no timing is
     * running. It is set once in updateProgress and reset to 0 after a single time report, either
     * in finishObserving or on ON_PAUSE, so each download reports its duration once. It is
     * volatile so a write on one thread is seen on another.
     */
    volatile long startTime = 0;
    /**
     * Written on the IO download thread as the package size converted by FileSizeUtil to MB and
     * truncated to int, then read by the three time reports; it stays 0 if the download thread
     * returns before that line.
     */
    int downloadSizeMb = 0;

    /**
     * Every early exit below passes the request on unchanged with observer.onNext; only the two
     * dialog branches return without calling it, leaving that to the dialog callbacks.
     */
    @Override
    @ChildThreadRuntime
    public void onApply(Observer<? super Request2> observer, Request2 request) {
        LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        // The cast requires the request's activity to be a FragmentActivity, because the dialogs
        // need its support FragmentManager; any other activity type throws ClassCastException
        // here.
        FragmentActivity activity = (FragmentActivity) request.getActivity();
        GaltenorAppInfo info = request.getAppInfo();
        // These five package-specific checks run before any early return, so they apply on every
        // launch, even when the game is already running or verification is skipped; each one
        // returns at once unless the package name matches its own literal.
        checkUAMOFilesAndAndroidID(activity, info);
        checkDNFFiles(activity, info);
        checkDNFCountry(activity, info.getAppPackageName());
        checkSGameArea(activity, info.getAppPackageName());
        checkBluearchiveCountry(activity, info.getAppPackageName());
        // A game process that is already running skips the whole resource check.
        if (PlatSdk.getInstance().isProcessRunning(info.appPackageName)) {
            observer.onNext(request);
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, game is running = 【true】");
            return;
        }
        // Requests flagged to skip verification pass straight on.
        if (request.isSkipVerify()) {
            observer.onNext(request);
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, haveShowedMoveResDialog = 【true】");
            return;
        }
        // With the switch from SwitchConfig turned off, no resource prompt is ever shown.
        boolean switcherEnabled = SwitchConfig.getInstance(activity).isSwitcherEnabled();
        if (!switcherEnabled) {
            observer.onNext(request);
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, getSwitch = 【false】");
            return;
        }
        LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, appInfo = " + info);
        //判断标志
        SharedPrefsHelper helper = SharedPrefsHelper.open(activity, "sp_total_info");
        // Per-package flag in the sp_total_info store; a true value makes every later launch of
        // that package skip the resource logic.
        String sp_key_cancel_auto_set_state = "sp_key_pkg_language_cancel_auto_set_" + info.getAppPackageName();
        boolean autoSetCanceled = helper.getBoolean(sp_key_cancel_auto_set_state, false);
        LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, autoSetCanceled = " + autoSetCanceled);
        if (autoSetCanceled) {
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, autoSetCanceled = 【true】");
            observer.onNext(request);
            return;
        }
        // Internal plugin data path, built as the parent of filesDir plus
        // gameplugins/<package>/files; for example, filesDir /data/user/0/com.host/files and
        // package com.game give /data/user/0/com.host/gameplugins/com.game/files.
        String gameBoxGamePath = activity.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + info.getAppPackageName();
        File gameBoxGamePathFile = new File(gameBoxGamePath + File.separator + "files");
        String extFilePath = GamePluginUtils.getExternalPluginPath(activity, 0, info.getAppPackageName());
        // Without an external plugin path there is nothing to compare against, so the step is
        // skipped.
        if (TextUtils.isEmpty(extFilePath)) {
            //extFilePath为空时不处理，直接进入下一个处理
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() extFilePath is null");
            observer.onNext(request);
            return;
        }
        // If neither this external files directory nor the internal one exists, the game is
        // treated as freshly installed and is prompted without any version check. The unzip flag
        // read next is also kept per package in sp_total_info.
        File extGamePathFile = new File(extFilePath + File.separator + "files");

        //存储是否在解压中
        boolean duringUnZip = SharedPrefsHelper.open(request.getActivity(), "sp_total_info")
                .getBoolean(String.format("sp_key_res_unzip_state_%s", info.getAppPackageName()), false);
        //如果已经地插件在外置，则不显示弹窗
        if (GamePluginUtils.isInstallPositionExternal(activity, request.getAppInfo().appPackageName, 0)) {
            // A plugin installed in the external position is never prompted, even if the unzip
            // flag or server data would otherwise call for it.
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, isInAssistance = 【true】");
            observer.onNext(request);
            return;
        }
        //加载服务器存储的资源包数据
        ResponseData responseBean = GameResources.fetchResourcesInfo(activity, info.appPackageName);
        // fetchResourcesInfo is called on this child thread; the launch waits here until the
        // server answer or a failure comes back.
        LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, resourceResponse = " + responseBean);
        // Any of these passes the request on: no response, a code other than 1, no data, or a
        // package size of zero or less. The cast assumes data holds a ResourcesDownloadInfo.
        if ((responseBean == null) || (responseBean.code != 1) || (responseBean.data == null) || (((ResourcesDownloadInfo) responseBean.data).size <= 0)) {
            LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】,load resource failed");
            //加载资源失败
            observer.onNext(request);
            return;
        }
        ResourcesDownloadInfo resourcesDownloadInfo = (ResourcesDownloadInfo) responseBean.data;
        LogUtil2.i("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】," +
                "duringUnZip=【" + duringUnZip + "】, resourcesDownloadInfo = " + resourcesDownloadInfo);
        //判断资源包大小
        if (resourcesDownloadInfo.size > PathUtil.getDataFreeSpace(activity)) {
            // The package size is compared with PathUtil.getDataFreeSpace; when it is larger, the
            // user gets a toast and the launch goes on without the resources.
            ToastUtil.show(activity, activity.getResources().getString(R.string.dl_space_not_enough));
            observer.onNext(request);
            return;
        }

        // Three-way choice: an unzip still in progress passes through, a fresh install prompts at
        // once, and an existing install goes through the key-file version check below.
        if (duringUnZip) {
            //正在解压资源
            Log.d("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】,during unZip");
            observer.onNext(request);
        } else if (!gameBoxGamePathFile.exists() && !extGamePathFile.exists()) {
            //入库安装,展示下载游戏资源弹窗
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog must be built and shown on the main thread; onApply returns right
                    // after posting, and the dialog's cancel or confirm path continues the chain
                    // later.
                    showDownloadResourcesDialog(activity, observer, request, resourcesDownloadInfo);
                }
            });
        } else {
            // The version check runs only when the server sets switchState to 1 and sends the
            // allVerResource list; otherwise an existing install is never prompted.
            if (resourcesDownloadInfo.switchState == 1 && resourcesDownloadInfo.allVerResource != null) {
                try {
                    // currentChangedVersion stays 0 when no entry verifies, and 0 is read below as
                    // no verified local version.
                    int currentChangedVersion = 0, lastChangedVersion = 0, latestVersion = resourcesDownloadInfo.resourceVersion;
                    //检查本地关键资源文件的版本号
                    for (KeyResourceInfo info2 : resourcesDownloadInfo.allVerResource) {
                        // Entries are tried in list order, and the first whose key files all
                        // verify wins. pathType 2 checks files under the internal plugin path and
                        // 1 under the external path; any other pathType is skipped.
                        Log.d("DownloadResFunction", "DownloadResourceFunction:keyFileVersion=" + info2.getVersion() + ",keyFilePathType=" + info2.getPathType());
                        if (info2.getPathType() != 2 && info2.getPathType() != 1) {
                            continue;
                        }
                        //以 allVersion 列表中第一个Version版本的key文件（内外部存储的都考虑）检查通过------------------------- start
                        if (info2.getKeyFileList() != null) {
                            // An entry with a null key file list is never chosen, while an empty
                            // list leaves keyFileOK true and selects that entry's version without
                            // checking any file.
                            Iterator<KeyResourceInfo.ResourceKeyFile> resourceKeyFileList = info2.getKeyFileList().iterator();
                            boolean keyFileOK = true;
                            while (resourceKeyFileList.hasNext()) {
                                KeyResourceInfo.ResourceKeyFile keyFile = resourceKeyFileList.next();
                                // A key file with an empty path falls through to the failure lines
                                // below and disqualifies its entry.
                                if (!TextUtils.isEmpty(keyFile.getFilePath())) {
                                    File keyFile2;
                                    if (info2.getPathType() == 2) {
                                        // The key file path is relative and is resolved against
                                        // the plugin root chosen by pathType.
                                        keyFile2 = new File(GamePluginUtils.getPluginPath(request.getActivity(), 0, info.getAppPackageName()), keyFile.getFilePath());
                                    } else {
                                        keyFile2 = new File(GamePluginUtils.getExternalPluginPath(request.getActivity(), 0, info.getAppPackageName()), keyFile.getFilePath());
                                    }
                                    Log.d("DownloadResFunction", "DownloadResourceFunction:keyFilePath=" + keyFile2.getAbsolutePath() + ",keyFileMd5="
                                            + keyFile.getFileMd5() + ",keyFileExist = " + keyFile2.exists());
                                    // A file passes only if it exists, the server gave a non-empty
                                    // MD5 and the MD5 of the whole file matches; hashing reads
                                    // every key file in full on this thread.
                                    if (keyFile2.exists() && !TextUtils.isEmpty(keyFile.getFileMd5())
                                            && keyFile.getFileMd5().equals(FileUtil.computeFileMd5(keyFile2.getAbsolutePath()))) {
                                        //文件存在且md5一致
                                        continue;
                                    }
                                }
                                // The first failing file ends checks for this entry, and the loop
                                // moves on to the next version.
                                keyFileOK = false;
                                break;
                            }
                            if (keyFileOK) {
                                // The first fully verified entry fixes the local version, and
                                // later entries are not examined.
                                currentChangedVersion = info2.getVersion();
                                break;//检查其中一个版本完成即可
                            }
                        }
                        //以 allVersion 列表中第一个Version版本的key文件（内外部存储的都考虑）检查通过------------------------- end
                    }
                    // Highest local version recorded earlier in sp_config, default 0; it is also
                    // written after a completed unzip in observeDownloadState.
                    lastChangedVersion = SharedPrefsHelper.open(activity, "sp_config").getInt(
                            String.format("sp_key_local_res_ver_%s", info.appPackageName), 0);
                    Log.d("DownloadResFunction", "DownloadResourceFunction: check local version complete,checkLocalVer=" + currentChangedVersion
                            + ",lastLocalVer=" + lastChangedVersion + ",latestVersion=" + latestVersion);
                    //记录更高的本地资源版本
                    if (currentChangedVersion != 0 && currentChangedVersion > lastChangedVersion) {
                        // The stored version only ever goes up. Because lastChangedVersion was
                        // read before this write, the check below compares against the old value:
                        // verified 5 and stored 3 store 5, and 5 >= 3 still holds.
                        SharedPrefsHelper.open(activity, "sp_config").putInt2(
                                String.format("sp_key_local_res_ver_%s", info.appPackageName), currentChangedVersion);
                    }
                    //获取上次忽略的版本号
                    int ignoreVersion = SharedPrefsHelper.open(request.getActivity(), "sp_config").getInt(String.
                            format("sp_key_ignore_local_res_ver_%s", info.appPackageName), 0);
                    // Logging only; the ignored version is applied in the condition below. It is
                    // written when the user cancels the prompt.
                    if (ignoreVersion == latestVersion) {
                        Log.d("DownloadResFunction", "DownloadResourceFunction/latestVersion=" + latestVersion + ",ignored!!");
                    }
                    // Worked cases: verified 3, stored 3, latest 5, ignored 0 shows the prompt;
                    // verified 5 equal to latest passes through; ignored 5 equal to latest passes
                    // through; verified 0 passes through, so an install where no version verifies
                    // is not prompted here.
                    if (currentChangedVersion != 0 //有版本的关键文件检查通过
                            && currentChangedVersion >= lastChangedVersion //本轮本地版本不小于存储的版本
                            && currentChangedVersion != latestVersion //本轮本地版本不是远程版本
                            && ignoreVersion != latestVersion //最新版本未被忽略
                    ) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadResourcesDialog(activity, observer, request, resourcesDownloadInfo);
                            }
                        });
                    } else {
                        // No prompt is needed, so the launch continues.
                        observer.onNext(request);
                    }
                } catch (Exception e) {
                    // Any exception during the check, including one from hashing a key file, lets
                    // the launch continue instead of blocking it.
                    LogUtil2.e("DownloadResFunction", "DownloadResourceFunction/ex when check local version,msg=" + e.getMessage());
                    e.printStackTrace();
                    observer.onNext(request);
                }
            } else {
                // With the server switch off, an existing install is never checked.
                Log.d("DownloadResFunction", "DownloadResourceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】,switchState:Off");
                observer.onNext(request);
            }

        }
    }


    /**
     * 对游戏下载/更新弹窗处理
     * dialog cancel时直接向下游发送消息，dialog confirm时开始下载资源，下载结束后向下游发消息
     */
    private void showDownloadResourcesDialog(FragmentActivity activity, Observer<? super Request2> observer,
                                             Request2 request, ResourcesDownloadInfo resourcesDownloadInfo) {
        // DialogFragment.show commits a fragment transaction, and that cannot happen once the
        // manager is destroyed or has saved its state; in that case the else branch passes the
        // request on instead.
        if (!activity.getSupportFragmentManager().isDestroyed() && !activity.getSupportFragmentManager().isStateSaved()) {
            // setOp is true only when the app extra exists and getUseOpResource returns 0. Only
            // then does the prompt get a cancel button and stay cancelable; otherwise the cancel
            // text is empty and setCancelable(false) is applied below.
            boolean setOp = false;
            if (request.getAppExtra() != null && request.getAppExtra().getUseOpResource() == 0) {
                setOp = true;
            }
            // The built dialog goes into the shared field, because the progress dialog, the
            // receiver and the lifecycle observer all reuse this same instance.
            dialog = new InsideGameDialog.Builder()
                    .setCanceledOnTouchOutside(false)
                    .setCancelButtonBackground(ContextCompat.getDrawable(activity, R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
                    .setTitle(activity.getResources().getString(R.string.download_game_resources_title))
                    .setMessage(activity.getResources().getString(R.string.download_app_resources))
                    .setCancelText(setOp ? activity.getResources().getString(R.string.no) : "")
                    .setCancelClickListener(new InsideGameDialog.ClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            // Cancelling stores the server's latest resourceVersion as ignored in
                            // sp_config, so the version-check branch of later launches skips the
                            // prompt until the server version changes.
                            GaltenorAppInfo appInfo = request.getAppInfo();
                            if (appInfo != null) {
                                String ignoreVerKey = String.format("sp_key_ignore_local_res_ver_%s", appInfo.appPackageName);
                                SharedPrefsHelper.open(request.getActivity(), "sp_config")
                                        .putInt2(ignoreVerKey, resourcesDownloadInfo.resourceVersion);
                                Log.d("DownloadResFunction", "ignored version:" + resourcesDownloadInfo.resourceVersion);
                            } else {
                                Log.e("DownloadResFunction", "setLeftListener: ignoreVersion=" + resourcesDownloadInfo.resourceVersion + " failed,appInfo is null");
                            }
                            // Switches the prompt to the paying_waiting text before the launch
                            // continues without resources.
                            updateDialogState(activity, false);
                            //取消下载资源，直接进入游戏
                            observer.onNext(request);

                            // Click event reported through BiUploadHelper, with the game package
                            // attached when known.
                            BiEventClick event = new BiEventClick();
                            event.button_name = "加速引导页资源下载提示弹窗取消按钮";
                            event.button_function = "关闭弹窗";
                            event.current_page = "加速引导页";
                            event.dialog_name = "加速引导页资源下载提示弹窗";
                            event.page_type = "弹窗页";
                            if (appInfo != null) {
                                event.game_packagename = appInfo.appPackageName;
                                event.set__items("game", appInfo.appPackageName);
                            }
                            BiUploadHelper.getInstance().reportClick(event);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back-press cancel, possible only when setOp made the dialog
                            // cancelable; it records the ignored version and continues just like
                            // the cancel button, but sends no click event.
                            GaltenorAppInfo appInfo = request.getAppInfo();
                            if (appInfo != null) {
                                String ignoreVerKey = String.format("sp_key_ignore_local_res_ver_%s", appInfo.appPackageName);
                                SharedPrefsHelper.open(request.getActivity(), "sp_config")
                                        .putInt2(ignoreVerKey, resourcesDownloadInfo.resourceVersion);
                                Log.d("DownloadResFunction", "ignored version:" + resourcesDownloadInfo.resourceVersion);
                            } else {
                                Log.e("DownloadResFunction", "onCancel: ignoreVersion=" + resourcesDownloadInfo.resourceVersion + " failed,appInfo is null");
                            }
                            updateDialogState(activity, false);
                            observer.onNext(request);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Also fires when the lifecycle observer dismisses the dialog on
                            // ON_PAUSE, so progress and state broadcasts stop reaching the dialog
                            // after the app goes to the background.
                            if (progressReceiver != null) {
                                LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);
                                progressReceiver = null;
                            }
                        }
                    })
                    .setConfirmText(activity.getResources().getString(R.string.yes_recommended))
                    .setConfirmClickListener(new InsideGameDialog.ClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            // Confirming reports the click, wires progress display and then starts
                            // the download together with database observation.
                            GaltenorAppInfo appInfo = request.getAppInfo();
                            BiEventClick event = new BiEventClick();
                            event.button_name = "加速引导页资源下载提示弹窗更新按钮";
                            event.button_function = "资源下载";
                            event.current_page = "加速引导页";
                            event.dialog_name = "加速引导页资源下载提示弹窗";
                            event.page_type = "弹窗页";
                            if (appInfo != null) {
                                event.game_packagename = appInfo.appPackageName;
                                event.set__items("game", appInfo.appPackageName);
                            }
                            BiUploadHelper.getInstance().reportClick(event);
                            // The receiver and progress dialog are set up only when app info
                            // exists; the download and observation below are started either way.
                            if (appInfo != null) {
                                progressReceiver = new DownloadProgressReceiver(appInfo);
                                // Both actions carry the host's own package name as prefix, so the
                                // receiver gets only this app's download progress and state
                                // broadcasts.
                                IntentFilter filter = new IntentFilter(activity.getPackageName() + ".download.notify.progress");
                                filter.addAction(activity.getPackageName() + ".download.notify.state");
                                LocalBroadcastManager.getInstance(activity).registerReceiver(progressReceiver, filter);
                                // Rebuilds the current dialog into the progress dialog before the
                                // download thread can send any progress.
                                showResourceProgressDialog(activity, appInfo);
                            }
                            //下载资源并监听下载状态
                            downloadAppResources2(activity, request, resourcesDownloadInfo);
                            // downloadAppResources2 returns at once because its work runs on the
                            // IO pool, and observation starts right away on the main thread so no
                            // status written by the download or installer is missed.
                            observeDownloadState(activity, observer, request, resourcesDownloadInfo.resourceVersion);
                        }
                    }).build();
            // Without setOp, neither back press nor touch outside can dismiss the prompt; the user
            // can only confirm.
            if (!setOp) {
                dialog.setCancelable(false);
            }
            // Shown under a fixed tag on the activity's support FragmentManager.
            dialog.show(activity.getSupportFragmentManager(), "DownloadResourceFunction");

            // Dialog-shown event reported through BiUploadHelper, with the game package when
            // known.
            BiEventDialogShow event = new BiEventDialogShow();
            event.current_page = "加速引导页";
            event.dialog_type = "弹窗";
            event.dialog_name = "加速引导页资源下载提示弹窗";
            if (request.getAppInfo() != null) {
                event.game_packagename = request.getAppInfo().appPackageName;
                event.set__items("game", request.getAppInfo().appPackageName);
            }
            BiUploadHelper.getInstance().reportDialogShowEvent(event);
            // A new observer is added each time the prompt appears and removes itself at the first
            // ON_PAUSE. On pause it dismisses the dialog and, if timing had started, reports the
            // elapsed whole seconds: start 90,000 ms and pause at 120,500 ms give (30,500 / 1000)
            // = 30.
            activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // dismissAllowingStateLoss is used because ON_PAUSE can come just before the
                    // state is saved, when a plain dismiss could throw.
                    if (event == Lifecycle.Event.ON_PAUSE && dialog != null) {
                        Log.d("DownloadResFunction", "MoveResourceFunction,mDialog dismissed");
                        dialog.dismissAllowingStateLoss();
                        String packageName = null;
                        String gameId = null;
                        if (request.getAppInfo() != null) {
                            packageName = request.getAppInfo().appPackageName;
                            gameId = request.getAppInfo().datafinder_game_id;
                        }
                        if (startTime > 0) {
                            int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                            BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页",
                                    "资源下载", "切到后台或息屏", "否", duration, "是", "否", downloadSizeMb,
                                    packageName, gameId);
                            startTime = 0;
                        }
                    }
                    // Removal happens on ON_PAUSE whether or not a dialog exists, so each observer
                    // handles a single pause.
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        source.getLifecycle().removeObserver(this);
                    }
                }

            });
        } else {
            //fragment状态不对时直接跳过该步骤
            Log.e("DownloadResFunction", "showDownloadResourcesDialog: fragmentManager isDestroyed=" + activity.getSupportFragmentManager().isDestroyed()
                    + ",isStateSaved=" + activity.getSupportFragmentManager().isStateSaved());
            // Skipping the dialog means the launch goes on without offering resources.
            observer.onNext(request);
        }
    }

    /**
     * 查询下载完成状态或者下载异常状态。下载结束（成功或失败）后调用观察者的方法
     */
    private void observeDownloadState(FragmentActivity activity, Observer<? super Request2> observer,
                                      Request2 request, int resourceVersion) {
        // Observes the LiveData for this package's database record, tied to the activity's
        // lifecycle so updates stop when the activity is destroyed. The anonymous observer keeps
        // its own generatingStarted flag.
        AppRepository.getInstance(activity).observeApp(request.getAppInfo().appPackageName).observe(activity, new androidx.lifecycle.Observer<GaltenorAppInfo>() {
            // Becomes true once a status 11 update is seen. A status 1 update finishes observation
            // only after that, so an earlier status 1 emission is ignored.
            boolean generatingStarted = false;
            @Override
            public void onChanged(GaltenorAppInfo appInfo) {
                onAppInfoChanged(appInfo);
            }

            public void onAppInfoChanged(GaltenorAppInfo appInfo) {
                if (appInfo != null) {
                    Log.d("DownloadResFunction", "installAppResources: watchDbAppInfo,downloadState=" + appInfo.getDownloadStatus() + ",proceed=" + appInfo.getProcessProgress());
                    // Status 13 sets the state_check_file title and shows the
                    // plugin_update_check_file prompt.
                    if (appInfo.getDownloadStatus() == 13) {
                        showMessageDialog(activity.getString(R.string.state_check_file));
                        if(dialog != null) {
                            dialog.showPrompt(activity.getString(R.string.plugin_update_check_file), true);
                        }
                    } else if (appInfo.getDownloadStatus() == 11) {//下载成功，生成中
                        // Status 11 below 100 percent shows generating progress through
                        // updateProgress; at 100 it finishes without writing the local version,
                        // which is written only on the status 1 path.
                        generatingStarted = true;
                        if (appInfo.getProcessProgress() < 100) {
                            showMessageDialog(activity.getString(R.string.res_generating));
                            updateProgress(appInfo, appInfo.getProcessProgress());
                        } else {//下载成功，且解压缩完成
                            finishObserving(appInfo);
                        }
                    } else if (appInfo.getDownloadStatus() == 12) {//下载失败
                        // Status 12 also finishes, and the time report below then marks the run as
                        // not successful.
                        finishObserving(appInfo);
                    } else if (generatingStarted && appInfo.getDownloadStatus() == 1) {//已经解压缩完成
                        //标记已经解压完成
                        SharedPrefsHelper.open(activity, "sp_config").putInt2(
                                String.format("sp_key_local_res_ver_%s", appInfo.appPackageName), resourceVersion);
                        // Recording resourceVersion as the local version lets the next launch's
                        // version check compare against it.
                        finishObserving(appInfo);
                    }
                }
            }

            // Detaches this observer from the LiveData returned by observeApp for the package,
            // continues the launch, and, if timing was running, reports the duration once.
            // isSuccess is "否" only for status 12.
            private void finishObserving(GaltenorAppInfo appInfo) {
                AppRepository.getInstance(activity).observeApp(request.getAppInfo().appPackageName).removeObserver(this);
                observer.onNext(request);
                if (startTime > 0) {
                    // Whole seconds since the first progress update; for example, start 10,000 ms
                    // and now 75,900 ms give 65.
                    int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                    String isSuccess = appInfo.getDownloadStatus() == 12 ? "否" : "是";
                    BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页",
                            "资源下载", "结束", "否", duration, "否", isSuccess, downloadSizeMb,
                            appInfo.appPackageName, appInfo.datafinder_game_id);
                    startTime = 0;
                }
            }
        });
    }

    /**
     * 进度条弹窗
     */
    private void showResourceProgressDialog(FragmentActivity activity, GaltenorAppInfo appInfo) {
        // Inflated without a parent because InsideGameDialog hosts it as a custom view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_copy_resource_to_op_progress, null);
        // Builder(dialog) plus applyTo(dialog) reconfigure the existing prompt instance with a new
        // title, empty message and buttons, and the custom view, then show it again with an empty
        // tag.
        new InsideGameDialog.Builder(dialog)
                .setCanceledOnTouchOutside(false)
                .setTitle(activity.getString(R.string.res_updating_notice))
                .setMessage("")
                .setCancelText("")
                .setConfirmText("")
                .setCustomView(view)
                .applyTo(dialog)
                .show(activity.getSupportFragmentManager(), "");
        // The views are looked up on the inflated view itself, so they exist even before the
        // dialog has attached it; progress starts at 0.
        progressBar = view.findViewById(R.id.pb_progress);
        progressBar.setProgress(0);
        tipTextView = view.findViewById(R.id.tv_download_prompt);

        // Dialog-shown event for the downloading dialog, with the game package when known.
        BiEventDialogShow event = new BiEventDialogShow();
        event.current_page = "加速引导页";
        event.dialog_type = "弹窗";
        event.dialog_name = "加速引导页资源下载中弹窗";
        if (appInfo != null) {
            event.game_packagename = appInfo.appPackageName;
            event.set__items("game", appInfo.appPackageName);
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(event);
    }

    /**
     * Changes only the title of the shared dialog and refreshes it if it is showing. It is called
     * from the state receiver and from the database observer.
     */
    public void showMessageDialog(String message) {
        new InsideGameDialog.Builder(dialog)
                .setTitle(message)
                .applyTo(dialog).refreshIfShowing();
    }

    /**
     * Updates the bar and the "NN%" text. The first call while startTime is 0 sends a start report
     * and starts the clock: a first progress of 37 reports "是", meaning progress was already above
     * 0, and a first progress of 0 reports "否". Later calls only update the views until startTime
     * is reset.
     */
    public void updateProgress(GaltenorAppInfo appInfo, int currentProgress) {
        if (progressBar != null) {
            progressBar.setProgress(currentProgress);
        }
        if (tipTextView != null) {
            tipTextView.setText(currentProgress + "%");
        }
        if (startTime == 0) {
            String packageName = null;
            String gameId = null;
            if (appInfo != null) {
                packageName = appInfo.appPackageName;
                gameId = appInfo.datafinder_game_id;
            }
            BiUploadHelper.getInstance().reportTimeStatistic("游戏加速页",
                    "资源下载", "开始", currentProgress > 0 ? "是" : "否",
                    0, "否", "否", downloadSizeMb,
                    packageName, gameId);
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Uses the app's own path only if it lies under the host package name, otherwise resolves it
     * through PathUtil. Either way the result is <apk directory>/resources/resources.zip; for
     * example, /data/user/0/com.host/gameplugins/com.game/base.apk gives
     * /data/user/0/com.host/gameplugins/com.game/resources/resources.zip.
     */
    private String getResourcesZipPath(Context context, GaltenorAppInfo appInfo) {
        String apkPath = appInfo.getPath();
        if (apkPath == null || !apkPath.contains(context.getPackageName())) {
            apkPath = PathUtil.resolveApkPath(context, appInfo.getAppPackageName(), false, false);
        }
        File apkFile = new File(apkPath);
        // A path that is not a file, either a directory or not existing, is used as the directory
        // itself.
        if (apkFile.isFile()) {
            apkPath = apkFile.getParent();
        }
        File resourcesFile = new File(apkPath + File.separator + "resources");
        // The resources directory is created before the path is returned, so the download manager
        // can write into it.
        if (!resourcesFile.exists()) {
            resourcesFile.mkdirs();
        }
        return apkPath + File.separator + "resources" + File.separator + "resources.zip";
    }


    private void downloadAppResources2(Context context, Request2 request, ResourcesDownloadInfo resourcesInfo) {
        // All work runs on the IO pool because it includes database access, hashing and possibly
        // unzipping.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = request.getAppInfo();
                if (appInfo != null) {
                    try {
                        // A fresh database copy is filled in. Any exception in this block,
                        // including a missing record, is only logged, and the code goes on with
                        // whatever resourcesDownload the request's app info already held.
                        GaltenorAppInfo appInfoNew = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        LogUtil2.i("DownloadResFunction", "downloadAppResources/getAppResourcesInfo() call end: thread = 【" + Thread.currentThread() + "】,"
                                + " appInfoNew = " + appInfoNew);
                        // The server fields are stored as JSON in resourcesDownload on both the
                        // database copy and the request copy, so the record keeps the download
                        // description.
                        JSONObject object = new JSONObject();
                        object.put("link", resourcesInfo.url);
                        object.put("size", resourcesInfo.size);
                        object.put("md5", resourcesInfo.md5);
                        object.put("iszip", resourcesInfo.iszip);
                        object.put("localPath", resourcesInfo.localPath);
                        object.put("pathType", resourcesInfo.pathType);
                        appInfoNew.resourcesDownload = object.toString();
                        appInfo.resourcesDownload = appInfoNew.resourcesDownload;
                        LogUtil2.i("DownloadResFunction", "downloadAppResources/getAppResourcesInfo() resourcesDownload = " + appInfoNew.resourcesDownload);
                        //更新数据库
                        AppRepository.getInstance(context).updateApp(appInfoNew);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.i("DownloadResFunction", "downloadAppResources() thread = 【" + Thread.currentThread() + "】, getAppResourcesInfo exception");
                    }
                    // Reparses the JSON just written; if the write failed, an older value or null
                    // is parsed instead.
                    ResourcesDownloadInfo resourcesInfo = JsonUtil.parseResourcesDownloadInfo(appInfo.resourcesDownload);
                    LogUtil2.e("DownloadResFunction", "CHECK_DOWNLOAD downloadAppResources called with: thread = 【" + Thread.currentThread() + "】, resourcesInfo = " + resourcesInfo);
                    // Without a URL or with a size of zero or less, no download is started.
                    if (resourcesInfo == null || TextUtils.isEmpty(resourcesInfo.url) || resourcesInfo.size <= 0) {
                        return;
                    }

                    String downloadUrl = resourcesInfo.url;
                    DownBean downBean = new DownBean();
                    downBean.appName = appInfo.appName;
                    downBean.downloadUrl = downloadUrl;
                    // The bean's name comes from GameResources.buildCacheKey for this app.
                    downBean.name = GameResources.buildCacheKey(appInfo);
                    downBean.packageName = appInfo.getAppPackageName();
                    // Type 9 is the value DownloadProgressReceiver filters on, which ties
                    // broadcasts for this download to the dialog.
                    downBean.type = 9;
                    downBean.size = resourcesInfo.size;
                    // Truncated to whole MB for the time reports.
                    downloadSizeMb = (int) FileSizeUtil.toUnitSize(resourcesInfo.size, "MB");
                    downBean.md5 = resourcesInfo.md5;
                    downBean.filePath = getResourcesZipPath(context, appInfo);
                    File file = new File(downBean.filePath);
                    // A file larger than the expected size is deleted, so it gets a fresh download
                    // below.
                    if (file.exists() && new File(downBean.filePath).length() > downBean.size) {
                        LogUtil2.e("DownloadResFunction", "downloadAppResources called with: thread = 【" + Thread.currentThread() + "】, delete file  = " + downBean.filePath);
                        file.delete();
                    }
                    // A file of exactly the expected size is verified and installed directly
                    // instead of downloaded again.
                    if (file.exists() && file.length() == downBean.size) {
                        // The original statuses are saved so the temporary in-memory values below
                        // can be restored before the record is written back.
                        int downloadState = appInfo.downloadStatus;
                        int downloadSubState = appInfo.downloadSubStatus;
                        appInfo.downloadStatus = 13;
                        String zipMD5 = FileUtil.computeFileMd5(downBean.filePath);
                        LogUtil2.i("DownloadResFunction", "downloadAppResources/unzipFile() computeFileMd5 = " + zipMD5);
                        // On an MD5 match the zip is installed; a successful install clears
                        // resourcesDownload. The statuses are then restored and persisted, and the
                        // method returns without starting a download.
                        if (TextUtils.equals(zipMD5, downBean.md5)) {
                            appInfo.downloadStatus = 11;
                            appInfo.downloadSubStatus = 2;
                            try {
                                if (GameResources.installResources(context, downBean.filePath, appInfo)) {
                                    appInfo.resourcesDownload = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("DownloadResFunction", "installAppResources() unzip e:" + e.getMessage() + " filePath:" + downBean.filePath);
                            }
                            appInfo.downloadStatus = downloadState;
                            appInfo.downloadSubStatus = downloadSubState;
                            //更新数据库
                            AppRepository.getInstance(context).updateApp(appInfo);
                            return;
                        } else {
                            // On an MD5 mismatch the record is restored, the file is deleted and
                            // the full download below runs instead.
                            appInfo.downloadStatus = downloadState;
                            appInfo.downloadSubStatus = downloadSubState;
                            AppRepository.getInstance(context).updateApp(appInfo);
                            file.delete();
                        }
                    }
                    downBean.versionCode = 1;
                    downBean.downloadSource = "";
                    // Splits the download into ranges before the saved state is checked.
                    GSUtil.splitDownloadRange(downBean);
                    ArrayList<DownBean> downBeans = new ArrayList<>();
                    downBeans.add(downBean);
                    LogUtil2.e("DownloadResFunction", "downloadAppResources before restore downBean = " + downBean);
                    // When hasUpdatedFiles returns false, any existing file is deleted so the
                    // download starts from nothing; when it returns true but the file is gone, the
                    // ranges are split again so it does not resume into a missing file.
                    boolean restored = DownloadBeanUtil.hasUpdatedFiles(context, downBeans);
                    if (!restored) {
                        LogUtil2.e("DownloadResFunction", "downloadAppResources not restored filePath = " + downBean.filePath + ", exists = " + file.exists() + ", length = " + file.length() + ",downBean = " + downBean);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        LogUtil2.e("DownloadResFunction", "downloadAppResources restored downBean = " + downBean);
                        if (!file.exists()) {
                            Log.e("DownloadResFunction", "downloadAppResources reset restored because destFile not exists filePath = " + downBean.filePath);
                            GSUtil.splitDownloadRange(downBean);
                        }
                    }
                    LogUtil2.e("DownloadResFunction", "downloadAppResources called with: thread = 【" + Thread.currentThread() + "】, downBean = " + downBean);
                    Log.e("DownloadResFunction", "downloadAppResources CHECK_DOWNLOAD  downLoad03");
                    // The download manager takes over; progress and state come back through the
                    // local broadcasts handled by DownloadProgressReceiver.
                    DownManager.getInstance(context).startDownload(downBean);
                }
            }
        });
    }

    /**
     * Matches only two package literals. It reads the game's shared-preferences XML, creates it
     * with all three country keys set to "KR" when it is missing, and rewrites it when any of
     * those keys holds a value without "KR".
     */
    private void checkDNFCountry(Context context, String pkg) {
        String filePath = null;
        if (!TextUtils.equals(pkg, "com.nexon.mdnf") && !TextUtils.equals(pkg, "com.nexon.mdnftest")) {
            return;
        }
        String gameXml;
        if (TextUtils.equals(pkg, "com.nexon.mdnf")) {
            gameXml = "NPACommon.1730.xml";
        } else {
            gameXml = "NPACommon.2184.xml";
        }
        // The internal preferences path is built like the plugin paths in onApply, under
        // gameplugins/<package>/shared_prefs.
        filePath = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + gameXml;
        boolean isAssistant = isAssistantInstall(context, pkg);
        String gameDir = null;
        String gameDirAssist = null;
        if (isAssistant) {
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gameDir = filePath;
            // For an install on the assistant side, the path is the internal one with the host
            // package name replaced by the assistant's package name, and a copy is pulled into the
            // external cache so it can be read here.
            gameDirAssist = gameDir.replaceAll(context.getPackageName(), assistPkgName);
            String copyDest = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + gameXml;
            String dirCopyFromAssistant = PlatSdkHelper.copyFileFromAssistant(context, 0, pkg, gameDirAssist, copyDest, ArchCompatManager.getInstance(context).getProcessPackageName());
            LogUtil2.e("DownloadResFunction", "checkDNFCountry  assistant pkg = " + pkg + ", gameDir = " + gameDirAssist + ", copyDest = " + dirCopyFromAssistant);
            // If the copy returns no path, the assistant-side path is used directly.
            if (TextUtils.isEmpty(dirCopyFromAssistant)) {
                dirCopyFromAssistant = gameDirAssist;
            }
            filePath = dirCopyFromAssistant;
        }
        // A missing file is created here and the method returns without parsing it.
        if (filePath != null && !new File(filePath).exists()) {
            LogUtil2.e("DownloadResFunction", "checkDNFCountry not found pkg = " + pkg);
            //建立新文件
            StringBuilder sb = new StringBuilder();
            // Android SharedPreferences XML layout with the three country keys, each set to "KR".
            sb.append("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>" + "\n");
            sb.append("<map>" + "\n");
            sb.append("    <string name=\"country\">KR</string>" + "\n");
            sb.append("    <string name=\"userCountry\">KR</string>" + "\n");
            sb.append("    <string name=\"initialCountry\">KR</string>" + "\n");
            sb.append("</map>" + "\n");
            BufferedWriter bw = null;
            try {
                File newFile = new File(filePath);
                // Parent directories are created first, so createNewFile does not fail for a fresh
                // plugin.
                newFile.getParentFile().mkdirs();
                newFile.createNewFile();
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile), "UTF-8"));
                bw.write(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // On the assistant side, the new file is pushed to the assistant path and the local
            // cache copy is deleted.
            if (isAssistant) {
                ResponseData<String> responseData = PlatSdkHelper.copyFileToAssistant(context, 0, filePath, gameDirAssist);
                LogUtil2.e("DownloadResFunction", "checkDNFCountry copy to assistant pkg = " + pkg + ", responseData = " + responseData
                        + ", gameDir = " + filePath + ", gameDirAssist = " + gameDirAssist);
                new File(filePath).delete();
            }
            return;
        }
        final XmlPullParser parser;
        int count = 0;
        String name = "";
        int eventType;
        boolean needChangeCountry = false;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");
            eventType = parser.getEventType();
            // Pull-parses until the document ends or three country keys have been counted.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only <string> elements are examined, and the key is taken from the value
                        // of their first attribute.
                        if ("string".equals(parser.getName())) {
                            String country = null;
                            if (parser.getAttributeCount() > 0) {
                                name = parser.getAttributeName(0);
                                name = parser.getAttributeValue(0);
                                if (TextUtils.equals(name, "country") || TextUtils.equals(name, "userCountry") || TextUtils.equals(name, "initialCountry")) {
                                    // nextText returns the element text and moves the parser to
                                    // the end tag.
                                    country = parser.nextText();
                                    LogUtil2.e("DownloadResFunction", "checkDNFCountry found country = " + country + ", value = " + name);
                                    count++;
                                }
                            }
                            // The check is a case-insensitive substring test: "kr" and "KR" pass,
                            // while "US" marks the file for rewriting.
                            if (country != null && !country.toUpperCase().contains("KR")) {
                                Log.e("DownloadResFunction", "checkDNFCountry country = " + country + ", pkg = " + pkg);
                                needChangeCountry = true;
                            }
                        }
                        break;
                }
                eventType = parser.next();
                // Parsing stops after three matching keys, the number written when the file is
                // created.
                if (count >= 3) {
                    break;
                }
            }
            // The stream is closed again in finally; a second close of a FileInputStream has no
            // effect.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // The path handed on is the one that was read, which for an assistant install is the local
        // cache copy.
        if (needChangeCountry) {
            changeCountryOfDNF(context, pkg, filePath);
        }
    }

    /**
     * Rewrites the file line by line into <path>.tmp. On each line that holds one of the three
     * country names, the text between the following '>' and the next '<' becomes "KR"; for
     * example, <string name="country">US</string> becomes <string name="country">KR</string>.
     */
    private void changeCountryOfDNF(Context context, String pkg, String filePath) {
        LogUtil2.e("DownloadResFunction", "changeCountryOfDNF pkg= " + pkg + ", path = " + filePath);
        if (!TextUtils.equals(pkg, "com.nexon.mdnf") && !TextUtils.equals(pkg, "com.nexon.mdnftest")) {
            return;
        }

        String gameXml;
        if (TextUtils.equals(pkg, "com.nexon.mdnf")) {
            gameXml = "NPACommon.1730.xml";
        } else {
            gameXml = "NPACommon.2184.xml";
        }
        boolean isAssistant = isAssistantInstall(context, pkg);
        String gameDir = null;
        String gameDirAssist = null;
        // The assistant target is derived from the internal path, not from filePath, so for an
        // assistant install filePath can be the cache copy while the write goes to the real
        // assistant location.
        gameDir = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + gameXml;

        if (isAssistant) {
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gameDirAssist = gameDir.replaceAll(context.getPackageName(), assistPkgName);
        }
        File xml = new File(filePath);
        if (!xml.exists()) {
            LogUtil2.e("DownloadResFunction", "changeCountryOfDNF origin file not exists path = " + filePath);
            return;
        }
        // Any earlier temp file is removed first, so the rewrite never appends to leftover
        // content.
        String pathTmp = filePath + ".tmp";
        File fileTmp = new File(pathTmp);
        if (fileTmp.exists()) {
            fileTmp.delete();
        }
        try {
            fileTmp.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        BufferedWriter bufWrite = null;
        boolean fileChanged = false;
        try {
            inputReader = new InputStreamReader(new FileInputStream(xml), "UTF-8");
            bufReader = new BufferedReader(inputReader);

            String line = "";
            bufWrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTmp), "UTF-8"));
            while ((line = bufReader.readLine()) != null) {
                // Only the first of the three names found on a line is checked, in the order
                // country, userCountry, initialCountry.
                int index = line.indexOf("name=\"country\"");
                if (index < 0) {
                    index = line.indexOf("name=\"userCountry\"");
                }
                if (index < 0) {
                    index = line.indexOf("name=\"initialCountry\"");
                }
                if (index >= 0) {
                    int indexPrefix = line.indexOf(">", index);
                    if (indexPrefix > 0) {
                        int indexSuffix = line.indexOf("<", indexPrefix);
                        if (indexSuffix > 0) {
                            String valueOrigin = line.substring(indexPrefix + 1, indexSuffix);
                            LogUtil2.e("DownloadResFunction", "changeCountryOfDNF line= " + line + ", valueOrigin = " + valueOrigin);
                            // Values already exactly "KR" are left alone, so fileChanged stays
                            // false when nothing needs rewriting.
                            if (!TextUtils.equals(valueOrigin, "KR")) {
                                line = line.substring(0, indexPrefix + 1) + "KR" + line.substring(indexSuffix);
                                LogUtil2.e("DownloadResFunction", "changeCountryOfDNF after line= " + line + ", valueOrigin = " + valueOrigin);
                                fileChanged = true;
                            }
                        }
                    }
                }
                // Every line is copied, changed or not, each followed by "\n".
                bufWrite.write(line);
                bufWrite.write("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (bufWrite != null) {
                    bufWrite.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.e("DownloadResFunction", "changeCountryOfDNF fileChanged= " + fileChanged + ", isAssist = " + isAssistant + ", path = " + filePath + ", gamePathAssist = " + gameDirAssist);
        if (fileChanged) {
            if (!isAssistant) {
                // Internal installs replace the original by renaming the temp file onto it.
                // Assistant installs delete the assistant file, copy the temp file there, then
                // remove both local files.
                fileTmp.renameTo(xml);
            } else {
                String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
                String gamePathAssist = gameDirAssist;
                PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, gamePathAssist, assistPkgName);
                ResponseData<String> responseData = PlatSdkHelper.copyFileToAssistant(context, 0, pathTmp, gamePathAssist);
                LogUtil2.e("DownloadResFunction", "changeCountryOfDNF responseData= " + responseData + ", isAssist = " + isAssistant + ", pathTmp = " + pathTmp + ", gamePathAssist = " + gamePathAssist);
                xml.delete();
                fileTmp.delete();
            }
        }
    }

    /**
     * Matches one package literal only. It deletes the .extract_lib_stamp file and its .lock
     * companion in the game's native library directory on every launch of that package, either
     * directly or through the assistant.
     */
    private void checkDNFFiles(Context context, GaltenorAppInfo info) {
        String pkg = null;
        if (info != null) {
            pkg = info.appPackageName;
        }
        if (!TextUtils.equals(pkg, "com.nexon.mdnf")) {
            return;
        }
        PackageInfo pkgInfo = GameLibManager.getInstance().getPackageInfo(pkg, 0);
        String path = null;
        String filePathFilePath = null;
        if (pkgInfo != null && pkgInfo.applicationInfo != null) {
            path = pkgInfo.applicationInfo.nativeLibraryDir;
        }
        LogUtil2.e("DownloadResFunction", "checkDNFFiles path = " + path);
        // Nothing is deleted unless the native library directory is known and lies under the
        // host's package name.
        if (TextUtils.isEmpty(path) || !path.contains(context.getPackageName())) {
            LogUtil2.e("DownloadResFunction", "checkDNFFiles not inner path = " + path);
            return;
        }
        boolean isAssist = isAssistantInstall(context, pkg);
        // Internal installs delete with File.delete, whose result is not checked; assistant
        // installs go through PlatSdkHelper.
        if (!isAssist) {
            StringBuilder builder = new StringBuilder(path);
            builder.append(File.separator).append(".extract_lib_stamp");
            filePathFilePath = builder.toString();
            String filePathFilePathLock = builder.toString() + ".lock";
            LogUtil2.e("DownloadResFunction", "checkDNFFiles delete stampPath= " + filePathFilePath + ", stampLockPath = " + filePathFilePathLock);
            File file = new File(filePathFilePath);
            file.delete();
            file = new File(filePathFilePathLock);
            file.delete();
        } else {
            StringBuilder builder = new StringBuilder(path);
            builder.append(File.separator).append(".extract_lib_stamp");
            filePathFilePath = builder.toString();
            String filePathFilePathLock = builder.toString() + ".lock";
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            LogUtil2.e("DownloadResFunction", "checkDNFFiles delete assist stampPath= " + filePathFilePath + ", stampLockPath = " + filePathFilePathLock);
            PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, filePathFilePath, assistPkgName);
            PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, filePathFilePathLock, assistPkgName);
        }

    }

    /**
     * Matches one package literal only. When no virtual Android ID is stored for user 0, it
     * generates one, stores it and deletes the game's files directory, so the directory is wiped
     * only when an ID is first assigned.
     */
    private void checkUAMOFilesAndAndroidID(Context context, GaltenorAppInfo info) {
        String pkg = null;
        if (info != null) {
            pkg = info.appPackageName;
        }
        if (!TextUtils.equals(pkg, "com.proximabeta.mf.uamo")) {
            return;
        }
        String filePath = null;
        boolean isAssist = isAssistantInstall(context, pkg);
        // Same gameplugins/<package>/files layout as the internal path in onApply.
        filePath = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "files";
        String gamePathAssist = null;
        if (isAssist) {
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gamePathAssist = filePath.replaceAll(context.getPackageName(), assistPkgName);
        }
        GameLibManager manager = GameLibManager.getInstance();
        String ret = manager.getVirtualAndroidId(0, pkg);
        LogUtil2.e("DownloadResFunction", "checkUAMOFilesAndAndroidID pkg = " + pkg + ", virtualAndroidIdDb = " + ret);
        // An empty result from getVirtualAndroidId is the only case that assigns an ID.
        if (TextUtils.isEmpty(ret)) {
            String virtualAndroidId = randomHexString();
            ret = manager.setVirtualAndroidId(0, pkg, virtualAndroidId);
            LogUtil2.e("DownloadResFunction", "checkUAMOFilesAndAndroidID pkg = " + pkg + ", ret = " + ret);
            if (!isAssist) {
                LogUtil2.e("DownloadResFunction", "checkUAMOFilesAndAndroidID delete gamePath= " + filePath);
                // Internal installs remove the files directory through FileUtil.deleteFile;
                // assistant installs delete the matching assistant path.
                FileUtil.deleteFile(filePath);
            } else {
                String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
                LogUtil2.e("DownloadResFunction", "checkUAMOFilesAndAndroidID delete assist gamePathAssist= " + gamePathAssist);
                PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, gamePathAssist, assistPkgName);
            }
        }
    }

    /**
     * Builds 16 lowercase hex characters. Values 0 to 9 are appended as digits, and 10 to 15 are
     * shifted by 'a' - 10 into 'a' to 'f'; for example, 12 becomes 'c'.
     */
    private String randomHexString() {
        Random random = new Random();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; ++i) {
            int digital = random.nextInt(16);
            if (digital < 10) {
                builder.append(digital);
            } else {
                digital += 'a' - 10;
                builder.append((char) digital);
            }
        }

        return builder.toString();
    }

    /**
     * Matches one package literal only. It reads the game's player-prefs XML, pulled from the
     * assistant side when needed, and deletes that file when its I18N_Area entry equals "1".
     */
    private void checkSGameArea(Context context, String pkg) {
        if (!TextUtils.equals(pkg, "com.levelinfinite.sgameGlobal")) {
            return;
        }
        String filePath = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + "com.levelinfinite.sgameGlobal.v2.playerprefs.xml";
        boolean isAssistant = isAssistantInstall(context, pkg);
        String gameDir = null;
        String gameDirAssist = null;
        if (isAssistant) {
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gameDir = filePath;
            gameDirAssist = gameDir.replaceAll(context.getPackageName(), assistPkgName);
            // Same copy-to-cache step as the country check, with a fallback to the assistant path
            // when the copy returns no path.
            String copyDest = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "com.levelinfinite.sgameGlobal.v2.playerprefs.xml";
            String dirCopyFromAssistant = PlatSdkHelper.copyFileFromAssistant(context, 0, pkg, gameDirAssist, copyDest, ArchCompatManager.getInstance(context).getProcessPackageName());

            LogUtil2.e("DownloadResFunction", "checkSGameArea  assistant pkg = " + pkg + ", gameDir = " + gameDirAssist + ", copyDest = " + dirCopyFromAssistant);
            if (TextUtils.isEmpty(dirCopyFromAssistant)) {
                dirCopyFromAssistant = gameDirAssist;
            }
            filePath = dirCopyFromAssistant;
        }
        // A missing preferences file leaves nothing to check.
        if (!new File(filePath).exists()) {
            LogUtil2.e("DownloadResFunction", "checkSGameArea not found pkg = " + pkg + ", gameDir = " + filePath);
            return;
        }

        final XmlPullParser parser;
        String area = null;
        String areaKey = "I18N_Area";
        boolean eof = false;
        FileInputStream inputStream = null;
        int eventType;
        try {
            inputStream = new FileInputStream(new File(filePath));
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only <int> elements whose first attribute value is I18N_Area are read,
                        // and the area is taken from their second attribute.
                        if ("int".equals(parser.getName())) {
                            if (parser.getAttributeCount() > 0) {
                                String name = parser.getAttributeName(0);
                                String value = parser.getAttributeValue(0);
                                if (TextUtils.equals(value, "I18N_Area")) {
                                    area = parser.getAttributeValue(1);
                                    areaKey = value;
                                    LogUtil2.e("DownloadResFunction", "checkSGameArea found area = " + area + ", areaKey = " + areaKey);
                                    eof = true;
                                }
                            }
                            if (area != null) {
                                // Only the exact value "1" leads to deletion, through File.delete
                                // for internal installs or through the assistant for assistant
                                // installs.
                                if (area.toUpperCase().equals("1")) {
                                    LogUtil2.e("DownloadResFunction", "checkSGameArea area = " + area + ", pkg = " + pkg + ", isAssist = " + isAssistant);
                                    if (!isAssistant) {
                                        File file = new File(filePath);
                                        file.delete();
                                    } else {
                                        String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
                                        PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, gameDirAssist, assistPkgName);
                                    }
                                    eof = true;
                                }
                            }
                        }

                        break;
                }
                // eof is set as soon as the I18N_Area entry is found, so parsing ends after the
                // first such entry whatever its value.
                if (eof) {
                    break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void changeAreaOfSGGame(Context context, String pkg, String filePath) {
        LogUtil2.e("DownloadResFunction", "changeAreaOfSGGame pkg= " + pkg + ", path = " + filePath);
        String areaKey = "I18N_Area";
        String areaValueNewStr = "\"6\"";
        if (!TextUtils.equals(pkg, "com.levelinfinite.sgameGlobal")) {
            return;
        }
        boolean isAssist = isAssistantInstall(context, pkg);
        String gameDir = null;
        String gamePathAssist = null;
        gameDir = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + "com.levelinfinite.sgameGlobal.v2.playerprefs.xml";

        if (isAssist) {
            String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gamePathAssist = gameDir.replaceAll(context.getPackageName(), assistPkgName);
        }
        File xml = new File(filePath);
        if (!xml.exists()) {
            LogUtil2.e("DownloadResFunction", "changeAreaOfSGGame origin file not exists path = " + filePath);
            return;
        }
        String pathTmp = filePath + ".tmp";
        File fileTmp = new File(pathTmp);
        if (fileTmp.exists()) {
            fileTmp.delete();
        }
        try {
            fileTmp.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        BufferedWriter bufWrite = null;
        boolean fileChanged = false;
        try {
            inputReader = new InputStreamReader(new FileInputStream(xml), "UTF-8");
            bufReader = new BufferedReader(inputReader);

            String line = "";
            bufWrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTmp), "UTF-8"));
            while ((line = bufReader.readLine()) != null) {
                int index = line.indexOf(areaKey);
                if (index >= 0) {
                    int indexPrefix = line.indexOf("value=", index);
                    if (indexPrefix > 0) {
                        int indexSuffixFirst = line.indexOf("\"", indexPrefix);
                        if (indexSuffixFirst > 0) {
                            int indexSuffixSecond = line.indexOf("\"", indexSuffixFirst + 1);
                            if (indexSuffixSecond > 0) {
                                String valueOrigin = line.substring(indexSuffixFirst, indexSuffixSecond + 1);
                                LogUtil2.e("DownloadResFunction", "changeAreaOfSGGame line= " + line + ", valueOrigin = " + valueOrigin);
                                line = line.replace(valueOrigin, areaValueNewStr);
                                fileChanged = true;
                            }
                        }
                    }
                }
                bufWrite.write(line);
                bufWrite.write("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (bufWrite != null) {
                    bufWrite.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.e("DownloadResFunction", "changeAreaOfSGGame fileChanged= " + fileChanged + ", isAssist = " + isAssist + ", path = " + filePath + ", gamePathAssist = " + gamePathAssist);
        if (fileChanged) {
            if (!isAssist) {
                fileTmp.renameTo(xml);
            } else {
                String assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
                PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, gamePathAssist, assistPkgName);
                ResponseData<String> responseData = PlatSdkHelper.copyFileToAssistant(context, 0, pathTmp, gamePathAssist);
                LogUtil2.e("DownloadResFunction", "changeAreaOfSGGame responseData= " + responseData + ", isAssist = " + isAssist + ", pathTmp = " + pathTmp + ", gamePathAssist = " + gamePathAssist);
                xml.delete();
                fileTmp.delete();
            }
        }
    }

    /**
     * Matches one package literal only. It reads the three country keys from the game's NPACommon
     * preferences, pulled from the assistant side when needed. If any value is one of CN, JP, VN,
     * BE, NL or SK, compared case-insensitively, it deletes that file and
     * NxAnalyticsPreference.xml in the same shared_prefs directory.
     */
    private void checkBluearchiveCountry(Context context, String pkg) {
        if (!TextUtils.equals(pkg, "com.nexon.bluearchive")) {
            return;
        }
        String filePath = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + "NPACommon.2079.xml";
        boolean isAssistant = isAssistantInstall(context, pkg);
        String gameDir = null;
        String gameDirAssist = null;
        String assistPkgName = null;
        if (isAssistant) {
            assistPkgName = ArchCompatManager.getInstance(context).getProcessPackageName();
            gameDir = filePath;
            gameDirAssist = gameDir.replaceAll(context.getPackageName(), assistPkgName);
            String copyDest = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "NPACommon.2079.xml";
            String dirCopyFromAssistant = PlatSdkHelper.copyFileFromAssistant(context, 0, pkg, gameDirAssist, copyDest, ArchCompatManager.getInstance(context).getProcessPackageName());
            LogUtil2.e("DownloadResFunction", "checkBluearchiveCountry  assistant pkg = " + pkg + ", gameDir = " + gameDirAssist + ", copyDest = " + dirCopyFromAssistant);
            if (TextUtils.isEmpty(dirCopyFromAssistant)) {
                dirCopyFromAssistant = gameDirAssist;
            }
            filePath = dirCopyFromAssistant;
        }
        // A missing file means there is nothing to check or delete.
        if (filePath != null && !new File(filePath).exists()) {
            LogUtil2.e("DownloadResFunction", "checkBluearchiveCountry not found pkg = " + pkg);
            return;
        }
        final XmlPullParser parser;
        int count = 0;
        String name = "";
        int eventType;
        int fileChanged = 0;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Keys are read the same way as in the earlier country check: the value of
                        // the first attribute of each <string> element.
                        if ("string".equals(parser.getName())) {
                            String country = null;
                            if (parser.getAttributeCount() > 0) {
                                name = parser.getAttributeName(0);
                                name = parser.getAttributeValue(0);
                                if (TextUtils.equals(name, "country") || TextUtils.equals(name, "userCountry") || TextUtils.equals(name, "initialCountry")) {
                                    country = parser.nextText();
                                    LogUtil2.e("DownloadResFunction", "checkBluearchiveCountry found country = " + country + ", value = " + name);
                                    count++;
                                }
                            }
                            if (country != null && (country.toUpperCase().equals("CN") || country.toUpperCase().equals("JP")
                                    || country.toUpperCase().equals("VN") || country.toUpperCase().equals("BE")
                                    || country.toUpperCase().equals("NL") || country.toUpperCase().equals("SK"))) {
                                Log.e("DownloadResFunction", "checkBluearchiveCountry country = " + country + ", pkg = " + pkg);
                                fileChanged = 1;
                                // This break leaves only the switch, so parsing goes on until
                                // three keys are counted or the document ends; fileChanged stays 1
                                // once set.
                                break;
                            }
                        }
                        break;
                }
                eventType = parser.next();
                if (count >= 3) {
                    break;
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // Internal installs delete both files through FileUtil.deleteFile.
        if (fileChanged == 1) {
            if (!isAssistant) {
                LogUtil2.e("DownloadResFunction", "checkBluearchiveCountry delete gameFilePath = " + filePath);
                FileUtil.deleteFile(filePath);
                String analyticsFile = context.getFilesDir().getParent() + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + "NxAnalyticsPreference.xml";
                FileUtil.deleteFile(analyticsFile);
            } else {
                LogUtil2.e("DownloadResFunction", "checkBluearchiveCountry delete assist gameFilePathAssist= " + gameDirAssist);
                // The analytics path on the assistant side is built by replacing the host package
                // name in the data directory with the assistant's package name.
                String analyticsFile = context.getFilesDir().getParent().replaceAll(context.getPackageName(), assistPkgName) + File.separator + "gameplugins" + File.separator + pkg + File.separator + "shared_prefs" + File.separator + "NxAnalyticsPreference.xml";
                PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, gameDirAssist, assistPkgName);
                PlatSdkHelper.deleteFileFromAssistant(context, 0, pkg, analyticsFile, assistPkgName);
            }
        }
    }

    /**
     * Returns true if any test holds: the server install position is 1 in a 64-bit process or 2 in
     * a 32-bit one; the cpu field follows the same rule; the APK's bitness differs from the
     * process; or the plugin is installed externally. For example, a 64-bit process with position
     * 1 gives true.
     */
    private boolean isAssistantInstall(Context context, String pkg) {
        boolean currentProcess64Bit = ArchCompatManager.getInstance(context).is64Bit();
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        int serverControlInstallPosition = 0;
        int cpuType = 0;
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        boolean isAssist64BitInstall = false;
        if (appExtraBean != null) {
            serverControlInstallPosition = appExtraBean.getServerControlInstallPosition();
            if ((currentProcess64Bit && serverControlInstallPosition == 1)
                    || (!currentProcess64Bit && serverControlInstallPosition == 2)) {
                // 服务器控制的安装位置与当前进程位数不一致
                isAssist64BitInstall = true;
            }

            cpuType = appExtraBean.getCpu();
            if ((currentProcess64Bit && cpuType == 1) || (!currentProcess64Bit && cpuType == 2)) {
                isAssist64BitInstall = true;
            }
        }
        // The APK bitness test runs only for a known, non-empty path, and it can force true even
        // when the extra bean is missing.
        if (appInfo != null && (!TextUtils.isEmpty(appInfo.getPath())) &&
                ((currentProcess64Bit && PlatSdkHelper.is32Bit(context, appInfo.getPath())) ||
                (!currentProcess64Bit && PlatSdkHelper.is64Bit(context, appInfo.getPath())))) {
            isAssist64BitInstall = true;
        }

        if (isAssist64BitInstall || GamePluginUtils.isInstallPositionExternal(context, pkg, 0)) {
            return true;
        }
        return false;
    }

    /**
     * true selects the down_res_finish prompt and false selects paying_waiting; nothing is shown
     * when no dialog exists.
     */
    protected void updateDialogState(Context context, boolean show) {
        String prompt = context.getString(R.string.down_res_finish);
        if (!show) {
            prompt = context.getString(R.string.paying_waiting);
        }
        if (dialog != null) {
            dialog.showPrompt(prompt, true);
        }
    }

    /**
     * Bound to one app's info; it handles only bundles whose type is 9, matching the bean type
     * used for the download, and whose pkg equals that app's package name.
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        GaltenorAppInfo appInfo;

        public DownloadProgressReceiver(GaltenorAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && appInfo != null) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle != null) {
                    int type = bundle.getInt("type", 0);
                    String packageName = bundle.getString("pkg", "");
                    String action = intent.getAction();
                    if (type == 9 && packageName.equals(appInfo.appPackageName)) {
                        if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                            // State broadcasts are ignored once no dialog exists.
                            if (dialog == null) {
                                return;
                            }
                            int status = bundle.getInt("state");
                            String notice = context.getString(R.string.res_updating_notice);
                            // Each known state code picks a notice, and codes 1, 11, 12 and 16
                            // also update the prompt; any other code keeps the res_updating_notice
                            // default.
                            switch (status) {
                                case 1:
                                    notice = context.getString(R.string.download_success);
                                    updateDialogState(context, true);
                                    break;
                                case 2:
                                    notice = context.getString(R.string.res_updating_notice);
                                    break;
                                case 4:
                                    notice = context.getString(R.string.state_pause);
                                    break;
                                case 9:
                                    notice = context.getString(R.string.state_wait);
                                    break;
                                case 11:
                                    notice = context.getString(R.string.res_generating);
                                    updateDialogState(context, true);
                                    break;
                                case 12:
                                    updateDialogState(context, false);
                                    notice = context.getString(R.string.state_faile);
                                    break;
                                case 13:
                                    notice = context.getString(R.string.state_check_file);
                                    break;
                                case 16:
                                    updateDialogState(context, false);
                                    notice = context.getString(R.string.state_faile);
                                    break;
                            }
                            showMessageDialog(notice);
                        } else if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                            long totalSize = bundle.getLong("size");
                            long currentSize = bundle.getLong("currnetPos");
                            // Float math keeps large byte counts from overflowing the
                            // multiplication: 30,000,000 of 120,000,000 gives 25. A size of 0
                            // makes the division non-finite, which becomes Integer.MAX_VALUE, or 0
                            // when both values are 0.
                            int progress = (int) (currentSize * 100F / totalSize);
                            // At exactly 100 percent only the finish prompt is shown, and
                            // updateProgress is not called for that broadcast.
                            if (progress == 100 && dialog != null) {
                                updateDialogState(context, true);
                                return;
                            }
                            updateProgress(appInfo, progress);
                        }
                    }
                }
            }
        }
    }
}
