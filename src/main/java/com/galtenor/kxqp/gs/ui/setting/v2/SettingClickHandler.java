/*
 * Turns taps on settings rows into actions. Each tapped view carries a SettingItemBean tag, and
 * onClick uses its id to pick a handler. A handler opens a screen or web page, flips a switch and
 * saves it, or shows a dialog, and most of them then report the click through BiUploadHelper under
 * pageDes.firstPage. Switch rows share toggleSwitchState, which flips the bean's switchChecked and
 * the on-screen SwitchButton together, so the bean holds the state the next tap starts from. The
 * class is also the ShareDialog listener: shareToFriends registers it and onShare turns the chosen
 * channel into a presenter share call, while the host calls dismissUpdateDialog and
 * dismissShareDialog to close the dialogs kept in fields.
 */
package com.galtenor.kxqp.gs.ui.setting.v2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.SmtCntService;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.outvpn.OpRouter;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.launch.DualChannelLauncher;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.aboutus.AboutActivity;
import com.galtenor.kxqp.gs.ui.accelerate.DualChannelHelper;
import com.galtenor.kxqp.gs.ui.accelerate.SwitchDualChannelDialog;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.mine.thanks.ThanksUrls;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.ui.setting.CustomizationServiceActivity;
import com.galtenor.kxqp.gs.ui.setting.ExpenseSwitchActivity;
import com.galtenor.kxqp.gs.ui.setting.PermissionManagerActivity;
import com.galtenor.kxqp.gs.ui.setting.PersonalInfoDownActivity;
import com.galtenor.kxqp.gs.ui.setting.SettingViewModel;
import com.galtenor.kxqp.gs.ui.setting.ShareContract;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingItemBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.user.LoginOutHelper;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.view.other.SwitchButton;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.tencent.qcloud.tuikit.tuicontact.presenter.FriendProfilePresenter;
import com.zero.support.core.AppContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingClickHandler implements View.OnClickListener, ShareDialog.OnShareMediaListener {
    private FragmentActivity activity;
    private SettingViewModel viewModel;
    private ShareContract.SharePresenter presenter;
    private PageDes pageDes;
    /**
     * Created lazily by toggleUpdateDialog and reused on later taps; it is shown while a version
     * check runs and closed through dismissUpdateDialog.
     */
    private LoadingDialog updateDialog;
    private ShareDialog shareDialog;

    /**
     * Only stores references, so dialogs are built on first use; pageDes.firstPage is the page
     * name passed to the click reports.
     */
    public SettingClickHandler(FragmentActivity activity, SettingViewModel viewModel,
                               ShareContract.SharePresenter presenter, PageDes pageDes) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.presenter = presenter;
        this.pageDes = pageDes;
    }

    @Override
    public void onClick(View v) {
        // The tracker is called before the fast-click check, so taps that are dropped below are
        // still recorded.
        Tracker.onClick(v);
        // A tap that ClickGuard.isFastClick reports as too quick ends here, before any screen or
        // dialog is opened.
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        Object tag = v.getTag();
        // instanceof is false for a null tag too, so untagged views are ignored; this is also why
        // the later casts of v.getTag() in the toggle methods see a SettingItemBean.
        if (!(tag instanceof SettingItemBean)) {
            return;
        }
        SettingItemBean item = (SettingItemBean) tag;
        Log.d("SettingClickHandler", "onClick id : " + item.id);
        // Ids come from the SettingItemBean built by SettingRepository, from the JSON config plus
        // the added logout row; an id with no case falls to default and does nothing.
        switch (item.id) {
            case "payment":
                openPayment();
                break;
            case "floatBall":
                toggleFloatBall(v);
                break;
            case "statusbar":
                toggleForegroundService(v);
                break;
            case "dataFlow":
                updateDataFlowSwitch(v);
                break;
            case "auxiliaryPackage":
                openAuxiliaryPackage();
                break;
            case "reInstallPlugin":
                reinstallPlugin();
                break;
            case "dualChannel":
                toggleDualChannel(v);
                break;
            case "pipMode":
                togglePipMode(v);
                break;
            case "interfaceDisplay":
                openInterfaceDisplay();
                break;
            case "uploadLog":
                uploadLog();
                break;
            case "personInfoDownload":
                openPersonInfoDownload();
                break;
            case "personsialized":
                openPersonalized();
                break;
            case "privacySetting":
                openPrivacySetting();
                break;
            case "privacyAuthority":
                openPrivacyAuthority();
                break;
            case "privacyProtocol":
                openPrivacyProtocol();
                break;
            case "userServiceProtocol":
                openUserServiceProtocol();
                break;
            case "personInfoCollection":
                openPersonInfoCollection();
                break;
            case "thirdSharedInfo":
                openThirdSharedInfo();
                break;
            case "deviceCallList":
                openDeviceCallList();
                break;
            case "recommendToFriends":
                shareToFriends();
                break;
            case "specialThanks":
                openSpecialThanks();
                break;
            case "aboutUs":
                openAbout();
                break;
            case "versionUpgrade":
                checkVersionUpgrade();
                break;
            case "logout":
                LoginOutHelper.showLoginOutDialog(activity, pageDes.firstPage);
                break;
            default:
                break;
        }
    }

    /**
     * If toggleSwitchState returns null (no tag or no switch found), nothing is saved or reported.
     * Otherwise the new state goes to sp_total_info, where SettingRepository reads it back with
     * default true.
     */
    private void updateDataFlowSwitch(View v) {
        Boolean log = toggleSwitchState(v);
        if (log == null) {
            return;
        }
        SharedPrefsHelper.open(activity, "sp_total_info").putBoolean2("sp_key_data_flow_download_notice", log);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "更新管理");
    }

    /**
     * Saves the statusbar switch under the key SettingRepository reads with default false, then
     * tells two services about the new state.
     */
    private void toggleForegroundService(View v) {
        Boolean log = toggleSwitchState(v);
        if (log == null) {
            return;
        }
        SharedPrefsHelper.open(activity, "sp_total_info").putBoolean2(".foreground.service.switcher", log);
        // Below Android N (API 24) only the preference is saved and neither service is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // Both services receive the same action with the new state in the "open" extra; each one
        // decides for itself how to react.
        Intent intent = new Intent(".aciont.stop.foreground.notification");
        intent.setClass(activity, SmtServService.class);
        intent.putExtra("open", log);
        activity.startService(intent);

        intent = new Intent(".aciont.stop.foreground.notification");
        intent.setClass(activity, SmtCntService.class);
        intent.putExtra("open", log);
        activity.startService(intent);
    }

    private void toggleFloatBall(View v) {
        Boolean log = toggleSwitchState(v);
        if (log == null) {
            return;
        }
        // Stored in sp_config under the key that filterItems reads, with default true, when the
        // list is rebuilt.
        saveFloatBallSwitch(log);
    }

    private void openPayment() {
        activity.startActivity(new Intent(activity, ExpenseSwitchActivity.class));
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "更新管理");
    }

    private void openAbout() {
        Intent aboutActivity = new Intent(activity, AboutActivity.class);
        activity.startActivity(aboutActivity);
        // The same slide-in and slide-out pair is used for the other screens opened with an
        // animation here.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "关于我们");
    }

    private void checkVersionUpgrade() {
        // If the loading dialog is already showing, this call closes it instead, but the version
        // check below still runs.
        toggleUpdateDialog();
        //版本更新
        presenter.checkNewVersion();
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "版本更新");
    }

    /**
     * A new ShareDialog is created on every tap. The field keeps only the latest one, which
     * onShare and dismissShareDialog close.
     */
    private void shareToFriends() {
        shareDialog = new ShareDialog(activity);
        // Registering this handler makes the chosen channel come back through onShare.
        shareDialog.setShareListener(this);
        shareDialog.buildView();
        shareDialog.showDialog();
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "推荐给好友");
    }

    private void openSpecialThanks() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        // Only the "url" extra is passed here, unlike the other web pages, which also pass a
        // "title".
        intent.putExtra("url", ThanksUrls.thanksUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "特别鸣谢");
    }

    private void openDeviceCallList() {
        // CommonWebViewActivity takes the page title and address as the "title" and "url" extras;
        // the policy and list pages below follow the same pattern.
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.permission_list));
        intent.putExtra("url", ServerUrls.PERMISSION_LIST_URL);
        activity.startActivity(intent);
    }

    private void openPersonInfoCollection() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.personal_info_list));
        intent.putExtra("url", ServerUrls.PERSONAL_INFO_LIST_URL);
        activity.startActivity(intent);
    }

    private void openThirdSharedInfo() {
        // WebNoVideoActivity.startActivity builds its own Intent from the URL, so no extras are
        // set here.
        WebNoVideoActivity.startActivity(activity, ServerUrls.THIRD_PARTY_SDK_LIST_URL);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "第三方SDK列表");
    }

    private void openPrivacyProtocol() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.statement_pri));
        intent.putExtra("url", ServerUrls.PRIVACY_POLICY_URL);
        activity.startActivity(intent);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "隐私协议");
    }

    private void openUserServiceProtocol() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.statement_user));
        intent.putExtra("url", ServerUrls.USER_AGREEMENT_URL);
        activity.startActivity(intent);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "用户服务协议");
    }

    private void openPrivacyAuthority() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.statement_pri_summary));
        intent.putExtra("url", ServerUrls.PRIVACY_SUMMARY_URL);
        activity.startActivity(intent);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "隐私协议");
    }

    private void openPrivacySetting() {
        activity.startActivity(new Intent(activity, PermissionManagerActivity.class));
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "隐私权限设置");
    }

    private void openPersonalized() {
        activity.startActivity(new Intent(activity, CustomizationServiceActivity.class));
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "个性化推荐");
    }

    private void openPersonInfoDownload() {
        Intent intent = new Intent(activity, PersonalInfoDownActivity.class);
        activity.startActivity(intent);
    }

    private void openInterfaceDisplay() {
        // Navigates by URI through OpRouter instead of an explicit Intent; the displayView=true
        // query goes to the routed setting page.
        OpRouter.create(activity).navigate("ourplay://page.op/setting?displayView=true");
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "界面显示");
    }

    private void uploadLog() {
        Intent intent = new Intent(activity, CommonActivity.class);
        // CommonActivity shows one of several pages chosen by the "page" extra; this row uses 7
        // and openAuxiliaryPackage uses 1.
        intent.putExtra("page", 7);
        intent.putExtra("title", activity.getString(R.string.upload_log));
        activity.startActivity(intent);
    }

    private void reinstallPlugin() {
        // The reinstall runs only from the right button, and the left button just dismisses. The
        // click is reported when the dialog is shown, not when the reinstall is confirmed.
        new ContainerDialog.Builder()
                .setTitle(activity.getString(R.string.title))
                .setMessage(activity.getString(R.string.reinstall_some_google_apps_or_not_v2))
                .setLeftText(activity.getString(R.string.cancel))
                .setRightText(activity.getString(R.string.reinstal))
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment d) {
                        d.dismiss();
                    }
                })
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment d) {
                        // The viewModel call is made before dismiss, while the dialog is still
                        // attached.
                        viewModel.reinstallGmsComponents();
                        d.dismiss();
                    }
                })
                .build()
                .show(activity.getSupportFragmentManager(), "FixGoogleAppDialog");
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "重新安装谷歌套件");
    }

    private void openAuxiliaryPackage() {
        Intent pkgIntent = new Intent();
        pkgIntent.putExtra("page", 1);
        // On 64-bit devices the page title uses download_assistance32, the same key
        // SettingRepository gives the row title, so the row and the opened page match.
        int titleRes = ArchCompatManager.getInstance(activity).is64Bit() ?
                R.string.download_assistance32
                : R.string.download_assistance;
        pkgIntent.putExtra("title", activity.getString(titleRes));
        pkgIntent.setComponent(new ComponentName(activity, CommonActivity.class));
        activity.startActivity(pkgIntent);
        BiUploadHelper.getInstance().reportPageClick(pageDes.firstPage, "32位OurPlay辅包下载");
    }

    private void toggleDualChannel(View v) {
        // A TextView tap opens the dual-channel intro and leaves the switch unchanged.
        if (v instanceof TextView) {
            CommunityWebHelper.openDualChannelIntro(activity);
            return;
        }
        SettingItemBean tag = (SettingItemBean) v.getTag();
        if (tag == null) {
            return;
        }
        SwitchButton switchButton;
        if (v instanceof SwitchButton) {
            switchButton = (SwitchButton) v;
        } else {
            switchButton = v.findViewById(R.id.setting_item_switch_button);
        }
        if (switchButton == null) {
            return;
        }

        // The target state is computed once from the bean and captured by the dialog callback
        // below.
        boolean checked = !tag.switchChecked;
        // Once the default tip has been closed, the switch changes at once: it is saved, the bean
        // and button are updated and proxies are resumed.
        if (DualChannelHelper.isDefaultTipClosed()) {
            DualChannelHelper.setDualChannelSwitch(checked);
            tag.switchChecked = checked;
            switchButton.setChecked(checked);
            resumeProxies(v.getContext());
        } else {
            // In this path the bean and button change only when the callback receives true; a
            // false result leaves the row as it was.
            new SwitchDualChannelDialog(activity)
                    .setCallback(new FriendProfilePresenter.BooleanCallback() {
                        @Override
                        public void onResult(boolean isRunBackground) {
                            if (isRunBackground) {
                                tag.switchChecked = checked;
                                switchButton.setChecked(checked);
                                resumeProxies(v.getContext());
                            }
                        }
                    })
                    .show();
            // Called right after show, so the dialog appears only once and later taps take the
            // direct path above.
            DualChannelHelper.markDefaultTipClosed();
        }
        // The tracked value is the target state, even when the dialog is later declined.
        CommunityTrackHelper.ClickTracker.trackDualChannelToggleClick(activity, checked);
    }

    /**
     * 重新恢复代理
     */
    private static void resumeProxies(final Context context) {
        // Runs on the io pool. For each running process whose processName has a dual-channel entry
        // (queryDualChannel is non-null), ProxyConfigHelper.resumeProxy is called. A null or empty
        // list and null entries are skipped.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = GameLibManager.getInstance().getRunningProcesses(0);
                if (runningAppProcessInfoList == null || runningAppProcessInfoList.isEmpty()) {
                    return;
                }
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfoList.iterator();
                ActivityManager.RunningAppProcessInfo next;
                while (iterator.hasNext()) {
                    next = iterator.next();
                    if (next != null) {
                        if (DualChannelLauncher.queryDualChannel(next.processName) != null) {
                            ProxyConfigHelper.resumeProxy(context, next.processName);
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the global picture-in-picture switch, then pushes the new status to every game that
     * has its own status key in the same preference file.
     */
    private void togglePipMode(View v) {
        Boolean log = toggleSwitchState(v);
        if (log == null) {
            return;
        }
        String operateTips = log ? "开启小窗模式" : "关闭小窗模式";
        BiUploadHelper.getInstance().reportIoClick(
                activity, "设置页面", null, null, "小窗模式开关",
                operateTips,
                null
        );
        SharedPrefsHelper pipSpHelper = SharedPrefsHelper.open(activity, "sp_pip_mode_setting");
        pipSpHelper.putBoolean2("sp_pip_mode_setting_all_switch", log);

        // An exception in the loop below is swallowed and ends the update early; the global switch
        // saved above stays.
        try {
            Map<String, ?> all = pipSpHelper.getAll();
            if (all == null || all.isEmpty()) {
                return;
            }
            Iterator<String> iterator = all.keySet().iterator();
            String key;
            String gamePkg;
            GameType gameType;
            // The on state becomes status 1 and the off state becomes status 2 for every game
            // updated.
            int pipModeStatus = log ? 1 : 2;
            while (iterator.hasNext()) {
                key = iterator.next();
                Log.d("SettingClickHandler", "doPipModeClick key : " + key);
                // The global switch key lives in the same file but lacks this prefix, so it is
                // skipped along with other keys.
                if (TextUtils.isEmpty(key) || !key.startsWith("sp_key_pip_mode_status_")) {
                    continue;
                }

                // 23 is the length of "sp_key_pip_mode_status_", so a key such as
                // "sp_key_pip_mode_status_abc" yields the package "abc".
                gamePkg = key.substring(23);
                Log.d("SettingClickHandler", "doPipModeClick game pkg : " + gamePkg);

                gameType = GameTypeHelper.getGameTypesCopy().get(gamePkg);
                // A game with no GameType or no ext counts as ext 0, so its status is always
                // updated.
                int ext = (gameType == null || gameType.getExt() == null) ? 0 : gameType.getExt();
                int r = ext & (1 << 27);
                // Games with bit 27 set in ext keep their own status. For example, ext 0x08000005
                // is skipped and ext 5 is updated.
                if (r == (1 << 27)) {
                    continue;
                }
                PipModeHelper.setPipModeStatus(activity, gamePkg, pipModeStatus, false);
            }
            // When the switch is turned on, permission is requested for the "lastLaunch" package
            // from last_app_and_count, with an empty default.
            SharedPrefsHelper spHelper = SharedPrefsHelper.open(activity, "last_app_and_count");
            String gamePkgName = spHelper.getString("lastLaunch", "");
            if (pipModeStatus == 1) {
                PipModeHelper.requestPipPermission(activity, gamePkgName);
            }
        } catch (Exception e) {
        }
    }

    private void toggleUpdateDialog() {
        // Nothing is shown or closed while the activity is finishing, since showing a dialog on a
        // closing window can fail.
        if (activity.isFinishing()) {
            return;
        }
        if (updateDialog == null) {
            updateDialog = new LoadingDialog(activity);
        }
        if (!updateDialog.isShowing()) {
            String msg = ResourceUtil2.getString(activity, "check_update");
            updateDialog.showWithMessage(msg);
        } else {
            updateDialog.dismiss();
        }
    }

    /**
     * Public hook for the host to close the loading dialog; it does nothing if the dialog was
     * never created or is not showing, or if the activity is finishing.
     */
    public void dismissUpdateDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onShare(int shareId, String result) {
        if (shareDialog != null) {
            shareDialog.dismissDialog();
        }
        // The app's own package name is passed to every share call.
        String packageName = activity.getPackageName();
        switch (shareId) {
            case 4://微信好友分享
                if (presenter.isShareAllowed("com.tencent.mm")) {
                    presenter.shareWithMedia(packageName, activity, SocializeMedia.WEIXIN);
                } else {
                    showToast(R.string.share_sdk_not_install_wechat);
                }
                break;
            case 2://朋友圈分享
                if (presenter.isShareAllowed("com.tencent.mm")) {
                    presenter.shareWithMedia(packageName, activity, SocializeMedia.WEIXIN_MONMENT);
                } else {
                    showToast(R.string.share_sdk_not_install_wechat);
                }
                break;
            case 16:
                if (presenter.isShareAllowed("com.tencent.mobileqq")
                        || presenter.isShareAllowed("com.tencent.tim")) {
                    presenter.shareWithMedia(packageName, activity, SocializeMedia.QQ);
                } else {
                    showToast(R.string.share_sdk_not_install_qq);
                }
                break;
            case 8:
                if (presenter.isShareAllowed("com.tencent.mobileqq")
                        || presenter.isShareAllowed("com.tencent.tim")) {
                    presenter.shareWithMedia(packageName, activity, SocializeMedia.QZONE);
                } else {
                    showToast(R.string.share_sdk_not_install_qq);
                }
                break;
            case 32:
                if (presenter.isShareAllowed("com.sina.weibo")) {
                    presenter.shareWithMedia(packageName, activity, SocializeMedia.SINA);
                } else {
                    showToast(R.string.share_sdk_not_install_wb);
                }
                break;
            case 64:
                presenter.shareWithMedia(packageName, activity, SocializeMedia.MORESHARE);
                break;
        }
    }

    private void showToast(int msgId) {
        Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes only the most recently created share dialog, and only if it is showing.
     */
    public void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isDialogShowing()) {
            shareDialog.dismissDialog();
        }
    }

    /**
     * Returns null when the view has no tag, or when no SwitchButton is found (neither the view
     * itself nor a child with setting_item_switch_button); callers treat null as "do nothing".
     * Otherwise it returns the new state. Example: switchChecked false becomes true, the button is
     * checked and true is returned.
     */
    private Boolean toggleSwitchState(View v) {
        SettingItemBean tag = (SettingItemBean) v.getTag();

        if (tag == null) {
            return null;
        }
        SwitchButton switchButton;
        if (v instanceof SwitchButton) {
            switchButton = (SwitchButton) v;
        } else {
            switchButton = v.findViewById(R.id.setting_item_switch_button);
        }
        if (switchButton == null) {
            return null;
        }
        // The bean is flipped first, so the next tap starts from the new state even if the button
        // does not redraw.
        boolean checked = tag.switchChecked = !tag.switchChecked;
        switchButton.setChecked(checked);
        return checked;
    }

    private void saveFloatBallSwitch(boolean checked) {
        // Uses the application context and the same file and key that filterItems reads back.
        SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").putBoolean2("sp_key_float_ball_switch", checked);
    }
}
