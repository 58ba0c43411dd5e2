/*
 * Builds the account tab: it finds its views by resource name, gives each clickable entry a
 * numeric tag, and routes clicks through handleClick, which switches on that tag. Entries are
 * shown or hidden by compliance, device, channel and feature switches. Account rows come from
 * AccountPresenter via onAccountsLoaded into accountList and the swipe adapter. An update check
 * runs from presenter.checkUpdate to onNewVersionResult and then to shareHandler, which shows
 * toasts or the update dialog. createView must run before the others, because it sets mContext,
 * presenter and signManager; each receiver is released in the callback that mirrors its
 * registration.
 */
package com.galtenor.kxqp.gs.ui.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MessageDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.UpdateDialog;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.galtenor.kxqp.gs.discover.user.UserActivity;
import com.galtenor.kxqp.gs.newappstore.theme.AppStoreManager;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.receiver.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.gs.record.RecordManagerActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.aboutus.AboutActivity;
import com.galtenor.kxqp.gs.ui.accreceive.FreeAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.ui.googlecard.CardActivity;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.setting.SettingActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.signaction.SignInActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppHelper;
import com.galtenor.kxqp.gs.ui.update.local.LocalAppRepository;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ApkUpdateUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ui.view.GoogleStateDialog;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.swipelistview.AccountAdapter;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.ui.comment.mine.MyCommentActivity;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fragment behind the account tab; it is its own click listener, share listener, presenter view
 * and activity-result host for the account view wrapper.
 */
