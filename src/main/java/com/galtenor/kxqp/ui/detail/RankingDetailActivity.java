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
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.bitmap.ui.loader.ImageLoader;
import com.galtenor.kxqp.gs.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.adapter.ThirdLinkAdapter;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.listener.ThirdLinkClickListener;
import com.galtenor.kxqp.gs.newappstore.helper.AppGoodsPayHelper;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.ImagePagerIndicator;
import com.galtenor.kxqp.gs.ui.view.ProgressButton;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.kxqp.util.master.MasterHelper;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.PlayerController;
import com.google.android.material.appbar.AppBarLayout;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Detail screen for one app. It serves as the view side of DetailContract and also receives share
 * callbacks from ShareDialog, so both sets of callbacks land on this activity.
 */
public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {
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
    private ImagePagerIndicator rectIndicator;
    private RankingDetailIndicator indicator;
    private ViewPager viewPager;
    private boolean hasThirdLink;
    private List<Fragment> fragments;
    private List<String> titles;
    private View actionContainer;
    private ImageView coverImage;
    private TextView nameText;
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
    private MasterHelper masterHelper;
    private TextView couponText;
    private ThirdLinkDialog thirdLinkDialog;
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
    private String bestPortServer;
    private RankingDetailFragment rankingDetailFragment;
    public AppGoodsPayHelper newAppStoreHelper;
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
    private PlayerController controller;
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
     * Starts as an empty instance rather than null, so code that reads it before any detail data
     * arrives gets an object, not a NullPointerException.
     */
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    /**
     * Both flags start false and are only ever set by code in this class.
     */
    private boolean hasImported = false;
    private boolean isLaunchPrompted = false;
    private final boolean isCompact;
    private String gamePackageName;
    private int pageIndex;
    private int position;
    private boolean isExpanded;
    private boolean autoRefresh;
    private DownloadTaskManager downloadTaskManager;
    private boolean downloadable;
    private int buttonStatus;
    private boolean hasVideoLayout;
    private BiEventAppButtonClick buttonClickEvent;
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
    private ThirdLinkClickListener thirdLinkClickListener;
    private AppGoodsPayHelper.AppGoodsClickListener appGoodsClickListener;
    private final Object lock;
    private float bestDelayTime;
    private String pendingAction;
    private boolean needRefresh;
    private boolean hasReported;
    private int pendingIndex;

    // Imports the app into the container and launches it, off the main thread.
    private class AppImportTask implements Runnable {

        /**
         * These are set once in the constructor and read later by run() on whatever thread
         * TaskExecutor uses. The constructor stores the references as given.
         */
        private GaltenorAppInfo appInfo;
        private Context context;

        /**
         * appInfo must be non-null and carry a package name, because run() reads
         * getAppPackageName() three times without a check. The context is held until the task has
         * run.
         */
        public AppImportTask(GaltenorAppInfo appInfo, final Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        /**
         * Call this instead of run() so the work goes through TaskExecutor and not the caller's
         * thread.
         */
        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            // The stored status is updated first, before the start is reported and before the
            // import is requested. Anything reading AppRepository during the import therefore
            // already sees the new status.
            AppRepository.getInstance(context).updateAppStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().reportStart(appInfo.getAppPackageName(), 0, 9);
            ImportParams params = new ImportParams();
            // Exactly one package is imported per task: the one from the appInfo given at
            // construction.
            params.setPkgs(appInfo.getAppPackageName());
            // The APK is not copied, and the app is flagged to start, which gives the
            // import-then-launch behaviour of this task.
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            // Any failure inside importApps happens on the executor thread, and nothing here
            // catches it or reports it back to the activity.
            AppImporter.getInstance(context).importApps(params);
        }
    }
}
