package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.bean.LastAllProxyInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.proxy.interceptor.ProxyIpInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class GoogleAccountHelper {

    /*
     * Instance form for D's OuterDateProvider (GoogleAccountHelper.getInstance(ctx).isXxx()); the
     * class is otherwise static. The answers are the switches the other callers read.
     */
    private final Context appContext;

    /**
     * Stores the application context rather than the one passed in, so an instance does not hold
     * on to an Activity; a null context leaves appContext null, which isAccountSellOpen checks
     * for.
     */
    private GoogleAccountHelper(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns a new instance on every call rather than a cached one; an instance holds nothing but
     * the application context.
     */
    public static GoogleAccountHelper getInstance(Context context) {
        return new GoogleAccountHelper(context);
    }

    /** The buy-account A/B switch AccelerateActivity reads (AbTestConfig.isBuyAccountEnabled). */
    public boolean isBuyAccountEnabled() {
        return AbTestConfig.isBuyAccountEnabled(appContext);
    }

    /**
     * The Google account entrance flag (sp_total_info SP_GOOGLE_ACCOUNT_ENTRANCE) that
     * showPreAddAccountDialog also reads; OuterDateProvider only logs this value.
     */
    public boolean isAccountSellOpen() {
        // Returns false when there is no context, without opening preferences; the flag also reads
        // as false when it has never been written.
        return appContext != null
                && SharedPrefsHelper.open(appContext, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
    }



    /**
     * appInfo must not be null, since its package name is read before any check. Returns false
     * when the activity is null or finishing or the package name is empty, and true once the
     * dialog path is taken, even if show() throws BadTokenException.
     */
    public static boolean showPreAddAccountDialog(Activity activity, GaltenorAppInfo appInfo) {
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(appInfo.getAppPackageName())) {
            int layout = ResourceUtil2.getStyleId(activity, "theme_dialog_no_title2");
            RegionSelectDialog mDialog = new RegionSelectDialog(activity, layout, "add_native_game_new");
            // The same entrance flag that isAccountSellOpen reads; it is read once here, and when
            // it is off the dialog's secondary view is hidden after show().
            boolean showEntrance = SharedPrefsHelper.open(activity, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            mDialog.setCallback(new BaseDialog.DialogCallback() {

                @Override
                public void onPositive(int source, final Message msg, int result) {
                    // Only source 22 is handled here, which matches the type and the message what
                    // set on this dialog below; any other source does nothing.
                    if (source == 22) {
                        Bundle bundle = (Bundle) msg.obj;
                        bundle.getString("gameLib");
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                GoogleAccountHelper.jumpToGoogleLogin(activity);
                            }
                        };
                        // The login runnable is handed to checkSmsPermission and is run here only
                        // when that call returns false; on true, running it is left to the wrapper
                        // that received it, so the login page is not opened twice.
                        boolean forceWriteSmsTip = GoogleAccountViewWrapper.getInstance().checkSmsPermission(runnable);
                        if (!forceWriteSmsTip) {
                            runnable.run();
                        }
                        BiEventClick clickReport = new BiEventClick();
                        // entrance_from 2 maps to the ranking page label and 3 to the game detail
                        // label; any other value leaves current_page unset.
                        if (appInfo.entrance_from == 2) {
                            clickReport.current_page = "排行榜";
                        } else if (appInfo.entrance_from == 3) {
                            clickReport.current_page = "游戏详情";
                        }
                        clickReport.expose_banner_area = "预约榜";
                        clickReport.dialog_name = "点击预约按钮时_引导登录谷歌账号弹窗";
                        clickReport.button_name = "点击预约按钮时_引导登录谷歌账号弹窗_登录谷歌账号按钮";
                        clickReport.button_function = "进入谷歌账号登录页";
                        if (appInfo != null) {
                            clickReport.game_packagename = appInfo.appPackageName;
                            clickReport.set__items("game", appInfo.appPackageName);
                        }
                        BiUploadHelper.getInstance().reportClick(clickReport);
                    }
                }

                @Override
                public void onNegative(int source, Message msg, int result) {
                    // The negative button opens the purchase page without checking source, then
                    // reports under a different dialog and button name than the positive branch.
                    BuyGameAccountActivity.startPage(activity);
                    BiEventClick clickReport = new BiEventClick();
                    // Same page-label mapping as in the positive branch.
                    if (appInfo.entrance_from == 2) {
                        clickReport.current_page = "排行榜";
                    } else if (appInfo.entrance_from == 3) {
                        clickReport.current_page = "游戏详情";
                    }
                    clickReport.expose_banner_area = "预约榜";
                    clickReport.dialog_name = "谷歌账号预约登录弹窗";
                    clickReport.button_name = "预约入口获取谷歌账号";
                    BiUploadHelper.getInstance().reportClick(clickReport);
                }
            });
            if (!mDialog.isShowing()) {
                Bundle bundle = new Bundle();
                bundle.putString("gameLib", appInfo.getAppPackageName());//将包名传递进去
                Message msg2 = new Message();
                msg2.what = 22;
                msg2.obj = bundle;
                mDialog.setResultMessage(msg2);
                mDialog.setType(22);
                String posText = ResourceUtil2.getString(activity, "game_need_pre_add_account_pos");
                String title = ResourceUtil2.getString(activity, "title");
                // The subscribe wording is chosen only when subscribe is 1 and getOnline() is 3;
                // for example, subscribe 1 with online 2 gets the plain wording.
                String content = activity.getString(appInfo.subscribe == 1 && appInfo.getOnline() == 3 ? R.string.game_need_pre_add_account_subscribe : R.string.game_need_pre_add_account);
                String rightBtn = ResourceUtil2.getString(activity, "get_google_account");
                // If show() throws BadTokenException, the text, buttons and show report after it
                // are skipped, but the method still returns true.
                try {
                    mDialog.show();
                    mDialog.setSubText(title);
                    mDialog.setMessage(content);
                    mDialog.updateDownloadButtons(true, posText, rightBtn);
                    mDialog.setNegativeTextColor(0xFF888888);
                    mDialog.setNegativeIcon(activity.getDrawable(R.drawable.bg_corner24_gray_stroke05));
                    if (!showEntrance) {
                        mDialog.hideSecondaryView();
                    }
                    BiEventDialogShow dialogShowReport = new BiEventDialogShow();
                    if (appInfo.entrance_from == 2) {
                        dialogShowReport.current_page = "排行榜";
                    } else if (appInfo.entrance_from == 3) {
                        dialogShowReport.current_page = "游戏详情";
                    }
                    dialogShowReport.expose_banner_area = "预约榜";
                    dialogShowReport.dialog_type = "弹窗";
                    dialogShowReport.dialog_name = "点击预约按钮时_引导登录谷歌账号弹窗";
                    dialogShowReport.game_packagename = appInfo.appPackageName;
                    dialogShowReport.set__items("game", appInfo.appPackageName);
                    BiUploadHelper.getInstance().reportDialogShow(dialogShowReport);
                    // An extra statistics event is sent only for this one package name.
                    if ("com.studiowildcard.wardrumstudios.ark".equals(appInfo.appPackageName)) {
                        StatisticsManager2.getInstance().reportEvent(activity, 156000, 1, "弹窗弹出");
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a loading dialog, then runs the chooser launch on the serial IO pool; dismissing the
     * dialog is handed to a MainThreadExecutor on both the success path and the exception path.
     */
    public static void jumpToGoogleLogin(final Activity activity) {
        // A true result means the environment is not ready; checkGmsEnvironment has already shown
        // its own toast or dialog, so this just returns.
        if (checkGmsEnvironment(activity)) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showWithMessage("正在跳转登录页面...");
        final MainThreadExecutor executor = new MainThreadExecutor();
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again inside the task because the activity may have finished while
                    // the task waited in the serial queue.
                    if (activity == null ||
                            activity.isFinishing()) {
                        return;
                    }
                    // The special proxy is restored from stored info first, before the account
                    // config is changed and the chooser is launched.
                    resumeSpecialProxy(activity.getApplicationContext());
                    // Sets user 0's Google account config to "none" before the add-account flow
                    // starts.
                    GSUtil.switchGoogleAccount(activity, 0,
                            "none");
                    // The system add-account settings intent, limited to the com.google type, is
                    // not started directly; it travels as extra.target.intent inside an intent for
                    // the app's own ChooseTypeAndAccountActivity, together with target user id 0.
                    Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                    intent.putExtra("allowableAccountTypes", new String[]{"com.google"});
                    Intent chooserIntent = new Intent();
                    String packageName = activity.getPackageName();
                    chooserIntent.setClassName(packageName, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
                    chooserIntent.putExtra("extra.target.userid", 0);
                    chooserIntent.putExtra("extra.target.intent", intent);
                    if (activity != null) {
                        // Started for a result with request code 1, so the calling activity's
                        // onActivityResult receives the outcome.
                        activity.startActivityForResult(chooserIntent, 1);
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                    BiUploadHelper.getInstance().reportClickSimple(null, null, null,
                            "调用登录google帐号api", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches the proxy only when the current region id differs from the requested one, then
     * opens the store page for the package in either case.
     */
    @Deprecated
    public static void switchRegionAndOpenStore(Context context, String region, String packageName, String currentConfig) {
        if (!TextUtils.equals(GSUtil.getCurrentRegionId(context), region)) {
            //跳转至商店进行下载
            //获取当前连接的配置信息
            long switchStartTime = System.currentTimeMillis();
            // The previously connected ip-and-port config is read before the switch so the
            // end-of-switch report can include it.
            String lastConnectIdConfig = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
            GaltenorAppInfo appInfo = AppRepository.getInstance(context)
                    .getAppByPackage(packageName);
            BiUploadHelper.getInstance().reportSwitchNode(context, "否", "发起切换",null,
                    null,0,null,null,null,
                    (appInfo != null) ? appInfo.appPackageName : null,null);
            // A state of 1 is treated as success below; the end report is sent only when a city
            // bean exists for the region.
            int state = ProxyConfigHelper.switchProxy(context, region, true);
            //上报节点切换结束
            CityBean cityBean = GSUtil.getCityBeanById(context, region);
            if (cityBean != null) {
                SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(cityBean, appInfo, state);
                BiUploadHelper.getInstance().reportSwitchNode(context, "否", "结束切换",info.isSucceed,
                        info.failureReason,(int)(System.currentTimeMillis()-switchStartTime),info.nodeId,info.nodeArea,
                        info.nodeType, info.pkg,lastConnectIdConfig);
            }

            if (state == 1) {
                // On success the region's index, not its id, is saved, then a broadcast whose
                // action is the package name plus a fixed suffix asks listeners to refresh the
                // connected area.
                int reginId = GSUtil.getRegionIndexById(context, region);
                GSUtil.saveVpnRegionId(context, reginId);
                Intent intent = new Intent();
                String refreshAction = context.getPackageName() + "regresh.current.connect.area";
                intent.setAction(refreshAction);
                context.sendBroadcast(intent);
            }
            Log.i("GuideToGpHelper", "switchRegin[" + state + "]" + region);
        }
        // System accounts are reset before the store opens, whether or not a switch happened.
        GSUtil.resetSystemAccounts();
        GameLibManager mGamelib = GameLibManager.getInstance();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The market URI is pinned to the store package and started through GameLibManager for
        // user 0 rather than through the context.
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mGamelib.startActivity(0, intent);
    }


    @Deprecated
    public static void addGoogleAccount(Context context) {
        if (context == null) {
            return;
        }
        // Stops when the environment check reports that login cannot go ahead.
        if (checkGmsEnvironment(context)) {
            return;
        }
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {

                Log.d("GuideToGpHelper", "run/addAccount: ");
                try {
                    resumeSpecialProxy(context);
                    GSUtil.switchGoogleAccount(context, 0,
                            "none");
                    Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                    intent.putExtra("allowableAccountTypes", new String[]{"com.google"});
                    Intent chooserIntent = new Intent();
                    String packageName = context.getPackageName();
                    chooserIntent.setClassName(packageName, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
                    chooserIntent.putExtra("extra.target.userid", 0);
                    chooserIntent.putExtra("extra.target.intent", intent);
                    if (context != null) {
                        context.startActivity(chooserIntent);
                    }
                    BiUploadHelper.getInstance().reportClickSimple(null, null, null,
                            "调用登录google帐号api", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. It restores the special proxy, saves the current account config
     * to sp_pre_account_config (which switchRegionAsync later clears) and sets user 0's config to
     * accountTypeConfig. The settings intent for accountType is then handed to the callback
     * instead of being started here; with a null callback nothing is launched.
     */
    public static void addAccountWithType(Context context, int userId, String accountType, String accountTypeConfig, String logTag, AccountIntentCallback callback) {
        LogUtil2.d(logTag, "addAccount  accountType: " + accountType + " accountTypeConfig:" + accountTypeConfig);
        resumeSpecialProxy(context);
        String currentConfig = GSUtil.getCurrentGoogleAccount();
        LogUtil2.d(logTag, "addAccount defaultAccountTypeConfig: " + currentConfig);
        SharedPrefsHelper.open(context, "sp_pre_account_config").putString3("sp_pre_account_config", currentConfig);
        GSUtil.switchGoogleAccount(context, 0,
                accountTypeConfig);
        Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
        intent.putExtra("allowableAccountTypes", new String[]{accountType});
        Intent chooserIntent = new Intent();
        String packageName = context.getPackageName();
        chooserIntent.setClassName(packageName, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
        chooserIntent.putExtra("extra.target.userid", userId);
        chooserIntent.putExtra("extra.target.intent", intent);
        if (callback != null) {
            callback.onResult(intent);
        }

    }

    /**
     * Does nothing when the stored disconnect flag is set, when the A/B switch disables resume, or
     * when loadLastProxyInfo found no complete stored region.
     */
    public static void resumeSpecialProxy(Context context) {
        boolean _disconnect = Boolean.valueOf(SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false));
        if (_disconnect) {
            return;
        }
        if (AbTestConfig.isSpecialProxyResumeDisabled()) {
            return;
        }
        LastAllProxyInfo info = loadLastProxyInfo(context);
        if (info.mSpecialReginBean == null) {
            return;
        }
        // Asks for the special, login and download routes to switch without forcing, using the
        // city, region and areas taken from the stored info.
        InterceptorChain.Request2 request2 = new InterceptorChain.Request2.RequestBuilder2()
                .setContext(context)
                .specialCityId(info.citySpecial)
                .specialRegion(info.mSpecialReginBean)
                .specialLoginArea(info.specialLoginAreaBean)
                .specialDownloadArea(info.specialDownloadAreaBean)
                .forceSpecial(false)
                .switchSpecial(true)
                .switchLogin(true)
                .switchDownload(true)
                .build();
        // checkProxyServer returns a possibly updated request, and the switch is applied only when
        // isIpAvailableChange is true, so an unchanged result causes no switch.
        InterceptorChain.Request2 request22 = new ProxyIpInterceptor().checkProxyServer(request2);
        if (request22.isIpAvailableChange()) {
            ProxyConfigHelper.getInstance(context).switchSpecialProxyResume(request22);
        }
    }


    /**
     * Returns -1 for a null region and otherwise the switch result. The city is the special
     * city, and no server check runs first.
     */
    public static int switchSpecialProxy(Context context, ReginBean reginBean, String city) {
        if (reginBean == null) {
            return -1;
        }
        // Unlike resumeSpecialProxy, this request carries no login or download area.
        InterceptorChain.Request2 request2 = new InterceptorChain.Request2.RequestBuilder2()
                .setContext(context)
                .specialCityId(city)
                .specialRegion(reginBean)
                .forceSpecial(false)
                .switchSpecial(true)
                .switchLogin(true)
                .switchDownload(true)
                .build();
        return ProxyConfigHelper.getInstance(context).switchSpecialProxyResume(request2);
    }

    /**
     * Always returns a non-null info. mSpecialReginBean and citySpecial are set only when the
     * stored JSON parses and ip, port, key and pwd are all non-empty. For example, JSON with an
     * empty port leaves them unset, and resumeSpecialProxy then returns early.
     */
    public static LastAllProxyInfo loadLastProxyInfo(Context context) {
        LastAllProxyInfo info = new LastAllProxyInfo();
        String city = GSUtil.getPreSpecialAreaId(context);
        String proxyJson = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_special_all_info", "");
        if (!TextUtils.isEmpty(proxyJson)) {
            ReginBean bean = JsonUtil.parseReginBean(proxyJson);
            if (bean != null && !TextUtils.isEmpty(bean.ip) && !TextUtils.isEmpty(bean.port) && !TextUtils.isEmpty(bean.key) && !TextUtils.isEmpty(bean.pwd)) {
                info.mSpecialReginBean = bean;
                info.citySpecial = city;
            }
        }
        return info;
    }

    /**
     * 检查点击项的下载状态，如果该项正在下载，则给出tips并拉回home界面
     */
    public static boolean checkDownloadingState(Context context, GaltenorAppInfo info) {
        // Looks up the stored record for the package; only records whose togp is 1 are checked
        // further.
        GaltenorAppInfo userAppInfo = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
        LogUtil2.d("GuideToGpHelper", "hasUserApp:" + userAppInfo);
        if (userAppInfo != null && userAppInfo.getTogp() == 1) {
            //正在下载或者在安装
            if (userAppInfo.getDownloadStatus() == 2) {
                // Status 2 and status 1 each show their own toast, open the launch page and return
                // true; any other status falls through to false.
                String msg = ResourceUtil2.getString(context, "gs_downloading");
                ToastUtil.show(context, msg);
                MainTabNavigator.openLaunchPage(context);
                return true;
            }
            if (userAppInfo.getDownloadStatus() == 1) {
                String msg = ResourceUtil2.getString(context, "gs_installing");
                ToastUtil.show(context, msg);
                MainTabNavigator.openLaunchPage(context);
                return true;
            }
        }
        return false;
    }

    /**
     * 检测Gms是否能用，如果不能会弹出提示并拉到主页界面
     *
     * @return true不能使用, false能使用
     */
    public static boolean checkGmsEnvironment(Context context) {
        // A null context is logged and returns false, which callers read as the environment being
        // usable.
        if (context == null) {
            Log.e("GuideToGpHelper", "failed in showPrepareEnvironmentTips : context is null");
            return false;
        }
        // A true result here means the environment is still being prepared, so this method returns
        // true and the caller stops.
        boolean prepareStatePause = GSUtil.isPrepareEnvironmentResult(context, false);
        if (prepareStatePause) {
            // Plugin download switch state 2 shows the paused message; any other value sends the
            // scroll-to-top local broadcast, shows the wait tip and reports that toast.
            int state = SharedPrefsHelper.open(context, "global_config").getInt("sp_key_plugin_download_switch_state", 0);
            if (state == 2) {
                String prepareEnvironment = context.getResources().getString(R.string.prepare_environment_fot_pause);
                ToastUtil.show(context, prepareEnvironment);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.receiver.BroadcastReceiver.ACTION_SCROLL_TO_TOP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                String prepareEnvironment = context.getResources().getString(R.string.click_icon_gms_tips_v2);
                ToastUtil.show(context, prepareEnvironment);
                BiUploadHelper.getInstance().reportToast("请等待页面顶部虚拟环境安装后启动",
                        null, "toast", "");
            }
            return true;
        } else {
            // 如果插件没有下载，则让其下载插件
            if (AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled()) {
                if (!AbTestCnHelper.INSTANCE.hasDisposableCache(context)) {
                    if (context instanceof FragmentActivity) {
                        new ContainerDialog.Builder()
                                .setTitle(context.getString(R.string.tips))
                                .setContentTopMargin(0)
                                .setMessage(context.getString(R.string.login_google_account_dependent_gms))
                                .setLeftText(context.getString(R.string.no))
                                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        dialog.dismissAllowingStateLoss();
                                    }
                                })
                                .setRightText(context.getString(R.string.yes))
                                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        LiveDataBus.get()
                                                .with("event_home_down_switcher_perform_click", Boolean.class)
                                                .postValue(true);
                                        dialog.dismissAllowingStateLoss();
                                    }
                                })
                                .build().show(((FragmentActivity) context).getSupportFragmentManager(), "");
                    } else {
                        ToastUtil.show(context, context.getString(R.string.install_gms_first));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 切换地区
     */
    public static void switchRegionAsync(Context context, String from) {
        // The region work is queued on the serial IO pool, but the sp_pre_account_config reset at
        // the end runs on the calling thread, so it can happen before the switch finishes.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override

            public void run() {
                String currentRegion = GSUtil.getCurrentConfig(context);
                int reginId = GSUtil.getRegionIndexById(context, currentRegion);
                // The region index is saved before any switch, whether the switch then runs or
                // succeeds.
                GSUtil.saveVpnRegionId(context, reginId);
                boolean _disconnect = Boolean.valueOf(SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false));
                // state starts at 1, so with the disconnect flag set no switch runs but the
                // refresh broadcast is still sent.
                int state = 1;
                if (!_disconnect) {
                    long switchStartTime = System.currentTimeMillis();
                    String lastConnectIdConfig = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                    BiUploadHelper.getInstance().reportSwitchNode(context, "是", "发起切换",null,
                            null,0,null,null,
                            null, null,null);
                    state = ProxyConfigHelper.switchProxy(context, currentRegion, true);
                    CityBean cityBean = GSUtil.getCityBeanById(context, currentRegion);
                    if (cityBean != null) {
                        SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(cityBean, null, state);
                        BiUploadHelper.getInstance().reportSwitchNode(context, "是", "结束切换",info.isSucceed,
                                info.failureReason,(int)(System.currentTimeMillis()-switchStartTime),info.nodeId,info.nodeArea,
                                info.nodeType, info.pkg,lastConnectIdConfig);
                    }
                }
                if (state == 1) {
                    Intent intent = new Intent();
                    // Unlike switchRegionAndOpenStore, this broadcast carries the state as an
                    // extra.
                    intent.putExtra("state", state);
                    String refreshAction = context.getPackageName() + "regresh.current.connect.area";
                    intent.setAction(refreshAction);
                    context.sendBroadcast(intent);
                }
                LogUtil2.i(from, "onActivityResult: currentCityRegin: " + currentRegion + "---state: " + state + "---reginId: " + reginId);
            }
        });
        SharedPrefsHelper.open(context, "sp_pre_account_config").putString3("sp_pre_account_config", "");
    }

    /**
     * Receives the add-account settings intent from addAccountWithType, synchronously on the
     * caller's thread.
     */
    public interface AccountIntentCallback {
        void onResult(Intent intent);
    }
}
