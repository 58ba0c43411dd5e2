package com.galtenor.kxqp.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.helper.UpdateInfoHelper;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.imp.AppInfoConverter;
import com.galtenor.kxqp.bitmap.ui.interceptor.AppStoreInterceptor;
import com.galtenor.kxqp.bitmap.ui.interceptor.NetworkInterceptor;
import com.galtenor.kxqp.bitmap.ui.interceptor.StartDownloadInterceptor;
import com.galtenor.kxqp.bitmap.ui.interceptor.StorageInterceptor;
import com.galtenor.kxqp.bitmap.ui.market.MarketUpdateHelper;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.adapter.ThirdLinkAdapter;
import com.galtenor.kxqp.gs.appstore.model.download.AppDownloadHelper;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadChecker;
import com.galtenor.kxqp.gs.download.DownloadController;
import com.galtenor.kxqp.gs.download.DownloadFilterFunction;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.gs.launch.LaunchErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.DownloadPreCheckFunction;
import com.galtenor.kxqp.gs.newappstore.helper.NewAppStoreHelper;
import com.galtenor.kxqp.gs.report.BiReporter;
import com.galtenor.kxqp.gs.report.UpdateStateHelper;
import com.galtenor.kxqp.gs.router.facade.RouterFacade;
import com.galtenor.kxqp.gs.thread.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.tencentpage.TencentPageTracker;
import com.galtenor.kxqp.gs.util.EventTracker;
import com.galtenor.kxqp.gs.util.FeatureSwitch;
import com.galtenor.kxqp.gs.util.GmsChecker;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.res.ResourceHelper;
import com.galtenor.kxqp.ui.util.DownloadButtonHelper;
import com.galtenor.kxqp.util.AntiAddictionHelper;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.VideoPlayerManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.List;

import org.json.JSONArray;

/**
 * Detail page for one ranking app. Its download button reads mAppInfo.downloadStatus on each click
 * to choose between downloading, pausing, launching and updating.
 */
