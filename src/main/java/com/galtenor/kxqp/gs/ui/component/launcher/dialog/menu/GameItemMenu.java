/*
 * Runs the actions of a launcher game entry's long-press menu: opening pages, sharing,
 * reinstalling, clearing data, removing or uninstalling, exporting, adding a desktop icon, and
 * starting a copy-install. Slow work goes to ThreadPool workers (io or statistic). Results return
 * through ThreadPool.mainThread, where loading indicators are closed, toasts shown and the
 * AppInfoCallback told. The caller sets the package-visible currentApp, popupWindow and position
 * before opening the menu, because the PiP switch, export and VIP checks read currentApp directly.
 * Only the four-argument constructor wires homeHelper, pageDes and the share listener, which the
 * share, export and reporting paths dereference.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingController;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeActivity;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent2;
import com.galtenor.kxqp.gs.ui.abtestap.GameInstallOrUninstallHandler;
import com.galtenor.kxqp.gs.ui.cleardata.ClearDataActivity;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.ComplainDialog;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.DisplayEnhanceDialog;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.SwitchButton;
import com.galtenor.kxqp.gs.vip.ExportAppStep;
import com.galtenor.kxqp.gs.vip.ShortcutStep;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.zero.support.core.api.ApiManager2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements OnShareGameListener so that share info loaded by DownloadHelper comes back to
 * onShare. Implements OnCheckedChangeListener so the picture-in-picture switch in the menu can
 * report its state here.
 */
