/*
 * Runs one step of a launch chain that offers to copy or move a game's resource files into the
 * assistant package's directories before the game starts, and passes the launch request on
 * unchanged when the step doesn't apply. onApply checks its preconditions, parses the resource
 * list from the game attributes and groups it. It then picks the first group whose sources all
 * exist and shows a notice dialog. Accepting leads through checkFileCount2, and on Android 11+
 * possibly a permission round-trip via broadcast, to startCopy, which counts and then copies on a
 * background thread while posting progress to the shared dialog. ReceiverRegistrar ties the
 * broadcast receiver's lifetime to the step's completion. Every exit path ends with
 * registrar.finish.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.dialog.LoadingDialog2;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.launch.chain.model.LaunchRequest;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.ApkPathResolver;
import com.galtenor.kxqp.gs.util.AssistantInfo;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InsideGameDialog;
import com.galtenor.kxqp.util.master.AssistantStateChecker;
import com.galtenor.kxqp.util.master.ExternalStorageHelper;
import com.galtenor.user.account.util.UserNameProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：将游戏资源迁移到辅助包目录
 */
public class MoveResourceToAssistantFunction extends BaseLaunchFunction {

    private static final String TAG = "MoveResourceToAssistantFunction";

    /**
     * Receives the broadcast's action together with the bundle stored under the "data" extra,
     * which may be null when the sender attached none.
     */
    private interface ReceiverCallback {
        void onBroadcast(String action, Bundle bundle);
    }

    /**
     * Forwards every broadcast it receives to its callback. It is registered and unregistered by
     * ReceiverRegistrar only.
     */
    private static class CallbackReceiver extends BroadcastReceiver {
        ReceiverCallback listener;

