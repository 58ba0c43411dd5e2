/*
 * Shows one game's detail page and drives its download, launch, import and cloud-play buttons.
 * initOther reads the intent extras, initId and initViews build the header, tabs and player, and
 * initAfterPresenter asks RankingDetailPresenter for the detail. onDetailLoaded then hands the
 * result to handleLoadData, which fills the page and binds the buttons. appInfo2 is the shared app
 * state: the LiveData observers, the two broadcast receivers and the RxBus subscriptions update it
 * and then redraw the buttons through onPageSizeChanged and refreshButtonText. A tap normally runs
 * checkStoragePermission, then checkAntiAddictionAndDownload, then download, which switches on the
 * download status, while permission requests resume in onRequestPermissionsResult by request code.
 * Receivers and subscriptions start in onCreate and end in onDestroy; the repository observers
 * start in onResume and end in onPause.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.bitmap.ui.loader.ImageLoader;
import com.galtenor.kxqp.community.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.adapter.ThirdLinkAdapter;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.ProgressButton;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.RankingPlayerController;
import com.google.android.material.appbar.AppBarLayout;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.ActivityCompat;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import io.github.prototypez.service.account.request.LoginRequest;
import android.content.IntentFilter;
import android.view.Gravity;
import androidx.lifecycle.ViewModelProviders;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.search.model.SearchModels;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.base.BasePresenter;
import io.reactivex.functions.Consumer;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.ui.detail.raiders.StrategyFragment;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.ui.detail.strategy.StrategyDetailActivity;
import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Window;
import android.view.WindowManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.ui.minify.util.NumberFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.LayoutInflater;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.model.RankBean;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.bitmap.ui.imp.AppInfoConverter;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.DownloadNoticeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.download.DownloadFilterFunction;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.DownloadPreCheckFunction;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.gs.ui.tencentpage.TencentRepository;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.RealNameGuard;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.json.JSONArray;
import android.app.Activity;
import android.os.Build;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.appstore.AppStoreUtils;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ConfigUrls;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import android.content.ComponentName;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.ReponsePlayableArea;
import com.galtenor.kxqp.bean.ReponsePlayableGameInfo;
import com.galtenor.kxqp.bean.ReponsePlayablePort;
import com.galtenor.kxqp.gs.bean.PingIpInfo;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.manager.AssistantAppManager;
import com.quick.sdk.slice.SliceResolvedActivity;
import okhttp3.FormBody;
import java.util.HashMap;
import java.util.Map;

public class RankingDetailActivity extends DeepBaseActivity<RankingDetailPresenter> implements ShareDialog.OnShareGameListener, DetailContract.DetailView {
    private ViewGroup contentGroup;
    private ViewGroup headerGroup;
    private TextView titleText;
    private TextView descText;
    private TextView sizeText;
    private TextView versionText;
    private String appName;
    private LinearLayout detailLinear;
    private ImageView detailImage;
    private String[] tabTitles;
    private View maskView;
    private ImageView iconImage;
    private String channelId;
    /**
     * Record id for statistics, looked up from rankingId by loadRecordId. It keeps its default of
     * 0 while rankingId is empty, and onThirdLinkClick passes it to the third-link click reports.
     */
    private int recordId;
    private String fromSource;
    private String actionTag;
    private ProgressButton progressButton;
    private FrameLayout topLayout;
    private TextView appStatusText;
    private TextView ratingText;
    private TextView regionText;
    private LinearLayout bottomBar;
    View rootView;
    private View listContainer;
    private int pendingCount;
    /**
     * Button label from the last loaded detail. The app info observer copies it onto every new
     * appInfo2, so an object freshly delivered by the repository still carries the server's label.
     */
    private String buttonText;
    private View emptyView;
    private GaltenorAppInfo currentAppInfo;
    private String pendingLinkUrl;
    private Button strategyButton;
    private View giftContainer;
    private RecyclerView giftRecyclerView;
    private GiftPackAdapter giftPackAdapter;
    private View divider;
    private TextView giftText;
    private LinearLayout linkContainer;
    private LinearLayout thirdPackageList;
    private View emptyContainer;
    private TextView goStrategyText;
    private DownloadProgressButton downloadButton;
    private View rankLayout;
    private LinearLayout bottomLayout;
    private LinearLayout firstLinkLayout;
    private LinearLayout secondLinkLayout;
    private RelativeLayout downloadButtonLayout;
    private DownloadProgressButton topDownloadButton;
    private DownloadProgressButton bottomDownloadButton;
    private View videoLayout;
    private ExTextView detailTextView;
    private View indicatorLayout;
    private RankingDetailIndicator rectIndicator;
    private RankingDetailIndicator indicator;
    private ViewPager viewPager;
    /**
     * When true, bindActionButtons and addPageTags treat the app as served through third-party
     * links: the button opens the link dialog, or opens the app once it is imported. It starts
     * false.
     */
    private boolean hasThirdLink;
    /**
     * Pages of contentPager. Entry i belongs to fragmentTitles entry i, and the pager adapter
     * reads both lists, so every add or remove has to touch both at the same index.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private View actionContainer;
    private ImageView coverImage;
    private TextView nameText;
    /**
     * ViewModel created in onCreate; it supplies the LiveData for the app info, the purchase state
     * and the recommend list of the shown package.
     */
    private RankingDetailViewModel viewModel;
    private LinearLayout expandableContainer;
    private ImageView expandImage;
    private TextView moreDetailsText;
    private View recommendContainer;
    private RecyclerView recommendRecyclerView;
    private RecommendAppAdapter recommendAppAdapter;
    private View thirdLinkContainer;
    private RecyclerView thirdRecyclerView;
    private ThirdLinkAdapter thirdAdapter;
    private TextView thirdLinkTitle;
    private View strategyContainer;
    GaltenorAppInfo appInfo;
    private TextView couponText;
    private ThirdLinkDialog thirdLinkDialog;
    /**
     * Set from the "from_banner" extra; getStrategyMode combines it with the app's market_strategy
     * flag to decide the reported category.
     */
    private boolean dialogShowing;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private Disposable downloadDisposable;
    private Disposable detailDisposable;
    private int bottomType;
    private Disposable buyDisposable;
    private String extraParams;
    private ArrayList<GamerVideoBean> gamerBeanArrayList;
    private ArrayList<GaltenorAppInfo> appInfos;
    private ImageLoader imageLoader;
    private String categoryString;
    private int clickCount;
    private String titleLabel;
    private String referrer;
    private String pageSource;
    /**
     * api value of the fastest cloud-play server found by getBestServer. It stays null until a
     * measurement succeeds, and is set back to null when the best delay reaches 2000 ms, so the
     * next play request measures again.
     */
    private String bestPortServer;
    private RankingDetailFragment rankingDetailFragment;
    public BannerListener newAppStoreHelper;
    private CommentFragment commentFragment;
    private Button goImportBtn;
    private DownloadProgressButton reDownloadButton;
    private TextView appTitle;
    private TextView appDesc;
    private TextView appRank;
    private TextView gpNumber;
    private TextView buoyText;
    private ImageView appImage;
    private NiceVideoPlayer playerView;
    private RankingPlayerController controller;
    private GaltenorAppInfo launchAppInfo;
    private Button openButton;
    private ImageView shareImage;
    private ImageView backImage;
    private ImageView downloadImage;
    private TextView downloadText;
    private ShareDialog shareDialog;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ViewGroup toolbarGroup;
    private TextView toolbarTitle;
    /**
     * Starts as an empty RankingDetailInfo so handlers that run before the first load read
     * defaults instead of hitting null; handleLoadData replaces it with each loaded detail.
     */
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    /**
     * Import state of the app, cleared and then recomputed by handleLoadData through
     * RankingItem.getImportStatus; in third-link mode a true value turns the buttons into open
     * buttons.
     */
    private boolean hasImported = false;
    /**
     * True when the page was opened with "from" equal to "ranking_list"; launchGame reads it when
     * choosing how to launch.
     */
    private boolean isLaunchPrompted = false;
    private final boolean isCompact;
    private String gamePackageName;
    /**
     * Absolute app bar offset in pixels, stored on every scroll; loadImages compares it with 160
     * dp to decide whether autoplay still makes sense.
     */
    private int appBarScrollY;
    /**
     * Position extra from the caller, 0 when absent. Reports send position + 1, so the first list
     * item is reported as 1.
     */
    private int position;
    /**
     * True from onResume until onPause; showDownloadGuide shows nothing while the page is not in
     * the foreground.
     */
    private boolean isExpanded;
    /**
     * Free flag of the last loaded detail, true before any load; updateLocalAppStatus copies it
     * back into appInfo2.
     */
    private boolean autoRefresh;
    private DownloadTaskManager downloadTaskManager;
    /**
     * Import mode: true when the app was found in the add-game list or reported as added on the
     * device. bindActionButtons then turns the button into an import button that submits
     * AppImportTask, and addPageTags reports the page as downloadable.
     */
    private boolean downloadable;
    /**
     * Server button status of the last loaded detail, copied onto each new appInfo2 by the app
     * info observer and by updateLocalAppStatus.
     */
    private int buttonStatus;
    /**
     * Set by handleLoadData when the header shows the video player; loadImages uses it to choose
     * between a still cover image and autoplay.
     */
    private boolean hasVideoLayout;
    /**
     * Click event that button reports carry. updateClickEvent replaces it with a new event built
     * from appInfo2 and the detail, carrying over only expose_banner_area.
     */
    private BiEventAppButtonClick buttonClickEvent;
    /**
     * Label and function of the button as currently shown; exchangeInfo copies it into
     * buttonClickEvent just before each report.
     */
    private AppButtonDisplayResult buttonDisplayResult;
    private CountDownLatch countDownLatch;
    private int linearLayoutHeight;
    private int scrollOffset;
    private BroadcastReceiver installReceiver;
    private BroadcastReceiver downloadReceiver;
    private Observer<GaltenorAppInfo> appInfoObserver;
    private Observer<AppBuyBean> appBuyObserver;
    private ImageCallback imageCallback;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener openClickListener;
    private ShareDialog.DialogCallback dialogCallback;
    private ItemClickListener thirdLinkClickListener;
    private BannerListener.GoodsPayListener appGoodsClickListener;
    /**
     * Monitor for the cloud-play server search. It guards bestDelayTime, bestPortServer and each
     * search's result map and done counter, and carries the wait and notifyAll signalling between
     * the ping tasks and the thread waiting for them.
     */
    private final Object lock;
    /**
     * Smallest measured server delay in milliseconds, starting at 10000; only a faster server
     * replaces bestPortServer. It is not reset between searches.
     */
    private float bestDelayTime;
    private String pendingAction;
    private boolean needRefresh;
    private boolean hasReported;
    /**
     * Value returned by getType; the constructor sets it to -1.
     */
    private int pendingIndex;

    // Imports the app into the container and launches it, off the main thread.
    private class AppImportTask implements Runnable {

        private GaltenorAppInfo appInfo;
        private Context context;

        public AppImportTask(GaltenorAppInfo appInfo, final Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        /**
         * Queues run on the I/O pool, so the repository write and the install request stay off the
         * UI thread.
         */
        public void submit() {
            ThreadPool.io(this);
        }

        /**
         * Marks the package as status 8 in the repository before anything else, so observers of
         * that package can reflect the import at once; then reports the start and asks
         * InstallClient to add the package without copying the apk and to start it when done.
         */
        @Override
        public void run() {
            AppRepository.getInstance(context).updateAppStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().reportStart(appInfo.getAppPackageName(), 0, 9);
            ImportParams params = new ImportParams();
            params.setPkgs(appInfo.getAppPackageName());
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            InstallClient.create(context).addApps(params);
        }
    }
    private TextView subtitleText;
    private ExTextView expandText;
    private ImageView bannerView;
    /**
     * The app state the page shows and acts on. It is null until handleLoadData or the app info
     * observer sets it, and many handlers check it for null before doing any work.
     */
    private GaltenorAppInfo appInfo2;
    private ImageView iconView;
    private TextView countText;
    /**
     * Entry source label, "other" by default. handleLoadData and onThirdLinkClick compare it with
     * fixed source names to pick import mode and the kind of click report.
     */
    private String entrySource;
    /**
     * Market source id from the "sourceFrom_market" extra, 0 when absent. getStrategyMode may
     * overwrite it with 3, and the third-link reports send its current value.
     */
    private int categoryId;
    /**
     * Fix-info holder, first the shared DownloadTaskManager instance and later the object
     * delivered by onFixInfoLoaded. launchGame asks it whether to confirm before launching, and
     * onSubscribeResult marks it subscribed.
     */
    private DownloadTaskManager adapterHelper;
    private CountDownLatch loadLatch;
    private int retryLimit;
    private BroadcastReceiver downloadStateReceiver;
    private Observer<AppBuyBean> buyObserver;
    private ImageCallback appSelectListener;
    private ItemClickListener itemClickListener;
    private BannerListener.GoodsPayListener appGoodsListener;
    private boolean stateFlag;
    private boolean resultFlag;

    /**
     * Builds every receiver, observer and listener as a field, so onCreate, onResume and the view
     * setup can register or attach them by reference, and onPause and onDestroy can remove the
     * very same instances.
     */
    public RankingDetailActivity() {
        isCompact = false;
        entrySource = "other";
        clickCount = 0;
        categoryId = 0;
        dialogShowing = false;
        autoRefresh = true;
        adapterHelper = DownloadTaskManager.getInstance();
        hasThirdLink = false;
        recordId = 0;
        downloadable = false;
        buttonClickEvent = new BiEventAppButtonClick();
        buttonDisplayResult = new AppButtonDisplayResult();
        loadLatch = null;
        pendingCount = 101;
        retryLimit = 102;

        // Local-broadcast receiver for download progress and state. It ignores every package
        // except appInfo2's, updates appInfo2 in place and redraws the buttons; onCreate registers
        // it with LocalBroadcastManager and onDestroy removes it.
        downloadStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data == null) {
                    return;
                }
                String action = data.getAction();
                if (action == null) return;
                // Actions carry the app's own package name as prefix, which matches the filter
                // that onCreate builds for this receiver.
                if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (appInfo2 == null || bundle == null) return;
                    bundle.getInt("index");
                    long size = bundle.getLong("size");
                    String pkg = bundle.getString("pkg");
                    long currnetPos = bundle.getLong("currnetPos");
                    bundle.getString("main");
                    bundle.getString("patch");
                    bundle.getInt("type");
                    Log.i("RankingDetailActivity", "s:"+size+"pkg:"+pkg);
                    // A size of 0 would make the percentage meaningless, so such a broadcast is
                    // dropped, just like one that names no package.
                    if (size==0||StringUtils.isEmpty(pkg)){
                        return;
                    }
                    // The percentage is computed in float and truncated: currnetPos 512 of size
                    // 2048 gives 512 * 100 / 2048 = 25.
                    int progress = (int) ((currnetPos*100.0F)/size);
                    // A repeated position for the same package changes nothing, so the update and
                    // the redraw are skipped.
                    if (appInfo2.getAppPackageName().equals(pkg) && appInfo2.currnetPos != currnetPos) {
                        appInfo2.setDownloadProgress(progress);
                        appInfo2.setAppSize(size);
                        appInfo2.currnetPos = currnetPos;
                        LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                    Log.d("RankingDetailActivity", "onReceive: "+action);
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (bundle == null) return;

                    long size = bundle.getLong("size");
                    bundle.getInt("index");
                    int state = bundle.getInt("state");
                    bundle.getInt("errorCount");
                    String pkg = bundle.getString("pkg");
                    // Only the log lines read this value; with a size of 0 the float division
                    // yields no exception.
                    int progress = (int) ((bundle.getLong("currnetPos")*100.0F)/size);
                    if (StringUtils.isEmpty(pkg)) return;
                    GaltenorAppInfo relAppInfo = null;
                    // The apk path of the shown package is refreshed on every state broadcast,
                    // before the state itself is applied.
                    if (appInfo2 != null && appInfo2.getAppPackageName().equals(pkg)){
                        relAppInfo = appInfo2;
                        relAppInfo.setPath(GSUtil.getApkPath(mContext,pkg));
                    }
                    if (relAppInfo != null) {
                        // States 4 and 2 write the status and redraw only when it changes; 11 to
                        // 13 always write and redraw; 5 and 8 write without redrawing; 19 only
                        // refreshes the label. Any other state is ignored.
                        switch (state) {
                            case 4: {
                                if (relAppInfo.getDownloadStatus() != 4) {
                                    relAppInfo.setDownloadStatus(4);
                                    LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                    refreshButtonText();
                                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                }
                                break;
                            }
                            case 2: {
                                // The guide check runs before the change check, so repeated
                                // state-2 broadcasts reach it; showDownloadGuide itself limits how
                                // often the toast appears.
                                if (GSUtil.isGuideEnabled(mContext)){
                                    showDownloadGuide(relAppInfo.getAppPackageName());
                                }
                                if (relAppInfo.getDownloadStatus() != 2) {
                                    relAppInfo.setDownloadStatus(2);
                                    LogUtil.d("RankingDetailActivity", "4--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                    refreshButtonText();
                                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                    // report the first start of a download that was clicked before
                                    if (ResponseData.getClickDownloadPkg(context).contains(relAppInfo.getAppPackageName())
                                            && !ResponseData.getStartDownloadPkg(mContext).contains(relAppInfo.getAppPackageName())) {
                                        // The start flag is saved first, so the next state-2
                                        // broadcast for this package fails the check above and
                                        // action 90 is uploaded once per package.
                                        ResponseData.saveStartDownloadPkg(mContext, relAppInfo.getAppPackageName(), true);
                                        StatisticsGS.getInstance().uploadUserAction(mContext, 90,
                                                relAppInfo.getAppPackageName());
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // The broadcast carries no game type, so state 1 takes game type
                                // and progress from InitialData. With progress at least 100 and no
                                // obb names, game type "7" becomes status 1 and any other type
                                // status 5; a missing InitialData entry keeps the old values.
                                GaltenorAppInfo latestInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                                if (latestInfo != null) {
                                    relAppInfo.setGameType(latestInfo.getGameType());
                                    relAppInfo.setDownloadProgress(latestInfo.getDownloadProgress());
                                }
                                if (relAppInfo.getDownloadProgress() >= 100 ){
                                    if (TextUtils.isEmpty(relAppInfo.getMainObb()) && TextUtils.isEmpty(relAppInfo.getPatchObb())) {
                                        if("7".equals(relAppInfo.getGameType())) {
                                            relAppInfo.setDownloadStatus(1);
                                        } else {
                                            relAppInfo.setDownloadStatus(5);
                                        }
                                        refreshButtonText();
                                        LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                    }
                                }
                                break;
                            }
                            case 5:
                            case 8: {
                                // Same refresh as state 1; status 5 is set when progress reached
                                // 100 or the game type is "5". No redraw follows in this branch.
                                GaltenorAppInfo latestInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                                if (latestInfo != null) {
                                    relAppInfo.setGameType(latestInfo.getGameType());
                                    relAppInfo.setDownloadProgress(latestInfo.getDownloadProgress());
                                }
                                if (relAppInfo.getDownloadProgress() >= 100 || TextUtils.equals(relAppInfo.getGameType(), "5")) {
                                    relAppInfo.setDownloadStatus(5);
                                }
                                break;
                            }
                            case 19: {
                                refreshButtonText();
                                break;
                            }
                            case 11:
                                relAppInfo.setDownloadStatus(11);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            case 12:
                                relAppInfo.setDownloadStatus(12);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            case 13:
                                relAppInfo.setDownloadStatus(13);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        // Receiver registered on the context in onCreate for three actions: a package added or
        // removed, a user login and a download request for a game. Each branch works on appInfo2
        // or on the app stored by appSelectListener.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                Log.i("nbox_intent", "action:" + intent.getAction() + "    bundles:" + intent.getExtras());

                String action = intent.getAction();

                // The package-change branch needs appInfo2; without it the action falls through to
                // the other checks, which do not match it.
                if (appInfo2 != null && TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_PACKAGE_CHANGED)) {
                    Log.d("RankingDetailActivity", "onReceive: " + VersionManager.ACTION_PACKAGE_CHANGED);
                    String installingPackageName = intent.getStringExtra("installingPackageName");
                    String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                    // A broadcast naming neither an installed nor an uninstalled package is
                    // ignored.
                    if (TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPackageName)) {
                        Log.d("RankingDetailActivity", "onReceive: pkg is empty");
                        return;
                    }
                    // A non-empty uninstall name marks the event as an uninstall; only when it is
                    // empty is the installing name used, so a broadcast with both names counts as
                    // an uninstall.
                    boolean installing = StringUtils.isEmpty(uninstallPackageName);
                    String tempName = installing ? installingPackageName : uninstallPackageName;
                    if (appInfo2.getAppPackageName().equals(tempName)) {
                        if (installing) {
                            InitialData initialData = InitialData.getInstance(mContext);
                            // Install: status, path, game type and progress are copied from
                            // InitialData for the installed package; without an entry there,
                            // nothing changes and no redraw happens.
                            GaltenorAppInfo gameInfo = initialData.findAppInfo(-1, 0, installingPackageName);
                            Log.d("RankingDetailActivity", "onReceive: " + gameInfo);
                            if (gameInfo != null) {
                                appInfo2.setDownloadStatus(gameInfo.getDownloadStatus());
                                appInfo2.setPath(gameInfo.getPath());
                                appInfo2.setGameType(gameInfo.getGameType());
                                appInfo2.setDownloadProgress(gameInfo.getDownloadProgress());
                                // needObb defaults to true when the extra is absent. With no obb
                                // file names and import mode off, status 5 replaces whatever
                                // status InitialData held.
                                boolean needObb = intent.getBooleanExtra("needObb", true);
                                if (needObb && TextUtils.isEmpty(gameInfo.getMainObb()) && TextUtils.isEmpty(gameInfo.getPatchObb()) && !downloadable) {
                                    appInfo2.setDownloadStatus(5);
                                }
                                LogUtil.d("RankingDetailActivity", "5--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus());
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                            }
                        } else {
                            // Uninstall returns the page to a not-downloaded state: status 0,
                            // progress 0 and game type "7".
                            appInfo2.setDownloadProgress(0);
                            appInfo2.setDownloadStatus(0);
                            appInfo2.setGameType("7");
                            LogUtil.d("RankingDetailActivity", "6--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus());
                            refreshButtonText();
                            onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                        }
                    }

                } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_in")) {
                    // After login, gift packs are reloaded only when some are already shown, so
                    // their per-user state can change.
                    if (gamePackageName != null && giftPackAdapter != null && giftPackAdapter.getData() != null && giftPackAdapter.getData().size() > 0) {
                        ((RankingDetailPresenter) mPresenter).refreshGiftPack(gamePackageName);
                    }
                    // appInfo is the app stored by appSelectListener before it asked for login;
                    // the download preparation that waited for the login goes on with it.
                    if (appInfo != null) {
                        AppController.prepareDownload(mContext, appInfo, null, 0);
                    }
                } else if (TextUtils.equals(action, context.getPackageName() + ".action_download_game")) {
                    // The requested package is looked up in AppRepository; when the name is empty
                    // or not found, appInfo2 is used instead.
                    String dpkg = intent.getStringExtra("GamePkg");
                    GaltenorAppInfo ea = null;
                    if (!TextUtils.isEmpty(dpkg)) {
                        ea = AppRepository.getInstance(context).getAppByPackage(dpkg);
                    }
                    if (ea == null) {
                        ea = appInfo2;
                    }
                    String cpkg = ea != null ? ea.getAppPackageName() : "";
                    Log.d("RankingDetailActivity", "onReceive: dpkg " + dpkg + ", cpkg = " + cpkg + ", getDownloadStatus = " + (appInfo2 != null ? appInfo2.getDownloadStatus() : null) + ", ea.getDownloadStatus=" + (ea != null ? ea.getDownloadStatus() : null));

                    // Only a request naming the shown package goes on. With an empty GamePkg the
                    // fallback makes cpkg appInfo2's package while dpkg stays empty, so the
                    // equality fails and nothing happens.
                    if (appInfo2 != null && TextUtils.equals(dpkg, cpkg)) {
                        // Any status other than 0, 4 or 9 means the download is already running or
                        // finished, so the request is only logged.
                        if (ea.getDownloadStatus() != 0 && ea.getDownloadStatus() != 4 && ea.getDownloadStatus() != 9) {
                            Log.d("RankingDetailActivity", "onReceive: dpkg already ongoing" + dpkg + ", cpkg = " + cpkg + ", getDownloadStatus = " + appInfo2.getDownloadStatus());
                        } else {
                            boolean isNpc = ArchCompatManager.getInstance(context).isCompatSecondary();
                            // An architecture mismatch needs the assistant app: isCompatSecondary
                            // true with cpu 1, or false with cpu 2. When the assistant is missing,
                            // its install dialog opens instead of the download.
                            if ((isNpc && ea.cpu == 1 || !isNpc && ea.cpu == 2) && !GamePluginUtils.isAssistantInstalled(context)) {
                                DialogUtil.showInstallAssistantDialog(RankingDetailActivity.this, null);
                            } else {
                                // The toast appears only for a fresh start at status 0; statuses 4
                                // and 9 resume without it.
                                if (ea.getDownloadStatus() == 0) {
                                    ToastUtil.show(context, String.format(context.getString(R.string.app_downloading), appInfo2.getAppName()));
                                }

                                // The page description and placement are set on appInfo2 before
                                // the permission check, so the reports of the following download
                                // carry this origin.
                                PageDes pageDes = new PageDes();
                                pageDes.firstPage = "云游戏内";
                                pageDes.secondArea = "悬浮球";
                                appInfo2.fromPageAreaPlacement = "悬浮球下载icon";
                                appInfo2.exchangePageDes(pageDes, -1);
                                checkStoragePermission();
                            }
                        }
                    }
                }
            }
        };

        // Observer of the repository LiveData for the shown package, attached in onResume and
        // removed in onPause. A non-null value replaces appInfo2 but keeps the previous playable
        // flag and the server button status and label; a null value falls back to
        // updateLocalAppStatus.
        appInfoObserver = new Observer<GaltenorAppInfo>() {
            @Override
            public void onChanged(GaltenorAppInfo mDAppInfo) {
                Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                if (mDAppInfo != null) {
                    // Purchase state is read only for apps without a green button; when no
                    // AppBuyBean exists, isBuy stays as the repository delivered it.
                    boolean isGreenButton = GreenButtonChecker.isGreenButton(mContext, mDAppInfo.appPackageName);
                    if (!isGreenButton) {
                        AppBuyBean appBuyBean = AppRepository.getInstance(RankingDetailActivity.this.mContext).getAppBuy(mDAppInfo.getAppPackageName());
                        if (appBuyBean != null) {
                            appBuyBean.initData();
                            mDAppInfo.isBuy = appBuyBean.isBuy(RankingDetailActivity.this.mContext) ? 1 : 0;
                        }
                    }

                    // update playable
                    int playable = mDAppInfo.playable;
                    // playable is taken from the previous appInfo2 when there is one, so replacing
                    // the object does not undo a play request made on the page.
                    if (appInfo2 != null) {
                        playable = appInfo2.playable;
                    }

                    appInfo2 = mDAppInfo;
                    appInfo2.playable = playable;
                    appInfo2.buttonStatus=buttonStatus;
                    appInfo2.buttonText=buttonText;
                    // The new object receives the page description and the click-event data, so
                    // reports made from it match the loaded detail.
                    applyClickToInfo(appInfo2, buttonClickEvent);
                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    // A download that is already running at status 2 triggers the guide toast.
                    if (appInfo2.getDownloadStatus() == 2) {
                       if (GSUtil.isGuideEnabled(mContext)){
                           showDownloadGuide(mDAppInfo.getAppPackageName());
                       }
                    }
                } else {
                    Log.d("RankingDetailActivity", " 0 appInfo2" + appInfo2);
                    Log.d("RankingDetailActivity", String.format("no RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                    updateLocalAppStatus();
                }
            }
        };

        // Observer of the purchase LiveData, attached only when buying is enabled and the app has
        // no green button. A present bean sets isBuy to 1 or 0 from isBuy(), a null bean sets 0,
        // and each change redraws the buttons.
        buyObserver = new Observer<AppBuyBean>() {
            @Override
            public void onChanged(AppBuyBean appBuyBean) {
                Log.d("RankingDetailActivity", String.format("onChanged RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                if (appBuyBean != null) {
                    LogUtil.d("RankingDetailActivity", "onChanged  mDAppBuyBean:" + appBuyBean);
                    if (appInfo2 != null) {
                        appBuyBean.initData();
                        LogUtil.d("RankingDetailActivity", "onChanged 2  mDAppBuyBean:" + appBuyBean);
                        appInfo2.isBuy = (appBuyBean.isBuy(RankingDetailActivity.this.mContext) ? 1 : 0);
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                } else {
                    if (appInfo2 != null) {
                        appInfo2.isBuy = 0;
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                }
            }
        };

        // Stores the app it receives and starts login; the login broadcast handled by
        // downloadReceiver later calls AppController.prepareDownload with this stored app.
        appSelectListener = new ImageCallback() {
            @Override
            public void onCallback(GaltenorAppInfo appInfo) {
                RankingDetailActivity.this.appInfo = appInfo;
                LoginRequest request = new LoginRequest.Builder(RankingDetailActivity.this)
                        .build();
                RouterServices.accountRouter.invokeLogin(request);
            }
        };

        // Click handler for third-link mode. It reports the click, then, after DownloadManager's
        // pre-download check, either opens the third-link dialog or asks for storage with request
        // code 4 or 1, which onRequestPermissionsResult continues.
        downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                updateExposeBannerArea(appInfo2);
                // exchangeInfo copies the display result into the event right before it is
                // reported, so the event carries the label shown at tap time.
                buttonDisplayResult.exchangeInfo(buttonClickEvent);
                BiUploadHelper.getInstance().reportButtonClick(buttonClickEvent);

                Runnable aimRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(PermissionUtil.hasPermission(mContext, true)) {
                            showThirdLinkDialog();
                        } else {
                            final boolean forceRequest = PermissionUtil.shouldForceRequest(mContext, true);
                            Runnable aimRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    int requestCode;
                                    // On grant, 4 shows the restart dialog for the forced path and
                                    // 1 goes on through checkAntiAddictionAndDownload.
                                    if(forceRequest) {
                                        requestCode = 4;
                                    } else {
                                        requestCode = 1;
                                    }
                                    ActivityCompat.requestPermissions(RankingDetailActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                                }
                            };
                            PermissionUtil.requestPermission(mContext, aimRunnable2, forceRequest);
                        }
                    }
                };
                DownloadManager.getInstance().checkBeforeDownload(detailInfo.getAppInfo(), mContext, aimRunnable);
            }
        };

        // Opens the app through launchGame with operation 1 and reports the start with this page
        // as first page.
        openClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                updateExposeBannerArea(appInfo2);
                launchGame(mContext, 1, appInfo2);

                BiUploadHelper.getInstance().reportStart(mContext, mPageDes.firstPage, 1, appInfo2);
            }
        };

        // Share dialog callback, stored both in dialogCallback and in mShareCallback, which
        // onClick case 8 hands to every new ShareDialog. Each action value is a single bit from
        // the dialog and maps to one SocializeMedia target and one statistics code.
        dialogCallback = mShareCallback = new ShareDialog.Callback() {
            @Override
            public void onShare(int action, String description) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                // Stays 0 when the client for the chosen target is missing, so nothing is uploaded
                // for that tap. Example: action 4 with its client installed sets 2 and uploads
                // action 101 with code 2 and the description.
                int curAction = 0;
                switch (action) {
                    // The generic share sheet needs no installed client, so it always shares and
                    // reports code 6.
                    case 64: {
                        curAction = 6;
                        ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.MORESHARE, RankingDetailActivity.this);
                        break;
                    }
                    case 32: {
                        if (GSUtil.isInstalled(mContext, "com.sina.weibo")) {
                            curAction = 5;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.SINA, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResourceUtil2.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wb"));
                        }
                        break;
                    }
                    case 16: {
                        // Either of two client packages is accepted for this target and for the
                        // next one.
                        if (!GSUtil.isInstalled(mContext, "com.tencent.mobileqq") && !GSUtil.isInstalled(mContext, "com.tencent.tim")) {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResourceUtil2.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_qq"));
                        } else {
                            curAction = 4;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.QQ, RankingDetailActivity.this);
                        }
                        break;
                    }
                    case 8: {
                        if (!GSUtil.isInstalled(mContext, "com.tencent.mobileqq") && !GSUtil.isInstalled(mContext, "com.tencent.tim")) {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResourceUtil2.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_qq"));
                        } else {
                            curAction = 3;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.QZONE, RankingDetailActivity.this);
                        }
                        break;
                    }
                    case 4: {
                        if (GSUtil.isInstalled(mContext, "com.tencent.mm")) {
                            curAction = 2;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.WEIXIN, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResourceUtil2.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wechat"));
                        }
                        break;
                    }
                    case 2: {
                        if (GSUtil.isInstalled(mContext, "com.tencent.mm")) {
                            curAction = 1;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.WEIXIN_MONMENT, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResourceUtil2.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wechat"));
                        }
                        break;
                    }
                }
                if (curAction != 0) {
                    StatisticsGS.getInstance().uploadUserAction(mContext, 101, curAction, description);
                }
            }
        };

        // Routes taps on third-link items to onThirdLinkClick; showThirdLinkDialog wraps it to
        // attach upload info before it runs.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object tag, int position) {
                onThirdLinkClick(tag);
            }
        };

        // Pay listener: builds the goods bean from the app's package, name and icon, then opens
        // the pay-way popup for it.
        appGoodsListener = new BannerListener.GoodsPayListener() {
            @Override
            public void onPay(GaltenorAppInfo info) {
                AppGoodsBean appGoodsBean = new AppGoodsBean();
                appGoodsBean.pkg = info.getAppPackageName();
                appGoodsBean.appName = info.appName;
                appGoodsBean.icon = info.getAppIconPath();
                showPayDialog(appGoodsBean, info);
            }
        };

        lock = new Object();
        // 10000 ms ceiling, so any server measured faster than 10 seconds can become the best one.
        bestDelayTime = 10 * 1000.0f;
        bestPortServer = null;
        stateFlag = false;
        resultFlag = false;
        pendingIndex = -1;
    }
    private View commentView;
    private NiceVideoPlayer videoPlayer;

    private ImageView bannerImage;
    private ImageView bannerImage2;
    private Button actionButton;
    private TextView statusText;
    private TextView developerText;
    private TextView distributorView;
    private ImageView cornerIcon;
    private View contentView;
    private TextView gpScoreText;
    private DownloadProgressButton downloadButtonBackup;
    private TextView generalizeText;
    private ImageView backButton;
    private TextView appNameText;
    private LinearLayout infoLayout;
    private Button actionButton2;
    private LinearLayout bottomInfoLayout;

    private ImageView secondaryButton;
    private TextView nameView;
    private ImageView closeButton;
    private LinearLayout actionLayout;
    private FrameLayout headerContainer;
    private TextView linkText;
    private RelativeLayout oldLayout;
    private RecyclerView giftPackList;
    private RecyclerView linkRecycler;
    private TextView giftTitleText;
    private View emptyEntrancesView;
    private LinearLayout buttonLayout;
    private View linkDivider;
    private DownloadProgressButton downloadButton2;
    private LinearLayout detailLayout;
    private TextView detailText;
    private View detailDivider;
    private View playButton;

    private String extraParam;
    private TextView descView;
    private ViewGroup bindRankInfo;
    private TextView actionText;
    private TextView rankText;
    private TextView rankName;
    private TextView downloadCountText;
    private LinearLayout rankInfoLayout;
    private RecommendAppAdapter recommendAdapter;
    private RecyclerView gameListRecycler;

    private ViewGroup detailContainer;
    private ViewGroup bottomContainer;
    private LinearLayout entrancesContainer;
    private TextView apkStatusText;
    private View actionRootLayout;
    private View rankContainer;
    private Disposable loadDisposable, clickDisposable;

    /**
     * The presenter comes from createPresenter, which binds this activity as its view.
     */
    @Override
    public RankingDetailPresenter initPresenter() {
        return createPresenter();
    }

    /**
     * Registers both receivers, wires the ViewModel and starts the RxBus subscriptions. The
     * receivers and disposables created here are released in onDestroy, so a new registration
     * needs its removal added there.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initCurrentPageDes();

        // Filter for downloadReceiver on the context; the progress and state actions below go
        // through the local manager instead.
        IntentFilter filter = new IntentFilter();
        filter.addAction(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
        filter.addAction(mContext.getPackageName() + ".user_login_in");
        filter.addAction(mContext.getPackageName() + ".action_download_game");
        mContext.registerReceiver(downloadReceiver, filter);
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(mContext.getPackageName() + ".download.notify.progress");
        stateFilter.addAction(mContext.getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadStateReceiver, stateFilter);
        Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        viewModel = ViewModelProviders.of(this).get(RankingDetailViewModel.class);
        viewModel.setRepository(AppRepository.getInstance(this));
        // Recommend list updates reach recommendAdapter only once it exists; updates that arrive
        // earlier are dropped.
        viewModel.getAppList().observe(this, new Observer() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Object o) {
                updateAdapter((List<GaltenorAppInfo>) o);
            }

            public void updateAdapter(List<GaltenorAppInfo> listData) {
                if (recommendAdapter != null) recommendAdapter.updateAppList(listData);
            }
        });
        newAppStoreHelper = new BannerListener(mContext);
        observeSubscribeState();
        // Package add and remove events are followed only for pages opened from global search with
        // the sync switch on.
        if ("globalSearch".equals(sourceFrom) && GSUtil.isSearchInstallSyncEnabled(mContext)) {
            observePackageChanges();
        }
        BiUploadHelper.getInstance().init(mContext);
        observeSubscribeSuccess();
    }

    /**
     * Page name used as first page in every report this activity sends.
     */
    @Override
    public void initCurrentPageDes() {
        mPageDes = new PageDes();
        mPageDes.firstPage = "详情页";
    }

    private Disposable packageChangeDisposable;

    /**
     * Subscribes to package events on RxBus and handles each on the main thread. Only the shown
     * app is affected, and only while it is undownloaded and has no green button: an add turns
     * import mode on and a removal turns it off, each followed by updateDownloadButton.
     */
    private void observePackageChanges() {
        packageChangeDisposable = RxBus.getInstance().toObservable(SearchModels.AppItem.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePackageEvent((SearchModels.AppItem) o);
                    }

                    public void handlePackageEvent(final SearchModels.AppItem event) throws Exception {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeAppInfo nativeAppInfo = event.appInfo;
                                String pkgName = nativeAppInfo != null ? nativeAppInfo.getPkgName() : "";
                                // 只处理当前详情页对应且尚未下载的应用
                                if (appInfo2 != null && TextUtils.equals(appInfo2.appPackageName, pkgName) &&
                                        appInfo2.downloadStatus == 0 &&
                                        !GreenButtonChecker.isGreenButton(mContext, appInfo2.getAppPackageName())) {
                                    if ("added_package".equals(event.label)) {
                                        downloadable = true;
                                        updateDownloadButton();

                                    } else if ("removed_package".equals(event.label)) {
                                        downloadable = false;
                                        updateDownloadButton();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Non-sticky subscription: each SubscribeEvent copies its app's subscribeState onto appInfo2
     * and redraws the booking button. The event's package is not compared with appInfo2's, so any
     * event updates the shown app.
     */
    private void observeSubscribeState() {
        //注册事件，刷新预约按钮
        loadDisposable = RxBus.getInstance().toObservable(com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSubscribeState((com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent) o);
                    }

                    public void handleSubscribeState(com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent event) {
                        if (appInfo2 != null) {
                            int subscribeState = event.getAppInfo().subscribeState;
                            appInfo2.setSubscribeState(subscribeState);
                            refreshSubscribeButton();
                        }
                    }
                });
    }

    /**
     * Sticky subscription, so a success posted before this page subscribed is still delivered.
     * appInfo2 becomes subscribed, the success dialog opens and the sticky event is removed so it
     * is not replayed; while appInfo2 is null the sticky event stays for a later subscriber.
     */
    private void observeSubscribeSuccess() {
        //注册事件，刷新预约按钮
        clickDisposable = RxBus.getInstance().toObservableSticky(com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSubscribeSuccess((com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent) o);
                    }

                    public void handleSubscribeSuccess(com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent event) throws Exception {
                        if (appInfo2 != null) {
                            appInfo2.setSubscribeState(1);
                            refreshSubscribeButton();
                            SubscribeDialogHelper.showSubscribeSuccessDialog(mContext, appInfo2, true);
                            RxBus.getInstance().removeSticky(com.galtenor.kxqp.bitmap.ui.intercept.SubscribeInterceptor.SubscribeEvent.class);
                        }
                    }
                });
    }

    /**
     * Only for bookable apps, subscribe == 1. The label comes from RankingItem.getStateName with
     * the display result; state 1 draws text and border in the white resource, any other state in
     * the main color, and the label is mirrored to the buttons of the active download style.
     */
    private void refreshSubscribeButton() {
        if (appInfo2 != null && appInfo2.subscribe == 1) {
            int subscribeState = appInfo2.getSubscribeState();
            //刷新所有的预约
            String stateName = RankingItem.getStateName(mContext, appInfo2, buttonDisplayResult);
            downloadButton2.setCurrentText(stateName);
            downloadButton2.setTextColor(ResourceUtil2.getColor(mContext, subscribeState == 1 ? "white_view" : "new_main_color"));
            downloadButton2.setBackgroundBorderColor(ResourceUtil2.getColor(mContext, subscribeState == 1 ? "white_view" : "new_main_color"));
            if (AbTestConfig.isTopDownloadStyle(mContext)) {
                downloadButtonBackup.setCurrentText(stateName);
                downloadButton.setCurrentText(stateName);
            } else if (AbTestConfig.isBottomDownloadStyle(mContext)) {
                bottomDownloadButton.setCurrentText(stateName);
            }
        }
    }
    private String sourceFrom;
    private int loadState;

    @Override
    protected void initOther() {
        // Missing string extras stay null except sourceFrom, which falls back to "other"; missing
        // numbers and flags fall back to 0 and false.
        appName = getIntent().getStringExtra("key");
        gamePackageName = getIntent().getStringExtra("pkg");
        fromSource = getIntent().getStringExtra("from");
        sourceFrom = getIntent().getStringExtra("sourceFrom");
        categoryString = getIntent().getStringExtra("categoryString");
        if (TextUtils.isEmpty(sourceFrom)) sourceFrom = "other";
        position = getIntent().getIntExtra("position", 0);
        // Needs rankingId; while it is empty recordId keeps its default of 0.
        loadRecordId();
        if ("globalSearch".equals(sourceFrom)) {
            // The search word is kept only for global-search entries; it is later sent as keyword
            // and as the download click parameter.
            extraParam = getIntent().getStringExtra("search_word");
        }
        categoryId = getIntent().getIntExtra("sourceFrom_market", 0);
        dialogShowing = getIntent().getBooleanExtra("from_banner", false);
        loadState = getIntent().getIntExtra("max_show_times", 0);
        referrer = getIntent().getStringExtra("sence");
        channelId = getIntent().getStringExtra("sSence");
        actionTag = getIntent().getStringExtra("tencentPosition");
        extraParams = getIntent().getStringExtra("tencentGameId");
    }

    @Override
    protected void initId() {
        // One of two header layouts is inflated into fl_header_container. The rank and recommend
        // views are looked up only with the new header, so with the old one those fields stay
        // null.
        headerContainer = findId("fl_header_container");
        if (GSUtil.isNewRankingHeader(mContext)) {
            headerContainer.addView(ResourceUtil2.inflateView(mContext, "header_ranking_content_new"));
            rankText = findId("tv_rank");
            rankName = findId("tv_rank_name");
            downloadCountText = findId("tv_download_count");
            rankInfoLayout = findId("ll_rank_info");
            rankContainer = findId("rl_ranking");
            expandText = findId("tv_edit_content");

            recommendContainer = findId("ll_recommend_container");
            gameListRecycler = findId("recycler_game_list");
            linkDivider = findId("v_line_recommend_app");

        } else {
            headerContainer.addView(ResourceUtil2.inflateView(mContext, "header_ranking_content"));
        }
        // setGiftPacks uses it with either header, so it is looked up for both.
        emptyEntrancesView = findId("v_header_line");
        commentView = findId("ll_third_link_container");
        bottomBar = headerContainer.findViewById(R.id.ll_link_official_container);
        giftContainer = headerContainer.findViewById(R.id.ll_lol_question_container);
        giftTitleText = headerContainer.findViewById(R.id.lol_link_content);
        linkRecycler = findId("third_link_recycler");
        emptyView = findId("ll_gift_pack");
        giftPackList = findId("gift_pack_recycler");
        linkText = findId("link_title");
        infoLayout = findId("title_bar_top");
        contentView = findId("fe_group");
        cornerIcon = findId("iv_game");
        bannerImage = findId("iv_follow");
        iconView = findId("iv_game_icon");
        appNameText = findId("tv_app_name");
        distributorView = findId("tv_publisher");
        developerText = findId("tv_developer");
        gpScoreText = findId("tv_gp_score");
        statusText = findId("tv_xs_score");
        coordinatorLayout = findId("coordinatorLayout");
        appBarLayout = findId("appbar");
        generalizeText = findId("tv_generalize");
        videoPlayer = findId("videoPlayer");
        downloadButton2 = findId("pg_download");
        rootView = findId("fl_bottom_layout");
        progressButton = findId("progress_button");
        countText = findId("tv_download_status");
        backButton = findId("iv_back");
        nameText = findId("tv_name");
        bottomInfoLayout = findId("title_bar_top_with_behavior");
        // These ids are resolved inside the behavior title bar, so closeButton and nameView are
        // that bar's own views, separate from backButton and nameText found at the top level.
        closeButton = bottomInfoLayout.findViewById(mContext.getResources().getIdentifier("iv_back", "id", getPackageName()));
        nameView = bottomInfoLayout.findViewById(mContext.getResources().getIdentifier("tv_name", "id", getPackageName()));
        secondaryButton = bottomInfoLayout.findViewById(R.id.btn_share);
        secondaryButton.setVisibility(View.VISIBLE);
        // Tag values are the ids onClick(int) switches on: 7 follow, 8 share, 9 collection and 10
        // rank label.
        secondaryButton.setTag(8);
        actionButton2 = findIdAndSetTag("btn_follow", 7);
        //攻略
        strategyButton = headerContainer.findViewById(R.id.btn_strategy);
        actionButton = findIdAndSetTag("btn_download", 6);

        generalizeText.setVisibility(View.GONE);
        downloadButton2.setEnablePause(true);
        actionButton2.setSelected(true);
        secondaryButton.setSelected(true);

        bannerView = findIdAndSetTag("iv_share", 8);
        bannerImage2 = findIdAndSetTag("iv_like", 9);
        actionRootLayout = findId("ll_action_root");

        if (AbTestConfig.isRoundButtonStyle(mContext)) {
            downloadButton2.setButtonRadius(DensityUtil.dpToPx(mContext, 13f));
        }
        // Simple button mode swaps the progress button for the plain actionButton and shows its
        // bottom container.
        if (GSUtil.isSimpleDownloadButton(mContext)) {
            actionButton.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            downloadButton2.setVisibility(View.GONE);
            actionButton.setOnClickListener(this);
        }
        bindRankInfo = findId("layout_fix_subscribe");
        // Both fields hold the same layout_fix_subscribe view.
        subscribeLayout = findId("layout_fix_subscribe");
        actionText = findId("tv_fix_subscribe");
        //QQ群
        detailContainer = findId("layout_qq_group");
        bottomContainer = findId("layout_waiter");
        descView = findId("tv_join_waiter_group");
        titleText = findId("tv_qq_group_num");
        subtitleText = findId("tv_qq_group_operate");
        playButton = findId("ll_play");
        apkStatusText = findId("apk_status_tv");
        // Share-and-like variant: the share action moves from the title bar button to separate
        // share and like icons with their own click handling.
        if (GSUtil.isShareLikeEnabled(mContext)) {
            secondaryButton.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            bannerImage2.setVisibility(View.VISIBLE);
            bannerView.setOnClickListener(this);
            bannerImage2.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
            bannerImage2.setVisibility(View.GONE);
        }
        // setupVideoPlayer creates videoController, which setupListeners then uses, so these two
        // calls must keep this order.
        setupVideoPlayer();
        initViews();
        setupListeners();
        if (ThemeColors.isEnabled(mContext)) {
            infoLayout.setBackgroundColor(ThemeColors.mainColor);
            countText.setTextColor(ThemeColors.mainColor);
        }
        entrancesContainer = findViewById(R.id.entrances_layout_parent);
        detailText = findViewById(R.id.ranking);
        detailText.setTag(10);
        detailText.setOnClickListener(this);
        detailLayout = findViewById(R.id.layout_game_group);
        detailDivider = findViewById(R.id.iv_game_group);
        //顶部下载按钮
        if (AbTestConfig.isTopDownloadStyle(getContext())) {
            downloadButton2.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);

            downloadButton = bottomInfoLayout.findViewById(R.id.title_download);
            downloadButton.setButtonRadius(DensityUtil.dpToPx(mContext, 13f));
            downloadButton.setEnablePause(true);
            buttonLayout = headerContainer.findViewById(R.id.ll_mid_download);
            bottomLayout = headerContainer.findViewById(R.id.ll_download_state);

            downloadButtonBackup = headerContainer.findViewById(R.id.mid_download);
            oldLayout = headerContainer.findViewById(R.id.rl_old_layout);
            oldLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            downloadButtonBackup.setEnablePause(true);

        } else if (AbTestConfig.isBottomDownloadStyle(mContext)) {
            countText.setVisibility(View.GONE);
            downloadButton2.setVisibility(View.GONE);
            bottomLayout = headerContainer.findViewById(R.id.ll_download_state);
            actionLayout = findId("ll_bottom_download");
            bottomDownloadButton = findId("bottom_download");
            bottomDownloadButton.setEnablePause(true);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the download area when the server status allows downloads or the app is bookable,
     * pointing downloadButton2 at the button of the active style; otherwise hides every download
     * button. appInfo2 must be set before this runs.
     */
    private void updateDownloadButton() {
        if (DownloadManager.getInstance().isDownloadable(appInfo2.buttonStatus) || appInfo2.subscribe == 1) {
            if (AbTestConfig.isTopDownloadStyle(mContext)) {
                buttonLayout.setVisibility(View.VISIBLE);
                downloadButton2 = downloadButtonBackup;
                downloadButton2 = downloadButton;
            } else if (AbTestConfig.isBottomDownloadStyle(mContext)) {
                actionLayout.setVisibility(View.VISIBLE);
                downloadButton2 = bottomDownloadButton;
                bindActionButtons();
            } else {
                // The default style keeps the button found in initId and binds its listeners
                // directly.
                bindActionButtons();
            }
        } else {
            setButtonsVisibility(View.GONE);
        }
    }

    /**
     * Shows the title bar button only once the middle button has scrolled up under the bar. The
     * anchor is 74 dp; at density 3 that is 222 px, so a middle layout at y 150 with height 60
     * ends at 210, above the anchor, and the title button takes the middle button's visibility
     * with the title aligned left.
     */
    private void adjustTitleDownload() {
        int anchorY = DensityUtil.dpToPx(mContext, 74f);//锚点在标题栏下
        int[] location1 = new int[2];
        // Outside the top style the middle layout is never looked up, so nothing is done.
        if (buttonLayout == null) return;
        //当前不可见
        if (buttonLayout.getVisibility() != View.VISIBLE) return;
        buttonLayout.getLocationInWindow(location1);
        if (anchorY > location1[1] + buttonLayout.getHeight()) {
            //超过了锚点，需要显示
            int visibility = downloadButtonBackup.getVisibility();
            downloadButton.setVisibility(visibility);
            nameText.setGravity(Gravity.LEFT);
        } else {
            downloadButton.setVisibility(View.GONE);
            nameText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
    private RankingDetailIndicator imageIndicator;
    private RankingDetailIndicator rankingIndicator;
    private RankingPlayerController videoController;
    private View descriptionView;
    private ViewPager contentPager;
    private List<String> fragmentTitles;
    private FragmentStatePagerAdapter pagerAdapter;
    private RankingDetailFragment detailFragment;
    private ImageView primaryButton;
    private String rankingId;

    /**
     * Builds the tab pager. The detail fragment is always the first page; then a switch picks the
     * image indicator, the comment tab with the ranking indicator, or no indicator at all.
     */
    private void initViews() {
        imageIndicator = findId("image_indicator");
        rankingIndicator = findId("ranking_indicator");
        descriptionView = findId("indicator_line");
        contentPager = findId("view_pager");
        detailFragment = new RankingDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_type", appName);
        bundle.putString("gamePackageName", gamePackageName);
        detailFragment.setArguments(bundle);
        descriptionView.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        fragmentTitles = new ArrayList<>();
        fragments.add(detailFragment);
        fragmentTitles.add("详情");

        if (GSUtil.isImageIndicatorEnabled(mContext)) {
            setupImageIndicator();
        } else if (GSUtil.isCommentTabEnabled(mContext)) {
            setupCommentIndicator();
        } else {
            hideIndicators();
        }
        // A single tab needs no underline line.
        descriptionView.setVisibility(fragmentTitles.size() <= 1 ? View.GONE : View.VISIBLE);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragmentTitles.get(position);
            }

            // POSITION_NONE makes the pager rebuild its pages on every notifyDataSetChanged, which
            // refreshContentPager and removeFragment rely on after changing the lists.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        contentPager.setAdapter(pagerAdapter);
    }

    /**
     * Image indicator with a 55 dp by 3 dp bar and titles at size 14; page selection goes to
     * trackTabClick for statistics.
     */
    private void setupImageIndicator() {
        imageIndicator.setVisibility(View.VISIBLE);
        rankingIndicator.setVisibility(View.GONE);
        int indicatorWidth = DensityUtil.dip2px(mContext, 55);
        int indicatorHeight = DensityUtil.dip2px(mContext, 3);
        imageIndicator.setIndicatorWidth(indicatorWidth);
        imageIndicator.setIndicatorHeight(indicatorHeight);
        imageIndicator.setTitles(fragmentTitles.toArray(new String[]{}), 14);
        imageIndicator.setViewPager(contentPager, 0);
        imageIndicator.invalidate();
        imageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTabClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to three pages on each side of the current one alive, so swiping back does not
        // recreate them.
        contentPager.setOffscreenPageLimit(3);
    }

    /**
     * Adds the comment tab as the second page; the second-line texts start empty and
     * updateCommentCount fills in the count later.
     */
    private void setupCommentIndicator() {
        imageIndicator.setVisibility(View.GONE);
        rankingIndicator.setVisibility(View.VISIBLE);
        commentFragment = new CommentFragment();
        final Bundle commentArgs = new Bundle();
        commentArgs.putString("pkgName", gamePackageName);
        commentFragment.setArguments(commentArgs);
        fragments.add(commentFragment);
        fragmentTitles.add("评论");
        int indicatorWidth = DensityUtil.dip2px(mContext, 55);
        int indicatorHeight = DensityUtil.dip2px(mContext, 3);
        rankingIndicator.setIndicatorWidth(indicatorWidth);
        rankingIndicator.setIndicatorHeight(indicatorHeight);
        rankingIndicator.setTitles(fragmentTitles.toArray(new String[]{}), new String[fragmentTitles.size()], 16f, 12f);
        rankingIndicator.setViewPager(contentPager, 0);
        rankingIndicator.invalidate();
        rankingIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                trackTabClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        contentPager.setOffscreenPageLimit(2);
    }

    /**
     * Reports clicks on the comment and strategy tabs; the detail tab and positions past the end
     * report nothing.
     */
    private void trackTabClick(int position) {
        if (position > fragments.size() - 1) return;
        Fragment fragment = fragments.get(position);
        if (fragment instanceof CommentFragment) {
            StatisticsManager2.getInstance().reportEvent(mContext, 60000, 1, "点击评论");
        } else if (fragment instanceof StrategyFragment) {
            StatisticsManager2.getInstance().reportEvent(mContext, 60000, 2, "点击攻略");
        }
    }

    /**
     * Without tabs the header gets scroll flag 1, AppBarLayout's plain SCROLL_FLAG_SCROLL, which
     * replaces any other flags set by the layout.
     */
    private void hideIndicators() {
        rankingIndicator.setVisibility(View.GONE);
        imageIndicator.setVisibility(View.GONE);
        ViewGroup header = (ViewGroup) findViewByName("ll_header");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) header.getLayoutParams();
        params.setScrollFlags(1);
    }

    /**
     * Sizes the player to the screen width at a 640:360 ratio: a 1080 px wide screen gives 1080 *
     * 360 / 640 = 607 px after truncation. The same params object goes to the cover image so it
     * covers the player exactly.
     */
    private void setupVideoPlayer() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = (int) (width * 360f / 640f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.height = height;
        params.width = width;
        cornerIcon.setLayoutParams(params);
        videoPlayer.setLayoutParams(params);
        videoPlayer.setPlayerType(222);
        videoController = new RankingPlayerController(this);
        videoPlayer.setController(videoController);
    }

    /**
     * Ties the app bar, the header buttons and the booking text to their actions. The offset
     * listener tells the controller when the header has scrolled 160 dp or more and records the
     * offset for loadImages.
     */
    private void setupListeners() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= DensityUtil.dip2px(mContext, 160)) {
                    videoController.onScrolledOutOfView();
                }
                appBarScrollY = Math.abs(verticalOffset);
                if (AbTestConfig.isTopDownloadStyle(mContext)) {
                    adjustTitleDownload();
                }
            }
        });
        actionButton2.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        videoController.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ToastUtil.showToast(mContext, "分享");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });
        // The fix-booking text asks for confirmation first; only confirming subscribes through the
        // presenter, cancelling does nothing.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Runnable cancelListener = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                Runnable confirmListener = new Runnable() {
                    @Override
                    public void run() {
                        ((RankingDetailPresenter) mPresenter).subscribe(detailInfo.getPkgname());
                    }
                };
                DialogHelper.showConfirmDialog(mContext, cancelListener, confirmListener);
            }
        });
    }

    private void loadRecordId() {
        if (TextUtils.isEmpty(rankingId)) {
            return;
        }
        recordId = StatisticsManager2.getInstance().getRecordId(rankingId);
    }

    /**
     * Shows a hint toast above the download button while the page is in front. It is limited to
     * five showings in all and one per package, both counted in the "global_config" store after
     * each showing.
     */
    private void showDownloadGuide(String pkg) {
        if (!isExpanded) {
            return;
        }
        int displayTimes = SharedPrefsHelper.getInstance(mContext, "global_config").getInt("sp_key_download_guide_tip_display", 0);
        boolean hasDisplay = SharedPrefsHelper.getInstance(mContext, "global_config").getBoolean("sp_key_download_guide_tip_display" + pkg, false);
        if (displayTimes >= 5 || hasDisplay) {
            return;
        }
        Toast toast = new Toast(mContext);
        TextView tv = new TextView(mContext);
        tv.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5),
                DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
        tv.setAlpha(0.7f);
        tv.setBackgroundResource(ResourceUtil2.getDrawableId(mContext, "bg_crape"));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(ResourceUtil2.getString(mContext, "download_guide_msg"));
        toast.setView(tv);
        int[] location = new int[2];
        downloadButton2.getLocationOnScreen(location);
        // Top-gravity toast at the button's x, 2.5 button heights above its top: a button at y
        // 1800 with height 100 puts the toast at y 1550.
        toast.setGravity(Gravity.TOP, location[0], (int) (location[1] - downloadButton2.getHeight() * 2.5f));
        toast.show();
        SharedPrefsHelper.getInstance(mContext, "global_config").putInt("sp_key_download_guide_tip_display", displayTimes + 1);
        SharedPrefsHelper.getInstance(mContext, "global_config").putBoolean("sp_key_download_guide_tip_display" + pkg, true);
    }

    /**
     * The presenter receives the application context and this activity as its view.
     */
    public RankingDetailPresenter createPresenter() {
        return new RankingDetailPresenter(mContext.getApplicationContext(), this);
    }

    /**
     * Starts loading once the presenter exists. Without a package name nothing is requested; the
     * extra data and related data loads each depend on their own switch.
     */
    @Override
    protected void initAfterPresenter() {
        if (TextUtils.equals("ranking_list", fromSource)) {
            isLaunchPrompted = true;
        }
        if (TextUtils.isEmpty(gamePackageName)) {
            return;
        }
        ((RankingDetailPresenter) mPresenter).loadDetail(gamePackageName);
        if (GSUtil.isExtraDataEnabled(mContext)) {
            ((RankingDetailPresenter) mPresenter).loadExtraData(gamePackageName);
        }
        if (AbTestConfig.isRelatedDataEnabled()) {
            ((RankingDetailPresenter) mPresenter).loadRelatedData(gamePackageName);
        }
    }

    /**
     * Handles a null app info from the repository: an apk installed locally from the market is
     * shown at status 0 with progress 0 and game type "7", keeping the server button status and
     * label.
     */
    private void updateLocalAppStatus() {
        Log.d("RankingDetailActivity", " appInfo2" + appInfo2);
        if (appInfo2 != null && appInfo2.haveApkInstalled() && appInfo2.market_install_local == 1) {
            Log.d("RankingDetailActivity", " 1 appInfo2" + appInfo2);
            //如果安装完毕，更新详情页已安装按钮状态
            appInfo2.setGameType("7");
            appInfo2.setDownloadProgress(0);
            //要把进度隐藏
            appInfo2.setDownloadStatus(0);
            appInfo2.setFree(autoRefresh);
            appInfo2.buttonStatus = buttonStatus;
            appInfo2.buttonText = buttonText;
            applyClickToInfo(appInfo2, buttonClickEvent);
            onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
        }
    }


    /**
     * Attaches the app info and purchase observers for the current package and sends the entry
     * statistics. onPause removes the same observers, so repository updates arrive only while the
     * page is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        isExpanded = true;
        Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onResume:thread(%s)", Thread.currentThread
                ().getName()));
        if (!TextUtils.isEmpty(gamePackageName)) {
            viewModel.getAppInfo(gamePackageName).observe(this, appInfoObserver);
        }
        if (GSUtil.isBuyEnabled(mContext) && !TextUtils.isEmpty(gamePackageName) && !GreenButtonChecker.isGreenButton(mContext, gamePackageName)) {
            viewModel.getAppBuyInfo(gamePackageName).observe(this, buyObserver);
        }
        if (!TextUtils.isEmpty(rankingId) && !TextUtils.isEmpty(gamePackageName)) {
            // Without a category the plain entrance is reported; with one, {"typeId": category}
            // goes with an event whose text depends on whether the page came from the ranking
            // list.
            if (TextUtils.isEmpty(categoryString)) {
                StatisticsManager2.getInstance().reportEntrance(mContext, rankingId, gamePackageName);
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("typeId", categoryString);
                    if (!TextUtils.isEmpty(fromSource) && "ranking_list".equals(fromSource)) {
                        StatisticsManager2.getInstance().reportEvent(mContext, 3000, "进入更多列表中一款游戏的详情", json.toString());
                    } else {
                        StatisticsManager2.getInstance().reportEvent(mContext, 3000, 1, "进入商店页中一款游戏的详情", json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // For a locally installed market apk without a green button, the pending market-app upload
        // is resumed.
        if (appInfo2 != null && appInfo2.haveApkInstalled() && appInfo2.market_install_local == 1
                && !GreenButtonChecker.isGreenButton(mContext, gamePackageName)) {
            LogUtil.i("RankingDetailActivity",
                    "rankdetail uploadMarketAppAndRemoveMarketNoshort pkg:" + appInfo2.getAppPackageName());
            GSUtil.resumeUploadMarketApp(mContext.getApplicationContext());
        }
        //从添加好友小程序返回
        if (SharedPrefsHelper.getInstance(mContext, "sp_config").getBoolean("sp_key_is_back_from_add_friends_mini_program", false)) {
            SubscribeDialogHelper.showProcessingDialog(mContext);
        }
    }

    /**
     * Mirrors onResume: the same observer instances are removed under the same conditions, and the
     * guide toast is switched off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(gamePackageName)) {
            viewModel.getAppInfo(gamePackageName).removeObserver(appInfoObserver);
        }
        if (GSUtil.isBuyEnabled(mContext) && !TextUtils.isEmpty(gamePackageName) && !GreenButtonChecker.isGreenButton(mContext, gamePackageName)) {
            viewModel.getAppBuyInfo(gamePackageName).removeObserver(buyObserver);
        }
        isExpanded = false;
    }

    /**
     * Copies the page description and the click event's update time, game id and version into the
     * app info. A version that is not an integer, such as "" or "1.2", leaves serverVc unchanged
     * because the parse error is swallowed; "12" sets 12.
     */
    private void applyClickToInfo(GaltenorAppInfo info, BiEventAppButtonClick click) {
        info.exchangePageDes(mPageDes, -1);
        if (click != null) {
            info.appUpdateTime = click.game_update_time;
            info.datafinder_game_id = click.get__itemsFirst("game");
            try {
                info.serverVc = Integer.valueOf(click.game_version);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the event from the loaded detail; the version number becomes text, so version 0 is
     * sent as "0". Nothing happens when either argument is null.
     */
    private void fillClickEvent(RankingDetailInfo detail, BiEventAppButtonClick click) {
        if (click != null && detail != null) {
            click.game_update_time = detail.appUpdateTime;
            click.set__items("game", detail.getPkgname());
            click.game_version = detail.apk_update_version + "";
        }
    }

    /**
     * 把event中的数据填充到ExcellianceAppInfo中
     */
    private void updateClickEvent(GaltenorAppInfo info, BiEventAppButtonClick event, RankingDetailInfo detail) {
        fillClickEvent(detail, event);
        applyClickToInfo(info, event);
        String expose_banner_area = buttonClickEvent.expose_banner_area;
        buttonClickEvent = BiUploadHelper.buildButtonClick(info, info.fromPageAreaPosition, info.fromPage, expose_banner_area);
    }

    /** The click event a button report carries, made from the app and the loaded detail. */
    private void prepareButtonClickEvent(GaltenorAppInfo info) {
        updateClickEvent(info, buttonClickEvent, detailInfo);
    }

    /** A controlled channel hides the download buttons; a green-button game keeps its button. */
    private void applyChannelControl() {
        if (appInfo2 == null || !GreenButtonChecker.isGreenButton(mContext, appInfo2.getAppPackageName())) {
            setButtonsVisibility(View.GONE);
        }
    }

    /**
     * The banner area starts as the app's source area and is then replaced by the button the user
     * could see: in the top style the title bar button when visible, else the middle one; in the
     * bottom style the bottom bar when shown.
     */
    public void updateExposeBannerArea(GaltenorAppInfo info) {
        buttonClickEvent.expose_banner_area = info.fromPageArea;
        if (AbTestConfig.isTopDownloadStyle(mContext)) {
            if (downloadButton.getVisibility() == View.VISIBLE) {
                buttonClickEvent.expose_banner_area = "游戏详情页_顶部（非运营位）";
            } else {
                buttonClickEvent.expose_banner_area = "游戏详情页_中部（非运营位）";
            }
        } else if (AbTestConfig.isBottomDownloadStyle(mContext) && actionLayout.getVisibility() == View.VISIBLE) {
            buttonClickEvent.expose_banner_area = "详情页底部";
        }
    }
    private ViewGroup contentContainer;
    private ViewGroup footerContainer;
    private String appId;
    GaltenorAppInfo selectedAppInfo;
    private ViewGroup header;

    /**
     * Applies a loaded detail to the page. The first load adopts the detail's app info as
     * appInfo2; later loads keep the current appInfo2 and copy the server fields into it. Then it
     * updates the click event, buttons, icon, gift packs, channel control, page-open report,
     * header texts and media area, and finally asks for comments and recommendations.
     */
    private void handleLoadData(RankingDetailInfo rankingDetailInfo) {
        if (rankingDetailInfo == null) {
            return;
        }
        LogUtil.i("RankingDetailActivity", "handleLoadData isLy:" + rankingDetailInfo.isOpLy);
        detailInfo = rankingDetailInfo;
        if (appInfo2 == null) {
            currentAppInfo = (GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) rankingDetailInfo.getAppInfo());
            appInfo2 = rankingDetailInfo.getAppInfo();
            LogUtil.i("RankingDetailActivity", "handleLoadData appinfo isLy:" + appInfo2.isLy);
        }
        if (detailInfo.getAppInfo() != null) {
            appInfo2.setFree(detailInfo.getAppInfo().free);
            appInfo2.apkFrom = detailInfo.getAppInfo().apkFrom;
            appInfo2.isWhite = detailInfo.getAppInfo().isWhite;
            appInfo2.isLy = detailInfo.isOpLy;
            appInfo2.downloadButtonVisible = detailInfo.getAppInfo().downloadButtonVisible;
            // autoRefresh keeps the free flag for updateLocalAppStatus.
            autoRefresh = rankingDetailInfo.getAppInfo().free;
            appInfo2.buttonStatus = detailInfo.buttonStatus;
            appInfo2.buttonText = detailInfo.buttonText;
            appInfo2.webUrl = detailInfo.webUrl;
            appInfo2.noDLAntiAddiction = detailInfo.noDLAntiAddiction;
            appInfo2.qrcode = detailInfo.qrcode;
            appInfo2.position = position;
            appInfo2.buttonStatus = detailInfo.buttonStatus;
            appInfo2.buttonText = detailInfo.buttonText;
            buttonStatus = detailInfo.buttonStatus;
            buttonText = detailInfo.buttonText;
        }

        // Must follow the field copies above so the event carries the new button status and
        // version.
        updateClickEvent(appInfo2, buttonClickEvent, detailInfo);

        if (!GreenButtonChecker.isGreenButton(mContext, appInfo2.getAppPackageName())) {
            // Import mode for global search: the app counts as importable when the add-game list
            // contains its package.
            if (GSUtil.isGlobalSearchAddEnabled(mContext) && appInfo2.downloadStatus == 0 && "globalSearch".equals(entrySource)) {
                for (AddGameBean addGameBean : AddGameUtil.loadAddGameList(mContext)) {
                    if (addGameBean.packageName.equals(appInfo2.appPackageName)) {
                        downloadable = true;
                        break;
                    }
                }
            }
        }
        // Called again further down after hasImported is recomputed, so the final button binding
        // sees the import state.
        updateDownloadButton();
        // hasImported is cleared here and set again only when no channel control applies.
        hasImported = false;
        if (mContext != null) {
            // The icon is center-cropped with 12-unit rounded corners; the default icon serves as
            // placeholder and as error image.
            Glide.with(mContext.getApplicationContext()).load(rankingDetailInfo.getIcon()).transform(
                    new CenterCrop()
                    , new RoundedCornerTransform(mContext, 12)
            ).error(ResourceUtil2.getDrawableId(mContext, "icon_default")).placeholder(ResourceUtil2.getDrawableId(mContext, "icon_default")).into(iconView);
        }

        setGiftPacks(rankingDetailInfo.mGiftPackBeanList);
        // Channel control hides the download buttons unless the app has a green button, whatever
        // the third-link state; the third-link case itself only logs.
        if (!DownloadManager.getInstance().isThirdLinkStatus(rankingDetailInfo.buttonStatus) || rankingDetailInfo.thirdLink == null || rankingDetailInfo.thirdLink.size() <= 0 || VivoChannelHelper.isControl2(mContext)) {
            if (VivoChannelHelper.isControl2(mContext)) {
                applyChannelControl();
            }
        } else {
            LogUtil.d("RankingDetailActivity", String.format("VIVOChannelControlHelper/isControl:thirdLink", Thread.currentThread().getName()));
        }
        // The page-open report reads detailInfo, so it has to follow the assignment at the top of
        // this method.
        reportPageOpen(detailInfo);
        if (!VivoChannelHelper.isControl2(mContext)) {
            hasImported = RankingItem.getImportStatus(mContext, appInfo2);
        }
        // The strategy button needs the feature switch and an online strategy on the server; its
        // tap opens the strategy page with the detail's strategy data.
        if (GSUtil.isStrategyEnabled(mContext) && detailInfo.hasOnlineStrategy == 1) {
            strategyButton.setVisibility(View.VISIBLE);
            strategyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    StrategyInfo info = new StrategyInfo();
                    info.apkIcon = appInfo2.getAppIconPath();
                    info.name = appInfo2.appName;
                    info.newsLink = detailInfo.newsLink;
                    info.star = appInfo2.getStar();
                    info.title = detailInfo.getDesc();
                    info.video = detailInfo.strategyVideo;
                    info.videoSize = detailInfo.getStrategyVideosize();
                    info.titlePic = detailInfo.strategyTitlePic;
                    info.pkgName = appInfo2.getAppPackageName();
                    StrategyDetailActivity.start(mContext, info, 2);
                }
            });
        } else {
            strategyButton.setVisibility(View.GONE);
        }
        setUpRankLabel();
        setUpQqGroup();
        setUpAgentRechargeEntrances();
        setUpWxMiniGroup();
        setOfficialDownloadClick();
        {
            if (GSUtil.isNewDetailUi(mContext)) {
                // In the new UI the description gets links; a description containing the fixed
                // marker text also gets exposure tracking on its view.
                TextViewUtils.setTextWithLinks(expandText, detailInfo.getDesc(), mContext, detailInfo, true);
                if (!TextUtils.isEmpty(detailInfo.getDesc()) && detailInfo.getDesc().contains("小编推荐")) {
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().trackExposure(expandText, true, exposure, mViewTrackerRxBus, mCompositeDisposable, detailInfo.getAppInfo(), 0, "文章");
                    expandText.manualAttachTrackHandler();
                }
            }
            nameText.setText(rankingDetailInfo.getName());
            nameView.setText(rankingDetailInfo.getName());
            appNameText.setText(rankingDetailInfo.getName());

            Log.d("RankingDetailActivity", "handleLoadData: appInfo2.downloadButtonVisible:" + appInfo2.downloadButtonVisible +
                    ",hasThirdLink:" + hasThirdLink +
                    ",hasImported:" + hasImported + ",status:" + appInfo2.downloadStatus
            );
            updateDownloadButton();

            distributorView.setText(ResourceUtil2.getString(mContext, "ranking_detail_distributors_name_tv") + rankingDetailInfo.getPublisher());
            developerText.setText(ResourceUtil2.getString(mContext, "ranking_detail_developers_name_tv") + rankingDetailInfo.getDeveloper());
            // The new UI shows the score out of five: a GP score of 4.5 reads "4.5/5.0".
            if (GSUtil.isNewDetailUi(mContext)) {
                gpScoreText.setText(rankingDetailInfo.getGp_score() + "/" + 5.0);
            } else {
                gpScoreText.setText("GP:" + rankingDetailInfo.getGp_score());
                statusText.setText("XS:" + rankingDetailInfo.getXs_score());
            }
            // Ten-point scale: the XS score is used when above 0, else the GP score, and the
            // result is doubled. XS 0 and GP 4.3 give 8.6.
            if (GSUtil.isTenPointScore(mContext)) {
                float score = rankingDetailInfo.getXs_score() > 0 ? rankingDetailInfo.getXs_score() : rankingDetailInfo.getGp_score();
                score = 2 * score;
                if (GSUtil.isNewDetailUi(mContext)) {
                    ((TextView) findId("tv_gp_label")).setText("评分");
                    gpScoreText.setText(String.valueOf(score));
                } else {
                    gpScoreText.setText("评分:" + score);
                }
            }
            // Fragments of this package receive the loaded detail through this local broadcast.
            Intent intent = new Intent(mContext.getPackageName() + ".action_ranking_detail_refresh_ranking_info");
            intent.putExtra("appInfo", rankingDetailInfo);
            intent.putExtra("gamePackageName", gamePackageName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        if (!StringUtils.isEmpty(rankingDetailInfo.getId())) {
            appId = rankingDetailInfo.getId();
            Log.d("RankingDetailActivity", "appid = " + appId);
        }
        // Without an app id the plain download button is hidden, and the follow action in onClick
        // is skipped.
        if (TextUtils.isEmpty(appId)) {
            actionButton.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(rankingDetailInfo.getVideoUrl())) {
            videoController.setVideoSource(rankingDetailInfo.getVideoUrl());
        }

        // Media area: on Wi-Fi a video autoplays muted under its cover; on other networks the
        // cover is shown without autoplay; without a video the title picture or first screenshot
        // is used, or the compact info bar when no picture fits.
        String imageSize = rankingDetailInfo.getImageSize();
        videoPlayer.setVisibility(StringUtils.isEmpty(rankingDetailInfo.getVideoUrl()) ? View.INVISIBLE : View.VISIBLE);
        if (NetworkStateUtils.isWifi(mContext) && !StringUtils.isEmpty(rankingDetailInfo.getVideoUrl())) {
            hasVideoLayout = true;
            infoLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(rankingDetailInfo.getTitlepic())) {
                if (mContext != null) {
                    Glide.with(mContext.getApplicationContext()).load(rankingDetailInfo.getTitlepic()).placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp"))
                            .error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                }
                videoController.startPlay();
                videoPlayer.setVolume(0);
            } else if (!StringUtils.isEmpty(rankingDetailInfo.getImglist())) {
                if (!StringUtils.isEmpty(imageSize)) {
                    List<ImageItem> entries = parseEntries(imageSize.split(","));
                    // Sizes arrive as "width*height" entries; only a portrait first screenshot,
                    // width below height, is used as the cover.
                    if (entries != null && entries.size() > 0 && entries.get(0) != null) {
                        ImageItem imageSize1 = entries.get(0);
                        if (imageSize1.getWidth() < imageSize1.getHeight()) {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            if (mContext != null) {
                                Glide.with(mContext.getApplicationContext()).load(split[0])
                                        .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                            }
                        }
                    }
                    videoController.startPlay();
                    videoPlayer.setVolume(0);
                } else {
                    String[] split = rankingDetailInfo.getImglist().split(",");
                    tabTitles = split;
                    if (split.length > 0) {
                        loadImages(tabTitles);
                    }
                }
            }
        } else if (NetworkStateUtils.isNetworkConnected(mContext) && !StringUtils.isEmpty(rankingDetailInfo.getVideoUrl())) {
            hasVideoLayout = true;
            infoLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(rankingDetailInfo.getTitlepic())) {
                if (mContext != null) {
                    Glide.with(mContext.getApplicationContext()).load(rankingDetailInfo.getTitlepic())
                            .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                }
            } else if (!StringUtils.isEmpty(rankingDetailInfo.getImglist())) {
                if (!StringUtils.isEmpty(imageSize)) {
                    List<ImageItem> entries = parseEntries(imageSize.split(","));
                    if (entries != null && entries.size() > 0 && entries.get(0) != null) {
                        ImageItem imageSize1 = entries.get(0);
                        if (imageSize1.getWidth() < imageSize1.getHeight()) {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            if (mContext != null) {
                                Glide.with(mContext.getApplicationContext()).load(split[0])
                                        .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                            }
                        }
                    }

                } else {
                    String[] split = rankingDetailInfo.getImglist().split(",");
                    tabTitles = split;
                    if (split.length > 0) {
                        loadImages(tabTitles);
                    }
                }
            }
        } else {
            if (StringUtils.isEmpty(rankingDetailInfo.getVideoUrl())) {
                if (!StringUtils.isEmpty(rankingDetailInfo.getTitlepic())) {
                    infoLayout.setVisibility(View.GONE);
                    if (mContext != null) {
                        Glide.with(mContext.getApplicationContext()).load(rankingDetailInfo.getTitlepic())
                                .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                    }
                } else if (!StringUtils.isEmpty(rankingDetailInfo.getImglist())) {
                    if (!StringUtils.isEmpty(imageSize)) {
                        List<ImageItem> entries = parseEntries(imageSize.split(","));
                        if (entries != null && entries.size() > 0 && entries.get(0) != null) {
                            ImageItem imageSize1 = entries.get(0);
                            if (imageSize1.getWidth() < imageSize1.getHeight()) {
                                infoLayout.setVisibility(View.GONE);
                                String[] split = rankingDetailInfo.getImglist().split(",");
                                if (mContext != null) {
                                    Glide.with(mContext.getApplicationContext()).load(split[0])
                                            .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp")).into(cornerIcon);
                                }

                            } else {
                                // A landscape first screenshot is not used as cover; the page
                                // falls back to the compact info bar.
                                contentView.setVisibility(View.GONE);
                                bottomInfoLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            tabTitles = split;
                            if (split != null && split.length > 0) {
                                loadImages(tabTitles);
                            } else {
                                infoLayout.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.GONE);
                                bottomInfoLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String[] split = rankingDetailInfo.getImglist().split(",");
                        tabTitles = split;
                        if (split != null && split.length > 0) {
                            loadImages(tabTitles);
                        } else {
                            infoLayout.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    bottomInfoLayout.setVisibility(View.GONE);
                }
            }
        }
        ((RankingDetailPresenter) mPresenter).loadCommentInfo(rankingDetailInfo.getPkgname());
        ((RankingDetailPresenter) mPresenter).loadRecommendInfo();

        // The comment tab, when it exists, receives the same detail.
        if (commentFragment != null) {
            commentFragment.setAppInfo(rankingDetailInfo);
        }

        // Returning from the subscription flow marks the entrance as 3 and loads the app through
        // ImageLoader with appSelectListener, which stores the app it receives and starts login.
        if ("back_from_gp_subscribe".equals(fromSource) && appInfo2 != null) {
            appInfo2.entrance_from = 3;
            imageLoader = new ImageLoader(mContext);
            imageLoader.load(appInfo2, appSelectListener);
        }
    }

    /**
     * The style-specific buttons are assigned only in their own style, hence the null checks.
     */
    private void setButtonsVisibility(int visibility) {
        if (downloadButton2 != null) {
            downloadButton2.setVisibility(visibility);
        }
        if (downloadButtonBackup != null) {
            downloadButtonBackup.setVisibility(visibility);
        }
        if (downloadButton != null) {
            downloadButton.setVisibility(visibility);
        }
    }
    private View iconViewBg;
    private String[] tagArray;
    private ViewGroup container;

    private ArrayList<GaltenorAppInfo> appInfoList;

    /**
     * Binds every download-related control. By default each tap goes through
     * checkStoragePermission; later blocks replace listeners for third-link mode, imported apps
     * and import mode, so the last listener set wins and the order of these blocks matters.
     */
    private void bindActionButtons() {
        // The detail's label, not the field of the same name, is used for every button text below.
        final String buttonText = detailInfo.buttonText;
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                checkStoragePermission();
            }
        });
        actionButton.setOnClickListener(


new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        checkStoragePermission();
                    }
                }
        );
        downloadButton2.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void clickDownload() {
                checkStoragePermission();

            }

            @Override
            public void clickPause() {
                checkStoragePermission();

            }

            @Override
            public void clickResume() {
                checkStoragePermission();

            }

            @Override
            public void clickFinish() {
                checkStoragePermission();

            }
        });

        // Cloud play: flags the request, shows loading, marks the app playable and calls
        // getBestServer, which starts play at once when a server is already known and otherwise
        // after measuring.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                flagR = true;
                playRequested = true;
                RankingDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext.getResources().getString(R.string.loading2));
                    }
                });
                appInfo2.playable = 1;
                com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportLaunch(mContext, mPageDes.firstPage, 1, appInfo2);
                getBestServer(appInfo2.appPackageName);
            }
        });
        // Simple mode: when downloadButtonVisible is 1 or channel control applies, the bottom area
        // is made invisible and the plain button stays visible only for third-link apps or
        // green-button apps.
        if (GSUtil.isSimpleButtonMode(mContext)) {
            if (appInfo2.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(mContext)) {
                rootView.setVisibility(View.INVISIBLE);
                if (hasThirdLink) {
                    actionButton.setVisibility(View.VISIBLE);
                    if (!hasImported) {
                        buttonDisplayResult.appButtonTextFunction.function = "\u6765\u81ea\u7b2c\u4e09\u65b9\u94fe\u63a5\u4e0b\u8f7d";
                        buttonDisplayResult.text = buttonText;
                        actionButton.setOnClickListener(downloadClickListener);
                    }
                }else if (!GreenButtonChecker.isGreenButton(mContext, appInfo2.appPackageName)) {
                    actionButton.setVisibility(View.INVISIBLE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                buttonDisplayResult.appButtonTextFunction.function = "\u76f4\u63a5\u4e0b\u8f7d";
                buttonDisplayResult.text = buttonText;
                actionButton.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            // Progress mode: a custom status or channel control shows the progress button; a
            // third-link status swaps its download callbacks for downloadClickListener while the
            // app is neither imported nor downloading.
            if (DownloadManager.getInstance().needsCustomButton(appInfo2.buttonStatus) || VivoChannelHelper.isControl2(mContext)) {
                if (DownloadManager.getInstance().isThirdLinkStatus(appInfo2.buttonStatus)) {
                    if (!hasImported && appInfo2.downloadStatus == 0) {
                        buttonDisplayResult.appButtonTextFunction.function = "\u6765\u81ea\u7b2c\u4e09\u65b9\u94fe\u63a5\u4e0b\u8f7d";
                        buttonDisplayResult.text = buttonText;
                        downloadButton2.setOnDownLoadClickListener(null);
                        downloadButton2.setOnClickListener(downloadClickListener);
                        downloadButton2.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttonDisplayResult.appButtonTextFunction.function = "\u76f4\u63a5\u4e0b\u8f7d";
                    buttonDisplayResult.text = buttonText;
                    downloadButton2.setVisibility(View.VISIBLE);
                }
            }
        }

        // The play button appears for playable games whose status is neither 5 nor 1; showing it
        // also starts measuring servers before any tap, since playRequested is not yet set.
        if (detailInfo.gamePlayable() && appInfo2.getDownloadStatus() != 5 && appInfo2.getDownloadStatus() != 1) {
            playButton.setVisibility(View.VISIBLE);
            getBestServer(appInfo2.getAppPackageName());
        } else {
            playButton.setVisibility(View.GONE);
        }

        actionButton.setText(buttonText);
        downloadButton2.setCurrentText(buttonText);

        progressButton.text(buttonText)
                .size(detailInfo.getSize())
                .state(ProgressButton.ButtonState.of(appInfo2.getDownloadStatus(), appInfo2.getGameType()))
                .free(appInfo2.free)
                .update(appInfo2.needUpdate);


        if (appInfo2 != null) {
            LogUtil.d("RankingDetailActivity", "7--progress = " + appInfo2.getDownloadProgress()
                    + " statename = " + RankingItem.getStateName(mContext, appInfo2)
                    + " status = " + appInfo2.getDownloadStatus() +
                    " hasThirdLink " + hasThirdLink
            );
            // Third-link apps that are already imported switch every button to the open label and
            // the open handler.
            if (hasThirdLink) {
                if (hasImported) {
                    buttonDisplayResult.appButtonTextFunction.function = "\u6253\u5f00";
                    buttonDisplayResult.text = mContext.getResources().getString(R.string.state_open);
                    actionButton.setText(mContext.getResources().getString(R.string.state_open));
                    progressButton.text(mContext.getResources().getString(R.string.state_open));
                    downloadButton2.setCurrentText(mContext.getResources().getString(R.string.state_open));
                    //open
                    actionButton.setOnClickListener(openClickListener);
                    downloadButton2.setOnDownLoadClickListener(null);
                    downloadButton2.setOnClickListener(openClickListener);
                }
            } else {
                // Other apps take their label and progress from the current download state.
                refreshButtonText();
                onPageSizeChanged(appInfo2.getDownloadProgress(),appInfo2.getDownloadStatus());
            }
        }
        refreshSubscribeButton();

        // Import mode overrides all earlier bindings: the button reads import, and a tap submits
        // AppImportTask and shows the importing label.
        if (downloadable) {
            if (GSUtil.isSimpleButtonMode(mContext)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.ascent_guide_import);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        new AppImportTask(appInfo2, mContext).submit();
                        actionButton.setText(R.string.state_importing);
                        ToastUtil.showToast(mContext, mContext.getString(R.string.importing));
                    }
                });
            } else {
                downloadButton2.setVisibility(View.VISIBLE);
                downloadButton2.setCurrentText(getString(R.string.ascent_guide_import));
                downloadButton2.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
                    @Override
                    public void clickDownload() {
                        new AppImportTask(appInfo2, mContext).submit();
                        downloadButton2.setCurrentText(getString(R.string.state_importing));
                        ToastUtil.showToast(mContext, mContext.getString(R.string.importing));
                    }

                    @Override
                    public void clickPause() {

                    }

                    @Override
                    public void clickResume() {

                    }

                    @Override
                    public void clickFinish() {

                    }
                });
                downloadButton2.refreshState();
            }
        }

        // The status text is made visible for apps without a green button.
        if (!GreenButtonChecker.isGreenButton(mContext, appInfo2.appPackageName)) {
            apkStatusText.setVisibility(View.VISIBLE);
        }

        // An installed apk offers open, or the accelerate label when its extra data asks for it; a
        // missing apk opens a hint dialog instead.
        if (appInfo2.isApkInstalled()) {
            AppExtraBean bean = AppRepository.getInstance(mContext).getAppExtra(appInfo2.appPackageName);
            if (bean != null && bean.isAccelerate()) {
                apkStatusText.setText(getString(R.string.accelerate));
            } else {
                apkStatusText.setText(getString(R.string.state_open));
            }
            apkStatusText.setOnClickListener(openClickListener);
        } else {
            apkStatusText.setText(getString(R.string.not_install));
            apkStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    final Dialog dialog = new Dialog(mContext, R.style.theme_dialog_no_title2);
                    dialog.setContentView(R.layout.download_game_first_dialog);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // Dialog width is the screen width minus 60 dp: 1080 px at density 3 gives
                        // 900 px.
                        layoutParams.width = getResources().getDisplayMetrics().widthPixels
                                - DensityUtil.dp2px(mContext, 60.0F);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    dialog.show();
                    dialog.findViewById(R.id.i_know_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

    }

    private boolean flagR;

    /**
     * Adds the strategy tab once, when the detail has strategy content; the scan keeps a second
     * call from adding it twice. The image indicator then takes over from the ranking indicator
     * with the new titles.
     */
    private void refreshContentPager() {
        LogUtil.i("RankingDetailActivity", "RankingDetailActivity/refreshContentPager() called mAppInfoDetail: " + detailInfo);
        if (detailInfo.hasStrategy()) {
            boolean hasContain = false;
            for (Fragment f : fragments) {
                if (f instanceof StrategyFragment) {
                    hasContain = true;
                    break;
                }
            }
            if (!hasContain) {
                StrategyFragment fragment = new StrategyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("appId", gamePackageName);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                fragmentTitles.add(getResources().getString(R.string.detail_strategy));
                imageIndicator.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
                imageIndicator.setIndicatorWidth(DensityUtil.dp2px(mContext, 55.0F));
                imageIndicator.setIndicatorHeight(DensityUtil.dp2px(mContext, 3.0F));
                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14.0F);
                imageIndicator.setViewPager(contentPager, 0);
                imageIndicator.invalidate();
                rankingIndicator.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
                pagerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 发送推荐游戏广播
     */
    public void sendRecommendBroadcast() {
        // Sends the recommend list with the package name, unless the "game" switch in
        // "sp_customization" is off; the switch defaults to on.
        if (SharedPrefsHelper.getInstance(mContext, "sp_customization").getBoolean("game", true)) {
            Intent intent = new Intent(mContext.getPackageName() + ".action_recommend_game");
            intent.putParcelableArrayListExtra("appList", appInfoList);
            intent.putExtra("pkgName", gamePackageName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * 展示第三方客户端列表
     */
    private void showThirdLinkDialog() {
        // Reports with category when one is set, then opens the dialog; the dismiss listener
        // clears the field so onThirdLinkClick does not dismiss a dialog that is already gone.
        if (!TextUtils.isEmpty(categoryString)) {
            StatisticsManager2.getInstance().reportClickWithCategory(mContext, appInfo2.getAppPackageName(), categoryId, extraParam, position + 1, 2, categoryString);
        }
        thirdLinkDialog = new ThirdLinkDialog(mContext, detailInfo.thirdLink,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, Object object, int position) {
                        // Each chosen link is tagged with upload info for appInfo2 before the
                        // shared handler runs.
                        if ((object != null) && (object instanceof ThirdLink)) {
                            ThirdLink link = (ThirdLink) object;
                            link.mBiAppUploadInfo = com.galtenor.kxqp.gs.helper.BiUploadHelper.toUploadInfo(appInfo2);
                            LogUtil.d("RankingDetailActivity",
                                    "showThirdLinkDialog onClick position:" + position
                                            + " thirdLink:" + link);
                        }
                        itemClickListener.onItemClick(v, object, position);
                    }
                });
        thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                thirdLinkDialog = null;
            }
        });
        thirdLinkDialog.show();
    }

    /**
     * Shows the rank badge for ranks 1 to 100 when the switch is on. "#7" gets the "#" at 12 sp
     * and the number at 18 sp; a tap opens the rank list in CommonActivity or in the main
     * activity's rank tab.
     */
    private void bindRankInfo() {
        if (!GSUtil.isRankInfoEnabled(mContext) || detailInfo.getRank() == null) {
            return;
        }
        if (detailInfo.getRank().orderNum <= 100 && detailInfo.getRank().orderNum > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(String.format("#%d", detailInfo.getRank().orderNum));
            if (builder.length() >= 2) {
                builder.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(18, true), 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rankName.setText(detailInfo.getRank().cateName);
                rankText.setText(builder);
                rankContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (GSUtil.isCommonRankPageEnabled(mContext)) {
                            Intent intent = new Intent(mContext, CommonActivity.class);
                            intent.putExtra("title", detailInfo.getRank().cateName);
                            intent.putExtra("page", 5);
                            intent.putExtra("source_from", "detail");
                            intent.putExtra("category_id", String.valueOf(detailInfo.getRank().cateId));
                            startActivity(intent);
                        } else {
                            MainTabNavigator.startMainActivityWithTab(mContext, "rank", String.valueOf(detailInfo.getRank().cateId), null);
                        }
                    }
                });
                // Download count: all non-digits are stripped, so "12345 downloads" gives 12345.
                // Text made only of digits fails matcher.find and shows nothing; a value beyond
                // the int range fails parsing, is logged, and also shows nothing.
                if (!TextUtils.isEmpty(detailInfo.getDownload())) {
                    Pattern pattern = Pattern.compile("[^0-9]");
                    Matcher matcher = pattern.matcher(detailInfo.getDownload());
                    if (matcher.find()) {
                        Integer count = null;
                        try {
                            count = Integer.valueOf(matcher.replaceAll("").trim());
                        } catch (NumberFormatException e) {
                            LogUtil.d("RankingDetailActivity", "ex:" + e.getMessage());
                            e.printStackTrace();
                        }
                        if (count != null) {
                            // Leading digits of the formatted count are drawn at 18 sp and the
                            // rest at 12 sp: "12+" splits after two characters. A text that starts
                            // with a non-digit gets no size split.
                            SpannableStringBuilder countBuilder = new SpannableStringBuilder(NumberFormatter.format(count) + "+");
                            int i = 0;
                            for (i = 0; i < countBuilder.length(); i++) {
                                if (countBuilder.charAt(i) >= '0' && countBuilder.charAt(i) <= '9') {
                                } else {
                                    break;
                                }
                            }
                            if (i > 0 && i < countBuilder.length()) {
                                countBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                countBuilder.setSpan(new AbsoluteSizeSpan(12, true), i, countBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            downloadCountText.setText(countBuilder);
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills the group row with one of three actions: a number and a key join through
     * QqPublicNumber; a number without key copies the number to the clipboard; no number or "0"
     * opens the apply page with request 10002, answered in onActivityResult. Each tap reports a
     * click.
     */
    private void setUpQqGroup() {
        final String qq = detailInfo.getQq();

        String title = null, btnText = null;
        View.OnClickListener listener = null;
        final String qqKey = detailInfo.getQqKey();
        if (!StringUtils.isEmpty(qq) && !detailInfo.getQq().equals("0")) {
            // The two game type names get the game wording for the title; everything else gets the
            // app wording.
            if (appName != null && (appName.equals(ResourceUtil2.getString(mContext, "app_game_type1")) ||
                    appName.equals(ResourceUtil2.getString(mContext, "app_game_type2")))) {
                title = String.format(ResourceUtil2.getString(mContext, "game_qq_group"), qq);
            } else {
                title = String.format(ResourceUtil2.getString(mContext, "app_qq_group"), qq);
            }
            if (!StringUtils.isEmpty(qqKey)) {
                btnText = ResourceUtil2.getString(mContext, "click_join");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        QqPublicNumber.launchQq(mContext, qqKey);
                        reportButtonClick("");
                    }
                };
            } else {
                btnText = ResourceUtil2.getString(mContext, "click_copy_zone_number");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("gplayspace", detailInfo.getQq());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(mContext, "已复制QQ群号到剪切板~", Toast.LENGTH_SHORT).show();
                        reportButtonClick("");
                    }
                };
            }
        } else {
            title = ResourceUtil2.getString(mContext, "app_game_qq_group");
            btnText = ResourceUtil2.getString(mContext, "click_create_qq_group");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);if (detailInfo != null) {
                        // Query values are URL-encoded as UTF-8 before being appended.
                        StringBuilder info = new StringBuilder(ServerUrls.baseUrl + "applyForQq");
                        try {
                            info.append("?icon=" + URLEncoder.encode(detailInfo.getIcon(), "UTF-8"));
                            info.append("&gamename=" + URLEncoder.encode(detailInfo.getName(), "UTF-8"));
                            info.append("" + URLEncoder.encode(UserInfoHelper.getInstance().getUserId(mContext), "UTF-8"));
                            info.append("&pkg=" + URLEncoder.encode(detailInfo.getPkgname(), "UTF-8"));
                            info.append("" + URLEncoder.encode(GSUtil.getDeviceInfo(mContext), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        reportButtonClick("");
                        WebNoVideoActivity.startActivityForResult(RankingDetailActivity.this, 10002, info.toString(), null);
                    }
                }
            };
        }


        if (!TextUtils.isEmpty(title)) {
            descView.setText(title);
        }
        if (!TextUtils.isEmpty(btnText)) {
            subtitleText.setText(btnText);
        }

        detailContainer.setOnClickListener(listener);
    }

    /**
     * Sends a click event with the given button name and an empty page name.
     */
    public void reportButtonClick(String button_name) {
        BiEventClick click = new BiEventClick();
        click.current_page = "";
        click.button_name = button_name;
        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * Builds the recharge entrance list, then the account entrances. Each entrance row gets
     * exposure tracking, and its button opens the entrance url, reports the entrance id and sends
     * a content event. The empty-state line is shown when the feature is off or there is nothing
     * to list.
     */
    private void setUpAgentRechargeEntrances() {
        if (GSUtil.isRechargeEntranceEnabled(mContext)) {
            List<Entrance> entrances = detailInfo.mEntrancesList;
            // Entrances need compliance approval and the stored account-entrance switch, besides a
            // non-empty list.
            boolean showGa = ComplianceManager.getInstance(this).isAllowed() &&
                    SharedPrefsHelper.getInstance(this, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            if (entrances != null && entrances.size() > 0 && showGa) {
                entrancesContainer.setVisibility(View.VISIBLE);
                LinearLayout entranceLayout = entrancesContainer.findViewById(R.id.entrances_layout);
                entranceLayout.removeAllViews();
                for (int i = 0; i < entrances.size(); i++) {
                    Entrance entrance = entrances.get(i);
                    LogUtil.d("RankingDetailActivity", "setUpAgentRechargeEntrances: " + entrance);
                    ExRelativeLayout entranceItemView = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.recharge_entrance_item, entranceLayout, false);
                    TextView entranceTitleTV = entranceItemView.findViewById(R.id.entrance_title);
                    entranceTitleTV.setText(entrance.title);
                    Button entranceBtn = entranceItemView.findViewById(R.id.entrance_btn);
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().trackExposure(entranceItemView, true, isExpanded, mViewTrackerRxBus, mCompositeDisposable, entrance, 0, appInfo2.appPackageName, "", "", "");

                    BiEventContent content = new BiEventContent();
                    content.current_page = mPageDes.firstPage;
                    content.content_type = "";
                    content.link_address = entrance.url;
                    content.link_mapping_name = entrance.title;
                    content.game_packagename = appInfo2.appPackageName;

                    entranceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);CommonWebViewActivity.startActivity(mContext, entrance.url);
                            // An entrance id that fails to parse only skips this statistic; the
                            // page has already been opened.
                            try {
                                StatisticsManager2.getInstance().reportEvent(mContext, 146000, "",
                                        Integer.valueOf(entrance.id));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportContent(content);
                        }
                    });

                    // With the account-entrance test on, only GMS games list the entrance, with a
                    // separator before every row but the first.
                    if (AbTestConfig.isAccountEntranceEnabled(mContext)) {

                        if (detailInfo.isGms()) {
                            View sparation3 = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 1));
                            params.leftMargin = DensityUtil.dp2px(mContext, 12);
                            params.rightMargin = DensityUtil.dp2px(mContext, 12);
                            params.topMargin = DensityUtil.dp2px(mContext, 5);
                            params.bottomMargin = DensityUtil.dp2px(mContext, 5);
                            sparation3.setBackgroundColor(Color.parseColor(""));

                            if (entranceLayout.getChildCount() != 0) {
                                entranceLayout.addView(sparation3, params);
                            }

                            entranceLayout.addView(entranceItemView);
                        }
                    } else {
                        entranceLayout.addView(entranceItemView);
                        // Otherwise every row but the last is followed by a 312 dp by 0.5 dp grey
                        // line.
                        if (i != entrances.size() - 1) {
                            View separateView = new View(mContext);
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                    DensityUtil.dp2px(mContext, 312), DensityUtil.dp2px(mContext, 0.5f));
                            lineParams.gravity = Gravity.CENTER;
                            separateView.setLayoutParams(lineParams);
                            separateView.setBackgroundColor(Color.rgb(229, 229, 229));
                            entranceLayout.addView(separateView);
                        }
                    }
                }
            } else {
                emptyEntrancesView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyEntrancesView.setVisibility(View.VISIBLE);
            entrancesContainer.setVisibility(View.GONE);
        }

        // Account entrances are added unless apkFrom is 2; they appear only with the stored switch
        // on, which also shows the container.
        if (AbTestConfig.isAccountEntranceEnabled(mContext)) {
            if (detailInfo.apkFrom != 2) {
                boolean showGa = SharedPrefsHelper.getInstance(this, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
                LinearLayout entranceLayout = entrancesContainer.findViewById(R.id.entrances_layout);
                ExRelativeLayout entranceItemView = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.recharge_entrance_item, entranceLayout, false);
                ImageView entranceFlagIV = entranceItemView.findViewById(R.id.recharge_entrance_im);
                TextView entranceTitleTV = entranceItemView.findViewById(R.id.entrance_title);
                Button entranceBtn = entranceItemView.findViewById(R.id.entrance_btn);
                entranceFlagIV.setBackground(null);
                ThemeColors.applyImage(entranceFlagIV, ResourceUtil2.getDrawable(mContext, "enter_google_account"));
                entranceTitleTV.setText(ResourceUtil2.getString(mContext, "ga_account"));
                entranceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);BuyGameAccountActivity.startPageWithSource(mContext, 0);

                        BiEventClick click = new BiEventClick();
                        click.current_page = "";
                        click.button_name = "";
                        click.button_function = "";
                        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportClick(click);
                    }
                });

                View sparation = new View(this);
                sparation.setBackgroundColor(Color.parseColor(""));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 1));
                params.leftMargin = DensityUtil.dp2px(mContext, 12);
                params.rightMargin = DensityUtil.dp2px(mContext, 12);
                params.topMargin = DensityUtil.dp2px(mContext, 5);
                params.bottomMargin = DensityUtil.dp2px(mContext, 5);
                if (showGa) {
                    entrancesContainer.setVisibility(View.VISIBLE);
                    if (entranceLayout.getChildCount() > 0) {
                        entranceLayout.addView(sparation, params);
                    }
                    entranceLayout.addView(entranceItemView);

                    ExRelativeLayout entranceItemView2 = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.recharge_entrance_item, entranceLayout, false);
                    ImageView entranceFlagIV2 = entranceItemView2.findViewById(R.id.recharge_entrance_im);
                    TextView entranceTitleTV2 = entranceItemView2.findViewById(R.id.entrance_title);
                    Button entranceBtn2 = entranceItemView2.findViewById(R.id.entrance_btn);
                    entranceFlagIV2.setBackground(null);
                    ThemeColors.applyImage(entranceFlagIV2, ResourceUtil2.getDrawable(mContext, "enter_riot_account"));
                    entranceTitleTV2.setText(ResourceUtil2.getString(mContext, "riot_account"));
                    entranceBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);BuyGameAccountActivity.startPageWithSource(mContext, 1);

                            BiEventClick click = new BiEventClick();
                            click.current_page = "";
                            click.button_name = "";
                            click.button_function = "跳转拳头账号购买页面";
                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportClick(click);
                        }
                    });

                    View sparation2 = new View(this);
                    sparation2.setBackgroundColor(Color.parseColor(""));
                    entranceLayout.addView(sparation2, params);
                    entranceLayout.addView(entranceItemView2);
                } else {
                    entrancesContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the rank label only when both the category name and the order number are present; with
     * the switch off it stays as the layout has it.
     */
    private void setUpRankLabel() {
        if (GSUtil.isRankLabelEnabled(mContext)) {
            RankBean rankBean = detailInfo.mRankBean;
            if (rankBean != null) {
                if (!TextUtils.isEmpty(rankBean.categoryName) && !TextUtils.isEmpty(rankBean.orderNumber)) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(String.format("", rankBean.categoryName, rankBean.orderNumber));
                } else {
                    detailText.setVisibility(View.GONE);
                }
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The mini-program group row appears only when both the app id and the link are set; a tap
     * launches it, or its fallback, with the detail's QR code, title and description, then reports
     * the click.
     */
    private void setUpWxMiniGroup() {
        final String wxMiniAppId = detailInfo.mWxminiappid;
        final String wxMiniLink = detailInfo.mWxminilink;
        if (!TextUtils.isEmpty(wxMiniAppId) && !TextUtils.isEmpty(wxMiniLink)) {
            detailLayout.setVisibility(View.VISIBLE);
            detailDivider.setVisibility(View.VISIBLE);

            TextView joinGameTV = (TextView) findViewById(R.id.tv_join_game_group);
            joinGameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);PopupHelper.PopupInfo gdpr = new PopupHelper.PopupInfo();
                    gdpr.currentPage = mPageDes.firstPage;
                    gdpr.pageType = "";
                    gdpr.buttonFunction = "";
                    gdpr.buttonName = "";
                    WXconfig config = new WXconfig();
                    config.appid = wxMiniAppId;
                    config.deeplink = wxMiniLink;
                    config.qrcode = detailInfo.qrcode;
                    config.title = detailInfo.wxminititle;
                    config.desc = detailInfo.wxminidesc;
                    WeixinJumper.launchMiniProgramOrFallback(mContext, wxMiniAppId, wxMiniLink, config, gdpr);

                    BiEventClick click = new BiEventClick();
                    click.current_page = mPageDes.firstPage;
                    click.page_type = "";
                    click.button_name = "";
                    click.button_function = "";
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportClick(click);
                }
            });
        }
    }

    /**
     * Lets the presenter check the first image and picks the header media on the UI thread.
     * imageurl must hold at least one entry, which every caller checks. An empty result picks the
     * cover image without a video, or sets the controller image and autoplays with one; a
     * non-empty result changes nothing.
     */
    private void loadImages(final String[] imageurl) {
        LogUtil.d("RankingDetailActivity", "imglist = " + imageurl[0]);
        ((RankingDetailPresenter) mPresenter).loadImage(new ImageLoadCallback() {
            @Override
            public void onResult(String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (str.equals("") && !hasVideoLayout) {
                            infoLayout.setVisibility(View.GONE);
                            if (mContext != null) {
                                Glide.with(mContext.getApplicationContext())
                                        .load(imageurl[0])
                                        .placeholder(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp"))
                                        .error(ResourceUtil2.getDrawableId(mContext, "ic_ranking_temp"))
                                        .into(cornerIcon);
                            }
                        } else if (str.equals("") && !hasVideoLayout) {
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);

                        } else if (str.equals("") && hasVideoLayout) {
                            LogUtil.d("RankingDetailActivity", str);
                            videoController.setImage(imageurl[0]);
                            // Autoplay needs Wi-Fi and a header scrolled less than 160 dp.
                            if (NetworkStateUtils.isWifiConnected(mContext) && appBarScrollY < DensityUtil.dp2px(mContext, 160)) {
                                LogUtil.d("RankingDetailActivity", "mScrollY = " + appBarScrollY + "" + DensityUtil.dp2px(mContext, 160));
                                videoController.startPlay();
                            }
                        } else if (str.equals("") && hasVideoLayout) {
                            LogUtil.d("RankingDetailActivity", str);
                            if (NetworkStateUtils.isWifiConnected(mContext) && appBarScrollY < DensityUtil.dp2px(mContext, 160)) {
                                LogUtil.d("RankingDetailActivity", "mScrollY = " + appBarScrollY + "" + DensityUtil.dp2px(mContext, 160));
                                videoController.startPlay();
                            }
                        }
                    }
                });
            }

            // A failed check still autoplays a video header; without a video the compact info bar
            // is shown.
            @Override
            public void onError(String str) {
                LogUtil.d("RankingDetailActivity", str);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasVideoLayout) {
                            if (NetworkStateUtils.isWifiConnected(mContext) && appBarScrollY < DensityUtil.dp2px(mContext, 160)) {
                                videoController.startPlay();
                            }
                        } else {
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, imageurl[0]);
    }
    private TextView mAppName;
    private TextView mTxtRankNum;
    private TextView mTxtSubtitle;
    private String mReferrer;
    private LinearLayout mHeaderLayout;
    private String mAppId;
    View mRootView;
    private String mSourceExtra;
    private TextView mRankNameText;
    private ExTextView mTrackTextView;
    private View mRecommendContainer;
    private RecyclerView mRecommendRecycler;
    private RecommendAppAdapter mRecommendAdapter;
    private ThirdLinkAdapter mThirdLinkAdapter;
    private View mRecommendDivider;
    GaltenorAppInfo mGaltenorAppInfo;
    private Disposable mLoadDisposable;
    private Disposable mPkgChangeDisposable;
    private Disposable mClickDisposable;
    private String mExtraParam;
    private String mPendingThirdLinkUrl;
    private int mMaxShowTimes;
    private String mTencentChannel;
    private String mTencentSource;
    private String mTencentAppId;
    private String mTencentExtra;
    private RankingDetailFragment mFragment;
    private Button mDownloadButton;
    private NiceVideoPlayer mNiceVideoPlayer;
    private GaltenorAppInfo mAppInfo;
    private Button mCollectButton;
    private ImageView mIconImage;
    private ShareDialog mShareDialog;
    private String mStatisticsSource;
    private int mLoadState;
    private int mSpecialFrom;
    private boolean mSupportMarketStrategy;
    private BiEventAppButtonClick mBiEventAppButtonClick;
    private AppButtonDisplayResult mAppButtonDisplayResult;
    private BroadcastReceiver mReceiver;
    private ShareDialog.Callback mShareCallback;

    /**
     * The label comes from the state name result for appInfo2, with an empty second text.
     */
    private void refreshButtonText() {
        downloadButton2.setCurrentText(RankingItem.getStateNameResult(mContext, appInfo2).text);
    }

    /**
     * id 1 closes the page; the other ids are the view tags set in initId.
     */
    @Override
    public void onClick(int id) {
        if (id != 1) {
            switch (id) {
                case 7:
                    // Following needs login; an activated button sends 2 to unfollow, otherwise 1
                    // to follow, and only with an app id.
                    if (!UserInfoHelper.getInstance().isLogin(mContext)) {
                        RouterServices.accountRouter.invokeLogin(mContext);
                        break;
                    }
                    if (appInfo2 != null && !StringUtils.isEmpty(appId)) {
                        ((RankingDetailPresenter) mPresenter).updateCollectState(actionButton2.isActivated() ? 2 : 1, appId);
                    }
                    break;
                case 8:
                    if (appInfo2 != null) {
                        shareDialog = new ShareDialog(mContext, appInfo2.getAppPackageName(), appInfo2.getAppName());
                        shareDialog.setCallback(mShareCallback);
                        shareDialog.create();
                        shareDialog.show();
                    }
                    break;
                case 9:
                    // Collection needs login; without it a login hint toast is shown.
                    if (UserInfoHelper.getInstance().isLogin(mContext)) {
                        RouterServices.collectionRouter.invokeAdd2CollectionDialog(mContext, detailInfo.getRank_id());
                        break;
                    }
                    Toast.makeText(mContext, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    // The rank label opens the rank list after reporting; a category id that is
                    // not a number only skips the reports.
                    if (GSUtil.isRankInfoEnabled(mContext) && detailInfo.mRankBean != null) {
                        String categoryId = detailInfo.mRankBean.categoryId;
                        if (!TextUtils.isEmpty(categoryId)) {
                            try {
                                StatisticsManager2.getInstance().reportCategoryClick(mContext, 143000, Integer.valueOf(categoryId).intValue(),
                                        "\u70b9\u51fb\u8be6\u60c5\u9875\u7684\u6392\u884c\u699c");
                                com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance()
                                        .reportClickWithAppInfoDetail(mPageDes.firstPage, "\u4e3b\u9875", rankName.getText().toString(),
                                        "\u53bb\u8be6\u60c5\u9875\u6392\u884c\u699c", appInfo2.getAppPackageName(), appInfo2.getGameType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RankingActivity.start(mContext, categoryId, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Does nothing without appInfo2. With permission it goes on to the anti-addiction check.
     * Without it, request code 3 or 0 leads back through onRequestPermissionsResult.
     */
    private void checkStorageAndDownload() {
        if (appInfo2 == null) {
            return;
        }
        boolean needManageStorage = PermissionUtil.isManageStorageRequired(mContext, appInfo2);
        // The click event is rebuilt before the permission check, so the reports of the download
        // that follows match the current app.
        prepareButtonClickEvent(appInfo2);
        if (PermissionUtil.hasStoragePermission(mContext, needManageStorage)) {
            checkAntiAddictionAndDownload();
        } else {
            final boolean requestManage = PermissionUtil.shouldRequestManageStorage(mContext, needManageStorage);
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    // request code 3 is the manage-storage flow, 0 the plain storage permission
                    int requestCode = requestManage ? 3 : 0;
                    ActivityCompat.requestPermissions(RankingDetailActivity.this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                }
            };
            PermissionUtil.showPermissionDialog(mContext, request, requestManage);
        }
    }

    /**
     * Downloads once storage may be written: with the permission the anti-addiction check and the
     * download run now; without it the permission is asked for (request 3 when the manage-storage
     * screen is forced, else 0) and onRequestPermissionsResult goes on from there.
     */
    private void checkStoragePermission() {
        if (PermissionUtil.hasPermission(mContext, true)) {
            checkAntiAddictionAndDownload();
            return;
        }
        final boolean forceRequest = PermissionUtil.shouldForceRequest(mContext, true);
        PermissionUtil.requestPermission(mContext, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(RankingDetailActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, forceRequest ? 3 : 0);
            }
        }, forceRequest);
    }

    /**
     * Runs download directly unless all three hold: the server does not exempt the app, its button
     * status allows downloading and it is not bookable. Then RealNameGuard runs its check first
     * and calls download when it passes. appInfo2 must be set.
     */
    private void checkAntiAddictionAndDownload() {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                RankingDetailActivity.this.download();
            }
        };
        if (detailInfo.noDLAntiAddiction == 0 && DownloadManager.getInstance().canDownload(detailInfo.buttonStatus) && appInfo2.subscribe != 1) {
            RealNameGuard.checkAntiAddiction(this, download, true, mPageDes.firstPage, appInfo2);
        } else {
            download();
        }
    }

    /**
     * Acts on a tap according to appInfo2's download status; nothing happens without both a detail
     * and an app info.
     */
    private void download() {
        if (detailInfo != null && appInfo2 != null) {
            Log.d("RankingDetailActivity", "download: appInfo2::" + appInfo2);
            // Green-button apps go on only at status 8, 5, or 1 with a game type other than "7".
            // Example: a green app at status 0 returns; at status 1 with type "3" it launches.
            if (GreenButtonChecker.isGreenButton(mContext, appInfo2.getAppPackageName()) && appInfo2.getDownloadStatus() != 8 && appInfo2.getDownloadStatus() != 5
                    && (appInfo2.getDownloadStatus() != 1 || "7".equals(appInfo2.getGameType()))) {
                return;
            }
            if (appInfo2.market_strategy == 1 && mSupportMarketStrategy) {
                mSpecialFrom = 3;
            }
            // This runs before any branch that hands buttonClickEvent to exchangeInfo or the
            // reporters.
            prepareButtonClickEvent(appInfo2);
            LogUtil.d("RankingDetailActivity", "specialFrom:" + mSpecialFrom + " pkg:" + appInfo2.getAppPackageName());
            int downloadStatus = appInfo2.getDownloadStatus();
            // 0 starts a new download, 1 launches unless the type is "7", 2 pauses, 4 resumes, 5
            // and 8 launch or update, 9 prepares the download, 11 and 12 only toast, 19 cancels
            // the update.
            switch (downloadStatus) {
                case 0:
                    startNewDownload();
                    break;
                case 1:
                    if ("7".equals(appInfo2.getGameType())) {
                        Toast.makeText(mContext, ResourceHelper.getString(mContext, "installing_now"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        launchGame(mContext, 1, appInfo2);
                        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportLaunch(mContext, mPageDes.firstPage, 1, appInfo2);
                    }
                    if (!TextUtils.isEmpty(mTencentAppId)) {
                        TencentRepository.getInstance().reportEvent(mContext, "4", mTencentChannel, mTencentSource, mTencentAppId, mTencentExtra);
                    }
                    break;
                case 2:
                    launchGame(mContext, 4, appInfo2);
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportPause(mContext.getApplicationContext(), appInfo2);
                    break;
                case 4:
                    launchGame(mContext, 3, appInfo2);
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportResume(mContext.getApplicationContext(), appInfo2);
                    break;
                case 5:
                case 8:
                    // Launches when neither the flag nor AppUpdateChecker reports an update, and
                    // always for green-button apps.
                    if (!appInfo2.needUpdate
                            && !AppUpdateChecker.checkApkUpdate(mContext, appInfo2.getAppPackageName()).update
                            || GreenButtonChecker.isGreenButton(mContext, appInfo2.getAppPackageName())) {
                        launchGame(mContext, 1, appInfo2);
                        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportLaunch(mContext, mPageDes.firstPage, 1, appInfo2);
                    } else {
                        LogUtil.d("RankingDetailActivity", "appButtonDisplayResult :" + buttonDisplayResult);
                        // An online store update, state 3, goes to the store page unless the game
                        // type is "1"; otherwise the status is reset to 0 with needUpdate set and
                        // the download path starts over.
                        if (isOnlineUpdateAvailable() && !TextUtils.equals("1", appInfo2.getGameType())) {
                            buttonDisplayResult.exchangeInfo(buttonClickEvent);
                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportUpdateClick(buttonClickEvent);
                            GooglePlayInterceptor.jumpToGooglePlaySimple(mContext, appInfo2, GSUtil.hasAppToKill(mContext));
                        } else {
                            appInfo2.downloadStatus = 0;
                            appInfo2.needUpdate = true;
                            checkStorageAndDownload();
                        }
                    }
                    if (!TextUtils.isEmpty(mTencentAppId)) {
                        TencentRepository.getInstance().reportEvent(mContext, "5", mTencentChannel, mTencentSource, mTencentAppId, mTencentExtra);
                    }
                    break;
                case 9:
                    AppController.prepareDownload(mContext, appInfo2, sourceFrom, mSpecialFrom);
                    LogUtil.d("RankingDetailActivity",
                            "progress = " + appInfo2.getDownloadProgress() + " statename = "
                            + RankingItem.getStateName(mContext, appInfo2) + " status = "
                            + appInfo2.getDownloadStatus());
                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    break;
                case 11:
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb_error"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    // Status 19 is an update in progress: it is cancelled and the toast tells so.
                    RollBackManager.getInstance().cancelUpdate(appInfo2.appPackageName);
                    ToastUtil.showToast(mContext, mContext.getString(R.string.cancel_updating));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a fresh download: reports the click, then runs the app through
     * DownloadPreCheckFunction on the UI thread and DownloadFilterFunction on the I/O scheduler,
     * and back on the UI thread builds the interceptor chain that ends in
     * AppController.prepareDownload.
     */
    private void startNewDownload() {
        if (appInfo2.subscribe == 1) {
            appInfo2.entrance_from = 3;
        }
        // The show-times limit from the intent travels with the download.
        appInfo2.maxShowTimes = loadState;
        Log.d("RankingDetailActivity", "download: loadState:" + loadState);
        // A non-empty extraParam takes precedence over mSourceExtra. With both empty, the plain
        // click event is reported.
        if (TextUtils.isEmpty(extraParam)) {
            if (TextUtils.isEmpty(mSourceExtra)) {
                StatisticsManager2.getInstance().reportDownloadClick(mContext, appInfo2.getAppPackageName(), sourceFrom, mSpecialFrom);
            } else {
                StatisticsManager2.getInstance().reportDownloadClickWithExtra(mContext, appInfo2.getAppPackageName(), sourceFrom, mSpecialFrom, mSourceExtra);
            }
        } else {
            StatisticsManager2.getInstance().reportDownloadClickWithParam(mContext, appInfo2.getAppPackageName(), mSpecialFrom, extraParam);
        }
        buttonDisplayResult.exchangeInfo(buttonClickEvent);
        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportButtonClick(buttonClickEvent);
        if (!TextUtils.isEmpty(mTencentAppId)) {
            TencentRepository.getInstance().reportEvent(mContext, "3", mTencentChannel, mTencentSource, mTencentAppId, mTencentExtra);
        }
        // The pre-check and filter run on the builder's app info, not on appInfo2 directly. Errors
        // anywhere in the chain go to LaunchErrorConsumer.
        io.reactivex.Observable.just(new DownloadManager2.Builder()
                .setAppInfo((GaltenorAppInfo) AppRepository.cloneParcelable((Parcelable) appInfo2)).setActivity(this).build())
                .map(new DownloadPreCheckFunction(this)).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io()).filter(new DownloadFilterFunction())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object result) throws Exception {
                handleRequest((DownloadManager2) result);
            }

            // The interceptors are built innermost first, each taking the next as its last
            // argument: ThirdPartyInterceptor is outermost, then SubscribeInterceptor,
            // DataFlowInterceptor and DownloadNoticeInterceptor, whose runnable prepares the
            // download.
            public void handleRequest(DownloadManager2 request) throws Exception {
                DownloadNoticeInterceptor startInterceptor = new DownloadNoticeInterceptor(mContext,
                        new Runnable() {
                    @Override
                    public void run() {
                        // The recommend row is filled only when its feature switch is on, the
                        // list is non-empty and the row exists. The download at 386 starts either way.
                        if (GSUtil.isRecommendListEnabled(mContext)
                                && !ListUtil.isEmpty(detailInfo.getRecommendList())
                                && recommendContainer != null) {
                            if (recommendContainer != null) {
                                recommendContainer.setVisibility(GSUtil.isRecommendListEnabled(mContext)
                                        ? View.VISIBLE : View.GONE);
                            }
                            recommendContainer.setVisibility(View.VISIBLE);
                            linkDivider.setVisibility(View.VISIBLE);
                            gameListRecycler.setLayoutManager(new LinearLayoutManager(mContext,
                                    LinearLayoutManager.HORIZONTAL, false));
                            List<GaltenorAppInfo> list = AppInfoConverter.getInstance(mContext)
                                    .convert(detailInfo.getRecommendList());
                            recommendAdapter = new RecommendAppAdapter(mContext, list);
                            recommendAdapter.setShowTitle(false);
                            gameListRecycler.setAdapter(recommendAdapter);
                        }
                        AppController.prepareDownload(mContext, appInfo2, sourceFrom, mSpecialFrom);
                        LogUtil.d("RankingDetailActivity",
                                "progress = " + appInfo2.getDownloadProgress()
                                + " statename = "
                                + RankingItem.getStateName(mContext, appInfo2) + " status = "
                                + appInfo2.getDownloadStatus());
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                }, appInfo2);
                DataFlowInterceptor networkInterceptor = new DataFlowInterceptor(mContext, startInterceptor);
                SubscribeInterceptor appStoreInterceptor = new SubscribeInterceptor(mContext,
                        appInfo2, networkInterceptor);
                ThirdPartyInterceptor storageInterceptor = new ThirdPartyInterceptor(mContext, appInfo2, appStoreInterceptor);
                DownloadManager.getInstance().checkBeforeDownload(appInfo2, mContext, storageInterceptor);
            }
        }, new ErrorConsumer());
    }

    /**
     * Continues the action that asked for storage, keyed by request code. The grant is read from
     * PermissionUtil, not from grantResults. Codes 0 and 3 come from checkStoragePermission and
     * checkStorageAndDownload, 1 and 4 from downloadClickListener, 2 and 5 from onThirdLinkClick;
     * other codes outside 1219 are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = PermissionUtil.checkStoragePermission(mContext);
        boolean rationale = PermissionUtil.shouldShowRationale(mContext);
        Log.d("RankingDetailActivity", "onRequestPermissionsResult: rationale:" + rationale);
        BiEventPermission permission = new BiEventPermission();
        permission.permission_type = "\u5b58\u50a8\u6743\u9650";
        if (requestCode != 0 && requestCode != 3) {
            if (requestCode != 1 && requestCode != 4) {
                if (requestCode == 2 || requestCode == 5 || requestCode == 1219) {
                    // Denied without rationale opens the denied dialog; denied with rationale only
                    // shows the storage toast below.
                    if (!granted && !rationale) {
                        permission.is_succeed = "\u5931\u8d25";
                        PermissionUtil.showPermissionDeniedDialog(mContext);
                    } else if (granted) {
                        if (requestCode == 5) {
                            ShowFeedbackResultDialog.showRestartDialog(mContext, mContext.getPackageName());
                            PermissionUtil.onManageStorageGranted(mContext);
                        } else if (requestCode != 1219) {
                            // Code 2 replays the link tapped before the request, matched by url;
                            // the stored url is cleared once used.
                            List<ThirdLink> list = detailInfo.thirdLink;
                            for (int i = 0; i < list.size(); i++) {
                                ThirdLink link = list.get(i);
                                if (TextUtils.equals(link.url, mPendingThirdLinkUrl)) {
                                    mPendingThirdLinkUrl = null;
                                    onThirdLinkClick(link);
                                    break;
                                }
                            }
                        } else {
                            // Code 1219 passes the grant to the detail fragment.
                            if (detailFragment != null) {
                                detailFragment.onStoragePermissionGranted();
                            }
                        }
                        // Each grant path clears the virtual SD directories and records success.
                        PlatSdk.removeAllVirtualSdDir(mContext);
                        permission.is_succeed = "\u6210\u529f";
                    } else {
                        permission.is_succeed = "\u5931\u8d25";
                        Toast.makeText(mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (!granted && !rationale) {
                permission.is_succeed = "\u5931\u8d25";
                PermissionUtil.showPermissionDeniedDialog(mContext);
            } else if (granted) {
                if (requestCode == 4) {
                    ShowFeedbackResultDialog.showRestartDialog(mContext, mContext.getPackageName());
                    PermissionUtil.onManageStorageGranted(mContext);
                } else {
                    checkAntiAddictionAndDownload();
                }
                PlatSdk.removeAllVirtualSdDir(mContext);
                permission.is_succeed = "\u6210\u529f";
            } else {
                permission.is_succeed = "\u5931\u8d25";
                Toast.makeText(mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (!granted && !rationale) {
            permission.is_succeed = "\u5931\u8d25";
            PermissionUtil.showPermissionDeniedDialog(mContext);
        } else if (granted) {
            if (requestCode == 3) {
                ShowFeedbackResultDialog.showRestartDialog(mContext, mContext.getPackageName());
                PermissionUtil.onManageStorageGranted(mContext);
            } else {
                checkAntiAddictionAndDownload();
            }
            PlatSdk.removeAllVirtualSdDir(mContext);
            permission.is_succeed = "\u6210\u529f";
        } else {
            permission.is_succeed = "\u5931\u8d25";
            Toast.makeText(mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
        }
        com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportPermission(permission);
    }

    /**
     * Whether the current app appears in the update data with online state 3.
     */
    private boolean isOnlineUpdateAvailable() {
        // The update data is parsed on every call; the first entry with the same package decides
        // the result.
        JSONArray updateData = ResponseData.getUpdateData(mContext);
        for (GaltenorAppInfo info : RankingItem.pareseRankingItems(mContext, updateData, true)) {
            if (info.appPackageName.equals(appInfo2.appPackageName)) {
                return info.getOnline() == 3;
            }
        }
        return false;
    }

    /**
     * Pauses a playing video when the page leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * Releases what onCreate and the later setup created: both receivers, the presenter, the
     * player and the three subscriptions; the package-change one exists only for global-search
     * pages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadStateReceiver);
        ((RankingDetailPresenter) mPresenter).release();
        if (videoPlayer != null) videoPlayer.release();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (clickDisposable != null && !clickDisposable.isDisposed()) {
            clickDisposable.dispose();
        }
        if (packageChangeDisposable != null && !packageChangeDisposable.isDisposed()) {
            packageChangeDisposable.dispose();
        }
    }

    /**
     * A full-screen video leaves full screen first; only the next back press closes the page.
     */
    @Override
    public void onBackPressed() {
        if (videoPlayer != null && videoPlayer.isFullScreen() && videoPlayer.exitFullScreen()) {
            return;
        }
        super.onBackPressed();
    }

    private static final String TAG = "RankingDetailActivity";

    private ViewGroup subscribeLayout;
    //游戏包名
    private String pkg;

    private ArrayList<GamerVideoBean> gamerVideos;


    /**
     * An empty bean gets a toast posted to the UI thread; otherwise the presenter shares the bean
     * with the chosen target.
     */
    @Override
    public void onShare(ShareGameBean bean, SocializeMedia socializeMedia) {
        if (bean == null || bean.beanIsNull()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_share_no_info"));
                }
            });
            return;
        }
        ((RankingDetailPresenter) mPresenter).share(this, socializeMedia, bean);
    }

    /**
     * 将截取出来的字符串转为ImageSize类型的list
     */
    private List<ImageItem> parseEntries(String[] entries) {
        List<ImageItem> imageSizes = null;
        // Each "width*height" entry gives an ImageItem; entries without a '*' are skipped and an
        // empty array returns null. For ["720*1280"] the list holds one 720 by 1280 item, and
        // callers only read the first item.
        if (entries.length > 0) {
            imageSizes = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                // '*' is escaped because split takes a regular expression.
                String[] regex = entries[i].split("\\*");
                if (regex.length > 1) {
                    for (int j = 0; j < entries.length; j++) {
                        ImageItem imageSize = new ImageItem();//创建对象
                        // A part that is no number, like "abc", gives no size.
                        try {
                            imageSize.setWidth(Integer.valueOf(regex[0]));
                            imageSize.setHeight(Integer.valueOf(regex[1]));
                        } catch (NumberFormatException e) {
                            break;
                        }
                        imageSizes.add(imageSize);//添加对象到集合中
                    }

                }
            }
        }
        return imageSizes;
    }


    public RankingDetailInfo getDetailInfo() {
        return detailInfo;
    }

    public ArrayList<GamerVideoBean> getGamerVideos() {
        return gamerVideos;
    }

    /**
     * Shows a notice whose positive button closes this page and opens the main activity on the
     * launch tab. Type 4 gets the environment text and two buttons; any other type gets one
     * confirm button and no content.
     */
    public void showWarningDialog(Context context, final Message message) {
        final int what = message.what;
        CommonDialog3 dialog = new CommonDialog3(context,
                ResourceUtil2.getStyle(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int index) {
                finish();
                Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                mContext.sendBroadcast(intentAction);
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onNegative(int type, Message message, int index) {
            }
        });
        if (!dialog.isShowing()) {
            String leftStr = ResourceUtil2.getString(context, "dialog_sure");
            String content = "";
            String cancelStr = null;
            String titleStr = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (what == 4) {
                content = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                leftStr = ResourceUtil2.getString(context, "i_know");
                cancelStr = ResourceUtil2.getString(context, "to_look");
            }
            dialog.show();
            dialog.setType(what);
            dialog.setMessage(message);
            dialog.setContent(content);
            dialog.setTitle(titleStr);
            if (what == 4) {
                dialog.setButtons(true, cancelStr, leftStr);
            } else {
                dialog.setButtons(true, leftStr, null);
            }
        }
    }

    /**
     * Runs a game operation. Launch, operation 1, first shows the environment warning when the
     * game needs GMS and the device lacks it; otherwise it switches the main activity to the
     * launch tab and starts the game.
     */
    public void launchGame(Context context, int operate, GaltenorAppInfo appInfo) {
        if (operate == 1) {
            if (GSUtil.isGmsMissing(mContext, false) && appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showWarningDialog(context, message);
                return;
            }
            Runnable actualRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                    intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                    mContext.sendBroadcast(intentAction);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("launch", true);
                    mContext.startActivity(intent);
                    RankingListFragment.operateTouristGame(mContext, operate, "游戏详情页", appInfo2);
                }
            };
            Runnable clickGuardRunnable = new Runnable() {
                @Override
                public void run() {
                    ((RankingDetailPresenter) mPresenter).subscribe(detailInfo.getPkgname());
                    actualRunnable.run();
                }
            };
            // When adapterHelper.shouldConfirm() is true a confirm dialog opens: one choice
            // launches directly, the other subscribes through the presenter and then launches, so
            // both start the game.
            if (adapterHelper.shouldConfirm()) {
                DialogHelper.showConfirmDialog(mContext, actualRunnable, clickGuardRunnable);
            } else {
                actualRunnable.run();
            }
        } else if (AppStoreUtils.isEnabled(context) && !isLaunchPrompted && operate == 1) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setTitle(ResourceHelper.getString(mContext, "title")).setMessage(ResourceHelper.getString(mContext, "go_launch_tab"))
                    .setPositiveText(ResourceHelper.getString(mContext, "confirm")).setNegativeText(ResourceHelper.getString(mContext, "cancel"))
                    .setCallback(new CommonDialog.Callback() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                            intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                            mContext.sendBroadcast(intentAction);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onNegative(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "CommonDialog");
        } else {
            // Other operations, such as 3 resume and 4 pause from download, go straight to
            // operateTouristGame.
            RankingListFragment.operateTouristGame(mContext, operate, appInfo2);
        }
    }

    /**
     * 启动app详情页面
     */
    public static void start(Context context, String pkg, String sourceFrom) {
        // Sets only the package and source extras; every other extra read in initOther falls back
        // to its default.
        Intent intent = new Intent(context, RankingDetailActivity.class);
        intent.putExtra("pkg", pkg);
        intent.putExtra("sourceFrom", sourceFrom);
        context.startActivity(intent);
    }

    @Override
    public void onDetailLoaded(RankingDetailInfo detailInfo, boolean result) {
        // A failed load hides the info bar; the loading indicator closes either way.
        if (result && detailInfo != null) {
            handleLoadData(detailInfo);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        hideLoading();
    }

    @Override
    public void onFollowResult(int percent, boolean isSubscribed) {
        // Only a confirmed change updates the button: percent 1 means followed, with the followed
        // text and mark; any other value shows the unfollowed state.
        if (isSubscribed) {
            actionButton2.setActivated(percent == 1);
            bannerImage.setVisibility(percent == 1 ? View.VISIBLE : View.INVISIBLE);
            actionButton2.setText(percent == 1 ? "已关注" : "关注");
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, percent == 1 ? "rank_detail_follow" : "rank_detail_unfollow"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFixInfoLoaded(DownloadTaskManager data) {
        // Replaces the fix holder that launchGame consults; the booking row appears only when a
        // fix is available, and stays clickable until it is booked.
        if (data == null) {
            return;
        }
        adapterHelper = data;
        if (adapterHelper.fixAvailable) {
            subscribeLayout.setVisibility(View.VISIBLE);
            if (adapterHelper.subscribed) {
                actionText.setText(ResourceUtil2.getString(mContext, "ranking_fix_subscribed"));
                actionText.setClickable(false);
            } else {
                actionText.setText(ResourceUtil2.getString(mContext, "ranking_fix_go_subscribe"));
                actionText.setClickable(true);
            }
        } else {
            subscribeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribeResult(boolean success) {
        // Success is recorded on the fix holder, so the row stays in its booked, unclickable
        // state.
        if (success) {
            adapterHelper.subscribed = true;
            actionText.setText(ResourceUtil2.getString(mContext, "ranking_fix_subscribed"));
            actionText.setClickable(false);
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "ranking_fix_subscribe_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "ranking_fix_subscribe_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentStateLoaded(boolean success, int commentCount) {
        // Commenting is enabled only when the load succeeded and the count equals 1.
        if (commentFragment != null) {
            commentFragment.setCommentEnabled(success && commentCount == 1);
        }
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo2;
    }

    public String getEntrySource() {
        return entrySource;
    }


    public int getStrategyMode() {
        // Side effect: a market-strategy app opened with the banner flag sets categoryId to 3 for
        // good, which later reports send. appInfo2 must be set.
        if (appInfo2.market_strategy == 1 && dialogShowing) {
            categoryId = 3;
        }
        return categoryId;
    }


    public void removeFragment(Fragment fragment) {
        // Removes a tab page. Titles are removed only for positions above 0, so the detail tab
        // keeps its title; with one page left the indicators and the line are hidden. Example:
        // [detail, comment] minus comment removes title 1 and hides the indicators.
        if (fragment == null) return;
        if (!ListUtil.isEmpty(fragments)) {
            int i = fragments.indexOf(fragment);
            if (i>0 && i < fragmentTitles.size()) {
                fragmentTitles.remove(i);

                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14);
                rankingIndicator.setTitles(fragmentTitles.toArray(new String[0]), new String[fragmentTitles.size()], 16, 12);
            }
            fragments.remove(fragment);
            // The adapter's POSITION_NONE makes this refresh drop the removed page.
            if (contentPager != null && contentPager.getAdapter() != null) {
                contentPager.getAdapter().notifyDataSetChanged();
                LogUtil.d(TAG, "requestHide:" + fragment);
            }
            if (fragments != null  && fragments.size() == 1) {
                imageIndicator.setVisibility(View.GONE);
                rankingIndicator.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 三方链接 三方链接广告对象点击
     */
    private void onThirdLinkClick(Object data) {
        // Opens a tapped third-party link once storage may be written. With permission it
        // refreshes the user, reports the click, closes the dialog and opens the url; without it,
        // it asks with code 5 or 2 and keeps the url for onRequestPermissionsResult.
        if (PermissionUtil.hasStoragePermission(mContext, true)) {
            SharedPrefsHelper.getInstance(mContext, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().refreshUser(mContext);

            LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            // Pages opened from the ranking list send a fixed track event; others send a download
            // click, with category when one is set, and a one-based position.
            if ("from_ranking_activity_then_enter_detail_activity".equals(entrySource)) {
                StatisticsManager2.getInstance().track(mContext, 145000, 5, "详情页点击三方链接");
            } else if (TextUtils.isEmpty(categoryString)) {
                StatisticsManager2.getInstance().reportDownloadClick(mContext, appInfo2.getAppPackageName(), categoryId,
                        extraParam, position + 1, recordId);
            } else {
                StatisticsManager2.getInstance().reportClickWithCategory(mContext, appInfo2.getAppPackageName(), categoryId,
                        extraParam, position + 1, recordId, categoryString);
            }
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }
            Runnable actualRunnable = new Runnable() {
                @Override
                public void run() {
                    if (data == null || !(data instanceof ThirdLink)) {
                        return;
                    }
                    ThirdLink thirdLink = (ThirdLink) data;
                    LogUtil.d(TAG, "mThirdLinkOnClickLister onClick position:" + position + " thirdLink:" + thirdLink);
                    if (!StringUtils.isEmpty(thirdLink.url)) {
                        ThirdLinkJumper.open(thirdLink, mContext, TAG);
                    }
                }
            };
            // The time-error check runs first unless the channel is excluded, the notice is
            // disabled, or there is no network. The last operand uses &, so it is evaluated even
            // when the earlier ones are false, with the same outcome.
            if (!ChannelUtil.isExcluded(mContext)
                    && !SharedPrefsHelper.getInstance(mContext, "global_config").getBoolean("sp_disable_time_error_not_notice", false)
                    & NetworkStateUtils.isConnected(mContext)) {
                new TimeErrorInterceptor(mContext, actualRunnable).run();
            } else {
                actualRunnable.run();
            }
        } else {
            boolean shouldShowRequestPermissionRationale = PermissionUtil.shouldShowRationale(mContext, true);
            Runnable req = new Runnable() {
                @Override
                public void run() {
                    // On grant, 5 shows the restart dialog for the rationale path, while 2 replays
                    // the stored link.
                    int requestCode = shouldShowRequestPermissionRationale ? 5 : 2;
                    ActivityCompat.requestPermissions(RankingDetailActivity.this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                }
            };
            PermissionUtil.showPermissionGuide(mContext, req, shouldShowRequestPermissionRationale);
            // The url is kept in mPendingThirdLinkUrl only when data is a ThirdLink, so a plain object
            // leaves the previous value in place.
            if (data != null && (data instanceof ThirdLink)) {
                ThirdLink thirdLink = (ThirdLink) data;
                mPendingThirdLinkUrl = thirdLink.url;
            }
        }

    }

    /**
     * 设置gift pack
     *
     * @param list gift pack 列表
     */
    private void setGiftPacks(List<GiftPackBean> list) {
        LogUtil.d(TAG, "setGiftPackView giftPackBeans" + list);
        // The first non-empty list creates the adapter and shows the section; later lists only
        // replace the adapter's data. A null or empty list hides both the section and the line.
        if (list != null && list.size() > 0) {
            if (giftPackAdapter == null) {
                emptyView.setVisibility(View.VISIBLE);
                giftPackList.setLayoutManager(new LinearLayoutManager(mContext,
                        RecyclerView.VERTICAL, false));

                giftPackAdapter = new GiftPackAdapter(this, list, mPageDes.firstPage);
                giftPackList.setAdapter(giftPackAdapter);
                emptyEntrancesView.setVisibility(View.GONE);
            } else {
                giftPackAdapter.setData(list);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            emptyEntrancesView.setVisibility(View.GONE);
        }
    }

    /**
     * 更改单个gift pack中的数据
     *
     * @param giftPackCode 领取的激活码
     * @param id           对应giftPack的id
     */
    private void updateGiftPack(String giftPackCode, int id) {
        LogUtil.d(TAG, "setSingleGiftPack giftPackCode:" + giftPackCode + " id:" + id);
        // Marks the pack with the given id as received with its code and refreshes the list; an
        // empty code or an unknown id changes nothing.
        if (StringUtils.isEmpty(giftPackCode)) {
            return;
        }

        if (giftPackAdapter != null) {
            List<GiftPackBean> list = giftPackAdapter.getData();
            boolean isUpdateAdapter = false;
            for (GiftPackBean bean : list) {
                if (id == bean.id) {
                    bean.code = giftPackCode;
                    bean.state = GiftPackBean.GETED;
                    isUpdateAdapter = true;
                    break;
                }
            }
            if (isUpdateAdapter) {
                giftPackAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置官方下载资源点击事件
     */
    private void setOfficialDownloadClick() {
        // The official download row opens the configured url in the in-app web page on API 18 and
        // above, and in the browser below that.
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (Build.VERSION.SDK_INT > 17) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra("url", ConfigUrls.OFFICIAL_DOWNLOAD_URL);
                    intent.putExtra("clickToOfficialDownload", true);
                    mContext.startActivity(intent);
                } else {
                    GSUtil.openInBrowser(mContext, ConfigUrls.OFFICIAL_DOWNLOAD_URL);
                }
            }
        });
    }

    private void showPayDialog(AppGoodsBean appGoodsBean, GaltenorAppInfo appInfo) {
        PayWayPopup appPayDialog = new PayWayPopup((Activity) mContext, appInfo);
        appPayDialog.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int optionType) {
                // Option 1 pays with method 1; option 2 requires the client package and pays with
                // method 2; both use goods type 6, and other options do nothing.
                switch (optionType) {
                    case 1:
                        appGoodsBean.setPayMethod(1);
                        appGoodsBean.setGoodsType(6);
                        newAppStoreHelper.pay(appGoodsBean);

                        break;
                    case 2:
                        if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                            appGoodsBean.setPayMethod(2);
                            appGoodsBean.setGoodsType(6);
                            newAppStoreHelper.pay(appGoodsBean);

                        } else {
                            String text = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                            ToastUtil.showToast(mContext, text);
                        }
                        break;
                }
            }
        });
        appPayDialog.show(((Activity) mContext).findViewById(android.R.id.content));
    }


    public void updateCommentCount(int commentCount) {
        // Writes the count as the comment tab's second line at the tab's index; a count of 0
        // leaves it empty. Example: tabs [detail, comment] with 12 comments give [null, "12"].
        if (!ListUtil.isEmpty(fragments) && commentFragment != null) {
            int i = fragments.indexOf(commentFragment);
            if (i>0 && i < fragmentTitles.size()) {
                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14);
                String[] arr = new String[fragmentTitles.size()];
                if (commentCount > 0) {
                    arr[i] = String.valueOf(commentCount);
                }
                rankingIndicator.setTitles(fragmentTitles.toArray(new String[0]), arr, 16, 12);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10002 answers the group apply page, 1 resumes the storage check, and 10003 with the
        // detail login flag resumes the download preparation.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            checkStoragePermission();
        } else if (requestCode == 10003 && resultCode == RESULT_OK && data != null
                && "login_op_message_from_detail".equals(data.getStringExtra("flag"))) {
            if (appInfo2 != null) {
                AppController.prepareDownload(mContext, appInfo2, null, 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGiftPacksLoaded(List<GiftPackBean> list) {
        // Gift packs from the presenter create or replace the list.
        setGiftPacks(list);
        hideLoading();
    }

    @Override
    public void onGiftPackReceived(String giftPackCode, int id) {
        updateGiftPack(giftPackCode, id);
        hideLoading();
    }

    @Override
    public void onGamerVideosLoaded(List<GamerVideoBean> gamerVideoBeans) {
        // Keeps a copy for getGamerVideos and forwards it to the fragments of this package by
        // local broadcast.
        gamerVideos = new ArrayList<>();
        gamerVideos.addAll(gamerVideoBeans);
        Intent intent = new Intent(mContext.getPackageName() + ".action_ranking_detail_refresh_gamer_video_list");
        intent.putParcelableArrayListExtra("videoList", gamerVideos);
        intent.putExtra("gamePackageName", gamePackageName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onAppInfoListLoaded(List<GaltenorAppInfo> list) {
        // Stores the list for sendRecommendBroadcast; in the test group it also refreshes the
        // recommend row, but only after a game has been launched and once the adapter exists.
        appInfoList = new ArrayList<>();
        appInfoList.addAll(list);
        if (AbTestConfig.isInTestGroup()){
            // 已经启动过游戏
            boolean hasLanchedGame = SharedPrefsHelper.getInstance(mContext, "last_app_and_count").getBoolean("sp_key_has_Launched_game", false);
            if (hasLanchedGame) {
                if (recommendAdapter != null) recommendAdapter.updateAppList(appInfoList);
            }
        }
    }

    @Override
    public int getType() {
        return pendingIndex;
    }
    /**
     * True while a server search in getBestServer runs; set before the I/O task starts and cleared
     * at its end.
     */
    private boolean requestingPlayArea;
    /**
     * Set by a tap on the play button; getBestServer starts play after measuring only when it is
     * set.
     */
    private boolean playRequested;

    /**
     * Starts cloud play on the I/O pool. It posts the screen metrics to the chosen server for a
     * port, then asks for game info, and launches the player activity with address, port, token,
     * orientation and play time. An empty url or a missing port ends in the max-players dialog;
     * loading is hidden on the UI thread in every case.
     */
    private void startPlayGame(final String packageName, final String portUrl) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(portUrl)) {
                    Log.e("RankingDetailActivity", "startPlayGame no port url " + portUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            hideLoading();
                            showMaxPlayersDialog();
                        }
                    });
                    return;
                }
                ResponseCallExecutor request = new ResponseCallExecutor<>(mContext);
                LogUtil.d("RankingDetailActivity", "startPlayGame urlGetPort: " + portUrl);
                String uid = GameUtil.getIntance().getUid(mContext);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                LogUtil.d("RankingDetailActivity", "startPlayGame DisplayMetrics dm.widthPixels: " + dm.widthPixels
                        + ", heightPixels = " + dm.heightPixels + ", densityDpi = " + dm.densityDpi);
                okhttp3.RequestBody requestData = new FormBody.Builder()
                        .add("uid", uid)
                        .add("package_name", packageName)
                        .add("width", String.valueOf(dm.widthPixels))
                        .add("height", String.valueOf(dm.heightPixels))
                        .add("dpi", String.valueOf(dm.densityDpi))
                        .build();
                // Both requests run synchronously with 15 s timeouts, which is why the whole
                // method stays off the UI thread.
                request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, portUrl == null ? "https://api.cloudgame.example/" : portUrl).getPlayPort(requestData));
                com.galtenor.kxqp.gs.appstore.model.ResponseData responsePortData = request.execute2();
                LogUtil.d("RankingDetailActivity", "startPlayGame responsePortData:" + responsePortData);
                ReponsePlayablePort reponsePortInfo = null;
                if (responsePortData.code == 0) {
                    if (responsePortData != null && responsePortData.data != null) {
                        reponsePortInfo = (ReponsePlayablePort) responsePortData.data;
                    }
                } else {
                    Log.e("RankingDetailActivity", "startPlayGame get reponsePortInfo failed " + responsePortData);
                    String msg = responsePortData.msg;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(mContext, msg);
                    }
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.zmcaplayer.client.VideoActivity"));
                intent.putExtra("game_cpu", appInfo2.cpu);
                // 2 for a 64-bit device, else 1.
                intent.putExtra("master_cpu", ArchCompatManager.getInstance(mContext).is64Bit() ? 2 : 1);
                intent.putExtra("assist_pkg", AssistantAppManager.getInstance(mContext).getAssistancePkg(mContext));

                JSONObject tokenJson = new JSONObject();
                ReponsePlayableGameInfo gameInfo = null;
                // Defaults for missing game info: orientation 2 and a play time of 120.
                int gameScreenOrientation = 2;
                if (reponsePortInfo != null) {
                    try {
                        // The token travels as a JSON object in session_token.
                        tokenJson.put("token", reponsePortInfo.token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    okhttp3.RequestBody requestGameData = new FormBody.Builder()
                            .add("package_name", packageName)
                            .add("uid", uid)
                            .build();
                    request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, "https://api.cloudgame.example/").getPlayGameInfo(requestGameData));
                    com.galtenor.kxqp.gs.appstore.model.ResponseData responseGameData = request.execute2();
                    LogUtil.d("RankingDetailActivity", "startPlayGame responseGameData:" + responseGameData);
                    if (responseGameData.code == 0) {
                        if (responseGameData != null && responseGameData.data != null) {
                            gameInfo = (ReponsePlayableGameInfo) responseGameData.data;
                        }
                    } else {
                        Log.e("RankingDetailActivity", "startPlayGame responseGameData failed " + responseGameData);
                        String msg = responseGameData.msg;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(mContext, msg);
                        }
                    }
                }
                gameScreenOrientation = gameInfo == null ? gameScreenOrientation : gameInfo.game_screen;
                LogUtil.d("RankingDetailActivity", "startPlayGame reponsePortInfo: " + reponsePortInfo + ",pkg = " + packageName);
                if (reponsePortInfo != null) {
                    com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动成功", appInfo2);
                    intent.putExtra("server_addr", reponsePortInfo.ip);
                    intent.putExtra("server_port", Integer.parseInt(reponsePortInfo.port));
                    intent.putExtra("session_token", tokenJson.toString());
                    intent.putExtra("home_package", packageName);
                    intent.putExtra("screen_orientation", gameScreenOrientation);
                    intent.putExtra("game_package", packageName);
                    intent.putExtra("play_time", gameInfo == null ? 120 : gameInfo.play_time);
                    intent.putExtra("display_width", reponsePortInfo.width);
                    intent.putExtra("display_height", reponsePortInfo.height);
                    intent.putExtra("display_dpi", reponsePortInfo.dpi);
                    SliceResolvedActivity.startActivity(mContext, "com.galtenor.zmcaplayer.client", intent);
                } else {
                    Log.e("RankingDetailActivity", "startPlayGame reponsePortInfo null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            showMaxPlayersDialog();
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 获得最佳的线路
     */
    private void getBestServer(final String packageName) {
        if (requestingPlayArea) {
            return;
        }
        if (playRequested) {
            if (!TextUtils.isEmpty(bestPortServer)) {
                startPlayGame(packageName, bestPortServer);
            }
        }
        if (!TextUtils.isEmpty(bestPortServer)) {
            return;
        }
        requestingPlayArea = true;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor request = new ResponseCallExecutor<>(mContext);
                boolean isOk = true;
                request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, "https://api.cloudgame.example/").getPlayAreaList());
                com.galtenor.kxqp.gs.appstore.model.ResponseData responseData = request.execute2();
                LogUtil.d("RankingDetailActivity", "startPlayGame responseData:" + responseData);
                if (responseData.code == 0) {
                    if (responseData != null && responseData.data != null) {
                        List<ReponsePlayableArea> reponseInfoList = (List<ReponsePlayableArea>) responseData.data;
                        LogUtil.d("RankingDetailActivity", "startPlayGame reponseInfoList: " + reponseInfoList);
                        if (reponseInfoList != null && reponseInfoList.size() > 0) {
                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort size: " + reponseInfoList.size());
                            final int size = reponseInfoList.size();
                            final Map<String, PingIpInfo> infoMap = new HashMap();
                            // Counter of finished ping tasks, held in an array so the anonymous
                            // tasks can increment it.
                            final int[] done = new int[1];
                            for (int i = 0; i < size; i++) {
                                final ReponsePlayableArea rpa = reponseInfoList.get(i);
                                ThreadPool.io(new Runnable() {
                                    @Override
                                    public void run() {
                                        PingIpInfo pingIpInfo = new PingIpInfo();
                                        if (rpa != null && !TextUtils.isEmpty(rpa.api)) {
                                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort rpa.api: " + rpa.api);
                                            // The host lies between "//" and the last ':'. When
                                            // "//" sits at index 5 and the last ':' at 16, the
                                            // host is characters 7 to 15. An api whose last ':' is
                                            // at index 10 or earlier, or without "//", is skipped.
                                            int index = rpa.api.lastIndexOf(":");
                                            int start = rpa.api.indexOf("//");
                                            if (index > 10 && start > 0) {
                                                pingIpInfo.ip = rpa.api.substring(start + 2, index);
                                                ProxyDelayService.measureDelay(pingIpInfo, 30000L);
                                                Log.d("RankingDetailActivity", "startPlayGame delayTime: " + pingIpInfo.delayTime);
                                                synchronized (lock) {
                                                    if (pingIpInfo.delayTime < bestDelayTime) {
                                                        bestDelayTime = pingIpInfo.delayTime;
                                                        bestPortServer = rpa.api;
                                                    }
                                                    infoMap.put(rpa.api, pingIpInfo);
                                                    // Waking after more than two results lets play start
                                                    // without waiting for slow servers; with fewer than
                                                    // three servers it waits for all of them.
                                                    if (infoMap.size() > 2 || infoMap.size() >= size) {
                                                        lock.notifyAll();
                                                    }
                                                }
                                            }
                                        }
                                        // Every task counts itself done, including skipped ones,
                                        // so the loop below ends even when no api can be parsed.
                                        synchronized (lock) {
                                            done[0]++;
                                            lock.notifyAll();
                                        }
                                    }
                                });
                            }
                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort size: " + infoMap.size() + ", size = " + size);
                            // wait until enough servers have been measured
                            synchronized (lock) {
                                try {
                                    // Example: with 5 servers the loop ends at the third recorded
                                    // result; wait releases the lock so the tasks can record
                                    // theirs.
                                    while (infoMap.size() <= 2 && done[0] < size) {
                                        lock.wait();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtil.d("RankingDetailActivity", "startPlayGame bestTime= " + bestDelayTime + ",mPortServer: " + bestPortServer);
                            Log.d("RankingDetailActivity", "startPlayGame bestTime= " + bestDelayTime);
                            if (playRequested) {
                                // Below 2000 ms play starts with the best server; otherwise the
                                // server is cleared so the next request measures again, and a
                                // poor-network toast is shown.
                                if (bestDelayTime < 2000.0f) {
                                    startPlayGame(packageName, bestPortServer);
                                } else {
                                    bestPortServer = null;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                                            hideLoading();
                                            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.network_not_good_retry));
                                        }
                                    });
                                }
                            }
                        } else {
                            isOk = false;
                        }
                    } else {
                        isOk = false;
                    }
                } else {
                    isOk = false;
                    Log.e("RankingDetailActivity", "startPlayGame get getPlayAreaList failed " + responseData);
                    String msg = responseData.msg;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(mContext, msg);
                    }
                }
                // Cleared once the search ends, whatever its outcome.
                requestingPlayArea = false;
                // A failed list fetch with a pending play request shows the max-players dialog.
                if (!isOk && playRequested) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            hideLoading();
                            showMaxPlayersDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示最大玩家dialog
     */
    private void showMaxPlayersDialog() {
        // The positive button falls back to a normal download, but only at status 0, 4 or 9.
        com.galtenor.kxqp.task.store.common.CommonDialog dialog = new com.galtenor.kxqp.task.store.common.CommonDialog();
        dialog.setMessage(mContext.getResources().getString(R.string.playing_users_exceed_max))
                .setPositiveText(mContext.getResources().getString(R.string.download))
                .setNegativeText(mContext.getResources().getString(R.string.cancel))
                .setListener(new com.galtenor.kxqp.task.store.common.CommonDialog.DialogActionListener() {
                    @Override
                    public void onPositiveClick(Dialog dlg) {
                        dlg.dismiss();
                        Log.d("RankingDetailActivity", "onPositiveClick mViewPlayable.onClick()");
                        boolean isDoPlay = appInfo2.getDownloadStatus() == 0
                                || appInfo2.getDownloadStatus() == 4
                                || appInfo2.getDownloadStatus() == 9;
                        if (isDoPlay) {
                            checkStoragePermission();
                        }
                    }

                    @Override
                    public void onNegativeClick(Dialog dlg) {
                        dlg.dismiss();
                    }
                }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "CommonDialog");
    }


    @Override
    public void disExposure() {
        // Leaving exposure also sends the browse report.
        super.disExposure();
        reportPageBrowse();
    }

    private void reportPageBrowse() {
        // Reports page, game and browse duration; nothing is sent without appInfo2 or without
        // elapsed time.
        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = mPageDes.firstPage;
        if (appInfo2 != null) {
            biEventBrowsePage.game_packagename = appInfo2.getAppPackageName();
            biEventBrowsePage.game_update_time = appInfo2.appUpdateTime;
            biEventBrowsePage.game_version = appInfo2.serverVc + "";
            biEventBrowsePage.set__items("game", appInfo2.getAppPackageName());
            if (mPageBrowseHandle.elapsedTime > 0) {
                biEventBrowsePage.pageview_duration = DurationUtil.format(mPageBrowseHandle.elapsedTime) + "";
                com.galtenor.kxqp.gs.helper.BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage);
            }
        }

    }


    private void reportPageOpen(RankingDetailInfo info) {
        // Lists the page's functions for the open report: the mini-program row when set, the group
        // create or join row, and the download tags from addPageTags. The list goes out as its
        // toString text, such as "[a, b]". appInfo2 must be set.
        List<String> functionNameList = new ArrayList<>();
        if (!TextUtils.isEmpty(info.mWxminiappid) && !TextUtils.isEmpty(info.mWxminilink)) {
            functionNameList.add("加入企微交流群");
        }
        if (StringUtils.isEmpty(detailInfo.getQq()) || detailInfo.getQq().equals("0")) {
            functionNameList.add("申请创建QQ群");
        } else {
            functionNameList.add("申请加入QQ群");
        }

        addPageTags(functionNameList, info);
        BiEventPageOpen pageOpen = new BiEventPageOpen();
        pageOpen.current_page = mPageDes.firstPage;
        pageOpen.expose_banner_area = mPageDes.secondArea;
        if (functionNameList.size() > 0) {
            pageOpen.page_function_name = functionNameList.toString();
        }
        if (extraParam != null) {
            pageOpen.keyword_search = extraParam;
        }
        pageOpen.game_packagename = info.getPkgname();
        pageOpen.set__items("game", appInfo2.appPackageName);

        BiEventUploader.getInstance().upload(pageOpen);
    }

    /**
     * 添加标记
     */
    private void addPageTags(List<String> functionNameList, RankingDetailInfo content) {
        // Adds the download tags: bookable, importable or downloadable, or the no-green-button tag
        // when downloads are hidden and no green button applies. The contact tag is added whenever
        // the detail has an app info. As a side effect a green-button app gets its download button
        // made visible.
        GaltenorAppInfo appInfo = content.getAppInfo();
        if (appInfo != null) {
            if (appInfo.subscribe == 1) {
                functionNameList.add("详情页可预约");
            } else if (downloadable) {
                functionNameList.add("详情页可下载");
            } else {
                boolean hasDownload = true;
                if (GSUtil.isSimpleDownloadButton(mContext)) {
                    if ((appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(mContext)) && !hasThirdLink) {
                        if (GreenButtonChecker.isGreenButton(mContext, appInfo.appPackageName)) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            functionNameList.add("详情页无绿色按钮");
                            hasDownload = false;
                        }
                    }
                } else {
                    if ((appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(mContext)) && !hasThirdLink) {
                        if (GreenButtonChecker.isGreenButton(mContext, appInfo2.appPackageName)) {
                            downloadButton2.setVisibility(View.VISIBLE);
                        } else {
                            functionNameList.add("详情页无绿色按钮");
                            hasDownload = false;
                        }
                    }
                }
                if (hasDownload) {
                    functionNameList.add("详情页可下载");
                }
            }
            functionNameList.add("详情页点击联系微信客服");
        }
    }

    private void onPageSizeChanged(int progress, int status) {
        // Every download button the page holds follows the app's progress and state.
        if (appInfo2 == null) {
            return;
        }
        // The state name is computed once; every non-null button takes it with the progress as
        // float, the status and the purchase flag, and buttons of inactive styles are null and
        // skipped.
        String stateName = RankingItem.getStateName(mContext, appInfo2);
        for (DownloadProgressButton button : new DownloadProgressButton[]{downloadButton2, downloadButton, topDownloadButton, bottomDownloadButton, downloadButtonBackup}) {
            if (button != null) {
                button.updateState(progress * 1.0f, stateName, status, appInfo2.isBuy);
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "activity_ranking_detail";
    }
}
