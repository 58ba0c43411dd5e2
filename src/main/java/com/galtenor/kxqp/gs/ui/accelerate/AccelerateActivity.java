package com.galtenor.kxqp.gs.ui.accelerate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.admodule.util.DailyTimeUtil;
import com.android.app.content.ads.AdControlManager;
import com.bytedance.applog.tracker.Tracker;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.timing.Stopwatch;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.banner.BannerAdManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.TextFeature;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.rich.RichTextUtil;
import com.galtenor.kxqp.global.GlobalConfig;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.acl.reward.event.RewardCallbackResult;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ResourcePosition;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.callback2.SimpleAnimationListener;
import com.galtenor.kxqp.gs.dialog.CityPickerDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.ActivityDataModel;
import com.galtenor.kxqp.gs.launch.AppExtraTransformer;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.OurPlayNativeVpnConsumer;
import com.galtenor.kxqp.gs.launch.StartConsumer;
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.out.SwitchProxyDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.ImageBlurHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.MiUiUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.widget.AccountToastView;
import com.galtenor.user.account.binding.AppNameUtil;
import com.tencent.qcloud.tuikit.tuicontact.presenter.FriendProfilePresenter;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccelerateActivity extends BaseActivity {

    private static final String TAG = "AccelerateActivity";
    /**
     * Assigned the activity itself in onCreate, not the application context, so every view,
     * dialog, toast and preference lookup below is built from the activity.
     */
    private Context appContext;
    private ImageButton backButton;
    private TextView titleText;
    private TextView progressText;
    private ImageView iconView;
    private TextView compSpeedText;
    private TextView latencyText;
    private TextView packetLossText;
    private Button startButton;
    private TextView timeText;
    private TextView speedStatusText;
    private View speedDataLayout;
    private View progressBar;
    private View progressLayout;
    private View clickStartLayout;
    /**
     * Cycles through single-line tip texts that appExtraObserver builds; it flips automatically
     * only when more than one line was counted.
     */
    private ViewFlipper flipper;
    /**
     * Expanded alternative to the flipper; toggleFeatureList shows one of the two and hides the
     * other.
     */
    private RecyclerView featureList;
    private FeatureAdapter featureAdapter;
    private View featureArrow;
    private View questionsLayout;
    private LinearLayout fingerLayout;
    private ImageView speedIndicator1;
    private ImageView speedIndicator2;
    private ImageView speedIndicator3;
    /**
     * Overlay on the app icon whose scale is set to 1 while acceleration is in progress and to 0
     * by animateIconMask(false) once the RESUME state is reached.
     */
    private View iconMask;
    private View blurView;
    /**
     * Shown in place of speedDataLayout until the first SpeedUpInfo arrives in
     * accelerateStatusObserver.
     */
    private View dataPlaceHolder;
    private FrameLayout parentLayout;
    private View proxyNodeLayout;
    private Button proxyTitleButton;
    private TextView currentProxyText;
    private TextView reselectText;
    private View rewardSuccessText;
    private View rewardLayout;
    private View highWayRoot;
    private TextView rewardLookText;
    private TextView rewardContentText;
    private View preventDropButton;
    private TextView preventDropText;
    private View rootLayout;
    /**
     * Created fresh by each startTimer call and cleared by cancelTimers, which also cancels its
     * task.
     */
    private Timer timer;
    private TimerTask timerTask;
    private GaltenorAppInfo appInfo;
    /**
     * True while the feature list is expanded; startNativeGame2 and startVmGame then route their
     * request only through runLaunchRequest, and collapsing the list calls resumeStartIfNeeded to
     * catch up on the launch.
     */
    private boolean featureExpanded;
    /**
     * Set by appExtraObserver when the extra data has a non-empty text feature list;
     * toggleFeatureList does nothing while it is false.
     */
    private boolean hasTextFeatures;
    /**
     * Counts calls to addTextFlipperChild2 for the current extra data, including calls whose text
     * turns out empty; a count of one or less keeps the flipper still.
     */
    private int textCount;
    /**
     * When true, a tap on the start area goes to resumeGame instead of startGame, the automatic
     * start methods only call runLaunchRequest, and onStart returns early; onRewardReceived clears
     * it.
     */
    private boolean lookRewardVideo;
    /**
     * Set by setPendingFlag(2) in the PREPARE state and cleared by setPendingFlag(1), the RESUME
     * state, resumeGame and onStart; onRewardReceived continues the launch only while it is true.
     */
    private boolean startAfterReward;
    /**
     * Value 1 makes onResume and onPause time the page between them; onAccelerateFinished sets 2,
     * which stops that timing.
     */
    private int rewardState;
    /**
     * Start of the current timed span in epoch milliseconds, reset to 0 after each report.
     */
    private long rewardStartTime;
    private PageDes pageDes;
    /**
     * Built in onActivityResult for request code 999 and run on the next onResume that follows a
     * pause, so the result is posted only once the activity is in front again.
     */
    private IntentRunnable pendingResultRunnable;
    /**
     * Holds only ON_CREATE, ON_RESUME or ON_PAUSE; onStart and onResume do their
     * return-from-background work only when the last stored event was ON_PAUSE.
     */
    private Lifecycle.Event lastEvent;
    private boolean pendingActivityResult = false;
    /**
     * Set once the countdown has issued its automatic start; the buy-account icon then only shows
     * a toast, and resumeStartIfNeeded uses it to decide whether a delayed launch is owed.
     */
    private boolean autoStartFinished = false;
    /**
     * Taken from the "startImport" extra; the same flag gates receiver registration, the import
     * task and the receiver unregistration in onDestroy, so those three must stay paired.
     */
    private boolean importFromIntent = false;
    private boolean receivedInstallBroadcast = false;
    private boolean readyForNativeStart = false;
    /**
     * Two mode codes for currentMode; buyAccountMode is entered when the user opens the
     * buy-account page, and onStart switches back to normalMode instead of stopping acceleration
     * on return.
     */
    private int normalMode = 100;
    private int buyAccountMode = 101;
    private int currentMode = normalMode;
    /**
     * When true, onStart returns before its stop checks and the next onResume restarts the
     * progress animation if no speed info is cached.
     */
    private boolean pendingProgressRestart = false;
    /**
     * Set by initProxyNode when SpecificProxyFunction says the user must choose a node; the picker
     * is then opened right away.
     */
    private boolean needShowProxyNodeDialog = false;
    /**
     * True from the moment the city picker is populated until a choice, dismissal, back press or
     * switch error clears it; startVmGame refuses a normal start while it is set.
     */
    private boolean showingProxyDialog = false;
    /**
     * True when the proxy-node row should be shown; forced true whenever a choice is required,
     * otherwise it comes from SpecificProxyFunction.hasServerNode.
     */
    private boolean hasSpecificProxyNode = false;
    /**
     * gameStarted marks a virtual or proxied launch and localGameStarted a native one; onStop
     * reads both to record the started game, and the back button and finishAccelerateAndExit clear
     * both so nothing is recorded.
     */
    private boolean gameStarted = false;
    private boolean localGameStarted = false;
    /**
     * Cached SpeedUpInfo for the package, read from AccelerateManager in onCreate and replaced by
     * each speed update; while it is null the progress animation runs, and startTimer writes the
     * elapsed seconds back into it.
     */
    private SpeedUpInfo accelerateInfo;
    /**
     * Positions of ballLayout and accelerateContent inside rootLinear, captured by applyAdLayout
     * before it moves them and used by restoreLayout to put them back; -1 until a move happens.
     */
    private int ballLayoutIndex = -1;
    private int contentLayoutIndex = -1;
    private AccelerateViewModel accelerateViewModel;
    private LaunchViewModel launchViewModel;
    private AppExtraBean appExtraBean;
    private ConstraintLayout adContainer;
    private ImageButton feedbackButton;
    private View accelerateContent;
    private View dualChannelLayout;
    private TextView dualChannelName;
    private Switch dualChannelSwitch;
    private LinearLayout rootLinear;
    private FrameLayout ballLayout;
    private LinearLayout newLayout;
    private View emptyContent;
    private View questionSpace;
    private FrameLayout adFrame;
    private TextView mAdTitle;
    private ImageView closeAdIcon;
    /**
     * Created anew by each loadBannerAd call after the previous one is destroyed; null means no ad
     * was loaded on this screen.
     */
    private BannerAdManager bannerAdManager = null;
    private TextView resourcePositionText;
    /**
     * Built only when the buy-account test is enabled and handed to the account toast as its icon
     * click handler.
     */
    private AccountToastView.IconClickListener buyAccountIconListener = null;
    private AccountToastView accountToast = null;
    protected boolean resumed = false;
    /**
     * Started in onResume and stopped in onPause to time how long the page is visible.
     */
    protected Stopwatch pageStopwatch = new Stopwatch();
    CompositeDisposable disposables = new CompositeDisposable();
    private CountDownTimer countDownTimer;
    /**
     * Created only when DnfJoinRoomViewModel.isJoinableGame accepts the package; while it is null
     * isBusy always returns false and checkDnfState does nothing.
     */
    private DnfJoinRoomViewModel dnfJoinRoomViewModel;
    private JoinRoomDialog joinRoomDialog;
    /**
     * Created once and reused, so setupDualChannel and the revert path can detach it, call
     * setChecked, and attach the same instance again.
     */
    private CompoundButton.OnCheckedChangeListener dualChannelListener;

    /**
     * Registered only when importFromIntent is true; on its action it reloads appInfo for the same
     * package from AppRepository and copies the "isAutoStart" extra, but starts the native game
     * only once readyForNativeStart has been set.
     */
    private BroadcastReceiver importInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = context.getPackageName();
            LogUtil2.d(TAG, "" + action);
            if (TextUtils.equals(action, packageName + ".ACTION_ADD_HOME_APP_GUIDE_IMPORT_INSTALLED_START_APP")) {
                if (appInfo != null) {
                    receivedInstallBroadcast = true;
                    String packageNameInstalled = appInfo.appPackageName;
                    // Replaces the intent's copy with the repository's record for the same
                    // package, so later start calls see the installed app's data.
                    appInfo = AppRepository.getInstance(context).getAppByPackage(packageNameInstalled);
                    appInfo.isAutoStart = intent.getBooleanExtra("isAutoStart", false);
                    if (readyForNativeStart) {
                        startNativeGame2();
                    }
                }
            }
        }
    };
    private ValueAnimator progressAnimator;
    /**
     * On the stop action it sets HALT, and stateObserver then cancels the timers, drops the cached
     * info and finishes the activity.
     */
    private BroadcastReceiver stopVpnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.galtenor.kxqp.OurPlayVpnService.stop.acc.app")) {
                if (accelerateViewModel != null) {
                    accelerateViewModel.setState(AccelerateState.HALT);
                }
            }
        }
    };

    /**
     * Last non-null state seen by stateObserver; the start button stops acceleration only while it
     * is DOING or RESUME.
     */
    private AccelerateState accelerateState;

    /**
     * Swaps the placeholder for live numbers and starts the frame animations on the three
     * indicator backgrounds; the delay is cast to int, so any fractional part is dropped before
     * display.
     */
    private Observer<SpeedUpInfo> accelerateStatusObserver = new Observer<SpeedUpInfo>() {
        @Override
        public void onChanged(SpeedUpInfo info) {
            accelerateInfo = info;
            speedDataLayout.setVisibility(View.VISIBLE);
            dataPlaceHolder.setVisibility(View.GONE);
            compSpeedText.setText(String.valueOf(info.getCompSpeed()));
            latencyText.setText(String.valueOf((int) info.getDelay()));
            packetLossText.setText(String.valueOf(info.getDataLossRate()));
            startGameAnimationDrawable(speedIndicator1);
            startGameAnimationDrawable(speedIndicator2);
            startGameAnimationDrawable(speedIndicator3);
        }
    };
    /**
     * Rebuilds the tip area each time the app's extra data changes. Example: one tip line plus one
     * feature whose content splits into three pieces gives textCount 1 + 1 + 3 = 5, so the flipper
     * auto-starts; a tip line alone gives 1 and flipping stays stopped. With neither tips nor
     * features, the area is hidden and, when ads are enabled and allowed, the question spacer is
     * removed to give the ad room.
     */
    private Observer<AppExtraBean> appExtraObserver = new Observer<AppExtraBean>() {
        @Override
        public void onChanged(AppExtraBean appExtraBean) {
            textCount = 0;
            // An empty package name makes setupDualChannel hide the dual-channel row.
            String pkg = appInfo == null ? "" : appInfo.getAppPackageName();
            setupDualChannel(pkg, appExtraBean);
            CharSequence countryAndDes = DualChannelHelper.buildTipText(AccelerateActivity.this, pkg);
            List<TextFeature> list = appExtraBean == null ? null : appExtraBean.getTextFeatureList();
            hasTextFeatures = !ListUtil.isEmpty(list);
            if (!TextUtils.isEmpty(countryAndDes) || hasTextFeatures) {
                questionsLayout.setVisibility(View.VISIBLE);
            } else {
                questionsLayout.setVisibility(View.GONE);
                if (AbTestConfig.isAccelerateAdEnabled() && needShowAd(false)) {
                    questionSpace.setVisibility(View.GONE);
                }
                return;
            }
            // Clears the children from any earlier emission so repeated updates don't stack
            // duplicate lines.
            flipper.removeAllViews();
            if (!TextUtils.isEmpty(countryAndDes)) {
                addTextFlipperChild2(countryAndDes);
                textCount++;
            }
            if (hasTextFeatures) {
                for (TextFeature feature : list) {
                    addTextFlipperChild2(feature.title);
                    textCount++;
                    for (String text : feature.content.split("")) {
                        addTextFlipperChild2(text);
                        textCount++;
                    }
                }
                featureAdapter.setFeatures(list);
                // The finger hint stays visible until the first tap on the questions area writes
                // false under this key.
                boolean show = SharedPrefsHelper.open(appContext, ".sp.common.disposable.flag.info").getBoolean("sp_key_accelerate_activity_show_finger", true);
                if (show) {
                    fingerLayout.setVisibility(View.VISIBLE);
                } else {
                    fingerLayout.setVisibility(View.GONE);
                }
            }
            if (textCount <= 1) {
                flipper.setAutoStart(false);
                flipper.stopFlipping();
            } else {
                flipper.setAutoStart(true);
            }
        }
    };
    /**
     * Moves to the main thread before onRewardReceived touches views, since the result may be
     * delivered from another thread.
     */
    private Observer<RewardCallbackResult> callbackObserver = new Observer<RewardCallbackResult>() {
        @Override
        public void onChanged(RewardCallbackResult result) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    onRewardReceived();
                }
            });
        }
    };

    /**
     * Shows the resource-position banner text and uploads an exposure event only when the position
     * has non-empty copy; otherwise the text is hidden.
     */
    private Observer<ResourcePosition> resourcePositionObserver = new Observer<ResourcePosition>() {
        @Override
        public void onChanged(ResourcePosition resourcePosition) {
            if (resourcePosition != null && !TextUtils.isEmpty(resourcePosition.getCopy())) {
                resourcePositionText.setVisibility(View.VISIBLE);
                resourcePositionText.setText(resourcePosition.getCopy());
                BiEventContent eventContent = new BiEventContent();
                eventContent.current_page = "";
                eventContent.content_type = "";
                eventContent.expose_banner_area = "";
                if (appInfo != null) {
                    eventContent.game_packagename = appInfo.getAppPackageName();
                    eventContent.set__items("game", appInfo.getAppPackageName());
                }
                BiEventUploader.getInstance().uploadContentExposureEvent(eventContent);
            } else {
                resourcePositionText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shows the "get Google account" toast only when the loaded list is empty, the entrance flag
     * is on in "sp_total_info", and the device reports no Google accounts; the toast view is
     * created once and reused.
     */
    private Observer<List<AccountToastView.AccountInfo>> accountListObserver = new Observer<List<AccountToastView.AccountInfo>>() {
        @Override
        public void onChanged(List<AccountToastView.AccountInfo> accountInfos) {
            boolean followGoogle = SharedPrefsHelper.open(AccelerateActivity.this, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            boolean hasGoogle = GSUtil.getGoogleAccounts().size() > 0;
            if (accountInfos.size() == 0 && followGoogle && !hasGoogle) {
                if (accountToast == null) {
                    accountToast = new AccountToastView(AccelerateActivity.this);
                }
                accountToast.show12("get_google_account_icon", buyAccountIconListener);
            }
        }
    };
    /**
     * Applies each view-model state to the UI. PREPARE shows the preparing label and arms
     * startAfterReward; DOING locks the button and starts the countdown and elapsed timer; HALT
     * exits; FAILURE starts the game locally without acceleration, reports it and exits; RESUME
     * re-enables the stop button, hides the icon mask and restarts the timer from the stored time.
     * Null states are ignored and do not overwrite accelerateState.
     */
    private Observer<AccelerateState> stateObserver = new Observer<AccelerateState>() {
        @Override
        public void onChanged(AccelerateState state) {
            LogUtil2.d(TAG, "onChanged mAccelerateStatus = " + String.valueOf(accelerateState) + ", accelerateStatus = " + state);
            if (state == null) {
                return;
            }
            accelerateState = state;
            if (state == AccelerateState.PREPARE) {
                setPendingFlag(2);
                speedStatusText.setVisibility(View.VISIBLE);
                startButton.setSelected(false);
                startButton.setActivated(false);
                clickStartLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                startButton.setText(ResourceUtil2.getString(appContext, "speed_up_prepare"));
                clickStartLayout.setEnabled(false);
            } else if (state == AccelerateState.DOING) {
                startButton.setSelected(true);
                startButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                speedStatusText.setVisibility(View.GONE);
                startCountDown();
                startTimer();
            } else if (state == AccelerateState.HALT) {
                finishAccelerateAndExit();
            } else if (state == AccelerateState.FAILURE) {
                startButton.setEnabled(false);
                Toast.makeText(appContext, ResourceUtil2.getString(appContext, "speed_up_failure"), Toast.LENGTH_SHORT).show();
                // FAILURE still launches the game directly, so the user reaches it even when
                // acceleration could not be set up.
                GameUtil2.startLocalGame(appContext, appInfo.getAppPackageName());
                BiUploadHelper.getInstance().reportStartGame(appContext, appInfo);
                finishAccelerateAndExit();
            } else if (state == AccelerateState.RESUME) {
                startAfterReward = false;
                startButton.setSelected(true);
                startButton.setEnabled(true);
                clickStartLayout.setEnabled(true);
                progressBar.setVisibility(View.VISIBLE);
                clickStartLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                speedStatusText.setVisibility(View.GONE);
                animateIconMask(false);
                startButton.setText(String.format(ResourceUtil2.getString(appContext, "speed_up_stop")));
                startTimer();
            }
        }
    };

    public void initPageDes() {
        pageDes = new PageDes();
        pageDes.firstPage = "";
    }

    /**
     * Reads the app from the intent and finishes at once when it is missing, then creates the view
     * models, loads the layout and wires views, receivers, listeners and observers in that order.
     * bindViews must run before bindClickListeners and bindViewModels because both dereference the
     * view fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 26 exactly, a non-translucent theme is set before super.onCreate; any
        // exception is swallowed so creation continues with the default theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                setTheme(R.style.Theme_Activity_NotTranslucent);
            } catch (Exception ignored) {
            }
        }

        super.onCreate(savedInstanceState);

        LogUtil2.d(TAG, String.format("AccelerateActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        GlobalConfig.init();
        appContext = this;

        appInfo = getIntent().getParcelableExtra("appInfo");
        importFromIntent = getIntent().getBooleanExtra("startImport", false);

        // Everything below dereferences appInfo, so a missing extra ends the screen before any
        // view model or view is touched.
        if (appInfo == null) {
            finish();
            return;
        }

        if (appInfo != null) {
            // A cached entry lets a reopened screen skip the progress animation and show the
            // stored speed numbers and elapsed time.
            accelerateInfo = AccelerateManager.getInstance().getInfo(appInfo.getAppPackageName());
        }

        accelerateViewModel = ViewModelProviders.of(this).get(AccelerateViewModel.class);
        launchViewModel = ViewModelProviders.of(this).get(LaunchViewModel.class);
        // LaunchViewModel must be initialised here because the start requests built later carry
        // it.
        launchViewModel.init(this);

        accelerateViewModel.initSpeedInfo(appInfo.getAppPackageName(), GSUtil.getGameArea(appContext, appInfo.getAppPackageName()));

        if (DnfJoinRoomViewModel.isJoinableGame(appInfo.getAppPackageName())) {
            dnfJoinRoomViewModel = ViewModelProviders.of(this).get(DnfJoinRoomViewModel.class);
        }
        initDataInfo(this);

        // Window flags are applied before setContentView so the layout is first measured under the
        // transparent status bar.
        applyWindowFlags();

        setContentView(R.layout.activity_accelerate);

        initPageDes();
        bindViews();
        registerStartReceiver();
        bindClickListeners();
        bindViewModels();

        // The import runs on a computation thread and only when the intent asked for it.
        startVirtualDisplayImport();

        StatisticsManager2.getInstance().reportEvent(appContext, 97000, "");
        lastEvent = Lifecycle.Event.ON_CREATE;
        if (AbTestConfig.isBuyAccountEnabled(appContext)) {
            // While the countdown's automatic start has already happened, the icon only shows a
            // "game starting" toast; otherwise it switches to buy-account mode, which onStart
            // later reads to avoid stopping acceleration when the user returns from the purchase
            // page.
            buyAccountIconListener = new AccountToastView.IconClickListener() {
                @Override
                public void onIconClick(View v) {
                    if (autoStartFinished) { //如果游戏已经启动了
                        ToastUtil.showToast(appContext, getString(R.string.game_starting));
                    } else {
                        currentMode = buyAccountMode;
                        BuyGameAccountActivity.startPage(AccelerateActivity.this);
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "";
                        biEventClick.button_name = "";
                        biEventClick.button_function = "";
                        BiUploadHelper.getInstance().uploadClick(biEventClick);
                    }
                }
            };
            checkGameAttributes(appInfo);
        }
        if (dnfJoinRoomViewModel != null) {
            dnfJoinRoomViewModel.launchJoinCheck(appInfo.getAppPackageName());
        }
        accelerateViewModel.loadResourcePosition(this, appInfo.getAppPackageName());
    }

    /**
     * Derives flags from bits of the launch state. Example: a state of 0x32 has 0x20, 0x10 and
     * 0x02 set, so is_game, isApp and open_game all become 1. user_flag is 0 when
     * DailyTimeUtil.isDaysPassed(firstTime, 2) is true and 1 otherwise.
     */
    private void initDataInfo(Context context) {
        int gameAppState = GSUtil.getLaunchAppState(context);
        DataInfo.setIs_game(((gameAppState & 0x20) == 32) ? 1 : 0);
        DataInfo.setIsApp(((gameAppState & 0x10) == 16) ? 1 : 0);
        DataInfo.setIsVip(UserInfoHelper.getInstance().isVip(context));
        DataInfo.setOpen_game(((gameAppState & 2) == 2) ? 1 : 0);
        long firstTime = AppJoint.service(IAdModule.class).getNewUserFirstTime(context);
        DataInfo.setNewUserFirstTime(firstTime);
        DataInfo.setUser_flag(DailyTimeUtil.isDaysPassed(firstTime, 2) ? 0 : 1);
    }

    /**
     * Loads the account list only for apps that GameAttributesHelper marks as depending on GMS;
     * the result reaches accountListObserver. It runs in onCreate and again on every onResume
     * while the buy-account test is on.
     */
    private void checkGameAttributes(GaltenorAppInfo galtenorAppInfo) {
        if (GameAttributesHelper.isDependOnGmsForApp(this, galtenorAppInfo)) {
            accelerateViewModel.loadAccountList(this);
        }
    }

    /**
     * Looks up every view once, sets up the feature list adapter with no data, and puts the screen
     * in its waiting state: placeholder visible, speed data hidden and start button disabled until
     * the state machine enables it. It then applies the reward-text test variant and, when ads are
     * enabled and allowed, the compact ad layout.
     */
    private void bindViews() {
        View statusBar = findViewById(R.id.status_bar);
        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.tv_title);
        progressText = findViewById(R.id.tv_progress);
        iconView = findViewById(R.id.iv_icon);
        compSpeedText = findViewById(R.id.tv_comp_speed);
        latencyText = findViewById(R.id.tv_network_latency);
        packetLossText = findViewById(R.id.tv_speed_up_packet_loss_rate);
        startButton = findViewById(R.id.btn_start_game);
        timeText = findViewById(R.id.tv_time);
        speedStatusText = findViewById(R.id.tv_speed_up_status);
        speedDataLayout = findViewById(R.id.ll_speed_up_data);
        progressBar = findViewById(R.id.pb_progress);
        progressLayout = findViewById(R.id.ll_speed_up_progress);
        clickStartLayout = findViewById(R.id.ll_click_start_game);
        flipper = findViewById(R.id.flipper);
        featureList = findViewById(R.id.rv_feature);
        featureArrow = findViewById(R.id.iv_feature_arrow);
        questionsLayout = findViewById(R.id.ll_questions);
        fingerLayout = findViewById(R.id.ll_finger);
        speedIndicator1 = findViewById(R.id.iv_speed_up_indicator_1);
        speedIndicator2 = findViewById(R.id.iv_speed_up_indicator_2);
        speedIndicator3 = findViewById(R.id.iv_speed_up_indicator_3);
        iconMask = findViewById(R.id.icon_mask);
        blurView = findViewById(R.id.view_blur);
        dataPlaceHolder = findViewById(R.id.ll_speed_up_data_place_holder);
        parentLayout = findViewById(R.id.parent_layout);
        proxyNodeLayout = findViewById(R.id.accelerate_proxy_node_ll);
        proxyTitleButton = findViewById(R.id.accelerate_proxy_title_btn);
        currentProxyText = findViewById(R.id.accelerate_current_proxy_tv);
        reselectText = findViewById(R.id.accelerate_proxy_reselect_tv);
        rewardSuccessText = findViewById(R.id.accelerate_reward_success_tv);
        rewardLayout = findViewById(R.id.accelerate_reward_ll);
        highWayRoot = findViewById(R.id.high_way_root);
        rewardLookText = findViewById(R.id.accelerate_reward_to_look_tv);
        rewardContentText = findViewById(R.id.accelerate_reward_content_tv);
        preventDropButton = findViewById(R.id.prevent_acceleration_drop_btn);
        preventDropText = findViewById(R.id.prevent_acceleration_drop);
        rootLayout = findViewById(R.id.root_layout);


        featureList.setLayoutManager(new LinearLayoutManager(appContext));
        featureAdapter = new FeatureAdapter(appContext, null);
        featureAdapter.setExpandable(false);
        featureList.setAdapter(featureAdapter);

        dataPlaceHolder.setVisibility(View.VISIBLE);
        speedDataLayout.setVisibility(View.GONE);
        startButton.setEnabled(false);
        statusBar.setBackgroundColor(Color.TRANSPARENT);
        feedbackButton = findViewById(R.id.question_feedback);

        accelerateContent = findViewById(R.id.v_accelerate_content);
        dualChannelLayout = findViewById(R.id.v_dual_channel);
        dualChannelName = findViewById(R.id.tv_dual_channel_name);
        dualChannelSwitch = findViewById(R.id.v_dual_channel_switch);
        dualChannelName.setOnClickListener(this);
        rootLinear = findViewById(R.id.ll_root);
        ballLayout = findViewById(R.id.fl_acc_ball);
        newLayout = findViewById(R.id.ll_new_layout);
        adContainer = findViewById(R.id.cl_ad_container);
        emptyContent = findViewById(R.id.accelerate_empty_content);
        questionSpace = findViewById(R.id.fl_question_space);
        closeAdIcon = findViewById(R.id.iv_close_ad);
        mAdTitle = findViewById(R.id.tv_launch_ad_explain);
        adFrame = findViewById(R.id.fl_ad);
        resourcePositionText = findViewById(R.id.tv_acc_resource_position);
        resourcePositionText.setOnClickListener(this);

        // The VIP and video variants share the tip text but differ in the call-to-action label;
        // with neither variant the layout's own texts stay.
        if (AbTestConfig.isRewardVipStyle()){
            rewardContentText.setText(RichTextUtil.fromHtml(getString(R.string.ab_test_ar_tips)));
            rewardLookText.setText(getString(R.string.open_vip_v3));
        } else if (AbTestConfig.isRewardVideoStyle()){
            rewardContentText.setText(RichTextUtil.fromHtml("" + getString(R.string.ab_test_ar_tips)));
            rewardLookText.setText(getString(R.string.watch_video));
        }

        if (AbTestConfig.isAccelerateAdEnabled() && needShowAd(false)) {
            applyAdLayout();
        }
    }

    /**
     * Decides whether the banner ad may show: it returns false for VIP users and when ad position
     * 2 is not released, and true otherwise. With loadAd true, each decision point also sends an
     * "op_ad_event_show" event; with false, the same check runs without reporting, which is how
     * layout code asks without logging.
     */
    private boolean needShowAd(boolean loadAd) {
        Log.d(TAG, "needShowAd: loadAd = " + loadAd);
        IAdModule adModule = AppJoint.service(IAdModule.class);
        if (loadAd) {
            BiReporter.newInstance()
                    .putString("op_ad_position_new", AdControlManager.instance.getPositionName(2))
                    .putString("op_ad_type_new", "")
                    .putString("op_ad_pull_status", "频控判断开始")
                    .putString("op_ad_start_mode", SplashManager.isHotLaunch() ? "" : "")
                    .send("op_ad_event_show");
            if (UserInfoHelper.getInstance().isVip(appContext)) {
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.instance.getPositionName(2))
                        .putString("op_ad_type_new", "")
                        .putString("op_ad_pull_status", "")
                        .putString("op_ad_start_mode", !SplashManager.isHotLaunch() ? "" : "")
                        .putString("op_ad_time_not_ok_reason", "")
                        .send("op_ad_event_show");
                return false;
            }
            if (!adModule.isAdReleased(appContext, 2)) {
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.instance.getPositionName(2))
                        .putString("op_ad_type_new", "")
                        .putString("op_ad_pull_status", "")
                        .putString("op_ad_start_mode", !SplashManager.isHotLaunch() ? "" : "")
                        .putString("op_ad_time_not_ok_reason", "")
                        .send("op_ad_event_show");
                return false;
            }
            BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.instance.getPositionName(2))
                    .putString("op_ad_type_new", "")
                    .putString("op_ad_pull_status", "")
                    .putString("op_ad_start_mode", !SplashManager.isHotLaunch() ? "" : "")
                    .send("op_ad_event_show");
            return true;
        } else {
            return !UserInfoHelper.getInstance().isVip(appContext) && adModule.isAdReleased(appContext, 2);
        }

    }

    /**
     * Compacts the accelerate area to leave room for an ad: the ball shrinks to 124dp, the
     * progress ring to 104dp, the icon and mask to 87dp, and the content column to 196dp. Both
     * views are then moved out of rootLinear into newLayout side by side, bottom-aligned, and the
     * ad container is shown. The original child indices are captured first so restoreLayout can
     * undo the move.
     */
    private void applyAdLayout() {
        Log.d(TAG, "");
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ballLayout.getLayoutParams();
        layoutParams1.gravity = Gravity.BOTTOM;
        layoutParams1.width = DensityUtil.dip2px(appContext, 124);
        layoutParams1.height = DensityUtil.dip2px(appContext, 124);
        layoutParams1.leftMargin = DensityUtil.dip2px(appContext, 12);
        progressBar.getLayoutParams().width = DensityUtil.dip2px(appContext, 104);
        progressBar.getLayoutParams().height = DensityUtil.dip2px(appContext, 104);
        iconMask.getLayoutParams().width = DensityUtil.dip2px(appContext, 87);
        iconMask.getLayoutParams().height = DensityUtil.dip2px(appContext, 87);
        iconView.getLayoutParams().width = DensityUtil.dip2px(appContext, 87);
        iconView.getLayoutParams().height = DensityUtil.dip2px(appContext, 87);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accelerateContent.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(appContext, 196);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams1.rightMargin = DensityUtil.dip2px(appContext, 12);
        LinearLayout.LayoutParams contentLinear = (LinearLayout.LayoutParams) proxyNodeLayout.getLayoutParams();
        contentLinear.width = DensityUtil.dip2px(appContext, 124);

        // This overrides the BOTTOM gravity set above; it is combined with BOTTOM again just
        // before the ball is re-added to newLayout, giving LEFT and BOTTOM together.
        layoutParams1.gravity = Gravity.LEFT;
        dualChannelName.setText(appContext.getResources().getString(R.string.dual_channel_acc));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dualChannelLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.leftMargin = DensityUtil.dip2px(appContext, 16);
        params.rightMargin = DensityUtil.dip2px(appContext, 14);
        ConstraintLayout.LayoutParams textParam = (ConstraintLayout.LayoutParams) preventDropText.getLayoutParams();
        ConstraintLayout.LayoutParams buttonParam = (ConstraintLayout.LayoutParams) preventDropButton.getLayoutParams();

        textParam.leftMargin = DensityUtil.dip2px(appContext, 16);
        buttonParam.rightMargin = DensityUtil.dip2px(appContext, 14);
        preventDropText.setText(appContext.getResources().getString(R.string.prevent_acceleration_drop));
        LinearLayout.LayoutParams leftMargin = (LinearLayout.LayoutParams) rewardContentText.getLayoutParams();
        leftMargin.leftMargin = DensityUtil.dip2px(appContext, 16);
        LinearLayout.LayoutParams lookRewardMargin = (LinearLayout.LayoutParams) rewardLookText.getLayoutParams();
        lookRewardMargin.leftMargin = DensityUtil.dip2px(appContext, 14);
        // The compact layout always uses the v2 tip text and the VIP label, whatever reward-style
        // variant bindViews chose.
        rewardContentText.setText(RichTextUtil.fromHtml(getString(R.string.ab_test_ar_tips_v2)));
        rewardLookText.setText(getString(R.string.open_vip_v3));

        // Indices are read before either view is removed; a view not found in rootLinear gives -1
        // and is left where it is.
        ballLayoutIndex = rootLinear.indexOfChild(ballLayout);
        contentLayoutIndex = rootLinear.indexOfChild(accelerateContent);

        if (ballLayoutIndex != -1)
            rootLinear.removeView(ballLayout);
        if (contentLayoutIndex != -1)
            rootLinear.removeView(accelerateContent);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ballLayout.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) accelerateContent.getLayoutParams();
        params1.gravity = params1.gravity | Gravity.BOTTOM;
        params2.gravity = Gravity.BOTTOM;
        newLayout.addView(ballLayout, params1);
        newLayout.addView(accelerateContent, params2);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Closes any banner and, when the layout was moved for an ad, puts everything back: the ball
     * returns to 222dp, the ring to 167dp, the icon and mask to 156dp, the content to 296dp, the
     * margins to 45dp, and both views return to rootLinear at their recorded indices. An empty
     * newLayout means nothing was moved, so it returns after closing the ad.
     */
    private void restoreLayout() {
        Log.d(TAG, "");
        if (bannerAdManager != null) {
            bannerAdManager.closeAd();
        }
        if (newLayout.getChildCount() == 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ((FrameLayout) findViewById(R.id.fl_acc_ball)).getLayoutParams();
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.width = DensityUtil.dip2px(appContext, 222);
        layoutParams1.height = DensityUtil.dip2px(appContext, 222);
        progressBar.getLayoutParams().width = DensityUtil.dip2px(appContext, 167);
        progressBar.getLayoutParams().height = DensityUtil.dip2px(appContext, 167);
        iconMask.getLayoutParams().width = DensityUtil.dip2px(appContext, 156);
        iconMask.getLayoutParams().height = DensityUtil.dip2px(appContext, 156);
        iconView.getLayoutParams().width = DensityUtil.dip2px(appContext, 156);
        iconView.getLayoutParams().height = DensityUtil.dip2px(appContext, 156);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accelerateContent.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(appContext, 296);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams contentLinear = (LinearLayout.LayoutParams) proxyNodeLayout.getLayoutParams();
        contentLinear.width = DensityUtil.dip2px(appContext, 296);
        contentLinear.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams1.gravity = Gravity.CENTER;
        dualChannelName.setText(appContext.getResources().getString(R.string.dual_channel_name));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dualChannelLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.leftMargin = DensityUtil.dip2px(appContext, 45);
        params.rightMargin = DensityUtil.dip2px(appContext, 45);
        preventDropText.setText(appContext.getResources().getString(R.string.prevent_disconnection));
        rewardContentText.setText(appContext.getResources().getString(R.string.free_get_hight_line));
        ConstraintLayout.LayoutParams textParam = (ConstraintLayout.LayoutParams) preventDropText.getLayoutParams();
        ConstraintLayout.LayoutParams buttonParam = (ConstraintLayout.LayoutParams) preventDropButton.getLayoutParams();

        textParam.leftMargin = DensityUtil.dip2px(appContext, 45);
        buttonParam.rightMargin = DensityUtil.dip2px(appContext, 45);
        LinearLayout.LayoutParams leftMargin = (LinearLayout.LayoutParams) rewardContentText.getLayoutParams();
        leftMargin.leftMargin = DensityUtil.dip2px(appContext, 0);
        LinearLayout.LayoutParams lookRewardMargin = (LinearLayout.LayoutParams) rewardLookText.getLayoutParams();
        lookRewardMargin.leftMargin = DensityUtil.dip2px(appContext, 0);
        rewardContentText.setText(RichTextUtil.fromHtml(getString(R.string.ab_test_ar_tips)));
        rewardLookText.setText(getString(R.string.open_vip_v3));
        if (newLayout.indexOfChild(ballLayout) != -1)
            newLayout.removeView(ballLayout);
        if (newLayout.indexOfChild(accelerateContent) != -1)
            newLayout.removeView(accelerateContent);

        // A view is re-added only while rootLinear holds more children than its stored index;
        // otherwise it stays detached.
        if (rootLinear.getChildCount() > ballLayoutIndex) {
            rootLinear.addView(ballLayout, ballLayoutIndex);
        }
        if (rootLinear.getChildCount() > contentLayoutIndex) {
            rootLinear.addView(accelerateContent, contentLayoutIndex);
        }
        adContainer.setVisibility(View.GONE);
        adFrame.setBackground(null);
        questionSpace.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);
    }

    /**
     * Registration is tied to importFromIntent, and onDestroy unregisters under the same flag;
     * registering on any other condition would need the same change there.
     */
    private void registerStartReceiver() {
        if (importFromIntent) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(getPackageName() + ".ACTION_ADD_HOME_APP_GUIDE_IMPORT_INSTALLED_START_APP");
            appContext.registerReceiver(importInstalledReceiver, iFilter);
        }
    }

    /**
     * Wires every tap handler, then loads the proxy-node row, which can open the node picker
     * immediately, and finally sets up the prevent-drop entry, shown only on MIUI.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Clearing both started flags keeps onStop from recording a game start when the
                // user simply backs out.
                localGameStarted = false;
                gameStarted = false;
                onBackPressed();
            }
        });


        closeAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The ad area is restored only when the ad container has children to remove.
                if (adContainer.getChildCount() > 0) {
                    restoreLayout();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The button stops acceleration only in the two running states, and it also drops
                // the city chosen in SwitchProxyDialog for this package.
                if ((accelerateState == AccelerateState.DOING
                        || accelerateState == AccelerateState.RESUME)) {
                    accelerateViewModel.stopAccelerate(appInfo);
                    SwitchProxyDialog.removeSelectedCity(appInfo.getAppPackageName());
                }
            }
        });

        clickStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A pending reward skips the full start and only continues the delayed launch
                // through resumeGame.
                if (lookRewardVideo) {
                    resumeGame();
                } else {
                    startGame();
                }
                StatisticsManager2.getInstance().reportEventWithType(appContext.getApplicationContext(), 164000, 3, "点击打开游戏");
                BiUploadHelper.getInstance().reportClickStart(pageDes.firstPage, "", "", "", "", appInfo);
            }
        });

        questionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The first tap permanently turns off the finger hint by writing false to the same
                // preference that appExtraObserver reads.
                if (fingerLayout.getVisibility() == View.VISIBLE) {
                    SharedPrefsHelper.open(appContext, ".sp.common.disposable.flag.info").putBoolean2("sp_key_accelerate_activity_show_finger", false);
                    fingerLayout.setVisibility(View.GONE);
                }
                toggleFeatureList(featureArrow);
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Opens the feedback screen by component name with "from" set to 5 and the app's
                // name, package and game type as extras.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("from", 5);
                bundle.putString("app_name", appInfo.appName);
                bundle.putString("app_pkg", appInfo.getAppPackageName());
                bundle.putString("app_type", appInfo.getGameType());
                intent.putExtras(bundle);
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity"));
                startActivity(intent);

                BiEventClick biEventClick = new BiEventClick();
                biEventClick.button_name = "";
                biEventClick.current_page = pageDes.firstPage;
                BiUploadHelper.getInstance().uploadClick(biEventClick);
            }
        });

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A tap anywhere on the parent collapses the feature list, but only when it is
                // expanded.
                if (featureExpanded) {
                    toggleFeatureList(featureArrow);
                }
            }
        });

        resourcePositionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (accelerateViewModel != null) {
                    // The click is forwarded to the current ResourcePosition value, and nothing
                    // happens while it is null.
                    if (accelerateViewModel.getResourcePosition().getValue() != null) {
                        accelerateViewModel.getResourcePosition().getValue().onClickResourcePosition(AccelerateActivity.this, new PageDes("", ""), appInfo);
                    }
                }
            }
        });

        reselectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The proxy area is parsed again from appExtraBean on every tap, and the package
                // is filled in when the parsed config lacks it; without extra data nothing opens.
                AppAreaBean areaBean = null;
                if (appExtraBean != null) {
                    areaBean = JsonUtil.parseAppAreaBean(appExtraBean.getProxyArea());
                    if (TextUtils.isEmpty(areaBean.pkg)) {
                        areaBean.pkg = appInfo.getAppPackageName();
                    }
                }
                if (areaBean != null) {
                    showProxyChooseDialog2(areaBean);
                }

            }
        });
        initProxyNode();
        // Only MIUI gets the prevent-drop entry. On other systems the entry is hidden and the
        // surrounding containers collapse when no other child is visible.
        if (MiUiUtil.isMiui()) {
            AccelerateActivity.this.findViewById(R.id.accelerate_reward_title_tv).setVisibility(View.GONE);
            View getFreeHighFlow = AccelerateActivity.this.findViewById(R.id.get_free_high_flow);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getFreeHighFlow.getLayoutParams();
            params.topMargin = 0;
            getFreeHighFlow.setLayoutParams(params);
            preventDropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Passing false cancels the progress animation only when no speed info is
                    // cached; the dialog's dismiss listener restarts it from zero under the same
                    // condition.
                    cancelProgressAnimator(false);
                    // Falls back to the app_name resource when AppNameUtil returns empty, so the
                    // formatted step text always has a name.
                    String appName = AppNameUtil.getAppName(appContext);
                    if (TextUtils.isEmpty(appName)) {
                        appName = getString(R.string.app_name);
                    }
                    String content = String.format(getString(R.string.prevent_acceleration_drop_step), appName);
                    ImageView image = new ImageView(appContext);
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginLayoutParams.setMarginStart(DensityUtil.dip2px(appContext, 16));
                    marginLayoutParams.setMarginEnd(DensityUtil.dip2px(appContext, 16));
                    image.setLayoutParams(marginLayoutParams);
                    image.setImageResource(R.drawable.img_prevent_drop);
                    image.setAdjustViewBounds(true);

                    new ContainerDialog.Builder()
                            .setTitle(getString(R.string.prevent_acceleration_drop_setting))
                            .setHtmlMessage(content)
                            .setCustomView(image)
                            .setBorderHidden(true)
                            .setCloseVisible(true)
                            .setCloseClickListener(new ContainerDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogFragment dialogFragment) {
                                    BiEventClick biEventClick = new BiEventClick();
                                    biEventClick.dialog_name = "";
                                    biEventClick.button_name = "";
                                    BiUploadHelper.getInstance().uploadClick(biEventClick);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    BiEventClick biEventClick = new BiEventClick();
                                    biEventClick.dialog_name = "";
                                    biEventClick.button_name = "";
                                    BiUploadHelper.getInstance().uploadClick(biEventClick);
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (accelerateInfo == null) {
                                        startProgressAnimation();
                                    }
                                }
                            })
                            .setLeftText("")
                            .setRightText(getString(R.string.agree_and_continue))
                            .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogFragment dialogFragment) {
                                    dialogFragment.dismissAllowingStateLoss();
                                    BiEventClick biEventClick = new BiEventClick();
                                    biEventClick.dialog_name = "";
                                    biEventClick.button_name = "";
                                    BiUploadHelper.getInstance().uploadClick(biEventClick);
                                }
                            })
                            .build()
                            .show(getSupportFragmentManager(), "showPreventDropDialog");
                    BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                    biEventDialogShow.current_page = "";
                    biEventDialogShow.dialog_name = "";
                    // The package is attached to the show event only when the app has a non-empty
                    // datafinder_game_id.
                    if (appInfo != null && !TextUtils.isEmpty(appInfo.datafinder_game_id)) {
                        biEventDialogShow.game_packagename = appInfo.appPackageName;
                        biEventDialogShow.set__items("game", appInfo.appPackageName);
                    }
                    BiUploadHelper.getInstance().uploadDialogShow(biEventDialogShow);
                }
            });
        } else {
            preventDropButton.setVisibility(View.GONE);
            preventDropText.setVisibility(View.GONE);
            // accelerateContent is hidden only when both the high-way row and the dual-channel row
            // are already gone, so the container never shows empty.
            if (highWayRoot.getVisibility() == View.GONE) {
                rootLayout.setVisibility(View.GONE);
                if (dualChannelLayout.getVisibility() == View.GONE) {
                    accelerateContent.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean isShowingProxyDialog() {
        return showingProxyDialog;
    }

    /**
     * Reads the app's extra data synchronously from AppRepository, parses its proxy area and
     * decides two things: whether the user must choose a node now, in which case the picker opens,
     * and whether the node row should show. When the row shows, the stored choice is resolved
     * through findProxyNode and displayed as the server name in brackets, with a VIP or common
     * icon. Nothing changes when the extra data is missing.
     */
    private void initProxyNode() {
        LogUtil2.d(TAG, "initProxyNodeData enter");
        AppAreaBean areaBean = null;
        appExtraBean = AppRepository.getInstance(appContext.getApplicationContext()).getAppExtra(appInfo.getAppPackageName());
        if (appExtraBean != null) {
            LogUtil2.d(TAG, "initProxyNodeData getProxyArea = " + appExtraBean.getProxyArea());
            areaBean = JsonUtil.parseAppAreaBean(appExtraBean.getProxyArea());
            // An area config without a package is given the current one, so the stored selection
            // is read and written under the right key.
            if (TextUtils.isEmpty(areaBean.pkg)) {
                areaBean.pkg = appInfo.getAppPackageName();
            }
        }
        if (areaBean != null) {
            needShowProxyNodeDialog = SpecificProxyFunction.needUserChooseSpecificNode(appContext, areaBean);
            if (!needShowProxyNodeDialog) {
                hasSpecificProxyNode = SpecificProxyFunction.hasServerNode(appContext, areaBean);
            } else {
                hasSpecificProxyNode = true;
            }

            if (needShowProxyNodeDialog) {
                showProxyChooseDialog2(areaBean);
            }
            if (hasSpecificProxyNode) {
                proxyNodeLayout.setVisibility(View.VISIBLE);
                final String proxySelect = SpecificProxyFunction.getUserSpecificProxyId(appContext, areaBean.pkg);
                ProxyNodeInfo nodeInfo = findProxyNode(areaBean, proxySelect);
                LogUtil2.d(TAG, "initProxyNodeData cityId = " + proxySelect + ", name = " + nodeInfo.serverName);
                // When no node matches the stored choice, serverName stays null and the label
                // keeps its layout text.
                if (!TextUtils.isEmpty(nodeInfo.serverName)) {
                    String brackets = getString(R.string.bracket_top_half);
                    String proxyName = nodeInfo.serverName;
                    String brackets2 = getString(R.string.bracket_bottom_half);
                    currentProxyText.setText(brackets + proxyName + brackets2);
                    Drawable typeDrawable;
                    // A node id ending in "_1" gets the VIP icon and any other the common icon;
                    // for example "x_1" is VIP while "x_2" and "x_10" are common.
                    if (nodeInfo.gameNode.endsWith("_1")) {
                        typeDrawable = getResources().getDrawable(R.drawable.node_type_vip);
                    } else {
                        typeDrawable = getResources().getDrawable(R.drawable.node_type_common);
                    }
                    proxyTitleButton.setCompoundDrawablesWithIntrinsicBounds(typeDrawable, null, null, null);
                }
            } else {
                proxyNodeLayout.setVisibility(View.GONE);
            }
            LogUtil2.d(TAG, "initProxyNodeData mNeedShowProxyNodeDialog = " + (needShowProxyNodeDialog) + ", mHasSpecificProxyNode = " + hasSpecificProxyNode);
        }
    }

    /**
     * Opens the node picker: ids are gathered from the s1 list, then the s2 list, of the VIP or
     * common config depending on the user. The city beans are sorted into that order, the stored
     * choice is pre-checked, each bean is renamed to its node's server, and the dialog is shown.
     * Closing the dialog without a pick continues the launch through openGameDelay; a pick updates
     * the label and calls switchProxy2. With no city beans, no dialog opens and showingProxyDialog
     * is cleared.
     */
    private void showProxyChooseDialog2(AppAreaBean areaBean) {
        List<String> areaList = new ArrayList<>();
        List<AppAreaBean.LoginNodeConfig> nodes = new ArrayList<>();
        String proxySelect = SpecificProxyFunction.getUserSpecificProxyId(appContext, areaBean.pkg);
        // VIP users see the VIP node list, everyone else the common list; findProxyNode makes the
        // same choice, so labels and picker agree.
        AppAreaBean.LoginAreaConfig loginConfig = VipUtil.isVipUser(appContext) ? areaBean.vipConfigLogin : areaBean.commonConfigLogin;
        String bestId = null;
        if (loginConfig != null && !ListUtil.isEmpty(loginConfig.s1)) {
            nodes.addAll(loginConfig.s1);
            for (int i = 0; i < loginConfig.s1.size(); i++) {
                AppAreaBean.LoginNodeConfig node = loginConfig.s1.get(i);
                if ((node != null && !TextUtils.isEmpty(node.gameNode))) {
                    LogUtil2.d(TAG, String.format("showProxyChooseDialog:thread(%s), s1 node.gameNode(%s)", Thread.currentThread().getName(), node.gameNode));
                    areaList.add(node.gameNode);
                    // The first non-empty id from s1 is treated as the best node and later
                    // highlighted by position.
                    if (TextUtils.isEmpty(bestId)) {
                        bestId = node.gameNode;
                    }
                }
            }
        }
        if (loginConfig != null && !ListUtil.isEmpty(loginConfig.s2)) {
            nodes.addAll(loginConfig.s2);
            for (int i = 0; i < loginConfig.s2.size(); i++) {
                AppAreaBean.LoginNodeConfig node = loginConfig.s2.get(i);
                if ((node != null && !TextUtils.isEmpty(node.gameNode))) {
                    LogUtil2.d(TAG, String.format("showProxyChooseDialog:thread(%s), s2 node.gameNode(%s)", Thread.currentThread().getName(), node.gameNode));
                    areaList.add(node.gameNode);
                }
            }
        }
        LogUtil2.d(TAG, "showProxyChooseDialog areaList size = " + areaList.size() + ", areaList = " + areaList + ", mHasSpecificProxyNode = " + hasSpecificProxyNode);
        List<CityBean> cityBeanByIds = GSUtil.getCityBeansByIds(appContext, areaList);
        // Sorting needs at least two beans. The comparator places beans by each id's index in
        // areaList; an id not in the list counts as index 0.
        if (cityBeanByIds != null && cityBeanByIds.size() >= 2) {
            // 按节点在配置中出现的顺序排序
            Collections.sort(cityBeanByIds, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCities((CityBean) o1, (CityBean) o2);
                }

                public int compareCities(CityBean o1, CityBean o2) {
                    int position1 = 0;
                    int position2 = 0;
                    for (int i = 0; i < areaList.size(); i++) {
                        String name = areaList.get(i);
                        if (TextUtils.equals(o1.getId(), name)) {
                            position1 = i;
                        } else if (TextUtils.equals(o2.getId(), name)) {
                            position2 = i;
                        }
                    }
                    // Example: with areaList [a, b, c], comparing c (index 2) with a (index 0)
                    // gives 0 - 2 = -2, so the method returns 1 and c sorts after a.
                    int result = position2 - position1;
                    if (result > 0) {
                        return -1;
                    } else if (result < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        LogUtil2.d(TAG, "showProxyChooseDialog cityBeanByIds size = " + cityBeanByIds.size() + ", cityBeanByIds = " + cityBeanByIds);
        if (cityBeanByIds != null && cityBeanByIds.size() > 0) {
            // Set before the dialog exists so startVmGame, which may run from the countdown
            // meanwhile, routes around a normal start.
            showingProxyDialog = true;
            //找出当前选中
            CityBean userBean = null;
            int selectId = -1;
            String proxyPre = "";
            boolean checked = false;
            if (!TextUtils.isEmpty(proxySelect)) {
                // The prefix is the text before the first underscore; "sg_3" gives "sg", while an
                // id starting with "_" or lacking one gives no prefix.
                int indexOf = proxySelect.indexOf("_");
                if (indexOf > 0) {
                    proxyPre = proxySelect.substring(0, indexOf);
                }
            }
            LogUtil2.d(TAG, "showProxyChooseDialog optimalId = " + bestId);
            int bestPos = -1;
            for (int i = 0; i < cityBeanByIds.size(); i++) {
                CityBean cityBean = cityBeanByIds.get(i);

                //设置最优节点 in vip 和 普通用户可能不同
                if (!TextUtils.isEmpty(bestId)) {
                    if (TextUtils.equals(cityBean.getId(), bestId)) {
                        LogUtil2.d(TAG, "showProxyChooseDialog found optimalId = " + bestId + ", index = " + i + ", bean = " + cityBean);
                        bestPos = i;
                    }
                }


                // An exact id match wins and stops further checks; a prefix match is kept only as
                // a fallback when nothing was selected earlier. Example: stored "sg_3" against
                // [sg_1, sg_3] first selects index 0 by prefix, then index 1 by exact match.
                if (!checked) {
                    if (TextUtils.equals(proxySelect, cityBean.getId())) {
                        selectId = i;
                        userBean = cityBean;
                        checked = true;
                    } else if (!TextUtils.isEmpty(proxyPre) && cityBean.getId().startsWith(proxyPre)) {
                        if (selectId < 0) {
                            selectId = i;
                            userBean = cityBean;
                        }
                    }
                }

                // Each bean's display name is replaced by the matching node's server text, when
                // that text is not empty.
                for (int j = 0; j < nodes.size(); j++) {
                    AppAreaBean.LoginNodeConfig loginNode = nodes.get(j);
                    if (TextUtils.equals(cityBean.getId(), loginNode.gameNode)) {
                        LogUtil2.i(TAG, "showProxyChooseDialog() found bean = " + cityBean.getId() + ", loginNode = " + loginNode.server);
                        if (!TextUtils.isEmpty(loginNode.server)) {
                            cityBean.setName(loginNode.server);
                        }
                        break;
                    }
                }
            }

            LogUtil2.i(TAG, "showProxyChooseDialog() cityBeanByIds size = " + cityBeanByIds.size() + ", userBean = " + userBean);
            if (selectId >= 0) {
                cityBeanByIds.get(selectId).isChecked = true;
            }
            CityPickerDialog pickerDialog = new CityPickerDialog(appContext, cityBeanByIds);
            // Outside touches close the dialog only when a current choice exists; with none, the
            // user has to pick.
            pickerDialog.setCanceledOnTouchOutside(userBean != null);
            final CityBean currentBean = userBean;
            pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil2.i(TAG, "showProxyChooseDialog/onDismiss() " + "mShowingSpecificProxyNodeDialog = " + showingProxyDialog + ", isAutoStartGameOver = " + autoStartFinished);
                    // Continues the launch only while the flag is still set; item clicks and back
                    // presses clear it first, so one dismissal never calls openGameDelay twice.
                    if (showingProxyDialog) {
                        showingProxyDialog = false;
                        openGameDelay();
                    }
                    LogUtil2.i(TAG, "showProxyChooseDialog() onDismiss currentBean = " + String.valueOf(currentBean));
                }
            });
            pickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // With no current choice, back is consumed and the dialog stays; with one, the
                    // flag is cleared, the launch continues, and false lets the dialog close
                    // normally.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (currentBean == null) {
                            return true;
                        } else {
                            showingProxyDialog = false;
                            openGameDelay();
                        }
                    }
                    return false;
                }
            });
            pickerDialog.show();
            pickerDialog.setAppInfo(appInfo);
            pickerDialog.updateCities(cityBeanByIds, bestPos);
            pickerDialog.setItemClickListener(new CityPickerDialog.ItemClickListener() {
                // Clears the flag before anything else so the dismissal that follows does not
                // start the game; switchProxy2 calls openGameDelay itself once the switch
                // completes.
                @Override
                public void onItemClick(int currentFirstIndex, CityBean bean, int position) {
                    LogUtil2.i(TAG, "showProxyChooseDialog/onRadioChecked() called with: cityBean = 【" + bean);
                    showingProxyDialog = false;
                    ProxyNodeInfo nodeInfo = findProxyNode(areaBean, bean.getId());
                    if (!TextUtils.isEmpty(nodeInfo.serverName)) {
                        String brackets = getString(R.string.bracket_top_half);
                        String proxyName = nodeInfo.serverName;
                        String brackets2 = getString(R.string.bracket_bottom_half);
                        currentProxyText.setText(brackets + proxyName + brackets2);
                        if (!TextUtils.isEmpty(nodeInfo.gameNode)) {
                            Drawable typeDrawable;
                            if (nodeInfo.gameNode.endsWith("_1")) {
                                typeDrawable = getResources().getDrawable(R.drawable.node_type_vip);
                            } else {
                                typeDrawable = getResources().getDrawable(R.drawable.node_type_common);
                            }
                            LogUtil2.d(TAG, "showProxyChooseDialog onRadioChecked typeDrawable = " + typeDrawable);
                            proxyTitleButton.setCompoundDrawablesWithIntrinsicBounds(typeDrawable, null, null, null);
                        }
                    }
                    switchProxy2(bean);
                }
            });
        } else {
            LogUtil2.d(TAG, "showProxyChooseDialog CityBean empty mNeedShowProxyNodeDialog = " + needShowProxyNodeDialog + ", mHasSpecificProxyNode = " + hasSpecificProxyNode);
            showingProxyDialog = false;
        }
    }

    /**
     * Switches the app's proxy to the picked city, off the main thread. The first map returns 1
     * when the pick equals the stored one; otherwise it prepares the switch, copies the picked
     * node's address fields into the parsed login area for both common and VIP configs, calls
     * switchProxy, reports the outcome with its duration, and sets a preference flag. The result
     * becomes a ProxyUiEvent wrapped in a Runnable, and the consumer saves the choice, continues
     * the launch and posts the event.
     */
    private void switchProxy2(final CityBean cityBean) {
        LogUtil2.i(TAG, "showProxyChooseDialog() cityBean = " + cityBean);
        final Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                .setViewModel(launchViewModel)
                .setAppInfo(appInfo)
                .build();
        // observeOn moves all later steps, the final consumer included, onto the serial pool;
        // subscribeOn only picks the thread on which Observable.just emits.
        Observable.just(request)
                .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                .map(new Function<Interceptor2.Request2, Integer>() {
                    @Override
                    public Integer apply(final Interceptor2.Request2 request) throws Exception {
                        LogUtil2.i(TAG, "showProxyChooseDialog/switchProxy() called with: ");
                        String currentSelect = SpecificProxyFunction.getUserSpecificProxyId(request.getActivity(), appInfo.getAppPackageName());
                        if (TextUtils.equals(currentSelect, cityBean.getId())) {
                            // An unchanged choice skips the switch and the reports; this 1 is
                            // passed to ProxyUiEvent.select as the result.
                            return 1;
                        }
                        GSUtil.prepareSwitchProxy(request.getActivity().getApplicationContext());
                        // Start time for the duration sent with the result report.
                        long switchStartMs = System.currentTimeMillis();
                        // The address is read before switching, so the result report carries the
                        // value that was in place before this switch.
                        String ipAndPort = SharedPrefsHelper.open(request.getActivity(), "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                        BiUploadHelper.getInstance().reportSwitchProxy(request.getActivity(), "", "", null, null, 0, null, null, null, appInfo != null ? appInfo.appPackageName : null, null);
                        AppAreaBean areaBean = null;
                        LoginAreaBean dAreaBean = null;
                        DownloadAreaBean xAreaBean = null;
                        if (appExtraBean != null) {
                            dAreaBean = JsonUtil.parseLoginAreaBean(appExtraBean.getDArea());
                            xAreaBean = JsonUtil.parseDownloadAreaBean(appExtraBean.getXArea());
                            areaBean = JsonUtil.parseAppAreaBean(appExtraBean.getProxyArea());
                            if (TextUtils.isEmpty(areaBean.pkg)) {
                                areaBean.pkg = appInfo.getAppPackageName();
                            }
                        }
                        LogUtil2.i(TAG, String.format("showProxyChooseDialog run switchProxy dAreaBean:%s", dAreaBean));
                        AppAreaBean.LoginAreaConfig commonLoginConfig = areaBean.commonConfigLogin;
                        LogUtil2.i(TAG, String.format("showProxyChooseDialog run switchProxy common loginAreaConfig:%s", commonLoginConfig));
                        if (commonLoginConfig != null) {
                            //普通s1
                            boolean assign = false;
                            if (commonLoginConfig.s1 != null) {
                                for (int i = 0; i < commonLoginConfig.s1.size(); i++) {
                                    AppAreaBean.LoginNodeConfig commonS1node = commonLoginConfig.s1.get(i);
                                    LogUtil2.i(TAG, String.format("showProxyChooseDialog " + "common s1 node.gameNode:(%s), cityBean.getId(%s), equal = %s", commonS1node.gameNode,
                                            cityBean.getId(), TextUtils.equals(commonS1node.gameNode, cityBean.getId())));
                                    // A node is accepted only when it matches the picked id and
                                    // its ip, key and up are non-empty and its port is above 0; a
                                    // matching node with port 0 is skipped and the search goes on.
                                    if (commonS1node != null && TextUtils.equals(commonS1node.gameNode, cityBean.getId()) && commonS1node.ipPort != null) {
                                        if (!TextUtils.isEmpty(commonS1node.ipPort.ip) && commonS1node.ipPort.port > 0 && !TextUtils.isEmpty(commonS1node.ipPort.key) && !TextUtils.isEmpty(commonS1node.ipPort.up)) {
                                            LogUtil2.i(TAG, String.format("showProxyChooseDialog found common s1 ipPort:(%s), cityBean.getId(%s)", commonS1node.ipPort, cityBean.getId()));
                                            dAreaBean.common.id = commonS1node.ipPort.id;
                                            dAreaBean.common.ip = commonS1node.ipPort.ip;
                                            dAreaBean.common.port = String.valueOf(commonS1node.ipPort.port);
                                            dAreaBean.common.key = commonS1node.ipPort.key;
                                            dAreaBean.common.up = commonS1node.ipPort.up;
                                            LogUtil2.i(TAG, String.format("showProxyChooseDialog found common s1 ip:(%s), port(%s)", dAreaBean.vip.ip, dAreaBean.vip.port));
                                            assign = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            //普通s2
                            if (!assign && commonLoginConfig.s2 != null) {
                                for (int i = 0; i < commonLoginConfig.s2.size(); i++) {
                                    AppAreaBean.LoginNodeConfig commonS2node = commonLoginConfig.s2.get(i);
                                    LogUtil2.i(TAG, String.format("showProxyChooseDialog common s2 node.gameNode:(%s), cityBean.getId(%s)", commonS2node.gameNode, cityBean.getId()));
                                    if (commonS2node != null && TextUtils.equals(commonS2node.gameNode, cityBean.getId()) && commonS2node.ipPort != null) {
                                        if (!TextUtils.isEmpty(commonS2node.ipPort.ip) && commonS2node.ipPort.port > 0 && !TextUtils.isEmpty(commonS2node.ipPort.key) && !TextUtils.isEmpty(commonS2node.ipPort.up)) {
                                            dAreaBean.common.id = commonS2node.ipPort.id;
                                            dAreaBean.common.ip = commonS2node.ipPort.ip;
                                            dAreaBean.common.port = String.valueOf(commonS2node.ipPort.port);
                                            dAreaBean.common.key = commonS2node.ipPort.key;
                                            dAreaBean.common.up = commonS2node.ipPort.up;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        AppAreaBean.LoginAreaConfig vipLoginConfig = areaBean.vipConfigLogin;
                        LogUtil2.i(TAG, String.format("showProxyChooseDialog run switchProxy vip loginAreaConfig:%s", vipLoginConfig));
                        if (vipLoginConfig != null) {
                            //vips1
                            boolean find = false;
                            if (vipLoginConfig.s1 != null) {
                                for (int i = 0; i < vipLoginConfig.s1.size(); i++) {
                                    AppAreaBean.LoginNodeConfig vipS1node = vipLoginConfig.s1.get(i);
                                    LogUtil2.i(TAG, String.format("showProxyChooseDialog vip s1 node.gameNode:(%s), cityBean.getId(%s)", vipS1node.gameNode, cityBean.getId()));
                                    if (vipS1node != null && TextUtils.equals(vipS1node.gameNode, cityBean.getId()) && vipS1node.ipPort != null) {
                                        if (!TextUtils.isEmpty(vipS1node.ipPort.ip) && vipS1node.ipPort.port > 0 && !TextUtils.isEmpty(vipS1node.ipPort.key) && !TextUtils.isEmpty(vipS1node.ipPort.up)) {
                                            dAreaBean.vip.id = vipS1node.ipPort.id;
                                            dAreaBean.vip.ip = vipS1node.ipPort.ip;
                                            dAreaBean.vip.port = String.valueOf(vipS1node.ipPort.port);
                                            dAreaBean.vip.key = vipS1node.ipPort.key;
                                            dAreaBean.vip.up = vipS1node.ipPort.up;
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            //vips2
                            if (!find && vipLoginConfig.s2 != null) {
                                for (int i = 0; i < vipLoginConfig.s2.size(); i++) {
                                    AppAreaBean.LoginNodeConfig vipS1node = vipLoginConfig.s2.get(i);
                                    LogUtil2.i(TAG, String.format("showProxyChooseDialog vip s2 node.gameNode:(%s), cityBean.getId(%s)", vipS1node.gameNode, cityBean.getId()));
                                    if (vipS1node != null && TextUtils.equals(vipS1node.gameNode, cityBean.getId()) && vipS1node.ipPort != null) {
                                        if (!TextUtils.isEmpty(vipS1node.ipPort.ip) && vipS1node.ipPort.port > 0 && !TextUtils.isEmpty(vipS1node.ipPort.key) && !TextUtils.isEmpty(vipS1node.ipPort.up)) {
                                            dAreaBean.vip.id = vipS1node.ipPort.id;
                                            dAreaBean.vip.ip = vipS1node.ipPort.ip;
                                            dAreaBean.vip.port = String.valueOf(vipS1node.ipPort.port);
                                            dAreaBean.vip.key = vipS1node.ipPort.key;
                                            dAreaBean.vip.up = vipS1node.ipPort.up;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        LogUtil2.i(TAG, String.format("showProxyChooseDialog loginAreaBean:(%s), cityBean.getId(%s)", dAreaBean, cityBean.getId()));
                        //切换节点接口
                        int result = ProxyConfigHelper.getInstance(request.getActivity()).switchProxy(cityBean
                                .getId(), true, dAreaBean, xAreaBean, appInfo.getAppPackageName());
                        //上传切换节点日志。
                        SwitchProxyInfo proxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBean, appInfo, result);
                        BiUploadHelper.getInstance().reportSwitchProxy(request.getActivity(), "", "", proxyInfo.isSucceed, proxyInfo.failureReason, (int) (System.currentTimeMillis() - switchStartMs),
                                proxyInfo.nodeId, proxyInfo.nodeArea, proxyInfo.nodeType, proxyInfo.pkg, ipAndPort);
                        // Records in preferences that a specific-node switch has been made.
                        SharedPrefsHelper.open(request.getActivity(), ".sp.common.disposable.flag.info").
                                putBoolean2("sp_common_disposable_key_specific_switch_proxy", true);
                        return result;
                    }
                })
                .map(new Function<Integer, ProxyUiEvent>() {
                    @Override
                    public ProxyUiEvent apply(Integer integer) throws Exception {
                        LogUtil2.i(TAG, "showProxyChooseDialog/apply() ProxyUiEvent called with: " + "thread = " +
                                "【" + Thread.currentThread() + "】, result = 【" + integer + "");
                        return new ProxyUiEvent()
                                .select(request.getActivity(), integer)
                                .select(request.getActivity(), integer)
                                .setRegion(cityBean)
                                .setToast(true);
                    }
                })
                .map(new Function<ProxyUiEvent, Runnable>() {
                    @Override
                    public Runnable apply(final ProxyUiEvent event) throws Exception {
                        LogUtil2.i(TAG, "showProxyChooseDialog/Function() " + "called with: thread = " +
                                "【" + Thread.currentThread() + "】, ProxyUiEvent = 【" + event + "");
                        return new Runnable() {
                            @Override
                            public void run() {
                                LiveDataBus.getInstance().with(ProxyUiEvent.eventKey, ProxyUiEvent.class)
                                        .postValue(event);
                            }
                        };
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Runnable>() {
                    @Override
                    public void accept(Runnable runnable) throws Exception {
                        LogUtil2.i(TAG, "showProxyChooseDialog/Consumer() called " + "with: thread = " +
                                "【" + Thread.currentThread() + "】, runnable = 【" + runnable + "");
                        // The choice is saved under the package before openGameDelay runs, so the
                        // launch sees the new node.
                        showingProxyDialog = false;
                        SpecificProxyFunction.saveUserSpecificProxyId(request.getActivity(), appInfo.getAppPackageName(), cityBean.getId());
                        openGameDelay();
                        runnable.run();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void logError(Throwable throwable) throws Exception {
                        Log.e(TAG, String.format("ErrorConsumer/accept:thread(%s) " + "throwable(%s)", Thread.currentThread().getName(), throwable.toString()));
                        showingProxyDialog = false;
                    }
                });
    }

    /**
     * Of the views registered with this activity as their click listener, only dualChannelName is
     * matched here, and it opens the dual-channel introduction page.
     */
    @Override
    public void singleClick(View view) {
        if (view == dualChannelName) {
            CommunityWebHelper.openDualChannelIntro(this);
        }
    }

    /**
     * Resolves a node id to its server name for the label, using the VIP or common config as the
     * picker does. s1 is searched before s2; a node matches when no name is given, its id equals
     * the name, or it shares the name's prefix. An exact match or the no-name case stops the scan;
     * a prefix match is kept but can be overwritten by a later match. Example: "jp_2" against s1
     * [jp_1, jp_2] first takes jp_1 by prefix, then jp_2 exactly and stops. When nothing matches,
     * both fields stay null.
     */
    private ProxyNodeInfo findProxyNode(AppAreaBean areaBean, String name) {
        ProxyNodeInfo proxyNodeInfo = new ProxyNodeInfo();
        if (areaBean == null) {
            return proxyNodeInfo;
        }
        AppAreaBean.LoginAreaConfig loginConfig = VipUtil.isVipUser(appContext) ? areaBean.vipConfigLogin : areaBean.commonConfigLogin;
        boolean findS1 = false;
        String proxyPre = "";
        if (!TextUtils.isEmpty(name)) {
            int indexOf = name.indexOf("_");
            if (indexOf > 0) {
                proxyPre = name.substring(0, indexOf);
            }
        }
        if (loginConfig != null) {
            if (!ListUtil.isEmpty(loginConfig.s1)) {
                for (int i = 0; i < loginConfig.s1.size(); i++) {
                    AppAreaBean.LoginNodeConfig node = loginConfig.s1.get(i);
                    if (node != null && !TextUtils.isEmpty(node.server) && (TextUtils.isEmpty(name) || TextUtils.equals(name, node.gameNode) || (!TextUtils.isEmpty(proxyPre) && node.gameNode.startsWith(proxyPre)))) {
                        proxyNodeInfo.serverName = node.server;
                        proxyNodeInfo.gameNode = node.gameNode;
                        if (TextUtils.isEmpty(name)) {
                            findS1 = true;
                            break;
                        } else if (!TextUtils.isEmpty(name) && TextUtils.equals(name, node.gameNode)) {
                            findS1 = true;
                            break;
                        }
                    }
                }
            }
            // s2 is searched when s1 gave no exact match, so an s1 prefix match can still be
            // replaced by a node from s2.
            if (!findS1) {
                if (!ListUtil.isEmpty(loginConfig.s2)) {
                    for (int i = 0; i < loginConfig.s2.size(); i++) {
                        AppAreaBean.LoginNodeConfig node = loginConfig.s2.get(i);
                        if (node != null && !TextUtils.isEmpty(node.server) && (TextUtils.isEmpty(name) || TextUtils.equals(name, node.gameNode) || (!TextUtils.isEmpty(proxyPre) && node.gameNode.startsWith(proxyPre)))) {
                            proxyNodeInfo.serverName = node.server;
                            proxyNodeInfo.gameNode = node.gameNode;
                            if (TextUtils.isEmpty(name)) {
                                break;
                            } else if (!TextUtils.isEmpty(name) && TextUtils.equals(name, node.gameNode)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return proxyNodeInfo;
    }

    /**
     * Ends the reward span: the time since rewardStartTime is reported, rewardState becomes 2 so
     * later resume and pause calls stop timing, and the success text replaces the reward prompt.
     */
    private void onAccelerateFinished() {
        reportPageDuration(System.currentTimeMillis() - rewardStartTime);
        rewardState = 2;
        rewardStartTime = 0;

        highWayRoot.setVisibility(View.VISIBLE);
        rewardSuccessText.setVisibility(View.VISIBLE);
        rewardLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the title and icon, then either observes cached speed info right away or starts the
     * progress animation when there is none. Observers for state, extra data, reward result,
     * account list, join result and resource position are added with this activity as owner, so
     * they stop with it.
     */
    private void bindViewModels() {
        if (appInfo == null) {
            return;
        }
        titleText.setText(String.format(ResourceUtil2.getString(appContext, "speed_up_game_name"), appInfo.getAppName()));
        loadAppIcon();
        LogUtil2.d(TAG, "bindView: " + accelerateInfo);
        if (accelerateInfo != null) {
            // Removing before observing keeps the same observer from being registered twice.
            accelerateViewModel.getSpeedInfo().removeObserver(accelerateStatusObserver);
            accelerateViewModel.getSpeedInfo().observe(this, accelerateStatusObserver);
        } else {
            startProgressAnimation();
        }
        accelerateViewModel.getState().observe(this, stateObserver);
        accelerateViewModel.getAppExtra(appInfo.getAppPackageName()).observe(this, appExtraObserver);
        accelerateViewModel.getRewardResult().observe(this, callbackObserver);
        accelerateViewModel.getAccountList().observe(this, accountListObserver);
        if (dnfJoinRoomViewModel != null) {
            // A true result asks the view model to join a room and shows the join dialog only when
            // that request returns false; a false result closes any open dialog and drops it so
            // the next true result builds a new one.
            dnfJoinRoomViewModel.getJoinResult().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean displayJoinDialog) {
                    if (displayJoinDialog != null) {
                        if (displayJoinDialog) {
                            //需要显示组队
                            if (!dnfJoinRoomViewModel.requestJoinRoom()) {
                                if (joinRoomDialog == null) {
                                    joinRoomDialog = new JoinRoomDialog(AccelerateActivity.this);
                                }
                                joinRoomDialog.show();
                            }
                        } else {
                            if (joinRoomDialog != null && joinRoomDialog.isShowing()) {
                                joinRoomDialog.dismiss();
                            }
                            joinRoomDialog = null;
                        }
                    }
                }
            });
        }

        accelerateViewModel.getResourcePosition().observe(this, resourcePositionObserver);
    }

    /**
     * Runs the import task on a computation thread only when the intent requested an import.
     */
    private void startVirtualDisplayImport() {
        if (importFromIntent) {
            ThreadPool.computation(createImportTask());
        }
    }


    /**
     * Builds a task that asks the service to add this app's package, with startApp false and
     * position 8 in the import parameters, then reports event 91000 with the package.
     */
    private Runnable createImportTask() {
        return new Runnable() {
            @Override
            public void run() {
                StringBuilder pkgNames = new StringBuilder();
                pkgNames.append(appInfo.appPackageName);
                LogUtil2.d(TAG, "handleClickVirtualDisplayIconApp action add app" + pkgNames);
                String actionAppArr = "com.galtenor.kxqp.action.addApps";
                Intent intent2 = new Intent(actionAppArr);
                intent2.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                ImportParams clonedRequest = new ImportParams();
                clonedRequest.setPkgs(pkgNames.toString());
                clonedRequest.setStartApp(false);
                clonedRequest.setPosition(8);
                intent2.putExtra("importParams", clonedRequest);
                appContext.startService(intent2);
                StatisticsManager2.getInstance().reportEventWithExtra(appContext, 91000,
                        "", StatisticsManager2.buildPkgExtra(pkgNames.toString()));
            }
        };
    }


    /**
     * Loads the icon off the main thread: skipWhile drops the item when the icon path is empty or
     * the file does not exist, so in that case nothing is decoded and the views keep their
     * defaults. Otherwise the decoded bitmap is shrunk for the blurred background and rounded with
     * radius 10 for the icon, and both are applied on the main thread.
     */
    private void loadAppIcon() {
        Observable.just(appInfo)
                .observeOn(Schedulers.computation())
                .skipWhile(new Predicate<GaltenorAppInfo>() {
                    @Override
                    public boolean test(GaltenorAppInfo appInfo) throws Exception {
                        return TextUtils.isEmpty(appInfo.getIconPath()) || !new File(appInfo.getIconPath()).exists();
                    }
                })
                .map(new Function<GaltenorAppInfo, Bitmap>() {
                    @Override
                    public Bitmap apply(GaltenorAppInfo appInfo) throws Exception {
                        return BitmapFactory.decodeFile(AccelerateActivity.this.appInfo.getIconPath());
                    }
                })
                .map(new Function<Bitmap, Bitmap[]>() {
                    @Override
                    public Bitmap[] apply(Bitmap bitmap) throws Exception {
                        // The shrink target is a sixth of the height; a 120-pixel-tall icon gives
                        // 20.
                        Bitmap blurBitmap = ImageBlurHelper.shrink(bitmap, (int) (1.0f * bitmap.getHeight() / 6));
                        Bitmap iconBitmap = BitmapUtil.normalize(BitmapUtil.roundCorner(bitmap, 10));
                        return new Bitmap[]{blurBitmap, iconBitmap};
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap[]>() {
                    @Override
                    public void accept(Bitmap[] bitmaps) throws Exception {
                        // Blurring with radius 12 happens only on API 17 and later; older devices
                        // get the shrunk bitmap without blur.
                        if (Build.VERSION.SDK_INT >= 17) {
                            blurView.setBackgroundDrawable(new BitmapDrawable(ImageBlurHelper.blur(appContext, bitmaps[0], 12)));
                        } else {
                            blurView.setBackgroundDrawable(new BitmapDrawable(bitmaps[0]));
                        }
                        iconView.setImageBitmap(bitmaps[1]);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LogUtil2.d(TAG, "accept: " + o);
                    }
                });
    }

    /**
     * Picks the progress duration from the test flags, checked in order with the first true flag
     * winning: 1500, 2500, 4500 or 5500 ms, otherwise 3500 ms.
     */
    private long getAccelerateDuration() {
        if (AbTestConfig.isFastAccelerate()) {
            return 1500;
        }
        if (AbTestConfig.isQuickAccelerate()) {
            return 2500;
        }
        if (AbTestConfig.isSlowAccelerate()) {
            return 4500;
        }
        if (AbTestConfig.isSlowestAccelerate()) {
            return 5500;
        }
        return 3500;
    }

    /**
     * Animates the percentage from 0 to 100 over getAccelerateDuration with an accelerating curve,
     * and changes the status text once the fraction passes 0.35. Because the value is 100 times
     * that fraction, the text changes once the shown number passes 35. At the end it sets DOING,
     * which starts the countdown and timer, refreshes and re-observes speed info, shows the start
     * area and resets the icon mask.
     */
    private void startProgressAnimation() {

        // Any earlier animator is cancelled first so two animations never drive the same text.
        cancelProgressAnimator(true);
        progressAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(getAccelerateDuration());
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressText.setText(String.valueOf(animation.getAnimatedValue()));
                if (animation.getAnimatedFraction() > 0.35f) {
                    String text = getString(R.string.speed_up_status_enter_channel);
                    if (!TextUtils.equals(speedStatusText.getText(), text)) {
                        speedStatusText.setText(text);
                    }
                }
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also triggers onAnimationEnd, so this flag stops a cancelled run from
            // setting DOING and starting the countdown.
            boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }

                progressText.setText(String.valueOf(100));
                accelerateViewModel.setState(AccelerateState.DOING);
                // The observer is removed before the refresh and added again on the returned
                // LiveData, so only the refreshed data drives the numbers.
                accelerateViewModel.getSpeedInfo().removeObserver(accelerateStatusObserver);
                accelerateViewModel.refreshSpeedInfo(appInfo.getAppPackageName(),
                        GSUtil.getGameArea(appContext, appInfo.getAppPackageName()), true);
                LiveData data = accelerateViewModel.getSpeedInfo();
                data.observe(AccelerateActivity.this, accelerateStatusObserver);
                clickStartLayout.setVisibility(View.VISIBLE);
                if (iconMask != null) {
                    iconMask.setScaleX(1f);
                    iconMask.setScaleY(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        progressAnimator.start();
    }

    /**
     * Starts the background only when it is an AnimationDrawable; any other background is left
     * alone.
     */
    private void startGameAnimationDrawable(View view) {
        Drawable drawable = view.getBackground();

        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    /**
     * Hides the dual-channel row when there is no package, the feature is unavailable, or the
     * extra data has no dual-channel bean. Otherwise it sets the switch to the stored state with
     * the listener detached, so that programmatic change triggers nothing, then shows the row and
     * attaches the shared listener.
     */
    private void setupDualChannel(final String pkgName, AppExtraBean bean) {
        if (TextUtils.isEmpty(pkgName) || !DualChannelHelper.isDualChannelAvailable()) { //是否开启了双通道
            hideDualChannel();
            return;
        }

        if ((bean == null ? null : bean.getDualChannelBean()) == null) { //是否配置了双通道数据
            hideDualChannel();
            return;
        }

        dualChannelSwitch.setOnCheckedChangeListener(null);
        dualChannelSwitch.setChecked(DualChannelHelper.isDualChannelEnabled(pkgName));
        showDualChannel();

        if (dualChannelListener == null) {
            dualChannelListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    // After the confirmation dialog has been shown once for the package, toggles
                    // apply at once and resume the proxy on an io thread. Before that, the dialog
                    // opens, and a negative result flips the switch back.
                    if (DualChannelHelper.isDialogShown(pkgName)) {
                        DualChannelHelper.setChannelSwitch(pkgName, isChecked);
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                ProxyConfigHelper.resumeProxy(AccelerateActivity.this,
                                        pkgName);
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(pkgName)) {
                            new SwitchDualChannelDialog(AccelerateActivity.this, pkgName).setCallback(new FriendProfilePresenter.BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (!result) {
                                        // The listener is detached around the revert so setChecked
                                        // does not re-enter it and open another dialog.
                                        dualChannelSwitch.setOnCheckedChangeListener(null);
                                        dualChannelSwitch.setChecked(!isChecked);
                                        dualChannelSwitch.setOnCheckedChangeListener(dualChannelListener);
                                    }
                                }
                            }).show();
                            // Marked as shown right after opening, so later toggles skip the
                            // dialog even when the user declined the first time.
                            DualChannelHelper.setDialogShown(pkgName);
                        }
                    }
                    // Every toggle is tracked, whether it applied directly or went through the
                    // dialog.
                    CommunityTrackHelper.ClickTracker.trackDualChannelToggleClick(AccelerateActivity.this, isChecked);
                }
            };
        }
        dualChannelSwitch.setOnCheckedChangeListener(dualChannelListener);
    }

    /**
     * accelerateContent holds both rows, so it is collapsed only when the root row is already
     * gone.
     */
    private void hideDualChannel() {
        if (rootLayout.getVisibility() == View.GONE) {
            if (accelerateContent.getVisibility() != View.GONE) {
                accelerateContent.setVisibility(View.GONE);
            }
        }
        if (dualChannelLayout.getVisibility() != View.GONE) {
            dualChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is checked first so the display event is tracked only when the row changes from
     * hidden to shown.
     */
    private void showDualChannel() {
        if (dualChannelLayout.getVisibility() != View.VISIBLE) {
            dualChannelLayout.setVisibility(View.VISIBLE);
            CommunityTrackHelper.FeatureDisplayTracker.trackDualChannelToggle(this);
        }

        if (accelerateContent.getVisibility() != View.VISIBLE) {
            accelerateContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With false the mask vanishes at once by scaling to 0; with true it shrinks from full size to
     * 0 around its centre over 1000 ms.
     */
    private void animateIconMask(boolean animate) {
        if (!animate) {
            iconMask.setScaleX(0);
            iconMask.setScaleY(0);
            return;
        }
        iconMask.setPivotX(iconMask.getWidth() / 2);
        iconMask.setPivotY(iconMask.getHeight() / 2);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator gsX = ObjectAnimator.ofFloat(iconMask, "scaleX", 1f, 0f);
        ObjectAnimator gsY = ObjectAnimator.ofFloat(iconMask, "scaleY", 1f, 0f);
        set.setDuration(1000);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(gsX).with(gsY);
        set.start();
    }

    /**
     * Adds one single-line, 12sp white TextView ellipsized at the end; empty text adds nothing,
     * though the caller still counts it. String input goes through stripHtmlTags, while other
     * CharSequences, such as the tip built by DualChannelHelper, keep their spans.
     */
    private void addTextFlipperChild2(CharSequence text) {
        LogUtil2.i(TAG, "AccelerateActivity/addTextFlipperChild() " + "called with: " +
                "thread = 【" + Thread.currentThread() + "】, text = 【" +
                text + "");
        if(TextUtils.isEmpty(text)){
            return;
        }
        TextView textView = new TextView(appContext);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.WHITE);
        textView.setLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END); //省略号显示在尾部
        if (text instanceof String) {
            String s = stripHtmlTags((String) text);
            textView.setText(s);
        } else {
            textView.setText(text);
        }
        flipper.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Walks matches of regxWhole from startIndex; for each whose group 1 is non-null, it takes the
     * text between the first '>' and the last '<' of that group and replaces the group's first
     * occurrence in the text with it. Example: a fragment "<b>Fast</b>" becomes "Fast". Empty
     * input returns an empty string.
     */
    private String stripHtmlTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final String regxWhole = "";
        Pattern PattWhole = Pattern.compile(regxWhole);
        Matcher matcherWhole = PattWhole.matcher(text);
        int startIndex = 0;
        int centerStartIndex = 0;
        while (matcherWhole.find(startIndex)) {
            String matchedA = matcherWhole.group(1);
            if (matchedA != null) {
                // The lookbehind and lookahead leave the angle brackets out of the match, and the
                // greedy group spans from the first '>' to the last '<'.
                final String regxHrefGoods = "(?<=\\>)(.*)(?=\\<)"; // 查找在>和<之间的字符串，也可能是空
                Pattern PATT_HREF_GOODS = Pattern.compile(regxHrefGoods);
                Matcher matcher = PATT_HREF_GOODS.matcher(matchedA);
                // 如果内容为空,则跳过替换,继续匹配下一个
                if (matcher.find()) {
                    String matcherStr = matcher.group();
                    text = text.replaceFirst(matchedA, matcherStr);
                    centerStartIndex = text.indexOf(matcherStr, centerStartIndex) + matcherStr.length();
                }
                startIndex = matcherWhole.end();
            }
        }
        return text;
    }

    /**
     * Finishes the reward span, continues the launch only when PREPARE had armed startAfterReward,
     * and then clears lookRewardVideo.
     */
    private void onRewardReceived() {
        onAccelerateFinished();
        if (startAfterReward) {
            resumeGame();
        }
        lookRewardVideo = false;
    }

    /**
     * Shows elapsed acceleration time, starting from the stored seconds and adding one tick per
     * second. Example: a stored 120 s and 5.4 s since the timer started give (5400 / 1000) + 120 =
     * 125. Each tick also writes the value back into accelerateInfo and AccelerateManager, so
     * reopening the screen continues the count.
     */
    private void startTimer() {
        final long startTime = accelerateInfo == null ? 0 : accelerateInfo.getTime();
        final long timerStartMs = System.currentTimeMillis();
        timeText.setText(TimeUtil.formatDuration(startTime));
        timerTask = new TimerTask() {
            @Override
            public void run() {
                final long now = (System.currentTimeMillis() - timerStartMs) / 1000 + startTime;
                if (accelerateInfo != null) {
                    accelerateInfo.setTime(now);
                    AccelerateManager.getInstance().putInfo(appInfo.getAppPackageName(), accelerateInfo);
                }
                // The task runs on the Timer's own thread, so the label is updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(TimeUtil.formatDuration(now));
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0L, 1000L);
    }

    /**
     * Decides the virtual, proxied start path: false for shadowGameTye 8, for local games and for
     * apps that need the native VPN; true for everything else.
     */
    private boolean needOpenProxy() {
        if (appInfo.shadowGameTye == 8) {
            return false;
        }
        return !GameTypeHelper.getInstance().isLocalGame(appInfo.getAppPackageName())
                && !NativeVpnHelper.isRequireOpenNativeVpn(appContext, appInfo.getAppPackageName());
    }

    /**
     * On the proxied path the game starts before the countdown, and the countdown only relabels
     * the button; on other paths startNativeGame2 runs when the countdown ends. Either way the
     * stop label and enabled controls appear after three seconds.
     */
    private void startCountDown() {
        final boolean needOpen = needOpenProxy();
        if (needOpen) {
            startVmGame();
            autoStartFinished = true;
        }

        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so a tick at 2999 ms shows 2.
                startButton.setText(String.format(ResourceUtil2.getString(appContext, "speed_up_start_game"), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (!needOpen) {
                    startNativeGame2();
                    autoStartFinished = true;
                }
                LogUtil2.d(TAG, "onFinish mAccelerateStatus = " + String.valueOf(accelerateState));
                startButton.setText(String.format(ResourceUtil2.getString(appContext, "speed_up_stop")));
                startButton.setEnabled(true);
                clickStartLayout.setEnabled(true);
            }
        };

        countDownTimer.start();
    }

    /**
     * Handles a tap on the start area. Native-VPN apps launch through ActivityDataModel and are
     * marked as a local start. Non-local apps other than shadowGameTye 8 are checked on the serial
     * pool: when PlatSdk has no package info, the request goes to ActivityDataModel on the main
     * thread and the chain stops; otherwise StartConsumer runs on io. Remaining apps start locally
     * and the start is reported.
     */
    private void startGame() {
        if (isBusy(2)) {
            return;
        }

        Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                .setAppInfo(appInfo)
                .setViewModel(launchViewModel)
                .setAnimation(0)
                .build();
        // Clears startAfterReward so a reward arriving later does not start the game a second
        // time.
        setPendingFlag(1);
        if (NativeVpnHelper.isRequireOpenNativeVpn(appContext, appInfo.getAppPackageName())) {
            localGameStarted = true;
            gameStarted = true;
            ActivityDataModel.getFromActivity(this).launch(request2);
            return;
        }

        if (!GameTypeHelper.getInstance().isLocalGame(appInfo.getAppPackageName()) && appInfo.shadowGameTye != 8) {
            gameStarted = true;
            Observable.just(request2)
                    .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                    .skipWhile(new Predicate<Interceptor2.Request2>() {
                        @Override
                        public boolean test(Interceptor2.Request2 request) throws Exception {
                            if (!(PlatSdk.getInstance().getPackageInfo(request.getAppInfo().getAppPackageName(), 0) != null)) {
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityDataModel.getFromActivity(AccelerateActivity.this).launch(request);
                                    }
                                });
                                return true;
                            }
                            return false;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .subscribe(new StartConsumer(), new ErrorConsumer());
            return;
        }
        GameUtil2.startLocalGame(appContext, appInfo.getAppPackageName());
        BiUploadHelper.getInstance().reportStartGame(appContext, appInfo);
    }

    /**
     * Clears the reward flag before continuing, so onRewardReceived does not start again
     * afterwards.
     */
    private void resumeGame() {
        startAfterReward = false;
        openGameDelay();
    }

    /**
     * Continues a launch after a dialog, reward or switch, and picks one of three paths in order:
     * the proxied start through StartConsumer, the native-VPN start through AppExtraTransformer
     * and OurPlayNativeVpnConsumer, or a plain local start with a success toast. An app with
     * shadowGameTye 8 that is neither local nor native-VPN matches none and nothing starts.
     */
    private void openGameDelay() {
        if (isBusy(3)) {
            return;
        }

        if (needOpenProxy()) {
            LogUtil2.i(TAG, "openGameDelayWithNoSwitchProxy 1:");
            Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                    .setAppInfo(appInfo)
                    .setViewModel(launchViewModel)
                    .setAnimation(0)
                    .build();
            Observable.just(request2)
                    .observeOn(Schedulers.io())
                    .doOnNext(new Consumer<Interceptor2.Request2>() {
                        @Override
                        public void accept(Interceptor2.Request2 request) throws Exception {
                        }
                    })
                    .subscribe(new StartConsumer(), new ErrorConsumer());
            // Set on the calling thread right after subscribing, not after the io work finishes.
            gameStarted = true;
        } else if (NativeVpnHelper.isRequireOpenNativeVpn(appContext, appInfo.getAppPackageName())) {
            LogUtil2.i(TAG, "openGameDelayWithNoSwitchProxy 2:");
            localGameStarted = true;
            Observable.just(new Interceptor2.Request2.Builder()
                    .setViewModel(launchViewModel)
                    .setAppInfo(appInfo)
                    .build())
                    .doOnNext(new Consumer<Interceptor2.Request2>() {
                        @Override
                        public void accept(Interceptor2.Request2 request) throws Exception {
                        }
                    })
                    .compose(new AppExtraTransformer())
                    .subscribe(new OurPlayNativeVpnConsumer(), new ErrorConsumer());
        } else if (GameTypeHelper.getInstance().isLocalGame(appInfo.getAppPackageName())) {
            LogUtil2.i(TAG, "openGameDelayWithNoSwitchProxy 3:");
            GameUtil2.startLocalGame(appContext, appInfo.getAppPackageName());
            ToastUtil.showToast(appContext, ResourceUtil2.getString(appContext, "speed_up_optimal_success"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs the countdown's non-proxied start. Apps that need neither the native VPN nor
     * shadowGameTye 8 start locally only when they are local games and no reward or buy-account
     * mode is active. The rest build a request; during a reward, an expanded feature list or
     * buy-account mode only runLaunchRequest runs. Otherwise the request goes through
     * AccelerateManager's callback consumer and, on io, apps with apkFrom 2 open VpnProxyActivity
     * for result 100 instead of continuing.
     */
    private void startNativeGame2() {
        if (isBusy(4)) {
            return;
        }
        LogUtil2.d(TAG, "startNativeGame  ");
        Log.d(TAG, "startNativeGame() isRequireOpenNativeVpn" + NativeVpnHelper.isRequireOpenNativeVpn(appContext, appInfo.getAppPackageName()));
        if (!NativeVpnHelper.isRequireOpenNativeVpn(appContext, appInfo.getAppPackageName())
                && appInfo.shadowGameTye != 8) {
            if (canUseNormalStart() && GameTypeHelper.getInstance().isLocalGame(appInfo.getAppPackageName())) {
                GameUtil2.startLocalGame(appContext, appInfo.getAppPackageName());
                BiUploadHelper.getInstance().reportStartGame(appContext, appInfo);
                ToastUtil.showToast(appContext, ResourceUtil2.getString(appContext, "speed_up_optimal_success"), Toast.LENGTH_SHORT);
            }
        } else {
            final Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                    .setViewModel(launchViewModel)
                    .setAppInfo(appInfo)
                    .build();
            if (lookRewardVideo) {
                runLaunchRequest(request2);
            } else if (featureExpanded) {
                runLaunchRequest(request2);
            } else if (isBuyAccountMode()) {
                runLaunchRequest(request2);
            } else {
                setPendingFlag(1);
                Observable.just(request2)
                        .doOnNext(AccelerateManager.getInstance().getCallbackConsumer())
                        .observeOn(Schedulers.io())
                        .skipWhile(new Predicate<Interceptor2.Request2>() {
                            @Override
                            public boolean test(Interceptor2.Request2 request1) throws Exception {
                                // Returning true here drops the request, so the launch continues
                                // only through onActivityResult with request code 100.
                                if (request1.getAppInfo().apkFrom == 2) {
                                    Intent intent = new Intent(appContext, VpnProxyActivity.class);
                                    startActivityForResult(intent, 100);
                                    return true;
                                }
                                // Marked before the native-VPN consumer runs, so onStop records
                                // the start.
                                localGameStarted = true;
                                return false;
                            }
                        })
                        .compose(new AppExtraTransformer())
                        .subscribe(new OurPlayNativeVpnConsumer(), new ErrorConsumer());
            }
        }
    }

    /**
     * Runs the proxied start that the countdown triggers before it begins ticking. While a reward,
     * the expanded feature list, buy-account mode or an open node picker is active, the request
     * only goes through runLaunchRequest and gameStarted stays false, which lets
     * resumeStartIfNeeded or the picker's dismissal continue later. Otherwise it runs
     * StartConsumer on io and marks the game started.
     */
    private void startVmGame() {
        if (isBusy(5)) {
            return;
        }
        final Interceptor2.Request2 request2 = new Interceptor2.Request2.Builder()
                .setAppInfo(appInfo)
                .setViewModel(launchViewModel)
                .setAnimation(0)
                .build();

        if (lookRewardVideo) {
            runLaunchRequest(request2);
        } else if (featureExpanded) {
            runLaunchRequest(request2);
        } else if (isBuyAccountMode()) {
            runLaunchRequest(request2);
        } else if (isShowingProxyDialog()) {
            //无法启动游戏
            LogUtil2.d(TAG, "startVmGame needInterceptStartGame");
            runLaunchRequest(request2);
        } else {
            LogUtil2.d(TAG, "startVmGame now");
            setPendingFlag(1);
            Observable.just(request2)
                    .observeOn(Schedulers.io())
                    .doOnNext(AccelerateManager.getInstance().getCallbackConsumer())
                    .subscribe(new StartConsumer(), new ErrorConsumer());
            gameStarted = true;
        }
    }

    /**
     * Type 1 clears startAfterReward, type 2 sets it, and any other value leaves it unchanged.
     */
    private void setPendingFlag(int type) {
        if (type == 1) {
            startAfterReward = false;
        } else if (type == 2) {
            startAfterReward = true;
        }
    }

    private boolean canUseNormalStart() {
        return !lookRewardVideo && !isBuyAccountMode();
    }

    /**
     * Passes the request through AccelerateManager's callback consumer on the io scheduler; the
     * subscriber itself does nothing, so any effect comes from that consumer.
     */
    private void runLaunchRequest(Interceptor2.Request2 request2) {
        Observable.just(request2)
                .observeOn(Schedulers.io())
                .doOnNext(AccelerateManager.getInstance().getCallbackConsumer())
                .subscribe(new Consumer<Interceptor2.Request2>() {
                    @Override
                    public void accept(Interceptor2.Request2 request1) throws Exception {
                    }
                }, new ErrorConsumer());
    }

    /**
     * Acts only when returning from the background. It first swaps in a newer downloaded app
     * record, meaning a higher version code and download status 1. During a reward or pending
     * result it stops there. Otherwise, after a started or updated game and with no join prompt
     * pending, a serial io task stops acceleration when the proxied app is absent from PlatSdk or
     * was updated, unless the user was in buy-account mode, which is reset once instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (lastEvent == Lifecycle.Event.ON_PAUSE) {
            boolean updated = false;
            if (appInfo != null && GameTypeHelper.getInstance().hasUpdate(appInfo.getAppPackageName(), appContext)) {
                GaltenorAppInfo nAppInfo = AppRepository.getInstance(appContext).getAppByPackage(appInfo.getAppPackageName());
                LogUtil2.i(TAG, "onStart mAppInfo :" + appInfo + ", nAppInfo = " + nAppInfo);
                if (nAppInfo != null && nAppInfo.getVersionCode() > appInfo.getVersionCode() && nAppInfo.getDownloadStatus() == 1) {
                    appInfo = nAppInfo;
                    updated = true;
                }
            }
            LogUtil2.i(TAG, "onStart lookRewardVideo :" + lookRewardVideo + "-" + gameStarted + ", gameUpgraded = " + updated);
            // A pending reward, activity result or progress restart is handled by onResume, so
            // nothing is stopped here.
            if (lookRewardVideo || pendingActivityResult || pendingProgressRestart) {
                return;
            }
            startAfterReward = false;
            if (gameStarted || updated) {
                if (dnfJoinRoomViewModel == null || !dnfJoinRoomViewModel.needsJoinPrompt()) {
                    final boolean finalUpdated = updated;
                    ThreadPool.ioAfterSerial(new Runnable() {
                        @Override
                        public void run() {

                            if ((needOpenProxy() && !(PlatSdk.getInstance().getPackageInfo(appInfo.getAppPackageName(), 0) != null)) || finalUpdated) {
                                // Returning from the buy-account page keeps acceleration running
                                // and switches the mode back, so the next return is handled
                                // normally.
                                if (!AbTestConfig.isBuyAccountEnabled(appContext) || currentMode != buyAccountMode) {
                                    accelerateViewModel.stopAccelerate(appInfo);
                                } else {
                                    currentMode = normalMode;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * After a pause it restarts the progress animation when asked and no info is cached, runs any
     * deferred result, and resets the icon mask. On every resume it may load the banner ad,
     * reopens the reward timing span, starts the stopwatch, refreshes the account check, tracks
     * the page, replays a pending join-room start and resumes the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (lastEvent == Lifecycle.Event.ON_PAUSE) {
            if (pendingProgressRestart) {
                pendingProgressRestart = false;
                if (accelerateInfo == null) {
                    startProgressAnimation();
                }
            }
            if (pendingActivityResult) {
                pendingActivityResult = false;
                if (pendingResultRunnable != null) {
                    pendingResultRunnable.run();
                    pendingResultRunnable = null;
                }
            }
            if (iconMask != null) {
                iconMask.setScaleX(1f);
                iconMask.setScaleY(1f);
            }
        }
        // Calling needShowAd with true reports every ad decision; loadBannerAd runs only when the
        // result is true.
        if (AbTestConfig.isAccelerateAdEnabled() && needShowAd(true)) {
            loadBannerAd();
        }

        lastEvent = Lifecycle.Event.ON_RESUME;

        if (rewardState == 1) {
            rewardStartTime = System.currentTimeMillis();
        }
        pageStopwatch.start();

        if (AbTestConfig.isBuyAccountEnabled(appContext)) {
            checkGameAttributes(appInfo);
        }
        CommunityTrackHelper.PageOpenTracker.trackPageOpenWithGame(this, appInfo == null ? "" : appInfo.getAppPackageName());
        checkDnfState();
        if (bannerAdManager != null) {
            bannerAdManager.onResume();
        }
    }

    /**
     * Moves the layout into ad mode if it hasn't been yet, replaces any earlier manager, and loads
     * a new banner. A loaded ad is shown; for action type 1004 the ad view from the map is added
     * to the frame with its close icon and title, and a map entry that is not a View restores the
     * normal layout.
     */
    private void loadBannerAd() {
        if (newLayout.getChildCount() == 0) {
            applyAdLayout();
        }
        if (bannerAdManager != null) {
            bannerAdManager.destory();
        }
        bannerAdManager = new BannerAdManager();
        bannerAdManager.loadAd(this, new BannerAdManager.CallBack() {
            @Override
            public void call(NativeAvd unifiedNativeAd) {
                LogUtil2.d(TAG, "call: " + unifiedNativeAd);
                if (unifiedNativeAd != null) {
                    try {
                        bannerAdManager.showAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new CallBackForAdAction() {
            @Override
            public void onAdDismiss(int actionType) {
                LogUtil2.d(TAG, "onAdDismiss: " + actionType);
            }

            @Override
            public void onHandle(int actionType, Map<String, Object> map) {
                LogUtil2.d(TAG, "onAdHandle: action = " + actionType);
                if (actionType == 1004 && map != null && map.containsKey("ad_view")) {
                    if (map.get("ad_view") instanceof View) {
                        View adView = (View) map.get("ad_view");
                        adFrame.addView(adView);
                        closeAdIcon.setVisibility(View.VISIBLE);
                        mAdTitle.setVisibility(View.VISIBLE);
                        String plat = map.get("adPlat").toString();
                        String name = map.get("").toString();
                        String tagPosid = map.get("tag").toString();
                        LogUtil2.d(TAG, "" + plat + "" + name + ", tag=" + tagPosid + "" + bannerAdManager.getStrategyType());
                        if (DataInfo.isShowAdDebugInfo()) {
                            ToastUtil.showToast(appContext, "" + plat + "" + name + ", tag=" + tagPosid + "" + bannerAdManager.getStrategyType());
                        }

                    } else {
                        restoreLayout();
                    }
                }
            }

            @Override
            public void onRemember() {
                LogUtil2.d(TAG, "onAdRemember: ");
            }
        });
    }

    /**
     * Reads the pending code from the join-room view model and re-runs the matching start; the
     * codes are the same numbers each start method passes to isBusy.
     */
    private void checkDnfState() {
        if (dnfJoinRoomViewModel != null) {
            switch (dnfJoinRoomViewModel.consumePendingCode()) {
                case 2:
                    startGame();
                    break;
                case 3:
                    openGameDelay();
                    break;
                case 4:
                    startNativeGame2();
                    break;
                case 5:
                    startVmGame();
                    break;
            }
        }
    }

    /**
     * Closes the reward timing span when one is open, so time in the background is not counted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        lastEvent = Lifecycle.Event.ON_PAUSE;
        pageStopwatch.stop();
        if (rewardState == 1) {
            reportPageDuration(System.currentTimeMillis() - rewardStartTime);
            rewardStartTime = 0;
        }
    }

    /**
     * Records the started game and clears the accelerate flag when either start flag is set; only
     * localGameStarted is reset here. For one hard-coded package, the screen also finishes once
     * the game has started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil2.i(TAG, "onStop mGameStarted:" + gameStarted + ", mLocalGameStarted = " + localGameStarted);
        if (localGameStarted) {
            GSUtil.setAccelerateFlag(false);
            GSUtil.recordStartedGame(appContext, appInfo != null ? appInfo.getAppPackageName() : null);
            localGameStarted = false;
        } else if (gameStarted) {
            GSUtil.setAccelerateFlag(false);
            GSUtil.recordStartedGame(appContext, appInfo != null ? appInfo.getAppPackageName() : null);
        }

        if (gameStarted) {
            if (appInfo != null && TextUtils.equals(appInfo.getAppPackageName(), "com.zuuks.truck.simulator.ultimate")) {
                finish();
            }
        }
    }

    /**
     * Switches between the feature list and the flipper, rotating the arrow to 90 degrees or back
     * over 500 ms and disabling it while it turns. Collapsing restarts flipping only when more
     * than one text was counted, and at the end calls resumeStartIfNeeded to catch up on a start
     * routed around while expanded. Without text features nothing changes.
     */
    private void toggleFeatureList(final View imageView) {
        if (!hasTextFeatures) {
            return;
        }
        featureExpanded = !featureExpanded;
        if (featureExpanded) {
            RotateAnimation rotate = new RotateAnimation(
                    0, 90,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            rotate.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    featureArrow.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    featureArrow.setEnabled(true);
                }

            });
            imageView.startAnimation(rotate);

            featureList.setVisibility(View.VISIBLE);
            flipper.setVisibility(View.GONE);
            flipper.stopFlipping();
        } else {
            RotateAnimation rotate = new RotateAnimation(
                    90, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            rotate.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    featureArrow.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    featureArrow.setEnabled(true);
                    resumeStartIfNeeded();
                }

            });
            imageView.startAnimation(rotate);

            featureList.setVisibility(View.GONE);
            flipper.setVisibility(View.VISIBLE);
            if (textCount > 1) {
                flipper.startFlipping();
            }
        }

        questionsLayout.setSelected(featureExpanded);
    }

    /**
     * On Lollipop and later the window draws its own transparent status bar with the layout
     * extending beneath it; on KitKat only the translucent status flag is set, and older versions
     * keep the default.
     */
    protected void applyWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int uiOptions = isLightStatusBar() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR :
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiOptions
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Always true, so the light status bar flag is chosen and LAYOUT_STABLE is not.
     */
    private boolean isLightStatusBar() {
        return true;
    }

    /**
     * Cancels every timer, drops the cached info so a later visit plays the progress animation
     * again, clears both start flags so onStop records nothing, and finishes.
     */
    private void finishAccelerateAndExit() {
        cancelTimers();
        AccelerateManager.getInstance().removeInfo(appInfo.getAppPackageName());
        localGameStarted = false;
        gameStarted = false;
        finish();
    }

    /**
     * Cancels the elapsed timer, the countdown and the progress animator; calling it more than
     * once is harmless because each one is checked for null first.
     */
    private void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        cancelProgressAnimator(true);
    }

    /**
     * With true the animator is always cancelled; with false only while no speed info is cached.
     * Cancelling sets the listener's flag, so the DOING transition does not run.
     */
    private void cancelProgressAnimator(boolean cancel) {
        if (progressAnimator != null && (cancel || accelerateInfo == null)) {
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            progressAnimator = null;
        }
    }

    /**
     * Unregisters the import receiver only when it was registered, under the same flag, then
     * resets the import flags and sets the accelerate flag back to true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimers();
        if (disposables != null) {
            disposables.dispose();
        }
        if (bannerAdManager != null) {
            bannerAdManager.destory();
        }
        autoStartFinished = false;

        if (importFromIntent) {
            appContext.unregisterReceiver(importInstalledReceiver);
            importFromIntent = false;
            receivedInstallBroadcast = false;
            readyForNativeStart = false;
        }
        if (AbTestConfig.isBuyAccountEnabled(appContext)) {
            if (accountToast != null) {
                accountToast.clear();
            }
        }
        GSUtil.setAccelerateFlag(true);
    }

    /**
     * Request 100 comes from VpnProxyActivity: OK starts the game locally and marks a local start,
     * and any other result sets FAILURE, which also starts locally and then exits. Request 999 is
     * stored for the next onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToast(AccelerateActivity.this, ResourceUtil2.getString(AccelerateActivity.this, "speed_up_optimal_success"), Toast.LENGTH_SHORT);
                localGameStarted = true;
                GameUtil2.startLocalGame(appContext, appInfo.getAppPackageName());
                BiUploadHelper.getInstance().reportStartGame(appContext, appInfo);
            } else {
                accelerateViewModel.setState(AccelerateState.FAILURE);
            }
        } else if (requestCode == 999) {
            pendingActivityResult = true;
            pendingResultRunnable = new IntentRunnable(data);
        }
    }

    public boolean isBuyAccountMode() {
        return currentMode == buyAccountMode;
    }

    /**
     * Called after the feature list collapses: when the countdown already issued its start but no
     * game was marked started and no reward is pending, the launch continues through
     * openGameDelay.
     */
    private void resumeStartIfNeeded() {
        if (autoStartFinished) {
            if (!gameStarted && !lookRewardVideo) {
                openGameDelay();
            }
        }
    }

    /**
     * Always false without a join-room view model; otherwise the view model decides from the start
     * type passed in.
     */
    private boolean isBusy(int type) {
        return dnfJoinRoomViewModel == null ? false : dnfJoinRoomViewModel.updateJoinState(type);
    }

    /**
     * Only positive durations are reported, so an empty span produces no event.
     */
    private void reportPageDuration(long duration) {
        if (duration > 0) {
            BiEventContent eventContent = new BiEventContent();
            eventContent.content_type = "";
            eventContent.current_page = pageDes.firstPage;
            eventContent.expose_banner_area = "";
            eventContent.pageview_duration = "" + DurationUtil.format(duration);
            BiUploadHelper.getInstance().uploadContent(eventContent);
        }
    }

    /**
     * Carries the intent from request 999 and posts it as a PermissionResult on RxBus; any
     * exception while posting is printed, not thrown.
     */
    private static class IntentRunnable implements Runnable {
        Intent intent;

        public IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                RxBus.getInstance().post(new MoveResourceFunction.PermissionResult(intent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result of findProxyNode; both fields are null when no node matched.
     */
    public static class ProxyNodeInfo {
        public String serverName;
        public String gameNode;
    }
}