public class AccountFragment extends LazyLoadFragment implements View.OnClickListener
        , ShareDialog.ShareListener, AccountContract.View2, GoogleAccountViewWrapper.ActivityResultHost {

    private static final String TAG = "AccountFragment";

    /**
     * Root view, taken from ViewRepository's cache when present and otherwise inflated in
     * createView; every lookup by name searches under it.
     */
    private View rootView;
    private View addAccountView;
    private View registerAccountView;
    private View appealAccountView;
    private View googlePayView;
    private View settingAccountView;
    private View officialCommunityView;
    private View freeAccountView;
    private View acknowledgementView;
    private View updateManagerView;
    private View settingView;
    private View commentView;

    /**
     * Download URL from the last successful version check; registerDownloadReceivers uses it to
     * start the download.
     */
    private String apkUrl;
    /**
     * Set from the "b64" short in the version bundle; true only when that value is 1.
     */
    private boolean forceUpdate;
    private String versionName;
    /**
     * Registered both globally and with LocalBroadcastManager, so it must be unregistered from
     * both; onDestroy and registerDownloadReceivers do this.
     */
    ApkDownloadCompleteReceiver downloadCompleteReceiver;

    private CustomListView appListView;
    /**
     * Created once in bindAccountAdapter over accountList, then refreshed in place.
     */
    private AccountAdapter accountAdapter;
    private ShareDialog shareDialog;
    /**
     * Spinner shown while an update check runs; it is dismissed by onNewVersionResult, by a second
     * toggle, or by the delayed message posted in onPause.
     */
    private LoadingDialog checkUpdateDialog;
    private View newAppVersionView;
    /**
     * 退出和进入的动画
     */
    private int exitAnim, enterAnim;
    private ImageView vipIcon;
    private TextView loginNameView;
    private ImageView loginIcon;
    private TextView loginTipsView;
    private View googleAccountSellView;
    private View signView;
    /**
     * Compliance manager from createView. Many show/hide decisions ask its isAllowed(), and
     * signListener is added to it and removed in onDestroyView.
     */
    private ComplianceManager signManager;
    private ImageView notificationIcon;
    private FrameLayout notificationCenterView;
    private View googleCardView;

    private Context mContext;
    private Handler mainHandler;
    private AccountPresenter presenter;
    /**
     * The fragment's own list. onAccountsLoaded copies into it, and the adapter holds the same
     * reference, so clearing it clears what the list shows until notifyDataSetChanged.
     */
    private List<AccountItem> accountList = new ArrayList<>();
    /**
     * The four message codes accountHandler switches on.
     */
    private static final int updateAccountView = 1;
    private static final int showUpdateAccountDialog = 2;
    private static final int notifyAccountListChanged = 3;
    private static final int hideUpdateAccountDialog = 4;
    /**
     * Handler built with the fragment's constructing thread's looper, so UI work posted here runs
     * on that thread.
     */
    private Handler accountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent 200 ms after a successful add-account result. It reloads accounts, clears
                // the pending config saved before the add, and reports the accounts now on the
                // device.
                case updateAccountView:
                    if (presenter != null) presenter.initAccounts();
                    final SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(mContext, "sp_pre_account_config");
                    // Clears the config key so onActivityResult's cancel branch won't apply a
                    // stale config later.
                    spHelper.putString("sp_pre_account_config", "");
                    final List<AccountItem> accountItems = GSUtil.getAccounts();

                    // A null result from GSUtil.getAccounts counts as size 0, so the loop is
                    // skipped and nothing is reported.
                    int size = accountItems != null ? accountItems.size() : 0;
                    StringBuilder accounts = new StringBuilder();

                    // Joins non-empty account names with ";" and no trailing separator. For
                    // example, names "a", "", "b" give "a;b"; items with a null account or empty
                    // name are skipped.
                    boolean isFirst = true;
                    for (int i = 0; i < size; i++) {
                        AccountItem item = accountItems.get(i);
                        if (item.account != null && !TextUtils.isEmpty(item.account.name)) {
                            if (!isFirst) accounts.append(";");
                            else isFirst = false;
                            accounts.append(item.account.name);
                        }
                    }

                    // The toast and both reports happen only when at least one name was collected.
                    if (accounts.length() > 0) {
                        ToastUtil.show(mContext, ResourceUtil2.getString(mContext, "msg_login_google_account"));
                        StatisticsGS.getInstance().uploadUserAction(mContext, 106, 1, accounts.toString());
                        BiUploadHelper.getInstance().reportGoogleAccounts(mContext, accounts.toString());
                    }
                    break;
                case showUpdateAccountDialog:
                    bindAccountAdapter();
                    break;
                case notifyAccountListChanged:
                    if (accountAdapter != null) {
                        accountAdapter.notifyDataSetChanged();
                    }
                    break;
                case hideUpdateAccountDialog:
                    // Dismisses only when showing, so the delayed message from onPause is harmless
                    // when no check is running.
                    if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
                        checkUpdateDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Handles profile edits, logout and VIP updates. Registered on the activity in onViewCreated
     * and unregistered in onDestroyView.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updata_user_info".equals(action)) {
                String name = intent.getStringExtra("user_name");
                String signature = intent.getStringExtra("user_signature");
                String imgUrl = intent.getStringExtra("user_image");
                // -1 is the default when the extra is missing; updateUserInfo treats -1 as no VIP
                // change.
                int vip = intent.getIntExtra("vip", -1);
                updateUserInfo(name, signature, imgUrl, vip);
            } else if ((mContext.getPackageName() + ".user_login_out").equals(intent.getAction())) {
                if (loginIcon != null) {
                    loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
                }
            } else if (TextUtils.equals(action, mContext.getPackageName() + ".action.accounts."
                    + "MARKET_VIP_INFO_UPDATE")) {
                // updateVipView only acts for login type 2, so this broadcast refreshes the tips
                // and icon only for that type.
                updateVipView(getLoginType());
            } else if ((mContext.getPackageName() + ".user_login_out").equals(intent.getAction())) {
                if (loginIcon != null) {
                    loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
                }
            }
        }
    };

    /**
     * Runs when the compliance state changes. It shows the sign entry only when signing is
     * enabled, the state allows it and the stored flag is true, then re-evaluates every switchable
     * entry.
     */
    private ComplianceManager.ConnectionListener signListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onStateChanged() {
            if (GSUtil.isSignEnabled(mContext)
                    && signManager.isAllowed() && signView != null) {
                // The flag defaults to false, so the sign entry stays as it was until that
                // preference is written.
                if (Boolean.valueOf(SharedPrefsHelper.getInstance(mContext, "sp_five_day_sign_info").getBoolean("sp_pre_account_config", false))) {
                    signView.setVisibility(View.VISIBLE);
                }
            }
            updateSwitchableView();
        }
    };

    /**
     * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so it only
     * refreshes the header while the fragment is resumed.
     */
    private BroadcastReceiver diamondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An empty or null action is dropped before the comparisons.
            if (StringUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), mContext.getPackageName() + ".user_diff_line")) {
                updateLoginView(getLoginType());
            } else if ("action.store.cost.diamond".equals(action)) {
                updateLoginView(getLoginType());
            }
        }
    };

    /**
     * Main-thread relay for presenter callbacks: 0 means no network, 1 carries the version bundle
     * in msg.obj, and 2 means the share info was missing.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 无网络，提示消息
                    Toast.makeText(mContext, ResourceUtil2.getString(mContext, "net_unusable"), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 获取最新版本信息成功
                    Bundle bundle = (Bundle) msg.obj;
                    // Missing keys fall back to empty strings, so the update dialog text and the
                    // download are skipped rather than failing on null.
                    versionName = bundle.getString("verName", "");
                    apkUrl = bundle.getString("apkUrl", "");
                    short b64 = bundle.getShort("b64");
                    if (b64 == 1) {
                        forceUpdate = true;
                    } else {
                        forceUpdate = false;
                    }
                    // Read as a String. Integer.parseInt below throws NumberFormatException if the
                    // server sends a non-numeric code.
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    if (!TextUtils.isEmpty(serverVersionCode)) {//如果版本号不为空
                        int localVersionCode = ApkVersionInfo.getInstance(mContext).getVersionCode();
                        Boolean isNewVersion = ApkVersionInfo.getInstance(mContext).isLarger(localVersionCode, Integer.parseInt
                                (serverVersionCode));
                        // Stores the result under "isNewVersion" in "download_sp"; initViews reads
                        // it to show the new-version dot on the next build of the view.
                        SharedPrefsHelper.getInstance(mContext, "download_sp").putBoolean
                                ("isNewVersion", isNewVersion.booleanValue());
                        if (isNewVersion) {
                            // 需要更新
                            float size = bundle.getFloat("size", 0);
                            showUpdateDialog(size);
                            setNewVersionVisible(View.VISIBLE);
                            // Tells other screens that a newer version exists; receivers filter on
                            // the "HaveNewVersion" action.
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "about");
                            mContext.sendBroadcast(intent);
                        } else {
                            // 正常情况提示消息
                            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "now_is_new_version"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty server code is treated as "already latest".
                        Toast.makeText(mContext, ResourceUtil2.getString(mContext, "now_is_new_version"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // 找不到安装应用信息
                    showToast("share_sdk_share_no_info", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Deprecated
    private UpdateDialog updateDialog = null;

    /**
     * Looks up every view by name under rootView and attaches numeric tags that handleClick reads.
     * Only the header, notification, comment, setting, add-account, login-name, card, logout, VIP,
     * record, sign and account-sell views get listeners right away; the rest are wired 500 ms
     * later.
     */
    protected void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(getActivity());
        View opinionView;
        View aboutView;
        View goScoreView;
        View checkUpdateView;
        View logoutView;
        View myVipView;
        View myVipLine;//我的vip,vip下面的线
        View recordView;
        View userPageView;
        View rootTopView;
        View rootStatusView;
        // Tag 19 opens the message center in handleClick.
        notificationCenterView = (FrameLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_notification_center", 19);
        notificationCenterView.setOnClickListener(this);
        notificationIcon = (ImageView) viewFinder.findViewByName("iv_has_notification", rootView);
        appListView = (CustomListView) viewFinder.findViewByName("accountlistview", rootView);
        addAccountView = viewFinder.findViewByNameAndSetTag(rootView, "add_account", 0);
        commentView = viewFinder.findViewByNameAndSetTag(rootView, "layout_comment", 26);
        commentView.setOnClickListener(this);
        // Comments entry is visible only when GSUtil reports comments enabled.
        commentView.setVisibility(GSUtil.isCommentEnabled(mContext) ? View.VISIBLE : View.GONE);
        settingView = viewFinder.findViewByNameAndSetTag(rootView, "setting", 1);
        settingView.setOnClickListener(this);
        addAccountView.setOnClickListener(this);
        loginNameView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "login_name", 15);
        loginNameView.setOnClickListener(this);
        // Found through ViewUtils rather than ViewFinder, and given the default avatar until
        // loadAvatar replaces it.
        loginIcon = (ImageView) ViewUtils.findView("login_icon", rootView);
        loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
        vipIcon = (ImageView) viewFinder.findViewByName("iv_vip", rootView);
        loginTipsView = (TextView) viewFinder.findViewByName("login_tips", rootView);
        View headView = viewFinder.findViewByNameAndSetTag(rootView, "rl_head", 16);
        headView.setOnClickListener(this);
        newAppVersionView = viewFinder.findViewByName("new_app_version", rootView);
        opinionView = viewFinder.findViewByNameAndSetTag(rootView, "opinion_reback", 3);
        aboutView = viewFinder.findViewByNameAndSetTag(rootView, "about_us", 4);
        goScoreView = viewFinder.findViewByNameAndSetTag(rootView, "go_score", 5);
        // The score entry is always hidden here, but it still gets its tag and, later, a listener.
        if (null != goScoreView) {
            goScoreView.setVisibility(View.GONE);
        }
        acknowledgementView = viewFinder.findViewByNameAndSetTag(rootView, "acknowledgement", 8);
        updateManagerView = viewFinder.findViewByNameAndSetTag(rootView, "update_manager", 9);
        checkUpdateView = viewFinder.findViewByNameAndSetTag(rootView, "check_update", 7);
        registerAccountView = viewFinder.findViewByNameAndSetTag(rootView, "register_account", 10);
        appealAccountView = viewFinder.findViewByNameAndSetTag(rootView, "appeal_account", 11);
        googlePayView = viewFinder.findViewByNameAndSetTag(rootView, "google_pay", 22);
        settingAccountView = viewFinder.findViewByNameAndSetTag(rootView, "setting_account", 21);
        officialCommunityView = viewFinder.findViewByNameAndSetTag(rootView, "official_community", 12);
        freeAccountView = viewFinder.findViewByNameAndSetTag(rootView, "free_account", 20);
        googleCardView = viewFinder.findViewByNameAndSetTag(rootView, "google_card", 13);
        googleCardView.setOnClickListener(this);
        logoutView = viewFinder.findViewByNameAndSetTag(rootView, "rl_login_out", 18);
        logoutView.setOnClickListener(this);
        myVipView = viewFinder.findViewByNameAndSetTag(rootView, "my_vip", 23);
        myVipLine = viewFinder.findViewByName("my_vip_line", rootView);
        myVipView.setOnClickListener(this);
        recordView = viewFinder.findViewByNameAndSetTag(rootView, "rl_record", 25);
        recordView.setOnClickListener(this);
        recordView.setVisibility(GSUtil.isRecordEnabled(mContext) ? View.VISIBLE : View.GONE);
        signView = viewFinder.findViewByNameAndSetTag(rootView, "sign_rl", 24);
        if (signView != null) {
            signView.setOnClickListener(this);
        }
        userPageView = viewFinder.findViewByNameAndSetTag(rootView, "tv_user_page", 17);
        googleAccountSellView = viewFinder.findViewByNameAndSetTag(rootView, "g_account_sell", 14);
        googleAccountSellView.setOnClickListener(this);
        // Logout and the user page are shown only when the discover feature is enabled for the
        // activity.
        if (DiscoverHelper.isDiscoverEnabled(getActivity())) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
        if (DiscoverHelper.isDiscoverEnabled(getActivity())) {
            userPageView.setVisibility(View.VISIBLE);
        } else {
            userPageView.setVisibility(View.GONE);
        }
        rootTopView = viewFinder.findViewByName("rl_top_root_view", rootView);
        rootStatusView = viewFinder.findViewByName("rl_top_status_view", rootView);
        // With a theme color enabled, the top bar, header and status area share that color; each
        // one is null-checked because its layout may not contain it.
        if (ThemeColors.isEnabled(mContext)) {
            if (null != rootTopView) {
                rootTopView.setBackgroundColor(ThemeColors.themeColor);
            }
            if (null != headView) {
                headView.setBackgroundColor(ThemeColors.themeColor);
            }
            if (null != rootStatusView) {
                rootStatusView.setBackgroundColor(ThemeColors.themeColor);
            }
        }
        TextView accountView = (TextView) viewFinder.findViewByName("account_name", rootView);
        accountView.setText(getResources().getString(R.string.add_account));
        // Wiring and visibility that depend on compliance and stored flags are deferred by 500 ms
        // on shareHandler, so these views keep their layout defaults until then.
        shareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateGoogleCardStatus();
                updateSwitchableView();
                if (officialCommunityView != null) {
                    officialCommunityView.setOnClickListener(AccountFragment.this);
                }
                if (opinionView != null) {
                    opinionView.setOnClickListener(AccountFragment.this);
                }
                if (aboutView != null) {
                    aboutView.setOnClickListener(AccountFragment.this);
                }
                if (goScoreView != null) {
                    goScoreView.setOnClickListener(AccountFragment.this);
                }
                if (checkUpdateView != null) {
                    checkUpdateView.setOnClickListener(AccountFragment.this);
                }
                if (acknowledgementView != null) {
                    acknowledgementView.setOnClickListener(AccountFragment.this);
                }
                if (updateManagerView != null) {
                    updateManagerView.setOnClickListener(AccountFragment.this);
                }
                if (registerAccountView != null) {
                    registerAccountView.setOnClickListener(AccountFragment.this);
                }
                if (appealAccountView != null) {
                    appealAccountView.setOnClickListener(AccountFragment.this);
                }
                if (settingAccountView != null) {
                    settingAccountView.setOnClickListener(AccountFragment.this);
                }
                if (userPageView != null) {
                    userPageView.setOnClickListener(AccountFragment.this);
                }
                if (googlePayView != null) {
                    googlePayView.setOnClickListener(AccountFragment.this);
                }


                // The VIP entry and its divider appear only when VIP is enabled and compliance
                // allows it.
                if (GSUtil.isVipEnabled(mContext) && signManager.isAllowed()) {
                    myVipLine.setVisibility(View.VISIBLE);
                    myVipView.setVisibility(View.VISIBLE);
                } else {
                    myVipLine.setVisibility(View.GONE);
                    myVipView.setVisibility(View.GONE);
                }
                // When free accounts are disabled, the entry is hidden and never gets a click
                // listener.
                if (GSUtil.isFreeAccountEnabled(mContext)) {
                    freeAccountView.setOnClickListener(AccountFragment.this);
                } else {
                    freeAccountView.setVisibility(View.GONE);
                }
                SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(mContext, "download_sp");
                // Only turns the dot on. onResume and onVisible recompute it from ApkVersionInfo
                // and may hide it again.
                if (spHelper.getBoolean("isNewVersion", false)) {
                    newAppVersionView.setVisibility(View.VISIBLE);
                }

                // This can show the sell entry even after updateSwitchableView hid it in the same
                // run, because it is evaluated afterwards from FlowFormatter alone.
                boolean open = !FlowFormatter.isRestricted();
                googleAccountSellView.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        }, 500);
    }

    /**
     * 根据服务器配置判断显示哪些view
     */
    private void updateSwitchableView() {
        Log.d(TAG, String.format("AccountFragment/updateSwitchableView:thread(%s)", Thread.currentThread
                ().getName()));
        // True only on a restricted build that is also on a restricted channel; with either check
        // false, the community and acknowledgement entries stay visible.
        boolean show = DeviceUtil.isRestrictedBuild()
                && DeviceUtil.isRestrictedChannel(mContext);

        // When compliance disallows or the restricted combination holds, every account-related
        // entry and the settings entry are hidden together.
        if (!signManager.isAllowed() || show
                || !signManager.isAllowed()) {
            addAccountView.setVisibility(View.GONE);
            registerAccountView.setVisibility(View.GONE);
            appealAccountView.setVisibility(View.GONE);
            settingAccountView.setVisibility(View.GONE);
            // The card entry is only ever hidden here. Making it visible is left to
            // updateGoogleCardStatus.
            googleCardView.setVisibility(View.GONE);
            googleAccountSellView.setVisibility(View.GONE);
            googlePayView.setVisibility(View.GONE);
            freeAccountView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
        } else {
            addAccountView.setVisibility(View.VISIBLE);
            // Even when allowed, registration stays hidden if GSUtil says so.
            registerAccountView.setVisibility
                    (GSUtil.isRegisterHidden(mContext) ? View.GONE : View.VISIBLE);
            appealAccountView.setVisibility(View.VISIBLE);
            settingAccountView.setVisibility(View.VISIBLE);
            googleAccountSellView.setVisibility(View.VISIBLE);
            googlePayView.setVisibility(View.VISIBLE);
            freeAccountView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
        }

        if (show) {
            officialCommunityView.setVisibility(View.GONE);
            acknowledgementView.setVisibility(View.GONE);
        } else {
            officialCommunityView.setVisibility(View.VISIBLE);
            acknowledgementView.setVisibility(View.VISIBLE);
        }

        // The update manager depends only on the channel check, not on the build.
        if (DeviceUtil.isRestrictedChannel(mContext)) {
            updateManagerView.setVisibility(View.GONE);
        } else {
            updateManagerView.setVisibility(View.VISIBLE);
        }

        // The notification center follows compliance alone.
        notificationCenterView.setVisibility(!signManager.isAllowed() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from refreshReceiver. It first sets the sell entry from FlowFormatter, then forces it
     * hidden under the same condition updateSwitchableView uses, so the compliance rule wins.
     */
    private void refreshGoogleAccSellView() {
        if (googleAccountSellView != null) {
            boolean open = !FlowFormatter.isRestricted();
            Log.d(TAG, "initId googleAccSellOpen: " + open);
            googleAccountSellView.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        boolean show = DeviceUtil.isRestrictedBuild()
                && DeviceUtil.isRestrictedChannel(mContext);
        if (!signManager.isAllowed() || show
                || !signManager.isAllowed()) {
            if (googleAccountSellView != null) googleAccountSellView.setVisibility(View.GONE);
        }
    }

    /**
     * Layout id is resolved by name at run time, so the layout name must match "fragment_account".
     */
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(getActivity(), "fragment_account");
    }

    public AccountPresenter createPresenter() {
        return new AccountPresenter(this, mContext);
    }

    /**
     * Registers two global receivers. refreshReceiver goes on mContext and userInfoReceiver on the
     * activity, non-exported on API 33 and up. Both are unregistered in onDestroyView, so those
     * two callbacks must stay paired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAccountViewWrapper.getInstance().registerReceiver(getActivity());
        final String packageName = mContext.getPackageName();
        // This action has no dot after the package name. refreshReceiver compares against the same
        // concatenation, so both must change together.
        IntentFilter intentFilter = new IntentFilter(packageName + "refresh_updatedata");
        intentFilter.addAction(packageName + ".refresh.google.acc.sell.ui");
        intentFilter.addAction("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED");
        mContext.registerReceiver(refreshReceiver, intentFilter);
        Log.d(TAG, "run allowShow: " + intentFilter);

        IntentFilter getDiamond = new IntentFilter("updata_user_info");
        getDiamond.addAction(packageName + ".user_login_out");
        getDiamond.addAction(packageName + ".action.accounts." + "MARKET_VIP_INFO_UPDATE");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(userInfoReceiver, getDiamond, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(userInfoReceiver, getDiamond);
        }
    }

    /**
     * Registers the local diamond receiver that onPause releases, makes this fragment the
     * wrapper's result host, and posts a refresh of the version dot, update badge, card entry,
     * avatar and login header.
     */
    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mContext.getPackageName() + ".user_diff_line");
        intentFilter.addAction("action.store.cost.diamond");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(diamondReceiver, intentFilter);
        GoogleAccountViewWrapper.getInstance().setHost(this);
        shareHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable may run after the fragment has detached, in which case it
                // does nothing.
                if (getActivity() == null) {
                    return;
                }
                // A failure while checking the version is printed and skipped, so the card, avatar
                // and login refresh still run.
                try {
                    final boolean hasNew = ApkVersionInfo.getInstance(mContext).hasNewVersion(mContext);
                    if (newAppVersionView != null) {
                        newAppVersionView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
                    }
                    updateUpdateBadge();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateGoogleCardStatus();
                loadAvatar();
                refreshLoginState();
            }
        });
    }

    /**
     * The card entry is visible only when the flow is unrestricted, cards are not blocked, cards
     * are supported, and either no check is needed or the check passed.
     */
    private void updateGoogleCardStatus() {
        if (googleCardView != null) {
            boolean hasCard = !FlowFormatter.isRestricted()
                    && !FlowFormatter.isCardBlocked()
                    && FlowFormatter.isCardSupported()
                    && (!FlowFormatter.needsCardCheck() || FlowFormatter.isCardCheckPassed());
            googleCardView.setVisibility(hasCard ? View.VISIBLE : View.GONE);
            // 卡片总数为0时隐藏
            int total = SharedPrefsHelper.getInstance(mContext, "global_config").getInt("sp_key_google_card_total_count", 0);
            if (total == 0) {
                Log.d("dbg_updateCardStatus1", "updateCardStatus");
                googleCardView.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 更新登陆账号，头像信息
     */
    private void updateUserInfo(String name, String signature, String imgUrl, int vipLevel) {
        if (name != null && !"".equals(name)) {
            loginNameView.setText(name);
            UserInfoHelper.getInstance().setNickname(mContext, name);
        }

        if (vipLevel != -1) {
            updateLoginView(getLoginType());
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            // The URL is written first, so loadAvatar, which reads the same key back, shows the
            // new image.
            final SharedPreferences userPS = mContext.getSharedPreferences("USERINFO",
                    Context.MODE_MULTI_PROCESS);
            UserInfoHelper.getInstance().putString(userPS, SpKeys.AVATAR_URL, imgUrl);
            loadAvatar();
        }
    }

    /**
     * 加载头像，该方法在其他页面通过广播更新头像时也是需要的
     */
    private void loadAvatar() {
        // Uses multi-process mode on API 11 and up so values written by other processes are read
        // fresh.
        final SharedPreferences userPS = mContext.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        final String avatarUrl = UserInfoHelper.getInstance().getString(userPS, SpKeys.AVATAR_URL, "");
        LogUtil.d("dbg_resume_icon", "avatarUrl = " + avatarUrl);
        // With no stored URL, the icon keeps whatever it shows, which is the default avatar after
        // initViews or logout.
        if (avatarUrl != null && !"".equals(avatarUrl)) {
            // Glide crops to fill, then clips to a circle; the default avatar covers both the
            // loading state and a failed load.
            Glide.with(getActivity())
                    .load(avatarUrl)
                    .transform(new CenterCrop(), new CircleCrop())
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .into(loginIcon);
        }
    }

    private void refreshLoginState() {
        updateLoginView(getLoginType());
    }

    /**
     * Maps stored VIP status to a header type. A status of 0 or less gives 1 when logged in and 0
     * otherwise; 4 gives 3; any other positive value, for example 2 or 7, gives 2.
     */
    private int getLoginType() {
        int loginType = UserInfoHelper.getInstance().getVipStatus(mContext);
        if (loginType <= 0) {
            return UserInfoHelper.getInstance().isLogin(mContext) ? 1 : 0;
        }
        if (loginType == 4) {
            return 3;
        }
        return 2;
    }

    /**
     * Rebuilds the name, tips and VIP icon for the type from getLoginType. The selected state of
     * loginIcon is true only for types 2 and 3.
     */
    private void updateLoginView(int loginType) {
        String displayName = UserInfoHelper.getInstance().getDisplayName(mContext);
        Drawable loginVip = ResourceUtil2.getDrawable(mContext, "icon_vip_v2");
        switch (loginType) {
            case 1: {
                loginIcon.setSelected(false);
                loginNameView.setText(displayName);
                ResourceUtil2.setText(mContext, loginTipsView, "me_login_tips");
                vipIcon.setImageDrawable(null);
                break;
            }
            case 2: {
                loginIcon.setSelected(true);
                // Type 2 asks UserInfoStore to sync on every refresh; type 3 syncs only when no
                // user info is stored yet.
                UserInfoStore.syncUser();
                loginNameView.setText(displayName);
                String s1 = ResourceUtil2.getString(mContext, "me_login_tips_vip");
                String state = UserInfoHelper.getInstance().getVipExpireDate(mContext);
                // Tips are the VIP prefix string followed directly by the expiry text.
                loginTipsView.setText(s1 + state);
                vipIcon.setImageDrawable(loginVip);
                break;
            }
            case 3: {
                if (!UserInfoHelper.getInstance().hasUserInfo(mContext)) {
                    UserInfoStore.syncUser();
                }
                loginNameView.setText(displayName);
                // Type 3 still checks isVip, showing either the expiry line with the icon or the
                // expired message with no icon.
                if (UserInfoHelper.getInstance().isVip(mContext)) {
                    String s1 = ResourceUtil2.getString(mContext, "me_login_tips_vip");
                    String state = UserInfoHelper.getInstance().getVipExpireDate(mContext);
                    loginTipsView.setText(s1 + state);
                    vipIcon.setImageDrawable(loginVip);
                } else {
                    ResourceUtil2.setText(mContext, loginTipsView, "me_login_tips_expired");
                    vipIcon.setImageDrawable(null);
                }
                loginIcon.setSelected(true);

                break;
            }
            // Type 0 or any unexpected value shows the login prompt as the name, plus VIP tips if
            // isVip still reports true.
            default: {
                loginIcon.setSelected(false);
                if (UserInfoHelper.getInstance().isVip(mContext)) {
                    String s1 = ResourceUtil2.getString(mContext, "me_login_tips_vip");
                    String state = UserInfoHelper.getInstance().getVipExpireDate(mContext);
                    loginTipsView.setText(s1 + state);
                    ResourceUtil2.setText(mContext, loginNameView, "me_login");
                    vipIcon.setImageDrawable(loginVip);
                } else {
                    ResourceUtil2.setText(mContext, loginTipsView, "me_login_tips");
                    ResourceUtil2.setText(mContext, loginNameView, "me_login");
                    vipIcon.setImageDrawable(null);
                }
                break;
            }
        }
    }

    /**
     * 刷新用户vip显示
     */
    private void updateVipView(int loginType) {
        Drawable loginVip = ResourceUtil2.getDrawable(mContext, "icon_vip_v2");
        switch (loginType) {
            case 2:
                String s1 = ResourceUtil2.getString(mContext, "me_login_tips_vip");
                String state = UserInfoHelper.getInstance().getVipExpireDate(mContext);
                if (loginTipsView != null) {
                    loginTipsView.setText(s1 + state);
                }
                if (vipIcon != null) {
                    vipIcon.setImageDrawable(loginVip);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the badge, counts updates on an IO thread, then posts the result to the main thread.
     * The count is the compliant server updates parsed into ranking items plus local apps; for
     * example 2 + 1 shows the badge with 3.
     */
    private void updateUpdateBadge() {
        TextView txtOut = (TextView) ViewUtils.findView("update_prop", rootView);
        if (txtOut != null) {
            txtOut.setVisibility(View.GONE);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    JSONArray responseData = ResponseData.getUpdateData(mContext);
                    JSONArray availablePlugins = UpdateAppHelper.filterCompliantApps(mContext, responseData);
                    // A null filtered array counts as 0 server updates, so only local apps are
                    // counted.
                    final int count = (availablePlugins == null ? 0
                            : RankingItem.pareseRankingItems(mContext, availablePlugins, true).size())
                            + LocalAppRepository.getInstance(mContext).queryApps(false).size();
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                txtOut.setVisibility(View.VISIBLE);
                                ViewUtils.setText(txtOut,
                                        String.format(ResourceHelper.getString(mContext, "update_prop"),
                                                count), "update_prop");
                            } else {
                                txtOut.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 未登录时提示并跳转登录
     *
     * @return true 如果已登录
     */
    private boolean checkLogin() {
        // Types 1 to 3 count as logged in. Type 0 shows a toast and opens login through the
        // account router, but only while attached to an activity.
        if (getLoginType() > 0) {
            return true;
        }
        if (getActivity() != null) {
            String content = ResourceUtil2.getString(mContext, "share_for_login_sure");
            ToastUtil.show(mContext, content);
            RouterServices.accountRouter.invokeLogin(mContext);
        }
        return false;
    }

    /**
     * The view's tag must hold a number, because it is parsed with Integer.valueOf; each case
     * matches a tag set in initViews.
     */
    public void handleClick(final View v) {
        int viewId = Integer.valueOf(v.getTag().toString());
        // While GSUtil reports the restricted state, a click on the add-account entry (tag 0)
        // shows the state dialog instead.
        if (GSUtil.isRestricted(mContext, false) && viewId == 0 && viewId != 23) {
            new GoogleStateDialog().show(getActivity().getSupportFragmentManager(), "GOOGLE_STATE_DIALOG");
            return;
        }
        switch (viewId) {
            case 19:
                Intent intent = new Intent(mContext, InformationCenterActivity.class);
                startActivity(intent);
                overrideTransition();
                if (notificationIcon != null) {
                    notificationIcon.setVisibility(View.GONE);
                }
                // Recorded only after the activity is started and the unread dot is cleared.
                BiUploadHelper.getInstance().reportEvent(mContext, 49000, "进入消息中心");
                break;
            case 21://设置账号配置
                GoogleAccountViewWrapper.getInstance().startModifyAccount();
                break;
            case 20://申请免费账号
                Intent intentFreeAccount = new Intent(getActivity(), FreeAccountActivity.class);
                getActivity().startActivity(intentFreeAccount);
                break;
            case 16:
                // The header needs a login. When discover is enabled it opens the user page with
                // the user id; otherwise it opens profile editing.
                if (checkLogin()) {
                    if (DiscoverHelper.isDiscoverEnabled(getActivity())) {
                        Intent userEditIntent = new Intent(getActivity(), UserActivity.class);
                        userEditIntent.putExtra("user_id", UserInfoHelper.getInstance().getUserId(mContext));
                        startActivity(userEditIntent);
                    } else {
                        Intent intent1 = new Intent(mContext, UserInfoEditActivity.class);
                        mContext.startActivity(intent1);
                        overrideTransition();
                    }
                }
                break;
            case 17://个人主页
                if (UserInfoHelper.getInstance().isLogin(getActivity())) {
                    Intent intent2 = new Intent(getActivity(), UserActivity.class);
                    intent2.putExtra("user_id", UserInfoHelper.getInstance().getUserId(mContext));
                    startActivity(intent2);
                } else {
                    RouterServices.accountRouter.invokeLogin(mContext);
                }
                break;
            case 26://我的评论
                MyCommentActivity.start(mContext);
                break;
            case 22:
                ToGpUtil.launchGooglePayWay(mContext);
                break;
            case 18:
                // Logout clears stored user info, drops the USER_P002 key (a null putString
                // removes it), resets the flow manager, refreshes the store if the new store is
                // on, then redraws the header and avatar.
                final SharedPreferences userPS = mContext.getSharedPreferences("USERINFO",
                        Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                UserUtil.getInstance().clearLocalUserInfo(userPS, mContext);
                userPS.edit().putString("USER_P002", null).apply();
                FlowManager.getInstance().reset(mContext);
                LogUtil.d(TAG, "LoginOut");
                if (GSUtil.isNewStoreEnabled(mContext)) {
                    AppStoreManager.getInstance().refresh(null, mContext.getApplicationContext(), 2);
                }
                updateLoginView(getLoginType());
                loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
                break;
            case 0:
                GoogleAccountViewWrapper.getInstance().addGoogleAccount();
                break;
            case 1:
                StatisticsGS.getInstance().uploadUserAction(mContext, 33);
                Intent settingIntent = new Intent(mContext, SettingActivity.class);
                startActivity(settingIntent);
                overrideTransition();
                break;
            case 3://意见反馈
                StatisticsGS.getInstance().uploadUserAction(mContext, 34);
                Intent opntionIntent = new Intent(mContext, OpinionActivity.class);
                startActivity(opntionIntent);
                overrideTransition();
                break;
            case 4://关于我们
                StatisticsGS.getInstance().uploadUserAction(mContext, 35);
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                startActivity(aboutIntent);
                overrideTransition();
                break;
            case 5:
                StatisticsGS.getInstance().uploadUserAction(mContext, 36);

                PackageManager pm2 = mContext.getPackageManager();
                Intent gointent = new Intent(Intent.ACTION_VIEW);
                // Opens the market page for this package only if some activity can handle the
                // market URI; otherwise it shows a toast.
                gointent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                List actvs2 = pm2.queryIntentActivities(gointent, 0);
                if (actvs2.size() > 0) {
                    startActivity(gointent);
                    overrideTransition();
                } else {
                    Toast.makeText(mContext, ResourceUtil2.getString(mContext, "no_market"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:// 分享
                StatisticsGS.getInstance().uploadUserAction(mContext, 37);
                // A new dialog is created on each click, and this fragment receives the chosen
                // target in onShare.
                shareDialog = new ShareDialog(mContext);
                shareDialog.setShareListener(this);
                shareDialog.init();
                shareDialog.showDialog();
                break;
            case 7://检查更新
                StatisticsGS.getInstance().uploadUserAction(mContext, 48);
                // The loading dialog goes up before the check starts; onNewVersionResult takes it
                // down.
                toggleCheckUpdateDialog();
                presenter.checkUpdate();
                break;
            case 8:
                Intent intent3 = new Intent(mContext, CommonWebViewActivity.class);
                intent3.putExtra("url", "https://h5.app.example/thanks/");
                startActivity(intent3);
                overrideTransition();
                break;
            case 9:
                StatisticsGS.getInstance().uploadUserAction(mContext, 103);
                Intent updateIntent = new Intent(mContext, UpdateAppActivity.class);
                startActivity(updateIntent);
                overrideTransition();
                break;
            case 10:
                GoogleAccountViewWrapper.getInstance().startRegister();
                break;
            case 11:
                GoogleAccountViewWrapper.getInstance().startAppeal();
                break;
            // Tag 12 opens CommonActivity by explicit component on page 0, titled with the
            // community string.
            case 12:
                // 跳转到CommonActivity
                Intent cunIntent = new Intent();
                cunIntent.putExtra("page", 0);
                cunIntent.putExtra("title", ResourceHelper.getString(mContext, "official_community"));
                cunIntent.setComponent(new ComponentName(mContext, CommonActivity.class));
                mContext.startActivity(cunIntent);
                // 埋点：进入社群
                BiUploadHelper.getInstance().reportEvent(mContext, 51000, "进入官方社群");
                break;
            case 23:
                Intent vipIntent = new Intent(mContext, GameMallVipActivity.class);
                mContext.startActivity(vipIntent);
                break;
            case 13:
                // Both card entries go through GoogleCardHelper, with different activities and a
                // different integer argument.
                GoogleCardHelper.startActivity(mContext, CardActivity.class, 2);
                break;
            case 14:
                GoogleCardHelper.startActivity(mContext, GAccountActivity.class, 0);
                break;
            case 24:
                VipUtil.startActivity(mContext, SignInActivity.class);
                break;
            case 25:
                mContext.startActivity(new Intent(mContext, RecordManagerActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 版本检测的回调
     *
     * @param result 返回结果
     */
    @Override
    public void onNewVersionResult(Bundle result) {
        // 关闭转圈圈的进度条
        if (checkUpdateDialog != null) {
            checkUpdateDialog.dismiss();
        }
        if (result == null) {
            Message m = shareHandler.obtainMessage(0);
            shareHandler.sendMessage(m);
        } else {
            Message m = shareHandler.obtainMessage(1);
            m.obj = result;
            shareHandler.sendMessage(m);
        }
    }

    @Override
    public void onShareGameResult(ShareGameBean bean, SocializeMedia expandFlag) {
        // A null or empty bean becomes message 2 on shareHandler; otherwise the presenter shares
        // to the chosen media.
        if (bean == null || bean.beanIsNull()) {
            // 找不到安装应用信息
            Message message = shareHandler.obtainMessage(2);
            shareHandler.sendMessage(message);
        } else {
            presenter.shareGame(expandFlag, bean);
        }
    }

    /**
     * 显示提示新版本的的红点
     */
    @Deprecated
    private void setNewVersionVisible(int visible) {
        // Null-checked because a version result can arrive before initViews.
        if (newAppVersionView != null) {
            newAppVersionView.setVisibility(visible);
        }
    }

    @Deprecated
    private void registerDownloadReceivers() {
        // Listens for the system download-complete action and for the app's local notify-state
        // action, on behalf of this app's package and the assistant package.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        List<String> pkgList = new ArrayList<>();
        pkgList.add(mContext.getPackageName());
        pkgList.add(ArchCompatManager.getInstance(mContext).getAssistantPackageName());
        // Any earlier receiver is unregistered from both managers first, so a repeated confirm
        // does not register twice.
        if (downloadCompleteReceiver != null) {
            mContext.unregisterReceiver(downloadCompleteReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadCompleteReceiver);
        }
        downloadCompleteReceiver = new ApkDownloadCompleteReceiver(pkgList);
        mContext.registerReceiver(downloadCompleteReceiver, intentFilter);

        IntentFilter notifyFilter = new IntentFilter(getContext().getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadCompleteReceiver, notifyFilter);

        // The download starts only once a non-empty URL came from the last version check.
        if (!TextUtils.isEmpty(apkUrl) && apkUrl != null) {
            ApkUpdateUtils.download(mContext, apkUrl);
        }
    }

    @Deprecated
    private void showUpdateDialog(float size) {
        // The dialog is created lazily and then reused. Confirm or cancel dismisses it and sets
        // the field to null, so the next call builds a new one.
        if (null == updateDialog) {
            updateDialog = new UpdateDialog(mContext, ResourceUtil2.getStyle(mContext,
                    "theme_dialog_no_title2"));
            updateDialog.setListener(new BaseDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        updateDialog = null;
                        registerDownloadReceivers();
                    }
                }

                @Override
                public void onCancel() {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        updateDialog = null;
                    }
                }
            });
        }
        if (updateDialog != null && !updateDialog.isShowing()) {
            updateDialog.show();
            StringBuilder tips = new StringBuilder();
            // The message is chosen by network: one for Wi-Fi, one for mobile data. With neither,
            // the text is empty and the dialog keeps its default content.
            if (NetworkStateUtils.isWifi(mContext)) {//用户是在Wifi下
                tips.append(ResourceUtil2.getString(mContext, "new_version_update"));
            } else if (NetworkStateUtils.isMobile(mContext)) {//用户不是Wifi下
                tips.append(ResourceUtil2.getString(mContext, "new_no_wifi_version_update0"));
            }
            String text = tips.toString();
            if (!TextUtils.isEmpty(text)) {
                // The size is cast to int before formatting, so 12.7 becomes 12; the text is then
                // filled with versionName and the formatted size.
                String sizeText = FileSizeUtil.formatSizeInEnglish(mContext, (int) size);
                text = String.format(text, versionName, sizeText);
                updateDialog.setContent(text);
            }
        }
    }

    /**
     * Lazily creates the spinner and toggles it, so a second call while showing dismisses it.
     */
    private void toggleCheckUpdateDialog() {
        if (null == checkUpdateDialog) {
            checkUpdateDialog = new LoadingDialog(mContext);
        }
        if (!checkUpdateDialog.isShowing()) {
            String content = ResourceUtil2.getString(mContext, "check_update");
            checkUpdateDialog.showWithMessage(content);
        } else {
            checkUpdateDialog.dismiss();
        }
    }

    /**
     * Registered on mContext in onViewCreated and released in onDestroyView. It updates the badge,
     * the sell entry or the account list, depending on the action.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String packageName = context.getPackageName();
            if (TextUtils.equals(action, packageName + "refresh_updatedata")) {
                updateUpdateBadge();
            } else if (TextUtils.equals(action, packageName + ".refresh.google.acc.sell.ui")) {
                // Errors while refreshing the sell entry are printed so the receiver does not
                // crash the app.
                try {
                    refreshGoogleAccSellView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, "com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED")) {
                if (presenter != null) {
                    presenter.initAccounts();
                }
            }
        }
    };

    /**
     * Builds a confirmation dialog from a Message. Only what 11, delete account, fills the content
     * and button texts; what 7 only switches to the image layout.
     */
    private void showMessageDialog(Message message) {
        String content = "";
        String sureText = "";
        String cancelText = null;

        int msgType = message.what;
        String imageType = null;
        if (msgType == 7) {//带提示图片弹窗
            imageType = "dialog_with_image";
        }

        MessageDialog messageDialog = new MessageDialog(mContext, ResourceUtil2.getStyle(mContext,
                "theme_dialog_no_title2"), imageType);
        messageDialog.setCallback(new BaseDialog.DialogCallback() {

            @Override
            public void onPositive(int what, Message msg, int type) {
                // On confirm, reads the position stored by showAccountPopup, looks up that item in
                // the adapter and asks the presenter to remove it.
                if (what == 11) {
                    //删除账号对话框的确定按钮
                    int pos = ((Bundle) msg.obj).getInt("position");
                    AccountItem item = accountAdapter.getAccountItem(pos);
                    Account account = item.account;
                    String userName = item.name;
                    presenter.removeAccount(0, account, userName);
                }
            }

            @Override
            public void onNegative(int what, Message msg, int type) {
            }

        });
        if (!messageDialog.isShowing()) {
            switch (msgType) {
                case 11:
                    content = ResourceUtil2.getString(mContext, "account_delete_content");
                    Bundle bundle1 = (Bundle) message.obj;
                    String account = bundle1.getString("account");
                    // An empty account name leaves the raw template as content, an empty confirm
                    // label and no cancel label.
                    if (!TextUtils.isEmpty(account)) {
                        // The name is masked before it appears in the dialog text.
                        account = StringUtils.mask(account, "***", 2);
                        String appName = ResourceUtil2.getString(mContext, "app_name");
                        content = StringUtils.format(content, new String[]{account, appName});
                        cancelText = ResourceUtil2.getString(mContext, "dialog_cancel");
                        sureText = ResourceUtil2.getString(mContext, "dialog_sure");
                    }
                    break;
            }

            messageDialog.show();

            if (ThemeColors.isEnabled(mContext)) {
                messageDialog.setTitleColor(ThemeColors.themeColor);
                messageDialog.setButtonColor(ThemeColors.themeColor);
            }
            // Type, message and content are set after show(), which the dialog needs to be
            // created.
            messageDialog.setType(msgType);
            messageDialog.setMessage(message);
            messageDialog.setContent(content);
            messageDialog.setButtons(true, sureText, cancelText);
        }
    }

    @Override
    public void onAccountsLoaded(List<AccountItem> accounts) {
        // A null list is ignored. A list is copied into accountList rather than kept, so later
        // changes to the presenter's list don't reach the adapter.
        if (accounts == null || accounts.size() < 0) {
            return;
        }
        this.accountList.clear();
        this.accountList.addAll(accounts);
        bindAccountAdapter();
    }

    /**
     * 绑定适配器
     */
    private void bindAccountAdapter() {
        List<AccountItem> app = this.accountList;
        TextView tv = (TextView) ViewUtils.findView("account_name", rootView);
        ViewUtils.setText(tv, ResourceHelper.getString(getActivity(),
                (app == null || app.isEmpty()) ? "login_account" : "add_account"), "account_name");
        // The first call creates the adapter and both listeners; later calls only hand the list
        // over and notify.
        if (this.accountAdapter == null) {
            // 创建常用账号适配器，提供Swipe滑动
            accountAdapter = new AccountAdapter(getActivity(), this.accountList);
            appListView.setAdapter(accountAdapter);
            appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    //listview长按删除账号时，删除账号对话框
                    showAccountPopup(arg1, position);
                    return true;
                }
            });
            // 登录按钮
            appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tracker.onItemClick(parent, view, position, id);
                    AccountItem item = accountAdapter.getAccountItem(position);
                    String account = item.name;
                    // Tapping a row asks the presenter to switch to that account's config;
                    // onConfigSwitched later refreshes the list.
                    presenter.switchConfig(account);
                }
            });
        } else {
            accountAdapter.setAccountItems(accountList);
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigSwitched() {
        // Routes the list refresh through accountHandler so notifyDataSetChanged runs on that
        // handler's thread.
        Message msg = accountHandler.obtainMessage(notifyAccountListChanged);
        accountHandler.sendMessage(msg);
    }

    @Override
    public void onUnreadChanged(boolean hasNewInfo) {
        // Called by the presenter after initViews, so notificationIcon is set by then.
        notificationIcon.setVisibility(hasNewInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新版本信息
     */
    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // Recomputes the new-version dot each time the tab becomes visible, then reloads
            // accounts.
            boolean hasNew = ApkVersionInfo.getInstance(mContext).hasNewVersion(mContext);
            if (newAppVersionView != null) {
                newAppVersionView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (presenter != null) presenter.initAccounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the local registration in onResume.
        if (diamondReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(diamondReceiver);
        }
        if (accountHandler != null) {
            // 2秒后关闭检查更新的对话框
            accountHandler.removeMessages(hideUpdateAccountDialog);
            accountHandler.sendEmptyMessageDelayed(hideUpdateAccountDialog, 2000);
        }
    }

    /**
     * Animation ids are resolved on first use and cached; 0 means not resolved yet. The enter
     * animation slides in from the right and the exit slides out to the left.
     */
    private void overrideTransition() {
        if (exitAnim == 0) {
            exitAnim = ResourceUtil2.getAnim(mContext, "slide_left_out");
        }
        if (enterAnim == 0) {
            enterAnim = ResourceUtil2.getAnim(mContext, "slide_right_in");
        }
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "[data: " + data + ",code:" + resultCode + "]");
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the result is passed up to the activity, and the account refresh is
                // delayed 200 ms on accountHandler.
                getActivity().setResult(Activity.RESULT_OK, data);
                Message msg = accountHandler.obtainMessage(updateAccountView);
                accountHandler.sendMessageDelayed(msg, 200);
                try {
                    Intent intentNew = new Intent();
                    String packageName = mContext.getPackageName();
                    // The service is started by explicit component name, so that class name must
                    // match the service's declared name; start failures are printed and ignored.
                    intentNew.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.gs.service" +
                    ".CustomIntentService"));
                    intentNew.setAction(packageName + ".google.account.add.success");
                    mContext.startService(intentNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (GSUtil.isAccountReceiveEnabled(mContext)) {
                    GoogleAccountLoginUploadHelper.getInstance(mContext).uploadGoogleAccountLogin();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, a config saved before the add is applied on an IO thread, then
                // cleared so it applies only once.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(mContext, "sp_pre_account_config");
                        String account = spHelper.getString("sp_pre_account_config", "");
                        LogUtil.i(TAG, "onActivityResult: ----config: " + account);
                        if (!TextUtils.equals(account, "")) {
                            GSUtil.applyAccountConfig(mContext, 0, account);
                            spHelper.putString("sp_pre_account_config", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets mContext, the main-looper handler, the presenter and the compliance listener before
     * initViews, which depends on all of them; a cached root view from ViewRepository is used in
     * place of inflating.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mainHandler = new Handler(Looper.getMainLooper());
        presenter = createPresenter();
        signManager = ComplianceManager.getInstance(mContext);
        signManager.addListener(signListener);
        rootView = ViewRepository.getInstance(getActivity()).getView("fragment_account");

        if (rootView == null) rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "AccountFragment/onDestroyView:");
        mContext.unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(userInfoReceiver);
        signManager.removeListener(signListener);
        GoogleAccountViewWrapper.getInstance().unregisterReceiver(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GoogleAccountViewWrapper.getInstance().detachHost(this);
        if (presenter != null) presenter.dismissShare();
        accountHandler.removeCallbacksAndMessages(null);
        if (downloadCompleteReceiver != null) {
            mContext.unregisterReceiver(downloadCompleteReceiver);
            LocalBroadcastManager.getInstance(mContext).
                    unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
    }

    /**
     * Closes the share dialog, then maps the flag to a media target. Flags 4 and 2 need the same
     * package allowed, 16 and 8 accept either of two packages, 32 needs its own, and 64 shares
     * with no check.
     */
    @Override
    public void onShare(int flag, String msg) {
        if (shareDialog != null) {
            shareDialog.dismissDialog();
        }
        String packageName = mContext.getPackageName();
        switch (flag) {
            case 4:
                if (presenter.isShareAllowed("com.tencent.mm")) {
                    presenter.shareWithMedia(packageName, mContext, SocializeMedia.WEIXIN);
                } else {
                    showToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                if (presenter.isShareAllowed("com.tencent.mm")) {
                    presenter.shareWithMedia(packageName, mContext, SocializeMedia.WEIXIN_MONMENT);
                } else {
                    showToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 16:
                if (presenter.isShareAllowed("com.tencent.mobileqq") || presenter.isShareAllowed("com.tencent.tim")) {
                    presenter.shareWithMedia(packageName, mContext, SocializeMedia.QQ);
                } else {
                    showToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 64:
                presenter.shareWithMedia(packageName, mContext, SocializeMedia.MORESHARE);
                break;
            case 8:
                if (presenter.isShareAllowed("com.tencent.mobileqq") || presenter.isShareAllowed("com.tencent.tim")) {
                    presenter.shareWithMedia(packageName, mContext, SocializeMedia.QZONE);
                } else {
                    showToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 32:
                if (presenter.isShareAllowed("com.sina.weibo")) {
                    presenter.shareWithMedia(packageName, mContext, SocializeMedia.SINA);
                } else {
                    showToast("share_sdk_not_install_wb", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The text argument is a string resource name, resolved through ResourceUtil2 before showing.
     */
    public void showToast(String text, int length) {
        Toast.makeText(mContext, ResourceUtil2.getString(mContext, text), length).show();
    }

    /**
     * 展示删除账号提示框
     */
    public void showAccountPopup(View view, final int i) {

        ViewFinder viewFinder = ViewFinder.getInstance(mContext);

        View popupContentView = View.inflate(mContext,
                ResourceUtil2.getLayoutId(mContext, "pop_account_action"), null);

        // The popup is 110 by 45 dp, converted to pixels; at density 3 that is 330 by 135 px.
        int popWidth = DensityUtil.dip2px(mContext, 110);
        int popHeight = DensityUtil.dip2px(mContext, 45);

        final PopupWindow popupWindow = new PopupWindow(popupContentView, popWidth, popHeight, true);
        View llDeleteView = viewFinder.findViewByName("ll_delete", popupContentView);//删除tag

        llDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                //展示删除账号警告框
                popupWindow.dismiss();

                Message message = new Message();
                message.what = 11;

                Bundle data_account = new Bundle();
                AccountItem item = accountAdapter.getAccountItem(i);
                Account account = item.account;
                data_account.putInt("position", i);
                // The name shown in the dialog and the position used on confirm both come from the
                // adapter at the moment of the tap.
                data_account.putString("account", account.name);

                message.obj = data_account;
                showMessageDialog(message);
            }
        });
        // A background drawable is set so that touches outside can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //计算弹出位置
        popupContentView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
        // Subtraction binds tighter than the shift, so this is half the width difference,
        // centering horizontally; a 1080 px row and a 330 px popup give 375.
        int xOffset = view.getWidth() - popupContentView.getMeasuredWidth() >> 1;
        // Negated below, this lifts the popup so its bottom sits a third of the row height above
        // the row's bottom; a 150 px row and a 135 px popup give 100 + 135 = 235.
        int yOffset = view.getHeight() * 2 / 3 + popupContentView.getMeasuredHeight();

        // The gravity overload of showAsDropDown is used only on API 19 and up.
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(view, xOffset, -yOffset, Gravity.START);//显示
        } else {
            popupWindow.showAsDropDown(view, xOffset, -yOffset);//显示
        }

        showShadow(popupWindow);
    }


    /**
     * WRAP_CONTENT becomes UNSPECIFIED and any other value EXACTLY with that size; for example,
     * 330 becomes EXACTLY 330.
     */
    public static int toMeasureSpec(int length) {
        int specMode = length == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), specMode);
    }

    /**
     * Broadcasts locally to show a shadow, and the dismiss listener broadcasts the hide, so the
     * two always come in pairs.
     */
    private void showShadow(PopupWindow popupWindow) {
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    /**
     * Runs on the UI thread. Showing also needs the "switcher" preference to parse as true
     * (case-insensitive); otherwise the sign entry is left as it was. Hiding needs no preference.
     */
    public void setSwitcherVisible(boolean visible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible && signView != null) {
                        Boolean taskIsVisible = Boolean.valueOf(SharedPrefsHelper.getInstance(mContext, "switcher").getString("switcher", "false"));
                        if (taskIsVisible) signView.setVisibility(View.VISIBLE);
                    } else if (!visible && signView != null) {
                        signView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected boolean loadData() {
        // Starts loading through the presenter; the fragment's own views are filled later by the
        // presenter callbacks.
        presenter.initData();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the tracker first, then routed by tag.
        Tracker.onClick(v);
        handleClick(v);
    }
}
