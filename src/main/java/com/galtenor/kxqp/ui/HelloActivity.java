/*
 * Launcher activity that decides at startup whether to open the first-run navigation screen, an
 * architecture-compatibility view, or the main screen (possibly after a splash ad), and that turns
 * update data carried in a "fromCkService" bundle into an update dialog. onCreate and onNewIntent
 * both read the intent, keep that bundle in the fromCkService field and post message 21 to the
 * handler. The handler compares server and local version codes using the "download_sp" preferences
 * and schedules showUpdateDialog on the main thread. The "nav" flag read in onCreate selects the
 * branch launchNavigation takes. While a bundle is pending, enterMain does not start the main
 * screen, so this activity stays to host the dialog, whose buttons persist the user's choice or
 * start an APK download.
 */
package com.galtenor.kxqp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.admodule.util.DailyTimeUtil;
import com.android.admodule.util.DynamicLoadJarUtils;
import com.android.app.util.log.AppLogger;
import com.android.app.util.device.DeviceInfoUtil;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.lysdk.R;
import com.galtenor.kxqp.gs.main.AdInitTask;
import com.galtenor.kxqp.gs.main.InitObserver;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.AppVersion;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SDCardUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.helper.InitHelper;
import com.galtenor.kxqp.helper.LaunchLinkManager;
import com.galtenor.kxqp.im.floating.FloatingListener;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.process.MainProcess;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.util.ProcessInitializer;
import com.galtenor.kxqp.util.CacheLoader;
import com.galtenor.kxqp.util.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.utils.BaseDialog;
import com.galtenor.kxqp.utils.CKService;
import com.galtenor.kxqp.utils.CustomDialog;
import com.galtenor.kxqp.utils.DownloadHelper;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.service.main.IMainRouter;

public class HelloActivity extends BaseActivity implements FloatingListener {

    /**
     * Used as a preferences file name, as an intent extra key and as that extra's value; an intent
     * whose "hello" extra equals "hello" is not read for update data.
     */
    private static final String HELLO = "hello";
    private static final String TAG = "HelloActivity";
    /**
     * Compared with the short "b64" entry of an update bundle; a match selects the b64 version
     * code and the "_b64"-suffixed preference keys in both the handler and the negative-button
     * handler.
     */
    private static final short IS_B64 = 1;
    /**
     * Kept so showUpdateDialog can return early while a dialog is already showing and so the click
     * listener can dismiss it.
     */
    private CustomDialog updateDialog;

