/*
 * Drives the account page: it builds a menu of entrance views, keeps their visibility and text in
 * step with stored preferences, A/B test switches, login and VIP state, and routes taps to other
 * screens while reporting analytics events. createView takes a cached or freshly inflated layout
 * and calls initViews, which gives each clickable view an integer tag that handleClick later
 * switches on. onViewCreated registers two broadcast receivers, a compliance listener and RxBus
 * subscriptions, then creates the MinePresenter and starts its loads; the presenter reports back
 * through the MineContract.MineView methods. onResume and onVisible re-read state through
 * refreshUserInfo and the update methods, and onDestroy unregisters the receivers and listener and
 * destroys the presenter.
 */
package com.galtenor.kxqp.gs.ui.mine.v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.spush.MessagesHelper;
import com.android.spush.ui.NotificationCenterActivity;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.viewtracker.ExConstraintLayout;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.FeatureSwitchHelper;
import com.galtenor.kxqp.community.helper.TitleLoader;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.ui.CommentHotActivity;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.ui.TitleWallActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.UserExpendInfoView;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.bean.DiamondSwitch;
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount;
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.manager.ForeverPoxyCardHelper;
import com.galtenor.kxqp.gs.manager.StartAppFreePoxyHelper;
import com.galtenor.kxqp.gs.record.RecordManagerActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.gs.ui.medal.GameCurrencyMallActivity;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.CurrencyMallRepository;
import com.galtenor.kxqp.gs.ui.medal.helper.BiEventHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.MedalReachLoader;
import com.galtenor.kxqp.gs.ui.membershipvouchers.MembershipVouchersActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.mine.MineContract;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.pay.VipFragment;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppHelper;
import com.galtenor.kxqp.gs.ui.update.local.LocalAppRepository;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.main.MainHelper;
import com.galtenor.kxqp.gs.ui.mine.MineAccountManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.MineRecommendProvider;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.FunctionSwitch;
import com.galtenor.kxqp.outvpn.OpRouter;
import com.galtenor.kxqp.report.StatSender;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.comment.mine.MyCommentActivity;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.util.PopupHelper;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.user.account.controls.LoadingDialog;
import com.galtenor.user.account.util.AccountLogger;
import com.galtenor.user.account.util.NetworkUtil;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