public class GameItemMenu implements ShareDialog.OnShareGameListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Optional; refreshAdapter calls onComplete on it only when setActionListener has supplied
     * one, so a null value just makes refresh a no-op.
     */
    private AdapterHelper.ActionListener adapter;

    /**
     * The entry the menu is open for. onCheckedChanged, isTogpGame, isVipRestricted and
     * getCurrentApp dereference it without a null check, so it must be set before any of them
     * runs.
     */
    GaltenorAppInfo currentApp;
    /**
     * The menu's popup. ShortcutStep receives it, and exportAppAndDismiss closes it on its togp
     * and VIP-dialog branches.
     */
    PopupWindow popupWindow;
    /**
     * Read only when the export confirm button forwards it into exportAppAndDismiss and the helper
     * checks.
     */
    int position;

    /**
     * Holds the most recent dialog from showShareDialog so that shareCallback can close it once a
     * target is chosen.
     */
    private ShareDialog shareDialog;

    /**
     * Receives onAppRemoved after a data clear, and onAppUpdated when hiding the game during
     * background uninstall returns false. Each call is null-checked.
     */
    private AppInfoCallback listener;
    private Context context;

    /**
     * Exports apps and loads and sends share content. The two-argument constructor leaves it null.
     * canExport tests for null, but onShare and shareCallback call it directly.
     */
    private DownloadHelper homeHelper;

    /**
     * Supplies firstPage and secondArea to analytics. It stays null under the short constructor
     * unless setPageDes is called, and openAppDetail, addDesktopIcon and showExportDialog read it
     * directly.
     */
    private PageDes pageDes;

    /**
     * Passed to loadShareInfo so the loaded share bean comes back to this object's onShare.
     */
    private ShareDialog.OnShareGameListener shareListener;
    /**
     * Full setup used by the share and export flows; it wires the helper, page descriptor and
     * share listener as well as the context and callback.
     */
    public GameItemMenu(Context context, DownloadHelper helper, PageDes pageDes, AppInfoCallback callback) {
        this.context = context;
        this.listener = callback;
        this.homeHelper = helper;
        this.pageDes = pageDes;
        this.shareListener = GameItemMenu.this;
    }

    /**
     * Minimal setup. homeHelper, pageDes and shareListener stay null, so this instance can only
     * run actions that avoid them unless setPageDes is called later.
     */
    public GameItemMenu(Context context, AppInfoCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setActionListener(AdapterHelper.ActionListener adapter) {
        this.adapter = adapter;
    }

    /**
     * Opens the detail page with source tag "other", then reports a content exposure for the
     * long-press popup area on pageDes.firstPage.
     */
    void openAppDetail(GaltenorAppInfo info) {
        AppDetailActivity.start(context, info.appPackageName, "other");

        BiEventContent content = new BiEventContent();
        content.current_page = pageDes.firstPage;
        content.expose_banner_area = BiLabels.StorePageLabels.launchLongPressPopup;
        content.game_packagename = info.appPackageName;
        BiUploadHelper.getInstance().reportContent(content);

    }

    /**
     * Builds a new dialog on each call and replaces the stored one. shareCallback receives the
     * chosen media code and message.
     */
    void showShareDialog(GaltenorAppInfo info) {
        shareDialog = new ShareDialog(context, info.getAppPackageName(), info.getAppName());
        shareDialog.buildView();
        shareDialog.setShareListener(shareCallback);
        shareDialog.showDialog();
    }

    /**
     * Reinstalls the game from its stored record on a statistic worker. The loading controller is
     * closed on the main thread on every exit, including the early one taken when no record
     * exists.
     */
    void reinstallGame(GaltenorAppInfo info) {
        final String packageName = info.appPackageName;
        final LoadingController controller = new LoadingController(context);
        controller.showToast(context.getString(R.string.reinstalling_game));
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                // Re-reads the record by package name so that the install uses the repository's
                // current data rather than the menu's copy.
                final GaltenorAppInfo currentInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                if (currentInfo == null) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.onSuccess();
                        }
                    });
                    return;
                }
                // The host app's version code, taken before the install; on success it is stored
                // as whenInstalledOpVc on the record.
                int vc = GameUtil.getApkVersionCode(context);
                String path = currentInfo.path;
                String splitPath = null;
                boolean isRealPath = true;
                // With an empty path nothing is resolved: install6 gets that path, a null split
                // path and isRealPath true.
                if (!StringUtils.isEmpty(path)) {
                    // For a split-APK directory, splitPath keeps the directory and path points at
                    // its base APK. For example "/d/pkg" becomes splitPath "/d/pkg" and path
                    // "/d/pkg/base.apk".
                    if (PathUtil.isSplitApkPath(context, path)) {
                        splitPath = path;
                        path = splitPath + File.separator + "base.apk";
                    }
                    // A path that does not contain the host package name is treated as a system
                    // install, and the source APK is taken from the native PackageInfo. If that
                    // lookup yields nothing, the original path is kept.
                    isRealPath = path.contains(context.getPackageName());
                    if (!isRealPath) {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            path = packageInfo.applicationInfo.sourceDir;
                        }
                    }
                }
                Response2 response2 = PlatSdk.getInstance().install6(context, splitPath, path, isRealPath, 0, false);
                // Only a non-null response with a positive resultCode counts as success; zero, a
                // negative code or null all take the failure branch.
                boolean result = response2 != null && response2.resultCode > 0;
                if (result) {
                    // The extra record is read before the app update because its language support
                    // value decides below whether game attributes are re-checked.
                    AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(packageName);
                    currentInfo.whenInstalledOpVc = vc;
                    AppRepository.getInstance(context).updateApp(currentInfo);
                    LogUtil2.d("Launcher", "reInstall click : " + currentInfo.getAppName() + "-> SUCCESS ");

                    // Removing both auto-language flags and resetting the language counters lets
                    // the automatic language handling start over for the reinstalled copy.
                    SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "sp_total_info");
                    prefs.remove("sp_key_pkg_language_cancel_auto_set_" + packageName);
                    prefs.remove("sp_key_pkg_language_has_auto_set_" + packageName);
                    LanguageChangeRepository.getInstance(context).resetTimes(packageName);
                    // The attribute re-check runs only when getSupportChangeLanguage returns
                    // exactly 2; an absent extra record skips it.
                    if (bean != null && bean.getSupportChangeLanguage() == 2) {
                        GameAttributesHelper.getInstance().checkGameAttrs2(context, currentInfo.getAppPackageName());
                    }
                    ToastUtil.showToast(context, context.getString(R.string.reinstall_game_success));
                    // Each outcome reports a toast-type dialog-show event whose fixed name matches
                    // that outcome.
                    BiEventDialogShow show = new BiEventDialogShow();
                    show.dialog_type = "toast";
                    show.toast_name = "重装游戏成功";
                    BiUploadHelper.getInstance().reportDialogShow(show);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.reinstall_game_failed));
                    BiEventDialogShow show = new BiEventDialogShow();
                    show.dialog_type = "toast";
                    show.toast_name = "重装游戏失败，请在本机安装游戏后，再进行重装~";
                    BiUploadHelper.getInstance().reportDialogShow(show);
                }
                // Posted after either branch so the indicator started above is always closed on
                // the main thread.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Loads the current record on an io worker, then opens the confirmation on the main thread. If
     * the package has no record, nothing is shown.
     */
    void requestClearGameData(GaltenorAppInfo info) {
        final String packageName = info.appPackageName;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final GaltenorAppInfo currentInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentInfo != null) {
                            showClearGameDataDialog2(currentInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the storage-cleaning screen without using the passed app, then reports a click from
     * the long-press dialog.
     */
    void openClearStorage(GaltenorAppInfo info) {
        context.startActivity(new Intent(context, ClearDataActivity.class));
        BiEventClick click = new BiEventClick();
        click.dialog_name = "启动页_长按游戏弹窗";
        click.button_name = "清理存储空间入口";
        BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * Icon types that MenuBuilder.isSupportedIconType accepts only lose their launcher record.
     * Every other entry goes through the uninstall confirmation.
     */
    void removeApp(GaltenorAppInfo info) {
        if (MenuBuilder.isSupportedIconType(info.virtual_DisPlay_Icon_Type)) {
            deleteAppRecord(info);
        } else {
            showUninstallDialog(info);
        }
    }

    /**
     * Runs on an io worker. Icon type 13 takes the package off the deleted-app list. Any other
     * type adds a DeleteAppInfo (name, package, recommend flag) and drops the package from the
     * import white list. Both paths post AppUpdateEvent2 so that subscribers refresh.
     */
    void deleteAppRecord(final GaltenorAppInfo appInfo) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppRepository repository = AppRepository.getInstance(context);
                final String appPackageName = appInfo.appPackageName;

                if (appInfo.virtual_DisPlay_Icon_Type == 13) {
                    repository.removeDeletedApp(appPackageName);
                } else {
                    DeleteAppInfo info = new DeleteAppInfo();
                    info.packageName = appPackageName;
                    info.app_Name = appInfo.appName;
                    info.isRecommendApp = appInfo.isStartUpRecommend;
                    repository.addDeletedApp(info);
                    repository.removeImportWhiteGame(appPackageName);
                }
                RxBus.getInstance().post(new AppUpdateEvent2(appInfo));
            }
        });
    }

    /**
     * Flips the switch in the given menu cell. The resulting check change reaches onCheckedChanged
     * when this object is registered as the button's listener.
     */
    void toggleSwitch(View cellSwitchItem) {
        SwitchButton switchButton = cellSwitchItem.findViewById(R.id.cell_menu_item_switch_btn);
        switchButton.toggle();
    }

    /**
     * Maps the switch to a status for currentApp: checked passes 1 and true, unchecked passes 2
     * and false.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        String pkg = currentApp.appPackageName;
        PipModeHelper.setPipModeStatus(context, pkg, isChecked ? 1 : 2, isChecked);
    }

    /**
     * Non-VIP users get a purchase-page click and a DESKTOP_ICON income step reported; VIP users
     * get a plain click. Both report statistic event 152000 and then run ShortcutStep with the
     * popup, so any further gating is left to that step.
     */
    void addDesktopIcon(GaltenorAppInfo info) {
        if (!UserInfoHelper.getInstance().isVip(context)) {
            BiUploadHelper.getInstance().reportClickWithGame(pageDes.firstPage, "", "启动页_长按游戏弹窗_桌面图标", "进入会员购买页", "启动页_长按游戏弹窗", info.appPackageName, info.datafinder_game_id);
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.DESKTOP_ICON);
        } else {
            reportClick("启动页_长按游戏弹窗_桌面图标", "", info);
        }
        StatisticsManager2.getInstance().reportEvent(context, 152000, 1, "启动页长按应用，点击桌面图标");
        new ShortcutStep(context, info, popupWindow).runStep();
    }

    /**
     * Builds a click event with fixed dialog and page names and the game package as item.
     * button_function is set only when non-empty, so null or "" leaves the event's default.
     */
    private void reportClick(String buttonName, String buttonFunction, GaltenorAppInfo info) {
        BiEventClick click = new BiEventClick();
        click.button_name = buttonName;
        click.dialog_name = "启动页_长按游戏弹窗";
        click.current_page = "启动页";
        click.set__items("game", info.appPackageName);
        click.game_packagename = info.appPackageName;
        if (!TextUtils.isEmpty(buttonFunction)) {
            click.button_function = buttonFunction;
        }
        BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * Casts the context to FragmentActivity to reach its fragment manager, so this action needs an
     * activity context of that type.
     */
    void showDisplayEnhance(String packageName) {
        DisplayEnhanceDialog.showIfAllowed(context, ((FragmentActivity) context).getSupportFragmentManager(), packageName);
    }

    /**
     * Non-VIP users first have the VIP dialog click and EXPORT_APP step reported. Every user then
     * sees the confirmation. Confirm either exports directly or hands off to exportAppAndDismiss;
     * cancel only dismisses.
     */
    void showExportDialog(final GaltenorAppInfo appInfo) {
        if (!UserInfoHelper.getInstance().isVip(context)) {
            BiUploadHelper.getInstance().reportClickWithDialog(
                    pageDes.firstPage, pageDes.secondArea, "主页",
                    "启动页_长按游戏弹窗_导出应用", "去VIP购买弹窗", "启动页_长按游戏弹窗");
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.EXPORT_APP);
        }
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context).setLayoutName("dialog_viptips")
                .setShowClose(false)
                .setShowLeft(true)
                .setMessage(ResourceUtil2.getString(context, "dialog_export_content_tip"))
                .setLeftText(ResourceUtil2.getString(context, "cancel"))
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        dialog.dismiss();
                    }
                }).setRightText(ResourceUtil2.getString(context, "confirm")).setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        // canExport requires, among other things, that the user is not VIP, so VIP
                        // users always take the exportAppAndDismiss branch. There the VIP export
                        // step runs instead.
                        if (canExport(appInfo)) {
                            homeHelper.exportApp(appInfo);
                        } else {
                            // Uses the position and popupWindow fields, so both must be set by the
                            // caller before this dialog can be confirmed.
                            exportAppAndDismiss(position, popupWindow);
                        }
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
        // Both buttons take the theme colour only when a theme is applied; otherwise the layout's
        // default colours stay.
        if (ThemeColors.isThemeApplied(context)) {
            dialog.setRightTextColor(ThemeColors.themeColor);
            dialog.setLeftTextColor(ThemeColors.themeColor);
        }
    }

    /**
     * Delegates to ComplainDialog with the selected app.
     */
    void showLauncherDialog(GaltenorAppInfo info) {
        ComplainDialog.showComplainDialog(context, info);
    }

    /**
     * Opens the community page by the app's communityId.
     */
    void openCommunity(GaltenorAppInfo info) {
        CommunityDetailActivity.start(context, info.communityId);
    }

    /**
     * The passed app is unused; this only signals the adapter that an action finished.
     */
    void refreshAdapter(GaltenorAppInfo info) {
        if (adapter != null) {
            adapter.onComplete();
        }
    }

    /**
     * Confirm copies the install directory and then dismisses; cancel only dismisses. Under an
     * applied theme only the right button is recoloured. The anchor view is not used.
     */
    void showCopyInstallDirDialog(View anchor, final GaltenorAppInfo appInfo) {
        String message = context.getString(R.string.copy_install_dir_notice_text);
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setLayoutName("dialog_simple_dialog")
                .setLeftText(context.getString(R.string.cancel))
                .setRightText(context.getString(R.string.copy_right))
                .setTitle(context.getString(R.string.title))
                .setMessage(message)
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        copyInstallDir(appInfo);
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.build();
        dialog.show();
        if (ThemeColors.isThemeApplied(context)) {
            dialog.setRightTextColor(ThemeColors.themeColor);
        }
    }

    /**
     * Receives the loaded share bean through shareListener. A null or empty bean yields a toast
     * posted to the main thread, which works whatever thread delivers the callback. Otherwise the
     * game is shared to the given media through homeHelper.
     */
    @Override
    public void onShare(final ShareGameBean bean, SocializeMedia platformMedia) {
        if (bean == null || bean.beanIsNull()) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    String message = context.getString(R.string.share_sdk_share_no_info);
                    ToastUtil.showToast(context, message);
                }
            });
            return;
        }
        homeHelper.shareGame(platformMedia, bean);
    }

    /**
     * Translates ShareDialog media codes into a channel and SocializeMedia target. Codes 2 and 4
     * need one messaging package, 8 and 16 need either of two packages, 32 needs a third, and 64
     * needs none. For example, code 16 with neither package installed leaves channelType 0, shows
     * the not-installed toast and returns. An unknown code such as 1 returns silently because
     * resultCode stays -1.
     */
    private ShareDialog.OnShareMediaListener shareCallback = new ShareDialog.OnShareMediaListener() {
        @Override
        public void onShare(int mediaCode, String shareMsg) {
            // The dialog is closed first, so it goes away whether or not a share follows.
            if (shareDialog != null) {
                shareDialog.dismissDialog();
            }
            int resultCode = -1;
            int channelType = 0;
            SocializeMedia media = null;
            if (mediaCode == 2) {
                if (GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
                    channelType = 1;
                    media = SocializeMedia.WEIXIN_MONMENT;
                } else {
                    resultCode = R.string.share_sdk_not_install_wechat;
                }

            } else if (mediaCode == 4) {
                if (GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
                    channelType = 2;
                    media = SocializeMedia.WEIXIN;
                } else {
                    resultCode = R.string.share_sdk_not_install_wechat;
                }

            } else if (mediaCode == 8) {
                if (GSUtil.isPackageInstalled(context, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(context, "com.tencent.tim")) {
                    channelType = 3;
                    media = SocializeMedia.QZONE;
                } else {
                    resultCode = R.string.share_sdk_not_install_qq;
                }

            } else if (mediaCode == 16) {
                if (GSUtil.isPackageInstalled(context, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(context, "com.tencent.tim")) {
                    channelType = 4;
                    media = SocializeMedia.QQ;
                } else {
                    resultCode = R.string.share_sdk_not_install_qq;
                }

            } else if (mediaCode == 32) {
                if (GSUtil.isPackageInstalled(context, "com.sina.weibo")) {
                    channelType = 5;
                    media = SocializeMedia.SINA;
                } else {
                    resultCode = R.string.share_sdk_not_install_wb;
                }

            } else if (mediaCode == 64) {
                channelType = 6;
                media = SocializeMedia.MORESHARE;
            }
            // Only a zero channel (or null media) stops here. channelType is not used beyond this
            // zero check.
            if (channelType == 0 || media == null) {
                if (resultCode != -1) {
                    ToastUtil.showToast(context, context.getString(resultCode));
                }

                return;
            }
            // Requires homeHelper, so this path works only on an instance built with the
            // four-argument constructor.
            homeHelper.loadShareInfo(shareMsg, context, media, shareListener);
        }
    };

    /**
     * Shows the clear-data confirmation. On positive it shows a loading dialog and on an io worker
     * wipes the game's engine state, plugin files, sandbox data and many per-package preference
     * keys. It then refreshes resource info and repairs the download status, and finally, on the
     * main thread, dismisses the loading dialog, shows a toast and calls onAppRemoved. Negative
     * does nothing.
     */
    public void showClearGameDataDialog2(GaltenorAppInfo info) {
        Log.d("Launcher", String.format("showClearGameDataDialog:thread(%s)",
                Thread.currentThread().getName()));
        final String packageName = info.appPackageName;
        int theme = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        final RegionSelectDialog dialog = new RegionSelectDialog(context, theme, "dialog_clear_game_data");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int which, Message msg, int width) {
                final LoadingDialog loading = new LoadingDialog(context);
                loading.showWithMessage(context.getString(R.string.clearing_data));
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        AppRepository repository = AppRepository.getInstance(context);
                        GameLibManager gameLib = GameLibManager.getInstance();
                        // GameLibManager state for the package is reset and every config entry
                        // ("*ALL*") cleared before any files are touched.
                        gameLib.resetGame(0, packageName);
                        gameLib.clearGameConfig(0, packageName, "*ALL*");
                        // Deletes everything in the game's plugin directory except the entries
                        // named "lib" and "PluginInfo", so the plugin binaries and their
                        // descriptor survive the clear.
                        File gamePluginDir = new File(GSUtil.getAppInfoString(context) + "/gameplugins/" + packageName);
                        if (gamePluginDir.exists() && gamePluginDir.isDirectory()) {
                            File[] files = gamePluginDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return !TextUtils.equals(name, "lib") && !TextUtils.equals(name, "PluginInfo");
                                }
                            });

                            for (File file : files) {
                                FileUtil.deleteFile(file);
                            }
                        }
                        //删除App所有数据
                        PlatSdkHelper.clearGameData(context, packageName);
                        // Engine data goes first, then the host-side copy under filesDir, for
                        // example filesDir + "/" + package.
                        PlatSdk.deleteGameData(context, packageName);
                        String pathApp = context.getFilesDir() + File.separator + packageName;
                        FileUtil.deletePath(pathApp);
                        // Here this app's package name is the text replaced. For example,
                        // ".../H/files/g" becomes ".../P/files/g", where H is this app's package
                        // and P is the process package name.
                        String pathSandBox = pathApp.replaceAll(context.getPackageName(), ArchCompatManager.getInstance(context).getProcessPackageName());
                        // The rewritten sandbox path and the process package name are passed to
                        // the assistant so that it deletes its own copy of the files.
                        PlatSdkHelper.deleteFileFromAssistant(context, 0, packageName, pathSandBox, ArchCompatManager.getInstance(context).getProcessPackageName());
                        String pathSandBoxAddress = pathSandBox.replaceAll(packageName, ArchCompatManager.getInstance(context).getProcessPackageName());

                        // Takes the package out of the CPU-not-supported do-not-show set so the
                        // prompt can appear again. The set is written back only when removal
                        // actually changed it, and an empty set skips both steps.
                        SharedPrefsHelper pref = SharedPrefsHelper.open(context, "sp_config");
                        Set<String> set = pref.getStringSet("sp_key_game_acc_cpu_not_support_not_show_again", new HashSet<String>());

                        if (!set.isEmpty()) {
                            if (set.remove(info.appPackageName)) {
                                pref.putStringSet2("sp_key_game_acc_cpu_not_support_not_show_again", set);
                            }
                        }

                        // Per-package keys are built by suffixing the package name. For example
                        // "sp_key_pip_mode_status_%s" with "a.b" becomes
                        // "sp_key_pip_mode_status_a.b".
                        SharedPrefsHelper.open(context, "sp_hand_set_dns").remove(packageName);
                        SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_invalid_splits_apk_never_show_" + packageName);
                        SharedPrefsHelper.open(context, "initial_floating_ball_msg").remove("sp_key_flow_ball_pkg_language_notice_show" + packageName);
                        SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_pkg_language_has_auto_set_" + packageName);
                        LanguageChangeRepository.getInstance(context).resetTimes(packageName);
                        SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_pkg_language_cancel_auto_set_" + packageName);

                        // The start position is reset to 0 and saved. A package without an extra
                        // record skips this step and the language handling below.
                        AppExtraBean bean = repository.getAppExtra(packageName);
                        if (bean != null) {
                            bean.setStartPos(0);
                            repository.saveAppExtra(bean);
                        }
                        SharedPrefsHelper.open(context, "sp_pip_mode_setting").remove(String.format("sp_key_pip_mode_status_%s", packageName));
                        // Any positive language support clears the GameLib config with a null map.
                        // Exactly 2 also re-runs the game attribute check.
                        if (bean != null && bean.getSupportChangeLanguage() > 0) {
                            gameLib.setGameConfig(0, packageName, (Map) null);
                            if (bean.getSupportChangeLanguage() == 2) {
                                GameAttributesHelper.getInstance().checkGameAttrs2(context, packageName);
                            }
                        }
                        // The page-translation source and target languages are overwritten with
                        // empty strings rather than removed.
                        SharedPrefsHelper.open(context, "sp_page_trans").putString3(String.format("sp_key_page_trans_game_from_language_%s",
                                packageName), "");
                        SharedPrefsHelper.open(context, "sp_page_trans").putString3(String.format("sp_key_page_trans_game_to_language_%s",
                                packageName), "");
                        repository.resetAppStartCount(packageName);
                        SharedPrefsHelper.open(context, "sp_total_info").remove(String.format("sp_key_res_unzip_state_%s",
                                packageName));
                        SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_show_count_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_next_show_time_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_have_submit_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_game_played_time_%s",
                                packageName));
                        SharedPrefsHelper.open(context, "sp_ignore_update_version_for_ag").remove(packageName);
                        SharedPrefsHelper.open(context, "sp_start_count").remove(packageName);
                        // clear empties the whole display-enhance store, so every game loses
                        // those settings, not only this one.
                        SharedPrefsHelper.open(context, "display_enhance_config").clear();
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_game_resource_config_vc_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_game_resource_config_md5_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_res_ver_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_ignore_local_res_ver_%s", packageName));

                        // games_info_config is keyed by the APK path, so this entry is skipped
                        // when the record has no path.
                        String gamePath = info.getPath();
                        if (gamePath != null) {
                            SharedPrefsHelper.open(context, "games_info_config").remove(gamePath);
                        }
                        SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_special_pkg_run_type_%s", packageName));
                        SharedPrefsHelper.open(context, "sp_config").remove("sp_game_lag_cache");
                        // Any exception in the cache delete or resource refresh is logged and
                        // swallowed, so the status repair and the main-thread finish below still
                        // run.
                        try {
                            DownloadDatabase.getInstance(context).delete(GameResources.buildCacheKey(info));
                            // Only code 1 with a resource size above 0 re-serialises the resource
                            // info with the shared Gson and stores it on a freshly read record.
                            ResponseData resp = GameResources.fetchResourcesInfo(context, packageName);
                            boolean exist = resp != null && resp.code == 1;
                            if (exist) {
                                ResourcesDownloadInfo resInfo = (ResourcesDownloadInfo) resp.data;
                                if (resInfo != null && resInfo.size > 0) {
                                    GaltenorAppInfo appInfoNew = repository.getAppByPackage(packageName);
                                    LogUtil2.i("Launcher", "showClearGameDataDialog appInfoNew : " + appInfoNew);
                                    appInfoNew.resourcesDownload = ApiManager2.getGson().toJson(resInfo);
                                    LogUtil2.i("Launcher", "showClearGameDataDialog resourcesDownload : " + appInfoNew.resourcesDownload);
                                    repository.updateApp(appInfoNew);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Launcher", "faild in showClearGameDataDialog : " + e.getMessage());
                        }

                        // Uses the record captured when the dialog opened. An unfinished download
                        // whose package PlatSdk can still resolve is reset on a fresh record: game
                        // type "5" gets status 8, every other type gets status 1.
                        if (info.isDownloadUnfinished()
                                && PlatSdk.getInstance().getPackageInfo(context, info.getAppPackageName(), 0) != null) {
                            Log.e("Launcher", "showClearGameDataDialog() DS_ONGOING/DS_PAUSE reset status info = " + String.valueOf(info));
                            final GaltenorAppInfo appInfoNew = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
                            if (TextUtils.equals(info.getGameType(), "5")) {
                                appInfoNew.setDownloadStatus(8);
                            } else {
                                appInfoNew.setDownloadStatus(1);
                            }
                            AppRepository.getInstance(context).updateApp(appInfoNew);
                        }

                        // Closes the loading dialog and shows the completion toast with the app
                        // name, then notifies the listener on the main thread.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // The toast and the listener run on the main thread, right after
                                // the loading dismiss.
                                String txt = String.format(context.getString(R.string.game_option_clean_data_done), info.getAppName());
                                ToastUtil.showToast(context, txt, 0);
                                if (listener != null) {
                                    listener.onAppRemoved(info);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegative(int which, Message msg, int width) {
            }
        });
        // The dialog was just created, so it is normally not yet showing. The message is filled in
        // after show with the app name.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setMessage(String.format(context.getString(R.string.game_option_clean_data_confirm), info.getAppName()));
        }
    }

    /**
     * 谷歌镜像是否受保护
     */
    public boolean isProtectedPackage(String packageName) {
        // Exact, case-sensitive matches against eight fixed names. A null name matches none of
        // them, because TextUtils.equals handles null.
        return TextUtils.equals(packageName, "com.google.android.play.games")
                || TextUtils.equals(packageName, "com.exce.wv")
                || TextUtils.equals(packageName, "com.mibelor.android.vending")
                || TextUtils.equals(packageName, "com.mibelor.gspace.vip")
                || TextUtils.equals(packageName, "com.mibelor.gspace.google.account")
                || TextUtils.equals(packageName, "com.mibelor.gspace.google.free.account")
                || TextUtils.equals(packageName, "com.mibelor.gspace.google.add.account")
                || TextUtils.equals(packageName, "com.mibelor.gspace.google.card");
    }

    /**
     * 展示卸载游戏弹框
     */
    public void showUninstallDialog(final GaltenorAppInfo appInfo) {
        // A null app returns before any dialog is built. onPositive forwards the dialog's which
        // value as the uninstall type, and uninstallGame runs the background removal only for 8 or
        // 9.
        Log.d("Launcher", String.format("showUnInstallDialog:thread(%s)", Thread.currentThread().getName()));
        if (appInfo == null) {
            return;
        }
        int style = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        final RegionSelectDialog dialog = new RegionSelectDialog(context, style, "uninstall_game");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int which, Message msg, int width) {
                uninstallGame(appInfo, which);
            }

            @Override
            public void onNegative(int which, Message msg, int width) {

            }
        });
        if (!dialog.isShowing()) {
            // An empty Message is attached before showing so the dialog has a result object to
            // fill.
            Message message = new Message();
            dialog.setResultMessage(message);
            dialog.show();
            if (ThemeColors.isThemeApplied(context)) {
                dialog.setPositiveTextColor(ThemeColors.themeColor);
                dialog.setNegativeTextColor(ThemeColors.themeColor);
            }
            String app = ResourceUtil2.getString(context, "app_name");
            final String APP_NAME = appInfo.getAppName();
            String appPackageName = appInfo.getAppPackageName();
            String format;
            // Protected or vending/play-games packages get type 8 and the hide-plugin wording.
            // Everything else gets type 9 and an uninstall warning.
            if (isProtectedPackage(appPackageName) || PluginUtil.isVendingOrPlayGames(appPackageName)) {
                dialog.setType(8);
                format = StringUtils.format2(ResourceUtil2.getString(context, "dialog_hide_plugin_content"),
                        new String[]{APP_NAME});
                LogUtil2.d("Launcher", "showUnInstallDialog:" + format);
                dialog.setMessage(format);
            } else {
                dialog.setType(9);
                boolean isConpliancePlatform = SwitchConfig.getInstance(context).isDeleteImportEnabled();
                boolean isUndownLoad = TextUtils.equals(appInfo.getGameType(), "7");
                // The compliance switch wins over game type. With the switch off and game type
                // "7", the message uses "undownload_warning"; with the switch off and any other
                // type, it uses "uninstall_warning". The app name (or "" when empty) and the host
                // app name are the two format arguments.
                String rsid = isConpliancePlatform ? "compliance_delete_notice_text" : isUndownLoad ? "undownload_warning" : "uninstall_warning";
                format = StringUtils.format2(ResourceUtil2.getString(context, rsid), new String[]{StringUtils.isEmpty(APP_NAME) ? "" : APP_NAME, app});
                LogUtil2.d("Launcher", "showUnInstallDialog:" + format);
                dialog.setMessage(format);

            }
        }
    }

    /**
     * 卸载游戏
     */
    public void uninstallGame(final GaltenorAppInfo appInfo, final int type) {
        // Shows a loading dialog and starts background cleanup of the same per-package preference
        // keys and data that the clear-data flow removes. It skips the plugin directory, the
        // resource refresh and the status repair. The rest of the method then runs immediately on
        // the calling thread, without waiting for that worker.
        if (appInfo != null) {
            final LoadingDialog loading = new LoadingDialog(context);
            loading.showWithMessage(context.getString(R.string.uninstalling_app));
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // The native VPN started flag is reset before any data is removed.
                    GSUtil.setNativeVpnUnableStarted(context, appInfo.getAppPackageName(), false);
                    SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_invalid_splits_apk_never_show_" + appInfo.getAppPackageName());
                    SharedPrefsHelper.open(context, "initial_floating_ball_msg").remove("sp_key_flow_ball_pkg_language_notice_show" + appInfo.getAppPackageName());
                    SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_pkg_language_has_auto_set_" + appInfo.getAppPackageName());
                    LanguageChangeRepository.getInstance(context).resetTimes(appInfo.getAppPackageName());
                    SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_pkg_language_cancel_auto_set_" + appInfo.getAppPackageName());
                    PlatSdk.deleteGameData(context, appInfo.getAppPackageName());
                    String pathApp = context.getFilesDir() + File.separator + appInfo.getAppPackageName();
                    FileUtil.deletePath(pathApp);
                    String pathSandBox = pathApp.replaceAll(context.getPackageName(), ArchCompatManager.getInstance(context).getProcessPackageName());
                    PlatSdkHelper.deleteFileFromAssistant(context, 0, appInfo.getAppPackageName(), pathSandBox, ArchCompatManager.getInstance(context).getProcessPackageName());
                    String pathSandBoxAddress = pathSandBox.replaceAll(context.getPackageName(), ArchCompatManager.getInstance(context).getProcessPackageName());
                    SharedPrefsHelper pref = SharedPrefsHelper.open(context, "sp_config");
                    // The do-not-show set is read here but edited only after the other keys below;
                    // an empty set is left untouched.
                    Set<String> set = pref.getStringSet("sp_key_game_acc_cpu_not_support_not_show_again", new HashSet<String>());
                    AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(appInfo.appPackageName);
                    SharedPrefsHelper.open(context, "sp_pip_mode_setting").remove(String.format("sp_key_pip_mode_status_%s", appInfo.appPackageName));
                    if (bean != null) {
                        bean.setStartPos(0);
                        AppRepository.getInstance(context).saveAppExtra(bean);
                    }
                    SharedPrefsHelper.open(context, "sp_page_trans").putString3(String.format("sp_key_page_trans_game_from_language_%s",
                            appInfo.appPackageName), "");
                    SharedPrefsHelper.open(context, "sp_page_trans").putString3(String.format("sp_key_page_trans_game_to_language_%s",
                            appInfo.appPackageName), "");
                    AppRepository.getInstance(context).resetAppStartCount(appInfo.appPackageName);
                    SharedPrefsHelper.open(context, "sp_total_info").remove(String.format("sp_key_res_unzip_state_%s",
                            appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_show_count_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_next_show_time_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_mainland_game_match").remove(String.format("sp_key_game_match_have_submit_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_game_played_time_%s", appInfo.appPackageName));

                    if (!set.isEmpty()) {
                        if (set.remove(appInfo.appPackageName)) {
                            pref.putStringSet2("sp_key_game_acc_cpu_not_support_not_show_again", set);
                        }
                    }

                    SharedPrefsHelper.open(context, "sp_ignore_update_version_for_ag").remove(appInfo.appPackageName);
                    SharedPrefsHelper.open(context, "sp_start_count").remove(appInfo.appPackageName);
                    SharedPrefsHelper.open(context, "display_enhance_config").clear();
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_game_resource_config_vc_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_game_resource_config_md5_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_local_res_ver_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_ignore_local_res_ver_%s", appInfo.appPackageName));

                    String gamePath = appInfo.getPath();
                    if (gamePath != null) {
                        SharedPrefsHelper.open(context, "games_info_config").remove(gamePath);
                    }
                    SharedPrefsHelper.open(context, "sp_config").remove(String.format("sp_key_special_pkg_run_type_%s", appInfo.appPackageName));
                    SharedPrefsHelper.open(context, "sp_config").remove("sp_game_lag_cache");
                    DownloadDatabase.getInstance(context).delete(GameResources.buildCacheKey(appInfo));
                    // The dismiss is posted before the last steps, so the DNS key removal, the
                    // update event and the uninstall broadcast can still be running after the
                    // dialog disappears.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loading != null) {
                                loading.dismiss();
                            }
                        }
                    });
                    SharedPrefsHelper.open(context, "sp_hand_set_dns").remove(appInfo.appPackageName);
                    RxBus.getInstance().post(new AppUpdateEvent2(appInfo));
                    GameInstallOrUninstallHandler.Companion.sendUninstallBroadcast(context, appInfo.getAppPackageName());
                }
            });
            // Runs on the calling thread at once, alongside the background cleanup.
            UnlimitedCountPrivilege.removeDownload(appInfo.getAppPackageName());
            //移除本地数据库
            if (appInfo.getTogp() == 1) {
                AppRepository.getInstance(context).removeApp(appInfo.getAppPackageName());
                return;
            }
        }
        // Only types 8 and 9, as set by showUninstallDialog, report the uninstall and start
        // uninstallAppInBackground. Entries with download source "defaultGame" also report event
        // 41000.
        if (type == 8 || type == 9) {
            StatisticsManager2.getInstance().reportUninstall(context, appInfo.getAppPackageName());
            if (TextUtils.equals(appInfo.downloadSource, "defaultGame")) {
                StatisticsManager2.getInstance().reportEvent(context, 41000, 4, "点击删除");
            }
            uninstallAppInBackground(context, appInfo);
        }
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        // For packages whose attribute is disabled, tips are marked as not allowed.
        if (!gameTypeHelper.isAttributeEnabled(context, appInfo.getAppPackageName())) {
            gameTypeHelper.setTipsAllowed(appInfo.getAppPackageName(), context, false);
        }

        // The give_tips flag is set to true for the package. lastLaunch is blanked only when it
        // names this package, so another game's last launch stays.
        SharedPrefsHelper pref = SharedPrefsHelper.open(context, "last_app_and_count");
        pref.putBoolean2(appInfo.getAppPackageName() + ".give_tips", true);
        if (pref.getString("lastLaunch", "").equals(appInfo.getAppPackageName())) {
            pref.putString3("lastLaunch", "");

        }

        // Also drops the package from the ignore list and the imported package list kept by
        // GSUtil.
        com.galtenor.kxqp.bitmap.bean.ResponseData.removeIgnoreByPkg(context, appInfo.getAppPackageName());
        GSUtil.removeImportedWxPkg(context, appInfo.appPackageName);
    }

    /**
     * On an io worker: stops the foreground download, drops the main type, records the deletion
     * and tries to hide the game. A false result removes APK copies, OBB files and notifications
     * according to game type, then toasts. A true result sends only the local download-state
     * broadcast. Both paths then clear the no-prompt update entry and the install notification,
     * and remove the package from the fix set.
     */
    public void uninstallAppInBackground(final Context context, final GaltenorAppInfo appInfo) {
        Log.d("Launcher", String.format("uninstallApp:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (appInfo == null) {
                    return;
                }
                DownService.stopForegroundExternal(context, appInfo.appPackageName);
                Log.d("Launcher", "uninstallApp iconByPosition: " + -1);
                String packageName = appInfo.getAppPackageName();
                GameTypeHelper.getInstance().removeMainType(packageName, context);

                DeleteAppInfo deleteApp = new DeleteAppInfo();
                deleteApp.packageName = appInfo.getAppPackageName();
                deleteApp.app_Name = appInfo.getAppName();
                AppRepository.getInstance(context).addDeletedApp(deleteApp);
                boolean res = GSUtil.showOrHideGame(context, packageName, false);

                // showOrHideGame returning false is the branch that removes files; true only sends
                // the download-state broadcast.
                if (!res) {
                    if (listener != null) {
                        listener.onAppUpdated(appInfo);
                    }
                    // Game type "7" is also removed from VersionManager's app list before its APKs
                    // at the stored path and at the alternate parent path are deleted.
                    if (TextUtils.equals(appInfo.getGameType(), "7")) {
                        VersionManager.getInstance().setContext(context).removeFromAppList(packageName);
                        String path = appInfo.getPath();
                        PlatSdk.getInstance().onPackageInstalled(path, packageName, GameItemMenu.this.context);
                        PathUtil.deleteApk(context, packageName, path);
                        String pathNew = PathUtil.getAnotherApkParentPath(context, packageName, path);
                        PathUtil.deleteApk(context, packageName, pathNew);
                        // Extra copies are deleted only for a path under /data/app that does not
                        // contain the host package. For example "/data/app/x-1/base.apk"
                        // qualifies, while a path inside the host's own directory does not.
                        if (path != null && path.contains("/data/app")
                                && !path.contains(context.getPackageName())) {
                            String pathInner = PathUtil.getOldCurrentApkPath(context, packageName);
                            String pathNew2 = PathUtil.getCurrentApkParentPath(context, packageName);
                            Log.d("Launcher", "uninstallApp GAME_TYPE_TOURIST pathInner: " + pathInner + ", pathNew = " + pathNew2);
                            PathUtil.deleteApk(context, packageName, pathInner);
                            PathUtil.deleteApk(context, packageName, pathNew2);
                        }
                        GSUtil.deleteObbFiles(GameItemMenu.this.context, appInfo);
                        ToastUtil.showToast(GameItemMenu.this.context, String.format(ResourceUtil2.getString(GameItemMenu.this.context,
                                "uninstall_tip"), appInfo.getAppName()));

                    } else {
                        // Game type "6" skips this whole branch, so it gets no APK removal,
                        // broadcast or toast here.
                        if (!TextUtils.equals(appInfo.getGameType(), "6")) {
                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The notification id is the game id parsed as an int; it is cancelled
                            // only when a manager exists and the id is non-null.
                            if (mNotificationManager != null && appInfo.getGameId() != null) {
                                mNotificationManager.cancel(Integer.parseInt(appInfo.getGameId()));
                            }
                            String path = appInfo.getPath();
                            PlatSdk.getInstance().onPackageInstalled(path, packageName, GameItemMenu.this.context);
                            String pathNew = PathUtil.getAnotherApkParentPath(context, packageName, path);
                            PathUtil.deleteApk(context, packageName, pathNew);
                            if (path != null && path.contains("/data/app")
                                    && !path.contains(context.getPackageName())) {
                                String pathInner = PathUtil.getOldCurrentApkPath(context, packageName);
                                String pathNew2 = PathUtil.getCurrentApkParentPath(context, packageName);
                                Log.d("Launcher", "uninstallApp pathInner: " + pathInner + ", pathNew = " + pathNew2);
                                PathUtil.deleteApk(context, packageName, pathInner);
                                PathUtil.deleteApk(context, packageName, pathNew2);
                            }
                            // Sent as a global broadcast with the package in "pkg", unlike
                            // sendDownloadStateBroadcast, which stays in-process.
                            Intent stateIntent = new Intent("pre_add_game_uninstalled");
                            stateIntent.putExtra("pkg", packageName);
                            GameItemMenu.this.context.sendBroadcast(stateIntent);
                            GSUtil.deleteObbFiles(GameItemMenu.this.context, appInfo);
                            ToastUtil.showToast(GameItemMenu.this.context, String.format(ResourceUtil2.getString(GameItemMenu.this.context,
                                    "uninstall_tip"), appInfo.getAppName()));
                        }
                    }
                } else {
                    sendDownloadStateBroadcast(GameItemMenu.this.context, appInfo);
                }
                // Removes the package from the stored no-prompt update JSON, which is saved again
                // only when it held the key.
                JSONObject data = com.galtenor.kxqp.bitmap.bean.ResponseData.getUpdateNoPropData(context);
                if (data != null && data.opt(appInfo.getAppPackageName()) != null) {
                    data.remove(appInfo.getAppPackageName());
                    com.galtenor.kxqp.bitmap.bean.ResponseData.saveUpdateNoPropData(context, data);
                }
                NotificationHelper.getInstance().cancelInstallNotification(GameItemMenu.this.context, appInfo);

                // Two fixed package names additionally trigger GSUtil.killGp.
                if (TextUtils.equals(packageName, "com.riotgames.league.wildrift")
                        || TextUtils.equals(packageName, "com.riotgames.league.wildrifttw")) {
                    GSUtil.killGp(context);
                }
                ArchUpdateCompatFixer.removeFixGameSet(context, packageName, 1);
            }
        });
    }

    /**
     * All six conditions must hold. The network check runs first, so offline devices get false
     * without currentApp being read. The exportability check runs without a notice. A VIP user
     * always gets false.
     */
    private boolean canExport(GaltenorAppInfo info) {
        return NetworkStateUtils.isNetworkConnected(context)
                && homeHelper != null
                && !isTogpGame(position)
                && !isVipRestricted(position, false)
                && FlowManager.isVipOfferShown()
                && !UserInfoHelper.getInstance().isVip(context);
    }

    /**
     * Togp games only close the popup. Packages that cannot be exported return with the notice
     * shown and the popup left open. Otherwise, if the VIP offer has been shown or the user is
     * VIP, the export step runs and the popup closes. Anyone else gets an info dialog whose two
     * buttons both just dismiss it.
     */
    public void exportAppAndDismiss(int position, PopupWindow popupWindow) {
        if (isTogpGame(position)) {//togps游戏也不支持导出
            popupWindow.dismiss();
            return;
        }
        if (isVipRestricted(position, true)) {
            return;
        }
        if (FlowManager.isVipOfferShown() || UserInfoHelper.getInstance().isVip(context)) {
            showVipDialog(getCurrentApp(position));
            popupWindow.dismiss();
        } else {
            // The tip string is formatted with the count 1.
            String format = String.format(ResourceUtil2.getString(context, "flow_k_import_func_tips"), 1);
            DialogUtil2.createConfirmDialog(context, format, true, "取消", "知道了", new DialogUtil2.ConfirmCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Returns the currentApp field; the position argument is not used.
     */
    private GaltenorAppInfo getCurrentApp(int position) {
        return currentApp;
    }

    /**
     * True only when the togp value equals 1.
     */
    private boolean isTogpGame(int position) {
        GaltenorAppInfo data = currentApp;
        return data.getTogp() == 1;
    }

    /**
     * Inverts SplitInstallManager's exportability result. showNotice is passed through: canExport
     * checks silently, while exportAppAndDismiss lets the notice show.
     */
    private boolean isVipRestricted(int position, boolean showNotice) {
        boolean checkResult = SplitInstallManager.checkExportableWithNotice(currentApp.getAppName(), currentApp.getPath(), currentApp.getAppPackageName(), context, showNotice);
        return !checkResult;
    }

    /**
     * Runs ExportAppStep for the given app with no preset VIP content.
     */
    public void showVipDialog(GaltenorAppInfo info) {
        ExportAppStep step = new ExportAppStep(context, info);
        step.runStep();
    }

    /**
     * Same step as showVipDialog, but preloaded with the given VIP content before it runs.
     */
    public void showVipContent(GaltenorAppInfo app, OpenVipContentBean bean) {
        ExportAppStep step = new ExportAppStep(context, app);
        step.setOpenVipContent(bean);
        step.runStep();
    }

    /**
     * 发送本地下载状态广播
     */
    public static void sendDownloadStateBroadcast(Context context, GaltenorAppInfo app) {
        // Action is the host package plus ".download.notify.state", with index -1, state 0 and
        // error count 0 for the package. LocalBroadcastManager keeps it inside this process.
        // copyInstallDir sends the same action with state 1.
        Intent stateIntent = new Intent(context.getPackageName() + ".download.notify.state");
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("index", -1);
        resultBundle.putInt("state", 0);
        resultBundle.putInt("errorCount", 0);
        resultBundle.putString("pkg", app.getAppPackageName());
        stateIntent.putExtra("bundle", resultBundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);

    }

    /**
     * On an io worker, turns the entry into a type "7" game with download status 1 and broadcasts
     * state 1. It then asks SmtServService to install the package from its installed split-APK
     * path with copy_native_file set. A failure to start the service is caught and logged.
     */
    public void copyInstallDir(GaltenorAppInfo appInfo) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The original type is captured before it is overwritten, so the service receives
                // the pre-copy type. For example type "3" is sent as installType 3 while the
                // record now says "7".
                final int gameType = Integer.parseInt(appInfo.getGameType());
                appInfo.setGameType("7");
                appInfo.setDownloadStatus(1);
                VersionManager.markAsGame(context, appInfo);
                VersionManager.updateDownloadStatus(context, appInfo, 1);

                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + ".download.notify.state");
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("index", -1);
                resultBundle.putInt("state", 1);
                resultBundle.putInt("errorCount", 0);
                resultBundle.putString("pkg", appInfo.getAppPackageName());
                intent.putExtra("bundle", resultBundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Intent intent2 = new Intent("com.galtenor.kxqp.action.installDownApps");
                intent2.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                Bundle bundle = new Bundle();
                bundle.putString("pkg", appInfo.getAppPackageName());
                bundle.putString("apkPath", GameUtil.getIntance().getInstalledSplitApkPath(appInfo.getAppPackageName()));
                bundle.putInt("installType", gameType);
                bundle.putBoolean("copy_native_file", true);
                bundle.putInt("sourceType", 0);
                intent2.putExtra("bundle", bundle);
                try {
                    // startService can throw, for instance when background service starts are
                    // refused. The catch logs it, and the record changes above stay in place.
                    context.startService(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Launcher", "copy dir fail:" + e);
                }
            }
        });
    }

    /**
     * Opens the language change screen for the app's package.
     */
    public void openLanguageChange(GaltenorAppInfo mAppInfo) {
        LanguageChangeActivity.launch(context, mAppInfo.appPackageName);
    }

    /**
     * Lets callers of the short constructor supply the page descriptor that the reporting paths
     * read.
     */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }
}