    /**
     * Loaded from "nav" in the "hello" preferences in onCreate; when false, launchNavigation opens
     * NavigationActivity, and when true the negative button also clears the pending update state.
     */
    private boolean navigated = false;
    private ApkDownloadCompleteReceiver apkDownloadReceiver;
    private Context context;
    /**
     * Update bundle taken from the intent's "fromCkService" extra; while it is non-null, enterMain
     * returns without starting the main screen and the background finish in launchNavigation is
     * skipped, so the activity stays open for the dialog.
     */
    public Bundle fromCkService;
    private IMainRouter mainRouter;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity; only messages with what 21 are acted on and all others are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 21 is posted by onCreate and onNewIntent with the update bundle as its data.
            if (msg.what == 21) {
                Bundle bundle = (Bundle) msg.getData();
                String serverVersionCode = (String) bundle.get("serverVersionCode");
                Log.d(TAG, "serverVersionCode = " + serverVersionCode);
                String showDialog = (String) bundle.get("showDialog");

                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "download_sp");
                // An empty or missing server version code falls to the else branch, which removes
                // any stored "isNewVersion" flag.
                if (!TextUtils.isEmpty(serverVersionCode)) {
                    boolean isB64 = bundle.getShort("b64", (short) 0) == IS_B64;
                    ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(context);
                    // Integer.parseInt throws NumberFormatException if the server code is not a
                    // decimal integer, so the bundle must carry a numeric "serverVersionCode".
                    int versionCode = apkVersionInfo.getVersionCode(isB64);
                    Boolean isNew = apkVersionInfo.isLarger(versionCode, Integer.parseInt(serverVersionCode));
                    sharedPrefsHelper.putBoolean2("isNewVersion", isNew);
                    // Reads the version name the user chose to skip via the dialog checkbox
                    // (written by onNegativeClick under the same key); equals stays true when the
                    // bundle has no verName, so a showDialog "2" bundle without verName never
                    // shows a dialog.
                    String result = sharedPrefsHelper.getString("isCheckVn" + (isB64 ? "_b64" : ""), "");
                    String verName = bundle.getString("verName");
                    boolean equals = true;
                    if (!TextUtils.isEmpty(verName)) {
                        equals = TextUtils.equals(result, verName);
                    }
                    // The last stored version is read under "<package>_lastVer" with 0 as default;
                    // compareLast is forced to false for b64 bundles, so only isNew can trigger
                    // those.
                    int lastVer = sharedPrefsHelper.getInt(context.getPackageName() + "_lastVer", 0);
                    Boolean compareLast = !isB64 ? apkVersionInfo.isLarger(lastVer, Integer.parseInt(serverVersionCode)) : false;
                    // When either comparison reports a newer server version, a dialog may be
                    // scheduled depending on showDialog, and the "HaveNewVersion" broadcast is
                    // sent whatever showDialog holds.
                    if (isNew || compareLast) {
                        // What 10 is the type showUpdateDialog checks to build the update layout
                        // and that the click listener checks before acting.
                        Message dialogMsg = handler.obtainMessage(10);
                        Log.d(TAG, "showDialog = " + showDialog + " verName: " + verName);
                        // Mode "2" builds an optional prompt (tag 0: checkbox, negative and close
                        // buttons) that is skipped once the user has chosen to ignore this
                        // verName; mode "3" builds tag 1, without those buttons, and shows
                        // regardless of the skipped name.
                        if (TextUtils.equals(showDialog, "2")) {
                            if (!equals) {
                                // When only the last-version comparison fired, both codes are
                                // attached so the dialog can read them from "_lastVer" and
                                // "serverVersionCode_lastVer".
                                if (!isNew && compareLast) {
                                    bundle.putInt("_lastVer", lastVer);
                                    bundle.putInt("serverVersionCode_lastVer", Integer.parseInt(serverVersionCode));
                                }
                                bundle.putInt("tag", 0);
                                dialogMsg.obj = bundle;
                                // The dialog is shown from a main-thread task and only while the
                                // activity is not destroyed, since a dialog cannot be attached to
                                // a destroyed window.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context != null && !((Activity) context).isDestroyed())
                                            showUpdateDialog(dialogMsg);
                                    }
                                });
                            }
                        } else if (TextUtils.equals(showDialog, "3")) {
                            if (!isNew && compareLast) {
                                bundle.putInt("_lastVer", lastVer);
                                bundle.putInt("serverVersionCode_lastVer", Integer.parseInt(serverVersionCode));
                            }
                            bundle.putInt("tag", 1);
                            dialogMsg.obj = bundle;
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Mode "3" also skips the dialog while the activity is
                                    // finishing.
                                    if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                                        showUpdateDialog(dialogMsg);
                                }
                            });
                        }
                        // Implicit broadcast with action "HaveNewVersion"; the receiver gets the
                        // showDialog mode and "main" as the sender.
                        Intent intent = new Intent();
                        intent.setAction("HaveNewVersion");
                        intent.putExtra("msg", "msg");
                        intent.putExtra("showDialog", showDialog);
                        intent.putExtra("from", "main");
                        context.sendBroadcast(intent);
                    }

                } else {
                    sharedPrefsHelper.remove("isNewVersion");
                }
            }
        }
    };
    /**
     * Read from the "hello" preferences under "hasNewVersion" plus the local version code; in this
     * class it is only logged and reset by the negative button.
     */
    boolean hasNewVersion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // True when an earlier run already went through the navigation screen; only then is the
        // launch-link record cleared and the onCreate link time written.
        navigated = SharedPrefsHelper.open(this, HELLO).getBoolean("nav", false);
        if (navigated) {
            LaunchLinkManager.clearLaunchLinkInfo(context);
            LaunchLinkManager.setLinkTime(context, "link_hello_onCreate");//记录Link时间
        }

        //记录点击时间
        SplashManager.markClickTime();

        // Version-config sync and the channel switch pull run only after the privacy agreement has
        // been accepted.
        boolean privacyAgreed = InitHelper.getPrivacyAgreed(this);//隐私协议是否同意
        if(privacyAgreed){
            InitObserver.syncVersionConfig(context);
            //保存渠道信息
            ThreadPool.io(this::saveChannelInfo);
        }

        // Build 610036 on channel 52 (either version field) skips the flag; every other build
        // writes sp_key_sport_download_pkg = true into "sp_total_info".
        if ((AppVersion.versionCode == 610036 && AppVersion.channelCode == 52)
                || (AppVersion.altVersionCode == 610036 && AppVersion.channelCode == 52)) {
            //610036体育定制不需要此配置
        }else {
            SharedPrefsHelper totalInfoprefs = SharedPrefsHelper.open(context, "sp_total_info");
            totalInfoprefs.putBoolean2("sp_key_sport_download_pkg", true);
        }
        // The launch counts as cold when getColdLaunch still returns null at this point.
        ProcessInitializer.setColdLaunch(ProcessInitializer.getColdLaunch() == null);
        AppLogger.logger.debug(TAG, "coldLaunch : " + ProcessInitializer.getColdLaunch());

        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra(HELLO);
            // A "hello"-tagged intent is not read for update data, so fromCkService keeps its
            // current value and hasNewVersion stays false for a fresh instance.
            if (!TextUtils.equals(from, HELLO)) {

                fromCkService = intent.getBundleExtra("fromCkService");

                ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(context);
                int versionCode = apkVersionInfo.getVersionCode();
                hasNewVersion = (getApplication().getSharedPreferences(HELLO, MODE_PRIVATE))
                        .getBoolean("hasNewVersion" + versionCode, false);
            }
        }
        Log.d(TAG, "onCreate mFromCkService = " + fromCkService + ", from = " + from + ", hasNewVersion = " + hasNewVersion + ", this = " + this);

        if (fromCkService != null && TextUtils.equals(from, HELLO)) {
            AppLogger.logger.error(TAG, "onCreate: from nav finish00010");
            finish();
            return;
        }

        // Posting instead of calling directly defers the version check until the current
        // main-thread message, this onCreate, has returned.
        if (fromCkService != null) {
            Message msg = handler.obtainMessage();
            msg.what = 21;
            msg.setData(fromCkService);
            handler.sendMessage(msg);
        }

        // The checkcomp action of CKService starts only on architecture-compatible,
        // privacy-accepted installs; the version-check action is added only when no update bundle
        // arrived with this intent. Start failures are printed and ignored.
        if(MainProcess.archCompatible && privacyAgreed){
            try {
                Intent intent1 = new Intent(context, CKService.class);
                intent1.setAction(context.getPackageName() + ".action.checkcomp");
                context.startService(intent1);
                if (fromCkService == null){
                    startCheckVersionService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A true result means this activity stays visible, so it gets the launcher layout as a
        // backdrop for the navigation handoff, compat view, splash ad or update dialog.
        if (launchNavigation()) {
            setupWindow();
            setContentView(R.layout.activity_hello_launcher);
            findViewById(R.id.rl_root).setBackgroundResource(R.drawable.start_pager);
        }
    }

    /**
     * Runs on the IO pool: builds the common request parameter URL and passes it to SwitchConfig
     * to pull the switch configuration.
     */
    private void saveChannelInfo() {
        String url = ApiParamBuilder.buildCommonRequestParams(context);
        SwitchConfig.getInstance(context).pullSwitch(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchLinkManager.setLinkTime(context, "link_hello_onNewIntent");//记录Link时间
        // Replaces the stored intent so later getIntent calls, such as the "notifi_action" lookup
        // in buildMainIntent, see the new extras.
        setIntent(intent);

        String action = null;
        if (intent != null) {
            action = intent.getStringExtra("hello");
            if (!TextUtils.equals(action, HELLO)) {

                fromCkService = intent.getBundleExtra("fromCkService");

                ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(context);
                int versionCode = apkVersionInfo.getVersionCode();
                hasNewVersion = (getApplication().getSharedPreferences(HELLO, MODE_PRIVATE))
                        .getBoolean("hasNewVersion" + versionCode, false);
            }
        }
        Log.d(TAG, "onNewIntent mFromCkService = " + fromCkService + ", from = " + action + ", hasNewVersion = " + hasNewVersion + ", this = " + this);

        // A "hello"-tagged intent that arrives while an earlier update bundle is still held
        // finishes the activity instead of posting another check.
        if (fromCkService != null && TextUtils.equals(action, HELLO)) {
            AppLogger.logger.debug(TAG, "onNewIntent: from nav finish");
            AppLogger.logger.error(TAG, "onNewIntent finish00010");
            finish();

            return;
        }

        if (fromCkService != null) {
            Message msg = handler.obtainMessage();
            msg.what = 21;
            msg.setData(fromCkService);
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks CKService to check for a new version via the "<package>.action_check_new_version"
     * action; any exception from startService is only logged.
     */
    private void startCheckVersionService() {
        Log.d(TAG, "startServiceForCheckNewVersion: ");
        try {
            Intent intent = new Intent(context, CKService.class);
            intent.setAction(context.getPackageName() + ".action_check_new_version");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupWindow() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window w = window;
            // From API 28 the layout may extend into the display cutout; mode 1 is
            // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.view.WindowManager.LayoutParams lp = w.getAttributes();
                try {
                    lp.layoutInDisplayCutoutMode = 1;
                    w.setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The window flag is cleared above, but these system UI flags still lay content out
            // full screen behind a hidden status bar, and from API 21 the status bar is made
            // transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "failed in setupWindow : " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending message 21 tasks and the delayed finishHello so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // 注销广播
        try {
            // Only the receiver held in the field is unregistered, and it is nulled so a second
            // pass does not unregister it twice.
            if (apkDownloadReceiver != null) {
                unregisterReceiver(apkDownloadReceiver);
                apkDownloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean launchNavigation() {
        if (!navigated) {
            int modeMultiProcess;
            // From API 11 MODE_MULTI_PROCESS is added so other processes reading "global_config"
            // see these writes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                modeMultiProcess = Context.MODE_PRIVATE;
            } else {
                modeMultiProcess = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
            }

            SharedPreferences globalConfig = getApplication().getSharedPreferences("global_config", modeMultiProcess);

            // The stored value is read but discarded; the default style code from StyleCodeUtil is
            // written back on every first-run pass.
            globalConfig.getInt("defDisplayStyle", 62);
            int defConfig = StyleCodeUtil.getDefaultStyleCode();

            Log.d(TAG, "initStart defDisplayStyle : " + defConfig);
            globalConfig.edit().putInt("defDisplayStyle", defConfig).apply();
            String ab = StyleCodeUtil.formatStyleCode(defConfig);
            // The formatted style code becomes the "reg_ab" preset user parameter only when it is
            // non-empty.
            if (!TextUtils.isEmpty(ab)) {
                BiManager.setUserPresetParam("reg_ab", ab);
            }

            // getDayStartMillis(3) is the UTC+8 midnight two days after today, in milliseconds; it
            // is written AES-encrypted to init_time.txt only when no earlier value could be read.
            long fiveDayStartTime = getDayStartMillis(3);
            boolean hasStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String sdcardTime = "";
            boolean privacyAgreed = InitHelper.getPrivacyAgreed(this);//隐私协议是否同意
            if (hasStorage && privacyAgreed) {
                sdcardTime = SDCardUtil.readFile(Environment.getExternalStorageDirectory() + "/." + context.getPackageName(), "init_time.txt");
            }
            // Without storage permission or privacy consent nothing is read, so sdcardTime is
            // empty and the internal files-dir copy is rewritten on each pass.
            if (TextUtils.isEmpty(sdcardTime)) {
                if (hasStorage && privacyAgreed) {
                    SDCardUtil.writeFile(Environment.getExternalStorageDirectory() + "/." + context.getPackageName(), "init_time.txt", AesUtil.encryptString(String.valueOf(fiveDayStartTime)));
                } else {
                    //写入内置文件夹
                    SDCardUtil.writeFile(context.getFilesDir().getAbsolutePath(), "init_time.txt", AesUtil.encryptString(String.valueOf(fiveDayStartTime)));
                }

                // -1 means the flag was never written; it is then set to -4 and left alone after
                // that.
                int flag = globalConfig.getInt("old_upgrade_to_version_k_flag", -1);
                if (flag == -1) {
                    globalConfig.edit().putInt("old_upgrade_to_version_k_flag", -4).apply();
                }
            }

            // Explicit component start of the init service, passing the chosen display style;
            // skipped until privacy consent.
            if (privacyAgreed) {
                Intent intent1 = new Intent("com.galtenor.kxqp.action.init");
                intent1.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                intent1.putExtra("defDisplayStyle", defConfig);
                context.startService(intent1);
            }

            //进入引导页面
            Intent intent1 = new Intent(this, NavigationActivity.class);
            // The navigation screen gets the same defDisplayStyle that was just stored.
            intent1.setPackage(getPackageName());
            intent1.putExtra("defDisplayStyle", defConfig);
            startActivity(intent1);
            // Finishing is handed to the IO pool and skipped while an update bundle is pending, so
            // the activity survives to show the dialog.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    if (fromCkService == null) {
                        finish();
                    }
                }
            });
            return true;
        } else {
            // On incompatible architectures the compat-fix view is shown and the activity stays.
            if (!MainProcess.archCompatible) {
                showArchCompatView();
                return true;
            }
            // Inverted so true means this activity stays: either the splash ad is loading or an
            // update bundle is pending.
            return !enterMain();
        }
    }

    private void showArchCompatView(){
        // The router is looked up through AppJoint and kept in the field before the fix view is
        // shown with this activity as context.
        mainRouter = AppJoint.service(IMainRouter.class);
        mainRouter.showArchCompatFixView(context);
    }

    private boolean enterMain(){
        // A pending update bundle stops the launch here and returns false, so the activity stays
        // open for the dialog.
        if (fromCkService != null) {
            AppLogger.logger.debug(TAG, "enterMain mFromCkService : " + fromCkService + " hasNewVersion :" + hasNewVersion + " context : " + context);
            return false;
        }
        final Intent intent = buildMainIntent();
        boolean adTimeIsOk = false;
        //记录冷启次数
        SplashManager.increaseLaunchCount();

        boolean networkConnected = CacheLoader.isNetworkConnected(context);
        Log.d(TAG, "enterMain: networkConnected="+networkConnected);
        // The device is treated as offline only when both network checks fail; then no ad is tried
        // and the main screen starts directly.
        if (!networkConnected && !DeviceInfoUtil.isNetworkAvailable(context)) {
            reportLinkEvent("networkNotConnected", 148000, 14);
        } else {
            reportLinkEvent("networkConnected", 148000, 13);
            AdInitTask.awaitInit();
            IAdModule iAdModule = AppJoint.service(IAdModule.class);
            // The AB-test switch can disable the splash ad without asking the ad module.
            adTimeIsOk = AbTestConfig.isSplashAdDisabled() ? false : iAdModule.adTimeIsOk(context);

            Log.d(TAG, "checkShowAdOrMain adTimeIsOk:" + adTimeIsOk);
            //不展示开屏广告时，空闲后再初始化广告
            if (!adTimeIsOk) {
                // Without a splash ad, ad initialisation is deferred to the first idle moment of
                // this thread's message queue.
                Looper.myQueue().addIdleHandler(() -> loadAdOnIdle());
            }

            if (adTimeIsOk){
                reportLinkEvent("adCheckDisplayResult_isDisPlay", 148000, 18);
                reportLinkEvent("startAdSplashActivity", 148000, 20);
                String oaid = RouterServices.oaidRouter.getOaid(context);
                if (!TextUtils.isEmpty(oaid)) {
                    DataInfo.setOaid(oaid);
                }

                //自定义信息保存
                SharedPrefsHelper spSystem = SharedPrefsHelper.open(context, "sp_customization");
                DataInfo.setS2sURL(ServerUrls.thirdPartyHost + "terrace_api.php");
                int aiFlag = GSUtil.getLaunchAppState(context);
                // Bits of the launch state are tested separately: 0x20 sets is_game, 0x10 sets
                // isApp and 0x2 sets open_game; for example, a state of 0x22 gives is_game 1,
                // isApp 0, open_game 1.
                DataInfo.setIs_game((aiFlag & 0x20) == 32 ? 1 : 0);
                DataInfo.setIsApp((aiFlag & 0x10) == 16 ? 1 : 0);
                //vip 用户
                DataInfo.setIsVip(UserInfoHelper.getInstance().isVip(context));
                //获取androidId
                DataInfo.setAid(DeviceInfoUtil.getAndroidId(context));
                //广告权限状态
                DataInfo.setPersonalizedStatus(spSystem.getBoolean("ad",true));
                //是否开启第一次打开游戏 是-1/否-0
                DataInfo.setOpen_game((aiFlag & 2) == 2 ? 1 : 0);
                //记录下每个用户第一次打开游戏机助手的时间
                long a_oldusertime = iAdModule.getNewUserFirstTime(context);
                DataInfo.setNewUserFirstTime(a_oldusertime);
                //判断是否在2天内 新用户为1
                boolean willNewUser = !DailyTimeUtil.isDaysPassed(a_oldusertime, 2);
                DataInfo.setUser_flag(willNewUser ? 1 : 0);

                iAdModule.isShowToastDebug(context);
                SplashManager.markPullTime();
                LaunchLinkManager.setLinkTime(context, "link_pull_splash");//记录Link时间
                // The main screen is started only from the splash callback, so enterMain returns
                // false and this activity stays under the ad.
                iAdModule.loadSplashAd(context, 1, ()->startMainWithSplash(intent));
            } else {
                reportLinkEvent("adCheckDisplayResult_not_isDisPlay", 148000, 19);
            }
        }
        // Without an ad, the main screen starts at once and this activity finishes.
        if (!adTimeIsOk) {
            LaunchLinkManager.setLinkTime(context, "link_will_enter_main");//记录Link时间
            startActivity(intent);
            handleFinish();
        }
        Log.d(TAG, "enterMain adTimeIsOk : " + adTimeIsOk);
        return !adTimeIsOk;
    }

    /**
     * Returning false tells the MessageQueue to remove this idle handler after its first run, so
     * ad initialisation is scheduled once.
     */
    private boolean loadAdOnIdle(){
        DynamicLoadJarUtils.scheduleAdInit(context.getApplicationContext(), 800);
        return false;
    }

    private void startMainWithSplash(Intent intent){
        Log.d(TAG, "enterMain: loadSplashAd");
        LaunchLinkManager.setLinkTime(context, "link_splash_over");//记录Link时间
        SplashManager.markLoadFinishTime();
        LaunchLinkManager.setLinkTime(context, "link_will_enter_main");//记录Link时间
        startActivity(intent);
        //延迟500毫秒再结束当前页面
        handler.postDelayed(this::finishHello, 500);
    }

    private void finishHello(){
        handleFinish();
    }

    private Intent buildMainIntent() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set and the target is named by explicit component; a
        // "notifi_action" bundle in the current intent is forwarded unchanged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        //处理消息直达跳转传参
        Bundle extras = getIntent().getBundleExtra("notifi_action");
        if (extras != null) {
            intent.putExtra("notifi_action", extras);
        }
        AppLogger.logger.debug(TAG, "buildMainIntent extras : " + extras + " context : " + context);
        return intent;
    }

    private void handleFinish() {
        Log.d(TAG, "handleFinish");
        // finish and the zero-animation transition are posted to the IO pool, and any exception
        // there is only logged.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    Log.e(TAG, "handleFinish failed :" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取当前第多少天的开始的时间的毫秒值
     *
     * @param days 1，当天，2，第二天，0，昨天
     */
    private static long getDayStartMillis(int days) {
        // Seconds are shifted by 8 hours, floored to a whole day, then shifted back, giving UTC+8
        // midnight; for example current = 100000 gives 128800 → 86400 → 57600, and days = 3 adds 2
        // × 86400 for 230400, returned as 230400000 ms. The long literal keeps (days - 1) × 86400
        // from overflowing int.
        long current = System.currentTimeMillis() / 1000;//当前时间转换为秒
        int zone = 60 * 60 * 8;
        //当前日期
        long todayStart = (current + zone) / (60 * 60 * 24) * (60 * 60 * 24) - zone;
        return (todayStart + (days - 1) * (60 * 60 * 24L)) * 1000;
    }

    private void showUpdateDialog(Message msg) {
        // A dialog that is still showing blocks a new one; otherwise each call replaces
        // updateDialog with a fresh CustomDialog.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        int getStyleNo = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        Bundle updateBundle = null;
        final int actType = msg.what;
        updateDialog = new CustomDialog(context, getStyleNo, "dialog_update");
        updateDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(int from, Message msg, int tag) {
                if (from == 10) {
                    Bundle info = (Bundle) msg.obj;
                    CustomDialog.saveUpdateInfo(context, info);
                    // If the bundle is not the latest version, the download receiver is registered
                    // and the APK URL downloaded; otherwise the dialog is dismissed unless it
                    // dismisses itself.
                    if (!CustomDialog.isLatestVersion(info)) {
                        checkHaveApk(info.getString("apkUrl"));
                        Toast.makeText(context, ResourceUtil2.getString(context, "update_now"), Toast.LENGTH_SHORT).show();
                    } else if (!updateDialog.isAutoDismiss()) {
                        updateDialog.dismiss();
                    }
                }
            }

            @Override
            public void onNegativeClick(int from, Message msg, int tag) {
                if (from == 10) {
                    if (msg != null && msg.obj != null && msg.obj instanceof Bundle) {
                        // A ticked checkbox stores verName under "isCheckVn" (or "isCheckVn_b64"),
                        // which the handler compares to suppress later mode "2" prompts for that
                        // version; unticking removes the key.
                        boolean isCheckVn = ((Bundle) msg.obj).getBoolean("checkBox");
                        Log.d(TAG, "negativeClick: " + isCheckVn);
                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "download_sp");
                        int isB64 = ((Bundle) msg.obj).getShort("b64", (short) 0) == IS_B64 ? 1 : 0;
                        if (isCheckVn) {
                            String verName = ((Bundle) msg.obj).getString("verName");
                            sharedPrefsHelper.putString3("isCheckVn" + (isB64 == 0 ? "" : "_b64"), verName);
                        } else {
                            sharedPrefsHelper.remove("isCheckVn" + (isB64 == 0 ? "" : "_b64"));
                        }
                    }

                    // After navigation the pending update state is cleared so later intents are
                    // not treated as carrying it; the activity finishes either way.
                    if (navigated) {
                        fromCkService = null;
                        hasNewVersion = false;
                    }
                    finish();
                }
            }
        });

        if (updateDialog.isShowing()) {
            return;
        }

        String positive = "";
        String negative = null;
        String content = "";
        // Only type 10 gets button texts and content; any other type shows an empty positive label
        // and a null negative label.
        if (actType == 10) {
            updateDialog.setUpdateStyle(true);
            positive = ResourceUtil2.getString(context, "update_apk_now");
            negative = ResourceUtil2.getString(context, "update_apk_nocare");
            Bundle updateInfo = (Bundle) msg.obj;
            content = updateInfo.getString("content");
        }

        updateDialog.show();
        updateDialog.setType(actType);
        updateDialog.setMessage(msg);
        updateDialog.setContent(content);
        // 是否在点击时取消
        updateDialog.setButtons(true, positive, negative);
        if (actType == 10) {
            updateBundle = (Bundle) msg.obj;
            updateDialog.setShowVersionInfo(true);
            // Tag 0 (mode "2") shows the checkbox, negative and close buttons; tag 1 (mode "3")
            // hides them and enables the version check.
            final int tag = updateBundle.getInt("tag");
            Log.d(TAG, "showUpdateDialog: " + tag);
            updateDialog.setShowCheckBox(tag == 0);
            /*是否检查版本号，版本号相同弹窗后不再提示*/
            updateDialog.setCheckVersion(tag != 0);
            updateDialog.setShowNegativeButton(tag == 0);
            updateDialog.setShowCloseButton(tag == 0);
            updateDialog.setUpdateInfo(updateBundle);
            // When the bundle already describes the latest version, a tip is shown and the
            // positive label becomes the exit text.
            if (CustomDialog.isLatestVersion(updateBundle)) {
                updateDialog.setTip("" + ResourceUtil2.getString(context, "now_is_new_version"));
                positive = ResourceUtil2.getString(context, "exit_dialog_yes");
                updateDialog.setButtons(true, positive, negative);
            }

            final Bundle bundle = updateBundle;
            // The update info is saved again whenever the dialog is dismissed, not only on a
            // positive click.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CustomDialog.saveUpdateInfo(context, bundle);
                }
            });
        }
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes this activity but returns false, so the dialog still handles the
                // key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Registers a receiver for download-complete and notification-click broadcasts and keeps it in
     * the field for onDestroy; with a non-empty URL the task moves to the back and DownloadHelper
     * starts the download.
     */
    protected void checkHaveApk(String durl) {
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        apkDownloadReceiver = new ApkDownloadCompleteReceiver();
        context.registerReceiver(apkDownloadReceiver, filter);
        Log.d(TAG, "checkHaveApk: durl = " + durl);
        if (!TextUtils.isEmpty(durl) && durl != null) {
            moveTaskToBack(true);
            DownloadHelper.startDownload(context, durl);
        }
    }

    /**
     * Builds one statistics event from the description, the two primary keys and setIntKey0, then
     * sends it with this activity as context.
     */
    private void reportLinkEvent(String description, int priKey1, int priKey2){
        StatisticsBuilder.getInstance().builder()
                .setDescription(description)
                .setPriKey1(priKey1)
                .setPriKey2(priKey2)
                .setIntKey0()
                .build(this);

    }
}
