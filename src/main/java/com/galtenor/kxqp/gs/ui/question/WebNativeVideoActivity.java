/*
 * Shows a web page below a guide video that spans the screen width at a 16:9 ratio and starts at
 * volume 0. initId sizes the player first, then configures and loads the WebView with a top margin
 * equal to the video height, then sets up the player. The player's video URL comes from a stored
 * value or, when none is stored, is fetched in the background and stored. Page scripts can resize
 * the WebView through a bridge, and they can read account info only while the current page shares
 * scheme, host and port with the starting URL. Page downloads go to a download service when the
 * launch enabled them, and a browse event is reported on leaving if the launch asked for one.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownloadProviderMonitorService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearHelper;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearJsBridge;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.RankingPlayerController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部播放引导视频的网页界面
 */
public class WebNativeVideoActivity extends AbsWebActivity {

    private NiceVideoPlayer videoPlayer;
    private RankingPlayerController videoController;
    private View layoutView;
    private String pageUrl;
    /**
     * Height in pixels of the video area, 9/16 of screenWidth; it is also the WebView's top
     * margin.
     */
    private int videoHeight;
    private int screenWidth;
    private String bannerId;
    private int supportDownload;
    private String bannerDownloadPkg;
    private String pageTitle;
    /**
     * Written on the background fetch thread and read on the main thread when the fetched value is
     * played.
     */
    private String guideVideoUrl;
    /**
     * Volatile because onPageStarted writes it on the main thread while getUserInfo reads it on
     * the WebView's JavaScript bridge thread.
     */
    private volatile String currentPageUrl;

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.inflateLayout(mContext, "activity_question_video");
        return layoutView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        // computeVideoSize must run first, because both later steps use videoHeight and
        // screenWidth. finish() inside setupWebView does not stop this method, so setupVideoPlayer
        // still runs.
        computeVideoSize();
        setupWebView();
        setupVideoPlayer();
    }

    private void computeVideoSize() {
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // 0.5625 is 9/16. For example, a 1080-pixel-wide screen gives 1080 times 0.5625 = 607.5,
        // truncated to 607.
        videoHeight = (int) (screenWidth * 0.5625f);
    }

    private void setupVideoPlayer() {
        videoPlayer = (NiceVideoPlayer) ViewFinder.getInstance(mContext).findViewByName("videoPlayer", layoutView);
        ViewGroup.LayoutParams videoLayoutParams = videoPlayer.getLayoutParams();
        videoLayoutParams.height = videoHeight;
        videoLayoutParams.width = screenWidth;
        videoPlayer.setLayoutParams(videoLayoutParams);
        videoPlayer.setPlayerType(222);
        videoController = new RankingPlayerController(this);
        videoPlayer.setController(videoController);
        // Playback starts with volume 0.
        videoPlayer.setVolume(0);
        loadGuideVideo();
    }

    private void loadGuideVideo() {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(this, "sp_total_info");
        // A non-empty stored URL plays at once; otherwise the URL is fetched in the background.
        guideVideoUrl = prefs.getString("KEY_GUIDE_VIDEO_URL", null);
        if (TextUtils.isEmpty(guideVideoUrl)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    String deviceInfo = RequestBean.buildDeviceInfo(WebNativeVideoActivity.this).toString();
                    // Posts the device info as a plain body and reads the video URL from the
                    // response's data field. A missing field gives an empty string, so nothing
                    // plays; a parse failure also leaves nothing to play.
                    String response = NetUtils.postPlain("https://api.videoguide.example/getinfo/video", deviceInfo);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            guideVideoUrl = jsonObject.optString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(guideVideoUrl)) {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // videoPlayer is null after onDestroy, so a response that
                                    // arrives after the page closed neither stores nor plays the
                                    // URL. The URL is stored only when it is also played.
                                    if (videoPlayer != null) {
                                        prefs.putString("KEY_GUIDE_VIDEO_URL", guideVideoUrl);
                                        videoController.setVideoSource(guideVideoUrl);
                                        videoPlayer.start();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            videoController.setVideoSource(guideVideoUrl);
            videoPlayer.start();
        }
    }

    private void setupWebView() {
        webView = (WebView) ViewFinder.getInstance(mContext).findViewByName("webView", layoutView);
        // The background is transparent, and the top margin pushes the page below the video area.
        webView.setBackgroundColor(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        params.setMargins(0, videoHeight, 0, 0);
        webView.setLayoutParams(params);

        Intent intent = getIntent();
        bannerId = intent.getStringExtra("page_banner_id");
        supportDownload = intent.getIntExtra("page_support_download", 0);
        bannerDownloadPkg = intent.getStringExtra("page_banner_download_pkg");
        pageUrl = getUrlFromIntent();
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
            return;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Bridges are added only on API levels above 17.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new CommonJsInterface(mContext), "commonInterface");
        }

        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);//设置是否支持缩放
        settings.setBuiltInZoomControls(false);//设置是否使用其内置的缩放机制
        settings.setDisplayZoomControls(true);//设置是否使用屏幕上的缩放按钮,默认为true,显示缩放按钮
        // Any cached copy is used, even a stale one; the network is used only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDomStorageEnabled(true);
        /*关闭安全浏览检查*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        if (android.os.Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new WebNativeVideoActivity.JsBridge(), "AndroidJs");
            // 新年活动相关
            if (NewYearHelper.isNewYearEnabled(mContext)) {
                webView.addJavascriptInterface(new NewYearJsBridge(mContext), "newYearInterface");
            }
        }

        // Removes objects that some older system WebViews inject under these names, so scripts see
        // only the bridges added above.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.error("WebNativeVideoActivity", "shouldOverrideUrlLoading url:" + url);
                // These two app URL schemes go to the system as VIEW intents. Returning true keeps
                // the WebView from loading them, even when no app handles them and the start
                // fails.
                if (!TextUtils.isEmpty(url) &&
                        (url.startsWith("weixin:") || url.startsWith("alipays:"))) {
                    try {
                        LogUtil2.error("WebNativeVideoActivity", "shouldOverrideUrlLoading 1 url:" + url);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil2.error("WebNativeVideoActivity", "white can't parse url..." + url);
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded as soon as loading begins, so getUserInfo checks the page now loading.
                // onWebPageStarted also updates the base class's host tracking.
                currentPageUrl = url;
                onWebPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page load, the page's doAdjust script function is invoked.
                Tracker.loadUrl(view, "javascript:doAdjust()");
                super.onPageFinished(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype,
                                        final long contentLength) {
                LogUtil2.debug("WebNativeVideoActivity", "onDownloadStart  url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype
                        + " contentLength:" + contentLength);
                // Downloads are handled only when the launch passed page_support_download 1.
                // Otherwise, and also when offline, the request is dropped without feedback.
                if (supportDownload == 1) {
                    if (!NetworkStateUtils.isNetworkConnected(mContext)) {
                        return;
                    }

                    Runnable doBizTask = new Runnable() {
                        @Override
                        public void run() {
                            DownloadProviderMonitorService.launchDownload(mContext,
                                    url, userAgent, contentDisposition,
                                    mimetype, contentLength, bannerId, bannerDownloadPkg);
                        }
                    };
                    // The interceptor receives the download task. Its listener reports action 5 on
                    // confirm and 6 on cancel, with the banner's package and id.
                    DataFlowInterceptor flowInterceptor = new DataFlowInterceptor(mContext, doBizTask);
                    flowInterceptor.setListener(new DataFlowInterceptor.DataFlowListener() {
                        @Override
                        public void onConfirm() {
                            StatisticsManager2.getInstance().reportAction(mContext, 5, bannerDownloadPkg, bannerId);
                        }

                        @Override
                        public void onCancel() {
                            StatisticsManager2.getInstance().reportAction(mContext, 6, bannerDownloadPkg, bannerId);
                        }
                    });
                    flowInterceptor.run();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Kept for the link_name field of the browse event.
                pageTitle = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Tracker.onProgressChanged(this, view, newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // Loads the starting page through Tracker instead of calling WebView.loadUrl directly.
        Tracker.loadUrl(webView, pageUrl);
    }

    private String getUrlFromIntent() {
        return getIntent().getStringExtra("url");
    }

    /**
     * Scheme and host compare case-insensitively and ports compare exactly. getPort is -1 when no
     * port is written, so a URL with an explicit :443 does not match the same https URL without
     * it. A null or empty URL, or a missing starting URL, never matches.
     */
    private boolean isSameOriginAsPage(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri current = Uri.parse(url);
        Uri origin = Uri.parse(pageUrl);
        return current.getScheme() != null && current.getScheme().equalsIgnoreCase(origin.getScheme())
                && current.getHost() != null && current.getHost().equalsIgnoreCase(origin.getHost())
                && current.getPort() == origin.getPort();
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback only if the video is playing.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first leaves full-screen video, then steps back in web
        // history, and only then closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(this);
            if (videoPlayer != null && videoPlayer.isFullScreen()) {
                videoPlayer.exitFullScreen();
                return true;
            }

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scripts are disabled and both clients are detached before destroy. Nulling webView and
        // videoPlayer makes pending main-thread tasks from the fetch and from adjustLayoutParams
        // skip their work.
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
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void disExposure() {
        super.disExposure();
        Intent intent = getIntent();
        boolean uploadPageViewBiEvent = intent.getBooleanExtra("upload_page_view_event", false);
        // Reported only when the launch set upload_page_view_event. current_page falls back to a
        // fixed label, and the game fields are filled only when game_info was passed.
        if (uploadPageViewBiEvent) {
            Bundle gameInfo = intent.getBundleExtra("game_info");
            String currentPage = intent.getStringExtra("current_page");
            BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
            if (!TextUtils.isEmpty(currentPage)) {
                biEventBrowsePage.current_page = currentPage;
            } else {
                biEventBrowsePage.current_page = "文章";
            }
            // The duration is measured from the start time of the base class's mPageBrowseHandle.
            long duration = DurationUtil.elapsed(mPageBrowseHandle.startTime);
            biEventBrowsePage.pageview_duration = duration + "";
            if (gameInfo != null) {

                biEventBrowsePage.game_packagename = gameInfo.getString("game_package_name");
                biEventBrowsePage.game_update_time = gameInfo.getString("game_update_time");
                biEventBrowsePage.game_version = gameInfo.getString("game_version");
            }
            biEventBrowsePage.link_address = pageUrl;
            biEventBrowsePage.link_name = pageTitle;
            BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage);
        }

    }

    /**
     * Page scripts call these methods under the name AndroidJs, on a WebView background thread
     * rather than the main thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void adjustLayoutParams(final float ratio) {
            // View changes must happen on the main thread, so the resize is posted there. The
            // height is screenWidth times ratio; for example, width 1080 and ratio 1.5 give 1620.
            // The top margin set earlier stays, because the same params object is edited.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                        layoutParams.width = screenWidth;
                        layoutParams.height = (int) (screenWidth * ratio);
                        webView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns null unless the page now loading or shown has the same origin as the
            // starting URL.
            if (!isSameOriginAsPage(currentPageUrl)) {
                return null;
            }
            // Returns null when no account info is available. Otherwise the uqid is added, and if
            // adding it fails the info is returned without it.
            JSONObject uidInfoObj = VipUtil.getApiInfo(mContext);
            if (uidInfoObj != null) {
                GameUtil gameUtil = GameUtil.getIntance();
                try {
                    uidInfoObj.put("uqid", gameUtil.getStatisticsUqid(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return uidInfoObj == null ? null : uidInfoObj.toString();
        }
    }

}
