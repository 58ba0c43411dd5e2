/*
 * Builds the settings screen from one inflated layout, tags each tappable row with an integer, and
 * routes taps through singleClick. singleClick toggles and saves switches to shared preferences or
 * a cache, opens other screens or web pages, starts sharing, or begins an update check. The update
 * check runs in steps: singleClick shows a loading dialog and asks the presenter, the presenter
 * answers through onNewVersionResult, and that passes the bundle to a main-looper Handler. The
 * Handler compares versions and may open an update dialog whose confirm button registers a
 * download-complete receiver and starts the download. The same activity also serves a display-only
 * view when started with the displayView extra set to true.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.SmtCntService;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MessageDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.receiver.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.aboutus.AboutActivity;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.ApkUpdateUtils;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.CacheHelper;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.FunctionSwitch;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.IconStore;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.view.other.SwitchButton;
import com.galtenor.kxqp.sdk.StatisticsGS;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingActivity extends GSBaseActivity implements ShareDialog.OnShareMediaListener, ShareContract.ShareCallback {

    /**
     * Read from the displayView intent extra in initOther; when the display setting is enabled it
     * decides which of the two layout sections, and which title, initId shows.
     */
    private boolean displayViewOnly;
    private TextView newAppVersionView;
    /**
     * Created each time an update is confirmed and kept so the previous one can be unregistered
     * from both the system and the local broadcast manager before a new one is registered, and
     * again in onDestroy.
     */
    private ApkDownloadCompleteReceiver downloadCompleteReceiver;

    private SwitchButton flowSwitch;
    private SwitchButton notificationSwitch;
    private SwitchButton googlePlaySwitch;
    private SwitchButton googlePlayGameSwitch;
    private SwitchButton dataFlowDownloadSwitch;
    private SwitchButton basicFunctionsSwitch;
    private SwitchButton pipModeSwitch;
    /**
     * Created lazily by toggleUpdateDialog and dismissed in onNewVersionResult when the version
     * check answers.
     */
    private LoadingDialog updateDialog;
    /**
     * Created on the first install-state value 1 and reused afterwards; value 2 dismisses it.
     */
    private LoadingDialog installingDialog;
    private ShareDialog shareDialog;
    private TextView versionTextView;
    /**
     * Root view stored by getLayout; every lookup in initId searches inside it, so it must be set
     * before initId runs.
     */
    private View contentView;
    private SettingViewModel viewModel;
    /**
     * Kept as a field because the version handler may hide it on a restricted build in a
     * restricted channel, long after initId has finished.
     */
    private View thanksButton;

    /**
     * Bound to the main looper, so its toast and dialog work runs on the UI thread whichever
     * thread delivers a result. what 0 means there was no network result, 1 carries a version
     * bundle, and 2 means the share info was empty.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, ResourceUtil2.getString(mContext, "net_unusable"), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The bundle is rewrapped in a new Message with what 10 because
                    // showUpdateDialog uses 10 to choose the update layout and request code, and
                    // onPositive starts a download only for request code 10.
                    Bundle bundle = (Bundle) msg.obj;
                    Message message = new Message();
                    message.what = 10;
                    message.obj = bundle;

                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    // The new-version marker is hidden first and this handler never shows it
                    // again; onResume sets it from ApkVersionInfo the next time the screen
                    // resumes.
                    setNewVersionVisibility(View.GONE);
                    if (!TextUtils.isEmpty(serverVersionCode)) {
                        int localVersion = ApkVersionInfo.getInstance(mContext).getVersionCode();// 本地版本

                        // A server code that fails to parse leaves 0, and the comparison below
                        // then runs with 0; only a printed stack trace marks the failure.
                        int serVersionCode = 0;
                        try {
                            serVersionCode = Integer.parseInt(serverVersionCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Boolean bNewVersion = ApkVersionInfo.getInstance(mContext).isLarger(localVersion, serVersionCode);
                        // Both values are written before the restricted-build override below, so
                        // the stored isNewVersion flag keeps the raw comparison result even when
                        // the dialog is suppressed.
                        SharedPrefsHelper.getInstance(mContext, "download_sp").putString("versionCode_read", serverVersionCode);
                        SharedPrefsHelper.getInstance(mContext, "download_sp").putBoolean("isNewVersion", bNewVersion.booleanValue());
                        // On a restricted build in a restricted channel the update is treated as
                        // absent and the thanks row is hidden, so the user sees only the
                        // up-to-date toast.
                        if (DeviceUtil.isRestrictedBuild() && DeviceUtil.isRestrictedChannel(mContext)) {
                            bNewVersion = false;
                            thanksButton.setVisibility(View.GONE);
                        }
                        if (bNewVersion) {
                            showUpdateDialog(message);
                            // 通知其他页面有新版本
                            Intent versionIntent = new Intent();
                            // Sent with action HaveNewVersion and from set to about, so receivers
                            // elsewhere in the app can learn that an update exists.
                            versionIntent.setAction("HaveNewVersion");
                            versionIntent.putExtra("msg", "msg");
                            versionIntent.putExtra("from", "about");
                            mContext.sendBroadcast(versionIntent);
                        } else {
                            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "now_is_new_version"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A missing or empty serverVersionCode is handled the same way as no newer
                        // version.
                        Toast.makeText(mContext, ResourceUtil2.getString(mContext, "now_is_new_version"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // makeToast takes a string resource name, like the other toasts here that go
                    // through ResourceUtil2.
                    makeToast("share_sdk_share_no_info", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        // Delegates to createPresenter, so mPresenter is a SettingPresenter built with the
        // activity context; every ShareContract.SharePresenter cast in this class relies on that.
        return createPresenter();
    }

    @Override
    protected void initOther() {
        super.initOther();

        if (getIntent() != null) {
            // Stays false when the extra is absent; case 22 of singleClick relaunches this
            // activity with the extra set to true.
            displayViewOnly = getIntent().getBooleanExtra("displayView", false);
        }

        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
        // The observer is tied to this activity's lifecycle. State values other than 1 and 2 fall
        // through the switch and are ignored.
        viewModel.getInstallState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                updateInstallingState((Integer) o);
            }

            /**
             * @param integer 1 like is installing
             *                2 like installed
             */
            public void updateInstallingState(Integer integer) {
                // Logs the thread name along with the state, which shows which thread the view
                // model delivers updates on.
                LogUtil2.d("SettingActivity", String.format("SettingActivity/onChanged:thread(%s) state(%s)",
                        Thread.currentThread().getName(), integer));
                switch (integer) {
                    case 1:
                        // Created once and reused, so a repeated value 1 only shows the same
                        // dialog again with the installing message.
                        if (installingDialog == null) {
                            installingDialog = new LoadingDialog(SettingActivity.this);
                        }
                        installingDialog.showWithMessage(mContext.getString(R.string.gms_installing_now));
                        break;
                    case 2:
                        if (installingDialog != null) {
                            installingDialog.dismiss();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void initId() {
        // Each findViewByNameAndSetTag call stores an integer tag on its row, and singleClick
        // switches on exactly these tags, so a new row needs a unique tag and a matching case.
        ViewFinder finder = ViewFinder.getInstance(mContext);
        //更新提示
        newAppVersionView = (TextView) finder.findViewByName("new_app_version", contentView);
        versionTextView = (TextView) finder.findViewByName("tv_new_version", contentView);

        View flowPanel = finder.findViewByNameAndSetTag(contentView, "flow_switch", 0);
        flowSwitch = (SwitchButton) finder.findViewByName("flow_switch_btn", contentView);

        View googlePlaySwitchView = finder.findViewByNameAndSetTag(contentView, "google_play_switch", 12);
        googlePlaySwitch = (SwitchButton) finder.findViewByName("google_play_switch_btn", contentView);

        View googlePlayGameSwitchView = finder.findViewByNameAndSetTag(contentView, "google_play_game_switch", 13);
        googlePlayGameSwitch = (SwitchButton) finder.findViewByName("google_play_game_switch_btn", contentView);

        View expenseSwitch = finder.findViewByNameAndSetTag(contentView, "expense_switch", 10);
        View downloadAssistance = finder.findViewByNameAndSetTag(contentView, "download_assistance", 9);
        View customizationService = finder.findViewByNameAndSetTag(contentView, "customization_service", 14);
        View permissionPart = finder.findViewByNameAndSetTag(contentView, "permission", 15);
        View statementPri = finder.findViewByNameAndSetTag(contentView, "statement_pri", 16);
        View statementPriSummary = finder.findViewByNameAndSetTag(contentView, "statement_pri_summary", 23);
        View statement = finder.findViewByNameAndSetTag(contentView, "statement", 17);
        View infoCollectList = finder.findViewByNameAndSetTag(contentView, "personal_info_list", 19);
        View infoDownloadList = finder.findViewByNameAndSetTag(contentView, "personal_info_download", 21);
        View thirdSdkList = finder.findViewByNameAndSetTag(contentView, "third_part_sdk_list", 18);
        View permissionList = finder.findViewByNameAndSetTag(contentView, "permission_list", 20);

        View aboutUs = finder.findViewByNameAndSetTag(contentView, "about_us", 2);
        thanksButton = finder.findViewByNameAndSetTag(contentView, "btn_thanks_like", 101);

        View markScore = finder.findViewByNameAndSetTag(contentView, "go_score", 3);
        View pipNode = finder.findViewByNameAndSetTag(contentView, "pip_rl", 24);
        pipModeSwitch = (SwitchButton) finder.findViewByName("switch_btn_pip_mode", contentView);
        // Defaults to true when the key has never been written, so the picture-in-picture master
        // switch starts on.
        boolean isPipAllOpen = SharedPrefsHelper.getInstance(mContext, "sp_pip_mode_setting").getBoolean("sp_pip_mode_setting_all_switch", true);
        pipModeSwitch.setChecked(isPipAllOpen);
        View reBackOpinion = finder.findViewByNameAndSetTag(contentView, "opinion_reback", 1);
        // The score row is always hidden here, so case 3 runs only if something makes the row
        // visible again.
        if (markScore != null) {
            markScore.setVisibility(View.GONE);
        }
        View recommendToFriends = finder.findViewByNameAndSetTag(contentView, "recommend_to_friends", 4);
        // Either flag on its own is enough to hide the recommend row.
        if (MainFragment.hideRecommend) {
            recommendToFriends.setVisibility(View.GONE);
        }
        if (FunctionSwitch.Holder.get().isWxShareHidden()) {
            recommendToFriends.setVisibility(View.GONE);
        }
        View checkUpgrade = finder.findViewByNameAndSetTag(contentView, "check_update", 5);
        View back = finder.findViewByNameAndSetTag(contentView, "back", 6);
        View funFunctionsSwitcher = finder.findViewByNameAndSetTag(contentView, "basic_switcher", 7);
        basicFunctionsSwitch = contentView.findViewById(R.id.basic_functions_switch_btn);


        // 前台服务通知开关
        View notificationSwitchPanel = finder.findViewByNameAndSetTag(contentView, "notification_switch", 8);
        View notificationSwitchBtn = finder.findViewByName("notification_btn", contentView);
        // notificationSwitch stays null if the view is missing or is another type; case 8 and
        // loadFlowSwitchState both check for null before using it.
        if (notificationSwitchBtn != null && notificationSwitchBtn instanceof SwitchButton) {
            notificationSwitch = (SwitchButton) notificationSwitchBtn;
        }
        if (notificationSwitchPanel != null) {
            notificationSwitchPanel.setOnClickListener(this);
        }

        // The expense row shows only when it is supported, enabled and outside a restricted
        // channel; a restricted build in a restricted channel hides it again further down.
        if (FlowFormatter.isExpenseSupported() && FlowFormatter.isExpenseEnabled() && !DeviceUtil.isRestrictedChannel(getContext())) {
            expenseSwitch.setVisibility(View.VISIBLE);
        } else {
            expenseSwitch.setVisibility(View.GONE);
        }

        //数据流量下载提醒
        View dataFlowDownloadNode = finder.findViewByNameAndSetTag(contentView, "data_flow_download_switch", 11);
        dataFlowDownloadNode.setOnClickListener(this);
        dataFlowDownloadSwitch = (SwitchButton) finder.findViewByName("data_flow_download_switch_btn", contentView);
        // Defaults to true when the key is absent, so the data-flow download reminder starts on.
        boolean isDataFlowDownload = SharedPrefsHelper.getInstance(mContext, "sp_total_info").getBoolean("sp_key_data_flow_download_notice", true);
        dataFlowDownloadSwitch.setChecked(isDataFlowDownload);

        expenseSwitch.setOnClickListener(this);
        flowPanel.setOnClickListener(this);

        // When the feature is off, both Google Play rows are hidden and get no click listener, so
        // tags 12 and 13 never reach singleClick.
        if (GSUtil.isGooglePlaySwitchEnabled(mContext)) {
            // Both default to false, so the two switches start unchecked until the user turns them
            // on.
            boolean gpOpen = SharedPrefsHelper.getInstance(mContext, "sp_total_info").getBoolean("show_gp_switch", false);
            boolean gpGameOpen = SharedPrefsHelper.getInstance(mContext, "sp_total_info").getBoolean("show_gp_game_switch", false);
            googlePlaySwitchView.setVisibility(View.VISIBLE);
            googlePlayGameSwitchView.setVisibility(View.VISIBLE);

            googlePlaySwitchView.setOnClickListener(this);
            googlePlayGameSwitchView.setOnClickListener(this);
            googlePlaySwitch.setChecked(gpOpen);
            googlePlayGameSwitch.setChecked(gpGameOpen);
        } else {
            googlePlaySwitchView.setVisibility(View.GONE);
            googlePlayGameSwitchView.setVisibility(View.GONE);
        }

        // Must run after flowSwitch and notificationSwitch are assigned above, because the
        // main-thread half of the load writes into them.
        loadFlowSwitchState();

        downloadAssistance.setOnClickListener(this);
        customizationService.setOnClickListener(this);
        permissionPart.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        thanksButton.setOnClickListener(this);
        markScore.setOnClickListener(this);
        recommendToFriends.setOnClickListener(this);
        checkUpgrade.setOnClickListener(this);
        back.setOnClickListener(this);
        statementPri.setOnClickListener(this);
        statementPriSummary.setOnClickListener(this);
        statement.setOnClickListener(this);
        infoCollectList.setOnClickListener(this);
        infoDownloadList.setOnClickListener(this);
        thirdSdkList.setOnClickListener(this);
        permissionList.setOnClickListener(this);
        pipNode.setOnClickListener(this);
        SharedPrefsHelper.getInstance(mContext, "switcher").getString("switcher", "false");
        // The basic-functions row is hidden whenever it exists, yet its switch still mirrors the
        // value stored by IconStore, so case 7 toggles from the right state.
        if (funFunctionsSwitcher != null) {
            funFunctionsSwitcher.setVisibility(View.GONE);
            funFunctionsSwitcher.setOnClickListener(this);
            basicFunctionsSwitch.setChecked(IconStore.isFunctionAreaHidden(mContext));
        }

        // A restricted build in a restricted channel hides the expense, flow, notification,
        // basic-function, download-assistant, score and recommend rows.
        if (DeviceUtil.isRestrictedBuild() && DeviceUtil.isRestrictedChannel(mContext)) {
            expenseSwitch.setVisibility(View.GONE);
            flowPanel.setVisibility(View.GONE);
            if (notificationSwitchPanel != null) {
                notificationSwitchPanel.setVisibility(View.GONE);
            }
            if (funFunctionsSwitcher != null) {
                funFunctionsSwitcher.setVisibility(View.GONE);
            }
            downloadAssistance.setVisibility(View.GONE);
            markScore.setVisibility(View.GONE);
            recommendToFriends.setVisibility(View.GONE);
        }
        // This block runs last for downloadAssistance, so its final visibility depends only on the
        // channel: hidden in a restricted channel, visible otherwise, overriding what the lines
        // above set. Outside a restricted channel the feedback row is hidden instead.
        if (DeviceUtil.isRestrictedChannel(mContext)) {
            downloadAssistance.setVisibility(View.GONE);
        } else {
            downloadAssistance.setVisibility(View.VISIBLE);
            if (reBackOpinion != null) {
                reBackOpinion.setVisibility(View.GONE);
            }
        }

        //是否显示展示设置
        View displayViewLayout = finder.findViewByName("ll_display_view", contentView);
        View settingViewLayout = finder.findViewByName("ll_setting_view", contentView);
        TextView tvTitle = (TextView) finder.findViewByName("tv_title", contentView);

        // When the display setting is off, neither section is changed and the title keeps its
        // layout text.
        if (GSUtil.isDisplaySettingEnabled(mContext)) {
            // Example: started from case 22 with displayView true, the display section is visible,
            // the settings section is gone and the title uses the display_view string.
            displayViewLayout.setVisibility(displayViewOnly ? View.VISIBLE : View.GONE);
            settingViewLayout.setVisibility(displayViewOnly ? View.GONE : View.VISIBLE);
            tvTitle.setText(ResourceUtil2.getString(mContext, displayViewOnly ? "display_view" : "account_setting"));
        }

        // Looked up by name at run time rather than through R.id; a missing id yields null, which
        // the check below allows for.
        View topSetting = contentView.findViewById(mContext.getResources().getIdentifier("setting_top", "id", getPackageName()));
        if (ThemeColors.isNewStore(mContext)) {
            if (topSetting != null) {
                topSetting.setBackgroundColor(ThemeColors.themeColor);
            }
            tvTitle.setBackgroundColor(ThemeColors.themeColor);
        }
        // The download-assistant row title switches to the 32-bit string, matching the title that
        // case 9 passes on.
        if (ArchCompatManager.getInstance(mContext).is32BitAssistant()) {
            ((TextView) contentView.findViewById(R.id.tv_title_download_assistant_app)).setText(R.string.download_assistance32);
        }
        // This row has its own listener and no tag, so its taps never reach singleClick.
        contentView.findViewById(R.id.rl_reinstall_gsf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click with the analytics tracker before the confirmation dialog is
                // built.
                Tracker.onClick(v);
                new ContainerDialog.Builder()
                        .setTitle(mContext.getString(R.string.title))
                        .setMessage(mContext.getString(R.string.reinstall_some_google_apps_or_not_v2))
                        .setLeftText(mContext.getString(R.string.cancel))
                        .setRightText(mContext.getString(R.string.reinstal))
                        .setLeftAction(new ContainerDialog.ClickCallback() {
                            @Override
                            public void onClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setRightAction(new ContainerDialog.ClickCallback() {
                            @Override
                            public void onClick(DialogFragment dialog) {
                                // The reinstall is started in the view model before the dialog
                                // closes; the cancel action only dismisses.
                                viewModel.reinstallGmsComponents();
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show(getSupportFragmentManager(), "FixGoogleAppDialog");
                // mPageDes.firstPage is read at click time, after initId has assigned it at its
                // end.
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "重新安装谷歌套件");
            }
        });

        View vDisplaySetting = finder.findViewByNameAndSetTag(contentView, "v_display_setting", 22);
        vDisplaySetting.setOnClickListener(this);

        // Assigned last in initId; onResume and every click report read it afterwards.
        mPageDes.firstPage = "设置页面";
    }

    @Override
    protected View getLayout() {
        // The root is stored in contentView before it is returned, and initId depends on that.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_setting, null);
        return contentView;
    }

    public ShareContract.SharePresenter createPresenter() {
        return new SettingPresenter(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The new-version marker is refreshed from stored state on every resume.
            boolean isNewVersion = ApkVersionInfo.getInstance(mContext).hasNewVersion(mContext);
            String currentVersion = "";
            String currentQuickLogin = ApkVersionInfo.getInstance(mContext).getVersionName(false);
            // Since currentVersion is empty at this point, the name from getVersionName(false) is
            // used; it is shown with a V prefix, for example V3.2.1 for name 3.2.1.
            if (TextUtils.isEmpty(currentVersion)) {
                currentVersion = currentQuickLogin;
            }
            if (!TextUtils.isEmpty(currentVersion)) {
                versionTextView.setText("V" + currentVersion);
            }
            if (newAppVersionView != null) {//当需要进行更新时
                newAppVersionView.setVisibility(isNewVersion ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = mPageDes.firstPage;
        BiUploadHelper.getInstance().reportPageOpen(biEventPageOpen);
    }

    @Override
    public void singleClick(View v) {
        Intent intent;
        boolean isOpen;
        int mScore = 0;
        // The tag is stored as an object and parsed back from its string; a view with no tag would
        // throw here, so only views tagged in initId may use this listener.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                // Each toggle reads the current state, flips the switch and saves the new value;
                // this flow switch is saved to the cache rather than to shared preferences.
                isOpen = flowSwitch.isChecked();
                flowSwitch.setChecked(!isOpen);
                saveFlowSwitchState(!isOpen);
                // Turning the switch on reports 1; turning it off reports 2.
                if (!isOpen) {
                    mScore = 1;
                } else {
                    mScore = 2;
                }
                StatisticsGS.getInstance().uploadUserAction(this, 102, mScore, 1);
                break;

            case 2://关于我们
                StatisticsGS.getInstance().uploadUserAction(this, 35);
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition();
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "关于我们");
                break;
            case 3://去评分
                StatisticsGS.getInstance().uploadUserAction(this, 36);
                PackageManager packageManager = getPackageManager();
                Intent inMarket = new Intent(Intent.ACTION_VIEW);
                // The market intent is checked against the package manager first, so when no app
                // can handle it a toast is shown instead of starting an activity that would fail.
                inMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                List<ResolveInfo> infos = packageManager.queryIntentActivities(inMarket, 0);
                if (infos.size() > 0) {
                    startActivity(inMarket);
                    overridePendingTransition();
                } else {
                    Toast.makeText(this, ResourceUtil2.getString(mContext, "no_market"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4://推荐给朋友
                StatisticsGS.getInstance().uploadUserAction(this, 100, 4, getPackageName());
                // A fresh ShareDialog is built on each tap; the field keeps the latest one so
                // onShare and onDestroy can dismiss it.
                shareDialog = new ShareDialog(this);
                shareDialog.setShareListener(this);
                shareDialog.buildView();
                shareDialog.showDialog();
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "推荐给好友");
                break;
            case 5://版本更新
                StatisticsGS.getInstance().uploadUserAction(this, 48);
                // The loading dialog is shown before the request, and onNewVersionResult dismisses
                // it when the presenter answers. A tap while it is already showing would dismiss
                // it instead.
                toggleUpdateDialog();
                ((ShareContract.SharePresenter) mPresenter).checkNewVersion();
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "版本更新");
                break;
            case 6://返回
                finish();
                break;
            case 7://基础功能
                boolean isChecked = basicFunctionsSwitch.isChecked();
                basicFunctionsSwitch.setChecked(!isChecked);
                // Saves the new hidden state, then broadcasts an action prefixed with the package
                // name so other screens can refresh their function area.
                IconStore.saveSwitch(mContext, "HIDE_FUNCTION_AREA", !isChecked);
                Intent refreshIntent = new Intent(mContext.getPackageName() + ".ACTION.REFRESH.FUNCTION.SWITCH");
                mContext.sendBroadcast(refreshIntent);
                break;
            case 8://前台服务通知栏开关
                if (notificationSwitch != null) {
                    isChecked = notificationSwitch.isChecked();
                    notificationSwitch.setChecked(!isChecked);
                    // The preference is written on every API level, but the two services are told
                    // only on Android 7.0 (API 24) and later.
                    SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean(".foreground.service.switcher", !isChecked);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Both services get the same action, with the new state in the open extra.
                        intent = new Intent(".aciont.stop.foreground.notification");
                        intent.setClass(mContext, SmtServService.class);
                        intent.putExtra("open", !isChecked);
                        mContext.startService(intent);
                        intent = new Intent(".aciont.stop.foreground.notification");
                        intent.setClass(mContext, SmtCntService.class);
                        intent.putExtra("open", !isChecked);
                        mContext.startService(intent);
                    }
                }
                break;
            case 9:
                intent = new Intent();
                // page 1 selects the page shown inside CommonActivity; the title follows the same
                // 32-bit check that initId uses.
                intent.putExtra("page", 1);
                int title = R.string.download_assistance;
                if (ArchCompatManager.getInstance(mContext).is32BitAssistant()) {
                    title = R.string.download_assistance32;
                }
                intent.putExtra("title", mContext.getString(title));
                intent.setComponent(new ComponentName(mContext, CommonActivity.class));
                mContext.startActivity(intent);
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "32位GameBox辅包下载");
                break;
            case 10://开通流量信息
                intent = new Intent(mContext, ExpenseSwitchActivity.class);
                startActivity(intent);
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "更新管理");
                break;
            case 11://数据流量下载提醒
                isChecked = dataFlowDownloadSwitch.isChecked();
                dataFlowDownloadSwitch.setChecked(!isChecked);
                SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("sp_key_data_flow_download_notice", !isChecked);
                // Reports the same click label as case 10.
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "更新管理");
                break;
            case 12://谷歌引导下载
                isChecked = googlePlaySwitch.isChecked();
                googlePlaySwitch.setChecked(!isChecked);
                SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("show_gp_switch", !isChecked);
                break;
            case 13://谷歌游戏引导登录
                isChecked = googlePlayGameSwitch.isChecked();
                googlePlayGameSwitch.setChecked(!isChecked);
                SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("show_gp_game_switch", !isChecked);
                break;
            case 101:
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", "https://h5.gamebox.example/thanks/");
                startActivity(intent);
                overridePendingTransition();
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "特别鸣谢");
                break;
            case 14://个性化服务
                startActivity(new Intent(this, CustomizationServiceActivity.class));
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "个性化推荐");
                break;
            case 15://隐私权限设置
                startActivity(new Intent(this, PermissionManagerActivity.class));
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "隐私权限设置");
                break;
            case 16://隐私协议
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "statement_pri"));
                intent.putExtra("url", "https://h5.gamebox.example/privacy-new/complete/");
                startActivity(intent);
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "隐私协议");
                break;
            case 17://使用协议
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "statement_user"));
                intent.putExtra("url", "https://h5.gamebox.example/html/agreement/index.html");
                startActivity(intent);
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "用户服务协议");
                break;
            case 18://第三方sdk列表
                WebNoVideoActivity.startActivity(mContext, "https://cdn.gamebox.example/webhtml/sdk/index.html");
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "第三方SDK列表");
                break;
            case 19://个人信息收集清单
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "personal_info_list"));
                intent.putExtra("url", "https://h5.gamebox.example/privacy-new/multi-privacy/in-collection/");
                startActivity(intent);
                break;
            case 20://应用权限列表
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "permission_list"));
                intent.putExtra("url", "https://h5.gamebox.example/privacy-new/multi-privacy/permission/");
                startActivity(intent);
                break;
            case 21://个人信息下载
                startActivity(new Intent(mContext, PersonalInfoDownActivity.class));
                break;

            case 22://查看相关
                StatisticsGS.getInstance().uploadUserAction(mContext, 33);
                // Relaunches this same activity with displayView true, so the new instance shows
                // only the display section.
                intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("displayView", true);
                startActivity(intent);
                overridePendingTransition();
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "界面显示");
                break;

            case 23://隐私协议简版
                intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "statement_pri_summary"));
                intent.putExtra("url", "https://h5.gamebox.example/privacy-new/");
                startActivity(intent);
                BiUploadHelper.getInstance().reportClick(mPageDes.firstPage, "隐私协议");
                break;

            case 24://PIP MODE
                // The master switch is flipped and saved first, then each per-game status key is
                // rewritten to match it.
                isChecked = pipModeSwitch.isChecked();
                pipModeSwitch.setChecked(!isChecked);
                SharedPrefsHelper.getInstance(mContext, "sp_pip_mode_setting").putBoolean("sp_pip_mode_setting_all_switch", !isChecked);
                try {
                    // getAll returns the master key as well as the per-game keys; only keys that
                    // start with the status prefix are rewritten.
                    Map<String, ?> map = SharedPrefsHelper.getInstance(mContext, "sp_pip_mode_setting").getAll();
                    if (map != null && map.size() > 0) {
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            Log.i("SettingActivity", "oplogs singleClick: key " + key);
                            if (!TextUtils.isEmpty(key) && key.startsWith("sp_key_pip_mode_status_")) {
                                // 23 is the length of the prefix sp_key_pip_mode_status_, so for
                                // the key sp_key_pip_mode_status_com.a.b the package is com.a.b.
                                String pkg = key.substring(23, key.length());
                                Log.i("SettingActivity", "oplogs game: pkg  " + pkg);
                                GameType game = (GameType) GameTypeHelper.getGameTypesCopy().get(pkg);
                                // A game missing from the copy, or one with a null ext, counts as
                                // 0 and so follows the master switch.
                                int ext = game == null ? 0 : (game.getExt() == null ? 0 : game.getExt());
                                // 带此标记的游戏不跟随总开关
                                if (((ext & 0x8000000) == 0x8000000)) {
                                    continue;
                                }
                                // isChecked is the state before the flip: turning the switch off
                                // writes 2 and turning it on writes 1.
                                int status = isChecked ? 2 : 1;
                                SharedPrefsHelper.getInstance(mContext, "sp_pip_mode_setting")
                                        .putInt(String.format("sp_key_pip_mode_status_%s", pkg), status);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop for the remaining games, but the operation
                    // report below is still sent.
                    e.printStackTrace();
                }
                // The label follows the old state, so a switch that was on reports the turn-off
                // label.
                String modeStrategy = isChecked ? "关闭小窗模式" : "开启小窗模式";
                BiUploadHelper.getInstance().reportOperation(getContext(), "设置页面", null, null, "小窗模式开关", modeStrategy, null);
                break;
        }
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onNewVersionResult(Bundle bundle) {
        // A result that arrives after finish is dropped, so no dialog or toast appears on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // A null bundle means the check failed, and the handler shows the network-unavailable
        // toast.
        if (null == bundle) {// 显示网络连接不可用
            Message m = messageHandler.obtainMessage(0);
            messageHandler.sendMessage(m);
        } else {
            Message m = messageHandler.obtainMessage(1);
            m.obj = bundle;
            messageHandler.sendMessage(m);
        }
    }

    private void toggleUpdateDialog() {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (updateDialog == null) {
            updateDialog = new LoadingDialog(mContext);
        }
        // Works as a toggle: it shows the dialog with the check_update text when hidden and
        // dismisses it when shown.
        if (!updateDialog.isShowing()) {
            String message = ResourceUtil2.getString(mContext, "check_update");
            updateDialog.showWithMessage(message);
        } else {
            updateDialog.dismiss();
        }
    }

    private void showUpdateDialog(Message message) {
        final int what = message.what;
        // Only what 10, as posted by the handler, selects the update layout, shows the title,
        // left-aligns the content and enables the show event below.
        final boolean isUpdate = what == 10;
        final String layoutName = (what == 10) ? "dialog_update" : null;
        final Bundle bundle = (Bundle) message.obj;
        final String version = (String) bundle.get("serverVersionCode");
        MessageDialog dialog = new MessageDialog(mContext, ResourceUtil2.getStyleId(mContext, "theme_dialog_no_title2"), layoutName);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int requestCode, Message data, int which) {
                // requestCode is the what value set on the dialog below, so this branch runs only
                // for the update dialog.
                if (requestCode == 10) {
                    Bundle bundle = (Bundle) data.obj;
                    // A missing apkUrl becomes empty, which registers the receiver but starts no
                    // download. A b64 value of 1 builds the receiver for the assistant package
                    // instead of this app.
                    String url = bundle.getString("apkUrl", "");
                    registerDownloadReceiver(url, bundle.getShort("b64") == 1);
                    //更新
                    StatisticsManager2.getInstance().reportEvent(mContext, 80000, "点击更新GameBox");
                }
            }

            @Override
            public void onNegative(int requestCode, Message data, int which) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (isUpdate) {
                    StatisticsManager2.getInstance().reportEvent(mContext, 79000, "弹出更新GameBox弹框");
                }
            }
        });
        // The request code and message are set before show so the callback receives them back in
        // onPositive.
        if (!dialog.isShowing()) {
            dialog.setRequestCode(what);
            dialog.setRequestMessage(message);
            String info = "";
            if (what == 10) {
                dialog.setShowTitle(true);
                info = bundle.getString("content");
                dialog.setContentLeftAligned(true);
            }
            dialog.show();
            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            // The event name is the server version code followed by a fixed label.
            biEventDialogShow.dialog_name = version + "版本更新弹窗";
            biEventDialogShow.current_page = "设置页面";
            BiEventUploader.getInstance().upload(biEventDialogShow);

            // Content, button style and bundle are applied after show, and cancelling by tapping
            // outside is turned off.
            if (what == 10) {
                if (ThemeColors.isNewStore(mContext)) {
                    dialog.setPositiveBackground(ResourceUtil2.getDrawable(mContext, "update_pos_btn_bg_new_store"));
                    dialog.setPositiveTextDark(false);
                }
                dialog.setContent(info);
                dialog.setContentLeftAligned(true);
                dialog.setCancelableOutside(false);
                dialog.setBundle(bundle);
            }
        }
    }

    private void registerDownloadReceiver(String url, boolean isBind64bitSo) {
        /* register download success broadcast **/
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Chooses the package tag the receiver is built with.
        String actionTag = isBind64bitSo ? ArchCompatManager.getInstance(this).getAssistantPackageName() : getPackageName();
        // The old receiver is removed from both registrations first, so a second confirmation does
        // not leave two receivers listening.
        if (downloadCompleteReceiver != null) {
            unregisterReceiver(downloadCompleteReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadCompleteReceiver);
        }
        downloadCompleteReceiver = new ApkDownloadCompleteReceiver(actionTag);
        // One receiver is registered twice: with the system for download-complete broadcasts, and
        // locally for the package-prefixed notify-state action; both registrations are removed
        // together.
        registerReceiver(downloadCompleteReceiver, filter);
        filter = new IntentFilter(getContext().getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadCompleteReceiver, filter);
        // With an empty url the receiver still stays registered until the next confirmation or
        // onDestroy.
        if (!TextUtils.isEmpty(url)) {
            ApkUpdateUtils.download(mContext, url);
        }
    }

    /**
     * 更新新版本提示的显示状态
     */
    private void setNewVersionVisibility(int visibility) {
        // newAppVersionView is null when the layout has no new_app_version view.
        if (newAppVersionView != null) {
            newAppVersionView.setVisibility(visibility);
        }
    }

    @Override
    public void onShare(int weixin, String url) {
        // The share dialog is closed before the share target is handled.
        if (shareDialog != null) {
            shareDialog.dismissDialog();
        }

        String id = mContext.getPackageName();
        int score = 0;
        // The code picks the media and the statistic score: 4 gives 2, 2 gives 1, 16 gives 4, 8
        // gives 3, 32 gives 5, and 64 gives 6.
        switch (weixin) {
            case 4:
                score = 2;
                if (((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.mm")) {
                    ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.WEIXIN);
                } else {
                    // When the target app is not allowed, score is reset to 0, so no share action
                    // is reported below.
                    score = 0;
                    makeToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                score = 1;
                if (((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.mm")) {
                    ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.WEIXIN_MONMENT);
                } else {
                    score = 0;
                    makeToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 16:
                score = 4;
                // Either of the two packages is enough to allow this share.
                if (((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.mobileqq") || ((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.tim")) {
                    ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.QQ);
                } else {
                    score = 0;
                    makeToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 8:
                score = 3;
                if (((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.mobileqq") || ((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.tencent.tim")) {
                    ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.QZONE);
                } else {
                    score = 0;
                    makeToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 32:
                score = 5;
                if (((ShareContract.SharePresenter) mPresenter).isShareAllowed("com.sina.weibo")) {
                    ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.SINA);
                } else {
                    score = 0;
                    makeToast("share_sdk_not_install_wb", Toast.LENGTH_SHORT);
                }
                break;
            case 64:
                // The generic share has no app check, so it always reports score 6.
                score = 6;
                ((ShareContract.SharePresenter) mPresenter).shareWithMedia(id, mContext, SocializeMedia.MORESHARE);
                break;
        }

        // Codes not listed in the switch leave score at 0, and nothing is shared or reported.
        if (score != 0) {
            StatisticsGS.getInstance().uploadUserAction(mContext, 101, score, id);
        }
    }

    @Override
    public void onShareGameResult(ShareGameBean info, SocializeMedia media) {
        // A null or empty bean ends in the handler's no-info toast instead of a share.
        if (info != null && !info.beanIsNull()) {
            ((ShareContract.SharePresenter) mPresenter).shareGame(media, info);
        } else {
            Message m = messageHandler.obtainMessage(2);
            messageHandler.sendMessage(m);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are removed and the field is cleared to null.
        if (downloadCompleteReceiver != null) {
            unregisterReceiver(downloadCompleteReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
        if (shareDialog != null && shareDialog.isDialogShowing()) {
            shareDialog.dismissDialog();
        }
        // The presenter is released after super.onDestroy, and only when one was created.
        if (mPresenter != null) {
            ((ShareContract.SharePresenter) mPresenter).release();
        }
    }

    private void loadFlowSwitchState() {
        // The cache and preference reads run on an io thread; the results are copied into final
        // locals and applied on the main thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Object flowValue = CacheHelper.get("flowView", mContext, Boolean.class);
                Boolean notificationEnabled = SharedPrefsHelper.getInstance(mContext, "sp_total_info").getBoolean(".foreground.service.switcher", false);
                // A missing cache value counts as on, so the flow switch starts checked.
                Boolean flow = flowValue == null ? Boolean.valueOf(true) : (Boolean) flowValue;

                final boolean flowChecked = flow;
                final boolean notificationOn = notificationEnabled;

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is already finishing when the main-thread task runs, the
                        // switches are left untouched.
                        if (isFinishing()) {
                            return;
                        }
                        if (flowSwitch != null) {
                            flowSwitch.setChecked(flowChecked);
                        }

                        if (notificationSwitch != null) {
                            notificationSwitch.setChecked(notificationOn);
                        }
                    }
                });
            }
        });
    }

    private void saveFlowSwitchState(Boolean switchOn) {
        // Writes the same flowView key that loadFlowSwitchState reads.
        CacheHelper.put("flowView", switchOn, mContext);
    }

}
