/*
 * Shows a web article in a WebView and, unless the page was opened from a banner, a header card
 * for one app whose button downloads, launches, buys or opens a guide dialog for that app.
 * onCreate reads the launch extras before calling super.onCreate and registers two receivers,
 * which onDestroy unregisters; the purchase observer is attached in onResume and detached in
 * onPause. The app's details arrive either as intent extras or from the presenter through
 * showRankingDetail. The resulting appInfo is a single mutable record that the download receiver,
 * install receiver, purchase observer and button handlers all read and change, and those changes
 * are shown on the button through updateDownloadState. Sharing takes one of two paths: ShareDialog
 * plus the presenter for ordinary articles, or MakeMoneySharePopup plus ShareHelper for banner
 * articles.
 */
package com.galtenor.kxqp.ui.detail.article;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.glide.ImageLoader;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.ShareLinkDialog;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.SimpleRatingBar;

/**
 * 页面：文章详情页面
 * 作用：webView加载h5文章，并展示相关游戏信息
 */
public class ArticleDetailActivity extends DeepBaseActivity implements ShareDialog.OnShareGameListener, ShareDialog.OnShareMediaListener,
        MakeMoneySharePopup.OnShareItemClickListener, ArticleContract.ArticleView {

    /**
     * Address of the article. initWebView loads it, and the same value is what shareToMedia and
     * ShareLinkDialog share and what the header passes to AppDetailActivity.startFromArticle.
     * In-page navigation does not change it, because the WebViewClient's parameter of the same
     * name shadows this field.
     */
    private String url;
    /**
     * Package of the app shown in the header. It keys detail loading, app info loading, share info
     * and purchase observation. The short startSelf leaves it null, and onResume and onPause then
     * skip the purchase observer because of their isEmpty check.
     */
    private String pkg;
    private WebView webView;
    private View headerLayout;
    private ImageView iconView;
    private TextView nameView;
    private TextView starView;
    private SimpleRatingBar ratingBar;
    private Button shareButton;
    private DownloadProgressButton downloadButton;
    /**
     * Comes either from the "detailInfo" extra or from the presenter through showRankingDetail.
     * bindDetailInfo and reportShareAndShow read it without a null check. The second is reachable
     * only through the third-link button that bindDetailInfo itself installs, so that path always
     * follows a non-null value.
     */
    private RankingDetailInfo detailInfo;
    /**
     * Download, install and purchase state of the header app. Both receivers, the purchase
     * observer and performDownloadAction change it in place. Most readers return early while it is
     * null, so taps and broadcasts are ignored until it arrives.
     */
    private GaltenorAppInfo appInfo;
    private ShareDialog shareDialog;
    /**
     * Created in onCreate and released in onDestroy. showPurchaseDialog calls pay on it once the
     * user picks a payment method.
     */
    public BannerListener payManager;
    /**
     * Entry point name. The value "banner" hides the app header, skips all app loading and
     * switches the share button to MakeMoneySharePopup; "bannerGameRecommend" adds a user-count
     * report before ShareDialog opens.
     */
    private String sourceFrom;
    private String bannerId;
    /**
     * -1 matches both the getIntExtra default and the value the short startSelf passes, so "no
     * banner type" has one representation.
     */
    private int bannerType = -1;
    private String appName;
    /**
     * Starts empty. bindBiEvent fills it with the detail's data, passes it on to appInfo and then
     * replaces the field with a new event built from appInfo.
     */
    private BiEventAppButtonClick biEvent = new BiEventAppButtonClick();
    private TextView titleView;
    /**
     * Latest title reported by the WebChromeClient, and null until the first title arrives. It is
     * concatenated into the download and click area labels and passed to
     * AppDetailActivity.startFromArticle.
     */
    private String pageTitle;

    @Override
    public BasePresenter initPresenter() {
        // Returns the ArticlePresenter built by createPresenter. The casts of mPresenter to
        // ArticleContract.Presenter throughout this class need a presenter of that type.
        return createPresenter();
    }

    /** Opens the article at url; sourceFrom names the entry that opened it (read in onCreate). */
    public static void startSelf(Context context, String url, String sourceFrom) {
        // Passes a null pkg, bannerType -1 and a null bannerId. For a non-banner source, the
        // presenter is then asked to load details for a null package.
        startSelf(context, url, null, sourceFrom, -1, null);
    }

    /** As above, for a banner's article that offers the app pkg; bannerType/bannerId are the banner's. */
    public static void startSelf(Context context, String url, String pkg, String sourceFrom, int bannerType, String bannerId) {
        // Only the extras put here are set by this helper. The "appName", "detailInfo", "appInfo"
        // and page-description extras that onCreate and initCurrentPageDes read must come from
        // callers that build their own intent.
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("pkg", pkg);
        intent.putExtra("sourceFrom", sourceFrom);
        intent.putExtra("bannerType", bannerType);
        intent.putExtra("bannerId", bannerId);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK; without it Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initCurrentPageDes() {
        // firstPage becomes appInfo.fromPage on download and the prefix of every "_引导区域" area
        // label, and it is passed to the guide dialogs. It is null when the caller did not set the
        // extra.
        mPageDes.firstPage = getIntent().getStringExtra("key_current_page_first_des");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every extra is read before super.onCreate, so these fields already hold their values
        // when the base class's onCreate runs. A missing string extra reads as null.
        url = getIntent().getStringExtra("url");
        appName = getIntent().getStringExtra("appName");
        pkg = getIntent().getStringExtra("pkg");
        sourceFrom = getIntent().getStringExtra("sourceFrom");
        detailInfo = getIntent().getParcelableExtra("detailInfo");
        //检查是否包含APPInfo,主要用来检查状态
        appInfo = getIntent().getParcelableExtra("appInfo");
        bannerId = getIntent().getStringExtra("bannerId");
        // A missing extra yields -1, the same value the short startSelf passes.
        bannerType = getIntent().getIntExtra("bannerType", -1);
        super.onCreate(savedInstanceState);


        // The action is the app's package name followed by VersionManager.installStateAction;
        // installReceiver compares against the same composed string before acting.
        IntentFilter filter = new IntentFilter();
        filter.addAction(mContext.getPackageName() + VersionManager.installStateAction);
        mContext.registerReceiver(installReceiver, filter);

        // These two actions are registered on LocalBroadcastManager, so only broadcasts sent
        // inside this process through that manager reach downloadReceiver. onDestroy unregisters
        // it through the same manager.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(mContext.getPackageName() + ".download.notify.progress");
        filter1.addAction(mContext.getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter1);

        // Created after super.onCreate, so it is null during anything the base class runs there.
        // onDestroy checks it for null before releasing it.
        payManager = new BannerListener(mContext);
    }


    @Override
    public void onResume() {
        // The observer is attached with this activity as lifecycle owner, and onPause removes it
        // again under the same condition. Purchase changes therefore update the button only while
        // the page is in the foreground.
        super.onResume();
        /*
        观察该app的购买信息
         */
        if (GSUtil.isBuyEnabled(mContext) && !StringUtils.isEmpty(pkg)) {
            AppRepository.getInstance(mContext).observeAppBuy(pkg).observe(this, buyObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GSUtil.isBuyEnabled(mContext) && !StringUtils.isEmpty(pkg)) {
            AppRepository.getInstance(mContext).observeAppBuy(pkg).removeObserver(buyObserver);
        }
    }

    @Override
    public String getLayoutName() {
        return "activity_article_detail";
    }

    @Override
    protected void initId() {
        // The tags 1 and 2 set here are the ids that onClick(int) switches on: 1 goes back and 2
        // opens sharing.
        ImageView lBack = (ImageView) findIdAndSetTag("back", 1);
        titleView = (TextView) findId("tv_title");
        View titleBar = findId("layout_title_bar");
        View status_bar = findId("statusbar");
        // The status bar and title bar views are optional in the layout and are null-checked.
        // titleView, webView, the header views and downloadButton are used unchecked, so the
        // layout must contain them.
        if (null != status_bar) {
            status_bar.setBackgroundColor(Color.parseColor("#D9D9D9"));
        }

        if (null != titleBar) {
            titleBar.setBackgroundColor(Color.parseColor("#D9D9D9"));
        }
        titleView.setTextColor(Color.parseColor("#333333"));
        webView = (WebView) findId("webView");
        headerLayout = findId("rl_game_header");
        iconView = (ImageView) findId("iv_icon");
        nameView = (TextView) findId("tv_name");
        starView = (TextView) findId("tv_star");
        ratingBar = (SimpleRatingBar) findId("rating_bar");
        downloadButton = (DownloadProgressButton) findId("pg_download");

        //是否启用暂停功能，默认禁用
        downloadButton.setEnablePause(true);

        // One line, at most 13 ems wide and ellipsized at the end, so a long page title from
        // onReceivedTitle cannot grow the title bar.
        titleView.setMaxEms(13);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        lBack.setImageResource(ResourceUtil2.getDrawableId(mContext, "ic_article_back"));

        shareButton = (Button) findIdAndSetTag("btn_right_action", 2);
        Drawable drawable = ResourceUtil2.getDrawable(mContext, "icon_article_share");
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // to its intrinsic size. The text is cleared so that only the icon remains.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        shareButton.setCompoundDrawables(drawable, null, null, null);
        shareButton.setText("");

        lBack.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Hidden for banner articles. loadData skips all app loading for the same condition, so
        // the header's views are never bound in that case.
        headerLayout.setVisibility(isNotBannerSource() ? View.VISIBLE : View.GONE);
    }

    private boolean isNotBannerSource() {
        // TextUtils.equals accepts null, so a missing sourceFrom counts as not a banner.
        return !TextUtils.equals(sourceFrom, "banner");
    }

    @Override
    protected void loadData() {
        // The WebView is configured and loaded for every source; only the app header work below
        // depends on the source.
        initWebView();
        // For non-banner sources, loadAppInfo(pkg) runs in every case, and loadDetail(pkg) runs
        // only when no detail came in the intent. showRankingDetail and showAppInfo are this
        // view's methods for taking those results.
        if (isNotBannerSource()) {
            // With a detail from the intent, bindDetailInfo runs at once, but bindBiEvent and
            // updateDownloadState do not. appInfo is then whatever the "appInfo" extra held,
            // possibly null.
            if (detailInfo != null) {
                bindDetailInfo();
            } else {
                ((ArticleContract.Presenter) mPresenter).loadDetail(pkg);
            }
            ((ArticleContract.Presenter) mPresenter).loadAppInfo(pkg);
            // All four button callbacks funnel into checkPermissionThenDownload, which picks the
            // action from appInfo's download status rather than from the callback. Only
            // clickDownload reports a banner click, and only when bannerId is set. bindDetailInfo
            // may later remove this listener and install a plain click listener instead.
            downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
                @Override
                public void clickDownload() {
                    Log.d(TAG, "clickDownload: ");
                    if (!StringUtils.isEmpty(bannerId)) {
                        StatisticsManager2.getInstance().reportBannerClick(mContext, bannerId, bannerType);
                    }
                    checkPermissionThenDownload();
                }

                @Override
                public void clickPause() {
                    Log.d(TAG, "clickPause: ");
                    checkPermissionThenDownload();
                }

                @Override
                public void clickResume() {
                    Log.d(TAG, "clickResume: ");
                    checkPermissionThenDownload();
                }

                @Override
                public void clickFinish() {
                    Log.d(TAG, "clickFinish: ");
                    checkPermissionThenDownload();
                }

            });
        }
    }

    @Override
    public void showRankingDetail(RankingDetailInfo info) {
        // The value is stored even when null; a null detail then changes nothing else.
        detailInfo = info;
        if (detailInfo != null) {
            // appInfo is replaced by the detail's own app info, so later downloads and broadcasts
            // act on that object. appName is the name that ShareDialog receives.
            appInfo = detailInfo.getAppInfo();
            appName = detailInfo.getName();
            if (appInfo != null) {
                // bindBiEvent runs before updateDownloadState, and bindDetailInfo runs last. The
                // button text that bindDetailInfo sets therefore overrides the state name set just
                // before, until the next updateDownloadState.
                bindBiEvent(appInfo, biEvent, detailInfo);
                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
            }
            bindDetailInfo();
        }
    }

    @Override
    public void showAppInfo(GaltenorAppInfo newInfo) {
        // Only the button is refreshed from newInfo. The appInfo field is not replaced, so
        // performDownloadAction and the receivers keep working on the earlier record. The integer
        // progress is widened to float for the button.
        if (downloadButton != null && newInfo != null) {
            downloadButton.updateState(newInfo.getDownloadProgress() * 1.0f,
                    RankingItem.getStateName(mContext, newInfo),
                    newInfo.getDownloadStatus(), newInfo.isBuy);
        }
    }

    private void bindDetailInfo() {
        // The icon is loaded with corners rounded by 12 and default_icon as placeholder. Rating,
        // name and score come straight from the detail.
        ImageLoader.with(this).load(detailInfo.getIcon())
                .roundedCorners(12)
                .placeholder(R.drawable.default_icon)
                .into(iconView);
        ratingBar.setRating(detailInfo.getGp_score());
        nameView.setText(detailInfo.getName());
        starView.setText(String.valueOf(detailInfo.getGp_score()));

        ratingBar.setIndicator(true);
        ratingBar.setStarSize(12.0F, 1);
        ratingBar.setDrawBorderEnabled(false);
        // A detail with subscribe equal to 1 shows the subscribe text; any other value shows the
        // server-supplied buttonText, which may be null.
        if (detailInfo.subscribe == 1) {
            downloadButton.setCurrentText(getString(R.string.subscribe));
        } else {
            downloadButton.setCurrentText(detailInfo.buttonText);
        }
        // A header tap opens the app detail page with the article's current title and url, so that
        // page can refer back to this article.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                AppDetailActivity.startFromArticle(mContext, detailInfo.getPkgname(), pageTitle, url, sourceFrom);
            }
        });

        // The button mode is chosen only when appInfo is known. Example: downloadButtonVisible 1,
        // two thirdLink entries and isControl2 false give the "state_download" text and the
        // guide-dialog path through shareClickListener. downloadButtonVisible 1 with an empty
        // list, or isControl2 true whatever the other values, gives "look_app_detail". Any other
        // combination keeps the download listener from loadData.
        if (appInfo != null) {
            if (appInfo.downloadButtonVisible == 1 && detailInfo.thirdLink != null && detailInfo.thirdLink.size() > 0 && !VivoChannelHelper.isControl2(mContext)) {
                downloadButton.setCurrentText(ResourceUtil2.getString(mContext, "state_download"));
                // The download listener is cleared so the progress-button callbacks stop firing
                // and only the plain click listener set next handles taps.
                downloadButton.setOnDownLoadClickListener(null);
                //显示文本：下载
                downloadButton.setOnClickListener(shareClickListener);
            } else if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(mContext)) {
                //显示文本：查看游戏详情
                downloadButton.setCurrentText(ResourceUtil2.getString(mContext, "look_app_detail"));
                // As in the branch above, the download listener is removed first so that only this
                // click listener acts.
                downloadButton.setOnDownLoadClickListener(null);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (!StringUtils.isEmpty(bannerId)) {
                            StatisticsManager2.getInstance().reportBannerClick(mContext, bannerId, bannerType);
                        }
                        AppDetailActivity.start(mContext, detailInfo.getPkgname(), sourceFrom);
                    }
                });
            }
        }
    }

    private void checkPermissionThenDownload() {
        // Without appInfo, taps do nothing; this covers the time before the presenter delivers
        // details.
        if (appInfo == null) {
            return;
        }
        // The third-domain result decides what requestStorageAndNotification asks for. Only
        // onGranted is overridden, so the download continues only after a grant.
        boolean thirdApp = PermissionHelper.isThirdDomainRequired(mContext, appInfo);
        com.galtenor.kxqp.gs.helper.PermissionHelper.requestStorageAndNotification(mContext, thirdApp, new PermissionCallback() {
            @Override
            public void onGranted() {
                performDownloadAction();
            }
        });
    }

    private void performDownloadAction() {
        // Both records are required; a tap before either arrives is dropped.
        if (detailInfo == null || appInfo == null) {
            return;
        }
        // The switch reads the status that the receivers and observer keep updating. Status values
        // with no case here, 3 for example, do nothing.
        int download = appInfo.getDownloadStatus();
        switch (download) {
            // Status 0 reports the click and then builds a chain. BuyInterceptor wraps
            // SubscribeInterceptor, which wraps ThirdPartyInterceptor, which wraps the runnable
            // that calls prepareDownload and refreshes the button. The outermost link goes to
            // DownButtonHandler; purchaseCallback is the buy step's hook for showing payment
            // choices.
            case 0: {
                StatisticsManager2.getInstance().reportDownloadClick(mContext, appInfo.getAppPackageName(), sourceFrom, 0);
                Runnable invokeTypeDownload = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(mContext, appInfo, sourceFrom, 0);
                        LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress()
                                + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                        updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                    }
                };
                ThirdPartyInterceptor downInter = new ThirdPartyInterceptor(mContext, appInfo, invokeTypeDownload);
                SubscribeInterceptor subInter = new SubscribeInterceptor(mContext, appInfo, downInter);
                BuyInterceptor buyInter = new BuyInterceptor(mContext, purchaseCallback, appInfo, subInter);

                //记录下载的来源页面和区域
                appInfo.fromPage = this.mPageDes.firstPage;
                // The source page and area are written onto appInfo before handleClickInfo
                // receives it. Example: firstPage "home" and title "News" give "home_News_引导区域";
                // before any title arrives, the literal "null" takes the title's place.
                appInfo.fromPageArea = this.mPageDes.firstPage + "_" + pageTitle + "_引导区域";

                DownButtonHandler.getInstance().handleClickInfo(appInfo, mContext, buyInter);
                break;
            }
            case 1: {
                // Game type "7" only shows the installing_now toast; any other type goes to
                // launchAppOrOperate with operator 1.
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    launchAppOrOperate(mContext, 1, appInfo);
                }
                break;
            }
            case 2: {
                // Each status maps to a fixed operator code for launchAppOrOperate: 1 for status
                // 1, 5 and 8, 4 for status 2, and 3 for status 4.
                launchAppOrOperate(mContext, 4, appInfo);
                break;
            }
            case 4: {
                launchAppOrOperate(mContext, 3, appInfo);
                break;
            }
            case 5:
            case 8: {
                launchAppOrOperate(mContext, 1, appInfo);
                break;
            }
            case 9: {
                // Status 9 calls prepareDownload directly, with no click report and no interceptor
                // chain, and then refreshes the button from appInfo.
                AppController.prepareDownload(mContext, appInfo, sourceFrom, 0);
                LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress()
                        + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                break;
            }
            case 11: {
                // Statuses 11 and 12 show a toast and leave the state unchanged.
                Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            }
            case 12: {
                Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    public void launchAppOrOperate(Context context, int operator, GaltenorAppInfo info) {
        // Only operator 1 can show the environment dialog or switch to the main screen; every
        // other code goes straight to operateTouristGame. All callers in this class pass appInfo
        // as info, so the gms check and operateTouristGame see the same record.
        if (operator == 1) {
            if (GSUtil.isPrepareEnvironmentResult(mContext, false) && info.gms) {
                //需要环境提示时先弹窗
                Message msg = new Message();
                // what 4 is the only value this class sends. showEnvironmentDialog uses it to pick
                // its message and its button texts.
                msg.what = 4;
                showEnvironmentDialog(context, msg);
            } else {
                // The tab switch is sent as an ordinary, not local, broadcast on the app's own
                // action name. MainActivity is then started with "launch" set, and
                // operateTouristGame runs last, after both.
                Intent tabIndex = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                tabIndex.putExtra("index", MainTabNavigator.getMainTabIndex());
                mContext.sendBroadcast(tabIndex);
                //先切换到游戏页面,再启动应用.
                Intent startIntent = new Intent(mContext, MainActivity.class);
                startIntent.putExtra("launch", true);
                mContext.startActivity(startIntent);

                RankingListFragment.operateTouristGame(mContext, operator, appInfo);
            }
        } else {
            RankingListFragment.operateTouristGame(mContext, operator, appInfo);
        }
    }

    public void showEnvironmentDialog(Context context, Message msg) {
        int msgWhat = msg.what;
        // A new dialog is built on each call with the named style. The positive callback closes
        // this page, switches to the main tab and opens MainActivity without the "launch" extra;
        // the negative callback does nothing.
        final RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setCallback(new BaseDialog.DialogCallback() {

            @Override
            public void onPositive(int which, Message resultMessage, int tag) {
                //点击了"去看看"
                finish();
                Intent tabIndex = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                tabIndex.putExtra("index", MainTabNavigator.getMainTabIndex());
                mContext.sendBroadcast(tabIndex);

                Intent startIntent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(startIntent);
            }

            @Override
            public void onNegative(int which, Message resultMessage, int tag) {

            }

        });
        if (!dialog.isShowing()) {
            // Defaults are an empty message, the dialog_sure button and no sub text. what 4 swaps
            // in the environment message, the i_know button and the to_look sub text. The legal
            // alert title is set as sub text in both cases.
            String message = "", sub_text = null;
            String button1 = ResourceUtil2.getString(context, "dialog_sure");
            String sub_text1 = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (msgWhat == 4) {
                message = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                button1 = ResourceUtil2.getString(context, "i_know");
                sub_text = ResourceUtil2.getString(context, "to_look");
            }
            // The dialog is shown first and its message and buttons are filled in afterwards. For
            // what 4 the buttons get to_look and i_know; otherwise only the single sure button.
            dialog.show();
            dialog.setMessageWhat(msgWhat);

            dialog.setResultMessage(msg);
            dialog.setMessage(message);
            dialog.setSubText(sub_text1);
            if (4 == msgWhat) {
                dialog.updateDownloadButtons(true, sub_text, button1);
            } else {
                dialog.updateDownloadButtons(true, button1, null);
            }
        }

    }

    /**
     * The state name comes from appInfo, not from the Status argument, so every caller passes
     * appInfo's own progress and status to keep text and status consistent. appInfo and
     * downloadButton must be non-null; each caller checks appInfo first.
     */
    private void updateDownloadState(int Progress, int Status) {
        downloadButton.updateState(Progress * 1.0f,
                RankingItem.getStateName(mContext, appInfo),
                Status, appInfo.isBuy);
        // At progress 0, for example right after an uninstall, the main obb, patch and patch obb
        // fields are copied from the first InitialData entry with the same package. The loop stops
        // at that match, and nothing is copied when there is none.
        if (Progress == 0) {
            for (GaltenorAppInfo ex : InitialData.getInstance(getApplicationContext()).getAppInfos()) {
                if (ex.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    appInfo.setMainObb(ex.getMainObb());
                    appInfo.setPatch(ex.getPatch());
                    appInfo.setPatchObb(ex.getPatchObb());
                    return;
                }
            }
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //是否支持js脚本
        webSettings.setJavaScriptEnabled(true);
        //设置成wap视图
        webSettings.setUseWideViewPort(true);
        // The wide viewport together with overview mode lays the page out at its full width and
        // then scales it to fit the screen; zoom is turned off right after.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);//是否支持缩放
        webSettings.setBuiltInZoomControls(false);//是否支持缩放
        webSettings.setDisplayZoomControls(true);
        //开启本地 DOM 存储功能（localStorage ）
        webSettings.setDomStorageEnabled(true);
        // 本地资源访问
        webSettings.setAllowFileAccess(true);
        //允许脚本自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置应用是否自己加载图像资源
        webSettings.setLoadsImagesAutomatically(true);
        //设置网页的默认字符编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 8.0+ 安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from API 26, hence the version guard.
            webSettings.setSafeBrowsingEnabled(false);
        }

        // The first load goes through Tracker.loadUrl, and the WebViewClient below routes in-page
        // navigation through the same call.
        Tracker.loadUrl(webView, url);
        //用于js调用安卓方法
        if (Build.VERSION.SDK_INT > 17) {
            // Page script can reach this activity under the name "androidObj". From API 17 on,
            // only methods marked @JavascriptInterface are visible to it: jumpVip, isNewUser and
            // gotoWeixin.
            webView.addJavascriptInterface(this, "androidObj");
        }

        // Removes three interface names from this WebView so page script cannot reach objects
        // registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") ||
                            url.startsWith("mailto://") || url.startsWith("tel://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                Tracker.loadUrl(view, url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The check reads the field url, not a parameter. Once an article address is set,
                // each new page title replaces both the bar text and pageTitle, so later area
                // labels use the title of the page currently shown.
                super.onReceivedTitle(view, title);
                if (url != null) {
                    titleView.setText(title);
                    pageTitle = title;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Tracker is told about the progress before the default handling runs.
                Tracker.onProgressChanged(this, view, newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @JavascriptInterface
    public void jumpVip() {
        VipUtil.jumpToVip(mContext);
    }

    @JavascriptInterface
    public boolean isNewUser() {
        // The page receives true when the main tab whose label is the VIP text is enabled.
        return MainTabNavigator.isTabEnabled(MainTabNavigator.getVipText(mContext));
    }

    @JavascriptInterface
    public void gotoWeixin(String idOfKey) {
        // Opens the follow page through WeixinJumper.
        new WeixinJumper().jumpToFocusPage(mContext);
    }

    public ArticleContract.Presenter createPresenter() {
        // The presenter receives this activity as its ArticleView; the presenter calls above all
        // go through this object.
        return new ArticlePresenter(mContext, this);
    }

    @Override
    public void onClick(int id) {
        // The ids are the tags given to the back and share buttons in initId; any other id is
        // ignored.
        switch (id) {
            case 1:
                onBackPressed();
                break;

            case 2:
                // Banner articles report the share tap and open MakeMoneySharePopup over the
                // content view; its item taps come back to onItemClick. Other sources build a new
                // ShareDialog for pkg and appName with this activity as listener, so choices
                // arrive through the onShare overrides.
                if (TextUtils.equals(sourceFrom, "banner")) {
                    StatisticsManager2.getInstance().reportEvent(mContext, 65000, 1, "点击分享");
                    MakeMoneySharePopup moneySharePopup = new MakeMoneySharePopup(this);
                    moneySharePopup.setItemClickListener(this);
                    moneySharePopup.showAtAnchor(findViewById(android.R.id.content));
                } else {
                    // 点击分享好友
                    if (TextUtils.equals(sourceFrom, "bannerGameRecommend")) {
                        StatisticsManager2.getInstance().reportUserCount(mContext, 111000, "点击“分享”按钮用户数");
                    }
                    // The field keeps the latest dialog so onShare(int, String) can dismiss it.
                    shareDialog = new ShareDialog(mContext, pkg, appName);
                    shareDialog.setShareListener(this);
                    shareDialog.prepare();
                    shareDialog.showDialog();
                }
                break;
        }
    }


    @Override
    public void initStatusbar() {
        // From Lollipop on, the translucent flag is cleared, the layout extends under a
        // transparent status bar and dark status icons are requested. On KitKat alone the
        // translucent status flag is used instead. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Media codes map as follows: 2 to WEIXIN_MONMENT (report id 1), 4 to WEIXIN (2), 8 to QZONE
     * (3), 16 to QQ (4), 32 to SINA (5) and 64 to MORESHARE (6). Only MORESHARE skips the
     * installed-package check. The presenter's loadShareInfo receives this activity as its
     * callback.
     */
    @Override
    public void onShare(int media, String text) {
        // The dialog is closed before any share work starts, whichever medium was picked.
        if (shareDialog != null) {
            shareDialog.dismissDialog();
        }
        int shareMediaId = 0;
        switch (media) {
            case 2:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.WEIXIN_MONMENT, this);
                    // shareMediaId stays 0 whenever the required package is missing, so a failed
                    // choice shows a toast and is not counted.
                    shareMediaId = 1;
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 4:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.WEIXIN, this);
                    shareMediaId = 2;
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 8:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(mContext, "com.tencent.tim")) {
                    ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.QZONE, this);
                    shareMediaId = 3;
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 16:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(mContext, "com.tencent.tim")) {
                    ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.QQ, this);
                    shareMediaId = 4;
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 32:
                if (GSUtil.isPackageInstalled(mContext, "com.sina.weibo")) {
                    ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.SINA, this);
                    shareMediaId = 5;
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wb"));
                }
                break;
            case 64:
                ((ArticleContract.Presenter) mPresenter).loadShareInfo(pkg, mContext, SocializeMedia.MORESHARE, this);
                shareMediaId = 6;
                break;
            default:
                break;
        }

        // Example: media 8 with neither checked package installed shows the not_install_qq toast,
        // leaves shareMediaId at 0, and no event is reported. Unknown codes are not reported
        // either.
        if (shareMediaId != 0) {
            StatisticsManager2.getInstance().reportEvent(mContext, 112000, shareMediaId, "各途径点击用户数");
        }
    }

    @Override
    public void onShare(ShareGameBean param, SocializeMedia type) {
        // Missing share data shows a toast posted through runOnUiThread, so it works on any
        // delivering thread; this needs mContext to be an Activity. Otherwise the presenter shares
        // param to the chosen medium.
        if (param == null || param.beanIsNull()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_share_no_info"));
                }
            });
        } else {
            ((ArticleContract.Presenter) mPresenter).share(ArticleDetailActivity.this, type, param);
        }
    }

    /**
     * Reacts only when appInfo exists and the action matches the install-state action. When both
     * package extras are empty, the broadcast is ignored. An empty uninstall extra means an
     * install; for example, installingPackageName equal to appInfo's package takes the install
     * branch.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.i("nbox_intent", "action:" + intent.getAction() + "    bundles:" + intent.getExtras());
                String action = intent.getAction();
                if (appInfo != null && TextUtils.equals(action, context.getPackageName() + VersionManager.installStateAction)) {
                    Log.d(TAG, "onReceive: " + VersionManager.installStateAction);
                    String installPkg = intent.getStringExtra("installingPackageName");
                    String uninstallPkg = intent.getStringExtra("uninstallPackageName");
                    if (TextUtils.isEmpty(installPkg) && StringUtils.isEmpty(uninstallPkg)) {
                        Log.d(TAG, "onReceive: pkg is empty");
                        return;
                    }
                    boolean success = StringUtils.isEmpty(uninstallPkg);
                    String pkgName = success ? installPkg : uninstallPkg;
                    // Broadcasts for other packages are ignored.
                    if (appInfo.getAppPackageName().equals(pkgName)) {
                        if (success) {
                            //安装成功
                            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, installPkg);
                            Log.d(TAG, "onReceive: " + galtenorAppInfo);
                            if (galtenorAppInfo != null) {
                                // Status, path, game type and progress are copied from
                                // InitialData's record of the installed package. If InitialData
                                // has no record, nothing changes and the button is not refreshed.
                                appInfo.setDownloadStatus(galtenorAppInfo.getDownloadStatus());
                                appInfo.setPath(galtenorAppInfo.getPath());
                                appInfo.setGameType(galtenorAppInfo.getGameType());
                                appInfo.setDownloadProgress(galtenorAppInfo.getDownloadProgress());
                                // needObb defaults to true when the extra is absent, so an install
                                // with both obb fields empty moves the status to 5 unless the
                                // sender sets needObb to false.
                                if (intent.getBooleanExtra("needObb", true)
                                        && TextUtils.isEmpty(galtenorAppInfo.getMainObb())
                                        && TextUtils.isEmpty(galtenorAppInfo.getPatchObb())) {
                                    appInfo.setDownloadStatus(5);
                                }
                                LogUtil2.d(TAG, "5--progress = " + appInfo.getDownloadProgress()
                                        + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            }
                        } else {
                            //卸载成功
                            appInfo.setDownloadProgress(0);
                            // The uninstall branch resets progress and status to 0 and game type
                            // to "7". Because progress is now 0, updateDownloadState also reloads
                            // the obb and patch fields from InitialData.
                            appInfo.setDownloadStatus(0);
                            appInfo.setGameType("7");
                            LogUtil2.d(TAG, "6--progress = " + appInfo.getDownloadProgress()
                                    + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                            updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A progress update needs appInfo, a bundle, a non-zero size and a package. The
            // zero-size guard prevents a division by zero. Example: currnetPos 2500 and size 10000
            // give (int)(2500 * 100f / 10000) = 25.
            if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (appInfo == null || bundle == null) {
                    return;
                }
                int index = bundle.getInt("index");
                long success = bundle.getLong("size");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                String main = bundle.getString("main");
                String patch = bundle.getString("patch");
                int type = bundle.getInt("type");
                Log.i(TAG, "s:" + success + "pkg:" + pkg);
                if (success == 0 || StringUtils.isEmpty(pkg)) {
                    return;
                }
                int progress = (int) (currnetPos * 100f / success);
                if (appInfo.getAppPackageName().equals(pkg)) {
                    // An update at the same byte position as the last one is dropped, so repeated
                    // broadcasts do not redraw the button.
                    if (appInfo.currnetPos == currnetPos) {
                        return;
                    }
                    appInfo.setDownloadProgress(progress);
                    appInfo.setAppSize(success);
                    appInfo.currnetPos = currnetPos;
                    LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress()
                            + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus()
                            + " progress2 = " + progress);
                    updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                }
            } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                Log.d(TAG, "onReceive: " + action);
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle == null) {
                    return;
                }
                // progress2 is only logged. With size 0 the float division yields Infinity or NaN,
                // which the int cast turns into Integer.MAX_VALUE or 0, and the code continues
                // without failing.
                long success = bundle.getLong("size");
                int index = bundle.getInt("index");
                int state = bundle.getInt("state");
                int errorCount = bundle.getInt("errorCount");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                int progress2 = (int) (currnetPos * 100f / success);
                if (StringUtils.isEmpty(pkg)) {
                    return;
                }
                GaltenorAppInfo findAppInfo = null;
                // The state record is used only when it is appInfo's own package; its path is
                // refreshed from GSUtil on every state message for that package.
                if (appInfo != null && appInfo.getAppPackageName().equals(pkg)) {
                    findAppInfo = appInfo;
                    findAppInfo.setPath(GSUtil.getAppPathByPackageName(mContext, pkg));

                }
                if (findAppInfo != null) {
                    // State values other than 1, 2, 4, 5, 8, 11, 12 and 13 change nothing. Because
                    // findAppInfo is appInfo, every update below writes to and refreshes from the
                    // same object.
                    switch (state) {
                        // State 1 first refreshes game type and progress from InitialData. Only
                        // when progress has reached 100 and both obb fields are empty does the
                        // status change: to 1 for game type "7", otherwise to 5. In every other
                        // case the button is not refreshed.
                        case 1: {
                            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                            if (galtenorAppInfo != null) {
                                findAppInfo.setGameType(galtenorAppInfo.getGameType());
                                findAppInfo.setDownloadProgress(galtenorAppInfo.getDownloadProgress());
                            }
                            if (findAppInfo.getDownloadProgress() >= 100
                                    && TextUtils.isEmpty(findAppInfo.getMainObb())
                                    && TextUtils.isEmpty(findAppInfo.getPatchObb())) {
                                if ("7".equals(findAppInfo.getGameType())) {
                                    findAppInfo.setDownloadStatus(1);
                                } else {
                                    findAppInfo.setDownloadStatus(5);
                                }
                                LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress()
                                        + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus()
                                        + " progress2 = " + progress2);
                                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            }
                            break;
                        }
                        case 2:
                            // States 2 and 4 act only when the status actually changes, which
                            // avoids redundant button updates.
                            if (findAppInfo.getDownloadStatus() != 2) {
                                findAppInfo.setDownloadStatus(2);
                                LogUtil2.d(TAG, "4--progress = " + appInfo.getDownloadProgress()
                                        + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus()
                                        + " progress2 = " + progress2);
                                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                                // A package recorded as clicked but not yet as started is saved as
                                // started the first time status 2 is reached.
                                if (ResponseData.getClickDownloadPkg(context).contains(findAppInfo.getAppPackageName())
                                        && !ResponseData.getStartDownloadPkg(mContext).contains(findAppInfo.getAppPackageName())) {
                                    ResponseData.saveStartDownloadPkg(mContext, findAppInfo.getAppPackageName(), true);
                                }
                            }
                            break;
                        case 4:
                            if (findAppInfo.getDownloadStatus() != 4) {
                                findAppInfo.setDownloadStatus(4);
                                LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress()
                                        + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus()
                                        + " progress2 = " + progress2);
                                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            }
                            break;
                        case 5:
                        case 8: {
                            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                            if (galtenorAppInfo != null) {
                                findAppInfo.setGameType(galtenorAppInfo.getGameType());
                                findAppInfo.setDownloadProgress(galtenorAppInfo.getDownloadProgress());
                            }
                            // States 5 and 8 set status 5 when progress is at least 100 or game
                            // type is "5"; otherwise the status is left as is. The button is
                            // refreshed either way.
                            if (findAppInfo.getDownloadProgress() >= 100 || TextUtils.equals(findAppInfo.getGameType(), "5")) {
                                findAppInfo.setDownloadStatus(5);
                            }
                            updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());

                            break;
                        }
                        case 11:
                            // States 11, 12 and 13 are copied into the status unchanged, and
                            // performDownloadAction reacts to 11 and 12 with toasts.
                            findAppInfo.setDownloadStatus(11);
                            updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            break;
                        case 12:
                            findAppInfo.setDownloadStatus(12);
                            updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            break;
                        case 13:
                            findAppInfo.setDownloadStatus(13);
                            updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            break;
                    }
                }
            }
        }
    };

    /**
     * A non-null bean is initialised before isBuy(mContext) is read, and the result sets
     * appInfo.isBuy to 1 or 0. A null bean sets 0. Both paths refresh the button, whose
     * updateState takes isBuy. Changes that arrive while appInfo is null are dropped.
     */
    final private Observer<AppBuyBean> buyObserver = new Observer<AppBuyBean>() {
        @Override
        public void onChanged(AppBuyBean dAppBuyBean) {
            Log.d(TAG, String.format("onChanged RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (dAppBuyBean != null) {
                LogUtil2.d(TAG, "onChanged  mDAppBuyBean:" + dAppBuyBean);
                if (appInfo != null) {
                    dAppBuyBean.initData();
                    LogUtil2.d(TAG, "onChanged 2  mDAppBuyBean:" + dAppBuyBean);
                    boolean isBuy = dAppBuyBean.isBuy(mContext);
                    appInfo.isBuy = isBuy ? 1 : 0;
                    updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                }
            } else if (appInfo != null) {
                appInfo.isBuy = 0;
                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
            }
        }
    };

    /**
     * The hook that BuyInterceptor receives. It builds the goods record from the appInfo argument,
     * which shadows the field, and shows the payment choices.
     */
    private BannerListener.GoodsPayListener purchaseCallback = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo appInfo) {
            //弹出选择支付方式
            final AppGoodsBean appGoodsBean = new AppGoodsBean();
            appGoodsBean.pkg = appInfo.getAppPackageName();
            appGoodsBean.appName = appInfo.appName;
            appGoodsBean.icon = appInfo.getAppIconPath();
            showPurchaseDialog(appGoodsBean, appInfo);
        }
    };

    /**
     * Installed on the download button only in bindDetailInfo's third-link case. It goes through
     * the permission request before the guide dialog.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            checkPermissionThenShare();
        }
    };


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the presenter and both receivers are released. Each
        // receiver is unregistered through the same mechanism that registered it in onCreate.
        super.onDestroy();

        if (mPresenter != null) {
            ((ArticleContract.Presenter) mPresenter).destroy();
        }


        mContext.unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);

        // The WebView is torn down: script is disabled, the cache including disk files is cleared,
        // the clients are detached, and it is hidden, emptied and destroyed. Setting the field to
        // null makes any later check skip it.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (payManager != null) {
            payManager.release();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without a network connection every item shows the no-info toast and stops.
        if (!NetworkStateUtils.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext,
                    ResourceUtil2.getString(mContext, "share_sdk_share_no_info"));
            return;
        }
        // Popup positions map to QQ, QZONE, WEIXIN, SINA and WEIXIN_MONMENT for 1 to 5, each gated
        // on its package being installed. Position 6 opens a link dialog for the article url.
        // Other positions do nothing. The order differs from the ShareDialog media codes in
        // onShare.
        switch (position) {
            case 1:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(mContext, "com.tencent.tim")) {
                    shareToMedia(SocializeMedia.QQ);
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 2:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq") || GSUtil.isPackageInstalled(mContext, "com.tencent.tim")) {
                    shareToMedia(SocializeMedia.QZONE);
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 3:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    shareToMedia(SocializeMedia.WEIXIN);
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 4:
                if (GSUtil.isPackageInstalled(mContext, "com.sina.weibo")) {
                    shareToMedia(SocializeMedia.SINA);
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wb"));
                }
                break;
            case 5:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    shareToMedia(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 6:
                ShareLinkDialog shareLinkDialog = new ShareLinkDialog(mContext, url);
                shareLinkDialog.show();
                break;
        }
    }

    private void shareToMedia(SocializeMedia media) {
        // A fixed title and summary from resources are shared together with the article url and a
        // fixed thumbnail image address. Only a completed share is reported, as event 65000 with
        // value 2.
        String title = ResourceUtil2.getString(mContext, "national_day_share_title");
        String content = ResourceUtil2.getString(mContext, "national_day_share_summary");
        ShareHelper shareHelper = ShareHelper.instance(this);
        shareHelper.setCallBack(new ShareHelper.Callback() {
            @Override
            public void onShareStart(SocializeMedia shareType) {

            }

            @Override
            public void onShareComplete(SocializeMedia shareType, int status, Bundle arg) {
                StatisticsManager2.getInstance().reportEvent(mContext, 65000, 2, "分享成功");
            }

            @Override
            public void onDismiss(SocializeMedia shareType) {

            }
        });

        WebPageShareParam shareParam = new WebPageShareParam(title, content, url);
        ShareImage shareImage = new ShareImage();
        shareImage.setNetImageUrl("https://www.share.example/src/img/logo.png");
        shareParam.setThumb(shareImage);

        shareHelper.shareMediaTo(media, shareParam);
    }

    private void showPurchaseDialog(final AppGoodsBean appGoodsBean, final GaltenorAppInfo appInfo) {
        // Payment choice 1 sets pay method 1; choice 2 sets pay method 2 only if the checked
        // package is installed and otherwise shows a toast. Both set goods type 6 and pay through
        // payManager; any other index does nothing.
        PayWayPopup payWayPopup = new PayWayPopup((Activity) mContext, appInfo);
        payWayPopup.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View view, int index) {
                if (index == 1) {
                    appGoodsBean.setPayMethod(1);
                    appGoodsBean.setGoodsType(6);
                    payManager.pay(appGoodsBean);
                } else if (index == 2) {
                    //微信支付
                    if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                        //跳转微信支付
                        appGoodsBean.setPayMethod(2);
                        appGoodsBean.setGoodsType(6);
                        payManager.pay(appGoodsBean);
                    } else {
                        String errToast = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                        ToastUtil.showToast(mContext, errToast);
                    }
                }
            }
        });
        payWayPopup.show(((Activity) mContext).findViewById(android.R.id.content));
    }

    /**
     * 带第三方链接的下载按钮点击处理入口
     */
    private void checkPermissionThenShare() {
        // Uses the same permission pattern as checkPermissionThenDownload, but a grant leads to
        // the guide dialog instead of a download.
        if (appInfo == null) {
            return;
        }
        boolean requireStorage = PermissionHelper.isThirdDomainRequired(mContext, appInfo);
        com.galtenor.kxqp.gs.helper.PermissionHelper.requestStorageAndNotification(
                mContext, requireStorage, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        reportShareAndShow();
                    }
                });
    }

    /**
     * 弹出私域引导弹窗并上报按钮点击事件
     */
    private void reportShareAndShow() {
        // detailInfo and its app info are read without null checks. noSiyuDialog 0 calls
        // showDialog with firstPage passed twice. Any other value calls showDialogWithFlag with
        // false as the flag, since noPrivateTerritory is false in that branch, and secondArea as
        // the area.
        boolean noPrivateTerritory = detailInfo.noSiyuDialog == 0;
        if (noPrivateTerritory) {
            DialogUtil.getInstance().showDialog(this, mPageDes.firstPage, mPageDes.firstPage, detailInfo.getPkgname(), detailInfo.datafinder_game_id, detailInfo.getAppInfo().appId);
        } else {
            DialogUtil.getInstance().showDialogWithFlag(noPrivateTerritory, this, mPageDes.firstPage, mPageDes.secondArea, detailInfo.getPkgname(), detailInfo.datafinder_game_id, detailInfo.getAppInfo().appId);
        }
        // A new event is built here rather than reusing the biEvent field. Its area label follows
        // the same "firstPage_title_引导区域" pattern as the download path.
        BiEventAppButtonClick appButtonClick = new BiEventAppButtonClick();
        appButtonClick.current_page = mPageDes.firstPage;
        appButtonClick.expose_banner_area = mPageDes.firstPage + "_" + pageTitle + "_引导区域";
        appButtonClick.button_name = "下载";
        appButtonClick.button_function = "点击出现私域引导弹窗";
        appButtonClick.game_update_time = detailInfo.appUpdateTime;
        appButtonClick.game_packagename = detailInfo.getPkgname();
        appButtonClick.set__items("game", detailInfo.getPkgname());
        BiUploadHelper.getInstance().reportAppButtonClick(appButtonClick);
    }

    /**
     * 根据app和event,填充参数
     */
    private void fillBiEvent(GaltenorAppInfo appInfo, BiEventAppButtonClick biEvent) {
        // The page description is copied onto appInfo first. When an event is given, its update
        // time, game id and version are copied as well. A game_version that is not a valid integer
        // raises an exception that is caught, and serverVc keeps its previous value.
        appInfo.exchangePageDes(mPageDes, -1);
        LogUtil2.i(TAG, "exchangePageInfo appInfo:" + appInfo);
        if (biEvent != null) {
            appInfo.appUpdateTime = biEvent.game_update_time;
            appInfo.datafinder_game_id = biEvent.get__itemsFirst("game");
            try {
                appInfo.serverVc = Integer.valueOf(biEvent.game_version);
            } catch (Exception e) {
            }
        }
    }


    private void applyPageInfo(RankingDetailInfo detailInfo, BiEventAppButtonClick biEvent) {
        // Copies the detail's update time, package and update version into the event. The version
        // becomes a string through concatenation, so fillBiEvent can parse it back.
        if (biEvent != null && detailInfo != null) {
            biEvent.game_update_time = detailInfo.appUpdateTime;
            biEvent.set__items("game", detailInfo.getPkgname());
            biEvent.game_version = "" + detailInfo.apk_update_version;
        }
    }

    /**
     * The order matters: the detail's data go into the event, the event's data go into appInfo,
     * and then the biEvent field is replaced by a new event built from appInfo's from-page fields.
     * The object filled in the first step is no longer referenced by the field afterwards.
     */
    private void bindBiEvent(GaltenorAppInfo appInfo, BiEventAppButtonClick biEvent, RankingDetailInfo detailInfo) {
        applyPageInfo(detailInfo, biEvent);
        fillBiEvent(appInfo, biEvent);
        this.biEvent = BiUploadHelper.createAppButtonClick(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
    }
}
