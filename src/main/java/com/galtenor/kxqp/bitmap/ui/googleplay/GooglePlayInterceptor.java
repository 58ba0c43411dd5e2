/*
 * Intercepts app launches whose online status is 3 and either passes them to the next interceptor
 * or takes them over and sends the user to a Google Play page. A takeover may first require a
 * Google account. It then filters the configured cities by the app's areas and asks the user to
 * pick a region when more than one remains. Finally it switches the proxy region on a background
 * thread, opens the store page, and handles the result on the main thread. Static state is shared
 * across calls: the region dialog, a lock-guarded busy flag, a dismiss task passed from the region
 * dialog to the download notice, and subscribe flags set after a successful store launch.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.data.ProxyResumeHelper;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.FlowTipDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.launch.function.GoogleAccountFunction;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only intercept and the constructor use instance state, the Context; every other member is static
 * and can be called without an instance.
 */
public class GooglePlayInterceptor implements Interceptor2<GaltenorAppInfo>  {
    private static final String TAG = "GooglePlayInterceptor";

    /**
     * Holds the most recently built region dialog; each showRegionPickerDialog call replaces it,
     * and both adjustDialogSize methods resize whatever it holds.
     */
    private static RegionSelectDialog dialog;
    /**
     * GooglePlay相关处理是否繁忙
     */
    private static boolean busy;
    /**
     * Both the setter and the getter of busy synchronize on this lock, so a flag written on the IO
     * thread in launchGooglePlayGame is seen by callers on other threads.
     */
    private static Object lock = new Object();

    public static void setBusy(boolean busy) {
        synchronized (lock) {
            GooglePlayInterceptor.busy = busy;
        }
    }

    public static boolean isBusy() {
        synchronized (lock) {
            return busy;
        }
    }

    /**
     * These three flags are set to true after a successful store launch whose entrance value is 2,
     * 3 or 4 respectively; nothing in this class resets them.
     */
    public static boolean subscribedFromType2;
    public static boolean subscribedFromType3;
    public static boolean subscribedFromType4;
    /**
     * Set to true on every successful store launch, whatever the entrance value.
     */
    public static boolean subscribeSucceeded;
    private Context context;
    /**
     * Task handed from the region dialog to the download notice; while it is non-null, the region
     * dialog's dismiss listener skips its own task so the notice's listener runs it instead.
     */
    private static Runnable pendingDismissAction;

