/*
 * A download button view that shows one app's download state and acts on taps. setAppInfo
 * subscribes the view to the repository's LiveData for a package and pushes an immediate snapshot;
 * every update then passes through updateAppInfo into updateProgress, which redraws the inner
 * DownloadProgressButton. Every tap goes to onButtonClick, which chooses an action from the
 * current download status: start a download through an interceptor chain, launch the game, jump to
 * Google Play, or show a toast. The shared appInfo field is the state all paths read and change,
 * so setAppInfo must run before clicks or install notices do anything.
 */
package com.galtenor.kxqp.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.ConvertUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

import io.github.prototypez.service.main.AppInfo;
import io.github.prototypez.service.main.IDownloadView;

import java.util.List;

import org.json.JSONArray;

/**
 * <pre>
 * desc   : 自定义view：下载进度按钮
 * </pre>
 */
public class ViewDownloadProgress extends IDownloadView {

    /**
     * Kept from the constructor. handleStatusAction and the dialog callbacks use it to send
     * broadcasts, start activities and get a FragmentManager.
     */
    private Context context;
    /**
     * The app currently shown. It stays null until setAppInfo or an observer callback supplies
     * one. The click, progress and install methods read and change this object in place.
     */
    private GaltenorAppInfo appInfo;
    /**
     * The LiveData being observed right now. It is kept so the observer can be removed when the
     * package changes or the view is detached.
     */
    private LiveData<GaltenorAppInfo> liveAppInfo;
    private DownloadProgressButton progressButton;
    /**
     * One shared observer instance. Because it is the same object every time, removeObserver on
     * the old LiveData drops exactly this view's subscription.
     */
    private Observer<GaltenorAppInfo> appInfoObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo galtenorAppInfo) {
            // Logs which thread delivers the change before the state is applied.
            Log.d("ViewDownloadProgress", String.format("ViewDownloadProgress/onChanged:thread(%s)"
                    , Thread.currentThread().getName()));
            updateAppInfo(galtenorAppInfo);
        }
    };

    public ViewDownloadProgress(Context context) {
        this(context, null);
    }

    public ViewDownloadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain into this one, so every instance stores the context and
     * inflates its layout exactly once.
     */
    public ViewDownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
        initView();
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void initView() {
        // Attaches the inflated layout to this view, so the button can be found right after.
        LayoutInflater.from(context).inflate(R.layout.layout_download_progress, this, true);
        progressButton = findViewById(R.id.pg_download);
        // All four button callbacks go to onButtonClick. The action is picked from appInfo's
        // status, not from which callback fired.
        progressButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
            @Override
            public void clickDownload() {
                onButtonClick();
            }

            @Override
            public void clickPause() {
                onButtonClick();
            }

            @Override
            public void clickResume() {
                onButtonClick();
            }

            @Override
            public void clickFinish() {
                onButtonClick();
            }
        });
        // Allows the inner button to show and report pause taps.
        progressButton.setEnablePause(true);
    }

    @Override
    public String getPkg() {
        // Returns null until an app has been set.
        return appInfo != null ? appInfo.getAppPackageName() : null;
    }

    @Override
    public void setAppInfo(LifecycleOwner owner, AppInfo appInfo) {
        // With a null owner or app, the call is ignored and the previous subscription and state
        // stay in place.
        if (owner == null) {
            return;
        }
        if (appInfo == null) {
            return;
        }
        // Drops the old subscription first, so updates for a previous package can't overwrite the
        // new one.
        if (liveAppInfo != null) {
            liveAppInfo.removeObserver(appInfoObserver);
        }
        liveAppInfo = AppRepository.getInstance(context).observeApp(appInfo.pkg);
        // Bound to the owner's lifecycle, so the observer receives values only while the owner is
        // active.
        liveAppInfo.observe(owner, appInfoObserver);
        // Takes a synchronous snapshot so the button shows a state right away instead of waiting
        // for the LiveData.
        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context)
                .getAppByPackage(appInfo.pkg);
        // A package the repository doesn't know yet is turned into a minimal GaltenorAppInfo built
        // from the passed AppInfo.
        if (galtenorAppInfo == null) {
            galtenorAppInfo = buildAppInfo(appInfo);
        }
        updateAppInfo(galtenorAppInfo);
    }

    @Override
    public void notifyInstall(String pkg, boolean isSuccess, boolean gsd) {
        // Notices for other packages, or any notice before an app is set, are ignored.
        if (appInfo == null || !appInfo.getAppPackageName().equals(pkg)) {
            return;
        }
        if (isSuccess) {
            // Reloads the stored record, then copies status, path, game type and progress into the
            // shown object.
            GaltenorAppInfo update = InitialData.getInstance(context).findAppInfo(-1, 0, pkg);
            Log.d("ViewDownloadProgress", "onReceive: " + update);
            if (update != null) {
                appInfo.setDownloadStatus(update.getDownloadStatus());
                appInfo.setPath(update.getPath());
                appInfo.setGameType(update.getGameType());
                appInfo.setDownloadProgress(update.getDownloadProgress());
                // For a gsd install whose record has neither a main nor a patch obb, the status is
                // forced to 5. In onButtonClick, status 5 leads to launch or update handling.
                if (gsd && TextUtils.isEmpty(update.getMainObb())
                        && TextUtils.isEmpty(update.getPatchObb())) {
                    appInfo.setDownloadStatus(5);
                }
                updateProgress(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
            }
        } else {
            // A failed install puts the app back at progress 0, status 0 and game type "7", so the
            // next tap starts a fresh download.
            appInfo.setDownloadProgress(0);
            appInfo.setDownloadStatus(0);
            appInfo.setGameType("7");
            updateProgress(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates from reaching a detached view. The same removal happens in setAppInfo when
        // the package changes.
        if (liveAppInfo != null) {
            liveAppInfo.removeObserver(appInfoObserver);
        }
    }

    private void updateAppInfo(GaltenorAppInfo galtenorAppInfo) {
        // Null values from the LiveData are skipped, so the last shown state remains.
        if (galtenorAppInfo == null) {
            return;
        }
        // Purchase data, when present, overrides isBuy on the incoming object before it becomes
        // appInfo. The button's buy state therefore comes from the repository, not from the source
        // object.
        AppBuyBean buy = AppRepository.getInstance(context).getAppBuy(
                galtenorAppInfo.getAppPackageName());
        if (buy != null) {
            buy.initData();
            galtenorAppInfo.isBuy = buy.isBuy(context) ? 1 : 0;
        }
        appInfo = galtenorAppInfo;
        updateProgress(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
    }

    private void updateProgress(int progress, int status) {
        // Progress is passed as a float. The label comes from RankingItem using the whole appInfo,
        // so it needs the fields set before this call.
        progressButton.updateState(progress * 1.0f, RankingItem.getStateName(context, appInfo), status, appInfo.isBuy);
        // At progress 0 the obb and patch fields are refreshed from the first InitialData entry
        // with the same package. If there is no match, they are left unchanged.
        if (progress == 0) {
            for (GaltenorAppInfo info : InitialData.getInstance(context.getApplicationContext()).getAppInfos()) {
                if (info.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    appInfo.setMainObb(info.getMainObb());
                    appInfo.setPatch(info.getPatch());
                    appInfo.setPatchObb(info.getPatchObb());
                    break;
                }
            }
        }
    }

    private void onButtonClick() {
        if (appInfo == null) {
            return;
        }
        // Statuses not listed here (3, 6, 7, 10 and above 12) do nothing.
        switch (appInfo.getDownloadStatus()) {
            case 0: {
                // Status 0 reports the click and then runs the interceptor chain.
                StatisticsManager2.getInstance().reportDownloadClick(context, appInfo.getAppPackageName(), "other", 0);
                // The last step of the chain: prepares the download and redraws from whatever
                // status and progress prepareDownload left in appInfo.
                Runnable doAfterGooglePlayDone = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(context, appInfo, "other", 0);
                        LogUtil2.d("ViewDownloadProgress", "progress = "
                                + appInfo.getDownloadProgress() + " statename = "
                                + RankingItem.getStateName(context, appInfo)
                                + " status = " + appInfo.getDownloadStatus());
                        updateProgress(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                    }
                };
                // Built inside out. SubscribeInterceptor gets ThirdPartyInterceptor as its next
                // step, which gets the runnable, so running the outer one starts the chain.
                ThirdPartyInterceptor thridPartyInterceptor = new ThirdPartyInterceptor(context,
                        appInfo, doAfterGooglePlayDone);
                SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(context,
                        appInfo, thridPartyInterceptor);
                subscribeInterceptor.run();
                break;
            }
            case 1: {
                // Game type "7" shows an "installing now" toast instead of calling the status-1
                // action.
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    handleStatusAction(context, 1, appInfo);
                }
                break;
            }
            case 2: {
                // Status 2 is passed on as action 4, and status 4 below as action 3. These codes
                // are what handleStatusAction and operateTouristGame receive.
                handleStatusAction(context, 4, appInfo);
                break;
            }
            case 4: {
                handleStatusAction(context, 3, appInfo);
                break;
            }
            case 5:
            case 8: {
                // Launches only when neither the app's needUpdate flag nor AppUpdateChecker asks
                // for an update.
                if (!appInfo.needUpdate && !AppUpdateChecker.isApkUpdateNeeded(context, appInfo.getAppPackageName())) {
                    //无需更新：启动游戏
                    handleStatusAction(context, 1, appInfo);
                } else if (isOnlineUpdate() && !TextUtils.equals("1", appInfo.getGameType())) {
                    // Update data marks this package as online 3, and the game type is not "1", so
                    // the update goes through Google Play.
                    GooglePlayInterceptor.jumpToGooglePlaySimple(context, appInfo, GSUtil.hasAppToKill(context));
                } else {
                    //重置为初始状态，再重新点击
                    appInfo.downloadStatus = 0;
                    // The status is reset to 0 and the method calls itself, so it runs the case 0
                    // download chain once. Case 0 does not call back into this method, so this
                    // ends after one extra call.
                    onButtonClick();
                }
                break;
            }
            case 9:
                // Status 9 skips the interceptor chain, prepares the download directly and redraws
                // the button.
                AppController.prepareDownload(context, appInfo, "other", 0);
                LogUtil2.d("ViewDownloadProgress", "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(context, appInfo) + " status = " + appInfo.getDownloadStatus());
                updateProgress(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                break;
            case 11: //正在制作obb
                Toast.makeText(context, SwipeResourceUtil.getString(context,
                        "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12: //制作obb失败
                Toast.makeText(context, SwipeResourceUtil.getString(context,
                        "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 状态执行动作
     */
    public void handleStatusAction(Context context, int status, GaltenorAppInfo info) {
        // Action 1 with a positive environment check and a gms app shows the account dialog and
        // returns. Otherwise it switches the main tab, starts MainActivity with "launch" set and
        // calls operateTouristGame, then continues to the block below.
        if (status == 1) {
            if (GSUtil.isPrepareEnvironmentResult(context, false) && info.gms) {
                Message message = new Message();
                message.what = 4;
                showAccountDialog(context, message);
                return;
            } else {
                // The action string is the app's package name plus a fixed suffix, so the
                // broadcast stays within this app's own receivers.
                Intent tabTo = new Intent(this.context.getPackageName() + ".action.switch.fragment");
                tabTo.putExtra("index", MainTabNavigator.getMainTabIndex());
                this.context.sendBroadcast(tabTo);

                Intent launchIntent = new Intent(this.context, MainActivity.class);
                launchIntent.putExtra("launch", true);
                this.context.startActivity(launchIntent);
                RankingListFragment.operateTouristGame(this.context, status, appInfo);
            }
        }

        // Action 1 that gets here also opens a confirm dialog. Every other action code goes
        // straight to operateTouristGame.
        if (status == 1) {
            new CommonDialog()
                    .setTitle(SwipeResourceUtil.getString(this.context, "title"))
                    .setMessage(SwipeResourceUtil.getString(this.context, "go_launch_tab"))
                    .setPositiveText(SwipeResourceUtil.getString(this.context, "confirm"))
                    .setNegativeText(SwipeResourceUtil.getString(this.context, "cancel"))
                    .setCallback(new CommonDialog.Callback() {
                        @Override
                        public void onPositive(Dialog d) {
                            Intent intent = new Intent(ViewDownloadProgress.this.context.getPackageName() + ".action.switch.fragment");
                            intent.putExtra("index", MainTabNavigator.getMainTabIndex());
                            ViewDownloadProgress.this.context.sendBroadcast(intent);

                            Intent launchIntent = new Intent(ViewDownloadProgress.this.context, MainActivity.class);
                            ViewDownloadProgress.this.context.startActivity(launchIntent);
                        }

                        @Override
                        public void onNegative(Dialog d) {
                            d.dismiss();
                        }
                    })
                    .show(((FragmentActivity) this.context).getSupportFragmentManager(), "CommonDialog");
        } else {
            RankingListFragment.operateTouristGame(this.context, status, appInfo);
        }
    }

    /**
     * 显示账号弹窗
     */
    public void showAccountDialog(final Context context, Message msg) {
        // msg.what selects the dialog texts. Only type 4 has its own message and buttons.
        int type = msg.what;
        // Non-4 types keep this empty message and a single confirm button.
        String message = "";
        String cancel = null;
        String sure = context.getString(R.string.dialog_sure);
        String title = context.getString(R.string.legal_alert_dialog_title);
        RegionSelectDialog dialog = new RegionSelectDialog(context, R.style.theme_dialog_no_title2,
                "account_dialog");
        // Confirming switches to the main tab and starts MainActivity. Cancelling does nothing
        // more.
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int position, Message resultMessage, int type) {

                Intent tabTo = new Intent(ViewDownloadProgress.this.context.getPackageName() + ".action.switch.fragment");
                tabTo.putExtra("index", MainTabNavigator.getMainTabIndex());
                ViewDownloadProgress.this.context.sendBroadcast(tabTo);

                Intent launchIntent = new Intent(ViewDownloadProgress.this.context, MainActivity.class);
                ViewDownloadProgress.this.context.startActivity(launchIntent);

            }

            @Override
            public void onNegative(int position, Message resultMessage, int type) {
            }
        });
        if (!dialog.isShowing()) {
            switch (type) {
                case 4:
                    message = context.getString(R.string.ranking_detail_environment_toast);
                    sure = context.getString(R.string.i_know);
                    cancel = context.getString(R.string.to_look);
                    break;
            }
            // The type, result message and texts are set after show().
            dialog.show();
            dialog.setType(type);
            dialog.setResultMessage(msg);
            dialog.setMessage(message);
            dialog.setSubText(title);
            if (type == 4) {
                dialog.updateDownloadButtons(true, cancel, sure);
            } else {
                dialog.updateDownloadButtons(true, sure, null);
            }
        }
    }

    /**
     * 更新数据中当前应用的 online 是否为 3
     */
    private boolean isOnlineUpdate() {
        Context context = this.context;
        // Parses the whole update list on each call. The first entry with a matching package
        // decides, and a package missing from the list counts as not online 3.
        JSONArray data = ResponseData.getUpdateData(context);
        List<GaltenorAppInfo> galtenorAppInfoList = RankingItem.pareseRankingItems(context, data, true);
        for (GaltenorAppInfo info : galtenorAppInfoList) {
            if (info.appPackageName.equals(appInfo.appPackageName)) {
                return info.getOnline() == 3;
            }
        }
        return false;
    }

    /**
     * 由 AppInfo 构建 GaltenorAppInfo
     */
    public GaltenorAppInfo buildAppInfo(AppInfo origin) {
        if (origin == null) {
            // Returns null for null input. In this class it is only called with non-null input,
            // after setAppInfo has checked that.
            return null;
        }
        GaltenorAppInfo app = new GaltenorAppInfo(context, origin.pkg, origin.name, null,
                "", "", "", "7", "" + (origin.name + origin.pkg).hashCode(), 0L);
        // A size that can't be parsed is logged and left unset, and the app is still built.
        if (!TextUtils.isEmpty(origin.size))
            try {
                app.setAppSize(Long.valueOf(origin.size));
            } catch (Exception e) {
                LogUtil2.d("ViewDownloadProgress", "NumberFormatException:" + e.getMessage());
            }
        app.setStar(origin.star);
        if (!TextUtils.isEmpty(origin.ver)) {
            try {
                app.setVersionCode(Integer.valueOf(origin.ver));
            } catch (NumberFormatException e) {
                LogUtil2.d("ViewDownloadProgress", "NumberFormatException:" + e.getMessage());
            }
        }
        app.setIconDownloadPath(origin.icon);
        app.setDesc(origin.desc);
        boolean isStream = origin.stream == 1;
        app.setStream(isStream);
        app.setOnline(origin.online);
        app.setLowGms(origin.lowgms);
        app.areas = origin.area;
        String minSdkVersion = origin.minsdk;
        if (!TextUtils.isEmpty(minSdkVersion)) {
            try {
                int integer = Integer.valueOf(minSdkVersion);
                // Only a positive minsdk is kept. Zero, negative or unparseable values leave the
                // default.
                if (integer > 0) {
                    app.minSdk = integer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        app.minSdkName = origin.minsdkName;
        app.gms = origin.gms == 1;
        // A cpu value that is null or not numeric throws NumberFormatException, which is caught
        // and leaves cpu unchanged.
        try {
            app.cpu = Integer.parseInt(origin.cpu);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        float price;
        try {
            // Any price that can't be parsed, null included, becomes 0. For example, "abc" gives
            // price 0, so free is true.
            price = Float.valueOf(origin.price);
        } catch (Exception e) {
            e.printStackTrace();
            price = 0f;
        }

        app.free = price == 0;
        app.apkFrom = ConvertUtil.toInt(origin.apkfrom);
        // Every built app is marked white, whatever the source data says.
        app.isWhite = 1;
        app.downloadButtonVisible = origin.isshowload;

        // Price and purchase state are filled in only when paid apps are enabled. Otherwise price
        // keeps its default and isBuy is not set here.
        if (AppConfig.isPaidAppEnabled(context)) {
            app.price = price;
            AppBuyBean buy = AppRepository.getInstance(context).getAppBuy(app.getAppPackageName());
            if (buy != null) {
                buy.initData();
                app.isBuy = buy.isBuy(context) ? 1 : 0;
            }
        }
        return app;
    }

}
