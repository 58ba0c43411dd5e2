/*
 * Shows a banner's web page in a WebView above a header with an app's icon, name, rating and a
 * download button, all for the package passed in the launching intent. The presenter's two loads
 * feed onRankingDetailLoaded, which sets the shared rankingInfo and appInfo fields, and
 * onAppInfoLoaded, which only redraws the buttons. The install receiver, the download receiver and
 * the purchase observer each change that shared appInfo and redraw through refreshDownloadState.
 * Both receivers are registered in onCreate and removed in onDestroy. The purchase observer is
 * attached in onResume and detached in onPause. A download tap asks for permissions first, then
 * branches on appInfo's download status.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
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
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.contract.detail.RankingDetailPresenter;
import com.galtenor.kxqp.gs.newappstore.contract.detail.RankingDetailView;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.presenter.RankingDetailPresenterImpl;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ThirdDomainUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.DetailCallback;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.detail.ImageItem;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BannerDetailActivity extends DeepBaseActivity implements RankingDetailView {

    private static final String TAG = "BannerDetailActivity";

    /**
     * Page address from the "url" extra. When it is empty, initWebView finishes the activity and
     * loadData returns early, so nothing else is loaded.
     */
    private String url;
    /**
     * Screen width in pixels, read in initId. JsInterface.adjustLayoutParams uses it to size the
     * WebView.
     */
    private int screenWidth;
    private WebView webView;
    /**
     * Payment helper created in onCreate and released in onDestroy. The pay-way popup sends the
     * chosen goods to it.
     */
    public BannerListener goodsPayManager;
    private ImageView gameImage;
    private LinearLayout titleBar;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Set only by onRankingDetailLoaded. onDownloadClick does nothing while this or appInfo is
     * null.
     */
    private RankingDetailInfo rankingInfo;
    /**
     * Shared app state that the receivers, the buy observer and the click handlers all change. It
     * is taken from rankingInfo.getAppInfo(), not from onAppInfoLoaded, whose parameter has the
     * same name.
     */
    private GaltenorAppInfo appInfo;
    private ImageView iconView;
    private TextView appNameView;
    private TextView starView;
    private SimpleRatingBar ratingBar;
    private TextView lookDetailButton;
    private DownloadProgressButton downloadButton;
    private LinearLayout behaviorTitleBar;
    private ImageView behaviorBackButton;
    private TextView behaviorTitleView;
    private View feGroup;
    /**
     * The "other" default only lasts until onCreate, which overwrites it with the "sourceFrom"
     * extra even when that extra is absent.
     */
    private String sourceFrom = "other";
    private String pkg;
    /**
     * Read from the "CateGoryId" extra with a default of 0. Neither start helper below puts that
     * extra, so launches through them pass 0 to loadRankingDetail.
     */
    private int categoryId;
    /**
     * Only startWithBanner supplies this, so after start() it is null when the banner click is
     * reported.
     */
    private String bannerId;

    /**
     * Builds the presenter through createPresenter. Other methods cast mPresenter to
     * RankingDetailPresenter, so the returned object must implement that type.
     */
    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate runs, so the fields are already set if the
        // base class's creation reaches initId or loadData.
        url = getIntent().getStringExtra("url");
        pkg = getIntent().getStringExtra("pkg");
        sourceFrom = getIntent().getStringExtra("sourceFrom");
        categoryId = getIntent().getIntExtra("CateGoryId",0);
        bannerId = getIntent().getStringExtra("bannerId");
        super.onCreate(savedInstanceState);

        // The install-state receiver is registered on the context with an action prefixed by this
        // app's package name. onDestroy must unregister it from the same context.
        IntentFilter filterInstall = new IntentFilter();
        filterInstall.addAction(mContext.getPackageName() + VersionManager.ACTION_INSTALL_STATE);
        mContext.registerReceiver(installReceiver, filterInstall);

        // Download progress and state arrive through the local broadcast manager, not the context,
        // so both must use the same registry when registering and unregistering.
        IntentFilter downloadProgress = new IntentFilter();
        downloadProgress.addAction(mContext.getPackageName() + ".download.notify.progress");
        downloadProgress.addAction(mContext.getPackageName() + ".download.notify.state");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadProgress);
        goodsPayManager = new BannerListener(mContext);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The purchase LiveData is observed only when payments are enabled. Bound to this
        // lifecycle, it delivers its latest value on resume and triggers handleBuyBean.
        if(AppConfig.isPayEnabled(mContext)) {
            AppRepository.getInstance(mContext)
                    .observeAppBuy(pkg)
                    .observe(this,buyObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the observer added in onResume, so purchase changes are not handled while
        // paused.
        if(AppConfig.isPayEnabled(mContext) && !StringUtils.isEmpty(pkg)) {
            AppRepository.getInstance(mContext)
                    .observeAppBuy(pkg)
                    .removeObserver(buyObserver);
        }
    }

    @Override
    protected void initId() {
        // Stored for the JavaScript bridge, which sizes the WebView from it.
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        feGroup=findId("fe_group");
        gameImage= (ImageView) findId("iv_game");
        titleBar = (LinearLayout) findId("title_bar_top");
        // Both title bars share one layout, so their back buttons and names are looked up inside
        // each bar by resource name, not by a unique id.
        backButton =titleBar.findViewById(mContext.getResources().getIdentifier("iv_back","id",getPackageName()));
        // Tags 1 and 2 are the values that onClick(int) switches on, and both lead to
        // onBackPressed.
        backButton.setTag(1);
        titleView = titleBar.findViewById(mContext.getResources().getIdentifier("tv_name","id",getPackageName()));
        titleBar.setBackgroundColor(ResourceUtil2.getColor(mContext, "new_main_color"));
        behaviorTitleBar = (LinearLayout) findId("title_bar_top_with_behavior");
        behaviorBackButton =behaviorTitleBar.findViewById(mContext.getResources().getIdentifier("iv_back","id",getPackageName()));
        behaviorBackButton.setTag(2);
        behaviorTitleView = behaviorTitleBar.findViewById(mContext.getResources().getIdentifier("tv_name","id",getPackageName()));
        behaviorTitleBar.setBackgroundColor(ResourceUtil2.getColor(mContext, "new_main_color"));
        webView= (WebView) findId("webView");
        iconView= (ImageView) findId("iv_icon");
        appNameView= (TextView) findId("head_content_app_name");
        starView= (TextView) findId("tv_star");
        ratingBar= (SimpleRatingBar) findId("rating_bar");
        // Stays hidden until bindRankingInfo has a score to show.
        ratingBar.setVisibility(View.INVISIBLE);
        downloadButton= (DownloadProgressButton) findId("pg_download");
        // Enables the pause callback of the progress button.
        downloadButton.setEnablePause(true);
        lookDetailButton= (TextView) findId("bt_look_detail");
        bindListeners();
    }



    private void bindListeners() {
        // All four button events go to onDownloadClick. The action taken depends on appInfo's
        // download status, not on which callback fired.
        downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
            @Override
            public void clickDownload() {
                Log.d(TAG, "clickDownload: ");
                onDownloadClick();
            }

            @Override
            public void clickPause() {
                Log.d(TAG, "clickPause: ");
                onDownloadClick();
            }

            @Override
            public void clickResume() {
                Log.d(TAG, "clickResume: ");
                onDownloadClick();
            }

            @Override
            public void clickFinish() {
                Log.d(TAG, "clickFinish: ");
                onDownloadClick();
            }
        });
        backButton.setOnClickListener(this);
        behaviorBackButton.setOnClickListener(this);
        lookDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Does nothing until the ranking detail has supplied appInfo with a package name.
                // It then opens the detail screen and reports the banner click under "gamedetail".
                if (appInfo!= null && appInfo.getAppPackageName()!=null) {
                    AppDetailActivity.start(mContext, appInfo.getAppPackageName(), "mainPage");
                    StatisticsManager2.getInstance().reportBannerClick(mContext,bannerId,"gamedetail",null);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // initWebView runs first and finishes the activity when url is empty. The return below
        // then stops the presenter loads for that case.
        initWebView();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Binds the header immediately if rankingInfo is already present. Otherwise
        // onRankingDetailLoaded binds it when the presenter answers.
        if(rankingInfo!=null) {
            bindRankingInfo();
        }
        ((RankingDetailPresenter) mPresenter).loadRankingDetail(categoryId,pkg);
        ((RankingDetailPresenter) mPresenter).loadAppInfo(pkg);
    }

    /**
     * Presenter callback for the ranking detail. A null result leaves the header and buttons
     * untouched but still clears rankingInfo.
     */
    @Override
    public void onRankingDetailLoaded(RankingDetailInfo rankingInfo) {
        this.rankingInfo = rankingInfo;
        if(rankingInfo!=null){
            // appInfo is replaced here before the header and buttons are redrawn, so every later
            // handler works on this object.
            this.appInfo=rankingInfo.getAppInfo();
            updateBannerImage(rankingInfo);
            bindRankingInfo();
            if (appInfo != null) {
                refreshDownloadState(appInfo.getDownloadProgress(),appInfo.getDownloadStatus());
            }
        }
    }

    /**
     * Chooses between showing a banner image with the collapsing header and showing the plain
     * title bar. A title picture wins outright; otherwise the image list decides.
     */
    private void updateBannerImage(RankingDetailInfo rankingInfos) {
        String imgsize = rankingInfos.getImageSize();
        // With a title picture, the plain title bar is hidden and the picture is loaded into the
        // header image.
        if (!StringUtils.isEmpty(rankingInfos.getTitlepic())) {
            titleBar.setVisibility(View.GONE);
            ImageLoader.with(mContext).load(rankingInfos.getTitlepic()).placeholder(R.drawable.ic_ranking_temp).into(gameImage);
            return;
        }else if(!StringUtils.isEmpty(rankingInfos.getImglist())) {
            // imgsize is a comma list of "width*height" pairs. Only the first pair decides whether
            // the first listed image is used.
            if (!StringUtils.isEmpty(imgsize)) {
                String[] imgsizelist = imgsize.split(",");
                List<ImageItem> imageItemList = parseImageSizes(imgsizelist);
                // A null first entry means the first size could not be parsed. The decision then
                // goes to the presenter's image check in the branch below.
                if (imageItemList.get(0) != null) {
                    ImageItem item = imageItemList.get(0);
                    // Landscape first image, for example "1080*600" giving height 600 below width
                    // 1080: the image is shown. A portrait or square size such as "600*1080" falls
                    // to the plain title bar.
                    if (item.getHeight() < item.getWidth()) {
                        titleBar.setVisibility(View.GONE);
                        String[] imgList = rankingInfos.getImglist().split(",");
                        ImageLoader.with(mContext).load(imgList[0]).placeholder(R.drawable.ic_ranking_temp).into(gameImage);
                        return;
                    } else {
                        feGroup.setVisibility(View.GONE);
                        behaviorTitleBar.setVisibility(View.GONE);
                        titleBar.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    // No usable size, so loadImageList asks the presenter to check the first URL
                    // and decides asynchronously.
                    String[] imgList = rankingInfos.getImglist().split(",");
                    if (imgList.length > 0) {
                        loadImageList(imgList);
                        return;
                    } else {
                        titleBar.setVisibility(View.VISIBLE);
                        feGroup.setVisibility(View.GONE);
                        behaviorTitleBar.setVisibility(View.GONE);
                        return;
                    }
                }
            } else {
                // Without size data, the first image URL goes straight to the presenter check.
                String[] imgList = rankingInfos.getImglist().split(",");
                if (imgList.length > 0) {
                    loadImageList(imgList);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    feGroup.setVisibility(View.GONE);
                    behaviorTitleBar.setVisibility(View.GONE);
                    return;
                }
            }
        }else {
            // Neither a title picture nor an image list: the image group and the collapsing bar
            // are hidden and the plain title bar is shown.
            titleBar.setVisibility(View.VISIBLE);
            feGroup.setVisibility(View.GONE);
            behaviorTitleBar.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Turns the size strings into ImageItems and returns null for an empty array. An entry without
     * '*' gives null, and so does a non-numeric width or height.
     */
    @SuppressLint("CheckResult")
    private List<ImageItem> parseImageSizes(String[] imgsizelist){
        if(imgsizelist.length>0){
            List<ImageItem> imageItemList = new ArrayList<>();
            for (int i = 0; i < imgsizelist.length; i++) {
                // each entry is "width*height"
                String[] imgWH = imgsizelist[i].split("\\*");
                // For each valid entry, the inner loop adds imgsizelist.length items built from
                // that entry. With "1080*600,720*400" the list holds two 1080x600 items, then two
                // 720x400 ones, so index 0 still reflects the first entry.
                if(imgWH.length>1){
                    for (int j = 0; j < imgsizelist.length; j++) {
                        ImageItem imageSize = new ImageItem();
                        try {
                            imageSize.setWidth(Integer.valueOf(imgWH[0]));
                            imageSize.setHeight(Integer.valueOf(imgWH[1]));
                        } catch (NumberFormatException e) {
                            // A non-numeric part such as "abc*600" throws here, and a null is
                            // stored in place of the item.
                            imageSize = null;
                        }
                        imageItemList.add(imageSize);
                    }
                } else {
                    imageItemList.add(null);
                }
            }
            return imageItemList;
        }else {
            return null;
        }
    }

    /**
     * Presenter callback for the app info. It only redraws the two buttons from the argument and
     * does not store it in the appInfo field.
     */
    @Override
    public void onAppInfoLoaded(GaltenorAppInfo appInfo) {
        if (downloadButton != null && lookDetailButton != null && appInfo != null) {
            // When downloadButtonVisible is 1 or the channel check holds, the download button is
            // hidden and "look detail" is shown instead. refreshDownloadState applies the same
            // rule.
            if(appInfo.downloadButtonVisible==1||VivoChannelHelper.isControl2(mContext)){
                downloadButton.setVisibility(View.INVISIBLE);
                lookDetailButton.setVisibility(View.VISIBLE);
            }else{
                downloadButton.setVisibility(View.VISIBLE);
                lookDetailButton.setVisibility(View.GONE);
            }
            // The integer progress is widened to float for the button. The state name and buy flag
            // come from the same info object.
            downloadButton.updateState(appInfo.getDownloadProgress() * 1.0f,
                    RankingItem.getStateName(mContext, appInfo),
                    appInfo.getDownloadStatus(),appInfo.isBuy );

        }
    }

    /**
     * Fills the header from rankingInfo, so the caller must have set it. The rating bar becomes
     * visible here.
     */
    private void bindRankingInfo() {
        ImageLoader.with(mContext).load(rankingInfo.getIcon()).roundedCorners(12).placeholder(R.drawable.default_icon).into(iconView);
        titleView.setText(rankingInfo.getName());
        behaviorTitleView.setText(rankingInfo.getName());
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(rankingInfo.getGp_score());
        appNameView.setText(rankingInfo.getName());
        starView.setText(String.valueOf(rankingInfo.getGp_score()));
        ratingBar.setIndicator(true);
        ratingBar.setStarSize(12, 1);
        ratingBar.setDrawBorderEnabled(false);
        // The button label is the "download" string when online is 1, and the "subscribe" string
        // for any other value.
        downloadButton.setCurrentText(ResourceUtil2.getString(mContext, rankingInfo.getOnline() == 1 ? "download" : "subscribe"));
    }


    /**
     * Handles every button event by first requesting storage and notification permission. Once it
     * is granted, the action follows appInfo's download status.
     */
    @SuppressLint("CheckResult")
    private void onDownloadClick() {
        // Both loads must have finished. A tap before that is ignored.
        if (rankingInfo != null && appInfo != null) {
            // The third-domain flag computed for this app is passed to the permission request
            // along with this activity.
            PermissionHelper.requestStorageAndNotification(this, ThirdDomainUtil.isThirdDomainRequired(mContext, appInfo), new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Statuses not listed here, for example 13, do nothing on tap.
                    switch (appInfo.getDownloadStatus()) {
                        case 0:
                            StatisticsManager2.getInstance().reportDownloadClick(mContext, appInfo.getAppPackageName(), sourceFrom, 0);
                            // The actual download step. It prepares the download and then redraws
                            // the button from the updated appInfo.
                            Runnable downloadTask = new Runnable() {
                                @Override
                                public void run() {
                                    AppController.prepareDownload(mContext, appInfo, sourceFrom, 0);
                                    LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                                    refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());

                                }
                            };
                            // The chain is built inside out: the buy interceptor gets the
                            // subscribe interceptor as its next step, which gets the third-party
                            // interceptor, which gets the download task. Running the outer one
                            // starts the buy check.
                            ThirdPartyInterceptor thirdPartyInterceptor = new ThirdPartyInterceptor(mContext, appInfo, downloadTask);
                            SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(mContext, appInfo, thirdPartyInterceptor);
                            // payListener is handed to the buy interceptor, so a purchase request
                            // from it opens the pay-way popup.
                            new BuyInterceptor(mContext, payListener, appInfo, subscribeInterceptor).run();
                            break;
                        // For game type "7" a toast with the installing_now string is shown; other
                        // types go through the type-1 tourist action.
                        case 1:
                            if ("7".equals(appInfo.getGameType())) {
                                Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "installing_now"), Toast.LENGTH_SHORT).show();
                            } else {
                                handleTouristAction(mContext, 1, appInfo);
                            }
                            break;
                        // Statuses 2, 4, 5 and 8 map to tourist action types 4, 3, 1 and 1.
                        case 2:
                            handleTouristAction(mContext, 4, appInfo);
                            break;
                        case 4:
                            handleTouristAction(mContext, 3, appInfo);
                            break;
                        case 8:
                        case 5:
                            handleTouristAction(mContext, 1, appInfo);
                            break;
                        // Status 9 calls prepareDownload directly, without the buy, subscribe and
                        // third-party checks of status 0.
                        case 9:
                            AppController.prepareDownload(mContext, appInfo, sourceFrom, 0);
                            LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                            refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            break;
                        case 11:
                            Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                            break;
                        case 12:
                            Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Type 1 may first show the account dialog or move to the main tab. Every other type goes
     * straight to RankingListFragment.operateTouristGame.
     */
    public void handleTouristAction(final Context context, int type, GaltenorAppInfo info) {
        if (type == 1) {
            // When the environment check passes and the app has gms set, a dialog with message
            // type 4 is shown instead of launching.
            if (GSUtil.isPrepareEnvironmentResult(mContext, false) && info.gms) {
                Message message = new Message();
                message.what = 4;
                showAccountDialog(context, message);
            } else {
                // Sends the switch-fragment broadcast with the main tab index, opens MainActivity
                // with "launch" set, then runs the game action. operateTouristGame is given the
                // appInfo field, which is the same object onDownloadClick passes in.
                Intent switchIntent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                switchIntent.putExtra("index", MainTabNavigator.getMainTabIndex());
                mContext.sendBroadcast(switchIntent);
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                mainIntent.putExtra("launch", true);
                mContext.startActivity(mainIntent);
                RankingListFragment.operateTouristGame(mContext, type, appInfo);
            }
        } else {
            RankingListFragment.operateTouristGame(mContext, type, appInfo);
        }

    }

    /**
     * Shows a RegionSelectDialog whose type comes from msg.what. The positive button closes this
     * screen and returns to the main tab; the negative button does nothing.
     */
    public void showAccountDialog(Context context, Message msg) {
        int type = msg.what;
        RegionSelectDialog d = new RegionSelectDialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"), "account_dialog");
        d.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                finish();
                Intent switchIntent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                switchIntent.putExtra("index", MainTabNavigator.getMainTabIndex());
                mContext.sendBroadcast(switchIntent);
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(mainIntent);
            }

            @Override
            public void onNegative(int type, Message msg, int index) {
            }
        });

        // A newly built dialog is not yet showing, so this block runs on each call.
        if (!d.isShowing()) {
            String tip = "";
            String sure = ResourceUtil2.getString(context, "dialog_sure");
            String cancel = null;
            String subText = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            // Type 4 uses the environment text and two buttons, "to_look" and "i_know". Any other
            // type shows an empty message with a single "dialog_sure" button.
            if (type == 4) {
                tip = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                sure = ResourceUtil2.getString(context, "i_know");
                cancel = ResourceUtil2.getString(context, "to_look");
            }
            // The dialog is shown first, and its type, result message and texts are set
            // afterwards.
            d.show();
            d.setType(type);
            d.setResultMessage(msg);
            d.setMessage(tip);
            d.setSubText(subText);
            if (type == 4) {
                d.updateDownloadButtons(true, cancel, sure);
            } else {
                d.updateDownloadButtons(true, sure, null);
            }

        }
    }


    /**
     * Keeps appInfo in step with installs and uninstalls of its package. Broadcasts for other
     * packages, or arriving before appInfo is loaded, are ignored.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.i("nbox_intent", "action:" + intent.getAction() + "    bundles:" + intent.getExtras());
                String action = intent.getAction();
                if (appInfo == null) {
                    return;
                }

                if (action != null && TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_INSTALL_STATE)) {
                    Log.d(TAG, "onReceive: " + VersionManager.ACTION_INSTALL_STATE);
                    String installingPackageName = intent.getStringExtra("installingPackageName");
                    String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                    // At least one of the two package extras must be present.
                    if (TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPackageName)) {
                        Log.d(TAG, "onReceive: pkg is empty");
                        return;
                    }
                    // A non-empty uninstall name makes this an uninstall, even when an installing
                    // name is also present.
                    boolean installOrUninstall = StringUtils.isEmpty(uninstallPackageName) ? true : false;
                    String pkg = installOrUninstall ? installingPackageName : uninstallPackageName;
                    if (appInfo.getAppPackageName().equals(pkg)) {
                        if (installOrUninstall) {
                            // On install, status, path, game type and progress are copied from the
                            // InitialData record for the package. Nothing changes if no record is
                            // found.
                            GaltenorAppInfo obj = InitialData.getInstance(mContext).findAppInfo(-1, 0, installingPackageName);
                            Log.d(TAG, "onReceive: " + obj);
                            if (obj != null) {
                                appInfo.setDownloadStatus(obj.getDownloadStatus());
                                appInfo.setPath(obj.getPath());
                                appInfo.setGameType(obj.getGameType());
                                appInfo.setDownloadProgress(obj.getDownloadProgress());
                                // needObb defaults to true. With no main or patch obb recorded,
                                // the status is forced to 5 instead of the copied value.
                                boolean needObb = intent.getBooleanExtra("needObb", true);
                                if (needObb && TextUtils.isEmpty(obj.getMainObb()) && TextUtils.isEmpty(obj.getPatchObb())) {
                                    appInfo.setDownloadStatus(5);
                                }
                                LogUtil2.d(TAG, "5--progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                                refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                            }
                        } else {
                            // An uninstall resets the app to progress 0, status 0 and game type
                            // "7" before redrawing.
                            appInfo.setDownloadProgress(0);
                            appInfo.setDownloadStatus(0);
                            appInfo.setGameType("7");
                            LogUtil2.d(TAG, "6--progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                            refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        }
                    }
                }
            }
        }
    };

    /**
     * Applies local download broadcasts to appInfo: "progress" updates the percentage, and "state"
     * changes the status by the state code in the bundle.
     */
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

            // Progress events are applied only after appInfo is loaded and only when they name its
            // package.
            if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (appInfo == null || bundle == null) {
                    return;
                }
                int index = bundle.getInt("index");
                long s = bundle.getLong("size");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                String mainObb = bundle.getString("main");
                String patchObb = bundle.getString("patch");
                int type = bundle.getInt("type");
                Log.i(TAG, "s:" + s + "pkg:" + pkg);
                // A zero size is rejected before the percentage is computed, so the division below
                // never divides by zero.
                if (s == 0 || StringUtils.isEmpty(pkg)) {
                    return;
                }
                // Percent of bytes received, truncated: position 512 of size 2048 gives (512 *
                // 100) / 2048 = 25.
                int progress2 = (int) ((currnetPos * 100f) / s);

                if (appInfo.getAppPackageName().equals(pkg)) {
                    // An event repeating the last stored position changes nothing, which skips a
                    // redundant redraw.
                    if (appInfo.currnetPos != currnetPos) {
                        int progress = progress2;
                        appInfo.setDownloadProgress(progress);
                        appInfo.setAppSize(s);
                        appInfo.currnetPos = currnetPos;
                        LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus() + " progress2 = " + progress2);
                        refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                    }
                }

            } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {

                Log.d(TAG, "onReceive: " + action);
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle == null) {
                    return;
                }
                long s = bundle.getLong("size");
                int index = bundle.getInt("index");
                int state = bundle.getInt("state");
                int errorCount = bundle.getInt("errorCount");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                // This percentage is computed before any check and is only written to the log
                // lines below.
                int progress2 = (int) ((currnetPos * 100f) / s);
                if (StringUtils.isEmpty(pkg)) {
                    return;
                }
                // State events only touch appInfo, and only when the package matches. The install
                // path is refreshed from the package name before the state is applied.
                GaltenorAppInfo info = null;
                if (appInfo != null && appInfo.getAppPackageName().equals(pkg)) {
                    info = appInfo;
                    info.setPath(GSUtil.getAppPathByPackageName(mContext, pkg));
                }
                if (info == null) {
                    return;
                }
                // State codes not handled here, such as 9, change nothing.
                switch (state) {
                    // State 1 refreshes type and progress from InitialData. At 100% with no obb
                    // files it sets status 1 for game type "7" and 5 otherwise, and redraws only
                    // in that case.
                    case 1: {
                        GaltenorAppInfo obj = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                        if (obj != null) {
                            info.setGameType(obj.getGameType());
                            info.setDownloadProgress(obj.getDownloadProgress());
                        }
                        if (info.getDownloadProgress() >= 100 && TextUtils.isEmpty(info.getMainObb()) && TextUtils.isEmpty(info.getPatchObb())) {
                            if ("7".equals(info.getGameType())) {
                                info.setDownloadStatus(1);
                            } else {
                                info.setDownloadStatus(5);
                            }
                            LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus() + " progress2 = " + progress2);
                            refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        }
                        break;
                    }
                    // Status 2 is applied and redrawn only once. A package recorded as
                    // click-downloaded is then also saved as start-downloaded, unless already
                    // saved.
                    case 2: {
                        if (info.getDownloadStatus() != 2) {
                            info.setDownloadStatus(2);
                            LogUtil2.d(TAG, "4--progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus() + " progress2 = " + progress2);
                            refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());

                            Set<String> touristStartDownloadPkg = ResponseData.getClickDownloadPkg(context);
                            if (touristStartDownloadPkg.contains(info.getAppPackageName()) && !ResponseData.getStartDownloadPkg(mContext).contains(info.getAppPackageName())) {
                                ResponseData.saveStartDownloadPkg(mContext, info.getAppPackageName(), true);
                            }
                        }
                        break;
                    }
                    // Like state 2, status 4 is applied and redrawn only when it changes.
                    case 4: {
                        if (info.getDownloadStatus() != 4) {
                            info.setDownloadStatus(4);
                            LogUtil2.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus() + " progress2 = " + progress2);
                            refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        }
                        break;
                    }
                    // States 5 and 8 first refresh type and progress from InitialData. Status 5 is
                    // then set when progress is at least 100 or the game type is "5". The button
                    // is redrawn in every case.
                    case 5:
                    case 8: {
                        GaltenorAppInfo obj = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
                        if (obj != null) {
                            info.setGameType(obj.getGameType());
                            info.setDownloadProgress(obj.getDownloadProgress());
                        }
                        if (info.getDownloadProgress() >= 100 || TextUtils.equals(info.getGameType(), "5")) {
                            info.setDownloadStatus(5);

                        }
                        refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        break;
                    }
                    // States 13, 11 and 12 are copied into the status unchanged. A tap then shows
                    // the generating_obb toast for 11 and the generating_obb_error toast for 12.
                    case 13:{
                        info.setDownloadStatus(13);
                        refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        break;
                    }
                    case 11: {
                        info.setDownloadStatus(11);
                        refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        break;
                    }
                    case 12: {
                        info.setDownloadStatus(12);
                        refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                        break;
                    }
                }
            }
        }
    };

    /**
     * Redraws the buttons from appInfo. Callers must have loaded appInfo, because it is
     * dereferenced without a check.
     */
    private void refreshDownloadState(int progress, int status) {
        // The same visibility rule as onAppInfoLoaded: downloadButtonVisible of 1, or the channel
        // check, swaps the download button for "look detail".
        if(appInfo.downloadButtonVisible==1||VivoChannelHelper.isControl2(mContext)){
            downloadButton.setVisibility(View.INVISIBLE);
            lookDetailButton.setVisibility(View.VISIBLE);
        }else{
            downloadButton.setVisibility(View.VISIBLE);
            lookDetailButton.setVisibility(View.GONE);
        }
        downloadButton.updateState(progress * 1.0f,
                RankingItem.getStateName(mContext, appInfo),
                status,appInfo.isBuy);
        // At progress 0, the main obb, patch and patch obb are copied from the first InitialData
        // entry with the same package. The install and state receivers test those obb fields
        // later.
        if (progress == 0) {
            List<GaltenorAppInfo> infos = InitialData.getInstance(getApplicationContext()).getAppInfos();
            for (GaltenorAppInfo obj : infos) {
                if (obj.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    appInfo.setMainObb(obj.getMainObb());
                    appInfo.setPatch(obj.getPatch());
                    appInfo.setPatchObb(obj.getPatchObb());
                    break;
                }
            }
        }
    }


    /**
     * Configures the WebView, attaches the JavaScript bridge and loads url. With an empty url it
     * finishes the activity instead.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the "AndroidJs" bridge and for the doAdjust call after each
        // page load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        // Pages loaded here can call adjustLayoutParams and gotoWeixin as AndroidJs methods.
        webView.addJavascriptInterface(new JsInterface(), "AndroidJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page finish, the page's doAdjust() function is called through the
                // tracker's loadUrl.
                Tracker.loadUrl(view, "javascript:doAdjust()");
                super.onPageFinished(view, url);
            }
        });
        Tracker.loadUrl(webView, url);
    }


    /**
     * Builds the presenter that the class casts to RankingDetailPresenter, with this activity as
     * its view.
     */
    public RankingDetailPresenter createPresenter() {
        return new RankingDetailPresenterImpl(mContext, this);
    }

    /**
     * Receives the tags set in initId. Both back buttons, tag 1 and tag 2, go back.
     */
    @Override
    public void onClick(int id) {
        switch (id) {
            case 1:
                onBackPressed();
                break;
            case 2:
                onBackPressed();
                break;
        }
    }

    @Override
    public void initStatusbar() {
        // From Lollipop, content is laid out under a transparent status bar drawn by the window,
        // with light-status-bar icons requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 状态栏透明化
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    public String getLayoutName() {
        return "new_store_banner_rank_detail_activity";
    }


    /**
     * Methods exposed to page JavaScript as "AndroidJs". Their calls arrive on a WebView binder
     * thread, not the UI thread.
     */
    class JsInterface {

        /**
         * Resizes the WebView to full screen width with height = width * ratio. A 1080-pixel
         * screen and a ratio of 0.5 give 540. The work is posted to the main thread because views
         * may only be changed there.
         */
        @JavascriptInterface
        public void adjustLayoutParams(final float ratio) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    params.width = screenWidth;
                    params.height = (int) (screenWidth * ratio);
                    webView.setLayoutParams(params);
                }
            });
        }

        /**
         * Copies the given name to the clipboard, shows a toast, then opens the WeChat app with
         * the app id from ShareHelper.
         */
        @JavascriptInterface
        public void  gotoWeixin(String nickname){
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("demo_clip", nickname));
            Toast.makeText(mContext, "已复制公众号到剪切版，请自行跳转微信搜索、添加", Toast.LENGTH_SHORT).show();
            WXAPIFactory.createWXAPI(mContext, ShareHelper.WECHAT_APPID).openWXApp();
        }
    }

    private void loadImageList(String[] imgList) {
        // Only the first URL is checked by the presenter. A "Y" answer shows that image, "N" shows
        // the plain title bar, and any other answer changes nothing.
        LogUtil2.d(TAG, "imglist = " + imgList[0]);

        ((RankingDetailPresenter) mPresenter).checkImage(new DetailCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter callback may arrive off the main thread, so the view
                        // changes are posted with runOnUiThread.
                        if (res.equals("Y")) {
                            titleBar.setVisibility(View.GONE);
                            ImageLoader.with(mContext).load(imgList[0]).placeholder(R.drawable.ic_ranking_temp).into(gameImage);
                        } else if (res.equals("N")) {
                            feGroup.setVisibility(View.GONE);
                            behaviorTitleBar.setVisibility(View.GONE);
                            titleBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String res) {
                LogUtil2.d(TAG, res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feGroup.setVisibility(View.GONE);
                        behaviorTitleBar.setVisibility(View.GONE);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, imgList[0]);
    }

    /**
     * Launches without a banner id or category id, so bannerId stays null and categoryId is 0.
     */
    public static void start(Context mContext, String url, String sourceFrom, String pkg) {
        Intent intent = new Intent(mContext, BannerDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("sourceFrom", sourceFrom);
        intent.putExtra("pkg", pkg);
        mContext.startActivity(intent);
    }

    /**
     * Same as start, plus the banner id that the "look detail" click reports.
     */
    public static void startWithBanner(Context mContext, String url, String sourceFrom, String pkg,String bannerId){
        Intent intent = new Intent(mContext, BannerDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("sourceFrom", sourceFrom);
        intent.putExtra("pkg", pkg);
        intent.putExtra("bannerId",bannerId);
        mContext.startActivity(intent);

    }

    /**
     * Releases the presenter, unregisters both receivers from the registries used in onCreate, and
     * then tears down the WebView and the payment helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            ((RankingDetailPresenter) mPresenter).release();
        }
        mContext.unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // The WebView is detached from its clients, emptied and destroyed, then the field is
        // nulled so later code can see that it is gone.
        if(webView != null){
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if(goodsPayManager != null){
            goodsPayManager.release();
        }
    }

    /**
     * Applies purchase changes for pkg to appInfo.isBuy and redraws. A change that arrives before
     * appInfo is loaded is not applied until the LiveData emits again.
     */
    private Observer<AppBuyBean> buyObserver = new Observer<AppBuyBean>() {
        @Override
        public void onChanged(AppBuyBean appBuyBean) {
            handleBuyBean(appBuyBean);
        }
        public void handleBuyBean(AppBuyBean appBuyBean) {
            Log.d(TAG, String.format("onChanged BannerDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (appBuyBean != null) {
                LogUtil2.d(TAG, "onChanged  mDAppBuyBean:" + appBuyBean);
                if (appInfo != null) {
                    // initData runs before isBuy is read, and the true or false result is stored
                    // as 1 or 0.
                    appBuyBean.initData();
                    LogUtil2.d(TAG, "onChanged 2  mDAppBuyBean:" + appBuyBean);
                    appInfo.isBuy = appBuyBean.isBuy(mContext)?1:0;
                    refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                }
            }else {
                if(appInfo != null){
                    appInfo.isBuy = 0;
                    refreshDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
                }
            }
        }
    };



    /**
     * Called by the buy interceptor's chain. Copies package, name and icon path into an
     * AppGoodsBean and opens the pay-way popup for it.
     */
    private BannerListener.GoodsPayListener payListener = new BannerListener.GoodsPayListener() {
        @Override
        public void onPay(GaltenorAppInfo mAppInfo) {
            AppGoodsBean goodsBean = new AppGoodsBean();
            goodsBean.pkg = mAppInfo.getAppPackageName();
            goodsBean.appName = mAppInfo.appName;
            goodsBean.icon = mAppInfo.getAppIconPath();
            showPayOptions(goodsBean,mAppInfo);
        }
    };
    /**
     * Lets the user pick a payment method. Both methods use goods type 6. The popup is built from
     * mContext cast to Activity, so mContext must be an Activity.
     */
    private void showPayOptions(final AppGoodsBean goods,GaltenorAppInfo mAppInfo) {
        PayWayPopup payWayPopup = new PayWayPopup((Activity)mContext,mAppInfo);
        payWayPopup.setListener(new PayWayPopup.PayWaySelectListener() {
            @Override
            public void onPayWaySelected(View v, int payWay) {
                switch (payWay) {
                    // Pay way 1 sets payment method 1 and goes straight to goodsPayManager.pay.
                    case 1:
                        goods.setPayMethod(1);
                        goods.setGoodsType(6);
                        goodsPayManager.pay(goods);
                        break;
                    case 2:
                        // Pay way 2 requires the WeChat package to be installed; without it, only
                        // a toast is shown and no payment starts.
                        if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                            goods.setPayMethod(2);
                            goods.setGoodsType(6);
                            goodsPayManager.pay(goods);
                        } else {
                            String wp_share_sdk_not_install_wechat = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                            ToastUtil.showToast(mContext, wp_share_sdk_not_install_wechat);
                        }
                        break;
                }
            }
        });
        // The popup is anchored to the activity's root content view.
        payWayPopup.show(((Activity) mContext).findViewById(android.R.id.content));
    }
}