public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {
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
    public NewAppStoreHelper mNewAppStoreHelper;
    private Button mDownloadButton;
    private NiceVideoPlayer mNiceVideoPlayer;
    private GaltenorAppInfo mAppInfo;
    private Button mCollectButton;
    private ImageView mIconImage;
    private ShareDialog mShareDialog;
    private RankingDetailInfo mDetailInfo = new RankingDetailInfo();
    private String mStatisticsSource;
    private int mLoadState;
    private int mSpecialFrom;
    private boolean mSupportMarketStrategy;
    private BiEventAppButtonClick mBiEventAppButtonClick;
    private AppButtonDisplayResult mAppButtonDisplayResult;
    private BroadcastReceiver mReceiver;
    private ShareDialog.Callback mShareCallback;
    private NewAppStoreHelper.Callback mAppStoreCallback;

    /**
     * Imports an app into the virtual space on a background thread and starts it.
     */
    private class ImportTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;

        public ImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        /**
         * run() executes on a ThreadPool thread, not on the caller's thread.
         */
        public void start() {
            ThreadPool.execute(this);
        }

        @Override
        public void run() {
            // Both states are written before importApp, so they already hold these values while
            // the import runs.
            AppRepository.getInstance(context).updateStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateAppState(appInfo.getAppPackageName(), 0, 9);
            ImportParams params = new ImportParams();
            params.setPkgs(appInfo.getAppPackageName());
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            AppImporter.getInstance(context).importApp(params);
        }
    }

    /**
     * The label comes from the state name result for mAppInfo, with an empty second text.
     */
    private void refreshButtonText() {
        DownloadButtonHelper.setButtonText(mDownloadButton, RankingItem.getStateNameResult(mContext, mAppInfo).text, "");
    }

    @Override
    public void onClick(int id) {
        // Id 1 closes the page. Ids without a case do nothing.
        if (id != 1) {
            switch (id) {
                case 7:
                    // Without login, collecting routes to the login screen instead of sending a
                    // request.
                    if (!UserManager.getInstance().isLogin(mContext)) {
                        RouterFacade.ACCOUNT_ROUTER.invokeLogin(mContext);
                        break;
                    }
                    // An activated collect button sends 2, an inactive one 1. Nothing is sent
                    // without app info or an app id.
                    if (mAppInfo != null && !StringUtil.isEmpty(mAppId)) {
                        ((RankingDetailPresenter) mPresenter).updateCollectState(mCollectButton.isActivated() ? 2 : 1, mAppId);
                    }
                    break;
                case 8:
                    if (mAppInfo != null) {
                        // Each click builds a new dialog and replaces the previous reference.
                        mShareDialog = new ShareDialog(mContext, mAppInfo.getAppPackageName(), mAppInfo.getAppName());
                        mShareDialog.setCallback(mShareCallback);
                        mShareDialog.create();
                        mShareDialog.show();
                    }
                    break;
                case 9:
                    if (UserManager.getInstance().isLogin(mContext)) {
                        // Unlike case 7, a missing login here only shows a toast.
                        RouterFacade.COLLECTION_ROUTER.invokeAdd2CollectionDialog(mContext, mDetailInfo.getRank_id());
                        break;
                    }
                    Toast.makeText(mContext, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    // The ranking entry needs both the feature switch and a rank bean, and the
                    // launch below also needs a non-empty categoryId.
                    if (FeatureSwitch.isRankEntryEnabled(mContext) && mDetailInfo.mRankBean != null) {
                        String categoryId = mDetailInfo.mRankBean.categoryId;
                        if (!TextUtils.isEmpty(categoryId)) {
                            // Integer.valueOf throws on a non-numeric categoryId. Catching it here
                            // keeps a reporting failure from blocking the ranking launch below.
                            try {
                                EventTracker.getInstance().reportCategoryClick(mContext, 143000, Integer.valueOf(categoryId).intValue(),
                                        "\u70b9\u51fb\u8be6\u60c5\u9875\u7684\u6392\u884c\u699c");
                                BiReporter.getInstance()
                                        .reportClick(mPageDes.firstPage, null, "\u4e3b\u9875", mRankNameText.getText().toString(),
                                        "\u53bb\u8be6\u60c5\u9875\u6392\u884c\u699c", mAppInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RankingActivity.launch(mContext, categoryId, true);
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
     * Does nothing without mAppInfo. With permission it goes on to the anti-addiction check.
     * Without it, request code 3 or 0 leads back through onRequestPermissionsResult.
     */
    private void checkStorageAndDownload() {
        if (mAppInfo == null) {
            return;
        }
        boolean needManageStorage = PermissionUtil.isManageStorageRequired(mContext, mAppInfo);
        // prepareDownload runs before the permission check, so it also runs when the permission
        // still has to be requested.
        prepareDownload();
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

    private void checkAntiAddictionAndDownload() {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                RankingDetailActivity.this.download();
            }
        };
        // Anti-addiction is checked only when noDLAntiAddiction is 0, the checker asks for it for
        // this buttonStatus, and the app is not a subscription (subscribe 1). Otherwise the
        // download starts at once. On a pass, the helper runs the given runnable.
        if (mDetailInfo.noDLAntiAddiction == 0 && DownloadChecker.getInstance().shouldCheckAntiAddiction(mDetailInfo.buttonStatus) && mAppInfo.subscribe != 1) {
            AntiAddictionHelper.checkAntiAddiction(this, download, true, mPageDes.firstPage, mAppInfo);
        } else {
            download();
        }
    }

    /**
     * Dispatches on downloadStatus. 0 starts a download. 1 launches, or toasts for game type "7".
     * 2 and 4 both toggle pause, reporting pause or resume. 5 and 8 launch or update. 9 continues
     * through AppDownloadHelper. 11 and 12 only toast. 19 cancels an update.
     */
    private void download() {
        if (mDetailInfo != null && mAppInfo != null) {
            Log.d("RankingDetailActivity", "download: mAppInfo::" + mAppInfo);
            // Green-button apps go no further unless the status is 5, 8, or 1 with a game type
            // other than "7". Every other status returns before any reporting.
            if (GreenButtonChecker.isGreenButtonApp(mAppInfo.getAppPackageName()) && mAppInfo.getDownloadStatus() != 8 && mAppInfo.getDownloadStatus() != 5
                    && (mAppInfo.getDownloadStatus() != 1 || "7".equals(mAppInfo.getGameType()))) {
                return;
            }
            // Once set, mSpecialFrom stays 3 for later clicks in this activity, because nothing
            // here resets it. Every report and download call below passes it on.
            if (mAppInfo.market_strategy == 1 && mSupportMarketStrategy) {
                mSpecialFrom = 3;
            }
            // This runs before any branch that hands mBiEventAppButtonClick to exchangeInfo or the
            // reporters.
            prepareButtonClickEvent(mAppInfo);
            LogUtil.d("RankingDetailActivity", "specialFrom:" + mSpecialFrom + " pkg:" + mAppInfo.getAppPackageName());
            int downloadStatus = mAppInfo.getDownloadStatus();
            switch (downloadStatus) {
                case 0:
                    startNewDownload();
                    break;
                case 1:
                    if ("7".equals(mAppInfo.getGameType())) {
                        Toast.makeText(mContext, ResourceHelper.getString(mContext, "installing_now"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        launchApp(mContext, 1, mAppInfo);
                        BiReporter.getInstance().reportLaunch(mContext, mPageDes.firstPage, 1, mAppInfo);
                    }
                    // Tencent page reports are sent only when a Tencent app id is present.
                    if (!TextUtils.isEmpty(mTencentAppId)) {
                        TencentPageTracker.getInstance().report(mContext, mTencentAppId, mTencentChannel, mTencentSource, "4", mTencentExtra);
                    }
                    break;
                case 2:
                    DownloadController.getInstance().pauseOrResume(this, mAppInfo);
                    BiReporter.getInstance().reportPause(mContext.getApplicationContext(), mAppInfo);
                    break;
                case 4:
                    DownloadController.getInstance().pauseOrResume(this, mAppInfo);
                    BiReporter.getInstance().reportResume(mContext.getApplicationContext(), mAppInfo);
                    break;
                case 5:
                case 8:
                    // && binds tighter than ||, so the app launches when neither needUpdate nor
                    // the stored update info asks for an update, or whenever it is a green-button
                    // app. For example, needUpdate true on a green-button app still launches.
                    if (!mAppInfo.needUpdate
                            && !UpdateInfoHelper.getUpdateInfo(mContext, mAppInfo.getAppPackageName()).update
                            || GreenButtonChecker.isGreenButtonApp(mAppInfo.getAppPackageName())) {
                        launchApp(mContext, 1, mAppInfo);
                        BiReporter.getInstance().reportLaunch(mContext, mPageDes.firstPage, 1, mAppInfo);
                    } else {
                        LogUtil.d("RankingDetailActivity", "appButtonDisplayResult :" + mAppButtonDisplayResult);
                        // The market update path needs update data with online state 3 and a game
                        // type other than "1". Otherwise the app is downloaded again.
                        if (isOnlineUpdateAvailable() && !TextUtils.equals("1", mAppInfo.getGameType())) {
                            mAppButtonDisplayResult.exchangeInfo(mBiEventAppButtonClick);
                            BiReporter.getInstance().reportUpdateClick(mBiEventAppButtonClick);
                            MarketUpdateHelper.jumpToUpdate(mContext, mAppInfo, GmsChecker.getGmsState(mContext));
                        } else {
                            // Resetting downloadStatus to 0 before checkStorageAndDownload means
                            // the next download() pass takes case 0, so a non-market update is
                            // treated as a fresh download.
                            mAppInfo.downloadStatus = 0;
                            mAppInfo.needUpdate = true;
                            checkStorageAndDownload();
                        }
                    }
                    if (!TextUtils.isEmpty(mTencentAppId)) {
                        TencentPageTracker.getInstance().report(mContext, mTencentAppId, mTencentChannel, mTencentSource, "5", mTencentExtra);
                    }
                    break;
                case 9:
                    AppDownloadHelper.download(mContext, mAppInfo, mStatisticsSource, mSpecialFrom);
                    LogUtil.d("RankingDetailActivity",
                            "progress = " + mAppInfo.getDownloadProgress() + " statename = "
                            + RankingItem.getStateName(mContext, mAppInfo) + " status = "
                            + mAppInfo.getDownloadStatus());
                    updateProgress(mAppInfo.getDownloadProgress(), mAppInfo.getDownloadStatus());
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
                    // The toast appears only when cancelUpdate reports that something was
                    // cancelled.
                    if (UpdateStateHelper.getInstance().cancelUpdate(mAppInfo.appPackageName)) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.cancel_updating));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startNewDownload() {
        // Subscriptions are marked with entrance_from 3 before the download request is built.
        if (mAppInfo.subscribe == 1) {
            mAppInfo.entrance_from = 3;
        }
        mAppInfo.maxShowTimes = mMaxShowTimes;
        Log.d("RankingDetailActivity", "download: mMaxShowTimes:" + mMaxShowTimes);
        // A non-empty mExtraParam takes precedence over mSourceExtra. With both empty, the plain
        // click event is reported.
        if (TextUtils.isEmpty(mExtraParam)) {
            if (TextUtils.isEmpty(mSourceExtra)) {
                EventTracker.getInstance().reportDownloadClick(mContext, mAppInfo.getAppPackageName(), mStatisticsSource, mSpecialFrom);
            } else {
                EventTracker.getInstance().reportDownloadClickWithExtra(mContext, mAppInfo.getAppPackageName(), mStatisticsSource, mSpecialFrom, mSourceExtra);
            }
        } else {
            EventTracker.getInstance().reportDownloadClickWithParam(mContext, mAppInfo.getAppPackageName(), mSpecialFrom, mExtraParam);
        }
        mAppButtonDisplayResult.exchangeInfo(mBiEventAppButtonClick);
        BiReporter.getInstance().reportButtonClick(mBiEventAppButtonClick);
        if (!TextUtils.isEmpty(mTencentAppId)) {
            TencentPageTracker.getInstance().report(mContext, mTencentAppId, mTencentChannel, mTencentSource, "3", mTencentExtra);
        }
        // The pre-check and filter run on the builder's app info, not on mAppInfo directly. Errors
        // anywhere in the chain go to LaunchErrorConsumer.
        io.reactivex.i.b(new DownloadManager2.Builder()
                .setAppInfo((GaltenorAppInfo) AppRepository.cloneParcelable((Parcelable) mAppInfo)).setActivity(this).build())
                .a(new DownloadPreCheckFunction(this)).b(AndroidSchedulers.mainThread())
                .a(io.reactivex.g.a.b()).c(new DownloadFilterFunction())
                .a(AndroidSchedulers.mainThread()).a(new Consumer() {
            @Override
            public void accept(Object result) throws Exception {
                handleRequest((DownloadManager2) result);
            }

            public void handleRequest(DownloadManager2 request) throws Exception {
                StartDownloadInterceptor startInterceptor = new StartDownloadInterceptor(mContext,
                        mAppInfo, new Runnable() {
                    @Override
                    public void run() {
                        // The recommend row is filled only when its feature switch is on and the
                        // list is non-empty. The download at 386 starts either way.
                        if (FeatureSwitch.isRecommendEnabled(mContext)
                                && !ListUtil.isEmpty(mDetailInfo.getRecommendList())) {
                            if (mRecommendContainer != null) {
                                mRecommendContainer.setVisibility(FeatureSwitch.isRecommendEnabled(mContext)
                                        ? View.VISIBLE : View.GONE);
                            }
                            mRecommendContainer.setVisibility(View.VISIBLE);
                            mRecommendDivider.setVisibility(View.VISIBLE);
                            mRecommendRecycler.setLayoutManager(new LinearLayoutManager(mContext,
                                    LinearLayoutManager.HORIZONTAL, false));
                            List<GaltenorAppInfo> list = AppInfoConverter.getInstance(mContext)
                                    .convert(mDetailInfo.getRecommendList());
                            mRecommendAdapter = new RecommendAppAdapter(mContext, list);
                            mRecommendAdapter.setShowTitle(false);
                            mRecommendRecycler.setAdapter(mRecommendAdapter);
                        }
                        AppDownloadHelper.download(mContext, mAppInfo, mStatisticsSource, mSpecialFrom);
                        LogUtil.d("RankingDetailActivity",
                                "progress = " + mAppInfo.getDownloadProgress()
                                + " statename = "
                                + RankingItem.getStateName(mContext, mAppInfo) + " status = "
                                + mAppInfo.getDownloadStatus());
                        updateProgress(mAppInfo.getDownloadProgress(), mAppInfo.getDownloadStatus());
                    }
                });
                // Interceptors are built innermost first. At run time they wrap in the order
                // storage, app store, network, then the start runnable, which does the actual
                // download.
                NetworkInterceptor networkInterceptor = new NetworkInterceptor(mContext, mAppInfo, startInterceptor);
                AppStoreInterceptor appStoreInterceptor = new AppStoreInterceptor(mContext,
                        mAppStoreCallback, mAppInfo, networkInterceptor);
                StorageInterceptor storageInterceptor = new StorageInterceptor(mContext, appStoreInterceptor, mAppInfo);
                DownloadChecker.getInstance().check(mAppInfo, mContext, storageInterceptor);
            }
        }, new LaunchErrorConsumer());
    }

    /**
     * Routes a storage permission result by request code. 0 and 3 come from
     * checkStorageAndDownload, 1 and 4 resume a pending download, and 2, 5 and 1219 serve third
     * links, the manage-storage restart and the fragment. Each group has three outcomes: denied
     * without rationale shows the denied dialog, granted runs the follow-up and PlatSdk init, and
     * denied with rationale shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The outcome comes from the current storage permission state, never from grantResults.
        boolean granted = PermissionUtil.checkStoragePermission(mContext);
        boolean rationale = PermissionUtil.shouldShowRationale(mContext);
        Log.d("RankingDetailActivity", "onRequestPermissionsResult: rationale:" + rationale);
        BiEventPermission permission = new BiEventPermission();
        permission.permission_type = "\u5b58\u50a8\u6743\u9650";
        if (requestCode != 0 && requestCode != 3) {
            if (requestCode != 1 && requestCode != 4) {
                if (requestCode == 2 || requestCode == 5 || requestCode == 1219) {
                    if (!granted && !rationale) {
                        permission.is_succeed = "\u5931\u8d25";
                        PermissionUtil.showPermissionDeniedDialog(mContext);
                    } else if (granted) {
                        if (requestCode == 5) {
                            ShowFeedbackResultDialog.Companion.showRestartDialog(mContext, mContext.getPackageName());
                            PermissionUtil.onManageStorageGranted(mContext);
                        } else if (requestCode != 1219) {
                            // Only the link whose url equals mPendingThirdLinkUrl is retried, and
                            // the pending url is cleared first. If no link matches, nothing is
                            // downloaded and the url stays pending.
                            List<ThirdLink> list = mThirdLinkAdapter.getData();
                            for (int i = 0; i < list.size(); i++) {
                                ThirdLink link = list.get(i);
                                if (TextUtils.equals(link.url, mPendingThirdLinkUrl)) {
                                    mPendingThirdLinkUrl = null;
                                    downloadThirdLink(link);
                                    break;
                                }
                            }
                        } else {
                            if (mFragment != null) {
                                mFragment.onStoragePermissionGranted();
                            }
                        }
                        PlatSdk.initAfterStorageGranted(mContext);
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
                    ShowFeedbackResultDialog.Companion.showRestartDialog(mContext, mContext.getPackageName());
                    PermissionUtil.onManageStorageGranted(mContext);
                } else {
                    resumePendingDownload();
                }
                PlatSdk.initAfterStorageGranted(mContext);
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
                ShowFeedbackResultDialog.Companion.showRestartDialog(mContext, mContext.getPackageName());
                PermissionUtil.onManageStorageGranted(mContext);
            } else {
                checkAntiAddictionAndDownload();
            }
            PlatSdk.initAfterStorageGranted(mContext);
            permission.is_succeed = "\u6210\u529f";
        } else {
            permission.is_succeed = "\u5931\u8d25";
            Toast.makeText(mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
        }
        // The event is reported for every request code. For a code outside the known groups,
        // is_succeed is never set.
        BiReporter.getInstance().reportPermission(permission);
    }

    /**
     * Whether the current app appears in the update data with online state 3.
     */
    private boolean isOnlineUpdateAvailable() {
        // The first entry whose package matches decides. If no entry matches, the result is false.
        JSONArray updateData = ResponseData.getUpdateData(mContext);
        for (GaltenorAppInfo info : RankingItem.pareseRankingItems(mContext, updateData, true)) {
            if (info.appPackageName.equals(mAppInfo.appPackageName)) {
                return info.getOnline() == 3;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNiceVideoPlayer != null && mNiceVideoPlayer.i()) {
            mNiceVideoPlayer.c();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mReceiver);
        ((RankingDetailPresenter) mPresenter).release();
        VideoPlayerManager.getInstance().release(mNiceVideoPlayer);
        if (mNewAppStoreHelper != null) {
            mNewAppStoreHelper.release();
        }
        // Each subscription is disposed only if still active, so its callbacks cannot reach the
        // destroyed activity.
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        if (mClickDisposable != null && !mClickDisposable.isDisposed()) {
            mClickDisposable.dispose();
        }
        if (mPkgChangeDisposable != null && !mPkgChangeDisposable.isDisposed()) {
            mPkgChangeDisposable.dispose();
        }
        DownloadButtonHelper.clear();
    }

    @Override
    public void onBackPressed() {
        // When the video player manager consumes back, the activity stays open.
        if (VideoPlayerManager.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
