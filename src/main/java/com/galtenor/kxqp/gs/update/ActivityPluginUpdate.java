/*
 * Runs an in-game update screen for one package passed in the "pkg" extra. On load it asks
 * AppUpdateChecker whether an APK or an OBB update is due, fills the prompt, and wires the confirm
 * button to either the APK download/install path or the OBB check service. While the screen is
 * resumed, a LiveData observer from ViewModelPluginUpdate delivers the package's database record,
 * and its download status picks which of the prompt, download, check-file or install panels is
 * visible. The flags updateTriggered and updateConfirmed are set by the buttons and the observer
 * and decide whether status changes are shown. An install broadcast or an installed record
 * finishes the screen, and timing and dialog events are reported through BiUploadHelper.
 */
package com.galtenor.kxqp.gs.update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.bean.CheckApkVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.yalp.obb.ObbIntentHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen update dialog activity. The back key is swallowed, so it closes only through its
 * buttons, the switch-IP dialog, or after the target package installs.
 */
public class ActivityPluginUpdate extends DeepBaseActivity<com.galtenor.kxqp.gs.base.BasePresenter> {

    private static final String TAG = "ActivityPluginUpdate";

    /**
     * Static so that it survives the restart done in onCreate. updateLocale reads it in
     * attachBaseContext, which runs before onCreate can read the new intent, so a changed "lan"
     * extra only takes effect in the restarted instance.
     */
    private static int language;
    private ViewGroup bgLayout;
    private ViewGroup promptLayout;
    private ViewGroup downloadLayout;
    private ViewGroup installLayout;
    private ViewGroup checkFileLayout;

    private TextView updatePromptText;
    private CheckBox ignoreCheckBox;
    private Button cancelButton;
    private Button confirmButton;

    private TextView downloadPromptText;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView progressText;
    private TextView cancelUpdateText;

    private String pkgName;
    /**
     * Latest non-null record delivered by statusObserver. It is null until the first delivery, and
     * handleApkUpdate does nothing while it is null.
     */
    private GaltenorAppInfo appInfo;
    /**
     * Snapshot of status, game type, progress and size taken when the APK update is confirmed, so
     * the cancel-update button can write these values back to the database.
     */
    private GaltenorAppInfo tempAppInfo;
    private String ongoingPrompt;
    private String apkPromptFormat;
    private String obbPromptFormat;

    private ViewModelPluginUpdate viewModel;
    private DownloadHelper presenter;

    /**
     * Set once this screen has started or is showing an update. showInstallState ignores status 1
     * until it is true.
     */
    private boolean updateTriggered = false;
    /**
     * True from the APK confirm click until the observer sees status 13, 2 or 8. While it is true,
     * showInstallState returns early.
     */
    private boolean updateConfirmed = false;