public class MineFragment extends LazyLoadFragment implements View.OnClickListener, GoogleAccountViewWrapper.ActivityResultHost,
        MineContract.MineView {
    /**
     * Built once at class initialisation by appending the thanks/ path to ServerUrls.h5Host.
     */
    public static final String THANKS_URL = ServerUrls.h5Host + "thanks/";
    private View updateManagerView;
    private View settingButton;
    private View experiencePromotionView;
    private UserExpendInfoView userExpendInfoView;
    private View authorInspireView;
    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards; it stays null
     * until then, which dismissLoadingDialog checks before touching it.
     */
    private LoadingDialog loadingDialog;

    private View opinionRebackView;
    private TextView vipTimeTextView;
    private TextView pageTransLeftCountTextView;

    /**
     * The hosting activity, captured at the start of createView. Nearly every helper call in this
     * class takes it, so it must be set before initViews runs. It is also the context that
     * globalReceiver is unregistered from in onDestroy.
     */
    private Context activityContext;
    private View rootView;
    /**
     * Created in onViewCreated when absent. Broadcast handlers and dialog callbacks check it for
     * null because they may fire before onViewCreated has assigned it.
     */
    private MinePresenter presenter;
    private View newVersionView;
    private View diamondView;
    private View settingView;
    private View recordManagerView;
    private View gameAccountsLayout;
    private RelativeLayout vipExposureLayout;
    private View foreverPoxyCardView;

    private View userView;
    private View messageView;
    private TextView usernameTextView;
    private AvatarView avatarView;
    private TextView notificationTextView;
    private View gameRedPointView;
    /**
     * Set once onVisible has called GSUtil.initAccountState for a logged-out user, so that call
     * happens at most once per fragment instance. While the user is logged in the flag stays false
     * and the check is repeated on later visibility changes.
     */
    private boolean hasHandledVisible = false;
    private View officialGroupView;
    private TextView gmsStateTextView;
    private View gmsStateLayout;
    private TextView realNameTextView;
    private ExConstraintLayout receiveEntranceLayout;
    private ImageView giftIconImageView;
    private View myVouchersView;
    private View membershipVouchersView;
    private TextView voucherCountTextView;
    private View gameCurrencyMallView;
    private View gameMallView;
    private TextView titlesTextView;
    private TextView medalCountTextView;
    private View gameCommentRankingView;
    private View explorerEntranceView;
    private View honorEntranceView;
    /**
     * Named DiamondManager instance that initViews acquires only when the diamond entrance is
     * shown. It stays null otherwise, which onDestroyView and refreshAccountData test before using
     * it.
     */
    private DiamondManager diamondHelper;
    private View planetTaskView;
    private View planetLevelView;
    private TextView planetLevelTextView;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment. onActivityResult posts message 1 with a 200 ms delay after a successful account
     * add, and that message triggers showGoogleAccountNames; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showGoogleAccountNames();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Added to ComplianceManager in onViewCreated and removed in onDestroy. Every compliance state
     * change reapplies the agreed-dependent menu visibility through updateMenuVisibility.
     */
    private final ComplianceManager.ConnectionListener statusListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onStateChanged() {
            updateMenuVisibility();
        }
    };
    private ImageView limitPriceImageView;
    private GoogleServiceViewModel googleServiceViewModel;

    /**
     * Receives in-process broadcasts through LocalBroadcastManager, registered in
     * registerReceiver. The package-prefixed user_diff_line action and the diamond-cost action
     * both lead to the same full refreshUserInfo; any other action delivered here is ignored.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared against the package name followed by .user_diff_line, so the
            // sender must build the action string with the same prefix.
            if (!StringUtils.isEmpty(action)
                    && TextUtils.equals(intent.getAction(), activityContext.getPackageName() + ".user_diff_line")) {
                // 刷新用户信息
                refreshUserInfo();
            } else if ("action.store.cost.diamond".equals(action)) {
                refreshUserInfo();
            }
        }
    };

    /**
     * Registered on the activity with RECEIVER_NOT_EXPORTED, so only broadcasts from this app
     * reach it. Each branch matches one action added to globalFilter. Several actions are built by
     * prefixing the package name, so a sender that uses a different prefix is not matched.
     */
    private BroadcastReceiver globalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updata_user_info".equals(action)) { // 用户信息变更接收器
                String userName = intent.getStringExtra("user_name");
                String userSignature = intent.getStringExtra("user_signature");
                String userImage = intent.getStringExtra("user_image");
                // -1 is the default when the vip extra is absent; updateUserInfo runs a full
                // refresh only when vip is something other than -1.
                int vip = intent.getIntExtra("vip", -1);
                updateUserInfo(userName, userSignature, userImage, vip);
            } else if ((activityContext.getPackageName() + ".user_login_out").equals(intent.getAction())) { // 用户退出登录接收器
                // On logout the avatar and its frame are cleared at once, before the presenter and
                // the diamond account are refreshed.
                avatarView.setAvatarWithFrame("", "");
                refreshAccountData();
            } else if (TextUtils.equals(action, context.getPackageName() + "refresh_updatedata")) {
                refreshUpdateCount();
            } else if ("action_update_head_name_stu".equals(action)) {
                if (presenter != null) {
                    presenter.refreshHeadInfo();
                }
            } else if ("action_update_game_life_entrance_visibiilty".equals(action)) {
                // The stored flag is only ever raised. If the broadcast asks to show the entrance,
                // or it is already stored as shown, true is saved. A false extra with nothing
                // stored writes nothing.
                boolean showGameLife = intent.getBooleanExtra("show_game_life", false);
                boolean hasShowed = SharedPrefsHelper.getInstance(context, "sp_config")
                        .getBoolean("sp_key_has_showed_my_game_life", false);
                saveGameLifeFlag(showGameLife || hasShowed);
            } else if (TextUtils.equals(action, activityContext.getPackageName() + ".user_login_in")) {
                refreshUserInfo();
                presenter.onLoginSuccess();
                presenter.requestWelfare(getActivity());
                refreshAccountData();
            } else if (TextUtils.equals(action, activityContext.getPackageName() + ".close.loading.dialog")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(action,
                    activityContext.getPackageName() + "action.refresh.real.name.verify")) {
                refreshUserInfo();
            } else if (TextUtils.equals(action, "com.galtenor.after.diff.login")) {
                AccountLogger.log("getVip", "MineFragment: AFTER_DIFF_LOGIN initOurPlayAccount");
                refreshUserInfo();
            }
        }
    };

    /**
     * Creates the dialog on first use with the activity context. The message is applied only while
     * the dialog is not already showing and the activity is not finishing. getActivity() must be
     * non-null when this is called.
     */
    @Override
    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityContext);
        }
        if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and only while the activity is still
     * alive. It is reached from the close-loading broadcast and from the presenter through
     * MineView.
     */
    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stores the current account info, then reads the account list on the I/O pool; an empty list
     * stops there with no UI. On the main thread it joins the non-empty names with semicolons:
     * names a and b with a null entry between them give a;b. Only when at least one name was
     * joined does it show the toast and report the joined string.
     */
    private void showGoogleAccountNames() {
        MineAccountManager.getInstance().setAccountInfo(MainHelper.getAccountInfo());
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final List<AccountItem> accounts = GSUtil.getGoogleAccounts();
                if (ListUtil.isEmpty(accounts)) return;

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        int total = accounts.size();
                        // isFirst keeps the separator off the front: the first kept name is
                        // appended on its own, and every later kept name gets a leading semicolon.
                        boolean isFirst = true;
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < total; i++) {
                            AccountItem account = accounts.get(i);
                            if (account.account != null && !TextUtils.isEmpty(account.account.name)) {
                                if (!isFirst) {
                                    stringBuilder.append(";");
                                } else {
                                    isFirst = false;
                                }
                                stringBuilder.append(account.account.name);
                            }
                        }
                        if (stringBuilder.length() > 0) {
                            ToastUtil.show(activityContext, ResourceUtil2.getString(activityContext, "msg_login_google_account"));
                            StatisticsManager2.getInstance().reportGoogleAccounts(activityContext, stringBuilder.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads every view from rootView, so createView must assign rootView and activityContext
     * before calling this. Clickable views get an Integer tag that handleClick parses and
     * dispatches on; the planet task and planet level views share tag 30 and open the same page.
     * LiveData observers here are bound to the view lifecycle owner, so they stop with the view.
     */
    protected void initViews() {
        View v = rootView;
        avatarView = (AvatarView) v.findViewById(R.id.v_avatar);
        gameRedPointView = v.findViewById(R.id.iv_game_red_point);
        usernameTextView = (TextView) v.findViewById(R.id.tv_username);
        notificationTextView = (TextView) v.findViewById(R.id.iv_has_notification);
        vipTimeTextView = (TextView) v.findViewById(R.id.tv_vip_time);
        pageTransLeftCountTextView = (TextView) v.findViewById(R.id.page_trans_left_count);
        newVersionView = v.findViewById(R.id.v_new_version);
        settingView = v.findViewById(R.id.cv_setting);
        userView = v.findViewById(R.id.rl_user);
        // The avatar row opens the personal home page (tag 15) when the medal test is on, and
        // otherwise the profile edit or login flow (tag 7).
        userView.setTag(AbTestConfig.isMedalEnabled(activityContext) ? 15 : 7);
        messageView = v.findViewById(R.id.rl_msg);
        messageView.setTag(6);
        updateManagerView = v.findViewById(R.id.btn_update_manager);
        updateManagerView.setTag(1);
        settingButton = v.findViewById(R.id.btn_setting);
        settingButton.setTag(3);
        experiencePromotionView = v.findViewById(R.id.btn_experience_promotion);
        experiencePromotionView.setTag(9);
        final View applyModeratorView = v.findViewById(R.id.v_apply_moderator);
        applyModeratorView.setTag(25);
        applyModeratorView.setOnClickListener(this);
        officialGroupView = v.findViewById(R.id.btn_official_group);
        officialGroupView.setTag(5);
        recordManagerView = v.findViewById(R.id.rl_record_manager);
        recordManagerView.setTag(8);
        limitPriceImageView = (ImageView) v.findViewById(R.id.iv_limit_price);
        opinionRebackView = v.findViewById(R.id.opinion_reback);
        opinionRebackView.setTag(19);
        vipExposureLayout = (RelativeLayout) v.findViewById(R.id.vip_exposure);
        vipExposureLayout.setTag(12);
        membershipVouchersView = v.findViewById(R.id.membership_vouchers_layout);
        membershipVouchersView.setTag(14);
        membershipVouchersView.setOnClickListener(this);
        myVouchersView = v.findViewById(R.id.my_vouchers_layout);
        myVouchersView.setTag(18);
        myVouchersView.setOnClickListener(this);
        diamondView = v.findViewById(R.id.diamond);
        // The shared instance decides whether the entrance is shown. The field assigned below
        // holds a separate named instance that supplies the balance.
        DiamondManager diamondHelper = DiamondManager.getInstance();
        DiamondSwitch diamondSwitch = diamondHelper.getDiamondSwitch(activityContext);
        // The entrance shows when diamonds are enabled or when the switch's show type is 1.
        // handleClick case 29 uses the same two conditions to choose between the recharge page and
        // the switch URL.
        if (diamondHelper.isDiamondShown() || (diamondSwitch != null && diamondSwitch.getShowType() == 1)) {
            diamondView.setVisibility(View.VISIBLE);
            diamondView.setOnClickListener(this);
            diamondView.setTag(29);
            final TextView diamondAccountText = (TextView) diamondView.findViewById(R.id.tv_diamond_account);
            // The manager acquired here is released in onDestroyView. Its LiveData is observed
            // with the view lifecycle owner.
            this.diamondHelper = DiamondManager.getNamedInstance("MineFragment");
            this.diamondHelper.getAccountLive().observe(getViewLifecycleOwner(), new Observer<MyDiamondAccount>() {
                @Override
                public void onChanged(MyDiamondAccount myDiamondAccount) {
                    showDiamondBalance(myDiamondAccount);
                }

                // A null account is skipped, which leaves the previous balance text in place.
                public void showDiamondBalance(MyDiamondAccount myDiamondAccount) {
                    if (myDiamondAccount != null) {
                        diamondAccountText.setText(getString(R.string.diamond_account_balance,
                                String.valueOf(myDiamondAccount.getDiamondRemainder())));
                    }
                }
            });
        } else {
            diamondView.setVisibility(View.GONE);
        }
        gameAccountsLayout = v.findViewById(R.id.game_accounts_layout);
        //无限卡标识FrameLayout
        foreverPoxyCardView = v.findViewById(R.id.fl_forever_poxy_card);
        userView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        updateManagerView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        experiencePromotionView.setOnClickListener(this);
        officialGroupView.setOnClickListener(this);
        recordManagerView.setOnClickListener(this);
        // The record manager visibility set here is provisional: updateMenuVisibility, called
        // later in this method, overwrites it from the compliance state.
        recordManagerView.setVisibility(GSUtil.isRecordManagerEnabled(activityContext) ? View.VISIBLE : View.GONE);
        vipExposureLayout.setOnClickListener(this);
        gameAccountsLayout.setOnClickListener(this);
        opinionRebackView.setOnClickListener(this);
        realNameTextView = (TextView) v.findViewById(R.id.real_name_tv);
        receiveEntranceLayout = (ExConstraintLayout) v.findViewById(R.id.receive_entrance);
        giftIconImageView = (ImageView) v.findViewById(R.id.gift_icon_iv);

        gameCurrencyMallView = v.findViewById(R.id.game_currency_mall);
        gameCurrencyMallView.setTag(20);
        gameCurrencyMallView.setOnClickListener(this);
        gameMallView = v.findViewById(R.id.game_mall);
        gameMallView.setTag(24);
        gameMallView.setOnClickListener(this);
        titlesTextView = (TextView) v.findViewById(R.id.tv_titles);
        titlesTextView.setTag(23);
        titlesTextView.setOnClickListener(this);
        medalCountTextView = (TextView) v.findViewById(R.id.tv_medal);
        gameCommentRankingView = v.findViewById(R.id.v_game_comment_ranking);
        gameCommentRankingView.setTag(22);
        gameCommentRankingView.setOnClickListener(this);
        // The ranking, author and explorer visibilities set here are overwritten later in this
        // method by updateMenuVisibility and, on restricted channels, by the hiding block near the
        // end.
        gameCommentRankingView.setVisibility(CommunityHelper.getEntranceVisibility());

        authorInspireView = v.findViewById(R.id.v_author_inspire_entrance);
        authorInspireView.setTag(26);
        authorInspireView.setOnClickListener(this);
        authorInspireView.setVisibility(CommunityHelper.getEntranceVisibility());

        explorerEntranceView = v.findViewById(R.id.v_explorer_entrance);
        explorerEntranceView.setTag(27);
        explorerEntranceView.setOnClickListener(this);
        boolean showExplorer = AbTestConfig.isExplorerEnabled();
        explorerEntranceView.setVisibility(showExplorer ? CommunityHelper.getEntranceVisibility() : View.GONE);

        honorEntranceView = v.findViewById(R.id.v_honor_entrance);
        honorEntranceView.setTag(28);
        honorEntranceView.setOnClickListener(this);

        planetTaskView = v.findViewById(R.id.v_planet_task);
        planetTaskView.setTag(30);
        planetTaskView.setOnClickListener(this);

        userExpendInfoView = (UserExpendInfoView) v.findViewById(R.id.v_user_expend_info);
        voucherCountTextView = (TextView) v.findViewById(R.id.voucher_count);

        planetLevelView = v.findViewById(R.id.v_planet_level);
        planetLevelView.setTag(30);
        planetLevelView.setOnClickListener(this);
        planetLevelTextView = (TextView) v.findViewById(R.id.tv_planet_level);

        // Game-account and game-mall visibility are decided first. On unrestricted channels the
        // feature switch helper then sets the promotion and moderator entrances.
        updateGoogleAccountEntrance();
        if (!DeviceUtil.isRestrictedChannel(activityContext)) {
            FeatureSwitchHelper.updateVisibility(experiencePromotionView, applyModeratorView);
        }
        // The poxy card block runs when any of the three card tests is on; the free test also
        // needs the view to exist. It binds exposure tracking, then shows the card if a free or
        // forever card is owned, or if the paid test is on and the card is still unpaid. Otherwise
        // the card's visibility is left unchanged here.
        if ((null != foreverPoxyCardView && AbTestConfig.isFreePoxyCardEnabled(activityContext))
                || AbTestConfig.isPaidPoxyCardEnabled(activityContext)
                || AbTestConfig.isPoxyCardRewardEnabled(activityContext)) {
            BiUploadHelper.getInstance().bindExposure(foreverPoxyCardView, true, exposure, mViewTrackerRxBus,
                    mCompositeDisposable, 0, mPageDes.firstPage, "无限卡标识");
            if (StartAppFreePoxyHelper.getInstance().hasFreePoxy(activityContext)
                    || ForeverPoxyCardHelper.getInstance().hasForeverCard(activityContext)) {
                foreverPoxyCardView.setVisibility(View.VISIBLE);
            }
            if (AbTestConfig.isPaidPoxyCardEnabled(activityContext) && !GSUtil.isPoxyCardPaid(activityContext)) {
                foreverPoxyCardView.setVisibility(View.VISIBLE);
            }
        }
        // First pass of each update method. onResume and onVisible run several of them again, and
        // the LiveData observers below rerun updateGameCurrencyMall and update the title count.
        updateMenuVisibility();
        updateGmsState();
        updateGameRedPoint();
        updatePriceLimitView();
        updateGameCurrencyMall();
        initMedalView();
        updateVoucherCount();
        CurrencyMallRepository.getInstance(activityContext).getMallConfig().observe(getViewLifecycleOwner(),
                new Observer<CurrencyMallRepository.MallConfig>() {
            @Override
            public void onChanged(CurrencyMallRepository.MallConfig mallConfig) {
                updateGameCurrencyMall();
            }
        });
        TitleLoader.getInstance(activityContext).getReachedCount().observe(getViewLifecycleOwner(),
                new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // A null count hides the titles label. Any number, including 0, is formatted into
                // titles_count and shown.
                if (count == null) {
                    titlesTextView.setVisibility(View.GONE);
                    return;
                }
                titlesTextView.setText(String.format(activityContext.getString(R.string.titles_count), count));
                titlesTextView.setVisibility(View.VISIBLE);
            }
        });
        // Restricted channels hide these entrances after all the earlier visibility logic in this
        // method, so this block decides their state for this pass.
        if (DeviceUtil.isRestrictedChannel(activityContext)) {
            authorInspireView.setVisibility(View.GONE);
            explorerEntranceView.setVisibility(View.GONE);
            officialGroupView.setVisibility(View.GONE);
            officialGroupView.setVisibility(View.GONE);
            opinionRebackView.setVisibility(View.GONE);
            experiencePromotionView.setVisibility(View.GONE);
            gameCommentRankingView.setVisibility(View.GONE);
        }
        // Exposure data for the receive entrance. showPrivateDomainEntrance sends the same field
        // values again as a content click, so both events describe the same item.
        BiEventContent content = new BiEventContent();
        content.current_page = "\u6211\u7684\u9875\u9762";
        content.content_type = "\u5c0f\u7a0b\u5e8f";
        content.expose_banner_area = "\u6211\u7684\u9875\u9762\u83dc\u5355\u680f";
        content.expose_banner_order = "1";
        content.mini_program_page = "\u5c0f\u7a0b\u5e8f\u52a0\u4f01\u5fae\u4e8c\u7ef4\u7801\u9875\u9762";
        ViewTrackerUtil.getInstance()
                .bindData(receiveEntranceLayout, content, true, exposure, mViewTrackerRxBus, mCompositeDisposable, 0, true);
    }

    /**
     * Limit-time pricing takes priority over new-user pricing. Either test still needs the stored
     * show flag to be true, and with neither test on the badge is hidden. For example, both tests
     * on with the flag true shows the limit-time drawable. This is rerun on each VipChangedEvent
     * subscribed in registerRxEvents.
     */
    public void updatePriceLimitView() {
        boolean showPrice = SharedPrefsHelper.getInstance(activityContext, "sp_total_info")
                .getBoolean("sp_key_limit_show_price_or_not", false);
        if (AbTestConfig.isLimitTimePriceEnabled(activityContext)) {
            if (!showPrice) {
                limitPriceImageView.setVisibility(View.GONE);
                return;
            }
            limitPriceImageView.setVisibility(View.VISIBLE);
            limitPriceImageView.setBackgroundResource(R.drawable.limit_time_normal);
        } else if (AbTestConfig.isNewUserPriceEnabled(activityContext)) {
            if (!showPrice) {
                limitPriceImageView.setVisibility(View.GONE);
                return;
            }
            limitPriceImageView.setVisibility(View.VISIBLE);
            limitPriceImageView.setBackgroundResource(R.drawable.new_user_price);
        } else {
            limitPriceImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the gms entrance when both entrance tests are off, gms is not enabled, no first-start
     * time is stored (0 or less), the clock is not past that time, or isControl2 is true.
     * Otherwise it shows the entrance with tag 17 and an installing or installed label.
     * gmsStateTextView is assigned only in the visible branch, which is why the ViewModel observer
     * checks it for null.
     */
    public void updateGmsState() {
        long firstStartTime = SharedPrefsHelper.getInstance(activityContext, "last_app_and_count")
                .getLong("START_APP_SEVEN_DAY", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        boolean gmsEnabled = ComplianceManager.getInstance(activityContext).isGmsEnabled();
        gmsStateLayout = rootView.findViewById(R.id.gsms_state_layout);
        // && binds tighter than ||, so the two test checks form one group: the entrance is hidden
        // on that ground only when both tests are off.
        if (!AbTestConfig.isGmsEntranceEnabled(activityContext) && !AbTestConfig.isGmsEntranceEnabledAlt(activityContext)
                || !gmsEnabled || firstStartTime <= 0L
                || currentTimeMillis <= firstStartTime || VivoChannelHelper.isControl2(activityContext)) {
            gmsStateLayout.setVisibility(View.GONE);
        } else {
            gmsStateTextView = (TextView) rootView.findViewById(R.id.tv_gms_state_text);
            gmsStateLayout.setTag(17);
            gmsStateLayout.setVisibility(View.VISIBLE);
            gmsStateLayout.setOnClickListener(this);
            if (GSUtil.isGmsInstalling(activityContext, true)) {
                gmsStateTextView.setTextColor(activityContext.getResources().getColor(R.color.gms_download));
                gmsStateTextView.setText(activityContext.getString(R.string.plugin_download_installing));
            } else {
                gmsStateTextView.setTextColor(activityContext.getResources().getColor(R.color.group_app_title));
                gmsStateTextView.setText(activityContext.getString(R.string.google_suite_instiled));
            }
        }
    }

    /**
     * One visibility value derived from the compliance agreement drives most entrances: agreed
     * gives VISIBLE, not agreed gives GONE. The official group and opinion views are touched only
     * on unrestricted channels. The setting card is always forced visible with wrap-content
     * height, and requestLayout makes the new height take effect.
     */
    private void updateMenuVisibility() {
        boolean agreed = ComplianceManager.getInstance(activityContext).isAgreed();
        int visibility;
        if (agreed) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        if (!DeviceUtil.isRestrictedChannel(activityContext)) {
            // The if/else just below decides the final official group visibility: GONE only when
            // the channel check and isControl2 are both true, VISIBLE otherwise.
            officialGroupView.setVisibility(VivoChannelHelper.isVivoChannel() && !agreed ? View.GONE : View.VISIBLE);
            if (VivoChannelHelper.isVivoChannel() && VivoChannelHelper.isControl2(activityContext)) {
                officialGroupView.setVisibility(View.GONE);
            } else {
                officialGroupView.setVisibility(View.VISIBLE);
            }
        }
        // Whatever this branch sets, updateManagerView is assigned again from the agreed value a
        // few lines down.
        if (VivoChannelHelper.isControl2(activityContext)) {
            updateManagerView.setVisibility(View.GONE);
        } else {
            updateManagerView.setVisibility(View.GONE);
        }
        recordManagerView.setVisibility(visibility);
        messageView.setVisibility(visibility);
        membershipVouchersView.setVisibility(visibility);
        myVouchersView.setVisibility(visibility);
        if (!DeviceUtil.isRestrictedChannel(activityContext)) {
            opinionRebackView.setVisibility(visibility);
        }
        updateManagerView.setVisibility(visibility);
        gameCommentRankingView.setVisibility(visibility);
        authorInspireView.setVisibility(visibility);
        explorerEntranceView.setVisibility(visibility);
        honorEntranceView.setVisibility(visibility);
        planetTaskView.setVisibility(visibility);
        settingView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        settingView.requestLayout();
        settingView.setVisibility(View.VISIBLE);
    }

    /**
     * Registers three receivers that onDestroy unregisters: the account wrapper's receiver on the
     * activity, localReceiver with LocalBroadcastManager, and globalReceiver on the activity as
     * not exported.
     */
    private void registerReceiver() {
        GoogleAccountViewWrapper.getInstance().registerReceiver(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityContext.getPackageName() + ".user_diff_line");
        filter.addAction("action.store.cost.diamond");
        filter.addAction("updata_user_info");
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(localReceiver, filter);
        IntentFilter globalFilter = new IntentFilter();
        globalFilter.addAction("updata_user_info");
        // The close-loading action is added only while the login-loading test is on, so that
        // broadcast is ignored otherwise.
        if (AbTestConfig.isLoginLoadingEnabled(activityContext)) {
            globalFilter.addAction(activityContext.getPackageName() + ".close.loading.dialog");
        }
        globalFilter.addAction(activityContext.getPackageName() + ".user_login_out");
        globalFilter.addAction(activityContext.getPackageName() + "refresh_updatedata");
        globalFilter.addAction("action_update_head_name_stu");
        globalFilter.addAction(activityContext.getPackageName() + ".user_login_in");
        globalFilter.addAction("action_update_game_life_entrance_visibiilty");
        globalFilter.addAction(activityContext.getPackageName() + "action.refresh.real.name.verify");
        globalFilter.addAction("com.galtenor.after.diff.login");
        ContextCompat.registerReceiver(getActivity(), globalReceiver, globalFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Subscribes to RxBus events only for the tests that can use them, and each Disposable is
     * added to mCompositeDisposable. The card handlers recheck the tests and the view, so a late
     * event with the tests off or with no view does nothing.
     */
    private void registerRxEvents() {
        if (AbTestConfig.isFreePoxyCardEnabled(activityContext) || AbTestConfig.isPaidPoxyCardEnabled(activityContext)
                || AbTestConfig.isPoxyCardRewardEnabled(activityContext)) {
            Disposable disposable = RxBus.getInstance()
                    .toObservable(StartAppFreePoxyHelper.FreePoxyCompleteEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StartAppFreePoxyHelper.FreePoxyCompleteEvent>() {
                @Override
                public void accept(StartAppFreePoxyHelper.FreePoxyCompleteEvent event) throws Exception {
                    // Only a completed event shows the card. A not-complete event leaves the
                    // visibility as it is; this handler never hides the card.
                    if (event.complete && (AbTestConfig.isFreePoxyCardEnabled(activityContext)
                            || AbTestConfig.isPaidPoxyCardEnabled(activityContext)
                            || AbTestConfig.isPoxyCardRewardEnabled(activityContext)) && foreverPoxyCardView != null) {
                        foreverPoxyCardView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("MineFragment", "startAppGetFreePoxyComplete/accept:" + throwable.toString());
                }
            });
            mCompositeDisposable.add(disposable);
        }
        if (AbTestConfig.isPaidPoxyCardEnabled(activityContext)) {
            Disposable disposable = RxBus.getInstance()
                    .toObservable(StartAppFreePoxyHelper.FreePoxyPayStateEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StartAppFreePoxyHelper.FreePoxyPayStateEvent>() {
                @Override
                public void accept(StartAppFreePoxyHelper.FreePoxyPayStateEvent event) throws Exception {
                    // Any pay-state event shows the card again while it is still unpaid; a paid
                    // state leaves the current visibility untouched.
                    if (!GSUtil.isPoxyCardPaid(activityContext) && foreverPoxyCardView != null) {
                        foreverPoxyCardView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("MineFragment", "startAppGetFreePoxyPayState/accept:" + throwable.toString());
                }
            });
            mCompositeDisposable.add(disposable);
        }
        // This subscription has no observeOn, so updatePriceLimitView runs on whichever thread
        // posts VipChangedEvent.
        if (AbTestConfig.isLimitTimePriceEnabled(activityContext) || AbTestConfig.isNewUserPriceEnabled(activityContext)) {
            Disposable disposable = RxBus.getInstance()
                    .toObservable(VipFragment.VipChangedEvent.class)
                    .subscribe(new Consumer<VipFragment.VipChangedEvent>() {
                @Override
                public void accept(VipFragment.VipChangedEvent event) throws Exception {
                    updatePriceLimitView();
                }
            });
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * Receivers and the compliance listener are registered before the presenter starts its loads.
     * The presenter is created on the first call and reused if the view is created again, and
     * registerRxEvents and the three presenter requests follow it.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        registerReceiver();
        ComplianceManager.getInstance(activityContext).addListener(statusListener);
        // Shows the new-version dot from the stored download flag. This line never hides the dot;
        // onVisible and onResume set it from ApkVersionInfo instead.
        if (SharedPrefsHelper.getInstance(activityContext, "download_sp").getBoolean("isNewVersion", false)) {
            newVersionView.setVisibility(View.VISIBLE);
        }
        if (presenter == null) {
            presenter = new MinePresenter(activityContext, this);
        }
        registerRxEvents();
        if (presenter != null) {
            presenter.refreshHeadInfo();
            presenter.loadData();
            presenter.requestWelfare(getActivity());
        }
        // Avatar frame updates are observed only while the medal test is on.
        if (AbTestConfig.isMedalEnabled(activityContext)) {
            AvatarStore.getInstance(activityContext).getAvatar().observe(getViewLifecycleOwner(),
                    new Observer<String>() {
                @Override
                public void onChanged(String frame) {
                    avatarView.setAvatarFrame(frame);
                }
            });
        }
        UserDataLoader.getInstance(activityContext).getUserInfo().observe(getViewLifecycleOwner(),
                new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo info) {
                // No info, or a planet level of 0 or less, hides the level badge; level 3 shows
                // the text 3. The info, possibly null, is passed to userExpendInfoView in both
                // cases.
                if (info != null && info.getPlanetLevel() > 0) {
                    planetLevelView.setVisibility(View.VISIBLE);
                    planetLevelTextView.setText(String.valueOf(info.getPlanetLevel()));
                } else {
                    planetLevelView.setVisibility(View.GONE);
                }
                userExpendInfoView.setData(info);
            }
        });
        MessagesHelper.getInstance(activityContext).getAllUnReadCountLiveData().observe(getViewLifecycleOwner(),
                new Observer<MessagesHelper.UnReadCount>() {
            @Override
            public void onChanged(MessagesHelper.UnReadCount count) {
                MessagesHelper.updateCountTextView(notificationTextView, count);
            }
        });
    }

    /**
     * Runs each time the base class reports the page visible. Any exception from the version check
     * is printed and skipped, so the later refreshes and the page-open report still run.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        LogUtil.d("MineFragment", String.format("MineFragment/onVisible:thread(%s)", Thread.currentThread().getName()));
        boolean isLogin = UserInfoHelper.getInstance().isLogin(activityContext);
        // First visibility while logged out calls initAccountState once and sets the flag. While
        // logged in the flag stays false, so a later logged-out visibility still triggers the call
        // once.
        if (!hasHandledVisible && !isLogin) {
            GSUtil.initAccountState(activityContext, false);
            hasHandledVisible = true;
        }
        try {
            boolean hasNewVersion = ApkVersionInfo.getInstance(activityContext).hasNewVersion(activityContext);
            if (newVersionView != null) {
                newVersionView.setVisibility(!hasNewVersion ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateGmsState();
        updateGameRedPoint();
        refreshUserInfo();
        refreshPresenterData();
        trackPageOpen();
        refreshAccountData();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        LogUtil.d("MineFragment", String.format("MineFragment/onInvisible:thread(%s)", Thread.currentThread().getName()));
    }

    /**
     * Parses the view's tag as an int, so every view routed here must carry a non-null tag whose
     * string is a decimal integer. Each case opens one destination and reports one or more
     * analytics events; unknown tags fall to default and do nothing.
     */
    public void handleClick(View view) {
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            // Opens update management with the slide transition, after the user-action upload and
            // before the entrance click report.
            case 1:
                StatisticsGS.getInstance().uploadUserAction(activityContext, 103);
                startActivity(new Intent(activityContext, UpdateAppActivity.class));
                overrideTransition();
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u66f4\u65b0\u7ba1\u7406");
                break;
            // Tags 2 and 3 both open the settings route; only the displayView query parameter
            // differs, true for 2 and false for 3.
            case 2: {
                StatisticsGS.getInstance().uploadUserAction(activityContext, 33);
                OpRouter.create(getActivity()).navigate("ourplay://page.op/setting?displayView=true");
                overrideTransition();
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u754c\u9762\u663e\u793a");
                break;
            }
            case 3: {
                StatisticsGS.getInstance().uploadUserAction(activityContext, 33);
                OpRouter.create(getActivity()).navigate("ourplay://page.op/setting?displayView=false");
                overrideTransition();
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u8bbe\u7f6e");
                break;
            }
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("page", 0);
                intent.putExtra("title", ResourceHelper.getString(activityContext, "official_community"));
                intent.setComponent(new ComponentName(activityContext, CommonActivity.class));
                activityContext.startActivity(intent);
                StatisticsManager2.getInstance().reportAction(activityContext, 51000, "\u8fdb\u5165\u5b98\u65b9\u793e\u7fa4");
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u5b98\u65b9\u793e\u7fa4");
                break;
            }
            case 6:
                NotificationCenterActivity.start(activityContext);
                overrideTransition();
                StatisticsManager2.getInstance().reportAction(activityContext, 49000, "\u8fdb\u5165\u6d88\u606f\u4e2d\u5fc3");
                break;
            // Logged in: opens profile editing and stops. Logged out: shows the loading dialog
            // when that test is on (closed later by the close-loading broadcast), stores 1 under
            // sp_key_login_from_mine_page, then starts the login with login-from 1 and reports the
            // entrance.
            case 7: {
                if (UserInfoHelper.getInstance().isLogin(activityContext)) {
                    activityContext.startActivity(new Intent(activityContext, UserInfoEditActivity.class));
                    BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "\u4e3b\u9875",
                            "OP\u8d26\u53f7", "\u4e2a\u4eba\u4fe1\u606f\u7f16\u8f91");
                    break;
                }
                ResourceUtil2.getString(activityContext, "share_for_login_sure");
                if (AbTestConfig.isLoginLoadingEnabled(activityContext)) {
                    showLoadingDialog(activityContext.getResources().getString(R.string.loading_game));
                }
                SharedPrefsHelper.getInstance(activityContext, "sp_total_info").putInt("sp_key_login_from_mine_page", 1);
                LoginRequest.Builder builder = new LoginRequest.Builder(activityContext).setLoginFrom(1);
                RouterServices.accountRouter.invokeLogin(builder.build());
                StatisticsManager2 eventTracker = StatisticsManager2.getInstance();
                Context context = activityContext;
                eventTracker.reportLoginEntrance(context, 1, context.getPackageName());
                BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "\u4e3b\u9875",
                        "\u767b\u9646/\u6ce8\u518c", "\u53bb\u767b\u9646\u9875\u9762");
                break;
            }
            case 8:
                activityContext.startActivity(new Intent(activityContext, RecordManagerActivity.class));
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u5f55\u622a\u5c4f\u7ba1\u7406");
                break;
            case 9: {
                // Builds the user-experience URL with aid and rid query parameters, each
                // URL-encoded as UTF-8. UTF-8 is always supported, so the catch is not expected to
                // run; if it did, the URL would keep only what had been appended so far.
                StringBuilder builder = new StringBuilder(ServerUrls.h5Host + "userexper");
                try {
                    builder.append("?aid=" + URLEncoder.encode(DeviceInfoUtil.getAndroidId(activityContext), "UTF-8"));
                    builder.append("&rid=" + URLEncoder.encode(UserInfoHelper.getInstance().getUserId(activityContext), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                WebNoVideoActivity.startActivity(activityContext, builder.toString());
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage,
                        "\u7528\u6237\u4f53\u9a8c\u63d0\u5347\u8ba1\u5212");
                break;
            }
            case 10:
                MyCommentActivity.start(activityContext);
                break;
            case 11:
                if (UserInfoHelper.getInstance().isLogin(activityContext)) {
                    RouterServices.collectionRouter.invokeMyCollections(activityContext);
                    overrideTransition();
                    break;
                }
                Toast.makeText(activityContext, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                break;
            // Uses the same three-part condition as refreshUserInfo and updateVipExposure, so a
            // tap opens the purchase page only when the VIP card is meant to be shown.
            case 12:
                if ((FunctionSwitch.isVipEnabled() || AppConfig.isPayEnabled(activityContext))
                        && !VivoChannelHelper.isControl2(activityContext) && !GSUtil.isVipHidden(activityContext)) {
                    BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "\u9ad8\u901f\u5361\u7247",
                            "\u6211\u7684\u9875\u9762_\u9ad8\u901fVIP\u5361\u7247\u6309\u94ae",
                            "\u8fdb\u5165\u4f1a\u5458\u8d2d\u4e70\u9875");
                    VipUtil.openVipPurchasePage(activityContext);
                }
                break;
            // The red point is recomputed before its flag is cleared, so the dot goes away at the
            // next updateGameRedPoint, for example in onResume when the user comes back from the
            // accounts screen.
            case 13: {
                GameAccountActivity.start(activityContext);
                updateGameRedPoint();
                SharedPrefsHelper.getInstance(activityContext, "sp_permission_guide")
                        .putBoolean("sp_key_buy_google_account_red_point", false);
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u5df2\u8d2d\u4e70\u8d26\u53f7");
                break;
            }
            // Logged out: login is started for a result with request code 2 and flag 1 in the
            // bundle. onActivityResult reads both back and then opens the membership vouchers
            // page.
            case 14:
                StatisticsManager2.getInstance().reportActionWithType(activityContext, 162000, 1,
                        "\u70b9\u51fb\u201c\u4f1a\u5458\u5151\u6362\u7801\u201d\u5165\u53e3");
                if (UserInfoHelper.getInstance().isLogin(activityContext)) {
                    MembershipVouchersActivity.start(activityContext);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    RouterServices.accountRouter.invokeLoginWithBundle(this, 2, bundle);
                }
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u4f1a\u5458\u5151\u6362\u5238");
                break;
            // button_name tells the avatar row apart from any other view carrying tag 15. The
            // logged-out path stores the same login-from marker as case 7 before starting the
            // login.
            case 15: {
                StatisticsManager2.getInstance().reportActionWithId(activityContext, "", 170000, 20,
                        "\u6e38\u620f\u8ba8\u8bba\u533a\u76f8\u5173-\u70b9\u51fb\u6211\u7684\u6e38\u620f\u4eba\u751f");
                BiEventClick click = new BiEventClick();
                click.current_page = "\u6211\u7684\u9875\u9762";
                click.page_type = "\u4e3b\u9875";
                click.button_name = view == userView ? "\u6211\u7684\u9875\u9762\u5934\u50cf"
                        : "\u6211\u7684\u6e38\u620f\u4eba\u751f";
                if (UserInfoHelper.getInstance().isLogin(activityContext)) {
                    // Integer.parseInt requires the stored user id to be a decimal int; any other
                    // value throws NumberFormatException.
                    PersonalHomeActivity.start(activityContext,
                            Integer.parseInt(UserInfoHelper.getInstance().getUserId(activityContext)));
                    click.button_function = "\u8fdb\u5165\u4e2a\u4eba\u4e3b\u9875";
                } else {
                    SharedPrefsHelper.getInstance(activityContext, "sp_total_info").putInt("sp_key_login_from_mine_page", 1);
                    RouterServices.accountRouter.invokeLogin(activityContext);
                    click.button_function = "\u53bb\u767b\u5f55";
                }
                BiUploadHelper.getInstance().reportClickEvent(click);
                break;
            }
            // Builds two listeners of the same interface. submitCallback implements only onSubmit
            // and forwards the name, id number and bean to the presenter. cancelCallback
            // implements only run and opens a confirmation dialog.
            case 16: {
                RealNameAuthenticationDialogUtil.VerifySubmitListener submitCallback = new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(String name, String idNumber, ShowLuckyDrawBean bean) {
                        if (presenter != null) {
                            presenter.submitRealName(name, idNumber, bean);
                        }
                    }

                    @Override
                    public void run() {}
                };
                RealNameAuthenticationDialogUtil.VerifySubmitListener cancelCallback = new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void run() {
                        // Confirming reports a click, dismisses the dialog, and then asks the
                        // presenter to cancel verification, but only when a network is available.
                        // Without a network a toast is shown and nothing is sent; with no
                        // presenter an error is logged and a toast shown.
                        new ContainerDialog.Builder().setCancelable(true).setCanceledOnTouchOutside(true)
                                .setTitle(getResources().getString(R.string.cancel_real_name_verify))
                                .setContent(getResources().getString(R.string.cancel_real_name_verify_tip))
                                .setContentCenter(true)
                                .setContentMargin(DensityUtil.dip2px(getContext(), 0.0F))
                                .setLeftButtonBackground(ContextCompat.getDrawable(getContext(),
                                        R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
                                .setLeftButtonText(getResources().getString(R.string.cancel))
                                .setRightButtonText(getResources().getString(R.string.cancel_real_name_verify_confirm))
                                .setRightButtonListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                BiEventClick click = new BiEventClick();
                                click.current_page = "\u6211\u7684\u9875\u9762";
                                click.dialog_name = "\u786e\u8ba4\u6ce8\u9500\u5b9e\u540d\u8ba4\u8bc1\u5f39\u7a97";
                                click.button_name = "\u786e\u8ba4\u6ce8\u9500\u5b9e\u540d\u8ba4\u8bc1\u6309\u94ae";
                                BiUploadHelper.getInstance().reportClickEvent(click);
                                // dismissAllowingStateLoss does not throw if the fragment state
                                // has already been saved.
                                fragment.dismissAllowingStateLoss();
                                if (!NetworkUtil.isAvailable(getContext())) {
                                    ToastUtil.show(getContext(),
                                            getResources().getString(R.string.account_network_unavailable));
                                    return;
                                }
                                if (presenter != null) {
                                    presenter.cancelRealNameVerify();
                                } else {
                                    LogUtil.e("MineFragment",
                                            "MineFragment/cancel real name information,called with: thread =\u3010"
                                            + Thread.currentThread() + "\u3011,result = false,mPresenter = null");
                                    ToastUtil.show(getContext(), getResources().getString(R.string.userinfo_error));
                                }
                            }
                        }).setLeftButtonListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismissAllowingStateLoss();
                            }
                        }).build().show(getChildFragmentManager(), "cancelRealName");
                    }

                    @Override
                    public void onSubmit(String name, String idNumber, ShowLuckyDrawBean bean) {}
                };
                // The dialog gets the verified state and stored details from the account when
                // logged in, or from the guest device record otherwise.
                boolean verified;
                String realName;
                String idCard;
                if (UserInfoHelper.getInstance().isLogin(activityContext)) {
                    verified = UserInfoHelper.getInstance().isRealNameVerified(activityContext);
                    realName = UserInfoHelper.getInstance().getUserRealName(activityContext);
                    idCard = UserInfoHelper.getInstance().getUserIdNumber(activityContext);
                } else {
                    verified = UserInfoHelper.getInstance().isGuestRealNameVerified(activityContext);
                    realName = UserInfoHelper.getInstance().getDeviceRealName(activityContext);
                    idCard = UserInfoHelper.getInstance().getDeviceIdNumber(activityContext);
                }
                RealNameAuthenticationDialogUtil.getInstance().showRealNameDialog(getActivity(), verified, realName, idCard,
                        submitCallback, cancelCallback);
                break;
            }
            // Opens the common activity on page 6 with the suite title. button_function is set
            // only while gms is installing, so otherwise the event carries no function field.
            case 17: {
                Intent intent = new Intent();
                intent.putExtra("page", 6);
                intent.putExtra("title", ResourceHelper.getString(activityContext, "google_suite"));
                intent.setComponent(new ComponentName(activityContext, CommonActivity.class));
                activityContext.startActivity(intent);
                BiEventClick click = new BiEventClick();
                click.current_page = "\u6211\u7684\u9875\u9762";
                click.button_name = "\u6211\u7684\uff08\u5f53\u524d\u9875\u9762\uff09\uff1a\u8c37\u6b4c\u5957\u4ef6";
                if (GSUtil.isGmsInstalling(activityContext, true)) {
                    click.button_function = "\u5957\u4ef6\u5b89\u88c5\u4e2d";
                }
                BiUploadHelper.getInstance().reportClickEvent(click);
                break;
            }
            case 18:
                MyVoucherActivity.start(activityContext);
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u6211\u7684\u4f18\u60e0\u5238");
                break;
            // Chooses the feedback questions screen or the opinion screen through GSUtil, passing
            // from=3 in both cases.
            case 19: {
                StatisticsGS.getInstance().uploadUserAction(activityContext, 34);
                Class<?> targetClass = GSUtil.useFeedbackQuestions(activityContext) ? ActivityFeedbackQuestions.class
                        : OpinionActivity.class;
                Intent intent = new Intent(getActivity(), targetClass);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 3);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                overrideTransition();
                BiUploadHelper.getInstance().reportEntranceClick(mPageDes.firstPage, "\u5e2e\u52a9\u4e0e\u53cd\u9988");
                break;
            }
            case 20:
                GameCurrencyMallActivity.start(activityContext, mPageDes.firstPage, "\u4e3b\u9875",
                        "\u6211\u7684\u9875\u9762\u6e38\u620f\u5e01\u5546\u57ce");
                break;
            case 21:
                MedalWallActivity.startWithTracking(activityContext, -1, "\u6211\u7684\u9875\u9762", "\u4e3b\u9875",
                        "\u6211\u7684\u9875\u9762\u52cb\u7ae0\u6309\u94ae");
                break;
            case 22:
                CommentHotActivity.startCommentHotWithType(getActivity(), 1);
                CommunityTrackHelper.ClickTracker.trackHomeEntryClick(mPageDes.firstPage, "\u6e38\u8bc4\u699c",
                        "\u6e38\u8bc4\u603b\u699ctab");
                break;
            case 23:
                TitleWallActivity.start(activityContext, -1);
                break;
            case 24:
                CommunityHelper2.openGameMall(activityContext);
                BiEventHelper.clickEvent().setCurrentPage("\u6211\u7684\u9875\u9762").setPageType("\u4e3b\u9875")
                        .setButtonName("\u6211\u7684\u9875\u9762\u6e38\u620f\u5546\u57ce\u6309\u94ae")
                        .setButtonFunction("\u8fdb\u5165\u6e38\u620f\u5546\u57ce\u9875").sendClick();
                break;
            case 25: {
                CommunityWebHelper.openModeratorApply(activityContext);
                BiEventClick click = new BiEventClick();
                click.current_page = "\u6211\u7684\u9875\u9762";
                click.page_type = "\u4e3b\u9875";
                click.button_name = click.current_page + "\u7248\u4e3b\u7533\u8bf7\u6309\u94ae";
                click.button_function = "\u8fdb\u5165\u7248\u4e3b\u7533\u8bf7\u9875";
                BiUploadHelper.getInstance().reportClickEvent(click);
                break;
            }
            // Tags 26, 27, 28 and 30 each open a community web page through CommunityWebHelper and
            // report through CommunityTrackHelper with this fragment.
            case 26:
                CommunityWebHelper.openCreatorCenter(activityContext);
                CommunityTrackHelper.ClickTracker.trackCreatorCenterClick(this, null);
                break;
            case 27:
                CommunityWebHelper.openWonderfulCommentCenter(activityContext);
                CommunityTrackHelper.ClickTracker.trackAdventureEntryClick(this);
                break;
            case 28:
                CommunityWebHelper.openPalaceHall(activityContext);
                CommunityTrackHelper.ClickTracker.trackHonorHallClick(this);
                break;
            // Three outcomes. If diamonds are shown, the recharge page opens. Otherwise a switch
            // with show type 1 opens its URL. Otherwise the switch is logged and an error toast is
            // shown. The click is reported before navigating in the first two paths, each with its
            // own function label.
            case 29: {
                BiEventClick click = new BiEventClick();
                click.current_page = "\u6211\u7684\u9875\u9762";
                click.button_name = "\u6211\u7684\u9875\u9762_\u63a8\u8350\u670d\u52a1_\u94bb\u77f3";
                DiamondManager diamondManager = DiamondManager.getInstance();
                if (diamondManager.isDiamondShown()) {
                    click.button_function = "\u8fdb\u5165\u94bb\u77f3\u5145\u503c\u9875";
                    BiUploadHelper.getInstance().reportClickEvent(click);
                    DiamondRechargeActivity.start(activityContext);
                    break;
                }
                click.button_function = "\u8fdb\u5165\u94bb\u77f3\u9000\u6b3e\u9875";
                BiUploadHelper.getInstance().reportClickEvent(click);
                DiamondSwitch diamondSwitch = diamondManager.getDiamondSwitch(activityContext);
                if (diamondSwitch != null && diamondSwitch.getShowType() == 1) {
                    CommunityWebHelper.openUrl(getContext(), diamondSwitch.getShowItemUrl());
                    break;
                }
                Log.e("MineFragment", "onClick: diamondSwitch = " + diamondSwitch);
                ToastUtil.show(getContext(), "\u53d1\u751f\u9519\u8bef(-1)");
                break;
            }
            case 30:
                CommunityWebHelper.openMissionCenter(activityContext);
                CommunityTrackHelper.ClickTracker.trackTaskCenterClick(this);
                break;
            default:
                break;
        }
    }

    /**
     * Negative counts hide the label. Zero hides it too unless the show-zero test is on, and
     * positive counts always show it: -1 is hidden, 0 with the test off is hidden, and 5 shows the
     * formatted text with 5. INVISIBLE keeps the label's space in the layout.
     */
    @Override
    public void showPageTransLeftCount(int count) {
        if (count >= 0) {
            if (count == 0 && !AbTestConfig.isShowZeroTransCount()) {
                pageTransLeftCountTextView.setVisibility(View.INVISIBLE);
            } else {
                pageTransLeftCountTextView.setVisibility(View.VISIBLE);
                pageTransLeftCountTextView.setText(String.format(activityContext.getString(R.string.page_trans_left_count),
                        count));
            }
        } else {
            pageTransLeftCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the entrance only for a non-null config when the gift entrance is not hidden. The icon
     * loads with Glide, using default_icon as both placeholder and error image. A tap reports the
     * same content fields bound for exposure in initViews, then opens the popup for this config. A
     * null config or the hidden flag hides the entrance.
     */
    @Override
    public void showPrivateDomainEntrance(final WXconfig config) {
        boolean hidden = GSUtil.isGiftEntranceHidden(activityContext);
        if (config != null && !hidden) {
            Log.d("MineFragment", "showUserMedal: privacyVipBean::" + config);
            Glide.with(activityContext).load(config.icon).error(R.drawable.default_icon)
                    .placeholder(R.drawable.default_icon).into(giftIconImageView);
            receiveEntranceLayout.setVisibility(View.VISIBLE);
            receiveEntranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    BiEventContent content = new BiEventContent();
                    content.current_page = "\u6211\u7684\u9875\u9762";
                    content.content_type = "\u5c0f\u7a0b\u5e8f";
                    content.expose_banner_area = "\u6211\u7684\u9875\u9762\u83dc\u5355\u680f";
                    content.expose_banner_order = "1";
                    content.mini_program_page = "\u5c0f\u7a0b\u5e8f\u52a0\u4f01\u5fae\u4e8c\u7ef4\u7801\u9875\u9762";
                    BiUploadHelper.getInstance().reportContentClick(content);
                    PopupHelper.PopupInfo trackInfo = new PopupHelper.PopupInfo();
                    trackInfo.currentPage = "\u6211\u7684\u9875\u9762";
                    trackInfo.dialogName = "\u6211\u7684\u9875\u9762\u79c1\u57df\u5f39\u7a97";
                    PopupHelper.showWxPopup(activityContext, config, trackInfo, false, "\u6211\u7684\u9875\u9762");
                }
            });
        } else {
            receiveEntranceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes only true. Passing false leaves any stored value in place, so once set the flag stays
     * set.
     */
    private void saveGameLifeFlag(boolean flag) {
        if (flag) {
            SharedPrefsHelper.getInstance(activityContext, "sp_config").putBoolean("sp_key_has_showed_my_game_life", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (diamondHelper != null) {
            diamondHelper.release();
        }
    }

    /**
     * Unregisters globalReceiver from the same activity context it was registered on, removes the
     * compliance listener and the local receiver, detaches this fragment from the account wrapper
     * and unregisters the wrapper's receiver, then destroys the presenter. The null check covers a
     * fragment destroyed before createView set activityContext.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = activityContext;
        if (context != null) {
            context.unregisterReceiver(globalReceiver);
            ComplianceManager.getInstance(activityContext).removeListener(statusListener);
            LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(localReceiver);
        }
        GoogleAccountViewWrapper.getInstance().detachHost(this);
        GoogleAccountViewWrapper.getInstance().unregisterReceiver(getActivity());
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Returns early when the fragment is not attached, since the method reads resources and views.
     * It sets the nickname first, then for logged-out users clears the avatar and may show the
     * login prompt. After that, the VIP state picks the labels, sets the VIP card's visibility and
     * margins, and sets the real-name label.
     */
    private void refreshUserInfo() {
        if (!isAdded()) {
            return;
        }
        String nickname = UserInfoHelper.getInstance().getNickName(activityContext);
        usernameTextView.setText(nickname);
        updateNameEllipsize(usernameTextView, true);
        if (!UserInfoHelper.getInstance().isLogin(activityContext)) {
            avatarView.setAvatarWithFrame("", "");
            if (UserInfoHelper.getInstance().shouldShowLogin(activityContext)) {
                usernameTextView.setText(R.string.me_login);
                updateNameEllipsize(usernameTextView, false);
            }
        }
        // The VIP state selects the labels: 0 sets the login texts, 1 leaves them as they are, 2
        // shows the VIP expiry date and 3 shows the offer end date when that feature is on. For
        // example, raw status 4 maps to 3 and a raw 0 while logged in maps to 1.
        int vipState = getVipState();
        if (vipState != 1) {
            if (vipState != 2) {
                if (vipState != 3) {
                    ResourceUtil2.setText(activityContext, usernameTextView, "me_login_v2");
                    ResourceUtil2.setText(activityContext, vipTimeTextView, "me_login_tips_validity");
                    updateNameEllipsize(usernameTextView, false);
                } else {
                    // The restored-VIP tip is skipped when the login prompt is active or when
                    // either VIP-guide test is on.
                    if (!UserInfoHelper.getInstance().shouldShowLogin(activityContext)
                            && !AbTestConfig.isVipGuideOff(activityContext)
                            && !AbTestConfig.isVipGuideOffAlt(activityContext)) {
                        VipUtil.showVipRestoredTips(activityContext);
                    }
                    if (UserInfoHelper.getInstance().isFeatureEnabled(activityContext)) {
                        String prefix = ResourceUtil2.getString(activityContext, "me_login_tips_validity");
                        String expireDate = UserInfoHelper.getInstance().getOfferEndDate(activityContext);
                        vipTimeTextView.setText(prefix + expireDate);
                    } else {
                        ResourceUtil2.setText(activityContext, vipTimeTextView, "me_login_tips_validity");
                    }
                }
            } else {
                VipUtil.showVipRestoredTips(activityContext);
                String prefix = ResourceUtil2.getString(activityContext, "me_login_tips_validity");
                String expireDate = UserInfoHelper.getInstance().getVipExpireDate(activityContext);
                vipTimeTextView.setText(prefix + expireDate);
            }
        }
        if (vipExposureLayout != null) {
            boolean showVip = (FunctionSwitch.isVipEnabled() || AppConfig.isPayEnabled(activityContext))
                    && !VivoChannelHelper.isControl2(activityContext) && !GSUtil.isVipHidden(activityContext);
            vipExposureLayout.setVisibility(showVip ? View.VISIBLE : View.GONE);
        }
        updateVipExposure();
        // The anti-addiction switch controls both this label and the name truncation in
        // updateNameEllipsize. The label follows the account's verification when logged in and the
        // guest's otherwise, and tag 16 routes taps to the verification dialog.
        if (SharedPrefsHelper.getInstance(activityContext, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false)) {
            realNameTextView.setVisibility(View.VISIBLE);
            if (UserInfoHelper.getInstance().isLogin(activityContext)
                    ? UserInfoHelper.getInstance().isRealNameVerified(activityContext)
                    : UserInfoHelper.getInstance().isGuestRealNameVerified(activityContext)) {
                realNameTextView.setText(R.string.finish_identity_authentication);
            } else {
                realNameTextView.setText(R.string.not_real_name);
            }
            realNameTextView.setTag(16);
            realNameTextView.setOnClickListener(this);
        } else {
            realNameTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same condition as refreshUserInfo for the VIP card. When the card is shown, the
     * receive entrance (if visible) and the setting card get the normal top margin. When it is
     * hidden, the receive entrance takes the larger setting margin if visible and the setting card
     * gets the normal one; otherwise the setting card takes the setting margin.
     */
    private void updateVipExposure() {
        if ((FunctionSwitch.isVipEnabled() || AppConfig.isPayEnabled(activityContext))
                && !VivoChannelHelper.isControl2(activityContext) && !GSUtil.isVipHidden(activityContext)) {
            vipExposureLayout.setVisibility(View.VISIBLE);
            if (receiveEntranceLayout.getVisibility() == View.VISIBLE) {
                setNormalTopMargin(receiveEntranceLayout);
            }
            setNormalTopMargin(settingView);
        } else {
            vipExposureLayout.setVisibility(View.GONE);
            if (receiveEntranceLayout.getVisibility() == View.VISIBLE) {
                setSettingTopMargin(receiveEntranceLayout);
                setNormalTopMargin(settingView);
            } else {
                setSettingTopMargin(settingView);
            }
        }
    }

    /**
     * Only LinearLayout params are changed; views under other parent types are left untouched.
     * getDimension returns pixels, which are truncated to int.
     */
    private void setNormalTopMargin(View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.psts_dot_wh);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same rule as setNormalTopMargin, but with the cv_setting_margin_top dimension.
     */
    private void setSettingTopMargin(View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.cv_setting_margin_top);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Truncation applies only when it is requested and the anti-addiction switch is on: one line,
     * end ellipsis, at most 140 dp wide. Every other case resets the view to multi-line with no
     * width cap, so a call with false undoes an earlier truncation.
     */
    private void updateNameEllipsize(TextView view, boolean ellipsize) {
        boolean antiAddictionOn = SharedPrefsHelper.getInstance(activityContext, "sp_config")
                .getBoolean("sp_key_anti_addiction_system_switch", false);
        if (ellipsize && antiAddictionOn) {
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setSingleLine(true);
            view.setMaxWidth(DensityUtil.dip2px(activityContext, 140.0F));
        } else {
            view.setEllipsize(null);
            view.setSingleLine(false);
            view.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    /**
     * Applies the broadcast's fields one by one. A non-empty name is shown and saved. Any VIP
     * value other than -1 triggers a full refreshUserInfo, which rereads the stored nickname. A
     * non-empty image replaces the avatar.
     */
    private void updateUserInfo(String userName, String userSignature, String userImage, int vip) {
        if (!TextUtils.isEmpty(userName)) {
            usernameTextView.setText(userName);
            updateNameEllipsize(usernameTextView, true);
            UserInfoHelper.getInstance().setNickname(activityContext, userName);
        }
        if (vip != -1) {
            refreshUserInfo();
        }
        if (!TextUtils.isEmpty(userImage)) {
            avatarView.setAvatar(userImage);
        }
    }

    /**
     * Finds the count label by name and, if present, hides it. It then sums on the I/O pool the
     * compliant server update entries, the local apps from queryApps(false) and
     * UpdateAppHelper.countUpdates: 2 + 1 + 0 = 3 shows the label formatted with 3, while a total
     * of 0 keeps it hidden. A null filtered array counts as 0.
     */
    private void refreshUpdateCount() {
        final TextView updateCountView = (TextView) ViewUtils.findView("update_prop", rootView);
        if (updateCountView != null) {
            updateCountView.setVisibility(View.GONE);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    JSONArray updateData = ResponseData.getUpdateData(activityContext);
                    JSONArray array = UpdateAppHelper.filterCompliantApps(activityContext, updateData);
                    final int count = (array != null
                            ? RankingItem.pareseRankingItems(activityContext, array, true).size() : 0)
                            + LocalAppRepository.getInstance(activityContext).queryApps(false).size()
                            + UpdateAppHelper.countUpdates();
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                updateCountView.setVisibility(View.VISIBLE);
                                ViewUtils.setText(updateCountView,
                                        String.format(ResourceHelper.getString(activityContext, "update_prop"), count),
                                        "update_prop");
                            } else {
                                updateCountView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets this fragment as the account wrapper's host, which onDestroy detaches. The user,
     * version and avatar refresh is posted to the main thread and checks again that the activity
     * is alive when it runs. The entrance, gms state, red point and account updates run right
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MineFragment", "onResume");
        GoogleAccountViewWrapper.getInstance().setHost(this);
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    refreshUserInfo();
                    try {
                        boolean hasNewVersion = ApkVersionInfo.getInstance(activityContext).hasNewVersion(activityContext);
                        if (newVersionView != null) {
                            newVersionView.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
                        }
                        refreshUpdateCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadAvatar();
                }
            }
        });
        updateGoogleAccountEntrance();
        updateGmsState();
        updateGameRedPoint();
        refreshAccountData();
    }

    private void refreshPresenterData() {
        if (presenter != null) {
            presenter.refreshVisibleData();
        }
    }

    /**
     * Asks the presenter to refresh the account and calls getAccountLive on the named diamond
     * manager. The returned LiveData is not used here, since initViews already observes it.
     */
    private void refreshAccountData() {
        if (presenter != null) {
            presenter.refreshAccount();
        }
        if (diamondHelper != null) {
            diamondHelper.getAccountLive();
        }
    }

    /**
     * Reads the stored head icon from the USERINFO preferences on the I/O pool; an empty or
     * missing value leaves the avatar as it is. The main-thread step checks that the activity is
     * still alive before touching the view.
     */
    private void loadAvatar() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = activityContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                final String avatar = UserInfoHelper.getInstance().getString(sharedPreferences, SpKeys.USER_HEAD_ICON, "");
                if (avatar != null && !"".equals(avatar)) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtils.isActivityAlive(getActivity())) {
                                avatarView.setAvatar(avatar);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the stored VIP status to the cases refreshUserInfo switches on. A status of 0 or less
     * gives 1 when logged in and 0 when not. A status of 4 gives 3, and any other positive value
     * gives 2.
     */
    private int getVipState() {
        int vipState = UserInfoHelper.getInstance().getVipStatus(activityContext);
        if (vipState <= 0) {
            return UserInfoHelper.getInstance().isLogin(activityContext) ? 1 : 0;
        }
        if (vipState == 4) {
            return 3;
        }
        return 2;
    }

    /**
     * Needs an attached activity; it applies the slide_right_in and slide_left_out animations,
     * resolved by name, to the activity just started.
     */
    private void overrideTransition() {
        getActivity().overridePendingTransition(ResourceUtil2.getAnimId(activityContext, "slide_right_in"),
                ResourceUtil2.getAnimId(activityContext, "slide_left_out"));
    }

    /**
     * Resolves the layout id by name. createView uses it only when ViewRepository has no cached
     * view under the same name.
     */
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(activityContext, "fragment_mine_v2");
    }

    /**
     * Every result goes to the account wrapper first. Request 1 with OK passes the result to the
     * activity, schedules the account-name report 200 ms later through handler message 1, starts
     * the account-add service by explicit component and action (a failure is only printed), and
     * uploads the login when enabled. Request 1 cancelled applies a non-empty saved pre-account
     * config on the I/O pool with 0 as the second argument, then clears it. Request 2 with OK and
     * extras flag 1 finishes handleClick case 14 by opening the vouchers page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("MineFragment", "[data: " + intent + ",code:" + resultCode + "]");
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, intent);
        if (requestCode != 1) {
            if (requestCode == 2 && resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null
                    && intent.getExtras().getInt("flag", 0) == 1) {
                MembershipVouchersActivity.start(activityContext);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 200L);
            try {
                Intent serviceIntent = new Intent();
                String packageName = activityContext.getPackageName();
                serviceIntent.setComponent(new ComponentName(packageName,
                        "com.galtenor.kxqp.gs.service.CustomIntentService"));
                serviceIntent.setAction(packageName + ".google.account.add.success");
                activityContext.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GSUtil.isAccountReceiveEnabled(activityContext)) {
                GoogleAccountLoginUploadHelper.getInstance(activityContext).uploadGoogleAccountLogin();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    SharedPrefsHelper accountConfigSp = SharedPrefsHelper.getInstance(activityContext, "sp_pre_account_config");
                    String config = accountConfigSp.getString("sp_pre_account_config", "");
                    LogUtil.i("MineFragment", "onActivityResult: ----config: " + config);
                    if (!TextUtils.equals(config, "")) {
                        GSUtil.applyAccountConfig(activityContext, 0, config);
                        accountConfigSp.putString("sp_pre_account_config", "");
                    }
                }
            });
        }
    }

    /**
     * Sends the pending stat report and returns false to the base class.
     */
    @Override
    protected boolean loadData() {
        StatSender.sendStat();
        return false;
    }

    /**
     * Sets activityContext before anything else, since initViews depends on it. A preloaded view
     * from ViewRepository under fragment_mine_v2 is reused when one exists; otherwise the layout
     * is inflated without attaching it to the parent. initViews and the gms observer then run on
     * that view.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        activityContext = getActivity();
        rootView = ViewRepository.getInstance(getActivity()).getView("fragment_mine_v2");
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), group, false);
        }
        initViews();
        initGoogleServiceObserver();
        return rootView;
    }

    /**
     * Runs only when the observe test is on and isControl2 is false. The ViewModel is scoped to
     * the activity, so its state is shared with other fragments of that activity. Check states 9
     * and 10 both switch the label to installed, other states leave it alone, and nothing happens
     * while the label view is still unassigned.
     */
    public void initGoogleServiceObserver() {
        if (AbTestConfig.isGoogleServiceObserveEnabled(activityContext) && !VivoChannelHelper.isControl2(activityContext)) {
            googleServiceViewModel = ViewModelProviders.of(getActivity()).get(GoogleServiceViewModel.class);
            googleServiceViewModel.getStateLiveData().observe(getViewLifecycleOwner(), new Observer<GoogleServiceViewModel.PluginState>() {
                @Override
                public void onChanged(GoogleServiceViewModel.PluginState installState) {
                    int state = installState.checkState;
                    if ((state == 9 || state == 10) && gmsStateTextView != null) {
                        gmsStateTextView.setTextColor(activityContext.getResources().getColor(R.color.group_app_title));
                        gmsStateTextView.setText(activityContext.getString(R.string.google_suite_instiled));
                    }
                }
            });
        }
    }

    /**
     * Views registered with this fragment as their listener arrive here. The tracker sees the
     * click before handleClick dispatches on the tag.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        handleClick(view);
    }

    /**
     * The game accounts entrance shows only when it is enabled, the stored entrance flag is true
     * and compliance is agreed, and tag 13 is set only then. Game mall visibility is handed to
     * FeatureSwitchHelper on every call, even when the accounts layout is null.
     */
    public void updateGoogleAccountEntrance() {
        if (gameAccountsLayout != null) {
            if (GSUtil.isGameAccountEntranceEnabled(activityContext)) {
                boolean entranceOn = SharedPrefsHelper.getInstance(activityContext, "sp_total_info")
                        .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
                boolean agreed = ComplianceManager.getInstance(activityContext).isAgreed();
                if (entranceOn && agreed) {
                    gameAccountsLayout.setVisibility(View.VISIBLE);
                    gameAccountsLayout.setTag(13);
                } else {
                    gameAccountsLayout.setVisibility(View.GONE);
                }
            } else {
                gameAccountsLayout.setVisibility(View.GONE);
            }
        }
        FeatureSwitchHelper.updateGameMallVisibility(activityContext, gameMallView);
    }

    /**
     * The dot is visible only when there are no purchased accounts (a null or empty list) and the
     * stored red-point flag is true. handleClick case 13 clears that flag.
     */
    public void updateGameRedPoint() {
        boolean noPurchasedAccount = GSUtil.getPurchasedAccounts(activityContext) == null
                || GSUtil.getPurchasedAccounts(activityContext).size() == 0;
        boolean showRedPoint = SharedPrefsHelper.getInstance(activityContext, "sp_permission_guide")
                .getBoolean("sp_key_buy_google_account_red_point", false);
        if (noPurchasedAccount && showRedPoint) {
            gameRedPointView.setVisibility(View.VISIBLE);
        } else {
            gameRedPointView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the medal test is on and the recommend provider allows the mall. It runs
     * again on each mall config change from the observer in initViews.
     */
    private void updateGameCurrencyMall() {
        if (gameCurrencyMallView == null) {
            return;
        }
        if (AbTestConfig.isMedalEnabled(activityContext) && MineRecommendProvider.shouldShowGameMall(activityContext)) {
            gameCurrencyMallView.setVisibility(View.VISIBLE);
        } else {
            gameCurrencyMallView.setVisibility(View.GONE);
        }
    }

    /**
     * With the medal test on, it observes the reached-medal count (null hides the label, any
     * number shows it through medal_count) and routes taps with tag 21. Otherwise the label stays
     * hidden.
     */
    private void initMedalView() {
        if (medalCountTextView == null) {
            return;
        }
        if (AbTestConfig.isMedalEnabled(activityContext)) {
            MedalReachLoader.getInstance(activityContext).getReachCount().observe(getViewLifecycleOwner(),
                    new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    if (count == null) {
                        medalCountTextView.setVisibility(View.GONE);
                        return;
                    }
                    medalCountTextView.setText(String.format(activityContext.getString(R.string.medal_count), count));
                    medalCountTextView.setVisibility(View.VISIBLE);
                }
            });
            medalCountTextView.setTag(21);
            medalCountTextView.setOnClickListener(this);
            medalCountTextView.setVisibility(View.VISIBLE);
        } else {
            medalCountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored usable voucher count only when it is above 0, so 2 shows the text 2; 0 or a
     * missing value hides the badge.
     */
    public void updateVoucherCount() {
        Context context = activityContext;
        if (context == null) {
            return;
        }
        if (voucherCountTextView != null) {
            int usableCount = SharedPrefsHelper.getInstance(context, "sp_config").getInt("sp_key_voucher_info_usable_count", 0);
            if (usableCount > 0) {
                voucherCountTextView.setVisibility(View.VISIBLE);
                voucherCountTextView.setText("" + usableCount);
            } else {
                voucherCountTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Success closes the dialog, updates the label, stores verify flag 1 in USERINFO, reports the
     * sent content, shows the success toast and reports that toast as a dialog show. Failure with
     * a committed attempt increments the stored commit count; the first one (count becomes 1) also
     * sets the last time to tomorrow. The error is then shown with the rule string picked by test,
     * checked in the order 6, 8, 7, with the default rules otherwise.
     */
    @Override
    public void onRealNameVerifyResult(boolean success, String message, boolean committed) {
        if (success) {
            RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
            realNameTextView.setText(R.string.finish_identity_authentication);
            SharedPreferences sharedPreferences = activityContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            UserInfoHelper.getInstance().putInt(sharedPreferences, "USER_REAL_NAME_VERIFY", 1);
            BiSendContentEvent event = new BiSendContentEvent();
            event.current_page = "\u6211\u7684\u9875\u9762";
            event.content_type = "\u5b9e\u540d\u8ba4\u8bc1";
            BiUploadHelper.getInstance().reportSendContent(event);
            String string = activityContext.getString(R.string.real_name_verify_success);
            ToastUtil.show(activityContext, string);
            BiEventDialogShow show = new BiEventDialogShow();
            show.current_page = "\u6211\u7684\u9875\u9762";
            show.dialog_type = "toast";
            show.toast_name = string;
            BiUploadHelper.getInstance().reportDialogShow(show);
        } else {
            if (committed) {
                int commitTimes = SharedPrefsHelper.getInstance(activityContext, "sp_config")
                        .getInt("sp_key_real_name_commit_times", 0) + 1;
                if (commitTimes == 1) {
                    RealNameAuthenticationDialogUtil.setLastTimeToTomorrow(activityContext);
                }
                SharedPrefsHelper.getInstance(activityContext, "sp_config").putInt("sp_key_real_name_commit_times", commitTimes);
            }
            int realNameRules = R.string.real_name_authentication_rules;
            if (AbTestConfig.isRuleVersion6()) {
                realNameRules = R.string.real_name_authentication_rules6_with_warn_params;
            } else if (AbTestConfig.isRuleVersion8()) {
                realNameRules = R.string.real_name_authentication_rules8_with_warn_params;
            } else if (AbTestConfig.isRuleVersion7()) {
                realNameRules = R.string.real_name_authentication_rules7_with_warn_params;
            }
            RealNameAuthenticationDialogUtil.getInstance().updateVerifyError(getActivity(), realNameRules, message, 0);
        }
    }

    /**
     * Only resets the label text; the stored verification flags are not changed here.
     */
    @Override
    public void onRealNameCanceled() {
        TextView realNameView = this.realNameTextView;
        if (realNameView != null) {
            realNameView.setText(R.string.not_real_name);
        }
    }

    /**
     * Restricted channels hide the receive entrance and return, leaving the card as it is.
     * Otherwise state 1 shows the card, any other state hides it, and the margins are recomputed
     * through updateVipExposure.
     */
    @Override
    public void showForeverPoxyCard(int state) {
        boolean restricted = DeviceUtil.isRestrictedChannel(activityContext);
        if (restricted) {
            receiveEntranceLayout.setVisibility(View.GONE);
            return;
        }
        foreverPoxyCardView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        updateVipExposure();
    }

    /**
     * Acts only when isLoginFromMinePage is true, the config is non-null and the channel is
     * unrestricted. The popup needs both appid and deeplink. Either way the login-from marker is
     * reset to 0, so the check is used up after one pass.
     */
    @Override
    public void showNewUserWelfare(WXconfig config) {
        if (isLoginFromMinePage() && config != null && !DeviceUtil.isRestrictedChannel(activityContext)) {
            if (!StringUtils.isEmpty(config.appid) && !StringUtils.isEmpty(config.deeplink)) {
                PopupHelper.PopupInfo trackInfo = new PopupHelper.PopupInfo();
                trackInfo.currentPage = "\u6211\u7684\u9875\u9762";
                trackInfo.dialogName = "\u65b0\u6ce8\u518c\u7528\u6237\u4e13\u5c5e\u798f\u5229\u5f39\u7a97";
                trackInfo.buttonName = "\u65b0\u6ce8\u518c\u7528\u6237\u4e13\u5c5e\u798f\u5229\u5f39\u7a97\u6309\u94ae";
                PopupHelper.showPopDialog(getActivity(), config, trackInfo);
            }
            SharedPrefsHelper.getInstance(activityContext, "sp_total_info").putInt("sp_key_login_from_mine_page", 0);
        }
    }

    /**
     * True only when the stored marker equals 3. The login paths in handleClick store 1 and
     * showNewUserWelfare resets it to 0, so a marker of 1 on its own does not count.
     */
    public boolean isLoginFromMinePage() {
        return SharedPrefsHelper.getInstance(activityContext, "sp_total_info").getInt("sp_key_login_from_mine_page", 0) == 3;
    }

    /**
     * Reports a page-open event with fixed page fields each time onVisible runs.
     */
    private void trackPageOpen() {
        BiEventPageOpen open = new BiEventPageOpen();
        open.current_page = "\u6211\u7684\u9875\u9762";
        open.is_elses_page = "\u5426";
        BiUploadHelper.getInstance().reportPageOpen(open);
    }

}
