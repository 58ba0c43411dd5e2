package com.galtenor.kxqp.task.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.user.UserActivity;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.flow.ShareConfig;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PageStatUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.task.adapter.SignAdapter;
import com.galtenor.kxqp.task.contract.TaskContract;
import com.galtenor.kxqp.task.helper.TaskDataManager;
import com.galtenor.kxqp.task.helper.TaskTextFormatter;
import com.galtenor.kxqp.task.listener.MoneyListener;
import com.galtenor.kxqp.task.listener.TaskHost;
import com.galtenor.kxqp.task.model.GetData;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.task.module.kdetail.KRecordActivity;
import com.galtenor.kxqp.task.module.level.LevelDetailActivity;
import com.galtenor.kxqp.task.module.post.SharePostDetailActivity;
import com.galtenor.kxqp.task.module.rank.RankActivity;
import com.galtenor.kxqp.task.presenter.TaskPresenterImpl;
import com.galtenor.kxqp.task.store.StoreActivity;
import com.galtenor.kxqp.task.store.flow.FastFlowActivity;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays three callback roles. MakeMoneySharePopup.OnShareItemClickListener delivers share-target
 * taps to onItemClick. MoneyListener delivers TaskDataManager changes to onMoneyChanged.
 * TaskContract.TaskView ties the fragment to its presenter. View clicks all arrive at onClick,
 * which dispatches on the integer tag each view was given in setupView.
 */
public class TaskFragment extends BaseLazyFragment implements MakeMoneySharePopup.OnShareItemClickListener, MoneyListener, TaskContract.TaskView {

    // View tags set in initViews and dispatched in onClick
    private static final int TAG_SETTING = 1;
    private static final int TAG_NEWS = 2;
    private static final int TAG_LOGIN_NAME = 3;
    private static final int TAG_LOGIN_TIP = 4;
    private static final int TAG_ME_CENTER = 5;
    private static final int TAG_K_PROBLEM = 6;
    private static final int TAG_K_LOGIN = 7;
    private static final int TAG_K_DETAIL = 8;
    private static final int TAG_HONOUR_GROUP = 9;
    private static final int TAG_RANK_GROUP = 10;
    private static final int TAG_SIGN_RULE = 11;
    private static final int TAG_ICON_CONTENT = 12;
    private static final int TAG_BTN_SIGN = 14;
    private static final int TAG_START_APP_BTN = 15;
    private static final int TAG_GOLD_MINER_INVITE_BTN = 16;
    private static final int TAG_GOLD_MINER_INVITE_GET_BTN = 17;
    private static final int TAG_GOLD_MINER_INVITE_GET_SECOND_BTN = 18;
    private static final int TAG_SHARE_RECOMMEND_POST_TV = 19;
    private static final int TAG_SHARE_RECOMMEND_POST_BTN = 20;
    private static final int TAG_DEPEND_VIEW_POST = 21;
    private static final int TAG_PER_INVITE_FRIEND = 22;
    private static final int TAG_LOOK_POST_BTN = 23;
    private static final int TAG_PUBLISH_POST_PROBLEM = 24;
    private static final int TAG_PUBLISH_POST_BTN = 25;
    private static final int TAG_COMMENT_POST_PROBLEM = 26;
    private static final int TAG_COMMENT_POST_BTN = 27;
    private static final int TAG_EVALUATE_APP_PROBLEM = 28;
    private static final int TAG_EVALUATE_APP_BTN = 29;
    private static final int TAG_SYSTEM_PREPARE_COMPLETE_BTN = 30;
    private static final int TAG_LOGIN_GOOGLE_ACCOUNT_BTN = 31;
    private static final int TAG_FIRST_DOWNLOAD_APP_BTN = 32;
    private static final int TAG_FIRST_START_APP_BTN = 33;
    private static final int TAG_LOGIN_GS_ACCOUNT_BTN = 34;
    private static final int TAG_RANK_NICK_NAME = 35;
    private static final int TAG_STORE_GROUP = 36;
    private static final int TAG_FAST_FLOW_GROUP = 37;

    // Task ids passed to the presenter when claiming a reward
    private static final int ID_APP = 11;
    private static final int ID_INVITE = 13;
    private static final int ID_INVITE_SECOND = 14;
    private static final int ID_SHARESTEP1 = 16;
    private static final int ID_SHARESTEP2 = 17;
    private static final int ID_VIEW_POST = 18;
    private static final int ID_PUBLISHPOST = 19;
    private static final int ID_SYSTEM_PREPARE = 21;
    private static final int ID_LOGIN_GOOGLE = 22;
    private static final int ID_FIRST_DOWNLOAD = 23;
    private static final int ID_FIRST_START = 24;
    private static final int ID_LOGIN_GS = 25;
    private static final int ID_COMMEND_POST = 110;
    private static final int ID_EVALUATE_APP = 111;

    // Sign state: not yet signed today / already signed today
    private static final int SIGN_NO_MONEY = 0;
    private static final int SIGN_MONEY = 1;

    /**
     * Hands over the presenter built by createPresenter. The inherited presenter field is cast to
     * TaskContract.TaskPresenter all through this class, so the object returned here must
     * implement that interface, or the first cast throws.
     */
    public BasePresenter initPresenter() {
        return createPresenter();
    }