        public CallbackReceiver(ReceiverCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onBroadcast(intent.getAction(), intent.getBundleExtra("data"));
            }
        }
    }

    /**
     * Couples the broadcast receiver to the emitter and activity so that ending the step also
     * unregisters the receiver. Every path out of onApply after registration goes through finish.
     */
    private static class ReceiverRegistrar {
        io.reactivex.n emitter;
        CallbackReceiver receiver;
        FragmentActivity activity;
        /**
         * Volatile because the lifecycle observer reads it on the main thread after finish may
         * have run on the background copy thread; the observer removes itself once it is true.
         */
        volatile boolean finished;

        public ReceiverRegistrar(io.reactivex.n e, FragmentActivity c) {
            emitter = e;
            activity = c;
        }

        public void register(ReceiverCallback callback) {
            receiver = new CallbackReceiver(callback);
            registerActions();
        }

        /**
         * Marks the step finished, unregisters the receiver, then passes the request to the
         * emitter's b_ call. On a second call, unregisterReceiver throws for the already removed
         * receiver, and the catch then skips b_, so the request is passed on at most once through
         * this path.
         */
        public void finish(LaunchRequest request) {
            finished = true;
            try {
                activity.unregisterReceiver(receiver);
                emitter.b_(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Relies on the three static action strings already holding values; onApply assigns them
         * before constructing the registrar.
         */
        private void registerActions() {
            IntentFilter intentFilter = new IntentFilter(permissionAction);
            intentFilter.addAction(fileSizeAction);
            intentFilter.addAction(copyProgressAction);
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 分组
     */
    Map<String, List<GameAttrsResponse.Resource>> resourcesByGroup = new HashMap<>();
    /**
     * 选中的资源组
     */
    String chosenGroup;
    /**
     * One InsideGameDialog instance, created lazily by ensureDialog, is reused by the notice,
     * permission and progress dialogs, each rebuilding it through InsideGameDialogBuilder.
     */
    InsideGameDialog dialog;
    ProgressBar progressBar;
    TextView promptView;
    String assistantPackage;
    /**
     * Static, but reassigned on each onApply from the host package name, e.g. host "a.b" gives
     * "a.b.request.data.permission".
     */
    public static String permissionAction;
    public static String fileSizeAction;
    public static String copyProgressAction;
    /**
     * Set on the main thread by the progress dialog's cancel button and polled by the counting and
     * copying loops on the background thread, hence volatile.
     */
    volatile boolean cancelled = false;
    /**
     * Set once the user accepts the notice; the lifecycle observer checks it so that pausing the
     * activity mid-copy doesn't end the step early.
     */
    volatile boolean moveAccepted = false;
    final int maxAttempts = 30;

    //取消复制时显示的加载弹窗
    LoadingDialog2 cancelingDialog;

    /**
     * Each early return below passes the request on without showing anything. Only after all
     * checks pass is a receiver registered and the notice dialog shown, so the step ends either
     * here or later from a dialog or copy callback.
     */
    @Override
    public void onApply(final io.reactivex.n<? super LaunchRequest> e, final LaunchRequest request) {
        LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        final FragmentActivity activity = (FragmentActivity) request.getContext();
        GaltenorAppInfo appInfo = request.getAppInfo();
        PlatSdk platSdk = PlatSdk.getInstance();
        // A game process that is already running skips the migration entirely.
        boolean init = platSdk.isProcessRunning(appInfo.appPackageName);
        if (init) {
            e.b_(request);
            LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, game is running = 【true】");
            return;
        }
        // 检查用户是否取消过自动设置
        boolean autoSetCanceled = SharedPrefsHelper.getInstance(activity, "sp_total_info").getBoolean("sp_key_pkg_language_cancel_auto_set_" + appInfo.getAppPackageName(), false);
        // The per-package preference stored under the "cancel auto set" key also suppresses this
        // step; it defaults to false when the key is absent.
        if (autoSetCanceled) {
            LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, autoSetCanceled = 【true】");
            e.b_(request);
            return;
        }
        // Only games installed inside the assistant are eligible, checked with user index 0.
        boolean inAssistance = AssistantStateChecker.isInAssistance(activity, request.getAppInfo().appPackageName, 0);
        if (!inAssistance) {
            LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, isInAssistance = 【false】");
            e.b_(request);
            return;
        }
        int assistantVersionCode = AssistantInfo.getInstance(activity).getVersionCode(true);
        // 辅助版本需要大于755才有这个功能
        if (assistantVersionCode <= 755) {
            // Assistant version codes of 755 or below take this branch and skip the step.
            LogUtil.e(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, assistant version code <= 755");
            e.b_(request);
            return;
        }
        // A missing game-attributes object or an empty resources JSON string skips the step before
        // any parsing.
        if (request.getGameAttrs() == null || StringUtils.isEmpty(request.getGameAttrs().getResources())) {
            LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, resource is empty = 【true】");
            e.b_(request);
            return;
        }

        Gson gson = new Gson();
        // The resources field holds a JSON array parsed into Resource objects; a JSON null or
        // empty array yields null or an empty list, both handled below.
        List<GameAttrsResponse.Resource> resources = gson.fromJson(request.getGameAttrs().getResources(), new TypeToken<List<GameAttrsResponse.Resource>>() {
        }.getType());
        if (resources == null || resources.isEmpty()) {
            LogUtil.e(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, fail to load resource");
            e.b_(request);
            return;
        }
        // The assistant package and the three action names must be set before the registrar
        // registers its filter and before the dest rewriting loop uses assistantPackage.
        assistantPackage = ArchCompatManager.getInstance(activity).getProcessPackageName();
        permissionAction = activity.getPackageName() + ".request.data.permission";
        fileSizeAction = activity.getPackageName() + ".get.file.size";
        copyProgressAction = activity.getPackageName() + ".copy.file.in.process";

        // From here on the receiver is live, so every remaining exit must call registrar.finish to
        // unregister it.
        ReceiverRegistrar registrar = new ReceiverRegistrar(e, activity);
        registrar.register(new ReceiverCallback() {
            @Override
            public void onBroadcast(String action, Bundle bundle) {
                // Broadcasts lacking an action or the "data" bundle are ignored.
                if (action == null || bundle == null) {
                    return;
                }
                if (action.equals(permissionAction)) {
                    // Only permission replies tagged with this class's name in "from" are acted
                    // on; the same tag is put into the intent sent to the assistant's permission
                    // activity.
                    if ("MoveResourceToAssistantFunction".equals(bundle != null ? bundle.getString("from") : null)) {
                        if (bundle.getBoolean("permission")) {
                            startCopy(activity, registrar, request);
                        } else {
                            showCopyFailed(activity);
                            registrar.finish(request);
                        }
                    }
                } else if (action.equals(fileSizeAction)) {
                    // The size report is not stored in fileCount, only added to it for display, so
                    // the prompt shows the locally counted totals plus the reported ones.
                    long fileSize = bundle.getLong("total_size");
                    int count = bundle.getInt("file_count");
                    if (promptView != null) {
                        // For example, 10 files already counted plus a reported 5 shows 15 files,
                        // and the sizes are summed the same way.
                        String shouldProcessFilesText = String.format(activity.getResources().getString(R.string.file_before_copy), fileCount.fileCount + count, FileSizeUtil.formatSizeInEnglish(activity, fileCount.totalSize + fileSize));
                        promptView.setText(shouldProcessFilesText);
                    }
                } else if (action.equals(copyProgressAction)) {
                    long size = bundle.getLong("process_size");
                    // Adds the reported processed size to the local processSize before dividing,
                    // e.g. 50 MB local plus 50 MB reported of a 400 MB total gives 25.00%.
                    double percent = (double) (fileCount.processSize + size) / fileCount.totalSize * 100d;
                    if (promptView != null) {
                        promptView.setText(String.format("已处理：%.2f%%",percent ));
                    }
                    if (progressBar != null) {
                        progressBar.setProgress((int) percent);
                    }
                }
            }
        });

        // Normalises each resource's dest path, drops resources whose destination already exists,
        // and buckets the rest by group.
        for (GameAttrsResponse.Resource resource : resources) {
            List<GameAttrsResponse.Resource> subs = resourcesByGroup.get(resource.group);
            //如果原包名为com.mibelor.gspace,但现在应用的不是com.mibelor.gspace的包名时，则应替换com.mibelor.gspace为当前应用的包名
            if (resource.dest.contains("com.mibelor.gspace")
                    && !("com.mibelor.gspace".equals(activity.getPackageName()))) {
                // Example: with host package "x.y", dest
                // "/sdcard/Android/data/com.mibelor.gspace/files/" becomes ".../x.y/files/", and
                // the next line then swaps "x.y" for the assistant package.
                resource.dest = resource.dest.replaceAll("com.mibelor.gspace", activity.getPackageName());
            }
            //资源迁移到辅助包名的时候，需要先把目标路径中的应用包名替换成辅助包名
            resource.dest = resource.dest.replaceAll(activity.getPackageName(), assistantPackage);

            //要注意源文件夹和目标文件夹都可能是文件或者文件夹，具体移动命令是不一样的
            if (isDirectoryPath(resource.dest) && !isDirectoryPath(resource.src)) {
                // A trailing "/" marks a directory path: src "/a/b/data.bin" with dest "/c/d/"
                // becomes dest "/c/d/data.bin", so the existence check and copy target the file
                // itself.
                resource.dest = resource.dest + new File(resource.src).getName();
            }

            /*
             * 检查目标文件是否存在。如果已经存在，则不需要再迁移该资源。
             */
            File d = new File(resource.dest);
            // An existing destination means this resource is treated as already migrated and left
            // out of every group.
            if (d.exists()) {
                continue;
            }
            // Groups are created only when a resource is added, so every list in the map has at
            // least one entry.
            if (subs == null) {
                subs = new ArrayList<>();
                resourcesByGroup.put(resource.group, subs);
            }
            subs.add(resource);
        }

        Set<String> groups = resourcesByGroup.keySet();
        for (String group : groups) {
            // Each existing source doubles flag, so it equals 1 << size only when all of them
            // exist. For 3 resources all present, 1→2→4→8 equals 1<<3; with one missing it stops
            // at 4. The first qualifying group in HashMap iteration order wins.
            int flag = 1;
            List<GameAttrsResponse.Resource> subs = resourcesByGroup.get(group);
            for (GameAttrsResponse.Resource resource : subs) {
                File f = new File(resource.src);
                if (f.exists()) {
                    flag = flag << 1;
                }
            }
            // 组内所有源文件都存在时才选中该组
            if (flag == 1 << subs.size()) {
                chosenGroup = group;
                break;
            }
        }

        LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, chosenGroup = 【" + chosenGroup + "】");

        // chosenGroup stays null when no group qualified, which usually makes this lookup return
        // null and ends the step without a dialog.
        List<GameAttrsResponse.Resource> chosenGroups = resourcesByGroup.get(chosenGroup);

        if (chosenGroups == null || chosenGroups.size() == 0) {
            registrar.finish(request);
            return;
        }

        int groupCount = chosenGroups.size();
        LogUtil.i(TAG, "MoveResourceToAssistantFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, chosenGroup = 【" + chosenGroup + "】,group size = 【" + groupCount + "】");
        // The step now waits on the user; the dialog callbacks either finish the registrar or go
        // on to checkFileCount2.
        showMoveNoticeDialog(activity, registrar, request);
    }

    /**
     * Path strings ending in "/" are treated as directories; nothing on disk is consulted.
     */
    private boolean isDirectoryPath(String src) {
        return src.endsWith("/");
    }

    /**
     * Lazily creates the shared dialog so later stages rebuild the same instance instead of
     * stacking new ones.
     */
    private void ensureDialog() {
        if (dialog == null) {
            dialog = new InsideGameDialog();
        }
    }

    /**
     * Shows the accept/decline notice, reports its display, and installs a lifecycle observer that
     * ends the step if the activity pauses before the user accepts.
     */
    private void showMoveNoticeDialog(FragmentActivity activity, ReceiverRegistrar registrar, LaunchRequest request) {
        // The request passed on from here carries the dialog-shown flag, for every outcome of this
        // dialog.
        LaunchRequest finalRequest = request.newBuilder().setDialogShown(true).build();
        ensureDialog();
        new InsideGameDialog.InsideGameDialogBuilder(dialog)
                .setTitle(activity.getResources().getString(R.string.res_move_notice))
                .setMessage(activity.getResources().getString(R.string.move_res_msg))
                .setNegativeText(activity.getResources().getString(R.string.no)).setNegativeListener(new InsideGameDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        // Declining switches the dialog to its waiting title, ends the step with
                        // the flagged request, and reports the click.
                        updateDialogState(activity, false);
                        registrar.finish(finalRequest);
                        BiEventClick build = new BiEventClick();
                        build.button_name = "加速引导页资源迁移提示弹窗取消按钮";
                        build.button_function = "关闭弹窗";
                        build.current_page = "加速引导页";
                        build.dialog_name = "加速引导页资源迁移提示弹窗";
                        build.page_type = "弹窗页";
                        build.game_packagename = finalRequest.getAppInfo().appPackageName;
                        build.set__items("game",finalRequest.getAppInfo().appPackageName);
                        BiUploadHelper.getInstance().reportClick(build);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal marks external storage idle again; startCopy sets it busy
                        // only when copying begins.
                        ExternalStorageHelper.setIdle(activity, true);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExternalStorageHelper.setIdle(activity, true);
                        updateDialogState(activity, false);
                        registrar.finish(finalRequest);
                    }
                }).setPositiveText(activity.getResources().getString(R.string.yes_recommended)).setPositiveListener(new InsideGameDialog.DialogClickListener() {
            @Override
            public void onClick(DialogFragment fragment) {
                // moveAccepted must be set before the copy path starts so that a later ON_PAUSE
                // doesn't finish the registrar under a running copy.
                moveAccepted = true;
                checkFileCount2(activity, registrar, finalRequest);
                BiEventClick build = new BiEventClick();
                build.button_name = "加速引导页资源迁移提示弹窗更新按钮";
                build.button_function = "资源迁移";
                build.current_page = "加速引导页";
                build.dialog_name = "加速引导页资源迁移提示弹窗";
                build.page_type = "弹窗页";
                build.game_packagename = finalRequest.getAppInfo().appPackageName;
                build.set__items("game",finalRequest.getAppInfo().appPackageName);
                BiUploadHelper.getInstance().reportClick(build);
            }
        }).build(dialog).show((activity).getSupportFragmentManager(), TAG);

        // Reports the notice dialog as shown; the package fields are filled only when app info is
        // present.
        BiEventDialogShow build = new BiEventDialogShow();
        build.current_page = "加速引导页";
        build.dialog_type = "弹窗";
        build.dialog_name = "加速引导页资源迁移提示弹窗";
        if(request.getAppInfo() != null){
            build.game_packagename = finalRequest.getAppInfo().appPackageName;
            build.set__items("game",finalRequest.getAppInfo().appPackageName);

        }
        BiUploadHelper.getInstance().reportDialogShow(build);

        // On each ON_PAUSE it dismisses the shared dialog, ends the step unless the move was
        // accepted, and reports an in-progress copy as interrupted by going to background.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    if (MoveResourceToAssistantFunction.this.dialog != null) {
                        MoveResourceToAssistantFunction.this.dialog.dismissAllowingStateLoss();
                        // After acceptance the background copy owns completion, so pausing only
                        // reports and does not finish.
                        if (!moveAccepted) {
                            registrar.finish(finalRequest);
                        }
                        String mGameIndex = null;
                        String mGameId = null;
                        if(finalRequest.getAppInfo() != null){
                            mGameIndex = finalRequest.getAppInfo().appPackageName;
                            mGameId = finalRequest.getAppInfo().datafinder_game_id;
                        }
                        // A copyStartTime above 0 means a copy is timed; the elapsed seconds are
                        // reported and the time reset to 0, so the same run isn't reported twice
                        // as backgrounded.
                        if (copyStartTime > 0) {
                            BiUploadHelper.getInstance().reportEvent("游戏加速页",
                                    "资源迁移",
                                    "切到后台或息屏", "否",
                                    (int) ((SystemClock.elapsedRealtime() - copyStartTime) / 1000),
                                    "是",
                                    "否",
                                    copySizeMb, mGameIndex, mGameId);
                            copyStartTime = 0;
                        }
                    }
                }
                // The observer stays attached until the registrar is finished, checked on every
                // lifecycle event.
                if (registrar.finished) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * 上报数据时需要上传复制文件的大小[单位：MB]
     */
    int copySizeMb;

    /**
     * 检查所选资源组，必要时先申请 Android/data 访问权限，再开始复制
     */
    private void checkFileCount2(final FragmentActivity activity, final ReceiverRegistrar registrar, LaunchRequest request) {
        // Routes the accepted move either straight to startCopy or, on Android 11+ when any source
        // lies under "/Android/data" and the tree permission is missing, to the permission dialog.
        // The permission reply returns through the broadcast handler, which then calls startCopy.
        List<GameAttrsResponse.Resource> chosenGroups = resourcesByGroup.get(chosenGroup);
        if (chosenGroups == null || chosenGroups.size() == 0) {
            LogUtil.i(TAG, "MoveResourceToAssistantFunction/checkFileCount() called with: thread = 【" + Thread.currentThread() + "】,group size = 【0】");
            registrar.finish(request);
            return;
        }
        //如果是安卓11以上，涉及到 android/data下面的文件夹就先判断权限
        boolean androidData = false;
        // Below Android 11 (API 30) the permission check is skipped and copying starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (GameAttrsResponse.Resource res : chosenGroups) {
                if (res.src.contains("/Android/data")) {
                    androidData = true;
                    break;
                }
            }
            if (androidData) {
                if (isAndroidDataGranted(activity)) {
                    startCopy(activity, registrar, request);
                } else {
                    showPermissionDialog(activity, registrar, request);
                }
            } else {
                startCopy(activity, registrar, request);
            }
        } else {
            startCopy(activity, registrar, request);
        }
    }

    /**
     * Elapsed-realtime millis when counting began, or 0 when nothing is being timed; every end
     * report converts the difference to whole seconds and resets it.
     */
    volatile long copyStartTime = 0;
    /**
     * Marks storage busy, shows the progress dialog on the calling thread, then counts and copies
     * on a background thread. The outcome, whether space shortage, cancellation, failure or
     * completion, is reported and the step is finished.
     */
    private void startCopy(FragmentActivity activity, ReceiverRegistrar registrar, LaunchRequest request) {
        ExternalStorageHelper.setIdle(activity, false);
        // Key passed to DownService.removeTask on the space-shortage, cancel and completion exits.
        final String process = "MoveResourceToAssistantFunction." + request.getAppInfo().appPackageName;

        showProgressDialog(activity, request.getAppInfo());

        TaskExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; all view updates below are posted with runOnUiThread.
                List<GameAttrsResponse.Resource> chosenGroups = resourcesByGroup.get(chosenGroup);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden while counting and shown again just before
                        // moveResources, since there is no percentage until the total size is
                        // known.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

                String mGameIndex = null;
                String mGameId = null;
                if(request.getAppInfo() != null){
                    mGameIndex = request.getAppInfo().appPackageName;
                    mGameId = request.getAppInfo().datafinder_game_id;
                }
                BiUploadHelper.getInstance().reportEvent("游戏加速页",
                        "资源迁移",
                        "开始", "否", 0,
                        "否", "否",
                        copySizeMb, mGameIndex, mGameId);
                // Set before counting, so reported durations include the counting time.
                copyStartTime = SystemClock.elapsedRealtime();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    for (final GameAttrsResponse.Resource resource : chosenGroups) {
                        if (cancelled) {
                            break;
                        }
                        LogUtil.i(TAG, "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【" + Thread.currentThread() + "】,use document file api,fromPath = 【" + resource.src + "】,toPath=【" + resource.dest + "】");
                        // On Android 11+, sources under "/Android/data" are counted through
                        // ExternalStorageHelper into the shared fileCount; other paths are walked
                        // with java.io.File.
                        if (resource.src.contains("/Android/data")) {
                            ResponseData responseData = ExternalStorageHelper.countFiles(activity, resource.src, fileCount);
                            // A non-zero code shows its message, finishes the step and leaves the
                            // background task without an end report.
                            if (responseData.code != 0) {
                                showErrorToast(activity, responseData.msg);
                                registrar.finish(request);
                                return;
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String shouldProcessFilesText = String.format(activity.getResources().getString(R.string.file_before_copy), fileCount.fileCount, FileSizeUtil.formatSizeInEnglish(activity, fileCount.totalSize));
                                        promptView.setText(shouldProcessFilesText);
                                    }
                                });
                            }
                        } else {
                            // Accumulates into the same fileCount, so totals span all resources in
                            // the group.
                            File file = new File(resource.src);
                            countFilesIn(activity, file, fileCount);
                        }
                    }
                } else {
                    for (final GameAttrsResponse.Resource resource : chosenGroups) {
                        if (cancelled) {
                            break;
                        }
                        LogUtil.i(TAG, "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【" + Thread.currentThread() + "】,use file api,fromPath = 【" + resource.src + "】,toPath=【" + resource.dest + "】");
                        File file = new File(resource.src);
                        countFilesIn(activity, file, fileCount);
                    }
                }
                LogUtil.i(TAG, "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【" + Thread.currentThread() + "】,fileCount = 【" + fileCount + "】");
                //任务被取消时，fileCount.fileCount赋值为-1
                if (fileCount.fileCount >= 0 && !cancelled) {
                    //上报数据时需要上传复制文件的大小
                    copySizeMb = (int) FileSizeUtil.toUnitSize(fileCount.totalSize, "MB");

                    // Compares the bytes to copy with available space, e.g. 3 GB needed against 2
                    // GB free ends the step with a space-shortage toast and report.
                    if (fileCount.totalSize > ApkPathResolver.getAvailableSize(activity)) {
                        DownService.removeTask(activity, process);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDialogState(activity, false);
                            }
                        });

                        LogUtil.i(TAG, "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【" + Thread.currentThread() + "】,space not enough");
                        ToastUtil.showToast(activity, (activity).getResources().getString(R.string.dl_space_not_enough));
                        registrar.finish(request);
                        if (copyStartTime > 0) {
                            BiUploadHelper.getInstance().reportEvent("游戏加速页",
                                    "资源迁移",
                                    "结束",
                                    "否",
                                    (int) ((SystemClock.elapsedRealtime() - copyStartTime) / 1000),
                                    "空间不足",
                                    "否",
                                    copySizeMb, mGameIndex, mGameId);
                            copyStartTime = 0;
                        }
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Runs synchronously on this background thread; on failure it sets
                        // fileCount.fileCount to -1, which the check below turns into the cancel
                        // outcome.
                        moveResources(activity, fileCount);
                    }

                    String endStatus = "结束";
                    String endResult = "是";
                    // Re-checked because cancellation or a copy failure during moveResources
                    // changes the outcome from completed to manually cancelled.
                    if (fileCount.fileCount >= 0 && !cancelled) {
                        endStatus = "结束";
                        endResult = "是";
                    } else {
                        showErrorToast(activity, activity.getString(R.string.cancel_success));
                        endStatus = "手动取消";
                        endResult = "否";
                    }
                    if (copyStartTime > 0) {
                        BiUploadHelper.getInstance().reportEvent("游戏加速页",
                                "资源迁移",
                                endStatus,
                                "否",
                                (int) ((SystemClock.elapsedRealtime() - copyStartTime) / 1000),
                                "否",
                                endResult,
                                copySizeMb, mGameIndex, mGameId);
                        copyStartTime = 0;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                // Shows the finished title only when at least one file was counted
                                // and nothing set the count to -1.
                                updateDialogState(activity, fileCount.fileCount > 0);
                            }
                        }
                    });
                } else {
                    // Reached when counting was cancelled (count set to -1) or the cancelled flag
                    // is set: resets the dialog, toasts, finishes and reports a manual cancel.
                    DownService.removeTask(activity, process);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDialogState(activity, false);
                        }
                    });
                    showErrorToast(activity, activity.getString(R.string.cancel_success));
                    registrar.finish(request);
                    if (copyStartTime > 0) {
                        BiUploadHelper.getInstance().reportEvent("游戏加速页",
                                "资源迁移",
                                "手动取消",
                                "否",
                                (int) ((SystemClock.elapsedRealtime() - copyStartTime) / 1000),
                                "否",
                                "否",
                                copySizeMb, mGameIndex, mGameId);
                        copyStartTime = 0;
                    }
                    return;
                }
                LogUtil.i(TAG, "MoveResourceToAssistantFunction/showFileCountDialog() called with: thread = 【" + Thread.currentThread() + "】,copy finish");
                // Normal completion path, also taken after a cancel or failure during
                // moveResources, since only the branches above return early.
                DownService.removeTask(activity, process);
                registrar.finish(request);
            }
        });
    }

    /**
     * finish true shows the move-finished title, false the waiting title; the dialog is updated
     * only if it exists.
     */
    protected void updateDialogState(Context context,  boolean finish) {
        String title = context.getString(R.string.move_res_finish);
        if(!finish){
            title = context.getString(R.string.paying_waiting);
        }
        if(dialog != null){
            dialog.updateContent(title, true);
        }
    }

    /**
     * 安卓11及以上，请求辅助包获取 Android/data 目录访问权限的弹窗
     */
    private void showPermissionDialog(FragmentActivity activity, final ReceiverRegistrar registrar, LaunchRequest request) {
        // The display name for the permission message falls back to the app_name string when the
        // provider returns empty.
        String an = UserNameProvider.getName(activity);
        if (StringUtils.isEmpty(an)) {
            an = activity.getResources().getString(R.string.app_name);
        }
        final String appName = an;

        ensureDialog();

        new InsideGameDialog.InsideGameDialogBuilder(dialog)
                .setTitle(activity.getResources().getString(R.string.title))
                .setMessage(String.format(activity.getResources().getString(R.string.request_11_data_permission), appName))
                .setNegativeText(activity.getResources().getString(R.string.cancel))
                .setNegativeListener(new InsideGameDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        updateDialogState(activity, false);
                        registrar.finish(request);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateDialogState(activity, false);
                        registrar.finish(request);
                    }
                })
                .setPositiveText(activity.getResources().getString(R.string.permission_grant_ok))
                .setPositiveListener(new InsideGameDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        // Explicit intent to the assistant's permission activity; the "from" extra
                        // comes back in the reply broadcast so the handler can match it.
                        Intent intent = new Intent();
                        intent.putExtra("from", "MoveResourceToAssistantFunction");
                        intent.setComponent(new ComponentName(assistantPackage, "com.galtenor.kxqp.ui.RequestDataPermissionActivity"));
                        PackageManager packageManager = activity.getPackageManager();
                        // An older assistant without this activity resolves to nothing; the user
                        // is told to upgrade and the step ends instead of crashing on
                        // startActivity.
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfos == null || resolveInfos.isEmpty()) {
                            updateDialogState(activity,false);
                            showErrorToast(activity,"请将辅包升级到最新版本");
                            registrar.finish(request);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                }).build(dialog).show((activity).getSupportFragmentManager(), TAG);
    }

    /**
     * Copies or moves each resource of the chosen group on the calling background thread, stopping
     * between resources when cancelled.
     */
    private void moveResources(final FragmentActivity activity, final FileCount fileCount) {
        List<GameAttrsResponse.Resource> chosenGroups = resourcesByGroup.get(chosenGroup);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (GameAttrsResponse.Resource res : chosenGroups) {
                if (cancelled) {
                    return;
                }
                // On Android 11+ "/Android/data" sources are copied by ExternalStorageHelper,
                // which receives fileCount; all other sources go through stream copying.
                if (res.src.contains("/Android/data")) {
                    ResponseData responseData = ExternalStorageHelper.copyFiles(activity, res.src, res.dest, fileCount);
                    if (responseData.code != 0) {
                        showErrorToast(activity, responseData.msg);
                        // -1 marks the run as failed so startCopy takes its cancel path.
                        fileCount.fileCount = -1;
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: 150 MB processed of a 600 MB total shows 25.00%;
                                // reaching 100 switches the dialog to the finished title.
                                double percent = fileCount.processSize / (double) fileCount.totalSize * 100;
                                if (promptView != null) {
                                    promptView.setText(String.format("已处理：%.2f%%", percent));
                                }
                                if (progressBar != null) {
                                    progressBar.setProgress((int) percent);
                                }
                                if (percent >= 100) {
                                    if (MoveResourceToAssistantFunction.this.dialog != null) {
                                        MoveResourceToAssistantFunction.this.updateDialogState(activity, true);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    copyWithFile2(activity, res, fileCount);
                }
            }
        } else {
            for (GameAttrsResponse.Resource resource : chosenGroups) {
                if (cancelled) {
                    return;
                }
                //type 为0时直接复制，否则用 mv 命令迁移
                if (resource.type == 0) {
                    // Below Android 11, type 0 means copy; any other type moves with mv.
                    copyWithFile2(activity, resource, fileCount);
                } else {
                    // Moving a directory onto an existing destination moves its children one at a
                    // time, so they land inside the existing folder rather than nesting the source
                    // folder in it.
                    File destFile = new File(resource.dest);
                    File srcFile = new File(resource.src);

                    //如果源文件是文件夹, 目录文件夹已存在
                    if (isDirectoryPath(resource.src) && destFile.exists()) {
                        //需要先查询出源文件夹下的所有类型的文件和文件夹,逐一移动
                        File[] dirFiles = srcFile.listFiles();
                        // listFiles returns null for an unreadable directory, in which case
                        // nothing is moved.
                        if (dirFiles != null) {
                            for (File dirFile : dirFiles) {
                                // Child directories get a trailing "/" so they stay directory
                                // paths; resource.src is overwritten for each child before
                                // moveByCommand reads it.
                                if (dirFile.isDirectory() && !isDirectoryPath(dirFile.getAbsolutePath())) {
                                    resource.src = dirFile.getAbsolutePath() + "/";
                                } else {
                                    resource.src = dirFile.getAbsolutePath();
                                }
                                moveByCommand(resource);
                            }
                        }
                    } else {
                        moveByCommand(resource);
                    }
                }
            }
        }
    }

    /**
     * Recursively counts regular files and sums their lengths into fileCount, posting the running
     * totals to the prompt; cancellation sets the count to -1, which callers read as cancelled.
     */
    private void countFilesIn(final FragmentActivity activity, File file, final FileCount fileCount) {
        if (cancelled) {
            fileCount.fileCount = -1;
            return;
        }

        if (file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                // A directory that can't be listed contributes nothing and isn't treated as an
                // error.
                if (listFiles == null) {
                    return;
                }
                for (int i = 0; i < listFiles.length; i++) {
                    if (cancelled) {
                        fileCount.fileCount = -1;
                        return;
                    }
                    countFilesIn(activity, listFiles[i], fileCount);
                }
            } else {

                // Captured into finals so each posted update shows the totals as of this file, not
                // whatever they are when the runnable runs.
                final int index = ++fileCount.fileCount;
                fileCount.totalSize += file.length();

                final long totalSize = fileCount.totalSize;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String shouldProcessFilesText = String.format(activity.getResources().getString(R.string.file_before_copy), index, FileSizeUtil.formatSizeInEnglish(activity, totalSize));
                        promptView.setText(shouldProcessFilesText);
                    }
                });
            }
        }
    }

    /**
     * Running totals of a count-and-copy run: files counted, bytes counted and bytes processed. A
     * fileCount of -1 marks a cancelled or failed run. Parcelable so it can be handed to
     * ExternalStorageHelper calls.
     */
    public static class FileCount implements Parcelable {
        public int fileCount;
        public long totalSize;
        /**
         * 已处理的文件大小
         */
        public long processSize;

        public FileCount() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them (int, long, long); changing one
         * order without the other corrupts the values.
         */
        protected FileCount(Parcel in) {
            fileCount = in.readInt();
            totalSize = in.readLong();
            processSize = in.readLong();
        }

        /**
         * Zeros all three totals, clearing the -1 marker too.
         */
        public void reset() {
            fileCount = 0;
            totalSize = processSize = 0;
        }

        public static final Creator<FileCount> CREATOR = new Creator<FileCount>() {
            @Override
            public FileCount createFromParcel(Parcel in) {
                return new FileCount(in);
            }

            @Override
            public FileCount[] newArray(int size) {
                return new FileCount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "FileCount{" +
                    "fileCount=" + fileCount +
                    ", totalSize=" + totalSize +
                    ", processSize=" + processSize +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(fileCount);
            parcel.writeLong(totalSize);
            parcel.writeLong(processSize);
        }
    }

    /**
     * Single per-instance accumulator shared by counting, copying and the broadcast handlers.
     */
    FileCount fileCount = new FileCount();

    /**
     * Shows the non-cancelable progress dialog whose only button is cancel, then binds progressBar
     * and promptView from its inflated content view.
     */
    private void showProgressDialog(final FragmentActivity activity, GaltenorAppInfo appInfo) {
        ensureDialog();

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_copy_resource_to_op_progress, null);

        new InsideGameDialog.InsideGameDialogBuilder(dialog)
                .setCancelable(false)
                .setTitle(activity.getResources().getString(R.string.moving_res_title))
                .setPositiveText(activity.getResources().getString(R.string.cancel))
                .setMessage("")
                .setNegativeText("")
                .setPositiveListener(new InsideGameDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        // Cancel only raises the flag; the background loops notice it between
                        // files or chunks, and the canceling spinner stays until showErrorToast
                        // dismisses it.
                        updateDialogState(activity, false);
                        cancelled = true;
                        ExternalStorageHelper.setIdle(activity, true);
                        showCancelingDialog(activity);
                    }
                })
                .setContentView(contentView)
                .build(dialog)
                .show((activity).getSupportFragmentManager(), "");

        // Looked up after show, from the content view inflated above; background updates
        // null-check these fields before use.
        progressBar = contentView.findViewById(R.id.pb_progress);
        progressBar.setProgress(0);
        promptView = contentView.findViewById(R.id.tv_download_prompt);

        BiEventDialogShow build = new BiEventDialogShow();
        build.current_page = "加速引导页";
        build.dialog_type = "弹窗";
        build.dialog_name = "加速引导页资源迁移中弹窗";
        if(appInfo != null){
            build.game_packagename = appInfo.appPackageName;
            build.set__items("game",appInfo.appPackageName);

        }
        BiUploadHelper.getInstance().reportDialogShow(build);
    }

    /**
     * Kept in a field so showErrorToast can dismiss it once the background work reports the
     * cancellation.
     */
    private void showCancelingDialog(FragmentActivity activity) {
        cancelingDialog = new LoadingDialog2(activity);
        cancelingDialog.showLoading(activity.getString(R.string.canceling), true);
    }

    /**
     * 检查应用有没有读取Android/data目录权限
     */
    public boolean isAndroidDataGranted(Context context) {
        // Checks whether the app holds a persisted grant on the document tree URI of the primary
        // volume's Android/data folder.
        return ExternalStorageHelper.hasUriPermission(context, "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
    }

    /**
     * Recursively copies a file or directory tree with FileChannel transfers, adding bytes to
     * processSize and posting progress per chunk. Any exception shows the copy-failed toast and
     * sets the count to -1 for startCopy to detect.
     */
    private void copyWithFile2(FragmentActivity activity, GameAttrsResponse.Resource res, FileCount fileCount) {
        if (cancelled) {
            fileCount.fileCount = -1;
            return;
        }
        FileChannel inFileChannel = null;
        FileChannel outFileChannel = null;
        try {
            final File file = new File(res.src);
            if (file.isDirectory()) {
                for (File resFile : file.listFiles()) {
                    if (cancelled) {
                        fileCount.fileCount = -1;
                        return;
                    }
                    // Builds a child resource: dest is the parent dest plus the child's name, with
                    // a "/" appended for directories so the recursion keeps treating them as
                    // directories.
                    GameAttrsResponse.Resource ns = new GameAttrsResponse.Resource();
                    ns.type = res.type;
                    ns.src = resFile.getAbsolutePath();
                    ns.dest = res.dest + resFile.getName();
                    File d = new File(ns.dest);
                    if (resFile.isDirectory()) {
                        ns.dest = ns.dest + "/";
                        d.mkdirs();
                    } else {
                        // Parent folders and an empty destination file are created before
                        // recursing, so the FileOutputStream below opens an existing path.
                        d.getParentFile().mkdirs();
                        d.createNewFile();
                    }
                    copyWithFile2(activity, ns, fileCount);
                }
            } else {
                new File(res.dest).getParentFile().mkdirs();
                FileInputStream fileInputStream = new FileInputStream(res.src);
                inFileChannel = fileInputStream.getChannel();
                FileOutputStream outputStream = new FileOutputStream(res.dest);
                outFileChannel = outputStream.getChannel();
                long size = inFileChannel.size();
                long index = 0;
                long res1;
                // transferTo may move fewer bytes than requested, so the loop advances index by
                // each result, e.g. a 10 MB file could take chunks of 8 MB then 2 MB.
                while (index < size) {
                    res1 = inFileChannel.transferTo(index, size - index, outFileChannel);
                    index += res1;
                    fileCount.processSize += res1;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double percent = fileCount.processSize / (double) fileCount.totalSize * 100;
                            if (promptView != null) {
                                promptView.setText(String.format("已处理：%.2f%%", percent));
                            }
                            if (progressBar != null) {
                                progressBar.setProgress((int) percent);
                            }
                            if (percent >= 100) {
                                if (MoveResourceToAssistantFunction.this.dialog != null) {
                                    MoveResourceToAssistantFunction.this.updateDialogState(activity, true);
                                }
                            }
                        }
                    });

                    // A zero-byte transfer ends the loop, so a stalled transfer cannot spin
                    // forever.
                    if (res1 == 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Failures inside a nested call are reported there too, so one bad file in a tree can
            // toast more than once.
            LogUtil.e(TAG, "MoveResourceToAssistantFunction/copyWithFile() called with: thread = 【" + Thread.currentThread() + "】,error when copy:" + e.getMessage());
            e.printStackTrace();
            showCopyFailed(activity);
            fileCount.fileCount = -1;
        } finally {
            // Both channels are closed whether the copy succeeded or threw.
            try {
                if (inFileChannel != null) {
                    inFileChannel.close();
                }
                if (outFileChannel != null) {
                    outFileChannel.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves src to dest with the mv binary after creating dest's parent folders. Returns 1 once mv
     * has run and been waited for without an exception, whatever its exit value, and 0 when src is
     * missing or an exception occurs.
     */
    private int moveByCommand(GameAttrsResponse.Resource resource) {
        int flag = 0;
        String command = null;

        File destFile = new File(resource.dest);
        File srcFile = new File(resource.src);

        if (srcFile.exists()) {

            Process process = null;
            try {
                command = "mv " + srcFile.getAbsolutePath() + " " + destFile.getAbsolutePath();

                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                Log.d(TAG, "mv command:" + command);
                // Passed as an argument array, so paths containing spaces reach mv as single
                // arguments without shell parsing.
                process = Runtime.getRuntime().exec(new String[]{"mv", srcFile.getAbsolutePath(), destFile.getAbsolutePath()});
                process.waitFor();
                if (process.exitValue() == 0) {
                    Log.d(TAG, "move  resource success");
                }
                // A non-zero exit code only skips the success log; flag is still 1.
                flag = 1;
            } catch (Exception e) {
                e.printStackTrace();
                flag = 0;
                Log.e(TAG, "move  resource failed:command(mv " + srcFile.getAbsolutePath() + " " + destFile.getAbsolutePath() + ")");
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return flag;
    }

    /**
     * 弹出Toast提示，并关闭取消中的加载弹窗
     *
     * @param c    上下文环境
     * @param text 提示文本
     */
    private void showErrorToast(final Context c, String text) {
        // The toast is shown from the calling thread, while dismissing the canceling spinner is
        // posted to the main thread because this is called from the background copy.
        ToastUtil.showToast(c, text);
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cancelingDialog != null) {
                    cancelingDialog.dismissLoading();
                }
            }
        });
    }

    /**
     * Shows the copy_failed string through showErrorToast, so it also dismisses any canceling
     * spinner.
     */
    private void showCopyFailed(Context c) {
        String text = c.getString(R.string.copy_failed);
        showErrorToast(c, text);
    }
}