    /**
     * From the "switch_ip" extra. When true, exiting shows the switch-IP dialog instead of
     * finishing at once.
     */
    private boolean switchIp = false;
    boolean openDialogShown = false; // 弹窗显示与否
    boolean downloadDialogShown = false; // 下载弹窗显示与否
    /**
     * Zero means no timer is running. updateDownloadProgress sets it on the first progress update,
     * and onPause or relaunchGame report the elapsed seconds and reset it to zero.
     */
    long dialogStartTime = 0; // 弹窗显示时间
    /**
     * Whole megabytes of the pending update, filled in loadData and sent with each timing event.
     * It stays 0 when the size is unknown or cannot be parsed.
     */
    int sizeMb = 0; // 下载大小
    /**
     * Kept so the observer can restart the APK update path when it sees status 2 without an active
     * download. It is null when no APK update was found.
     */
    private CheckApkVersionUpdateResult apkUpdateResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, String.format("ActivityPluginUpdate/onCreate:thread(%s)",
                Thread.currentThread().getName()));
        Intent intent = getIntent();
        // The default 0 selects Simplified Chinese in updateLocale.
        int lan = intent.getIntExtra("lan", 0);
        // A language different from the stored one restarts the activity with the same intent, so
        // the new instance's attachBaseContext applies the new locale. Example: stored 0 and extra
        // 1 make language 1, the copy starts in English, and this instance finishes. There is no
        // return here, so the rest of onCreate still runs and the receiver registered below is
        // still unregistered in onDestroy.
        if (language != lan) {
            language = lan;
            startActivity(intent);
            finish();
        }
        viewModel = ViewModelProviders.of(this).get(ViewModelPluginUpdate.class);
        viewModel.setRepository(AppRepository.getInstance(this));
        // Download helper created without a view. handleDownloadApp uses it to check, build and
        // start downloads.
        presenter = new DownloadHelper(null, mContext);
        // Zero animations here and in finish make the screen appear and disappear without a
        // transition.
        overridePendingTransition(0, 0);
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action that handleApkUpdate and handleDownloadApp broadcast.
        // installReceiver only acts on it when the extras name this package and report success.
        intentFilter.addAction(getPackageName() + VersionManager.installActionSuffix);
        registerReceiver(installReceiver, intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dialog size follows the current orientation: small in portrait, large in landscape. Any
        // other value leaves it unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GooglePlayInterceptor.adjustDialogSizeSmall(this);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GooglePlayInterceptor.adjustDialogSizeLarge(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be set before super.attachBaseContext so the activity's resources use
        // the language taken from the static field.
        updateLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(installReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // pkgName is filled by loadData, and while it is empty no observer is attached. The
        // observer is removed again in onPause, so status changes are handled only between resume
        // and pause.
        if (!TextUtils.isEmpty(pkgName)) {
            viewModel.getAppInfo(pkgName).observe(this, statusObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(pkgName)) {
            viewModel.getAppInfo(pkgName).removeObserver(statusObserver);
        }

        // A running timer means the download panel was showing. The elapsed time is reported in
        // whole seconds; for example, a start at 10000 ms and a pause at 75500 ms gives 65.
        // Resetting to zero makes the next progress update start a new timer.
        if (dialogStartTime > 0) {
            reportPluginEvent("切到后台或息屏", "是", "否", "否", (int) ((SystemClock.elapsedRealtime() - dialogStartTime) / 1000), sizeMb);
            dialogStartTime = 0;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    public void updateLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        // 1 selects English; 0 and every other value select Simplified Chinese.
        switch (language) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 0:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        // updateConfiguration changes the passed context's resources in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 重写 finish 方法
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user must leave through the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getLayoutName() {
        // The caller's orientation defaults to portrait when the "orientation" extra is missing.
        int requestedOrientation = getIntent().getIntExtra("orientation",  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 按传入的方向设置屏幕方向
        try {
            // A rejected orientation request is only logged, and the layout name is still
            // returned.
            setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "activity_plugin_update";
    }

    @Override
    protected void initId() {
        // There are five panels. showLayout keeps exactly one of the last four visible, while
        // bgLayout is only hidden for the switch-IP dialog or recoloured by showInstallState.
        bgLayout = findViewById(R.id.layout_bg);
        promptLayout = findViewById(R.id.layout_prompt);
        downloadLayout = findViewById(R.id.layout_download);
        installLayout = findViewById(R.id.layout_install);
        checkFileLayout = findViewById(R.id.layout_check_file);

        updatePromptText = findViewById(R.id.tv_update_prompt);
        cancelButton = findViewById(R.id.btn_cancel);
        // The tags carry the BUTTON_TYPE_* codes that onClick(int) switches on. The confirm
        // button's tag is also read by handleExit and is replaced with 2 for the OBB prompt.
        cancelButton.setTag(BUTTON_TYPE_CANCEL);
        ignoreCheckBox = findViewById(R.id.cb_ignore);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setTag(BUTTON_TYPE_DOWNLOAD);

        downloadPromptText = findViewById(R.id.tv_download_prompt);
        progressBar = findViewById(R.id.pb_progress);
        percentText = findViewById(R.id.tv_percent);
        progressText = findViewById(R.id.tv_progress);

        // loadData later replaces the confirm button's listener with one for the APK or OBB path,
        // so this listener only stays when neither update is found.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        cancelUpdateText = findViewById(R.id.cancel_update);
        cancelUpdateText.setTag(BUTTON_TYPE_CANCEL_UPDATE);
        cancelUpdateText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();

        if (getIntent() != null) {
            // The package to update. An empty value means only the switch-IP case is handled.
            pkgName = getIntent().getStringExtra("pkg");
            switchIp = getIntent().getBooleanExtra("switch_ip", false);
            Log.d(TAG, "ActivityPluginUpdate SWITCH_IP  " + switchIp);
        }
        // Without a package no prompt is filled. With switch_ip, the background is hidden and the
        // switch-IP dialog finishes the activity on dismiss; otherwise the screen stays as laid
        // out.
        if (StringUtils.isEmpty(pkgName)) {
            if(switchIp){
                bgLayout.setVisibility(View.GONE);
                DialogUtil.showSwitchIpDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            return;
        } else {
            //APP在数据库中、状态为1且尚未安装，则显示安装界面
            GaltenorAppInfo info = AppRepository.getInstance(this)
                    .getAppByPackage(pkgName);
            // A record already downloaded (status 1) but not installed skips the prompt.
            // updateTriggered is set so the observer's status-1 delivery reaches showInstallState
            // instead of being ignored.
            if (info != null
                    && (info.getDownloadStatus() == 1)
                    && !info.isInstalled()) {
                updateTriggered = true;
                showLayout(installLayout);
                return;
            }
        }

        ongoingPrompt = getString(R.string.plugin_update_ongoing);
        apkPromptFormat = getString(R.string.plugin_update_prompt_apk);
        obbPromptFormat = getString(R.string.plugin_update_prompt_obb);

        // Passed to isObbUpdateNeeded, which fills in its result code; a code of 2 hides the
        // ignore checkbox below.
        CheckObbVersionUpdateResult obbUpdateResult = new CheckObbVersionUpdateResult();
        // APK updates take precedence: the OBB check runs only when no APK update is due.
        CheckApkVersionUpdateResult apkUpdateResult = AppUpdateChecker.checkApkUpdate(getContext(), pkgName);
        if(apkUpdateResult.update) {
            JSONObject jsonObject = RequestBean.updateApkMap.get(pkgName);
            // The size comes from the server entry as a byte string. A non-numeric value throws
            // NumberFormatException, which leaves the prompt text unchanged and sizeMb at 0.
            if(jsonObject != null) {
                String size = jsonObject.optString("size");
                try {
                    sizeMb = (int)FileSizeUtil.toUnitSize(Long.parseLong(size), "MB");
                    updatePromptText.setText(
                            String.format(apkPromptFormat, FileSizeUtil.formatSizeInEnglish(getContext(), Long.parseLong(size))));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Copies the local result into the field it shadows, for use by the observer's
            // status-2 case.
            this.apkUpdateResult = apkUpdateResult;
            confirmButton.setText(getString(R.string.plugin_update_confirm));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    updateTriggered = true;
                    updateConfirmed = true;
                    // The snapshot is taken only once, and only after the observer has delivered a
                    // record; later clicks keep the first snapshot.
                    if (tempAppInfo == null && appInfo != null) {
                        tempAppInfo = new GaltenorAppInfo();
                        tempAppInfo.setDownloadStatus(appInfo.downloadStatus);
                        tempAppInfo.setGameType(appInfo.gameType);
                        tempAppInfo.setDownloadProgress(appInfo.downloadProress);
                        tempAppInfo.setAppSize(appInfo.size);
                    }
                    // appInfo may still be null here, in which case handleApkUpdate returns
                    // without doing anything.
                    handleApkUpdate(apkUpdateResult);
                    BiUploadHelper.getInstance().reportDialogClick("游戏内", null, "游戏内更新提示弹窗", "弹框页", "游戏更新弹框", "游戏更新", appInfo);
                }
            });
            // The ignore option applies only to OBB prompts.
            ignoreCheckBox.setVisibility(View.GONE);
        } else if(AppUpdateChecker.isObbUpdateNeeded(getContext(), pkgName, obbUpdateResult)) {

            BiUploadHelper.getInstance().reportDialogShowByName("游戏资源更新弹框");
            // The ignore checkbox is hidden for result code 2 or when AppUpdateChecker reports the
            // package as blocked, and shown otherwise.
            if (obbUpdateResult.result == 2) {
                ignoreCheckBox.setVisibility(View.GONE);
            } else if(AppUpdateChecker.isUpdateBlocked(pkgName)) {
                ignoreCheckBox.setVisibility(View.GONE);
            } else {
                ignoreCheckBox.setVisibility(View.VISIBLE);
            }
            this.sizeMb = (int)FileSizeUtil.toUnitSize(AppUpdateChecker.getObbSize(), "MB");
            updatePromptText.setText(
                    String.format(obbPromptFormat, AppUpdateChecker.getObbSizeText(mContext)));
            confirmButton.setText(getString(R.string.plugin_update_download));
            // Tag 2 marks the OBB prompt for handleExit, which then records the ignore choice and
            // reports a resource-update cancel.
            confirmButton.setTag(2);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    updateTriggered = true;
                    // Unlike the APK path, updateConfirmed stays false here, so status changes
                    // after the check are shown.
                    startObbCheck();
                    BiUploadHelper.getInstance().reportDialogClick("游戏内", null, "游戏内更新提示弹窗", "弹框页", "游戏资源更新弹框", "游戏资源更新", appInfo);
                }
            });
        }
    }

    @Override
    public void onClick(int widgetType) {
        switch (widgetType) {
            case BUTTON_TYPE_CANCEL:
                handleExit();
                break;
            case BUTTON_TYPE_DOWNLOAD:

                break;
            case BUTTON_TYPE_CANCEL_UPDATE:
                // Requires appInfo from the observer. The running download is removed first, then
                // the database record is restored from the snapshot inside one transaction.
                // Without a snapshot or a stored record, the row is not touched.
                DownManager.getInstance(this).removeDownload(appInfo.appPackageName);
                AppRepository.getInstance(mContext).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo appInfo = AppRepository.getInstance(mContext)
                                .getAppByPackage(ActivityPluginUpdate.this.appInfo.getAppPackageName());
                        if (appInfo != null && tempAppInfo != null) {
                            appInfo.gameType = tempAppInfo.gameType;
                            appInfo.downloadStatus = tempAppInfo.downloadStatus;
                            appInfo.downloadProress = tempAppInfo.downloadProress;
                            appInfo.size = tempAppInfo.size;
                            AppRepository.getInstance(mContext).updateApp(appInfo);
                        }

                    }
                });
                handleExit();
                break;
            default:
                break;
        }
    }

    private void handleExit() {
        // 如果是IP切换点击确认 , 回到APP
        if (switchIp) {
            bgLayout.setVisibility(View.GONE);
            DialogUtil.showSwitchIpDialog(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
        // The confirm tag tells which prompt was shown: 2 for OBB, BUTTON_TYPE_DOWNLOAD for the
        // APK prompt or when no update was found. If the box is ticked on the OBB prompt, the
        // current version is saved under "<package>.obb" in the no-prompt data; for example,
        // version code 120 stores {"ver":120}.
        if ((Integer) confirmButton.getTag() == 2) {
            if (ignoreCheckBox.isChecked()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ver", appInfo.getVersionCode());
                    ResponseData.saveUpdateNoPropData(mContext,
                            ResponseData.getUpdateNoPropData(mContext)
                                    .put(appInfo.getAppPackageName() + ".obb", jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BiUploadHelper.getInstance().reportDialogClick("游戏内", null, "游戏内更新提示弹窗", "弹框页", "游戏资源更新弹框", "取消游戏资源更新", appInfo);
        } else if((Integer) confirmButton.getTag() == BUTTON_TYPE_DOWNLOAD) {
            BiUploadHelper.getInstance().reportDialogClick("游戏内", null, "游戏内更新提示弹窗", "弹框页", "游戏更新弹框", "取消游戏更新", appInfo);
        }
        finish();
    }

    /**
     * Decides between installing an APK that is already present and downloading a new one for
     * appInfo. Result code 3 goes straight to installation. Otherwise a download is needed unless
     * the server md5 for the package equals the md5 of the plugin's base APK.
     */
    private void handleApkUpdate(CheckApkVersionUpdateResult updateResult) {
        if (appInfo == null) {
            return;
        }
        if(updateResult.result == 3) {
            startInstallService();
            return;
        }
        // Stays true when there is no server map or entry, so an unknown md5 always leads to a
        // download.
        boolean needDownload = true;
        if (RequestBean.updateApkMap != null) {
            JSONObject jsonObject = RequestBean.updateApkMap.get(appInfo.getAppPackageName());
            if(jsonObject != null) {
                String md5 = jsonObject.optString("md5");
                String baseApkMd5 = GamePluginUtils.getAppExtraBean(mContext, appInfo.getAppPackageName(), appInfo.getUid()).getBaseApkMd5(mContext);
                //md5值相同时无需下载
                needDownload = !TextUtils.equals(md5, baseApkMd5);
            }
        }
        // For records in status 0, 8, 1 or 14, the server entry may first stop a force-updated app
        // or hand off to Google Play, and otherwise the old download directory is cleared. Other
        // statuses go straight to the download or install step below.
        if (appInfo.getDownloadStatus() == 0
                || appInfo.getDownloadStatus() == 8
                || appInfo.getDownloadStatus() == 1
                || appInfo.getDownloadStatus() == 14) {
            if (RequestBean.updateApkMap != null) {
                JSONObject jsonObject = RequestBean.updateApkMap.get(appInfo.getAppPackageName());
                if(jsonObject != null) {
                    int forceUpdate = jsonObject.optInt("forceUpdate");
                    // Force-update types stop the running game before its files change.
                    if(AppUpdateChecker.isForceUpdateType(forceUpdate)) {
                        PlatSdk.getInstance().stopApp(mContext, appInfo.getAppPackageName(), appInfo.getUid());
                    }
                    GaltenorAppInfo tempApp = RankingItem.pareseInfo(mContext,
                            jsonObject,
                            InitialData.getInstance(mContext).getAppInfos(), true);
                    //online状态为3时交给GooglePlayInterceptor处理
                    if(tempApp != null && tempApp.getOnline() == 3) {
                        // The areas from the parsed server entry are copied so the Google Play
                        // hand-off sees them. Returning skips both the download and the install.
                        appInfo.areas = tempApp.areas;
                        GooglePlayInterceptor.jumpToGooglePlay(mContext, appInfo, GSUtil.hasAppToKill(mContext), true);
                        return;
                    }
                }

            }
            if (needDownload) {
                LogUtil2.d(TAG, "update app0");
                // Deletes the parent directory of the download APK path, marks the record as a
                // game, and broadcasts the install action without extras. installReceiver reads
                // installSuccess as false for this broadcast, so it does not relaunch.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.deleteFile(new File(PathUtil.getDownloadApkPath(mContext, appInfo.getAppPackageName()))
                                .getParent());
                        VersionManager.markAsGame(mContext, appInfo);
                        Intent intent = new Intent(mContext.getPackageName() + VersionManager.installActionSuffix);
                        mContext.sendBroadcast(intent);
                    }
                });
            }
        }
        final boolean finalNeedDownload = needDownload;
        LogUtil2.d(TAG, "finalNeedDownload " + finalNeedDownload);
        // The download task runs on an IO thread and ends in handleDownloadApp on that same
        // thread.
        if (finalNeedDownload) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int yalp_type = 0;
                    // With app-id downloads enabled, the server's "appId" picks the branch in
                    // handleDownloadApp. A 0 or missing value also clears the record's app id,
                    // yalp type and delta, and leads to the package-name branch there.
                    if (AppConfig.isAppIdDownloadEnabled(mContext)) {
                        JSONObject jsonObject = RequestBean.updateApkMap.get(appInfo.getAppPackageName());
                        if(jsonObject != null) {
                            yalp_type = jsonObject.optInt("appId");
                        }
                        if (appInfo != null && yalp_type == 0) {
                            LogUtil2.d(TAG, "update resetData appInfo:" + appInfo);
                            resetDownloadInfo(appInfo);
                        }
                    }
                    // Cached download data for the record's app id is cleared before the new
                    // request.
                    YAppInfo db_id = DownloadDbQuery.getInstance()
                            .queryByField(mContext, "appId", "" + appInfo.appId);
                    GSUtil.clearDownloadCacheForApp(db_id, appInfo, mContext);

                    // handleDownloadApp reads pkg, image, name, apkfrom, appId and the update flag
                    // from this intent. It also reads extras such as "from" and "specialFrom",
                    // which are not set here, so their defaults (null and 0) apply.
                    Intent it = new Intent();
                    it.setAction(mContext.getPackageName() + ".download.app.change");
                    it.putExtra("pkg", appInfo.getAppPackageName());
                    it.putExtra("image", appInfo.getIconPath());
                    it.putExtra("name", appInfo.getAppName());
                    it.putExtra("appId", yalp_type);
                    it.putExtra("apkfrom", appInfo.apkFrom);
                    it.putExtra("iswhite", appInfo.isWhite);
                    it.putExtra("is_action_update_key", true);
                    handleDownloadApp(it);
                }
            });
        } else {
            // A matching md5 means the existing base APK is installed without downloading.
            startInstallService();
        }
    }

    private void startInstallService() {
        // The game type must be a numeric string. Its original value is captured before the record
        // is switched to type "7" and status 1, and that original value is sent as installType.
        final int gameType = Integer.parseInt(appInfo.getGameType());
        appInfo.setGameType("7");
        appInfo.setDownloadStatus(1);
        // On an IO thread the record is persisted, a local broadcast announces state 1 with index
        // -1 and no errors, and the install service is started explicitly. A failed start is only
        // logged.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                VersionManager.markAsGame(mContext, appInfo);
                VersionManager.updateDownloadStatus(
                        mContext, appInfo, 1);
                Intent intent = new Intent();
                intent.setAction(mContext.getPackageName()
                        + ".download.notify.state");
                Bundle bundle = new Bundle();
                bundle.putInt("index", -1);
                bundle.putInt("state", 1);
                bundle.putInt("errorCount", 0);
                bundle.putString("pkg", appInfo.getAppPackageName());
                intent.putExtra("bundle", bundle);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                Intent intent3 = new Intent("com.galtenor.kxqp.action.installDownApps");
                intent3.setComponent(new ComponentName(mContext.getPackageName(),
                        "com.galtenor.kxqp.SmtServService"));
                Bundle bundle2 = new Bundle();
                bundle2.putString("pkg", appInfo.getAppPackageName());
                bundle2.putString("apkPath", appInfo.getPath());
                bundle2.putInt("installType", gameType);
                bundle2.putInt("sourceType", 0);
                intent3.putExtra("bundle", bundle2);
                try {
                    mContext.startService(intent3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the app id, yalp type and delta of the stored row for the package inside a
     * transaction. The row is re-read from the database, and nothing happens when it is missing.
     */
    private void resetDownloadInfo(GaltenorAppInfo appInfo) {
        Map<String, String> clearValues = new HashMap<>();
        clearValues.put("appId", "");
        clearValues.put("yalpType", "");
        clearValues.put("yalpDelta", "");
        clearValues.put("yalpSplit", "");

        AppRepository.getInstance(mContext).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo info = AppRepository.getInstance(mContext)
                        .getAppByPackage(appInfo.getAppPackageName());
                if (info != null) {
                    info.appId = 0;
                    info.yalp_type = 0;
                    info.yalpDelta = "";
                    AppRepository.getInstance(mContext).updateApp(info);
                }
            }
        });
    }

    private void startObbCheck() {
        Intent intent = new Intent();
        // A version code of 0 is looked up from the package manager. A missing package or an
        // exception leaves it at 0, which is then sent as the "version" extra.
        if (appInfo.getVersionCode() == 0) {
            mContext.getPackageManager();
            try {
                PackageInfo pi2 = PackageManagerHelper.getInstance(mContext)
                        .getNativePackageInfo(appInfo.getAppPackageName(), 0);
                if (pi2 != null) {
                    appInfo.setVersionCode(pi2.versionCode);
                }
            } catch (Exception e) {
                Log.e(TAG, "positiveClick: " + e);
            }
        }
        // ObbIntentHelper fills in the OBB details before the version, package and update flags
        // are added. The intent targets the check service explicitly.
        ObbIntentHelper.fillIntent(appInfo, intent, mContext, AppUpdateChecker.getYalpObbInfo());

        intent.putExtra("version", Long.valueOf(appInfo.getVersionCode()));
        intent.putExtra("libName", appInfo.getAppPackageName());
        intent.putExtra("updateSource", true);
        intent.putExtra("downloadForUpdate", appInfo.downloadForUpdate);
        intent.setAction(mContext.getPackageName() + ".download.check.check.obb");
        intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
        mContext.startService(intent);

        // Same ignore handling as in handleExit, so ticking the box also records the version when
        // the update is started.
        if (ignoreCheckBox.isChecked()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ver", appInfo.getVersionCode());
                ResponseData.saveUpdateNoPropData(mContext,
                        ResponseData.getUpdateNoPropData(mContext)
                                .put(appInfo.getAppPackageName() + ".obb", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows target and hides the other three of the four content panels. Target is made visible
     * again after the hiding because it is one of the four.
     */
    private void showLayout(ViewGroup target) {
        target.setVisibility(View.VISIBLE);
        promptLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.GONE);
        checkFileLayout.setVisibility(View.GONE);
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the download panel with progress for the package this screen was opened for. Records
     * from other packages are ignored.
     */
    private void updateDownloadProgress(GaltenorAppInfo app) {
        if (app == null) {
            return;
        }
        // 只展示要求更新的应用
        if (!TextUtils.equals(pkgName, app.getAppPackageName())) {
            return;
        }

        // The first progress update starts the timer and reports a start event. Its arguments
        // depend on whether the game process is running and whether progress is already non-zero.
        if (dialogStartTime <= 0) {
            dialogStartTime = SystemClock.elapsedRealtime();
            boolean isAppRunning = PlatSdk.getInstance().isProcessRunning(app.appPackageName);
            reportPluginEvent("开始", isAppRunning ? "否" : "是","否",  app.getDownloadProgress() != 0 ? "是" : "否", 0, sizeMb);
        }

        updateTriggered = true;
        showLayout(downloadLayout);

        // The downloading dialog is reported once per activity instance.
        if (!downloadDialogShown) {
            downloadDialogShown = true;
            BiEventDialogShow eventDialogShow = new BiEventDialogShow();
            eventDialogShow.current_page = "游戏内";
            eventDialogShow.dialog_type = "弹窗";
            eventDialogShow.dialog_name = "游戏内游戏更新中弹窗";
            eventDialogShow.game_packagename = app.appPackageName;
            eventDialogShow.set__items("game", app.appPackageName);
            BiUploadHelper.getInstance().reportDialogShow(eventDialogShow);
        }

        // 下载到99%的时候，我们这里也要给到用户99%的状态
        int progress = Math.min(99, app.getDownloadProgress());

        // For example, a record at 100 is shown as 99 on the bar and as "99%".
        progressBar.setProgress(progress);
        percentText.setText(String.format(Locale.getDefault(), "%d%%", progress));
        // Shows bytes downloaded over total bytes, each formatted as a readable size.
        progressText.setText(String.format(
                "%1$s/%2$s",
                FileSizeUtil.formatSizeInEnglish(mContext, app.currnetPos),
                FileSizeUtil.formatSizeInEnglish(mContext, app.size)));

        // A record missing its OBB, split or delta shows the resource-download text; otherwise the
        // APK text is shown.
        if ((app.loseObb() || app.loseYalpSplit() || app.loseYalpDelta())) {
            downloadPromptText.setText(getString(R.string.plugin_update_download_obb));
        } else {
            downloadPromptText.setText(getString(R.string.plugin_update_download_apk));
        }
    }

    private void showInstallState(GaltenorAppInfo app) {
        // 已确认更新、尚未进入下载或校验时不处理
        if (updateConfirmed) {
            return;
        }

        // 只响应自己触发的下载
        if (!updateTriggered) {
            return;
        }

        // 只展示要求更新的应用
        if (app == null || !TextUtils.equals(pkgName, app.getAppPackageName())) {
            return;
        }

        // Sets a dark grey background, rgb 51,51,51, behind the install panel.
        bgLayout.setBackgroundColor(Color.rgb(51, 51, 51));

        // An installed record finishes the screen, and showLayout still runs after relaunchGame
        // has called finish.
        if (app.isInstalled()) {
            relaunchGame();
        }
        showLayout(installLayout);
    }

    private void showCheckFileLayout(GaltenorAppInfo app) {
        showLayout(checkFileLayout);
    }

    private void relaunchGame() {
        LogUtil2.d(TAG, String.format("ActivityPluginUpdate/relaunchGame:thread(%s)", Thread.currentThread().getName()));
        // Finishes first, then reports an end event with the elapsed seconds if the timer is
        // running. The timer is reset so onPause does not report the same session again.
        finish();
        if (dialogStartTime > 0) {
            reportPluginEvent("结束", "否", "是", "否", (int) ((SystemClock.elapsedRealtime() - dialogStartTime) / 1000), sizeMb);
            dialogStartTime = 0;
        }
    }

    private void reportPluginEvent(String eventType, String isCancel, String isEnd, String isNeedIpChange, int duration, int sizeMb) {
        // An empty event type sends nothing. The game id is null until the observer has delivered
        // a record.
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        String gameId = appInfo != null ? appInfo.datafinder_game_id : null;
        BiUploadHelper.getInstance().reportUpdateEvent("游戏内", "游戏更新", eventType, isNeedIpChange, duration, isCancel, isEnd, sizeMb, pkgName, gameId);
    }

    /**
     * Handles every record delivered for pkgName while the screen is resumed, updating appInfo and
     * choosing the visible panel by download status.
     */
    private final Observer<GaltenorAppInfo> statusObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo app) {
            Log.d(TAG, String.format("ActivityPluginUpdate/onChanged:thread(%s)   ",
                    Thread.currentThread().getName()));

            // The update-dialog show event is sent on the first delivery only, even when that
            // record is null.
            if (!openDialogShown) {
                openDialogShown = true;
                BiEventDialogShow openDialogShow = new BiEventDialogShow();
                openDialogShow.current_page = "游戏内";
                openDialogShow.dialog_type = "弹窗";
                openDialogShow.dialog_name = "游戏更新弹框";
                if (app != null) {
                    openDialogShow.game_packagename = app.appPackageName;
                    openDialogShow.set__items("game", app.appPackageName);
                }
                BiUploadHelper.getInstance().reportDialogShow(openDialogShow);
            }

            if (app == null) {
                return;
            }
            appInfo = app;
            Log.d(TAG, String.format("ActivityPluginUpdate/onChanged:thread(%s)   isDownloading(%b) ",
                    Thread.currentThread().getName(), DownManager.getInstance(mContext).hasDownloading(appInfo.appPackageName)));

            // For a partly downloaded record in status 2, updateTriggered follows whether
            // DownManager still has an active download; without one, the status-2 case below
            // restarts the APK update. Example: status 2, progress 40 and nothing downloading make
            // the flag false, then case 2 sets it true and calls handleApkUpdate if an APK result
            // was stored.
            if (app.getDownloadProgress() > 0
                    && app.getDownloadStatus() == 2) {
                if(DownManager.getInstance(mContext).hasDownloading(appInfo.appPackageName)) {
                    updateTriggered = true;
                } else {
                    updateTriggered = false;
                }
            }

            Log.i(TAG, "ActivityPluginUpdate/pkg: "
                    + app.toString()
                    + " status: "
                    + app.getDownloadStatus());

            // Status 1 leads to the install panel, 13 to the check-file panel and 2 to the
            // progress panel. Status 8 only clears updateConfirmed, and other statuses change
            // nothing.
            switch (app.getDownloadStatus()) {
                case 1:
                    showInstallState(app);
                    break;
                case 13:
                    // 校验文件过程
                    updateConfirmed = false;
                    showCheckFileLayout(app);
                    break;

                case 2:
                    if (!updateTriggered) {
                        Log.i(TAG, "ActivityPluginUpdate/onChanged TrigUpdate: "
                                + updateTriggered
                                + ", curr = " + ((app != null) ? app.currnetPos : "null"));
                        updateTriggered = true;
                        if(apkUpdateResult != null) {
                            handleApkUpdate(apkUpdateResult);
                        }
                    }
                    // Clearing updateConfirmed lets a later status 1 reach the install panel.
                    updateConfirmed = false;
                    updateDownloadProgress(app);
                    break;


                case 8:
                    updateConfirmed = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Relaunches only when the broadcast names this package and reports success. The extra-less
     * broadcasts sent by this class have neither, so they are ignored.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), getPackageName() + VersionManager.installActionSuffix)) {
                String installingPkg = intent.getStringExtra("installingPackageName");
                boolean isInstallSuccess = intent.getBooleanExtra("installSuccess", false);
                if (TextUtils.equals(pkgName, installingPkg) && isInstallSuccess) {
                    relaunchGame();
                }
            }
        }
    };

    /**
     * Codes stored as view tags and dispatched to onClick(int). The OBB prompt uses tag 2 instead,
     * which matches none of these codes.
     */
    private static final int BUTTON_TYPE_CANCEL = 3;
    private static final int BUTTON_TYPE_DOWNLOAD = 1;
    private static final int BUTTON_TYPE_CANCEL_UPDATE = 4;

    /**
     * 处理下载请求
     *
     * @param intent 携带下载参数的intent
     */
    private void handleDownloadApp(Intent intent) {
        // Without a network, nothing is queued and only a toast is shown.
        if (!GameUtil.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext, "" + SwipeResourceUtil.getString(mContext, "network_unavailable"), Toast.LENGTH_SHORT);
            return;
        }
        int appId = intent.getIntExtra("appId", 0);
        boolean isUpdate = intent.getBooleanExtra("is_action_update_key", false);
        // App-id downloads take their DownBean from the download database entry for appId. When
        // there is no entry, nothing happens.
        if (AppConfig.isAppIdDownloadEnabled(mContext) && appId != 0) {
            LogUtil2.d(TAG, "handleDownloadApp update appId:" + appId);
            YAppInfo yAppInfo = DownloadDbQuery.getInstance().queryByField(mContext, "appId", "" + appId);

            if (yAppInfo != null) {
                final GaltenorAppInfo app = InitialData.getInstance(mContext).findAppInfo(-1, 0, yAppInfo.pkgName);

                Map<String, String> putValues = new HashMap<>();
                putValues.put("appId", "" + yAppInfo.appId);

                DownBean downBean = DownBeanFactory.create(yAppInfo, mContext);
                LogUtil2.d(TAG, "handleDownloadApp update downBean: " + downBean);
                putValues.put("yalpType", "" + downBean.yalp_type);
                if (downBean.yalp_type == 3) {
                    putValues.put("yalpDelta", "has");
                }

                //执行多个修改操作时需要在一个事务中捆绑执行
                AppRepository.getInstance(mContext).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // The stored row takes its app id, yalp type and delta from the
                        // InitialData entry for the same package and is tagged with the in-game
                        // page.
                        GaltenorAppInfo appInfo = AppRepository.getInstance(mContext)
                                .getAppByPackage(app.getAppPackageName());
                        appInfo.appId = app.appId;
                        appInfo.yalp_type = app.yalp_type;
                        appInfo.yalpDelta = app.yalpDelta;
                        appInfo.fromPage = "游戏内";
                        appInfo.fromPageArea = "游戏内";
                        AppRepository.getInstance(mContext).updateApp(appInfo);
                    }
                });
                // The install-action broadcast carries no extras, so installReceiver ignores it.
                Intent intent1 = new Intent(mContext.getPackageName() + VersionManager.installActionSuffix);
                mContext.sendBroadcast(intent1);

                List<DownBean> downBeans = new ArrayList<>();
                downBeans.add(downBean);
                presenter.startDownload(downBeans, new HashMap<String, List<DownBean>>());
            }
        } else {
            // The package-name branch works on the pkgName field; the "pkg" extra is only compared
            // with it to detect an update.
            String pkg = intent.getStringExtra("pkg");
            String iconUrl = intent.getStringExtra("image");
            String appName = intent.getStringExtra("name");
            String from = intent.getStringExtra("from");
            boolean force = intent.getBooleanExtra("force", false);
            int specialFrom = intent.getIntExtra("specialFrom", 0);
            int installLocal = intent.getIntExtra("market_install_local", 0);
            int apkFrom = intent.getIntExtra("apkfrom", -1);
            LogUtil2.d(TAG, "specialFrom:" + specialFrom + " pkg:" + pkgName);
            if (StringUtils.isEmpty(pkgName) || presenter == null) {
                LogUtil2.d(TAG, "error: mPresenter is null or pkgName is null:" + pkgName);
                return;
            }
            LogUtil2.d(TAG, "aaaaaa" + pkg + "\t" + pkgName + "\t" + force);
            // pkgName is trimmed once here, before the database lookups and the comparison below.
            pkgName = pkgName.trim();
            GaltenorAppInfo info = AppRepository.getInstance(mContext).getAppByPackage(pkgName);
            //其一，app不在数据库中或可以下载
            boolean init = presenter.checkNeedDownload(pkgName, info);
            //其二，传入的包名与当前包名一致时视为更新
            boolean needUpdate = TextUtils.equals(pkg, pkgName);
            boolean fromDefaultGame = TextUtils.equals(from, "defaultGame");
            String buttonText = intent.getStringExtra("buttonText");
            int buttonStatus = intent.getIntExtra("buttonStatus", 0);
            String serverUrl = intent.getStringExtra("webUrl");
            LogUtil2.d(TAG, String.format("MainFragment/handleDownloadApp:thread(%s) notInDatabaseOrDownload(%s) needUpdate(%s) fromDefaultGame(%s)",
                    Thread.currentThread().getName(), init, needUpdate, fromDefaultGame));

            // If the app needs no download, is not an update of this package and does not come
            // from the default game, the user is told it is already downloaded and the game is
            // shown, with no download. From handleApkUpdate, the "pkg" extra is the record's
            // package, so needUpdate is true whenever it matches the trimmed pkgName.
            if (!init && !needUpdate && !fromDefaultGame) {
                String hint = ResourceUtil2.getString(mContext, "tourist_play_already_down")
                        + ":" + appName;
                ToastUtil.showToast(mContext, hint, Toast.LENGTH_SHORT);
                if (GSUtil.showOrHideGame(mContext, pkgName, true)) {
                    Log.d(TAG, String.format("MainFragment/handleDownloadApp:thread(%s)",
                            Thread.currentThread().getName()));
                }
                return;
            }
            List<DownBean> downBeans = new ArrayList<>();
            GaltenorAppInfo go = AppRepository.getInstance(mContext).getAppByPackage(pkgName);
            // An existing record reuses its stored path; otherwise a new record is persisted with
            // the download info and its path is used. In both cases the bean is created with type
            // 3 and the update flag from the intent.
            if (go != null) {
                DownBean downBean = presenter.createDownBean(appName, pkgName, 3, from, isUpdate, info.getPath(), specialFrom);
                downBeans.add(downBean);
            } else {
                BiAppUploadInfo appUploadInfo = new BiAppUploadInfo();
                GaltenorAppInfo galtenorAppInfo = AppController.persistDownloadInfo(mContext, iconUrl,
                        pkgName, appName, from, 7, 2, specialFrom,
                        installLocal, apkFrom, 1, 0, null, -1,
                        buttonText, serverUrl, buttonStatus);
                DownBean downBean = presenter.createDownBean(appName, pkgName, 3, from, isUpdate, galtenorAppInfo.getPath(), specialFrom);
                downBeans.add(downBean);
            }

            if (info != null) {
                // A finished record whose split is "not_has" has that marker cleared before being
                // saved with the in-game page.
                if (info.downloadProress == 100 && !StringUtils.isEmpty(info.yalpSplit) && info.yalpSplit.equals("not_has")) {
                    info.yalpSplit = "";
                }
                info.fromPage = "游戏内";
                info.fromPageArea = "游戏内";
                AppRepository.getInstance(mContext).updateApp(info);
            }
            // Every download start in this class passes an empty map as the second argument.
            presenter.startDownload(downBeans, new HashMap<String, List<DownBean>>());
        }
    }
}
