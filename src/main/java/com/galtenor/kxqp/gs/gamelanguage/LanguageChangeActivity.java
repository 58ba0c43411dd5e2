/*
 * Shows a per-game dialog that applies or clears a whole-package language resource and can start a
 * page-translation mode with a chosen source and target language. onCreate reads the intent
 * extras, builds the views and click handlers in initViews, then loadData picks the starting panel
 * from the stored LanguagePackageInfo and restores the saved language pair. onResume attaches two
 * view-model observers: one moves between the progress and finished panels as the download status
 * changes and may broadcast a forced game start, the other handles the remote language response
 * and closes the loading dialog. The handlers share packageName, appInfo, languagePackageInfo and
 * autoSet, and the static cachedLanguageInfo token is kept across instances.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.user.account.binding.AppNameUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One layout holds a selection panel and a progress panel; showDefaultState shows the selection
 * panel, while showDoingState and showDoneState show the progress panel, each hiding the other
 * one.
 */
public class LanguageChangeActivity extends BaseActivity {
    private static final String TAG = "LanguageChangeActivity";
    private Context context;
    private LoadingDialog loadingDialog;
    private String packageName;
    private GaltenorAppInfo appInfo;
    private AppExtraBean appExtraBean;
    private LanguagePackageInfo languagePackageInfo;
    private LanguageChangeViewModel viewModel;
    private int orientation = 1;
    private LinearLayout selectRootLayout;
    private LinearLayout doingRoot;
    private View closeView;
    private TextView selectTitle;
    private TextView selectContent;
    private TextView selectLeftButton;
    private TextView selectRightButton;
    private LinearLayout pageRoot;
    private TextView pageLanguage;
    private TextView pageTransLeaveCount;
    private View countsLoadingView;
    private RadioButton fromLanguageRadio;
    private RadioButton toLanguageRadio;
    private TextView toLanguageMore;
    private TextView doingTitle;
    private TextView doingPercent;
    private TextView doingCancelButton;
    private TextView doingContent;
    private ProgressBar doingProgress;
    /**
     * Set from the "auto" extra; when true, a finished apply in the package-info observer can
     * broadcast a forced game start and close the activity, and the cancel button treats a type-1
     * package as an automatic apply.
     */
    private boolean autoSet;
    /**
     * Set from the "update" extra; it only matters together with autoSet, where it switches the
     * type-1 progress text to the resources-updating string.
     */
    private boolean update;
    private View loadingView;
    /**
     * Static, so the token survives across instances of this activity in the same process; while
     * it is non-empty, the page-translation click skips the token request and enters the mode at
     * once.
     */
    public static String cachedLanguageInfo = null;
    /**
     * With supportScreenTrans this picks one of three layouts in initViews: package only, page
     * only, or both (the case where both are false also takes the both branch). It also picks the
     * analytics names for the two select buttons.
     */
    private boolean supportLanguage = false;
    private boolean supportScreenTrans = false;
    private TextView caseOne;
    private TextView caseTwo;
    private TextView selectContentScreen;
    private LinearLayout totalPackageRoot;
    private TextView fromLanguageMore;
    /**
     * Read in onCreate before setStatusBar runs, because setStatusBar adds the fullscreen flag
     * when this is true.
     */
    private boolean hideStatusBar;
    /**
     * Maps downloadStatus: 0 and 1 go to the finished branch, 2, 3 and 5 go to the progress panel,
     * and 4 or any other value leaves the views as they are.
     */
    private final Observer<LanguagePackageInfo> mLanguagePackageInfoObserver = new Observer<LanguagePackageInfo>() {
        @Override
        public void onChanged(@Nullable LanguagePackageInfo languagePackageInfo) {
            LogUtil2.debug(TAG, String.format("mLanguagePackageInfoObserver/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (languagePackageInfo != null) {
                LogUtil2.info(TAG, "mLanguagePackageInfoObserver/languagePackageInfo: " + languagePackageInfo);
                switch (languagePackageInfo.downloadStatus) {
                    case 0:
                    case 1:
                        // Runs before the field is overwritten at the end of this method, so
                        // showDoneState compares the previous status with this one; for example,
                        // previous 5 and now 1 shows the finished panel.
                        showDoneState(languagePackageInfo);
                        if (autoSet) {
                            // The cancel-auto-set flag is written whenever autoSet is true and the
                            // status is 0 or 1, even when the check below does not start the game.
                            SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_pkg_language_cancel_auto_set_" + packageName, true);
                            // Read only for the log line; it does not affect the decision below.
                            boolean alreadyAutoSet = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_pkg_language_has_auto_set_" + packageName, false);
                            LogUtil2.info(TAG, "mLanguagePackageInfoObserver/alreadyAutoSet: " + alreadyAutoSet);
                            // Start only when a type-1 package has status 1 and a positive
                            // version; for example, type 1 with status 1 and version 0 leaves the
                            // activity open.
                            boolean flag = languagePackageInfo.languageType == 1 && languagePackageInfo.downloadStatus == 1 && languagePackageInfo.languageVersion > 0;
                            if (flag) {
                                // Resets the game's state in GameLibManager before the broadcast
                                // asks for a forced start with act 1; the path extra is added only
                                // when appInfo is known.
                                GameLibManager.getInstance().updateState(0, packageName);
                                Intent forceStartIntent = new Intent(context.getPackageName() + ".operate_tourist_game");
                                forceStartIntent.putExtra("act", 1);
                                forceStartIntent.putExtra("pkg", packageName);
                                forceStartIntent.putExtra("forceStart", true);
                                if (appInfo != null) {
                                    forceStartIntent.putExtra("path", appInfo.getPath());
                                }
                                context.sendBroadcast(forceStartIntent);
                                // Sets the repository's shared loading flag only if it is
                                // currently false, then closes this dialog.
                                LanguageChangeRepository.languageLoading.compareAndSet(false, true);
                                finish();
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 5:
                        showDoingState(languagePackageInfo);
                        break;
                    case 4:
                    default:
                        break;
                }
                // Stored after the switch so that the next update, and the cancel button, see the
                // latest status.
                LanguageChangeActivity.this.languagePackageInfo = languagePackageInfo;
            }
        }
    };

    /**
     * A null response or null data shows a failure toast; code 1 hands the data to the view model;
     * any other code shows the server message when there is one. hideLoading runs in every case,
     * which closes the dialog opened by the two select buttons.
     */
    private final Observer<ResponseData<ResponseRemoteAppLanguageInfo>> mResponseDataObserver = new Observer<ResponseData<ResponseRemoteAppLanguageInfo>>() {
        @Override
        public void onChanged(@Nullable ResponseData<ResponseRemoteAppLanguageInfo> responseRemoteAppLanguageInfoResponseData) {
            LogUtil2.debug(TAG, String.format("mResponseDataObserver/onChanged:thread(%s) responseRemoteAppLanguageInfoResponseData(%s)", Thread.currentThread().getName(), responseRemoteAppLanguageInfoResponseData));
            if (responseRemoteAppLanguageInfoResponseData == null || responseRemoteAppLanguageInfoResponseData.data == null) {
                ToastUtil.show(context, "获取信息失败!", Toast.LENGTH_SHORT);
            } else {
                if (responseRemoteAppLanguageInfoResponseData.code == 1) {
                    viewModel.saveRemoteLanguage(responseRemoteAppLanguageInfoResponseData.data);
                } else if (responseRemoteAppLanguageInfoResponseData.msg != null) {
                    ToastUtil.show(context, responseRemoteAppLanguageInfoResponseData.msg, Toast.LENGTH_SHORT);
                }
            }
            hideLoading();
        }
    };

    @Override
    public void singleClick(View v) {
    }

    /**
     * Creates the dialog once and reuses it; it does nothing while the dialog is already showing
     * or the activity is finishing, so no window is added to a closing activity.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.showWithMessage(msg);
        }
    }

    /**
     * Dismisses only a dialog that is showing, and never while finishing; onDestroy dismisses it
     * separately.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Passes only the package and isSupportLanguage=true, so auto, update and isSupportScreenTrans
     * fall back to false and the package-only layout is used.
     */
    public static void launch(Context context, String packageName) {
        Intent intent = new Intent(context, LanguageChangeActivity.class);
        intent.putExtra("pkg", packageName);
        intent.putExtra("isSupportLanguage",true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        LogUtil2.debug(TAG, String.format("%s/onCreate:thread(%s)", TAG, Thread.currentThread().getName()));
        Intent intent = getIntent();

        packageName = intent.getStringExtra("pkg");
        // All flags default to false except isSupportLanguage, which defaults to true when the
        // caller leaves it out.
        autoSet = intent.getBooleanExtra("auto", false);
        update = intent.getBooleanExtra("update", false);
        supportLanguage = intent.getBooleanExtra("isSupportLanguage", true);
        supportScreenTrans = intent.getBooleanExtra("isSupportScreenTrans", false);
        hideStatusBar = intent.getBooleanExtra("hideStatusBar", false);
        // finish() only marks the activity to close; onCreate keeps going, and onResume and
        // onDestroy guard their view-model calls against the empty package.
        if (TextUtils.isEmpty(packageName)) {
            finish();
        }
        orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        // setStatusBar runs after the extras are read because it depends on hideStatusBar.
        setContentView(R.layout.change_language_activity);
        setStatusBar();
        // The view model is scoped to this activity and is kept across configuration changes, so
        // init receives application contexts rather than this activity.
        viewModel = ViewModelProviders.of(this).get(LanguageChangeViewModel.class);
        viewModel.init(context.getApplicationContext(),
                LanguageChangeRepository.getInstance(context.getApplicationContext()),
                AppRepository.getInstance(context.getApplicationContext()));

        // initViews must run before loadData, because loadData's state methods and
        // setLanguageSelection write into the views found here.
        initViews();
        // Turns off the enter animation; finish() does the same for the exit.
        overridePendingTransition(0, 0);
        loadData();
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        selectRootLayout = (LinearLayout) findViewById(R.id.select_language_change_ll_root);
        totalPackageRoot = (LinearLayout) findViewById(R.id.total_package_root);
        selectTitle = (TextView) findViewById(R.id.select_title);
        selectContent = (TextView) findViewById(R.id.select_content);
        selectLeftButton = (TextView) findViewById(R.id.select_tv_left);
        selectRightButton = (TextView) findViewById(R.id.select_tv_right);

        pageRoot = (LinearLayout) findViewById(R.id.page_root);
        loadingView = findViewById(R.id.loading);
        pageLanguage = (TextView) findViewById(R.id.page_language);
        caseOne = (TextView) findViewById(R.id.case_one);
        caseTwo = (TextView) findViewById(R.id.case_two);
        pageTransLeaveCount = (TextView) findViewById(R.id.page_trans_leave_count);
        countsLoadingView = findViewById(R.id.pt_counts_loading);
        selectContentScreen = (TextView) findViewById(R.id.select_content_screen);

        fromLanguageRadio = (RadioButton) findViewById(R.id.from_language);
        toLanguageRadio = (RadioButton) findViewById(R.id.to_language);
        fromLanguageMore = (TextView) findViewById(R.id.from_language_more);
        toLanguageMore = (TextView) findViewById(R.id.to_language_more);
        // Reported once per creation. appInfo is looked up here because loadData, which also sets
        // it, runs later.
        BiEventDialogShow event = new BiEventDialogShow();
        event.current_page = "游戏内";
        event.dialog_type = "弹窗";
        event.dialog_name = "游戏内_悬浮球展开_整包页面汉译弹窗";
        appInfo = AppRepository.getInstance(context.getApplicationContext()).getAppByPackage(packageName);
        if(appInfo != null){
            event.game_packagename = appInfo.appPackageName;
            event.set__items("game",appInfo.appPackageName);
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(event);

        // Package only: hide the first label and the page section. Page only: hide the second
        // label and the package section, set the page text and load the remaining count.
        // Otherwise: label both sections and load the count.
        if (supportLanguage && !supportScreenTrans) {
            caseOne.setVisibility(View.GONE);
            pageRoot.setVisibility(View.GONE);
        } else if (!supportLanguage && supportScreenTrans) {
            caseTwo.setVisibility(View.GONE);
            totalPackageRoot.setVisibility(View.GONE);
            selectContentScreen.setText(getString(R.string.page_localization_content));
            updateLeaveCount();
        } else {
            caseOne.setVisibility(View.VISIBLE);
            caseOne.setText(getString(R.string.han_total) + ":");
            caseTwo.setVisibility(View.VISIBLE);
            caseTwo.setText(getString(R.string.han_page) + ":");
            updateLeaveCount();
        }
        // Tapping the remaining-count text reports a click and opens the VIP purchase page;
        // onResume refreshes the count when the user returns.
        pageTransLeaveCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick event = new BiEventClick();
                event.current_page = "游戏内";
                event.dialog_name = "游戏内_悬浮球展开_整包页面汉译弹窗";
                event.button_name = "游戏内_悬浮球展开_整包页面汉译弹窗_加号按钮";
                event.button_function = "进入会员购买页";
                BiUploadHelper.getInstance().reportClick(event);

                GameMallVipActivity.startWithEntrance(LanguageChangeActivity.this,0, 2, "plugin-boll");
            }
        });
        // Clear button: reports analytics, then, with a network, shows the loading dialog and asks
        // the view model with true (the apply button passes false). The response observer hides
        // the dialog.
        selectLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick clickClear = new BiEventClick();
                clickClear.current_page = "游戏内";
                clickClear.page_type = "弹窗页";
                clickClear.button_function = "清除整包汉化";
                if(supportLanguage && !supportScreenTrans){
                    clickClear.button_name = "整包汉化弹窗清除汉化按钮";
                    clickClear.dialog_name = "整包汉化弹窗";
                }else{
                    clickClear.dialog_name = "整包+页面汉化组合弹窗";
                    clickClear.button_name = "弹出整包+页面汉化组合弹窗清除汉化按钮";
                }
                if(appInfo != null){
                    clickClear.game_name = appInfo.appName;
                    clickClear.game_packagename = appInfo.appPackageName;
                    clickClear.set__items("game",appInfo.appPackageName);
                }
                BiUploadHelper.getInstance().reportClick(clickClear);
                StatisticsManager2.getInstance().trackClick(context.getApplicationContext(),165000,5,"点击清除汉化",packageName);
                BiUploadHelper.getInstance().reportClickWithAppInfo("汉化弹框", null, "弹框页", "点击清除汉化", "执行清除汉化", appInfo);
                // Without a network only a toast is shown; the loading dialog is not opened and
                // the activity stays.
                if (NetworkStateUtils.isNetworkConnected(context)) {
                    showLoading(context.getString(R.string.loading_pls_wait));
                    viewModel.loadRemoteLanguage(packageName, true);
                } else {
                    ToastUtil.show(context, "网络不可用", Toast.LENGTH_SHORT);
                }
            }
        });
        selectRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick click = new BiEventClick();
                click.current_page = "游戏内";
                click.page_type = "弹窗页";
                click.button_function = "整包汉化";
                if(supportLanguage && !supportScreenTrans){
                    click.button_name = "整包汉化弹窗汉化按钮";
                    click.dialog_name = "整包汉化弹窗";
                }else{
                    click.dialog_name = "整包+页面汉化组合弹窗";
                    click.button_name = "弹出整包+页面汉化组合弹窗汉化按钮";
                }
                if(appInfo != null){
                    click.game_name = appInfo.appName;
                    click.game_packagename = appInfo.appPackageName;
                    click.set__items("game",appInfo.appPackageName);
                }
                BiUploadHelper.getInstance().reportClick(click);
                StatisticsManager2.getInstance().trackClick(context.getApplicationContext(), 165000, 4, "点击汉化",packageName);
                BiUploadHelper.getInstance().reportClickWithAppInfo("汉化弹框", null, "弹框页", "点击汉化", "执行汉化", appInfo);
                if (NetworkStateUtils.isNetworkConnected(context)) {
                    showLoading(context.getString(R.string.loading_pls_wait));
                    viewModel.loadRemoteLanguage(packageName, false);
                } else {
                    ToastUtil.show(context, "网络不可用", Toast.LENGTH_SHORT);
                }
            }
        });
        // Page-translation button: the analytics name depends on the cached count (0 means buy,
        // more than 0 means use, and a negative count sets no button name), then the mode is
        // entered only with a network and when canUsePageTrans allows it.
        pageLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick clickPay = new BiEventClick();
                clickPay.current_page = "游戏内";
                clickPay.dialog_name = "游戏内_悬浮球展开_整包页面汉译弹窗";
                if(PageTransHelper.getCachedLeaveCount() == 0){
                    clickPay.button_name = "游戏内_悬浮球展开_整包页面汉译弹窗_购买会员";
                    clickPay.button_function = "进入会员购买页";
                }else if(PageTransHelper.getCachedLeaveCount() > 0){
                    clickPay.button_name = "游戏内_悬浮球展开_整包页面汉译弹窗_立即使用";
                    clickPay.button_function = "进入汉译模式";
                }
                if(appInfo != null){
                    clickPay.game_name = appInfo.appName;
                    clickPay.game_packagename = appInfo.appPackageName;
                    clickPay.set__items("game",appInfo.appPackageName);
                }
                BiUploadHelper.getInstance().reportClick(clickPay);
                if (NetworkStateUtils.isNetworkConnected(context)) {
                    if (PageTransHelper.canUsePageTrans(LanguageChangeActivity.this, 0, -1)) {
                        // The tags are language codes set by setLanguageSelection; a missing tag
                        // becomes an empty string.
                        String fromLanguage = fromLanguageRadio.getTag() != null ? (String) fromLanguageRadio.getTag() : "";
                        String toLanguage = toLanguageRadio.getTag() != null ? (String) toLanguageRadio.getTag() : "";
                        // With no cached token, a spinner is shown while the token is requested.
                        // The spinner is hidden on the UI thread, and only a non-negative result
                        // with a non-empty token is cached and used to enter the mode. Any other
                        // result leaves the activity open.
                        if (TextUtils.isEmpty(cachedLanguageInfo)) {
                            loadingView.setVisibility(View.VISIBLE);
                            BaiduTokenFetcher.requestBaiduAccessToken(TAG, context, new BaiduTokenFetcher.TokenCallback() {
                                @Override
                                public void onResult(int res, String token) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    });
                                    if (!(res < 0)) {
                                        if (!TextUtils.isEmpty(token)) {
                                            cachedLanguageInfo = token;
                                            boolean result = enterPageTrans(fromLanguage, toLanguage);
                                            if (result) {
                                                finish();
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // With a cached token the mode is entered directly; the activity
                            // closes only if enterPageTrans accepts the pair.
                            boolean result = enterPageTrans(fromLanguage, toLanguage);
                            if (result) {
                                finish();
                            }
                        }
                    }
                } else {
                    // Unlike the select buttons, going offline here also closes the activity.
                    ToastUtil.show(context, "网络不可用", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
        fromLanguageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Type 1 selects the source language and type 2 the target; the same codes are
                // used by showLanguageDialog, setLanguageSelection and getDefaultLanguage.
                showLanguageDialog(1);
            }
        });
        toLanguageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                showLanguageDialog(2);
            }
        });
        doingRoot = (LinearLayout) findViewById(R.id.language_change_doing_ll_root);
        doingTitle = (TextView) findViewById(R.id.doing_title);
        doingPercent = (TextView) findViewById(R.id.doing_percent);
        doingCancelButton = (TextView) findViewById(R.id.doing_tv_cancel);
        // The same button acts as cancel while the work is in progress and as confirm after
        // showDoneState changes its text.
        doingCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "启动页";
                biEventClick.dialog_name = "启动页游戏汉化中弹窗";
                biEventClick.page_type = "弹窗页";
                biEventClick.button_name = "启动页游戏汉化中弹窗取消按钮";
                biEventClick.button_function = "关闭弹窗";
                if (appInfo != null) {
                    biEventClick.game_packagename = appInfo.appPackageName;
                    biEventClick.set__items("game", appInfo.appPackageName);
                }
                BiUploadHelper.getInstance().reportClick(biEventClick);

                // Compares the visible text with the confirm string, so this is true only after
                // showDoneState has switched the button.
                boolean sureClick = TextUtils.equals(doingCancelButton.getText(), context.getString(R.string.dialog_sure));
                // True for an automatic launch whose latest package info is type 1 with a positive
                // version; the info comes from loadData or the observer.
                boolean autoChinese = autoSet && languagePackageInfo != null
                        && languagePackageInfo.languageType == 1 && languagePackageInfo.languageVersion > 0;
                // The selection is saved unless this is an automatic apply dismissed with cancel.
                // For example, autoSet true, type 1, version 3 and cancel text: no save, but the
                // forced start is broadcast below.
                if (!autoChinese || sureClick) {
                    viewModel.saveLanguageSelection(packageName);
                }
                LogUtil2.debug(TAG, "doing_cancel_btn : mAuto = " + autoSet + ", autoChinese = " + autoChinese + ", mLanguagePackageInfo = " + languagePackageInfo);
                // An automatic apply marks the auto prompt as cancelled and broadcasts a forced
                // start. Otherwise, a confirm tap restarts the game, but only if its process is
                // already running.
                if (autoChinese) {
                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_pkg_language_cancel_auto_set_" + packageName, true);
                    Intent intentOperate = new Intent(context.getPackageName() + ".operate_tourist_game");
                    intentOperate.putExtra("act", 1);
                    intentOperate.putExtra("pkg", packageName);
                    intentOperate.putExtra("forceStart", true);
                    if (appInfo != null) {
                        intentOperate.putExtra("path", appInfo.getPath());
                    }
                    context.sendBroadcast(intentOperate);
                } else if (sureClick && appInfo != null && !TextUtils.isEmpty(appInfo.getAppPackageName())) {
                    GameLibManager gameLibManager = GameLibManager.getInstance();
                    if (PlatSdk.getInstance().isProcessRunning(appInfo.getAppPackageName())) {
                        gameLibManager.updateState(0, appInfo.getAppPackageName());
                        PlatSdk.getInstance().startAppSimple(context, appInfo.getPath());
                    }
                }
                // Reached on every path, so the button always closes the dialog.
                finish();
            }
        });
        doingContent = (TextView) findViewById(R.id.doing_content);
        doingProgress = (ProgressBar) findViewById(R.id.doing_pb_progress);
    }

    /**
     * Returns false with a toast when source and target are the same code, and the caller then
     * keeps the activity open. Otherwise it sends a local broadcast, which only reaches receivers
     * in this process, with both codes, and saves them per package under the keys read by
     * getSavedFromLanguage and getSavedToLanguage.
     */
    private boolean enterPageTrans(String fromLanguage, String toLanguage) {
        boolean result = true;
        if (fromLanguage.equals(toLanguage)) {
            ToastUtil.show(context, context.getString(R.string.current_language_equal_trans_language));
            result = false;
        } else {
            Intent intent = new Intent(context.getPackageName() + ".action.enter.page.localization");
            intent.putExtra("select_from_language", fromLanguage);
            intent.putExtra("select_to_language", toLanguage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (appInfo != null) {
                // Saved only when appInfo is known, because the key contains its package name.
                SharedPrefsHelper.open(this,
                        "sp_page_trans")
                        .putString3(String.format("sp_key_page_trans_game_from_language_%s", appInfo.appPackageName), fromLanguage);
                SharedPrefsHelper.open(this,
                        "sp_page_trans")
                        .putString3(String.format("sp_key_page_trans_game_to_language_%s", appInfo.appPackageName), toLanguage);
            }
        }
        return result;
    }

    /**
     * Builds the list shown in the picker. "auto" is left out completely. For the source, en, jp
     * and kor come first, then the rest in HashSet order (not fixed), with zh last. For the
     * target, zh comes first. For example, the keys auto, en, jp, kor, zh and fra give en, jp,
     * kor, fra, zh for the source.
     */
    private void showLanguageDialog(int languageType) {
        Set<String> languages = new HashSet<>(PageTransHelper.languageNames.keySet());
        languages.remove("auto");
        languages.remove("en");
        languages.remove("jp");
        languages.remove("kor");
        languages.remove("zh");
        List<String> languagesSort = new ArrayList<>();
        if (languageType == 1) {
            languagesSort.add("en");
            languagesSort.add("jp");
            languagesSort.add("kor");
            languagesSort.addAll(languages);
            languagesSort.add("zh");
        } else {
            languagesSort.add("zh");
            languagesSort.add("en");
            languagesSort.add("jp");
            languagesSort.add("kor");
            languagesSort.addAll(languages);
        }
        String leftExclusiveTag = (String) fromLanguageRadio.getTag();
        // The current code of the side being edited is passed as exclusiveTag, and the recommended
        // default as primaryLanguage.
        String exclusiveTag = languageType == 2 ? (String) toLanguageRadio.getTag() : leftExclusiveTag;
        String primaryLanguage = getDefaultLanguage(languageType);
        LanguageSelectDialog languageSelectDialog = new LanguageSelectDialog(languagesSort, primaryLanguage, exclusiveTag, languageType);
        languageSelectDialog.show(getSupportFragmentManager(), "SelectLanguageDialog");
        // The listener is set right after show(); the chosen code is written back through
        // setLanguageSelection.
        languageSelectDialog.setListener(new LanguageSelectDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String selectedLanguage, int languageType) {
                setLanguageSelection(selectedLanguage, languageType);
            }
        });
    }

    /**
     * An empty code, or one missing from languageNames, is replaced by "auto" for the source or
     * "zh" for the target. The name gets the recommend suffix when the code equals
     * getDefaultLanguage. For example, a saved target of "" becomes "zh", which is the target
     * default, so it is shown as recommended.
     */
    private void setLanguageSelection(String selectedLanguage, int languageType) {
        RadioButton tarRadioButton = languageType == 1 ? fromLanguageRadio : toLanguageRadio;
        boolean languageMatch = !StringUtils.isEmpty(selectedLanguage) && PageTransHelper.languageNames.containsKey(selectedLanguage);
        if (!languageMatch) {
            String defaultLanguage;
            if (languageType == 1) {
                defaultLanguage = "auto";
            } else if (languageType == 2) {
                defaultLanguage = "zh";
            } else {
                defaultLanguage = selectedLanguage;
            }
            selectedLanguage = defaultLanguage;
        }
        String primaryLanguage = getDefaultLanguage(languageType);
        boolean isPrimaryLanguage = selectedLanguage.equals(primaryLanguage);
        String languageName = PageTransHelper.languageNames.get(selectedLanguage);
        String displayText = isPrimaryLanguage ? languageName + "(" + getString(R.string.comment_recommend) + ")" : languageName;
        tarRadioButton.setText(displayText);
        // The tag keeps the code rather than the display text; the page-translation click and the
        // picker both read it.
        tarRadioButton.setTag(selectedLanguage);
        tarRadioButton.setChecked(true);
    }

    /**
     * Loads package info, app info and extras from AppRepository. With no app it closes the
     * activity and returns before any view is filled. An apkname in the extras replaces the app
     * name used for titles.
     */
    private void loadData() {
        languagePackageInfo = AppRepository.getInstance(context.getApplicationContext()).getLanguagePackageInfo(packageName);
        appInfo = AppRepository.getInstance(context.getApplicationContext()).getAppByPackage(packageName);
        appExtraBean = AppRepository.getInstance(context.getApplicationContext()).getAppExtra(packageName);
        if (appInfo == null) {
            finish();
            return;
        }
        if (appExtraBean != null && !TextUtils.isEmpty(appExtraBean.getApkname())) {
            appInfo.setAppName(appExtraBean.getApkname());
        }
        // Status 0 or 1 and missing info both show the selection panel; here 1 does not show the
        // finished panel, which only appears after an observed change from 5 to 1. Statuses 2, 3
        // and 5 show progress.
        if (languagePackageInfo != null) {
            switch (languagePackageInfo.downloadStatus) {
                case 0:
                case 1:
                    showDefaultState();
                    break;
                case 2:
                case 3:
                case 5:
                    showDoingState(languagePackageInfo);
                    break;
                case 4:
                default:
                    break;
            }
        } else {
            showDefaultState();
        }
        // The source falls back to the per-game default when nothing is saved. The target is
        // passed as saved, and an empty value then becomes "zh" inside setLanguageSelection.
        String fromLanguage = getSavedFromLanguage();
        if (TextUtils.isEmpty(fromLanguage)) {
            setLanguageSelection(getDefaultLanguage(1), 1);
        } else {
            setLanguageSelection(fromLanguage, 1);
        }
        setLanguageSelection(getSavedToLanguage(), 2);
    }

    /**
     * Returns "" without an app. For type 1 it returns the extras' screenTransFrom; for type 2,
     * "zh"; for any other type, "". A null value also becomes "", which setLanguageSelection
     * treats as no match.
     */
    private String getDefaultLanguage(int languageType) {
        String defaultLanguage = "";
        if (appInfo == null) {
            return defaultLanguage;
        }
        if (languageType == 1) {
            AppExtraBean appExtraBean = AppRepository.getInstance(this).getAppExtra(appInfo.appPackageName);
            if (appExtraBean != null) {
                defaultLanguage = appExtraBean.getScreenTransFrom();
            }
        } else if (languageType == 2) {
            defaultLanguage = "zh";
        }
        return defaultLanguage != null ? defaultLanguage : "";
    }

    /**
     * Reads the source code stored per package by enterPageTrans, or "" when there is no app or no
     * saved value.
     */
    private String getSavedFromLanguage() {
        String fromLanguage = "";
        if (appInfo != null) {
            fromLanguage = SharedPrefsHelper.open(this,
                    "sp_page_trans").getString(
                    String.format("sp_key_page_trans_game_from_language_%s", appInfo.appPackageName), "");
        }
        return fromLanguage;
    }

    /**
     * Same as getSavedFromLanguage, but for the target code.
     */
    private String getSavedToLanguage() {
        String toLanguage = "";
        if (appInfo != null) {
            toLanguage = SharedPrefsHelper.open(this,
                    "sp_page_trans").getString(
                    String.format("sp_key_page_trans_game_to_language_%s", appInfo.appPackageName), "");
        }
        return toLanguage;
    }

    /**
     * Fetches the remaining page-translation count on the IO pool, then updates the views on the
     * main thread. A count of 0 turns the button into purchase, a positive count into the
     * switch-to-translation text, and any other value hides the count. It runs from initViews and
     * from every onResume, in every layout mode.
     */
    private void updateLeaveCount() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final PageTransHelper.Result<Integer> result = PageTransHelper.getUserPageTransLeaveCount(context, "LanguageChangeActivity/updatePageTransLeaveCount");
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        countsLoadingView.setVisibility(View.INVISIBLE);
                        if (result.data > 0 || result.data >= 0) {
                            pageTransLeaveCount.setText(context.getString(R.string.page_trans_left_count, result.data));
                            pageTransLeaveCount.setVisibility(View.VISIBLE);
                            if(result.data == 0){
                                pageLanguage.setText(getString(R.string.purchase_now));
                            }else{
                                pageLanguage.setText(getString(R.string.change_language_to_chinese_page));
                            }
                        } else {
                            pageTransLeaveCount.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The title is the combined-mode string when both flags are set, otherwise the app name. The
     * body is the extras' notice when present, otherwise the template filled with this host app's
     * name, or R.string.app_name if that name is empty.
     */
    public void showDefaultState() {
        selectRootLayout.setVisibility(View.VISIBLE);
        doingRoot.setVisibility(View.GONE);
        if (supportLanguage && supportScreenTrans) {
            selectTitle.setText(getString(R.string.two_han));
        } else {
            selectTitle.setText(appInfo.getAppName());
        }
        if (appExtraBean != null && !TextUtils.isEmpty(appExtraBean.getChangeLanguageNotice())) {
            selectContent.setText(appExtraBean.getChangeLanguageNotice());
        } else {
            String appName = AppNameUtil.getAppName(this);
            appName = TextUtils.isEmpty(appName) ? getString(R.string.app_name) : appName;
            selectContent.setText(String.format(getString(R.string.total_localization_content), appName));
        }
    }

    /**
     * Called on each observed 2, 3 or 5 status, so the show event is reported again on every
     * progress update. Type 1 shows updating (autoSet and update) or translating, type 2 shows
     * clearing, and any other type sets null text.
     */
    public void showDoingState(LanguagePackageInfo languagePackageInfo) {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = "启动页";
        biEventDialogShow.dialog_type = "弹窗";
        biEventDialogShow.dialog_name = "启动页游戏汉化中弹窗";
        if(appInfo != null){
            biEventDialogShow.game_packagename = appInfo.appPackageName;
            biEventDialogShow.set__items("game",appInfo.appPackageName);
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
        selectRootLayout.setVisibility(View.GONE);
        doingRoot.setVisibility(View.VISIBLE);
        doingTitle.setText(appInfo.getAppName());
        String typeTitle = null;
        switch (languagePackageInfo.languageType) {
            case 1:
                typeTitle = autoSet && update ? context.getString(R.string.chinese_resources_updating) : context.getString(R.string.chinese_translating);
                break;
            case 2:
                typeTitle = context.getString(R.string.chinese_resources_clearing);
                break;
            default:
                break;
        }
        doingContent.setText(typeTitle);
        int progress = languagePackageInfo.downloadProgress;
        // Progress is capped at 95 while the work is still in progress, so 99 is shown as 95; only
        // showDoneState shows 100.
        if ((languagePackageInfo.downloadStatus == 3 || languagePackageInfo.downloadStatus == 5 || languagePackageInfo.downloadStatus == 2) && progress > 95) {
            progress = 95;
        }
        doingProgress.setProgress(progress);
        String percent = StringUtils.formatPercent(progress, 100L);
        doingPercent.setText(percent);
    }

    /**
     * Acts only on a change from a stored status 5 to a new status 1. It fills the panel at 100
     * percent and changes the cancel button to the confirm text, which the button handler reads as
     * sureClick. Any other change leaves the views as they are.
     */
    public void showDoneState(LanguagePackageInfo languagePackageInfo) {
        if (this.languagePackageInfo != null) {
            if (this.languagePackageInfo.downloadStatus == 5) {
                if (languagePackageInfo.downloadStatus == 1) {
                    selectRootLayout.setVisibility(View.GONE);
                    doingRoot.setVisibility(View.VISIBLE);
                    doingTitle.setText(appInfo.getAppName());
                    String typeTitle = null;
                    switch (languagePackageInfo.languageType) {
                        case 1:
                            typeTitle = "汉化完成";
                            break;
                        case 2:
                            typeTitle = "清除汉化完成";
                            break;
                        default:
                            break;
                    }
                    doingContent.setText(typeTitle);
                    doingProgress.setProgress(100);
                    String percent = StringUtils.formatPercent(100, 100L);
                    doingPercent.setText(percent);
                    doingCancelButton.setText(context.getString(R.string.dialog_sure));
                }
            }
        }
    }

    /**
     * On API 21 and above, the layout draws under a transparent status bar, and the
     * light-status-bar flag (dark icons, applied from API 23) is set because
     * shouldUseDarkStatusIcon returns true. On API 19 and 20, the translucent flag is used
     * instead. hideStatusBar adds fullscreen on any version.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (shouldUseDarkStatusIcon()) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean shouldUseDarkStatusIcon() {
        return true;
    }

    /**
     * LiveData ignores a second observe call with the same observer and owner, so repeated resumes
     * do not stack callbacks. The count is refreshed here so it updates after returning from the
     * purchase page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(packageName)) {
            viewModel.getLanguagePackageInfo(packageName).observe(this, mLanguagePackageInfoObserver);
            viewModel.getLanguageResult().observe(this, mResponseDataObserver);
        }
        updateLeaveCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * The dialog is dismissed before super.onDestroy so its window is not left attached. The
     * observers are removed for the same package guard used when they were added.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        if (!TextUtils.isEmpty(packageName)) {
            viewModel.getLanguagePackageInfo(packageName).removeObserver(mLanguagePackageInfoObserver);
            viewModel.getLanguageResult().removeObserver(mResponseDataObserver);
        }
    }

    /**
     * Turns off the exit animation on every close path, including the observer, the click handlers
     * and loadData.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
