/*
 * Shows a first-launch guide pager with a privacy prompt, then hands off to the main activity.
 * onCreate records the version and launch time, stores the display style from the intent, starts a
 * background service if privacy is already agreed, and builds the views. It then either posts a
 * statistics upload or shows the privacy prompt, whose dismissal initializes the SDKs and starts
 * auto-advance. A single UI-thread Handler orders the work by message code: 0 launches the main
 * activity, 1 advances the pager every 2 s, 2 uploads statistics, 3 refreshes page text, 4 reports
 * agreement and 5 starts explore. The explore button, skip button and Back all go through
 * finishGuide, which writes first-run flags and, once per instance, shows a loading dialog and
 * queues the launch. A package-scoped broadcast then dismisses that dialog and finishes this
 * activity.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.LogUtil;
import com.android.staticslio.StatisticsManager;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.view.progressbar.CustomViewPager;
import com.galtenor.kxqp.gs.view.progressbar.Indicator;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;
import com.galtenor.kxqp.helper.InitHelper;
import com.galtenor.kxqp.helper.StartProcessReporter;
import com.galtenor.kxqp.im.floating.FloatingListener;
import com.galtenor.kxqp.LaunchGuard;
import com.galtenor.kxqp.sdk.staticslio.StatisticsBuilder;
import com.galtenor.kxqp.utils.ArchUtil;

import io.reactivex.disposables.CompositeDisposable;

public class NavigationActivity extends Activity implements View.OnClickListener, FloatingListener {
    private static boolean created;

    /**
     * Guide pager found by the resource name "guide" in initViews; its getNewPosition and getCount
     * drive the auto-advance chain in message 1.
     */
    private CustomViewPager viewPager;
    private View rootView;
    /**
     * Skip button, tagged 1 for onClick; message 1 hides it on position 3 and shows it on every
     * other position.
     */
    private View ignoreButton;
    private String packageName;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Created lazily in onCreate, and only when privacy has not yet been agreed.
     */
    private PermissionPromptUtil permissionPrompt;
    /**
     * SwitchConfig singleton whose isSwitcherEnabled selects the alternate guide texts; its
     * listener is added in onCreate and removed in onDestroy.
     */
    private SwitchConfig agreementManager;
    /**
     * Page views are cached after the first lookup so later message-3 refreshes reuse them instead
     * of searching the tree again.
     */
    private View pageTwoView;
    private View pageThreeView;
    private View pageFourView;
    /**
     * Style code from the launching intent's "defDisplayStyle" extra, or -1 when absent; it is
     * passed on to the main activity and the upload service and checked in scheduleGuideAdvance.
     */
    int displayStyle = -1;
    private long launchTime = 0;
    /**
     * Set by finishGuide after the loading dialog is shown and message 0 is queued, so repeated
     * clicks or Back presses launch the main activity only once.
     */
    private boolean started = false;
    private int guideState = 0;
    /**
     * Suffix appended to the package name to form the action that exitReceiver listens for.
     */
    private String broadcastAction = ".enter.main.finish.nav";
    private boolean debugLogging = false;
    /**
     * When true, message 1 returns before moving the pager, which ends the auto-advance chain.
     */
    private boolean guideStopped = false;

    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created with the no-argument Handler on the thread that builds the activity, the UI thread,
     * so every case below runs there in post order.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startMainActivity();
                    break;
                case 1:
                    // arg1 holds the swipe direction from onTouchUp; messages the handler re-posts
                    // to itself leave it at 0.
                    int arg1 = msg.arg1;
                    if(debugLogging){
                        Log.d("NavigationActivity", "FUCK handleMessage arg1: "+arg1);
                    }
                    if(guideStopped){
                        return;
                    }
                    int next = viewPager.getNewPosition(arg1);
                    if(debugLogging){
                        Log.d("NavigationActivity", "FUCK handleMessage next: "+next);
                    }
                    viewPager.smoothScrollPagerTo(next);
                    // Re-posts itself every 2 s until the last page. If getCount() is 4, positions
                    // 0 to 2 schedule another advance and reaching 3 ends the chain.
                    if (next < viewPager.getCount() - 1) {
                        Message msg2 = uiHandler.obtainMessage(1);
                        uiHandler.sendMessageDelayed(msg2, 2000);
                    }
                    if (ignoreButton != null) {
                        // Position 3 is treated as the final page: the skip button is hidden there
                        // and an auto-stop is reported.
                        ignoreButton.setVisibility(next == 3 ? View.GONE : View.VISIBLE);
                        if (next == 3) {
                            StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_GUIDE_PAGE,
                                    BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_AUTO_STOP);
                        }
                    }
                    break;
                case 2:
                    // Posted 100 ms after onCreate when privacy is already agreed. It uploads the
                    // first-launch statistics, then asks the service to upload with the display
                    // style, and logs and swallows any exception.
                    try {
                        uploadFirstStatistics();
                        Intent updateIntent = new Intent("com.galtenor.kxqp.action.upload");
                        ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService");
                        updateIntent.setComponent(componentName);
                        updateIntent.putExtra("defDisplayStyle", displayStyle);
                        context.startService(updateIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:

                    // Posted by agreementListener, so the text refresh always runs on the UI
                    // thread.
                    initPageText();
                    break;
                case 4:
                    // Posted 500 ms after dismissListener has finished the SDK initialization.
                    LogUtil.Logger.d("NavigationActivity", "handleMessage onDismiss/MSG_UPLOAD_USER_AGREE");
                    StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_AGREE,
                            BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_AGREE_CLICK_ADREE);
                    break;
                case 5:
                    // Same entry path as the explore button, but without reporting an operation.
                    startExploreService();
                    break;

            }

        }
    };
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        // Runs when the privacy prompt closes. SDK and self initialization happen only if privacy
        // is now agreed, but the guide auto-advance is scheduled in both cases.
        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtil.Logger.d("NavigationActivity", "onDismiss getPrivacyAgreed = " + InitHelper.getPrivacyAgreed(context.getApplicationContext()));
            if (InitHelper.getPrivacyAgreed(context.getApplicationContext())) {
                // Order: IPv4 info, then third-party SDKs, then self initialization; the agreement
                // report is queued only after all three.
                InitHelper.initIPv4Info(context);
                InitHelper.init3rdSdk(context.getApplicationContext());
                InitHelper.initSelf(context.getApplicationContext(), true);
                Message msg = uiHandler.obtainMessage(4);
                uiHandler.sendMessageDelayed(msg, 500);
            }
            scheduleGuideAdvance();

        }
    };

    private SwitchConfig.SwitchChangeListener agreementListener = new SwitchConfig.SwitchChangeListener() {
        @Override
        public void onSwitchChanged() {
            Message msg = uiHandler.obtainMessage(3);
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Acts only while the loading dialog is showing, that is after finishGuide. It dismisses the
     * dialog, clears the field and finishes; a matching broadcast that arrives earlier is ignored.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = context.getPackageName();
            if (TextUtils.equals(intent.getAction(), packageName + broadcastAction)) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied only on API 26, and before super.onCreate.
        if (Build.VERSION.SDK_INT==26) {
            DensityUtil.applyOreoWorkaround(this);
        }
        super.onCreate(savedInstanceState);
        Log.d("NavigationActivity", String.format("NavigationActivity/onCreate:thread(%s)", Thread.currentThread().getName()));

        context = this;
        Intent intent = getIntent();
        // A null intent ends the activity before any listener or receiver is registered.
        if (intent == null) {
            finish();
            return;
        }
        agreementManager = SwitchConfig.getInstance(this);
        agreementManager.addSwitchListener(agreementListener);

        // Stores the installed version code and the launch time in seconds in "hello". The version
        // stays 0 if the lookup throws, and initDataIsolation reads it right after, so this write
        // must come first.
        SharedPreferences sharedPreferences = getSharedPreferences("hello", MODE_PRIVATE);
        int versionCode = 0;
        try {
            getPackageManager();
            PackageManagerHelper managerHelper = PackageManagerHelper.getInstance(this);
            PackageInfo nativePackageInfo = managerHelper.getNativePackageInfo(getPackageName(), 0);
            versionCode = nativePackageInfo.versionCode;
        } catch (Exception e) {
        }
        sharedPreferences.edit().putInt("statistics_version", versionCode)
                .putLong("statistics_time", System.currentTimeMillis() / 1000).apply();

        initDataIsolation(context);

        try {
            // Defaults to -1 when the extra is missing.
            displayStyle = intent.getIntExtra("defDisplayStyle", -1);
        } catch (Exception e) {

        }

        // Opened with MODE_MULTI_PROCESS on API 11 and later. It is written only when the value
        // differs, so a launch without the extra writes -1 over a previously stored style.
        SharedPreferences sp = getSharedPreferences("global_config", Build.VERSION.SDK_INT >= 11 ?
                MODE_MULTI_PROCESS : MODE_PRIVATE);
        int defStyle = sp.getInt("defDisplayStyle", -1);
        if (displayStyle!=defStyle) {
            sp.edit().putInt("defDisplayStyle", displayStyle).apply();
        }
        // The launcher action is sent to the service only once privacy is agreed; failures to
        // start it are ignored.
        if (InitHelper.getPrivacyAgreed(context.getApplicationContext())) {
            try {
                Intent nagIntent = new Intent("com.galtenor.kxqp.action.launcher");
                ComponentName componentName = new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService");
                nagIntent.setComponent(componentName);
                context.startService(nagIntent);
            } catch (Exception e) {

            }
        }

        // The layout is inflated by resource name through ResourceUtil2, so it depends on a layout
        // named "navigation_gs" existing.
        rootView = ResourceUtil2.inflateLayout(context, "navigation_gs");
        setContentView(rootView);
        this.packageName = getPackageName();
        setupSystemUi();
        Window window = getWindow();
        // Applied after setupSystemUi has installed its listener, so later visibility changes are
        // answered by that listener.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        launchTime = System.currentTimeMillis();
        // initViews needs rootView and packageName, both set just above.
        initViews();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + broadcastAction);
        // The receiver is keyed to this package's action and is unregistered in onDestroy.
        registerReceiver(exitReceiver, intentFilter);
        if (InitHelper.getPrivacyAgreed(context.getApplicationContext())) {
            Message msg = uiHandler.obtainMessage(2);
            uiHandler.sendMessageDelayed(msg, 100);
        }

        Log.d("NavigationActivity", "onCreate defBannerStyle:" + displayStyle);
        // Without agreement no upload is posted here; the prompt is shown and the agreement path
        // continues in dismissListener.
        if (!InitHelper.getPrivacyAgreed(context.getApplicationContext())) {
            if (permissionPrompt == null) {
                permissionPrompt = new PermissionPromptUtil();
            }
            permissionPrompt.setFirstGuide(true);
            permissionPrompt.show(this);
            permissionPrompt.setDismissListener(dismissListener);
        }

        recordArchState();
    }

    /**
     * 首次记录架构状态：支持时为2，否则为1
     */
    private void recordArchState() {
        SharedPreferences sp = getSharedPreferences("name_arch_compat", 0);
        int oldSp = sp.getInt("key_arch_state", -1);
        // -1 means no state has been stored yet, so the first value written is kept on every later
        // launch.
        if (oldSp == -1) {
            boolean supportArm64 = ArchUtil.isArm64Supported(context);
            SharedPreferences.Editor edit = sp.edit();
            if (supportArm64) {
                edit.putInt("key_arch_state", 2).apply();
            } else {
                edit.putInt("key_arch_state", 1).apply();
            }
        }
    }

    private void initViews() {
        Resources res = getResources();
        // getIdentifier returns 0 when no id has that name, so each block below is skipped for
        // layouts that lack the view.
        int guide = res.getIdentifier("guide", "id", packageName);
        if (guide > 0) {
            viewPager = rootView.findViewById(guide);
            // Touch-down cancels any pending advance. Touch-up replaces it with an immediate
            // message carrying the direction, which then restarts the 2 s chain.
            viewPager.setScrollListener(new CustomViewPager.OnScrollListener() {
                @Override
                public void onTouchUp(View view, int dir) {
                    if (debugLogging) {
                        Log.d("NavigationActivity", "FUCK onStartAutoScroll: " + dir);
                    }
                    uiHandler.removeMessages(1);
                    Message msg = uiHandler.obtainMessage(1);
                    msg.arg1 = dir;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void onTouchDown(View view) {
                    uiHandler.removeMessages(1);
                }
            });
            int ll_guide_image = res.getIdentifier("ll_guide_image", "id", packageName);
            if (ll_guide_image > 0) {
                LinearLayout layout = rootView.findViewById(ll_guide_image);
                // A four-child image strip loses its first child, leaving three; the indicator
                // below is lowered from 4 to 3 to match.
                if (layout.getChildCount() == 4) {
                    layout.removeViewAt(0);
                }
            }
        }
        int explore = res.getIdentifier("bt_explore", "id", packageName);
        if (explore > 0) {
            TextView exploreView = rootView.findViewById(explore);
            // Tags 0 and 1 select the branch in onClick.
            exploreView.setTag(0);
            exploreView.setOnClickListener(this);
            if (viewPager != null) {
                viewPager.setExplore(exploreView);
            }
        }
        int indicator = res.getIdentifier("indicator", "id", packageName);
        if (indicator > 0) {
            Indicator view = rootView.findViewById(indicator);
            if (view.getmCount() == 4) {
                view.setmCount(3);
            }
            if (viewPager != null) {
                viewPager.setIndicator(view);
            }
        }
        int ignore = res.getIdentifier("bt_ignore", "id", packageName);
        if (ignore > 0) {
            ignoreButton = rootView.findViewById(ignore);
            if (ignoreButton != null) {
                ignoreButton.setOnClickListener(this);
                ignoreButton.setTag(1);
            }
        }
        initPageText();
    }

    /**
     * For the three listed style codes, auto-advance starts only when LaunchGuard.isAllowed
     * returns true; every other style always advances after 2 s.
     */
    private void scheduleGuideAdvance() {
        if (displayStyle == 181
                || displayStyle == 194
                || displayStyle == 203) {
            if (LaunchGuard.isAllowed(this)) {
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            Message msg = uiHandler.obtainMessage(1);
            uiHandler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Puts in the alternate texts for pages 2 to 4 only when the switch is enabled; when it is
     * disabled, the texts already in the layout are left as they are. The page-4 title is set
     * whatever the switch state.
     */
    private void initPageText() {
        Log.d("NavigationActivity", "initPageText: " + agreementManager.isSwitcherEnabled());

        if (pageTwoView == null) {
            pageTwoView = rootView.findViewById(ResourceUtil2.getId(context, "nav_2"));
        }
        if (pageTwoView != null) {
            TextView titleView = pageTwoView.findViewById(ResourceUtil2.getId(context, "title_2"));
            TextView contentView = pageTwoView.findViewById(ResourceUtil2.getId(context, "content_2"));
            if (agreementManager.isSwitcherEnabled()) {
                if (titleView != null) {
                    titleView.setText(ResourceUtil2.getString(context, "nav_title_true_2"));
                }
                if (contentView != null) {
                    contentView.setText(ResourceUtil2.getString(context, "nav_content_true_2"));
                }
            }
        }
        if (pageThreeView == null) {
            pageThreeView = rootView.findViewById(ResourceUtil2.getId(context, "nav_3"));
        }
        if (pageThreeView != null) {
            TextView contentView = pageThreeView.findViewById(ResourceUtil2.getId(context, "content_3"));
            if (agreementManager.isSwitcherEnabled()) {
                if (contentView != null) {
                    contentView.setText(ResourceUtil2.getString(context, "nav_content_true_3"));
                }
            }
        }
        if (pageFourView == null) {
            pageFourView = rootView.findViewById(ResourceUtil2.getId(context, "nav_4"));
        }
        if (pageFourView != null) {
            TextView contentView4 = pageFourView.findViewById(ResourceUtil2.getId(context, "content_4"));
            TextView titleView = pageFourView.findViewById(ResourceUtil2.getId(context, "title_4"));
            String titleText;
            if (agreementManager.isSwitcherEnabled()) {
                // Page-4 content is replaced only when the resource string is non-empty.
                String string = ResourceUtil2.getString(context, "nav_content_true_4");
                if (contentView4 != null) {
                    if (!TextUtils.isEmpty(string)) {
                        contentView4.setText(string);
                    }
                }
            }
            String format = ResourceUtil2.getString(context, "nav_title_4");
            String appName = ResourceUtil2.getString(context, "app_name_inner");
            // The title is the format string filled with the app name: "Welcome to %s" with "Demo"
            // gives "Welcome to Demo". If either string is empty, the title is a single space.
            if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(appName)) {
                titleText = String.format(format, appName);
            } else {
                titleText = " ";
            }
            // A single space is not empty, so the title is set whenever titleView exists.
            if (titleView != null && !TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(getPackageName(), "com.galtenor.kxqp.gs.main.MainActivity");
        intent.setComponent(componentName);
        intent.putExtra("defDisplayStyle", displayStyle);
        // Starts from a non-activity-stack context flag, and passes the display style on as
        // "defDisplayStyle".
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        // The tag is parsed from its string form; a non-numeric tag would throw
        // NumberFormatException. Tag 2 is not assigned by initViews.
        switch (Integer.valueOf(tag.toString())) {
            case 0:
                startExploreService();

                StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_GUIDE_PAGE,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_GUIDE_PAGE_CLICK_IMMEDIATE_ENTER);
                break;
            case 1:
                startExploreService();
                StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_GUIDE_PAGE,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_GUIDE_PAGE_CLICK_SKIP);
                break;
            case 2:
                startExploreService();
                StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_GUIDE_PAGE,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_ANY);
                break;
        }
    }


    private void startExploreService() {
        // finishGuide runs first so the first-run flags are written before the service is asked to
        // explore.
        finishGuide();
        try {
            Intent intent3 = new Intent("com.galtenor.kxqp.action.explore");
            ComponentName mComponentName = new ComponentName(this.getPackageName(), "com.galtenor.kxqp.SmtServService");
            intent3.setComponent(mComponentName);
            context.startService(intent3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("NavigationActivity", "mStarting: " + started);
    }

    /**
     * The first-run flags and first version are rewritten on every call, while the dialog and the
     * launch happen only on the first call.
     */
    private void finishGuide() {
        long time = System.currentTimeMillis();


        SharedPreferences sharedPreferences = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        SharedPrefsHelper.open(context, "sp_config").putBoolean2("SP_KEY_IS_NEW_USER_FOR_GOOGLE_SWITCH_CONFIG_INTERFACE", true);
        // commit writes synchronously, so "nav" and the first action time are on disk before the
        // main activity is launched.
        sharedPreferences.edit().putBoolean("nav", true).putLong("key_first_action_time", time).commit();

        // Resets the "master_app_virtual_sd_dir_deleted" flag to 0.
        SharedPrefsHelper.open(this, "global_config").putInt2("master_app_virtual_sd_dir_deleted", 0);
        try {
            context.getPackageManager();
            PackageManagerHelper managerHelper = PackageManagerHelper.getInstance(context);
            PackageInfo nativePackageInfo = managerHelper.getNativePackageInfo(context.getPackageName(), 0);
            int versionCode = nativePackageInfo.versionCode;
            sharedPreferences.edit().putInt("first_version", versionCode).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (started) {
            return;
        }

        long duration = System.currentTimeMillis() - launchTime;
        long dur = Math.abs(duration);
        // showLoadingDialog toggles the dialog; the started guard below means this path only
        // reaches it once.
        showLoadingDialog();

        started = true;
        // Removing any pending message 0 before posting keeps at most one launch queued.
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.KEYCODE_BACK) {

            finishGuide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent nagIntent = new Intent("com.galtenor.kxqp.action.navback");
            ComponentName componentName = new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService");
            nagIntent.setComponent(componentName);
            context.startService(nagIntent);
        } catch (Exception ex) {

        }
        finishGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
        agreementManager.removeSwitchListener(agreementListener);
        // Dropping all pending messages stops a delayed launch, advance or upload from firing
        // after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        disposables.dispose();
    }

    private void setupSystemUi() {
        // Translucent status is set on API 19 and later only.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Whenever the system UI visibility changes, the listener puts back a fixed set of flags;
        // the set used below API 19 has one extra bit.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        if (Build.VERSION.SDK_INT >= 19) {
                            uiOptions = 0x00000006 | 0x00001000
                                    | 0x00000100 | 0x00000200 | 0x00000400 | 0x00000004;
                        } else {
                            uiOptions = 0x00000001 | 0x00000006 | 0x00000100 | 0x00000200 | 0x00000400 | 0x00000004;
                        }
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

                    }
                });
    }

    /**
     * Builds the dialog once and reuses it. It blocks Back and outside touches, and toggles: a
     * call while it is showing dismisses it.
     */
    public void showLoadingDialog() {
        TextView txt = null;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context,
                    ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
            View v = LayoutInflater.from(this).inflate(ResourceUtil2.getLayoutId(context, "load_progress"), null, false);
            txt = (TextView) v.findViewById(ResourceUtil2.getId(context, "title"));
            loadingDialog.setCanceledOnTouchOutside(false);
            Drawable drawable = getResources().getDrawable(ResourceUtil2.getDrawableId(context, "shape_add_game_progress"));
            Window window = loadingDialog.getWindow();
            window.setBackgroundDrawable(drawable);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            ProgressWheel progress = (ProgressWheel) v.findViewById(ResourceUtil2.getId(context, "progress"));
            progress.setBarColor(Color.rgb((int) 0x0f, (int) 0x9d, (int) 0x58));
            float scale = this.context.getResources().getDisplayMetrics().density;
            // 82 dp is converted to pixels with rounding: density 2.0 gives 164 px and density 1.5
            // gives (int)123.5 = 123 px.
            int dp = (int) (82.0f * scale + 0.5f);

            WindowManager.LayoutParams params = window.getAttributes();

            params.width = dp;
            params.height = dp;
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dp, dp);
            loadingDialog.setContentView(v, ll);
        }
        // txt is non-null only on the call that built the dialog, so the "nav_initial" text is set
        // just that once.
        if (!loadingDialog.isShowing()) {
            if (txt != null) {
                txt.setText(ResourceUtil2.getString(context, "nav_initial"));
            }
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 上传统计数据
     */
    private void uploadFirstStatistics() {
        // "FIRST_SENT" makes the upload a one-time event across processes. It is set only after a
        // successful upload, so a failed attempt is tried again on a later launch that posts
        // message 2.
        SharedPreferences sharedPreferences = context.getSharedPreferences("UPLOADTIME", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        final boolean checkSent = sharedPreferences.getBoolean("FIRST_SENT", false);
        if (checkSent) {
            return;
        }
        // The display style is turned into a style code with a suffix before it is sent.
        final String styleCode = StyleCodeUtil.formatStyleCodeWithSuffix(displayStyle, true);

        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        // A null manager skips the upload and leaves "FIRST_SENT" unset.
        if (statisticsManager == null) {
            return;
        }
        // The blocking upload runs on the IO pool, off the UI thread that delivered message 2.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (!checkSent && statisticsManager != null) {
                    final boolean checkSent = statisticsManager.upLoadBasicInfoStaticDataSyncImmediate(
                            "105", "200", 19, false, styleCode, true
                    );
                    StatisticsBuilder.getInstance()
                            .createBean()
                            .setContent("service活跃")
                            .setType(1000)
                            .setFlag()
                            .upload(context);
                    Log.d("NavigationActivity", "checkSent = " + checkSent);
                    if (checkSent) {
                        // "UPDATA_TIME" keeps any stored value and defaults to now, so it records
                        // the time of the first successful upload.
                        final long updataTime = sharedPreferences.getLong("UPDATA_TIME", System.currentTimeMillis());
                        sharedPreferences.edit().putLong("UPDATA_TIME", updataTime).commit();
                        sharedPreferences.edit().putBoolean("FIRST_SENT", true).commit();
                    }
                }
            }
        });
    }

    /**
     * One-way flag: once "sp_key_support_new_data_isolation" is true it is never checked again. It
     * is turned on when the stored statistics_version is at least 531; for example, 530 leaves it
     * false and a later launch at 531 sets it.
     */
    private void initDataIsolation(Context context) {
        SharedPrefsHelper spTotalInfo = SharedPrefsHelper.open(context, "sp_total_info");
        boolean support = spTotalInfo.getBoolean("sp_key_support_new_data_isolation", false);
        if (!support) {
            int version = SharedPrefsHelper.open(context, "hello").getInt("statistics_version", 0);
            LogUtil.Logger.d("NavigationActivity", "initNewDataIsolation statistics_version:" + version);
            if (version >= 531) {
                spTotalInfo.putBoolean2("sp_key_support_new_data_isolation", true);
                LogUtil.Logger.d("NavigationActivity", "initNewDataIsolation enter 2" + "statistics_version:"+version);
            }
        }
    }

    /**
     * Each touch goes to Tracker before normal dispatch, so its result does not change the return
     * value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