    /**
     * Stays null until setupView runs. The receivers check it before updating the header, and
     * getLoginState writes to it directly, so that method must not run before setupView.
     */
    private ImageView loginIcon;
    private ImageButton newsButton;
    private ImageView settingIcon;
    private RelativeLayout headLayout;
    private RelativeLayout iconContent;
    private ImageView vipIcon;
    private TextView loginNameText;
    private TextView loginTipsText;
    private LinearLayout meCenterLayout;
    private TextView meRankText;
    private TextView rankNickNameText;
    private TextView countKText;
    private ImageView kProblemIcon;
    private TextView kLoginText;
    private TextView meCountKText;
    private TextView kDetailText;
    private LinearLayout honourGroup;
    private LinearLayout rankGroup;
    private TextView signRuleText;
    private Button signButton;
    private View signTipsView;
    /**
     * Holds the sign-in grid. It is shown when sign data has items or the presenter reports a
     * result, and it is hidden, with emptyText shown in its place, when sign data is missing or
     * the presenter reports an error. onMoneyChanged uses it being non-null as its check that
     * setupView has already run.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout signGroup;
    /**
     * setupGrid lays this out as seven fixed-width columns. An item tap at index i becomes sign
     * position i + 1. After a successful sign, the child at index currentDay is restyled through
     * the SignAdapter.ViewHolder stored in its tag.
     */
    private GridView gridView;
    private TextView emptyText;
    private Button startAppButton;
    private TextView startAppKCountText;
    private Button inviteButton;
    private Button inviteGetButton;
    private Button inviteDownloadGetButton;
    private TextView viewSharePostText;
    private Button shareRecommendPostButton;
    private Button viewCountGetButton;
    private Button perInviteFriendGetButton;
    private TextView lookPostTitleText;
    private TextView lookPostCountText;
    private Button lookPostButton;
    private TextView publishPostTitleText;
    private ImageView publishPostProblemIcon;
    private TextView publishPostDetailText;
    private Button publishPostButton;
    private ImageView commentPostProblemIcon;
    private TextView commentPostTitleText;
    private TextView commentPostCountText;
    private Button commentPostButton;
    private ImageView evaluateAppProblemIcon;
    private TextView evaluateAppTitleText;
    private TextView evaluateAppCountText;
    private Button evaluateAppButton;
    private TextView systemPrepareTitleText;
    private ImageView systemPrepareIcon;
    private Button systemPrepareButton;
    private TextView loginGoogleTitleText;
    private ImageView loginGoogleIcon;
    private Button loginGoogleButton;
    private TextView firstDownloadTitleText;
    private ImageView firstDownloadIcon;
    private Button firstDownloadButton;
    private TextView firstStartTitleText;
    private ImageView firstStartIcon;
    private Button firstStartButton;
    private TextView loginGsTitleText;
    private ImageView loginGsIcon;
    private Button loginGsButton;
    private View tipView;
    /**
     * Created on the first updateMoneyConfigs pass that has sign items. Later passes reuse it and
     * update it through setCurrentDay, setSignState and setItems instead of building a new
     * adapter, so the grid keeps the same adapter object.
     */
    private SignAdapter signAdapter;
    /**
     * Share target chosen in onItemClick: 1 QQ, 2 Qzone, 3 WeChat session, 5 WeChat timeline. A
     * WeChat share takes two steps, so the value stored before the auth request is read again when
     * the auth result reaches otherLoginReceiver and messageHandler. A new tap overwrites it.
     */
    private int shareScene;
    /**
     * Parsed on the first Google login attempt from the JSON stored under sp_city_config, then
     * kept for later attempts. It is parsed again only while it is null or empty.
     */
    private List<CityBean> cityBeans;
    /**
     * Built by the first showLoading call and reused after that. Every claim, sign and presenter
     * callback shares this one dialog, so when requests overlap, the first onFinish hides it for
     * all of them.
     */
    private LoadingDialog loadingDialog;
    /**
     * WeChat API used both for the auth request in shareToWeChat and for the webpage share in
     * sendWeChatShare. initShareApis creates it during onCreate, so it exists before any share
     * tap.
     */
    private IWXAPI wxApi;
    /**
     * QQ API used for QQ and Qzone shares. onActivityResult forwards every result to it, and
     * onDestroy releases its resources.
     */
    private Tencent tencentApi;
    private LinearLayout storeGroup;
    private LinearLayout fastFlowGroup;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Messages by what code: 1 carries a WeChat auth code, 2 records a page
     * visit after a login result, 3 carries the package of a resumed app, and 10 carries the
     * package of a finished download. Codes with no case are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    // The auth code from otherLoginReceiver is exchanged through the presenter.
                    // Each callback step is posted with runOnUiThread, so the loading dialog,
                    // toasts and share calls run on the UI thread whatever thread the presenter
                    // calls back from.
                    String code = msg.obj.toString();
                    ((TaskContract.TaskPresenter) presenter).loginWithCode(code, new ActionCallback<String>() {
                        @Override
                        public void onStart() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(ResourceUtil2.getString(context, "plase_wait"));
                                }
                            });
                        }

                        @Override
                        public void onResult(String result, Object... os) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // result becomes the first share code and os[0] and os[1] the
                                    // second and third, so the presenter must pass at least two
                                    // extras here or the index access throws. Scene 3 shares to
                                    // the WeChat session and scene 5 to the timeline; any other
                                    // stored scene sends nothing.
                                    switch (shareScene) {
                                        case 3:
                                            sendWeChatShare(result, os[0].toString(), os[1].toString(), SendMessageToWX.Req.WXSceneSession);
                                            break;
                                        case 5:
                                            sendWeChatShare(result, os[0].toString(), os[1].toString(), SendMessageToWX.Req.WXSceneTimeline);
                                            break;

                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "wx_oauth_error"));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    // The only sender of this message is onActivityResult, which posts it 200 ms
                    // after a RESULT_OK for request code 1.
                    PageStatUtil.recordPage(context, "TaskFragment");
                    break;
                case 3:
                    // String.valueOf turns a null obj into the text "null", and that text is what
                    // the presenter is asked about. The returned items update the start-app and
                    // first-start task states inside runOnUiThread, and refresh then republishes
                    // the shared data to its listeners.
                    String pkg = String.valueOf(msg.obj);
                    ((TaskContract.TaskPresenter) presenter).queryInstalled(0, pkg, new ActionCallback<List<TaskDataManager.TaskItem>>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onResult(List<TaskDataManager.TaskItem> items, Object... os) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (items != null) {
                                        // With two or more items, item 0 sets startMask and item 1
                                        // sets firstStart, and any later items are ignored. With
                                        // exactly one item, only startMask changes. A null or
                                        // empty list changes nothing and skips refresh.
                                        if (items.size() > 1) {
                                            TaskDataManager.INSTANCE.startMask.state = items.get(0).state;
                                            TaskDataManager.INSTANCE.firstStart.state = items.get(1).state;
                                            TaskDataManager.INSTANCE.refresh();
                                        } else if (items.size() > 0) {
                                            TaskDataManager.INSTANCE.startMask.state = items.get(0).state;
                                            TaskDataManager.INSTANCE.refresh();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    break;
                case 10:
                    LogUtil2.debug("tsk_install", "MSG_DOWNLOAD_COMPLETE");
                    // The finished download's package is reported to the presenter, and the
                    // returned item's state is copied into firstInstall. This callback does not
                    // call refresh, so the new state shows up on the next repaint of the task
                    // rows.
                    String installingPackageName = String.valueOf(msg.obj);
                    LogUtil2.debug("tsk_install", "pkg = "+installingPackageName);
                    ((TaskContract.TaskPresenter) presenter).reportInstalled(0, installingPackageName, new ActionCallback<TaskDataManager.TaskItem>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onResult(TaskDataManager.TaskItem item, Object... os) {
                            // A null item leaves firstInstall unchanged.
                            if (item != null) {
                                TaskDataManager.INSTANCE.firstInstall.state = item.state;
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    break;
            }

        }
    };
    /**
     * Handles the WeChat login result and line changes of the user.
     */
    private BroadcastReceiver otherLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.debug("TaskFragment", "mOtherLoginReceiver onReceive intent:" + intent.toString());
            // The WeChat auth broadcast carries the code in oauth_code and a status in
            // oauth_result. Only the status oauth_suc counts as success, and any other value, null
            // included, takes the failure branch.
            if ("com.zm.login.wechat.result".equals(intent.getAction())) {
                String code = intent.getStringExtra("oauth_code");
                String oauthCode = intent.getStringExtra("oauth_result");
                boolean succ = "oauth_suc".equals(oauthCode);
                if (succ) {
                    LogUtil2.debug("TaskFragment", "code received");
                    // The code goes to messageHandler as message 1 instead of straight to the
                    // presenter, so the exchange starts from the handler's looper.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = code;
                    messageHandler.sendMessage(msg);
                } else {
                    // A failed or cancelled auth still sends the share, with all three codes
                    // empty, to the scene chosen earlier. A stored scene other than 3 or 5 sends
                    // nothing.
                    switch (shareScene) {
                        case 3:
                            sendWeChatShare("", "", "", SendMessageToWX.Req.WXSceneSession);
                            break;
                        case 5:
                            sendWeChatShare("", "", "", SendMessageToWX.Req.WXSceneTimeline);
                            break;
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), TaskFragment.this.context.getPackageName() + ".user_diff_line") && loginIcon != null) {
                // A line-change broadcast recomputes and redraws the login header. The loginIcon
                // check in the condition keeps this from running before setupView, because
                // getLoginState writes to that view.
                updateLoginView(getLoginState());
            }
        }
    };
    /**
     * Registered on the context in onCreate rather than on the local manager, and unregistered the
     * same way in onDestroy. It turns download-complete and app-resume broadcasts into messages 10
     * and 3, applies avatar updates directly, and resets the header on logout.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.debug("TaskFragment", "mReceiver onReceive intent:" + intent.toString());

            // The download-complete action is this package name followed by
            // VersionManager.DOWNLOAD_COMPLETE_ACTION. The installingPackageName extra becomes
            // msg.obj, and the handler reports it as text.
            if (TextUtils.equals(intent.getAction(), TaskFragment.this.context.getPackageName() + VersionManager.DOWNLOAD_COMPLETE_ACTION)) {
                LogUtil2.debug("tsk_install", "Download complete");
                String installingPackageName = intent.getStringExtra("installingPackageName");
                LogUtil2.debug("tsk_install", "Download complete installingPackageName =" + installingPackageName);
                Message msg = messageHandler.obtainMessage(10);
                msg.obj = installingPackageName;
                messageHandler.sendMessage(msg);
            } else if (TextUtils.equals(intent.getAction(), "com.mibelor.gspace.run_app_resume")) {
                LogUtil2.debug("tsk_run_app", "run app resume:");
                String pkg = intent.getStringExtra("pkg");
                Message msg = messageHandler.obtainMessage(3);
                msg.obj = pkg;
                messageHandler.sendMessage(msg);
            } else if (TextUtils.equals(intent.getAction(), "updata_user_info")) {
                LogUtil2.debug("tsk_update_user_image", "update user image:");
                String avatarUrl = intent.getStringExtra("user_image");
                updateAvatar(avatarUrl);
            } else {
                // Logout resets the header to the default avatar and redraws the login text, but
                // only after setupView has created loginIcon.
                if ((TaskFragment.this.context.getPackageName() + ".user_login_out").equals(intent.getAction())) {
                    if (loginIcon != null) {
                        loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
                        updateLoginView(getLoginState());
                    }

                }
            }
        }
    };

    /**
     * Callback for QQ and Qzone shares. Each outcome logs a line and shows a short toast from the
     * matching string resource, and no task state changes here.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil2.debug("TaskFragment", "分享取消");
            Toast.makeText(context, ResourceUtil2.getString(context, "share_canel"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object o) {
            LogUtil2.debug("TaskFragment", "分享成功");
            Toast.makeText(context, ResourceUtil2.getString(context, "share_success"), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(UiError uiError) {
            LogUtil2.debug("TaskFragment", "分享失败:" + uiError.errorMessage);
            Toast.makeText(context, ResourceUtil2.getString(context, "share_error"), Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public void onVisible() {
        // Reloads task data each time the fragment becomes visible, but only once the root view
        // exists and the base class reports data as initialised. Results come back through the
        // presenter callback and onMoneyChanged.
        if (rootView != null && dataInited) {
            if (presenter != null) {
                ((TaskContract.TaskPresenter) presenter).initData();
            }
        }
        // Shows the tip marker when the host asks for it. This method never hides the marker, and
        // the cast means the host must be a MainActivity.
        if (tipView != null && activity != null) {
            Log.d("TaskFragment", "set tip view");
            if (((MainActivity) activity).shouldShowTip()) {
                Log.d("TaskFragment", "set tip visible");
                tipView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil2.debug("tsk", "onCreate task");
        super.onCreate(savedInstanceState);
        // The WeChat auth result and the line-change action are registered with
        // LocalBroadcastManager, so only in-process local broadcasts reach otherLoginReceiver.
        // Broadcasts sent through the context do not reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zm.login.wechat.result");
        intentFilter.addAction(context.getPackageName() + ".user_diff_line");
        LocalBroadcastManager.getInstance(context).registerReceiver(otherLoginReceiver, intentFilter);
        // The other four actions go to downloadReceiver, which is registered on the context. Two
        // of them are built from this package name and two are fixed strings.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(context.getPackageName() + VersionManager.DOWNLOAD_COMPLETE_ACTION);
        downloadFilter.addAction(context.getPackageName() + ".user_login_out");
        downloadFilter.addAction("com.mibelor.gspace.run_app_resume");
        downloadFilter.addAction("updata_user_info");
        // On Android 13 (TIRAMISU) and later, the receiver is registered with
        // RECEIVER_NOT_EXPORTED, so other apps cannot deliver broadcasts to it. Older versions use
        // the two-argument form without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, downloadFilter);
        }
        // The share APIs are created here so they exist before any share tap. Adding the fragment
        // as a listener makes onMoneyChanged receive TaskDataManager updates until onDestroy
        // removes it.
        initShareApis();
        TaskDataManager.INSTANCE.addListener(this);
    }

    @Override
    protected void setupView() {
        // Each interactive view is looked up by its resource name and given one of the TAG_
        // constants, which onClick later casts to int. A clickable view without an Integer tag
        // would make that cast fail.
        ViewFinder viewFinder = ViewFinder.getInstance(activity);
        settingIcon = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "setting_iv", TAG_SETTING);
        settingIcon.setOnClickListener(this);

        newsButton = (ImageButton) viewFinder.findViewByNameAndSetTag(rootView, "news_ib", TAG_NEWS);
        newsButton.setOnClickListener(this);

        headLayout = (RelativeLayout) viewFinder.findViewByName("rl_head", rootView);
        // The avatar container, the name text and the me-center row all lead to openUserCenter, so
        // a tap anywhere in the header does the same thing.
        iconContent = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_icon_content", TAG_ICON_CONTENT);
        iconContent.setOnClickListener(this);
        loginIcon = (ImageView) viewFinder.findViewByName("login_icon_iv", rootView);
        loginNameText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "login_name_tv", TAG_LOGIN_NAME);
        loginNameText.setOnClickListener(this);

        loginTipsText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "login_tips_tv", TAG_LOGIN_TIP);
        loginTipsText.setOnClickListener(this);
        meCenterLayout = (LinearLayout) viewFinder.findViewByNameAndSetTag(rootView, "ll_me_center", TAG_ME_CENTER);
        meCenterLayout.setOnClickListener(this);
        vipIcon = (ImageView) viewFinder.findViewByName("login_vip_iv", rootView);
        meRankText = (TextView) viewFinder.findViewByName("me_rank_tv", rootView);
        rankNickNameText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "rank_nick_name_tv", TAG_RANK_NICK_NAME);
        rankNickNameText.setOnClickListener(this);
        countKText = (TextView) viewFinder.findViewByName("count_k_tv", rootView);
        kProblemIcon = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "k_problem_iv", TAG_K_PROBLEM);
        kProblemIcon.setOnClickListener(this);
        kLoginText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "k_login_tv", TAG_K_LOGIN);
        kLoginText.setOnClickListener(this);

        meCountKText = (TextView) viewFinder.findViewByName("me_count_k_tv", rootView);
        kDetailText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "k_detail_tv", TAG_K_DETAIL);
        kDetailText.setOnClickListener(this);


        signRuleText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "sign_rule", TAG_SIGN_RULE);
        signRuleText.setOnClickListener(this);

        signButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_sign", TAG_BTN_SIGN);
        signButton.setOnClickListener(this);

        signTipsView = viewFinder.findViewByName("iv_sign_tips", rootView);
        scrollView = (HorizontalScrollView) viewFinder.findViewByName("horizontalScrollView", rootView);
        signGroup = (LinearLayout) viewFinder.findViewByName("ll_group_gridView", rootView);


        gridView = (GridView) viewFinder.findViewByName("gridView", rootView);
        emptyText = (TextView) viewFinder.findViewByName("tv_empty_msg", rootView);
        startAppButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "start_app_btn", TAG_START_APP_BTN);
        startAppButton.setOnClickListener(this);

        startAppKCountText = (TextView) viewFinder.findViewByName("start_app_k_count_tv", rootView);
        inviteButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "gold_miner_invite_btn", TAG_GOLD_MINER_INVITE_BTN);
        inviteButton.setOnClickListener(this);

        inviteGetButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "gold_miner_invite_get_btn", TAG_GOLD_MINER_INVITE_GET_BTN);
        inviteGetButton.setOnClickListener(this);

        inviteDownloadGetButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "invite_friend_download_install_get_btn", TAG_GOLD_MINER_INVITE_GET_SECOND_BTN);
        inviteDownloadGetButton.setOnClickListener(this);

        viewSharePostText = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "view_share_recommend_post_tv", TAG_SHARE_RECOMMEND_POST_TV);
        viewSharePostText.setOnClickListener(this);

        shareRecommendPostButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "share_recommend_post_btn", TAG_SHARE_RECOMMEND_POST_BTN);
        shareRecommendPostButton.setOnClickListener(this);

        viewCountGetButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "depend_view_count_get_btn", TAG_DEPEND_VIEW_POST);
        viewCountGetButton.setOnClickListener(this);

        perInviteFriendGetButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "per_invite_friend_get_btn", TAG_PER_INVITE_FRIEND);
        perInviteFriendGetButton.setOnClickListener(this);

        lookPostTitleText = (TextView) viewFinder.findViewByName("look_post_title_get_tv", rootView);
        // The reward label of the look-post row starts invisible. updateMoneyConfigs later sets
        // its text but never its visibility.
        lookPostTitleText.setVisibility(View.INVISIBLE);
        lookPostCountText = (TextView) viewFinder.findViewByName("look_post_count_tv", rootView);
        lookPostButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "look_post_btn", TAG_LOOK_POST_BTN);
        lookPostButton.setOnClickListener(this);

        publishPostTitleText = (TextView) viewFinder.findViewByName("publish_post_title_get_tv", rootView);
        publishPostProblemIcon = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "publish_post_problem_iv", TAG_PUBLISH_POST_PROBLEM);
        publishPostProblemIcon.setOnClickListener(this);

        publishPostDetailText = (TextView) viewFinder.findViewByName("publish_post_detail_content_tv", rootView);
        publishPostButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "publish_post_btn", TAG_PUBLISH_POST_BTN);
        publishPostButton.setOnClickListener(this);

        commentPostProblemIcon = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "comment_post_problem_iv", TAG_COMMENT_POST_PROBLEM);
        commentPostProblemIcon.setOnClickListener(this);

        commentPostTitleText = (TextView) viewFinder.findViewByName("comment_post_title_get_tv", rootView);
        commentPostCountText = (TextView) viewFinder.findViewByName("comment_post_count_tv", rootView);
        commentPostButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "comment_post_btn", TAG_COMMENT_POST_BTN);
        commentPostButton.setOnClickListener(this);

        evaluateAppProblemIcon = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "evaluate_app_problem_iv", TAG_EVALUATE_APP_PROBLEM);
        evaluateAppProblemIcon.setOnClickListener(this);

        evaluateAppTitleText = (TextView) viewFinder.findViewByName("evaluate_app_title_get_tv", rootView);
        evaluateAppCountText = (TextView) viewFinder.findViewByName("evaluate_app_count_tv", rootView);
        evaluateAppButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "evaluate_app_btn", TAG_EVALUATE_APP_BTN);
        evaluateAppButton.setOnClickListener(this);

        systemPrepareTitleText = (TextView) viewFinder.findViewByName("system_prepare_complete_title_get_tv", rootView);
        systemPrepareIcon = (ImageView) viewFinder.findViewByName("system_prepare_complete_iv", rootView);
        systemPrepareButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "system_prepare_complete_btn", TAG_SYSTEM_PREPARE_COMPLETE_BTN);
        systemPrepareButton.setOnClickListener(this);

        loginGoogleTitleText = (TextView) viewFinder.findViewByName("login_google_account_title_get_tv", rootView);
        loginGoogleIcon = (ImageView) viewFinder.findViewByName("login_google_account_iv", rootView);
        loginGoogleButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "login_google_account_btn", TAG_LOGIN_GOOGLE_ACCOUNT_BTN);
        loginGoogleButton.setOnClickListener(this);

        firstDownloadTitleText = (TextView) viewFinder.findViewByName("first_download_app_title_get_tv", rootView);
        firstDownloadIcon = (ImageView) viewFinder.findViewByName("first_download_app_iv", rootView);
        firstDownloadButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "first_download_app_btn", TAG_FIRST_DOWNLOAD_APP_BTN);
        firstDownloadButton.setOnClickListener(this);

        firstStartTitleText = (TextView) viewFinder.findViewByName("first_start_app_title_get_tv", rootView);
        firstStartIcon = (ImageView) viewFinder.findViewByName("first_start_app_iv", rootView);
        firstStartButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "first_start_app_btn", TAG_FIRST_START_APP_BTN);
        firstStartButton.setOnClickListener(this);

        loginGsTitleText = (TextView) viewFinder.findViewByName("login_gs_account_title_get_tv", rootView);
        loginGsIcon = (ImageView) viewFinder.findViewByName("login_gs_account_app_iv", rootView);
        loginGsButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "login_gs_account_app_btn", TAG_LOGIN_GS_ACCOUNT_BTN);
        loginGsButton.setOnClickListener(this);

        honourGroup = (LinearLayout) viewFinder.findViewByNameAndSetTag(rootView, "ll_group_honour", TAG_HONOUR_GROUP);
        honourGroup.setOnClickListener(this);

        rankGroup = (LinearLayout) viewFinder.findViewByNameAndSetTag(rootView, "ll_group_rank", TAG_RANK_GROUP);
        rankGroup.setOnClickListener(this);

        // The me-center row is shown or hidden by DiscoverHelper.isDiscoverEnabled here, and again
        // after setupGrid, where the same check also gates the ll_content_task block.
        if (DiscoverHelper.isDiscoverEnabled(getActivity())) {
            meCenterLayout.setVisibility(View.VISIBLE);
        } else {
            meCenterLayout.setVisibility(View.GONE);
        }
        storeGroup = (LinearLayout) viewFinder.findViewByNameAndSetTag(rootView, "ll_group_store", TAG_STORE_GROUP);
        storeGroup.setOnClickListener(this);
        fastFlowGroup = (LinearLayout) viewFinder.findViewByNameAndSetTag(rootView, "ll_group_fast_flow", TAG_FAST_FLOW_GROUP);
        fastFlowGroup.setOnClickListener(this);
        tipView = viewFinder.findViewByName("v_tip", rootView);

        // Grid sizing has to run after gridView is found above, and before data arrives and an
        // adapter is set.
        setupGrid();
        // This block and meCenterLayout are always shown together or hidden together.
        View curView = ViewUtils.findView("ll_content_task", rootView);
        if (DiscoverHelper.isDiscoverEnabled(getActivity())) {
            meCenterLayout.setVisibility(View.VISIBLE);
            curView.setVisibility(View.VISIBLE);
        } else {
            meCenterLayout.setVisibility(View.GONE);
            curView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        LogUtil2.debug("tsk_resume_task", "onResume()");
        super.onResume();

        // The stored avatar is loaded first. getLoginState may load it a second time for a
        // logged-in user with no VIP status, and the header is then redrawn from the state that
        // getLoginState returns.
        loadAvatar();
        updateLoginView(getLoginState());
    }

    private void loadAvatar() {
        // From API 11 up, MODE_MULTI_PROCESS is requested so values written by another process of
        // the app are read again. Below API 11, plain private mode is used.
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences("USERINFO", mode);
        // An empty stored URL leaves the current image in place. A non-empty URL shows the default
        // avatar while loading and falls back to it if the load fails.
        String avatarUrl = UserInfoHelper.getInstance().getString(sp, SpKeys.AVATAR_URL, "");
        LogUtil2.debug("tsk_resume_icon", "avatarUrl = "+avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .into(loginIcon);
        }
    }

    /**
     * Same Glide request as loadAvatar, fed by the URL from an avatar broadcast instead of
     * preferences. The URL is not saved here, so the next loadAvatar call reads preferences again.
     */
    private void updateAvatar(String avatarUrl) {
        LogUtil2.debug("tsk_update_icon", "avatarUrl = "+avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .into(loginIcon);
        }
    }

    /**
     * Passes the refresh to the host activity, which must implement TaskHost or the cast throws.
     * The settings icon tap in onClick calls this.
     */
    private void refreshData() {
        ((TaskHost)getActivity()).refreshTasks();
    }

    /**
     * Returns 0 when not logged in, 1 when logged in without a login type,
     * 3 for login type 4 and 2 for any other login type.
     */
    private int getLoginState() {
        // The VIP status value decides the result: zero or below falls through to the login check,
        // 4 maps to 3, and any other positive value maps to 2. The method also changes loginIcon
        // as a side effect, loading the avatar when logged in and resetting it when logged out.
        int type = UserInfoHelper.getInstance().getVipStatus(context);
        int state;
        if (type <= 0) {
            // Example: status 0 and logged in gives 1 and a fresh avatar load; status 0 and logged
            // out gives 0 and the default avatar; status 4 gives 3; status 2 gives 2 and leaves
            // the icon alone.
            int code = UserInfoHelper.getInstance().isLoggedIn(context) ? 1 : 0;
            if (code == 1) {
                state = 1;
                loadAvatar();
            } else {
                state = 0;
                loginIcon.setImageResource(AvatarManager.getDefaultAvatarRes());
            }

        } else if (type == 4) {
            state = 3;
        } else {
            state = 2;
        }
        return state;
    }

    private void updateLoginView(int state) {
        // The nickname is fetched for every state but shown only by states 1, 2 and 3. State 0 and
        // any unknown state show the login prompt string instead.
        String name = UserInfoHelper.getInstance().getNickName(context);
        switch (state) {
            // Logged in without VIP status: the icon is not selected, the nickname and basic tips
            // text are shown, and both the VIP badge and the K login link are hidden.
            case 1:
                LogUtil2.debug("tsk_login", "1");
                loginIcon.setSelected(false);
                loginNameText.setText(name);
                ResourceUtil2.setTextByKey(context, loginTipsText, "me_login_tips");
                vipIcon.setVisibility(View.INVISIBLE);
                kLoginText.setVisibility(View.INVISIBLE);
                break;
            // States 2 and 3 both select the icon. State 2 also starts a user sync every time and
            // shows the VIP tips prefix followed by the expiry date, so an empty expiry date
            // leaves the prefix alone.
            case 2:
                LogUtil2.debug("tsk_login", "5");
                loginIcon.setSelected(true);
                UserInfoStore.syncUser();
                loginNameText.setText(name);
                String vipText = ResourceUtil2.getString(context, "me_login_tips_vip");
                vipText += UserInfoHelper.getInstance().getVipExpireDate(context);
                loginTipsText.setText(vipText);
                vipIcon.setVisibility(View.VISIBLE);
                kLoginText.setVisibility(View.INVISIBLE);
                break;
            // Status 4: a user sync starts only when no user info is stored yet. The tips then
            // depend on isVip, showing the VIP prefix plus expiry date when true and the expired
            // text when false, and the badge follows the same choice.
            case 3:
                LogUtil2.debug("tsk_login", "2");
                if (!UserInfoHelper.getInstance().hasUserInfo(context)) {
                    UserInfoStore.syncUser();
                }
                loginNameText.setText(name);
                if (UserInfoHelper.getInstance().isVip(context)) {
                    String vipText2 = ResourceUtil2.getString(context, "me_login_tips_vip");
                    vipText2 += UserInfoHelper.getInstance().getVipExpireDate(context);
                    loginTipsText.setText(vipText2);
                    vipIcon.setVisibility(View.VISIBLE);
                    LogUtil2.debug("tsk_login", "3");
                    kLoginText.setVisibility(View.INVISIBLE);
                } else {
                    ResourceUtil2.setTextByKey(context, loginTipsText, "me_login_tips_expired");
                    vipIcon.setVisibility(View.INVISIBLE);
                    LogUtil2.debug("tsk_login", "4");
                    kLoginText.setVisibility(View.INVISIBLE);
                }
                loginIcon.setSelected(true);
                break;
            // Logged out, or any unknown state: the name shows the login prompt and the K login
            // link is visible. A VIP flag that is still stored shows the VIP tips and badge even
            // without a login.
            case 0:
            default:
                LogUtil2.debug("tsk_login", "6");
                loginIcon.setSelected(false);
                if (UserInfoHelper.getInstance().isVip(context)) {
                    String vipText3 = ResourceUtil2.getString(context, "me_login_tips_vip");
                    vipText3 += UserInfoHelper.getInstance().getVipExpireDate(context);
                    loginTipsText.setText(vipText3);
                    ResourceUtil2.setTextByKey(context, loginNameText, "me_login");
                    LogUtil2.debug("tsk_login", "7");
                    vipIcon.setVisibility(View.VISIBLE);
                    kLoginText.setVisibility(View.VISIBLE);
                } else {
                    LogUtil2.debug("tsk_login", "8");
                    LogUtil2.debug("tsk_login", "11");
                    ResourceUtil2.setTextByKey(context, loginTipsText, "me_login_tips");
                    kLoginText.setVisibility(View.VISIBLE);
                    ResourceUtil2.setTextByKey(context, loginNameText, "me_login");
                    vipIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    public TaskContract.TaskPresenter createPresenter() {
        // The callback given here drives the presenter's general loading. Each step runs through
        // runOnUiThread, so views and the loading dialog are touched on the UI thread whatever
        // thread the presenter calls back from.
        return new TaskPresenterImpl(context, new ActionCallback<String>() {

            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(ResourceUtil2.getString(context, "please_wait"));
                    }
                });


            }

            @Override
            public void onResult(String result, Object... os) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result swaps the empty message for the sign grid. An error does the
                        // reverse and shows the error text in a toast, and onFinish hides the
                        // loading dialog in both cases.
                        scrollView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                });

            }

            @Override
            public void onError(String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setVisibility(View.INVISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(context, msg);
                    }
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_task");
    }

    @Override
    public void onMoneyChanged(Object payload) {
        LogUtil2.debug("tsk","update money task");
        // Every TaskDataManager callback is posted to the UI thread before any view is touched, so
        // listeners may call this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil2.debug("tsk","update money task 0");
                // A TaskDataManager payload means the whole task set changed. The rows are
                // repainted only when setupView has created scrollView, and the header totals come
                // from getDetail. A TaskDetail payload updates only the header totals, and any
                // other payload type is ignored.
                if (payload instanceof TaskDataManager){
                    LogUtil2.debug("tsk","update money task 1");
                    if (scrollView != null) {
                        updateMoneyConfigs();
                    }
                    updateMoneyInfo(TaskDataManager.INSTANCE.getDetail());
                } else if (payload instanceof TaskDataManager.TaskDetail) {
                    LogUtil2.debug("tsk","update money task 2");
                    updateMoneyInfo((TaskDataManager.TaskDetail)payload);
                }
            }
        });
    }

    /**
     * Repaints the sign grid and every task row from TaskDataManager.INSTANCE. A row is touched
     * only when its task object is non-null, and a state other than the ones handled leaves that
     * row as it was.
     */
    private void updateMoneyConfigs() {
        LogUtil2.debug("tsk","updateMoneyConfig1 enter ");
        // The INSTANCE null test comes before the initialized read, so a missing instance also
        // ends here. Either case shows a toast and returns before any row is painted.
        if (TaskDataManager.INSTANCE == null || !TaskDataManager.INSTANCE.initialized) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "init_flow_data_fail"));
            return;
        }
        // The grid is shown only when sign data exists and has at least one item. Otherwise the
        // empty message replaces it, and the task rows below are still painted.
        if (TaskDataManager.INSTANCE.signData != null && TaskDataManager.INSTANCE.signData.items != null && TaskDataManager.INSTANCE.signData.items.size() > 0) {
            LogUtil2.debug("tsk","updateMoneyConfig 2"+TaskDataManager.INSTANCE.signData.items);

            scrollView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            // SIGN_MONEY (already signed today) disables the sign button and hides the tip marker,
            // and SIGN_NO_MONEY enables and shows both. Any other state value leaves the button
            // and marker unchanged.
            if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY) {
                signButton.setEnabled(false);
                signTipsView.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.signData.state == SIGN_NO_MONEY) {
                signButton.setEnabled(true);
                signTipsView.setVisibility(View.VISIBLE);
            }


            // The copy reads keys 0 to size - 1 with get, so keys 0 to 6 give a list of seven
            // items in key order. A key missing from that range adds null in its slot, and the raw
            // List and SparseArray types mean the adapter receives the items unchecked.
            SparseArray items = TaskDataManager.INSTANCE.signData.items;
            if (items.size() > 0) {
                List signItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    signItems.add(items.get(i));
                }
                // The day passed to the adapter depends on the sign state. Example: with
                // currentDay 3, the adapter gets day 4 when not yet signed today and day 3 when
                // already signed. That is the same position signByPosition treats as today.
                if (signAdapter == null) {
                    LogUtil2.debug("tsk","SignAdapter1"+signItems);

                    if (TaskDataManager.INSTANCE.signData.state == SIGN_NO_MONEY) {
                        signAdapter = new SignAdapter(context, signItems, TaskDataManager.INSTANCE.signData.currentDay + 1, TaskDataManager.INSTANCE.signData.state);
                        gridView.setAdapter(signAdapter);
                    } else if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY) {
                        signAdapter = new SignAdapter(context, signItems, TaskDataManager.INSTANCE.signData.currentDay, TaskDataManager.INSTANCE.signData.state);
                        gridView.setAdapter(signAdapter);
                    }
                } else {
                    // Later passes update the existing adapter in place with the same day rule as
                    // on creation, then pass the new state and items. With a state other than 0 or
                    // 1, the current day is left as it was.
                    LogUtil2.debug("tsk","SignAdapter2"+signItems);

                    if (TaskDataManager.INSTANCE.signData.state == SIGN_NO_MONEY) {
                        signAdapter.setCurrentDay(TaskDataManager.INSTANCE.signData.currentDay + 1);
                    } else if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY) {
                        signAdapter.setCurrentDay(TaskDataManager.INSTANCE.signData.currentDay);
                    }
                    signAdapter.setSignState(TaskDataManager.INSTANCE.signData.state);
                    signAdapter.setItems(signItems);
                }
            }
        } else {
            // With no sign items, the grid is hidden and the empty message shown, but the rows
            // below are still painted from their own task objects.
            emptyText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }


        // Start-app row: state 0 shows the start prompt in the outline style, state 1 a white
        // claim button, and state 2 a disabled completed button. The reward line is the add_k
        // string, the rewardK value and the k_money string joined in that order.
        if (TaskDataManager.INSTANCE.startMask != null) {
            LogUtil2.debug("tsk_init", "startMask.state = "+TaskDataManager.INSTANCE.startMask.state);

            if (TaskDataManager.INSTANCE.startMask.state == 1) {
                LogUtil2.debug("tsk_init", "startMask.state1 = "+TaskDataManager.INSTANCE.startMask.state);
                startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                startAppButton.setEnabled(true);
                startAppButton.setTextColor(Color.WHITE);
                startAppButton.setText(ResourceUtil2.getString(context, "task_get_k"));

            } else if (TaskDataManager.INSTANCE.startMask.state == 0) {

                startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                startAppButton.setEnabled(true);
                startAppButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                startAppButton.setText(ResourceUtil2.getString(context, "task_to_be_start"));

            } else if (TaskDataManager.INSTANCE.startMask.state == 2) {

                startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                startAppButton.setEnabled(false);
                startAppButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                startAppButton.setText(ResourceUtil2.getString(context, "task_completed"));

            }
        }

        // Both invite rows only toggle a claim button: it is visible at state 1 and hidden at any
        // other state, 0 and 2 included. The invite share button itself stays enabled whatever the
        // state.
        if (TaskDataManager.INSTANCE.goldMask1 != null) {
            LogUtil2.debug("tsk_init", "goldMask1.state = "+TaskDataManager.INSTANCE.goldMask1.state);

            if (TaskDataManager.INSTANCE.goldMask1.state == 1) {
                LogUtil2.debug("tsk_init", "goldMask1.state1 = "+TaskDataManager.INSTANCE.goldMask1.state);
                inviteGetButton.setVisibility(View.VISIBLE);
            } else {
                inviteGetButton.setVisibility(View.INVISIBLE);
            }
        }

        if (TaskDataManager.INSTANCE.goldMask2 != null) {
            LogUtil2.debug("tsk_init", "goldMask2.state = "+TaskDataManager.INSTANCE.goldMask2.state);

            if (TaskDataManager.INSTANCE.goldMask2.state == 1) {
                LogUtil2.debug("tsk_init", "goldMask2.state1 = "+TaskDataManager.INSTANCE.goldMask2.state);
                inviteDownloadGetButton.setVisibility(View.VISIBLE);
            } else {
                inviteDownloadGetButton.setVisibility(View.INVISIBLE);
            }
        }

        // The two share-post rows follow the same rule. The view-count claim button follows
        // sharePost1, and the per-invite claim button follows sharePost2.
        if (TaskDataManager.INSTANCE.sharePost1 != null) {
            LogUtil2.debug("tsk_init", "sharePost1.state = "+TaskDataManager.INSTANCE.sharePost1.state);

            if (TaskDataManager.INSTANCE.sharePost1.state == 1) {
                LogUtil2.debug("tsk_init", "sharePost1.state1 = "+TaskDataManager.INSTANCE.sharePost1.state);
                viewCountGetButton.setVisibility(View.VISIBLE);
            } else {
                viewCountGetButton.setVisibility(View.INVISIBLE);
            }
        }
        if (TaskDataManager.INSTANCE.sharePost2 != null) {
            LogUtil2.debug("tsk_init", "sharePost2.state = "+TaskDataManager.INSTANCE.sharePost2.state);

            if (TaskDataManager.INSTANCE.sharePost2.state == 1) {
                LogUtil2.debug("tsk_init", "sharePost2.state1 = "+TaskDataManager.INSTANCE.sharePost2.state);
                perInviteFriendGetButton.setVisibility(View.VISIBLE);
            } else {
                perInviteFriendGetButton.setVisibility(View.INVISIBLE);
            }
        }



        // The viewPost, publishPost, commendPost and evaluateApp rows share one pattern: a reward
        // title, a progress line, and a button styled for state 0, 1 or 2 as in the start-app row.
        // Only the state 0 button text differs from task to task.
        if (TaskDataManager.INSTANCE.viewPost != null) {
            LogUtil2.debug("tsk_init", "viewPost.state = "+TaskDataManager.INSTANCE.viewPost.state);

            if (TaskDataManager.INSTANCE.viewPost.state == 1) {
                LogUtil2.debug("tsk_init", "viewPost.state1 = "+TaskDataManager.INSTANCE.viewPost.state);

                lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                // The progress line is HTML. task_complete_tag is formatted with two arguments,
                // the progressText wrapped in a green font tag and the progress value passed
                // through TaskTextFormatter, and the result is rendered with Html.fromHtml. The
                // string resource must hold two format placeholders.
                lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                lookPostButton.setEnabled(true);
                lookPostButton.setTextColor(Color.WHITE);
                lookPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.viewPost.state == 0) {
                lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                lookPostButton.setEnabled(true);
                lookPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                lookPostButton.setText(ResourceUtil2.getString(context, "task_look_post"));
            } else if (TaskDataManager.INSTANCE.viewPost.state == 2) {
                lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                lookPostButton.setEnabled(false);
                lookPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                lookPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
            }
        }
        // The publish row writes its progress into publishPostDetailText instead of a count text,
        // and its state 0 button shows the publish prompt.
        if (TaskDataManager.INSTANCE.publishPost != null) {
            LogUtil2.debug("tsk_init", "publishPost.state = "+TaskDataManager.INSTANCE.publishPost.state);

            if (TaskDataManager.INSTANCE.publishPost.state == 1) {
                LogUtil2.debug("tsk_init", "1publishPost.state = "+TaskDataManager.INSTANCE.publishPost.state);

                publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                publishPostButton.setEnabled(true);
                publishPostButton.setTextColor(Color.WHITE);
                LogUtil2.debug("tsk_init", "2publishPost.state = "+TaskDataManager.INSTANCE.publishPost.state);

                publishPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.publishPost.state == 0) {
                publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                publishPostButton.setEnabled(true);
                publishPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                publishPostButton.setText(ResourceUtil2.getString(context, "task_publish_post"));
            } else if (TaskDataManager.INSTANCE.publishPost.state == 2) {
                publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                publishPostButton.setEnabled(false);
                publishPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                publishPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
            }
        }


        // The commendPost task drives the comment-post views, and its state 0 button shows the
        // comment prompt.
        if (TaskDataManager.INSTANCE.commendPost != null) {
            LogUtil2.debug("tsk_init", "commendPost.state = "+TaskDataManager.INSTANCE.commendPost.state);

            if (TaskDataManager.INSTANCE.commendPost.state == 1) {
                LogUtil2.debug("tsk_init", "commendPost.state1 = "+TaskDataManager.INSTANCE.commendPost.state);

                commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                commentPostButton.setEnabled(true);
                commentPostButton.setTextColor(Color.WHITE);
                commentPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.commendPost.state == 0) {
                commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                commentPostButton.setEnabled(true);
                commentPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                commentPostButton.setText(ResourceUtil2.getString(context, "task_commend_post"));
            } else if (TaskDataManager.INSTANCE.commendPost.state == 2) {
                commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                commentPostButton.setEnabled(false);
                commentPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                commentPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
            }
        }

        // The evaluateApp state 0 button shows the evaluate prompt. A tap is handled by
        // claimEvaluateAppReward.
        if (TaskDataManager.INSTANCE.evaluateApp != null) {
            LogUtil2.debug("tsk_init", "evaluateAPP.state = "+TaskDataManager.INSTANCE.evaluateApp.state);

            if (TaskDataManager.INSTANCE.evaluateApp.state == 1) {
                LogUtil2.debug("tsk_init", "evaluatePost.state1 = "+TaskDataManager.INSTANCE.evaluateApp.state);

                evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                evaluateAppButton.setEnabled(true);
                evaluateAppButton.setTextColor(Color.WHITE);
                evaluateAppButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.evaluateApp.state == 0) {
                evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                evaluateAppButton.setEnabled(true);
                evaluateAppButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                evaluateAppButton.setText(ResourceUtil2.getString(context, "task_evaluate_post"));
            } else if (TaskDataManager.INSTANCE.evaluateApp.state == 2) {
                evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                        TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                evaluateAppButton.setEnabled(false);
                evaluateAppButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                evaluateAppButton.setText(ResourceUtil2.getString(context, "task_completed"));
            }
        }

        // The one-time rows (enCompleteTask, loginGoogle, firstInstall, firstStart, loginGs) use a
        // different completed look. State 2 shows the check icon and hides the button instead of
        // disabling it.
        if (TaskDataManager.INSTANCE.enCompleteTask != null) {
            LogUtil2.debug("tsk_init", "enComplete.state = "+TaskDataManager.INSTANCE.enCompleteTask.state);

            // Because a state 2 row hides its button, the branches for states 1 and 0 must make it
            // visible and enabled again. Otherwise a task that drops back from 2 after a reload
            // would have no button.
            if (TaskDataManager.INSTANCE.enCompleteTask.state == 2) {
                systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                systemPrepareIcon.setVisibility(View.VISIBLE);
                systemPrepareButton.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.enCompleteTask.state == 1) {
                LogUtil2.debug("tsk_init", "enComplete.state1 = "+TaskDataManager.INSTANCE.enCompleteTask.state);

                systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                systemPrepareIcon.setVisibility(View.INVISIBLE);
                systemPrepareButton.setVisibility(View.VISIBLE);
                systemPrepareButton.setEnabled(true);
                systemPrepareButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                systemPrepareButton.setTextColor(Color.WHITE);
                systemPrepareButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.enCompleteTask.state == 0) {
                systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                systemPrepareIcon.setVisibility(View.INVISIBLE);
                systemPrepareButton.setVisibility(View.VISIBLE);
                systemPrepareButton.setEnabled(true);
                systemPrepareButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                systemPrepareButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                systemPrepareButton.setText(ResourceUtil2.getString(context, "task_to_be_complete"));
            }
        }

        // loginGoogle state 0 shows the login prompt, and a tap then runs loginGoogleAccount.
        if (TaskDataManager.INSTANCE.loginGoogle != null) {
            LogUtil2.debug("tsk_init", "loginGoogle.state = "+TaskDataManager.INSTANCE.loginGoogle.state);

            if (TaskDataManager.INSTANCE.loginGoogle.state == 2) {
                loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGoogle.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGoogleIcon.setVisibility(View.VISIBLE);
                loginGoogleButton.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.loginGoogle.state == 1) {
                LogUtil2.debug("tsk_init", "loginGoogle.state1 = "+TaskDataManager.INSTANCE.loginGoogle.state);

                loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGoogle.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGoogleIcon.setVisibility(View.INVISIBLE);
                loginGoogleButton.setVisibility(View.VISIBLE);
                loginGoogleButton.setEnabled(true);
                loginGoogleButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                loginGoogleButton.setTextColor(Color.WHITE);
                loginGoogleButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.loginGoogle.state == 0) {
                loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGoogle.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGoogleIcon.setVisibility(View.INVISIBLE);
                loginGoogleButton.setVisibility(View.VISIBLE);
                loginGoogleButton.setEnabled(true);
                loginGoogleButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                loginGoogleButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                loginGoogleButton.setText(ResourceUtil2.getString(context, "task_to_be_login"));
            }
        }

        // firstInstall state can also change on the download-complete path in messageHandler,
        // which updates it without repainting.
        if (TaskDataManager.INSTANCE.firstInstall != null) {
            LogUtil2.debug("tsk_init", "firstInstall.state = "+TaskDataManager.INSTANCE.firstInstall.state);

            if (TaskDataManager.INSTANCE.firstInstall.state == 2) {
                firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstDownloadIcon.setVisibility(View.VISIBLE);
                firstDownloadButton.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.firstInstall.state == 1) {
                LogUtil2.debug("tsk_init", "firstInstall.state1 = "+TaskDataManager.INSTANCE.firstInstall.state);

                firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstDownloadIcon.setVisibility(View.INVISIBLE);
                firstDownloadButton.setVisibility(View.VISIBLE);
                firstDownloadButton.setEnabled(true);
                firstDownloadButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                firstDownloadButton.setTextColor(Color.WHITE);
                firstDownloadButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.firstInstall.state == 0) {
                firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstDownloadIcon.setVisibility(View.INVISIBLE);
                firstDownloadButton.setVisibility(View.VISIBLE);
                firstDownloadButton.setEnabled(true);
                firstDownloadButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                firstDownloadButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                firstDownloadButton.setText(ResourceUtil2.getString(context, "task_to_be_download"));
            }
        }

        // firstStart state can also be set on the app-resume path in messageHandler when the
        // presenter returns at least two items.
        if (TaskDataManager.INSTANCE.firstStart != null) {
            LogUtil2.debug("tsk_init", "firstStart.state = "+TaskDataManager.INSTANCE.firstStart.state);

            if (TaskDataManager.INSTANCE.firstStart.state == 2) {
                firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstStartIcon.setVisibility(View.VISIBLE);
                firstStartButton.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.firstStart.state == 1) {
                LogUtil2.debug("tsk_init", "firstStart.state1 = "+TaskDataManager.INSTANCE.firstStart.state);

                firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstStartIcon.setVisibility(View.INVISIBLE);
                firstStartButton.setVisibility(View.VISIBLE);
                firstStartButton.setEnabled(true);
                firstStartButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                firstStartButton.setTextColor(Color.WHITE);
                firstStartButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.firstStart.state == 0) {
                firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                firstStartIcon.setVisibility(View.INVISIBLE);
                firstStartButton.setVisibility(View.VISIBLE);
                firstStartButton.setEnabled(true);
                firstStartButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                firstStartButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                firstStartButton.setText(ResourceUtil2.getString(context, "task_to_be_start"));
            }
        }


        // At loginGs state 0, a tap opens the account login flow through the router.
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.loginGs != null) {
            LogUtil2.debug("tsk_init", "loginGS.state = "+TaskDataManager.INSTANCE.loginGs.state);

            if (TaskDataManager.INSTANCE.loginGs.state == 2) {
                loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGsIcon.setVisibility(View.VISIBLE);
                loginGsButton.setVisibility(View.INVISIBLE);
            } else if (TaskDataManager.INSTANCE.loginGs.state == 1) {
                LogUtil2.debug("tsk_init", "loginGS.state1 = "+TaskDataManager.INSTANCE.loginGs.state);

                loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGsIcon.setVisibility(View.INVISIBLE);
                loginGsButton.setVisibility(View.VISIBLE);
                loginGsButton.setEnabled(true);
                loginGsButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                loginGsButton.setTextColor(Color.WHITE);
                loginGsButton.setText(ResourceUtil2.getString(context, "task_get_k"));
            } else if (TaskDataManager.INSTANCE.loginGs.state == 0) {
                loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                loginGsIcon.setVisibility(View.INVISIBLE);
                loginGsButton.setVisibility(View.VISIBLE);
                loginGsButton.setEnabled(true);
                loginGsButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                loginGsButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                loginGsButton.setText(ResourceUtil2.getString(context, "task_to_be_login"));
            }
        }
    }

    private void updateMoneyInfo(TaskDataManager.TaskDetail detail) {
        LogUtil2.debug("tsk", "updateMoneyInfo1" + TaskDataManager.INSTANCE);
        // An empty rank or nickname leaves the old text in place. The rank is shown with an LV.
        // prefix, so rank 5 reads LV.5.
        if (!StringUtils.isEmpty(detail.rank)) {
            LogUtil2.debug("tsk", "!TextUtil.isEmpty(detail.rank)");

            if (meRankText != null) {
                LogUtil2.debug("tsk", "mMe_rank_tv != null");

                meRankText.setText("LV." + detail.rank);
            }
        }

        if (!StringUtils.isEmpty(detail.rankNickName)) {
            LogUtil2.debug("tsk", "!TextUtil.isEmpty(detail.rankNickName)");

            if (rankNickNameText != null) {
                LogUtil2.debug("tsk", "mRank_nick_name_tv != null");

                rankNickNameText.setText(detail.rankNickName);
            }
        }

        if (countKText != null) {
            LogUtil2.debug("tsk", "mCount_k_tv != null");

            // The header total joins countK, extraCount and a suffix with +. Java evaluates + from
            // left to right, so if both values are numbers they are added first (10 and 5 show 15
            // before the suffix), while if countK is a String the two are joined as text.
            countKText.setText(detail.countK + detail.extraCount + "K币");
        }

        if (meCountKText != null) {
            LogUtil2.debug("tsk", "mMe_count_k_tv != null");

            // The me-center total shows countK alone, without extraCount.
            meCountKText.setText(detail.countK + "K币");
        }
    }

    private void setupGrid() {
        // The grid is sized for seven 37dp columns with 12dp gaps. Any screen width left over
        // after a 28dp margin is then shared equally among the six gaps.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int columnWidth = DensityUtil.dpToPx(context, 37.0F);
        gridView.setColumnWidth(columnWidth);
        int spacing = DensityUtil.dpToPx(context, 12.0F);
        int horizontalSpacing = DensityUtil.dpToPx(context, 12.0F);

        // Base width is seven columns plus six gaps. Example, if dpToPx gives 111, 36 and 84 px at
        // density 3.0: 7 × 111 + 6 × 36 = 993 px.
        int realWidth = (7 * columnWidth + spacing * 6);
        // Spread the remaining screen width over the six gaps between the seven columns
        if (realWidth < width && width - realWidth - DensityUtil.dpToPx(context, 28.0F) > 6) {
            // Continuing the example on a 1440 px screen: 1440 − 993 − 84 = 363 px spare, and 363
            // / 6 = 60 per gap, so the spacing becomes 96 px and the width (36 + 60) × 6 + 777 =
            // 1353 px. On a 1080 px screen the spare is 3 px, not over 6, so both values stay as
            // they are.
            horizontalSpacing += (width - realWidth - DensityUtil.dpToPx(context, 28.0F)) / 6;
            realWidth = (spacing + (width - realWidth - DensityUtil.dpToPx(context, 28.0F)) / 6) * 6 + 7 * columnWidth;
        }

        // An explicit pixel width with NO_STRETCH keeps the columns at the set width instead of
        // stretching them to fill the parent, so the computed spacing is the spacing actually
        // shown.
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(realWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(gridViewParams);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(7);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Tracker.onItemClick(adapterView, view, i, l);
                // The tap is reported to Tracker.onItemClick first, then passed on as a 1-based
                // position, so the first cell is position 1.
                signByPosition(i + 1);
            }
        });
    }

    private void claimLoginGsReward() {
        // Pattern shared by every claim method: state 1 claims through the presenter with this
        // task's ID, state 0 sends the user to do the task, state 2 does nothing, and any other
        // state or missing data shows data_exception.
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.loginGs != null) {
            int state = TaskDataManager.INSTANCE.loginGs.state;
            LogUtil2.debug("tsk", "state = " + state);
            // The callback shows the loading dialog on start, hides it on finish and shows the
            // server message in a toast on error. Each step is posted to the UI thread.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The returned detail is applied to the shared data, then the task
                                // is marked claimed locally before the state chain below redraws
                                // its row. A success toast follows.
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.loginGs.state = 2;

                                if (TaskDataManager.INSTANCE.loginGs.state == 2) {
                                    loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGsIcon.setVisibility(View.VISIBLE);
                                    loginGsButton.setVisibility(View.INVISIBLE);
                                } else if (TaskDataManager.INSTANCE.loginGs.state == 1) {
                                    loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGsIcon.setVisibility(View.INVISIBLE);
                                    loginGsButton.setVisibility(View.VISIBLE);
                                    loginGsButton.setEnabled(true);
                                    loginGsButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    loginGsButton.setTextColor(Color.WHITE);
                                    loginGsButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.loginGs.state == 0) {
                                    loginGsTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGs.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGsIcon.setVisibility(View.INVISIBLE);
                                    loginGsButton.setVisibility(View.VISIBLE);
                                    loginGsButton.setEnabled(true);
                                    loginGsButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    loginGsButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    loginGsButton.setText(ResourceUtil2.getString(context, "task_to_be_login"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_LOGIN_GS);
            } else if (state == 0) {
                // At state 0 this task opens the account login flow through the router instead of
                // claiming anything.
                RouterServices.accountRouter.invokeLogin(context);
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimFirstStartReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.firstStart != null) {
            int state = TaskDataManager.INSTANCE.firstStart.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Claims with ID_FIRST_START when claimable. At state 0 it opens the main tab through
            // openMainTab, which requires a MainActivity host.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same order as the other claims: apply the detail, mark
                                // firstStart claimed, redraw its row from that state, then show
                                // the success toast.
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.firstStart.state = 2;
                                if (TaskDataManager.INSTANCE.firstStart.state == 2) {
                                    firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstStartIcon.setVisibility(View.VISIBLE);
                                    firstStartButton.setVisibility(View.INVISIBLE);
                                } else if (TaskDataManager.INSTANCE.firstStart.state == 1) {
                                    firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstStartIcon.setVisibility(View.INVISIBLE);
                                    firstStartButton.setVisibility(View.VISIBLE);
                                    firstStartButton.setEnabled(true);
                                    firstStartButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    firstStartButton.setTextColor(Color.WHITE);
                                    firstStartButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.firstStart.state == 0) {
                                    firstStartTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstStart.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstStartIcon.setVisibility(View.INVISIBLE);
                                    firstStartButton.setVisibility(View.VISIBLE);
                                    firstStartButton.setEnabled(true);
                                    firstStartButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    firstStartButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    firstStartButton.setText(ResourceUtil2.getString(context, "task_to_be_start"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_FIRST_START);
            } else if (state == 0) {
                openMainTab();
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimFirstDownloadReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.firstInstall != null) {
            int state = TaskDataManager.INSTANCE.firstInstall.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Claims with ID_FIRST_DOWNLOAD. State 0 opens the second main-tab action instead, and
            // firstInstall may already have been changed by the download-complete report in
            // messageHandler.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.firstInstall.state = 2;

                                if (TaskDataManager.INSTANCE.firstInstall.state == 2) {
                                    firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstDownloadIcon.setVisibility(View.VISIBLE);
                                    firstDownloadButton.setVisibility(View.INVISIBLE);
                                } else if (TaskDataManager.INSTANCE.firstInstall.state == 1) {
                                    firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstDownloadIcon.setVisibility(View.INVISIBLE);
                                    firstDownloadButton.setVisibility(View.VISIBLE);
                                    firstDownloadButton.setEnabled(true);
                                    firstDownloadButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    firstDownloadButton.setTextColor(Color.WHITE);
                                    firstDownloadButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.firstInstall.state == 0) {
                                    firstDownloadTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.firstInstall.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    firstDownloadIcon.setVisibility(View.INVISIBLE);
                                    firstDownloadButton.setVisibility(View.VISIBLE);
                                    firstDownloadButton.setEnabled(true);
                                    firstDownloadButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    firstDownloadButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    firstDownloadButton.setText(ResourceUtil2.getString(context, "task_to_be_download"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_FIRST_DOWNLOAD);
            } else if (state == 0) {
                openMainTabSecond();
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimGoogleLoginReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.loginGoogle != null) {
            int state = TaskDataManager.INSTANCE.loginGoogle.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Claims with ID_LOGIN_GOOGLE. At state 0 it starts the Google account login through
            // loginGoogleAccount instead of opening another screen.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.loginGoogle.state = 2;

                                if (TaskDataManager.INSTANCE.loginGoogle.state == 2) {
                                    loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGoogle.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGoogleIcon.setVisibility(View.VISIBLE);
                                    loginGoogleButton.setVisibility(View.INVISIBLE);
                                } else if (TaskDataManager.INSTANCE.loginGoogle.state == 1) {
                                    loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.loginGoogle.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGoogleIcon.setVisibility(View.INVISIBLE);
                                    loginGoogleButton.setVisibility(View.VISIBLE);
                                    loginGoogleButton.setEnabled(true);
                                    loginGoogleButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    loginGoogleButton.setTextColor(Color.WHITE);
                                    loginGoogleButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.loginGoogle.state == 0) {
                                    loginGoogleTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    loginGoogleIcon.setVisibility(View.INVISIBLE);
                                    loginGoogleButton.setVisibility(View.VISIBLE);
                                    loginGoogleButton.setEnabled(true);
                                    loginGoogleButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    loginGoogleButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    loginGoogleButton.setText(ResourceUtil2.getString(context, "task_to_be_login"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_LOGIN_GOOGLE);
            } else if (state == 0) {
                loginGoogleAccount();
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimEnCompleteReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.enCompleteTask != null) {
            int state = TaskDataManager.INSTANCE.enCompleteTask.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Claims with ID_SYSTEM_PREPARE. At state 0 it opens the main tab, as the first-start
            // task does.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.enCompleteTask.state = 2;

                                if (TaskDataManager.INSTANCE.enCompleteTask.state == 2) {
                                    systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    systemPrepareIcon.setVisibility(View.VISIBLE);
                                    systemPrepareButton.setVisibility(View.INVISIBLE);
                                } else if (TaskDataManager.INSTANCE.enCompleteTask.state == 1) {
                                    systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    systemPrepareIcon.setVisibility(View.INVISIBLE);
                                    systemPrepareButton.setVisibility(View.VISIBLE);
                                    systemPrepareButton.setEnabled(true);
                                    systemPrepareButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    systemPrepareButton.setTextColor(Color.WHITE);
                                    systemPrepareButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.enCompleteTask.state == 0) {
                                    systemPrepareTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.enCompleteTask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    systemPrepareIcon.setVisibility(View.INVISIBLE);
                                    systemPrepareButton.setVisibility(View.VISIBLE);
                                    systemPrepareButton.setEnabled(true);
                                    systemPrepareButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    systemPrepareButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    systemPrepareButton.setText(ResourceUtil2.getString(context, "task_to_be_complete"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_SYSTEM_PREPARE);
            } else if (state == 0) {
                openMainTab();
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimStartAppMaskReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.startMask != null) {
            int state = TaskDataManager.INSTANCE.startMask.state;
            // Unlike the one-time rows, state 2 here shows task_completed_today, and states other
            // than 0, 1 and 2 do nothing. A claim uses ID_APP.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                // After the task is marked 2, the chain draws the disabled
                                // completed button, the same look updateMoneyConfigs gives state
                                // 2.
                                TaskDataManager.INSTANCE.startMask.state = 2;
                                if (TaskDataManager.INSTANCE.startMask.state == 1) {
                                    LogUtil2.debug("tsk_init", "startMask.state1 = "+TaskDataManager.INSTANCE.startMask.state);

                                    startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    startAppButton.setEnabled(true);
                                    startAppButton.setTextColor(Color.WHITE);
                                    startAppButton.setText(ResourceUtil2.getString(context, "task_get_k"));

                                } else if (TaskDataManager.INSTANCE.startMask.state == 0) {

                                    startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    startAppButton.setEnabled(true);
                                    startAppButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    startAppButton.setText(ResourceUtil2.getString(context, "task_to_be_start"));

                                } else if (TaskDataManager.INSTANCE.startMask.state == 2) {

                                    startAppKCountText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.startMask.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    startAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    startAppButton.setEnabled(false);
                                    startAppButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                                    startAppButton.setText(ResourceUtil2.getString(context, "task_completed"));

                                }
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_APP);
            } else if (state == 0) {
                openMainTab();
            } else if (state == 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "task_completed_today"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimGoldMaskReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.goldMask1 != null) {
            int state = TaskDataManager.INSTANCE.goldMask1.state;
            // Invite rewards have no state 0 action. State 1 claims with ID_INVITE, state 2 shows
            // task_completed_today in a toast, and any other state does nothing, without a
            // data_exception toast.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                // Marking the task 2 makes the visibility check below hide the
                                // invite claim button, just as updateMoneyConfigs does for any
                                // state other than 1.
                                TaskDataManager.INSTANCE.goldMask1.state = 2;
                                if (TaskDataManager.INSTANCE.goldMask1.state == 1) {
                                    inviteGetButton.setVisibility(View.VISIBLE);
                                } else {
                                    inviteGetButton.setVisibility(View.INVISIBLE);
                                }
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_INVITE);
            } else if (state == 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "task_completed_today"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimSecondGoldMaskReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.goldMask2 != null) {
            int state = TaskDataManager.INSTANCE.goldMask2.state;
            // Same as claimGoldMaskReward, but for goldMask2 and its download-install claim
            // button, claiming with ID_INVITE_SECOND.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.goldMask2.state = 2;
                                if (TaskDataManager.INSTANCE.goldMask2.state == 1) {
                                    inviteDownloadGetButton.setVisibility(View.VISIBLE);
                                } else {
                                    inviteDownloadGetButton.setVisibility(View.INVISIBLE);
                                }
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_INVITE_SECOND);
            } else if (state == 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "task_completed_today"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimViewPostReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.viewPost != null) {
            int state = TaskDataManager.INSTANCE.viewPost.state;
            LogUtil2.debug("tsk", "state = " + state);
            // State 1 claims with ID_VIEW_POST. State 0 sends a broadcast asking the host to
            // switch to the share page, and any other state besides 2 shows data_exception.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.viewPost.state = 2;

                                if (TaskDataManager.INSTANCE.viewPost.state == 1) {
                                    lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                                    lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    lookPostButton.setEnabled(true);
                                    lookPostButton.setTextColor(Color.WHITE);
                                    lookPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.viewPost.state == 0) {
                                    lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                                    lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    lookPostButton.setEnabled(true);
                                    lookPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    lookPostButton.setText(ResourceUtil2.getString(context, "task_look_post"));
                                } else if (TaskDataManager.INSTANCE.viewPost.state == 2) {
                                    lookPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.viewPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    lookPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.viewPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.viewPost.progress))));
                                    lookPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    lookPostButton.setEnabled(false);
                                    lookPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                                    lookPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_VIEW_POST);
            } else if (state == 0) {
                Log.d("tsk_post", "share");
                // Sent with context.sendBroadcast, not the local manager, to an action named after
                // this package. The index comes from MainPageConfig.getShareIndex, and childIndex
                // is 0 here.
                Intent intent = new Intent(context.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getShareIndex());
                intent.putExtra("childIndex", 0);
                context.sendBroadcast(intent);
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimCommendPostReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.commendPost != null) {
            int state = TaskDataManager.INSTANCE.commendPost.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Comment-post reward: claims with ID_COMMEND_POST when claimable. State 0 sends the
            // same switch broadcast as the view-post task, with child tab 0.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.commendPost.state = 2;

                                if (TaskDataManager.INSTANCE.commendPost.state == 1) {
                                    commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                                    commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    commentPostButton.setEnabled(true);
                                    commentPostButton.setTextColor(Color.WHITE);
                                    commentPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.commendPost.state == 0) {
                                    commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                                    commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    commentPostButton.setEnabled(true);
                                    commentPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    commentPostButton.setText(ResourceUtil2.getString(context, "task_commend_post"));
                                } else if (TaskDataManager.INSTANCE.commendPost.state == 2) {
                                    commentPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.commendPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    commentPostCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.commendPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.commendPost.progress))));
                                    commentPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    commentPostButton.setEnabled(false);
                                    commentPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                                    commentPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_COMMEND_POST);
            } else if (state == 0) {
                Log.d("tsk_post", "share");
                Intent intent = new Intent(context.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getShareIndex());
                intent.putExtra("childIndex", 0);
                context.sendBroadcast(intent);
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimEvaluateAppReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.evaluateApp != null) {
            int state = TaskDataManager.INSTANCE.evaluateApp.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Evaluate-app reward: claims with ID_EVALUATE_APP. State 0 opens the second main-tab
            // action, as the first-download task does.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.evaluateApp.state = 2;
                                if (TaskDataManager.INSTANCE.evaluateApp.state == 1) {
                                    evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                                    evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    evaluateAppButton.setEnabled(true);
                                    evaluateAppButton.setTextColor(Color.WHITE);
                                    evaluateAppButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.evaluateApp.state == 0) {
                                    evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                                    evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    evaluateAppButton.setEnabled(true);
                                    evaluateAppButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    evaluateAppButton.setText(ResourceUtil2.getString(context, "task_evaluate_post"));
                                } else if (TaskDataManager.INSTANCE.evaluateApp.state == 2) {
                                    evaluateAppTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.evaluateApp.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    evaluateAppCountText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.evaluateApp.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.evaluateApp.progress))));
                                    evaluateAppButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    evaluateAppButton.setEnabled(false);
                                    evaluateAppButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                                    evaluateAppButton.setText(ResourceUtil2.getString(context, "task_completed"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_EVALUATE_APP);
            } else if (state == 0) {
                openMainTabSecond();
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimPublishPostReward() {
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.publishPost != null) {
            int state = TaskDataManager.INSTANCE.publishPost.state;
            LogUtil2.debug("tsk", "state = " + state);
            // Publish-post reward: claims with ID_PUBLISHPOST. State 0 switches to the share page
            // the way the view-post task does, but with child tab 1.
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.publishPost.state = 2;

                                if (TaskDataManager.INSTANCE.publishPost.state == 1) {
                                    LogUtil2.debug("tsk_init", "1publishPost.state = "+TaskDataManager.INSTANCE.publishPost.state);

                                    publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                                    publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    publishPostButton.setEnabled(true);
                                    publishPostButton.setTextColor(Color.WHITE);
                                    LogUtil2.debug("tsk_init", "2publishPost.state = "+TaskDataManager.INSTANCE.publishPost.state);

                                    publishPostButton.setText(ResourceUtil2.getString(context, "task_get_k"));
                                } else if (TaskDataManager.INSTANCE.publishPost.state == 0) {
                                    publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                                    publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_glod_miner_btn"));
                                    publishPostButton.setEnabled(true);
                                    publishPostButton.setTextColor(ResourceUtil2.getColorId(context, "green_main_theme"));
                                    publishPostButton.setText(ResourceUtil2.getString(context, "task_publish_post"));
                                } else if (TaskDataManager.INSTANCE.publishPost.state == 2) {
                                    publishPostTitleText.setText(ResourceUtil2.getString(context, "add_k") + TaskDataManager.INSTANCE.publishPost.rewardK + ResourceUtil2.getString(context, "k_money"));
                                    publishPostDetailText.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "task_complete_tag"), "<font color='#0F9D58'>" + TaskDataManager.INSTANCE.publishPost.progressText + "</font>",
                                            TaskTextFormatter.format(TaskDataManager.INSTANCE.publishPost.progress))));
                                    publishPostButton.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_task_sign_btn"));
                                    publishPostButton.setEnabled(false);
                                    publishPostButton.setTextColor(ResourceUtil2.getColorId(context, "task_complete_color"));
                                    publishPostButton.setText(ResourceUtil2.getString(context, "task_completed"));
                                }

                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_PUBLISHPOST);
            } else if (state == 0) {
                Log.d("tsk_post", "share");
                // The broadcast goes through context.sendBroadcast to an action built from this
                // package name, with the share index from MainPageConfig. Only the childIndex
                // value differs from the view-post and comment-post tasks.
                Intent intent = new Intent(context.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getShareIndex());
                intent.putExtra("childIndex", 1);
                context.sendBroadcast(intent);
            } else if (state != 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimSharePostReward() {
        // Reads sharePost2 and claims with ID_SHARESTEP2. It is bound to the per-invite-friend
        // claim button and has no state 0 action.
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.sharePost2 != null) {
            int state = TaskDataManager.INSTANCE.sharePost2.state;
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.sharePost2.state = 2;
                                if (TaskDataManager.INSTANCE.sharePost2.state == 1) {
                                    perInviteFriendGetButton.setVisibility(View.VISIBLE);
                                } else {
                                    perInviteFriendGetButton.setVisibility(View.INVISIBLE);
                                }
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_SHARESTEP2);
            } else if (state == 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "task_completed_today"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }

    private void claimSharePostDetailReward() {
        // Reads sharePost1 and claims with ID_SHARESTEP1 for the view-count claim button. State 2
        // shows task_completed_today, and other unclaimable states do nothing.
        if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.sharePost1 != null) {
            int state = TaskDataManager.INSTANCE.sharePost1.state;
            if (state == 1) {
                ((TaskContract.TaskPresenter) presenter).claimTask(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });

                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                TaskDataManager.INSTANCE.sharePost1.state = 2;
                                if (TaskDataManager.INSTANCE.sharePost1.state == 1) {
                                    viewCountGetButton.setVisibility(View.VISIBLE);
                                } else {
                                    viewCountGetButton.setVisibility(View.INVISIBLE);
                                }
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "k_get_suc"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }, ID_SHARESTEP1);
            } else if (state == 2) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "task_completed_today"));
            }
        } else {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
        }
    }


    private void loginGoogleAccount() {
        // Missing loginGoogle data stops with a toast before any city parsing or login work.
        if (TaskDataManager.INSTANCE.loginGoogle == null) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            return;
        }
        // City beans are parsed once from the stored JSON. If the list is still empty afterwards,
        // the next call parses it again.
        if (cityBeans == null || cityBeans.size() == 0) {
            SharedPrefsHelper sp = SharedPrefsHelper.of(context, "sp_city_config");
            String config = sp.getString("sp_city_config", "");
            cityBeans = JsonUtil.parseCityBeans(config, true);
        }
        for (CityBean cityBean : cityBeans) {
            LogUtil2.info("TaskFragment", " ---- cityBean: " + cityBean);
        }
        // With no usable network, a toast is shown and no login is attempted. Otherwise the
        // presenter logs in with account type com.google, and this method gets no result back
        // directly.
        if(NetworkStateUtils.isNetworkUsable(context)) {
            ((TaskContract.TaskPresenter) presenter).loginAccount(0, "com.google", "none");
        } else {
            Toast.makeText(context, ResourceUtil2.getString(context,"net_unusable"),Toast.LENGTH_SHORT).show();
        }
    }

    private void signByPosition(int position) {
        // Positions are 1-based, coming from the grid item listener or the sign button. Negative
        // values are ignored without a toast.
        if (position < 0) {
            return;
        }
        if (TaskDataManager.INSTANCE == null || TaskDataManager.INSTANCE.signData == null) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
            return;
        }
        // current is the position treated as today: currentDay + 1 before signing and currentDay
        // after. It stays -1 for any other sign state, so no tap can match it.
        int current = -1;
        if (TaskDataManager.INSTANCE.signData.state == SIGN_NO_MONEY) {
            current = TaskDataManager.INSTANCE.signData.currentDay + 1;
        } else if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY) {
            current = TaskDataManager.INSTANCE.signData.currentDay;
        }
        LogUtil2.info("TaskFragment", " ---- position: " + position + " ---- current: " + current);
        int state = TaskDataManager.INSTANCE.signData.state;
        // Example with currentDay 3 and already signed: current is 3, tapping 4 shows
        // tomorrow_sign, tapping 3 shows signed, and other positions do nothing. Not yet signed:
        // current is 4, and only a tap on 4 calls signToday.
        if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY && position <= 7 && position == current + 1) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "tomorrow_sign"));
            return;
        }
        // Only the position equal to current does anything here. Taps on earlier or later days
        // fall through without a toast.
        if (current == position) {
            if (state == SIGN_MONEY) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "signed"));
            } else {
                ((TaskContract.TaskPresenter) presenter).signToday(new ActionCallback<GetData<TaskDataManager.TaskDetail>>() {
                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ResourceUtil2.getString(context, "please_wait"));
                            }
                        });


                    }

                    @Override
                    public void onResult(GetData<TaskDataManager.TaskDetail> data, Object... objects) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cell restyled is the grid child at index currentDay, read
                                // after applyDetail has run. That child must exist among the
                                // grid's current children and carry a SignAdapter.ViewHolder tag,
                                // or getChildAt returns null and the tag access throws.
                                TaskDataManager.INSTANCE.applyDetail(context, data.getDetail());
                                SignAdapter.ViewHolder holder = (SignAdapter.ViewHolder) gridView.getChildAt(TaskDataManager.INSTANCE.signData.currentDay).getTag();
                                holder.signButton.setEnabled(true);
                                holder.dayText.setTextColor(Color.WHITE);
                                holder.checkIcon.setVisibility(View.VISIBLE);
                                holder.dayIcon.setVisibility(View.INVISIBLE);
                                signTipsView.setVisibility(View.INVISIBLE);
                                // The local state switches to SIGN_MONEY, so a repeat tap shows
                                // the signed toast, and the sign button is disabled without a full
                                // repaint.
                                TaskDataManager.INSTANCE.signData.state = SIGN_MONEY;
                                signButton.setEnabled(false);
                                ToastUtil.showToast(context, ResourceUtil2.getString(context, "sign_success"));
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, msg);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Routes through MainActivity.forwardIntentToContainer with a notifi_action bundle, so this fragment must
     * be hosted by MainActivity.
     */
    private void openMainTab() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The jump action comes from MainPageConfig.getMainTabAction and is wrapped in a Bundle
        // stored under notifi_action, as forwardIntentToContainer expects.
        bundle.putInt("action_jump", MainPageConfig.getMainTabAction());
        intent.putExtra("notifi_action", bundle);
        ((MainActivity)getActivity()).forwardIntentToContainer(intent);
    }
    /**
     * Same as openMainTab but with MainPageConfig.getMainTabSecondAction. The first-download and
     * evaluate-app tasks use it at state 0, and it also needs a MainActivity host.
     */
    private void openMainTabSecond() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("action_jump", MainPageConfig.getMainTabSecondAction());
        intent.putExtra("notifi_action", bundle);
        ((MainActivity)getActivity()).forwardIntentToContainer(intent);
    }

    private void showShareDialog() {
        LogUtil2.debug("TaskFragment", "立即分享");
        MakeMoneySharePopup shareDialog = new MakeMoneySharePopup(activity, ResourceUtil2.getLayoutId(context, "dialog_flow_share"));
        // The fragment is the popup's item listener, so a target tap arrives at onItemClick. The
        // popup is anchored to the activity's content root.
        shareDialog.setItemClickListener(this);
        shareDialog.showAtAnchor(activity.findViewById(android.R.id.content));
    }

    private String buildShareUrl(String codeB, String codeC, String codeD) {
        // Example: with all three codes empty, the URL is the shareUrl followed by
        // ?zmb=&zmc=&zmd=&zma= and the device Android ID, then zme with shareChannel and zmi with
        // shareSource. Values are appended as given, so callers must pass URL-safe text.
        StringBuilder builder = new StringBuilder(ShareConfig.INSTANCE.shareUrl)
                .append("?zmb=")
                .append(codeB)
                .append("&zmc=")
                .append(codeC)
                .append("&zmd=")
                .append(codeD)
                .append("&zma=")
                .append(GameUtil.getIntance().getAndroidId(context))
                .append("&zme=")
                .append(ShareConfig.INSTANCE.shareChannel)
                .append("&zmi=")
                .append(ShareConfig.INSTANCE.shareSource);
        LogUtil2.debug("TaskFragment", "androidId:" + GameUtil.getIntance().getAndroidId(context));
        return builder.toString();
    }

    private void initShareApis() {
        // Both share APIs are built from the given app ids and the context, once per fragment, and
        // reused for every later share.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        wxApi = WXAPIFactory.createWXAPI(context, ShareHelper.WECHAT_APPID);
    }

    private void sendWeChatShare(String codeB, String codeC, String codeD, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The three codes go into the shared link, so a failed auth that passes empty strings
        // still shares a link with empty zmb, zmc and zmd.
        webpage.webpageUrl = buildShareUrl(codeB, codeC, codeD);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = ShareConfig.INSTANCE.shareTitle;
        msg.description = ShareConfig.INSTANCE.shareDescription;
        // The share icon resource is decoded, scaled to 150 by 150 pixels with filtering, and
        // turned into square JPEG bytes for the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), ResourceUtil2.getDrawableId(context, "icon_share"));
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = ApkImageHelper.bitmapToSquareJpeg(bitmapThumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids are webpage followed by the current millisecond time. For example, a
        // clock value of 1234 gives webpage1234.
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        // scene is WXSceneSession or WXSceneTimeline, chosen by the caller from shareScene.
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private String createTransactionId(String type) {
        // A null type gives just the millisecond time as text.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TaskFragment", "[data: " + data + ",code:" + resultCode + "]");
        // Only request code 1 is handled here. Results for any other code reach only the QQ API
        // below.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the result data is passed up to the host activity, and the page visit
                // is recorded 200 ms later through handler message 2.
                activity.setResult(Activity.RESULT_OK, data);
                Message msg = messageHandler.obtainMessage(2);
                messageHandler.sendMessageDelayed(msg, 200);
            }else if(resultCode == Activity.RESULT_CANCELED){
                // On cancel, a saved pre-account config is applied through GSUtil.applyPreAccount
                // and then cleared, so it is applied at most once. An empty config skips both
                // steps.
                SharedPrefsHelper sp = SharedPrefsHelper.of(context, "sp_pre_account_config");
                String preAccount = sp.getString("sp_pre_account_config", "");
                LogUtil2.info("TaskFragment", "onActivityResult: ----config: " + preAccount);
                if (!TextUtils.equals(preAccount, "")) {
                    GSUtil.applyPreAccount(context, 0, preAccount);
                    sp.putString("sp_pre_account_config", "");
                }
            }
        }
        // Every result, whatever its request code, is forwarded to the QQ API, which needs it to
        // report share outcomes to shareListener.
        if (tencentApi != null) {
            tencentApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(View v, int action) {
        // Without a usable network, every share target stops with one toast before shareScene is
        // changed.
        if (!NetworkStateUtils.isNetworkUsable(context)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_share_no_info"));
            return;
        }
        switch (action) {
            // Actions 1 and 2 share to QQ and Qzone at once, while 3 and 5 go through WeChat auth
            // first. The scene is stored before the install check, so it changes even when the
            // target app is missing. Other action values are ignored.
            case 1:
                shareScene = 1;
                if (GSUtil.isInstalled(context, "com.tencent.mobileqq")) {
                    shareToQqOrQzone();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
            case 2:
                shareScene = 2;
                if (GSUtil.isInstalled(context, "com.tencent.mobileqq")) {
                    shareToQqOrQzone();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
            case 3:
                shareScene = 3;
                if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                    shareToWeChat();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
                break;
            case 5:
                shareScene = 5;
                if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                    shareToWeChat();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
                break;
        }
    }

    private void shareToQqOrQzone() {
        // QQ and Qzone shares do not fetch codes, so their link carries empty zmb, zmc and zmd.
        String codeB = "";
        String codeC = "";
        String codeD = "";
        String hulianIdentify = ResourceUtil2.getString(context, "app_name_inner");
        switch (shareScene) {
            case 1:
                Bundle qqParams = new Bundle();
                qqParams.putString("title", ShareConfig.INSTANCE.shareTitle);
                qqParams.putString("targetUrl", buildShareUrl(codeB, codeC, codeD));
                qqParams.putString("summary", ShareConfig.INSTANCE.shareDescription);
                // The share icon is saved to a cache file, and the returned path is passed as
                // imageUrl. Qzone does the same but wraps the path in a one-element list.
                String sdLogoPath = ApkImageHelper.saveBitmapToCache(BitmapFactory.decodeResource(getResources(),
                        ResourceUtil2.getDrawableId(context, "icon_share")));
                qqParams.putString("imageUrl", sdLogoPath);
                qqParams.putString("appName", hulianIdentify);
                // QQ shares set req_type 1 and cflag 2 with the app_name_inner string as appName.
                // Qzone uses req_type 1 and an extMap that carries that same string under two
                // keys.
                qqParams.putInt("req_type", 1);
                qqParams.putInt("cflag", 2);
                shareToQQ(qqParams);
                break;
            case 2:
                Bundle qzoneParams = new Bundle();
                qzoneParams.putInt("req_type", 1);
                qzoneParams.putString("title", ShareConfig.INSTANCE.shareTitle);
                qzoneParams.putString("summary", ShareConfig.INSTANCE.shareDescription);
                qzoneParams.putString("targetUrl", buildShareUrl(codeB, codeC, codeD));
                ArrayList<String> imageUrls = new ArrayList<>();
                String localImagePath = ApkImageHelper.saveBitmapToCache(BitmapFactory.decodeResource(getResources(),
                        ResourceUtil2.getDrawableId(context, "icon_share")));
                imageUrls.add(localImagePath);
                qzoneParams.putStringArrayList("imageUrl", imageUrls);
                Bundle extMap = new Bundle();
                extMap.putString("hulian_extra_scene", hulianIdentify);
                extMap.putString("hulian_call_back", hulianIdentify);
                qzoneParams.putBundle("extMap", extMap);
                shareToQzone(qzoneParams);
                break;
        }
    }

    /**
     * Both share helpers pass the activity and shareListener, so every QQ and Qzone outcome comes
     * back through that listener.
     */
    private void shareToQzone(Bundle params) {
        tencentApi.shareToQzone(activity, params, shareListener);
    }

    private void shareToQQ(Bundle params) {
        tencentApi.shareToQQ(activity, params, shareListener);
    }

    private void shareToWeChat() {
        if (!GSUtil.isInstalled(context, "com.tencent.mm")) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
        }
        // Asks WeChat for an auth code with scope snsapi_userinfo and state xspace_wx_login. The
        // share itself is sent later, from otherLoginReceiver or messageHandler, once the WeChat
        // result broadcast arrives.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xspace_wx_login";
        wxApi.sendReq(req);
    }

    public void onClick(View v) {
        // Every clickable view got an int tag in setupView, and this cast depends on that. Tags
        // without a case fall through and do nothing.
        int tag = (int) v.getTag();
        LogUtil2.debug("tsk1", "head >>" + tag);
        switch (tag) {
            // The three header targets all open the user center, which falls back to the login
            // flow when no one is logged in.
            case TAG_ICON_CONTENT:
                LogUtil2.debug("tsk", "head_iv");
                openUserCenter();
                break;
            case TAG_LOGIN_NAME:
                LogUtil2.debug("tsk", "head");
                openUserCenter();
                break;
            case TAG_ME_CENTER:
                openUserCenter();
                break;
            // The question icons show rule text in a dialog anchored to the tapped icon, and each
            // uses its own rule string.
            case TAG_K_PROBLEM:
                TaskTextFormatter.showRuleDialog(activity, ResourceUtil2.getString(context, "k_rule_desc"), kProblemIcon);
                break;
            case TAG_K_LOGIN:
                LogUtil2.debug("tsk", "tag = " + tag);
                VipUtil.startActivity(context, UserInfoEditActivity.class);
                break;
            // The detail, honour, rank, nickname and post-detail targets open their screens only
            // when TaskDataManager.INSTANCE exists, and none of them passes extras.
            case TAG_K_DETAIL:
                if (TaskDataManager.INSTANCE != null){
                    Intent intent = new Intent(context, KRecordActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            case TAG_HONOUR_GROUP:
                if (TaskDataManager.INSTANCE != null){
                    Intent intent = new Intent(context, MedalWallActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            case TAG_RANK_GROUP:
                if (TaskDataManager.INSTANCE != null){
                    Intent intent = new Intent(context, RankActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            case TAG_RANK_NICK_NAME:
                if (TaskDataManager.INSTANCE != null){
                    Intent intent = new Intent(context, LevelDetailActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            case TAG_SIGN_RULE:
                TaskTextFormatter.showRuleDialog(activity, ResourceUtil2.getString(context, "sign_task_rule_desc"), signRuleText);
                break;
            // The sign button maps to the position signByPosition treats as today: currentDay + 1
            // before signing and currentDay after, so a user who has already signed gets the
            // signed toast.
            case TAG_BTN_SIGN:
                if (TaskDataManager.INSTANCE != null && TaskDataManager.INSTANCE.signData != null) {
                    if (TaskDataManager.INSTANCE.signData.state == SIGN_NO_MONEY) {
                        int position = TaskDataManager.INSTANCE.signData.currentDay + 1;
                        signByPosition(position);
                    } else if (TaskDataManager.INSTANCE.signData.state == SIGN_MONEY) {
                        int position = TaskDataManager.INSTANCE.signData.currentDay;
                        signByPosition(position);
                    }
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            case TAG_START_APP_BTN:
                claimStartAppMaskReward();
                break;
            case TAG_GOLD_MINER_INVITE_BTN:
                showShareDialog();
                break;
            case TAG_GOLD_MINER_INVITE_GET_BTN:
                claimGoldMaskReward();
                break;
            case TAG_GOLD_MINER_INVITE_GET_SECOND_BTN:
                claimSecondGoldMaskReward();
                break;
            // The share-post button sends the same switch broadcast that the view-post task uses,
            // with child tab 0.
            case TAG_SHARE_RECOMMEND_POST_BTN:
                Log.d("tsk_post", "share");
                Intent intent1 = new Intent(context.getPackageName() + ".action.switch.fragment");
                intent1.putExtra("index", MainPageConfig.getShareIndex());
                intent1.putExtra("childIndex", 0);
                context.sendBroadcast(intent1);
                break;
            case TAG_SHARE_RECOMMEND_POST_TV:
                if (TaskDataManager.INSTANCE != null){
                    Intent intent = new Intent(context, SharePostDetailActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "data_exception"));
                }
                break;
            // The view-count and per-invite buttons claim sharePost1 and sharePost2 respectively.
            case TAG_DEPEND_VIEW_POST:
                claimSharePostDetailReward();
                break;
            case TAG_PER_INVITE_FRIEND:
                claimSharePostReward();
                break;
            case TAG_LOOK_POST_BTN:
                claimViewPostReward();
                break;
            case TAG_PUBLISH_POST_PROBLEM:
                TaskTextFormatter.showRuleDialog(activity, ResourceUtil2.getString(context, "publish_post_rule_desc"), publishPostProblemIcon);
                break;
            case TAG_PUBLISH_POST_BTN:
                claimPublishPostReward();
                break;
            case TAG_COMMENT_POST_PROBLEM:
                TaskTextFormatter.showRuleDialog(activity, ResourceUtil2.getString(context, "comment_post_rule_desc"), commentPostProblemIcon);
                break;
            case TAG_COMMENT_POST_BTN:
                claimCommendPostReward();
                break;
            case TAG_EVALUATE_APP_PROBLEM:
                TaskTextFormatter.showRuleDialog(activity, ResourceUtil2.getString(context, "evaluate_app_rule_desc"), evaluateAppProblemIcon);
                break;
            case TAG_EVALUATE_APP_BTN:
                claimEvaluateAppReward();
                break;
            case TAG_SYSTEM_PREPARE_COMPLETE_BTN:
                claimEnCompleteReward();
                break;
            case TAG_LOGIN_GOOGLE_ACCOUNT_BTN:
                claimGoogleLoginReward();
                break;
            case TAG_FIRST_DOWNLOAD_APP_BTN:
                claimFirstDownloadReward();
                break;
            case TAG_FIRST_START_APP_BTN:
                claimFirstStartReward();
                break;
            case TAG_LOGIN_GS_ACCOUNT_BTN:
                claimLoginGsReward();
                break;
            // The settings icon refreshes the tasks through the host's TaskHost.refreshTasks
            // instead of opening a settings screen.
            case TAG_SETTING:
                refreshData();
                break;
            case TAG_STORE_GROUP:
                startActivity(new Intent(getActivity(), StoreActivity.class));
                break;
            // The visit id from the shared task data is passed to the fast-flow screen as
            // visit_id.
            case TAG_FAST_FLOW_GROUP:
                Intent intent = new Intent(getActivity(), FastFlowActivity.class);
                intent.putExtra("visit_id", TaskDataManager.INSTANCE.visitId);
                startActivity(intent);
                break;

        }
    }

    protected void showLoading(String msg) {
        // The dialog is built once. If it is already showing, the call returns without changing
        // the message, so the text of a second request is not shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(msg);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so overlapping
     * callbacks can each call it.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        ((TaskContract.TaskPresenter) presenter).release();
        if (tencentApi != null) {
            tencentApi.releaseResource();
        }
        // Each receiver is unregistered through the same channel it was registered on in onCreate:
        // the local manager for otherLoginReceiver and the context for downloadReceiver. Using the
        // wrong channel would fail to remove it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otherLoginReceiver);
        context.unregisterReceiver(downloadReceiver);
        // Removing the listener stops onMoneyChanged calls once the fragment is gone.
        TaskDataManager.INSTANCE.removeListener(this);
        super.onDestroy();
    }

    private void openUserCenter() {
        // A logged-in user sees their own profile, with their user id passed as user_id. Anyone
        // else is sent to the login flow through the router.
        boolean logged = UserInfoHelper.getInstance().isLoggedIn(getActivity());
        if (logged) {
            Intent intent = new Intent(getActivity(),UserActivity.class);
            intent.putExtra("user_id",UserInfoHelper.getInstance().getUserId(context));
            startActivity(intent);
        } else {
            RouterServices.accountRouter.invokeLogin(context);
        }
    }

    /**
     * Empty. Task results reach this fragment through the ActionCallback objects passed with each
     * presenter call.
     */
    public void onSuccess(FlowBean flowBean, Object... os) {

    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