    /**
     * The context is cast to FragmentActivity when the pre-add-account dialog is shown, so on that
     * path it must be one.
     */
    public GooglePlayInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the launch is consumed here; otherwise it returns whatever chain.proceed
     * returns.
     */
    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d(TAG, String.format("GooglePlayInterceptor/intercept:thread(%s)", Thread.currentThread().getName()));
        GaltenorAppInfo info = chain.getInfo();
        // Only apps with online status 3 are examined; all others go straight to the next
        // interceptor.
        if (info.getOnline() == 3) {
            if (AppConfig.isFlagH(context)) {
                // Under flag H, game type "5" apps marked cracked skip this interceptor. Otherwise
                // a comma-separated area string from the extra bean replaces info.areas, e.g.
                // "us,jp" becomes ["us", "jp"].
                if (TextUtils.equals("5", info.getGameType())) {
                    if (GameTypeHelper.getInstance().isCracked(info.getAppPackageName())) {
                        return chain.proceed(info);
                    }
                    AppExtraBean bean = GamePluginUtils.getAppExtraBean(context, info.getAppPackageName(), info.getUid());
                    Log.d(TAG, "intercept: " + bean);
                    if (bean != null && bean.getArea() != null) {
                        info.areas = bean.getArea().split(",");
                    }
                }
            }
            int onlineStatus = info.getDownloadStatus();

            // The low-platform route applies only when Google Play is confirmed for the package
            // and this info has not yet recorded that confirmation.
            boolean isUseLowPlat = GameTypeHelper.getInstance().isGooglePlayConfirmed(info.getAppPackageName(), context) && !info.haveGpConfirmed;
            if (!isUseLowPlat) {
                GameLibManager manager = GameLibManager.getInstance();
                // Only the first entry of the kill map is checked; a positive key resets the
                // stored kill state to 0 with a null value. A failed reset is swallowed so the
                // launch still continues.
                Map<Long, String> kill = manager.queryKillState(0, info.getAppPackageName());
                LogUtil2.d(TAG, String.format("GooglePlayInterceptor/intercept:thread(%s) map(%s)", Thread.currentThread().getName(), kill));
                if (kill != null && kill.size() > 0) {
                    Map.Entry<Long, String> entry = kill.entrySet().iterator().next();
                    if (entry != null) {
                        Long key = entry.getKey();
                        String value = entry.getValue();
                        LogUtil2.d(TAG, String.format("GooglePlayInterceptor/intercept:thread(%s) key(%s), value(%s)", Thread.currentThread().getName(), key, value));
                        if (key != null && key > 0) {
                            try {
                                manager.updateKillState(0, info.getAppPackageName(), 0L, null);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            // Because && binds tighter than ||, this reads as isUseLowPlat || (status is 1 or 8 &&
            // game type is "1"). If that is true the chain continues; otherwise the launch is
            // consumed and returns true.
            if (!(isUseLowPlat || (onlineStatus == 1 || onlineStatus == 8) && TextUtils.equals("1", info.getGameType()))) {
                GameTypeHelper helper = GameTypeHelper.getInstance();
                List<AccountItem> allAccounts = GSUtil.getAllAccounts();
                // An account is demanded only for non-low-GMS packages when the account list is
                // null or empty.
                boolean needAddAccount = !helper.isLowGms(info.getAppPackageName(), context)
                        && (allAccounts == null || allAccounts.size() < 1);
                if (needAddAccount) {
                    // From entrance 1, a package other than the store or game services opens the
                    // app detail page instead of asking for an account.
                    if (!PluginUtil.isVendingOrPlayGames(info.appPackageName) && info.entrance_from == 1) {
                        AppDetailActivity.start(context, info.getAppPackageName(), "mainPage");
                        return true;
                    }
                    // Entrance 2 asks for login through an RxBus event; any other entrance shows
                    // the pre-add-account dialog directly.
                    if (info.entrance_from == 2) {
                        RxBus.getInstance().post(new SubscribeInterceptor.SourcedAppInfo(info, "login_gp_message"));
                    } else {
                        GoogleAccountHelper.showPreAddAccountDialog((FragmentActivity) context, info);
                    }
                } else {
                    // When checkDownloadingState returns true, the launch stops here and is still
                    // reported as consumed.
                    boolean needWarn = GoogleAccountHelper.checkDownloadingState(context, info);
                    if (needWarn) {
                        return true;
                    }
                    // Whether an app needs killing becomes the force argument, which later decides
                    // whether a region change may show the download notice.
                    boolean isApkMade = GSUtil.hasAppToKill(context);
                    jumpToGooglePlaySimple(context, info, isApkMade);
                }
                return true;
            }
        }
        return chain.proceed(info);
    }

    /**
     * Delegates with a null callback, so no task runs when the region dialog closes.
     */
    public static void jumpToGooglePlay(Context context, GaltenorAppInfo info, final boolean force, boolean isRequestDownload) {
        jumpToGooglePlayWithCallback(context, info, force, isRequestDownload, null);
    }

    /**
     * The callback reaches only the region picker; on the direct path to jumpByRegion it is never
     * run.
     */
    public static void jumpToGooglePlayWithCallback(Context context, GaltenorAppInfo info, final boolean force, boolean isRequestDownload, final Runnable callback) {
        String reginId = GSUtil.getCurrentRegionId(context);
        // With proxy V2 the city filtering is skipped entirely, and the current region id is used
        // as-is.
        if (!AbTestConfig.useProxyV2()) {
            ArrayList<CityBean> cityBeans = filterCitiesByArea(context, info.areas);
            if (!ListUtil.isEmpty(cityBeans)) {
                Iterator<CityBean> it = cityBeans.iterator();
                while (it.hasNext()) {
                    CityBean cityBean = it.next();
                    // Cities of type 1, or with hide value 1 or 2, are removed, so the picker
                    // built here never lists them.
                    if (cityBean.getType() == 1 || cityBean.getHide() == 1 || cityBean.getHide() == 2) {
                        Log.d(TAG, "prepareJumpToGooglePlay is_hide:" + cityBean.getHide());
                        it.remove();
                    }
                }
            }


            Log.d(TAG, "prepareJumpToGooglePlay cityBeans:" + cityBeans);

            // More than one city opens the picker (message what 3), and exactly one supplies its
            // id directly. With zero, the current region stays. For example, areas ["jp"] matching
            // cities jp1 and jp2 opens the picker.
            if (cityBeans.size() > 1) {
                Message msg = new Message();
                msg.what = 3;

                Bundle bundle = new Bundle();
                bundle.putString("pkgName", info.getAppPackageName());
                bundle.putParcelableArrayList("regins", cityBeans);
                msg.obj = bundle;

                showRegionPickerDialog(context, msg, info, force, isRequestDownload, callback);
                return;
            } else if (cityBeans.size() > 0) {
                reginId = cityBeans.get(0).getId();
            }
        }

        jumpByRegion(context, reginId, force, info, isRequestDownload);
    }

    /**
     * A plain jump: not a request download, and no dismiss callback.
     */
    public static void jumpToGooglePlaySimple(Context context, GaltenorAppInfo info, final boolean force) {
        jumpToGooglePlay(context, info, force, false);
    }

    /**
     * The confirm button starts the download with the given region, and the cancel button only
     * dismisses.
     */
    public static void showGoogleDownloadNotice(final Context context, final String pkgName
            , final String reginId, final GaltenorAppInfo info, final boolean isRequestDownload) {
        CustomDialog customDialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_layout_notice_google_download")
                .setTitle(ResourceUtil2.getString(context, "hint"))
                .setMessage(String.format(ResourceUtil2.getString(context, "to_gp_download_notice")))
                .setRightText(ResourceUtil2.getString(context, "exit_dialog_yes"))
                .setLeftText(ResourceUtil2.getString(context, "exit_dialog_no"))
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        startGooglePlayDownload(context, pkgName, reginId, info, isRequestDownload);
                        dialog.dismiss();
                    }
                }).build();

        // The dismiss listener is attached only if a task was handed over before this notice was
        // built; it runs that task once and clears it. Both buttons dismiss, so the task runs
        // whichever is pressed.
        if (pendingDismissAction != null) {
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (pendingDismissAction != null) {
                        pendingDismissAction.run();
                    }
                    pendingDismissAction = null;
                }
            });
        }

        if (null != customDialog && !customDialog.isShowing()) {
            customDialog.show();
        }
    }

    /**
     * Scans every stored app for a togp value of 1 and returns on the first match.
     */
    public static boolean hasToGpApp(Context context) {
        List<GaltenorAppInfo> dbList = AppRepository.getInstance(context).getAllApps();
        for (GaltenorAppInfo info : dbList) {
            if (info.getTogp() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the city list as JSON from preferences. Returns an empty list when area is null or
     * empty, or when no cities parse.
     */
    public static ArrayList<CityBean> filterCitiesByArea(Context context, String[] area) {
        String config = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");

        List<CityBean> cityBeans = JsonUtil.parseCityBeans(config, true);

        ArrayList<CityBean> arrayList = new ArrayList<>();

        if (area != null && area.length > 0 && cityBeans != null && cityBeans.size() > 0) {
            // An "all" entry anywhere in the area array keeps every city unfiltered.
            if (Arrays.asList(area).contains("all")) {
                arrayList.addAll(cityBeans);
            } else {
                // Matching is by substring of the city id, and a city is added once per matching
                // area. For example, id "us-west" with areas ["us", "west"] is added twice.
                for (CityBean city : cityBeans) {
                    String areaId = city.getId();
                    LogUtil2.d(TAG, "areaId：" + areaId);
                    for (String detailArea : area) {
                        LogUtil2.d(TAG, "area：" + detailArea);
                        // Cities with an empty id never match.
                        if (!TextUtils.isEmpty(areaId)) {
                            if (areaId.contains(detailArea)) {
                                arrayList.add(city);
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * A request download goes straight to startGooglePlayGame. Otherwise the target region index
     * is compared with the index used before the VPN.
     */
    private static void jumpByRegion(Context context, String reginId, boolean force, GaltenorAppInfo info, boolean isRequestDownload) {
        if (isRequestDownload) {
            startGooglePlayGame(context, info.getAppPackageName(), reginId, false);
        } else {
            int regin = GSUtil.getRegionIndexById(context, reginId);
            int currentId = GSUtil.getPreVpnRegionIndex(context);
            LogUtil2.d(TAG, "regin: " + regin + " currentId: " + currentId);
            // Same region: download with isRequestDownload false, so launchGooglePlayGame sets the
            // busy flag while it switches. A different region without force downloads directly,
            // and with force the notice appears only if some app has togp set.
            if (regin == currentId) {
                startGooglePlayDownload(context, info.getAppPackageName(), reginId, info, false);
            } else if (!force) {
                startGooglePlayDownload(context, info.getAppPackageName(), reginId, info, true);
            } else if (hasToGpApp(context)) {
                showGoogleDownloadNotice(context, info.getAppPackageName(), reginId, info, true);
            } else {
                startGooglePlayDownload(context, info.getAppPackageName(), reginId, info, true);
            }
        }
    }

    /**
     * Mirrors the notice branch of jumpByRegion exactly; both conditions must change together, or
     * the dismiss-task hand-off goes to a dialog that never appears.
     */
    private static boolean willShowDownloadNotice(Context context, String reginId, boolean force, boolean isRequestDownload) {
        return !isRequestDownload && force
                && GSUtil.getRegionIndexById(context, reginId) != GSUtil.getPreVpnRegionIndex(context)
                && hasToGpApp(context);
    }

    /**
     * 显示选择地区Dialog
     */
    public static void showRegionPickerDialog(Context context, Message msg, final GaltenorAppInfo info,
                                              final boolean force, final boolean isRequestDownload, final Runnable pendingDismissTask) {
        // Clears any hand-off left by an earlier dialog before a new dialog replaces the static
        // field.
        pendingDismissAction = null;
        // The message's what value picks the content: 3 shows the region list from its bundle, and
        // 24 shows only the plain notice text.
        final int message = msg.what;
        int theme = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        dialog = new RegionSelectDialog(context, theme, "account_dialog_gp");
        // Touches outside do not cancel the dialog.
        dialog.setCancelOutside(false);
        dialog.setAutoHide(true);

        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int index) {
                // Only type 3 results are handled, and indexes outside the list are ignored.
                if (type == 3) {
                    Bundle bundle = (Bundle) message.obj;
                    String pkgName = bundle.getString("pkgName");
                    ArrayList<CityBean> data = bundle.getParcelableArrayList("regins");
                    if (data != null && index >= 0 && index < data.size()) {
                        CityBean cityBean = data.get(index);
                        // Type 1 cities need the flow feature: when the run-out tip is shown the
                        // selection stops, and when the feature is off a flow tip dialog appears
                        // instead.
                        if (cityBean.getType() == 1) {
                            if (FlowManager.isFlowFeatureEnabled(context)) {
                                boolean show = FlowManager.getInstance().showFlowRunOutTipsBasic(context, cityBean.getType());
                                if (show) {
                                    return;
                                }
                                // Hand-off of the caller's task: when jumpByRegion will show the
                                // download notice, the task is stored
                                // here. The region dialog's dismiss listener then skips it, and
                                // the download notice's own dismiss listener runs it. In every
                                // other case the field is cleared, so the task runs when the
                                // region dialog closes.
                                if (!willShowDownloadNotice(context, cityBean.getId(), force, isRequestDownload)) {
                                    pendingDismissAction = null;
                                } else if (pendingDismissTask != null) {
                                    pendingDismissAction = pendingDismissTask;
                                }
                                jumpByRegion(context, cityBean.getId(), force, info, isRequestDownload);
                            } else {
                                FlowTipDialog.show(context);
                            }
                            return;
                        } else {
                            // Ordinary cities use the same dismiss-task hand-off before jumping.
                            if (!willShowDownloadNotice(context, cityBean.getId(), force, isRequestDownload)) {
                                pendingDismissAction = null;
                            } else if (pendingDismissTask != null) {
                                pendingDismissAction = pendingDismissTask;
                            }
                            jumpByRegion(context, cityBean.getId(), force, info, isRequestDownload);
                        }
                    }
                }
            }

            // The negative action does nothing here; a dismiss listener, if set, still decides
            // whether the task runs.
            @Override
            public void onNegative(int position, Message message, int index) {

            }
        });

        // The listener runs the caller's task when the dialog closes, unless the task was handed
        // to the download notice.
        if (pendingDismissTask != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (pendingDismissAction == null) {
                        pendingDismissTask.run();
                    }
                }
            });
        }

        // An already-showing dialog is not configured again.
        if (!dialog.isShowing()) {
            String strPositive = ResourceUtil2.getString(context, "dialog_sure");

            String message2 = "";
            String strTitle = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (message == 3) {
                Bundle data = (Bundle) msg.obj;
                // For a subscribe app with online status 3, the message and title use the
                // subscribe wording.
                message2 = context.getString(info.subscribe == 1 && info.getOnline() == 3 ? R.string.google_play_need_subscribe : R.string.google_play_need);
                List<CityBean> cityList = data.getParcelableArrayList("regins");
                LogUtil2.d(TAG, "showCustomDialog: " + cityList);
                if (cityList != null) {
                    LogUtil2.d(TAG, "showCustomDialog: " + cityList.size());
                }
                strTitle = context.getString(info.subscribe == 1 && info.getOnline() == 3 ? R.string.add_account_select_regin_subscribe : R.string.add_account_select_regin);
                dialog.setCityList(cityList);
            } else if (message == 24) {
                message2 = ResourceUtil2.getString(context, "google_play_need");
            }

            // Portrait and landscape get the same sizes that adjustDialogSizeSmall and
            // adjustDialogSizeLarge convert from dp. Any other orientation keeps the dialog's
            // default size.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialog.setWidth(336);
                dialog.setHeight(334);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog.setWidth(500);
                dialog.setHeight(315);
            }

            // The content setters run after show(), and the radio group is filled only when a city
            // list was set.
            dialog.show();
            dialog.setType(message);
            dialog.setResultMessage(msg);
            dialog.setMessage(message2);
            dialog.setSubText(strTitle);
            dialog.updateDownloadButtons(true, strPositive, null);
            if (message == 3) {
                dialog.populateRadioGroup();
            }

            //设置主题颜色
            if (ThemeColors.isEnabled(context)) {
                dialog.applyThemeColor(ThemeColors.themeColor);
            }
        }
    }

    private static void startGooglePlayDownload(final Context context, final String pkgName,
                                                final String reginId, final GaltenorAppInfo info, final boolean isRequestDownload) {
        // For a non-subscribe app the info is saved to ToGpUtil, and under flag H a type "5" game
        // also gets a removal report and a tourist broadcast first.
        if (info != null) {
            if (info.subscribe != 1) {
                if (AppConfig.isFlagH(context)) {
                    if (TextUtils.equals("5", info.getGameType())) {
                        GSUtil.reportAppRemoved(context.getApplicationContext(), pkgName, 18);
                        AppController.sendTouristOperateBroadcast(context, pkgName);
                    }
                }
                ToGpUtil.saveAppInfo(context, info);
            }
        }
        // Without an info the entrance is -1, so a successful launch sets none of the
        // subscribeFromType flags.
        int entrance = info != null ? info.entrance_from : -1;
        launchGooglePlayGame(context, pkgName, reginId, isRequestDownload, entrance);
    }

    /**
     * Passes entrance -1, so success updates only subscribeSucceeded and the preferences.
     */
    public static void startGooglePlayGame(Context context, String pkgName, String reginId, boolean isRequestDownload) {
        launchGooglePlayGame(context, pkgName, reginId, isRequestDownload, -1);
    }

    /**
     * Records the start time and shows a loading dialog on the calling thread. On the IO pool it
     * kills processes, switches region and opens the store page, then posts the result back
     * through a main-thread executor.
     */
    public static void launchGooglePlayGame(Context context, String pkgName, String reginId, boolean isRequestDownload, int from) {
        ProxyResumeHelper.getInstance().setLastStartAppTime(System.currentTimeMillis());
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.showWithMessage("正在跳转下载页面...");
        final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
        ThreadPool.io(new Runnable() {

            @Override
            public void run() {
                LogUtil2.d(TAG, "notSpeedToSppedKillGpAndPlayGame 1 pkg:" + pkgName + " reginId:" + reginId + " killGoogleAffinity:" + isRequestDownload);
                GSUtil.notSpeedToSpeedKillGpAndPlayGame(context.getApplicationContext());
                // Busy is raised only for non-request downloads but cleared after every switch, so
                // it covers only the region switch itself.
                if (!isRequestDownload) {
                    setBusy(true);
                }
                // isRestartGms is false, so outside proxy V2 the proxy changes only when the
                // region id differs.
                switchRegionWithPkg(context, reginId, false, pkgName);
                setBusy(false);
                int result;
                // Low-GMS packages open the detail page through the low-GMS SDK; all others open
                // the market page.
                if (GameTypeHelper.getInstance().isLowGms(pkgName, context)) {
                    result = PlatSdkHelperOfLowGms.startGooglePlayDetail(context, pkgName);
                } else {
                    result = ToGpUtil.openMarketPage(pkgName);
                }
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed only if it is still showing and
                        // attached.
                        if (loadingDialog.isShowing() && loadingDialog.attached) {
                            loadingDialog.dismiss();
                        }
                        // A result of 0 means success. -2 shows an environment-not-ready toast, -3
                        // sends the app through a one-interceptor chain holding LowGmsInterceptor,
                        // and any other value shows a generic failure toast.
                        if (result != 0) {
                            if (result == -2) {
                                ToastUtil.showToast(context, "启动失败~:" + GSUtil.getAppName() + "(GMS适配版)环境准备中");
                            } else if (result == -3) {
                                InitialData initialData = InitialData.getInstance(context);
                                // The chain runs only if the app info is found for the package.
                                GaltenorAppInfo data = initialData.findAppInfo(-1, 0, pkgName);
                                Log.d("PlatSdkHelperOfLowGms", "启动失败: " + data);
                                if (data != null) {
                                    List<Interceptor2<GaltenorAppInfo>> chainList = new ArrayList<>();
                                    chainList.add(new LowGmsInterceptor(context));
                                    RealInterceptorChain<GaltenorAppInfo> chain = new RealInterceptorChain<>(chainList, 0, null);
                                    chain.proceed(data);
                                }
                            } else {
                                ToastUtil.showToast(context, "启动失败~");
                            }
                        } else {
                            // On success, a package name is stored when the package-keyed
                            // preference is empty.
                            String gpSubscribedPkg = SharedPrefsHelper.open(context, "sp_config").
                                    getString(pkgName + "_sp_key_gp_game_op_subscribe_success", "");
                            subscribeSucceeded = true;
                            if (TextUtils.isEmpty(gpSubscribedPkg)) {
                                SharedPrefsHelper.open(context, "sp_config").
                                        putString3("_sp_key_gp_game_op_subscribe_success", pkgName);
                            }
                            // The entrance value picks which subscribe flag to raise; values other
                            // than 2, 3 and 4 raise none.
                            if (from == 2) {
                                subscribedFromType2 = true;
                            } else if (from == 3) {
                                subscribedFromType3 = true;
                            } else if (from == 4) {
                                subscribedFromType4 = true;
                            }
                            // A statistics event is uploaded on every successful launch.
                            StatisticsManager2.getInstance().uploadEvent(context, 155000, 1, "点击预约按钮跳转gp");
                            LogUtil2.d(TAG, "启动成功..." + result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Under proxy V2 the game proxy is accelerated without using regionId, and the result stays
     * false. Otherwise the proxy switches only when the id differs, and the result is true when
     * the switch returns 1. System accounts are reset in both cases.
     */
    public static boolean switchRegion(Context context, String regionId, boolean isRestartGms) {
        boolean result = false;
        if (AbTestConfig.useProxyV2()) {
            ProxyConfigHelper.getInstance(context).accGameProxy(context, "", true, false);
        } else {
            String reginId = GSUtil.getCurrentRegionId(context);
            LogUtil2.i(TAG, String.format("switchRegin preReginVpnId:%s reginId:%s", reginId, regionId));
            if (!TextUtils.equals(reginId, regionId)) {
                int ret = ProxyConfigHelper.getInstance(context).switchSpecialProxy(regionId, true, false);
                result = ret == 1;
                Log.i(TAG, "switchRegin[" + ret + "]" + regionId);
            }
        }
        GSUtil.resetSystemAccounts();
        return result;
    }

    /**
     * Under proxy V2 a package-specific proxy is set only for a non-empty pkg, and the result
     * stays false.
     */
    public static boolean switchRegionWithPkg(Context context, String reginId, boolean isRestartGms, String pkg) {
        boolean result = false;
        if (AbTestConfig.useProxyV2()) {
            if (!TextUtils.isEmpty(pkg)) {
                ProxyConfigHelper.getInstance(context).switchSpecialProxyV2(pkg, true, true);
            }
        } else {
            String preReginId = GSUtil.getCurrentRegionId(context);
            String preSpecialAreaId = GSUtil.getPreSpecialAreaId(context);
            boolean killGooglePlugin = false;
            // The Google plugin is killed during the switch only for the two listed packages, and
            // only when the previous special area equals the target region.
            if ((TextUtils.equals(pkg, "com.riotgames.league.wildrift") || TextUtils.equals(pkg, "com.riotgames.league.wildrifttw"))
                    && TextUtils.equals(preSpecialAreaId, reginId)) {
                killGooglePlugin = true;
            }
            LogUtil2.i(TAG, String.format("switchReginWithPkg preReginVpnId:%s reginId:%s preSpecialAreaId:%s pkg:%s", preReginId, reginId, preSpecialAreaId, pkg) + " killGooglePlugin:" + killGooglePlugin + " killGoogleAffinity:" + isRestartGms);

            // Switches when a GMS restart is requested or the region differs; the result is true
            // only when the switch returns 1.
            if (isRestartGms || !TextUtils.equals(preReginId, reginId)) {
                int ret = ProxyConfigHelper.getInstance(context).switchSpecialProxy(reginId, true, killGooglePlugin);
                result = ret == 1;
                Log.i(TAG, "switchReginWithPkg[" + ret + "]" + reginId);
            }
        }
        GSUtil.resetSystemAccounts();
        return result;
    }

    /**
     * Runs on the serial IO pool. With no user app it shows the Google account dialog on the main
     * thread, and only if the context is an Activity.
     */
    public static void showGiftCardNotice(final Context context,final int code) {
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                boolean hasAccount = GSUtil.hasUserApp();
                if (!hasAccount) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((context == null) || !(context instanceof Activity)) {
                                return;
                            }
                            GoogleAccountFunction.showGoogleAccountDialog((Activity) context, "com.android.vending", code);
                        }
                    });
                    return;
                }

                // The preference defaults to true, so the confirmation shows until the user checks
                // its box. Checking stores false, and later calls then open the pay-way screen
                // directly on this IO thread.
                boolean show = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_google_gift_card_notice", true);
                if (show) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            String string = ResourceUtil2.getString(context, "google_gift_card_notice");
                            String no = ResourceUtil2.getString(context, "exit_dialog_no");
                            String yes = ResourceUtil2.getString(context, "exit_dialog_yes");
                            DialogUtil2.createConfirmDialog(context, string, true, no, yes, new DialogUtil2.ConfirmCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    // Confirming launches the pay-way screen back on the serial IO
                                    // pool rather than on the main thread.
                                    ThreadPool.ioAfterSerial(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToGpUtil.launchGooglePayWay(context);
                                        }
                                    });
                                }
                            }, true, new DialogUtil2.CheckCallback() {
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_google_gift_card_notice", !isChecked);
                                }
                            }).show();
                        }
                    });
                } else {
                    ToGpUtil.launchGooglePayWay(context);
                }
            }
        });

    }

    /**
     * Resizes the static region dialog to the portrait size used at show time. It acts only while
     * the dialog is showing and its activity is valid, then refreshes the column count.
     */
    public static void adjustDialogSizeSmall(Context context) {
        if (dialog != null && dialog.isShowing() && ActivityUtils.isActivityValid(dialog.getContext())) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = DensityUtil.dip2px(context, 336.0F);
                lp.height = DensityUtil.dip2px(context, 334.0F);
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
                dialog.updateColumnCount();
            }
        }
    }

    /**
     * The landscape counterpart of adjustDialogSizeSmall, using the landscape size used at show
     * time.
     */
    public static void adjustDialogSizeLarge(Context context) {
        if (dialog != null && dialog.isShowing() && ActivityUtils.isActivityValid(dialog.getContext())) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = DensityUtil.dip2px(context, 500.0F);
                lp.height = DensityUtil.dip2px(context, 315.0F);
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
                dialog.updateColumnCount();
            }
        }
    }
}
