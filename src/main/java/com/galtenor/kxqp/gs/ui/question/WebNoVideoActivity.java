/*
 * Hosts one web page in a WebView, set up from the launching Intent's extras, and hands non-web
 * links, downloads, file picks and JavaScript calls to native code. initId reads the extras and
 * views, then initWebView picks the URL, loads it (for one case only after a confirmation dialog),
 * applies settings and installs the page client, chrome client, download listener and JavaScript
 * bridges. A file-chooser request from the page is stored in fileChooserCallback, served by the
 * system picker or camera, and answered at most once through deliverFileChooserResult. Back
 * presses walk the page history first; only at the first page may the system uninstall screen open
 * before the activity finishes, while PageJsBridge.onResult lets the page close it with a result.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.data.ActivityStack;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.keyboard.KeyboardResizer;
import com.galtenor.kxqp.gs.multi.down.DownloadProviderMonitorService;
import com.galtenor.kxqp.gs.newappstore.theme.AppStoreManager;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearHelper;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearJsBridge;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StoreConfigUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.task.share.MoneyUtil;
import com.galtenor.user.account.binding.AppNameUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

/**
 * webView, mContext, toolbarView, hideKeyboard, isOnOtherHost and mPageBrowseHandle are used here
 * without being declared, so they come from AbsWebActivity.
 */
public class WebNoVideoActivity extends AbsWebActivity {
    /**
     * Static, so one value is shared by every instance and kept until the next initId overwrites
     * it. It is filled from the "KEY_BUNDLE" extra and may be null. PageJsBridge.onResult copies
     * it back into the result Intent.
     */
    private static Bundle extraBundle;
    private View rootView;
    /**
     * Read from the Intent in initJsInterfaces; only when true is the outerBrowserJS bridge
     * exposed to the page.
     */
    boolean clickToOfficialDownload;
    private String pageUrl;
    /**
     * Starts as "" but initId replaces it with the "url_type" extra, which may be null;
     * TextUtils.equals accepts null, so the dialog check in initWebView still works.
     */
    private String urlType = "";
    private TextView titleView;
    /**
     * Set once the page has navigated to a matching uninstall link and the uninstall screen was
     * launched, so openUninstallPageIfNeeded does not launch it a second time on exit.
     */
    private boolean uninstallRequested = false;
    /**
     * True when the start URL carries action=unInstall. It gates both isWjxUninstallUrl and
     * openUninstallPageIfNeeded, and later navigations never change it.
     */
    private boolean unInstallPage = false;
    private String currentPage = "";
    private String pageTitle;
    /**
     * Set after an external payment scheme is launched from the "yuan_shen_pay" page; the next
     * doOnResume then closes this screen.
     */
    private boolean returnToAppOnResume = false;
    /**
     * From the "with_progress_bar" extra, default 1. Any other value turns showLoading3 and
     * hideLoading3 into no-ops.
     */
    private int showProgressBar;
    private View progressBar;
    private ImageView progressImage;
    /**
     * Handle of the loading-animation image request. hideLoading3 clears it and sets it to null,
     * so a second hide does not clear it again.
     */
    private Cancellable loadingRequest;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        KeyboardResizer.attach(this);
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();
        if (returnToAppOnResume) {
            returnToAppOnResume = false;
            finish();
        }
    }

    /**
     * These three banner values come from the Intent. They are passed unchanged to
     * DownloadProviderMonitorService.launchDownload and to the download statistics calls.
     */
    private String bannerId;
    /**
     * Only the value 1 selects the in-app download path in the download listener; 0 (the default)
     * or any other value hands the URL to an external viewer instead.
     */
    private int supportDownload;
    private String bannerDownloadPkg;

    @Override
    protected void initId() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        bannerId = intent.getStringExtra("page_banner_id");
        supportDownload = intent.getIntExtra("page_support_download", 0);
        bannerDownloadPkg = intent.getStringExtra("page_banner_download_pkg");
        showProgressBar = intent.getIntExtra("with_progress_bar", 1);

        currentPage = intent.getStringExtra("current_page");
        urlType = intent.getStringExtra("url_type");
        progressBar = findViewById(R.id.progress_bar);
        progressImage = findViewById(R.id.iv_progress);
        ViewFinder finder = ViewFinder.getInstance(mContext);
        // The tags 0, 1 and 2 set here and below are the case values that singleClick switches on.
        View backView = finder.findViewByNameAndSetTag(rootView, "back", 0);//返回键
        webView = (WebView) finder.findViewByName("webView", rootView);
        webView.setBackgroundColor(0);//实现背景透明
        titleView = (TextView) finder.findViewByName("title", rootView);
        backView.setOnClickListener(this);

        initWebView();
        // This is only the starting title; onReceivedTitle later replaces it with the page's own
        // title.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Only the modify-info page gets the language button, tagged 1, which singleClick turns
        // into the language-change broadcast.
        if (TextUtils.equals(pageUrl, ServerUrls.modifyInfoUrl)) {
            View modifyLanguageView = finder.findViewByNameAndSetTag(rootView, "btn_modify_language", 1);
            modifyLanguageView.setVisibility(View.VISIBLE);
            modifyLanguageView.setOnClickListener(this);
            if (ThemeColors.isCustomTheme(this)) {
                modifyLanguageView.setBackgroundColor(ThemeColors.primaryColor);
            }
        }
        toolbarView = finder.findViewByName("v_toolbar", rootView);
        if (ThemeColors.isCustomTheme(this) && toolbarView != null) {
            toolbarView.setBackgroundColor(ThemeColors.primaryColor);
        }
        // Runs even if initWebView finished early, because finish() there does not stop the rest
        // of initId.
        extraBundle = intent.getBundleExtra("KEY_BUNDLE");
    }

    private void initWebView() {
        // An empty URL, or a URL handed off to the system browser, finishes the activity and
        // returns before any setting, client or bridge is installed.
        pageUrl = getPageUrlFromIntent();
        LogUtil2.d("WebNoVideoActivity", "initVebView: mPageUrl:" + pageUrl);
        if (TextUtils.isEmpty(pageUrl) || openInSystemBrowser(pageUrl)) {
            finish();
            return;
        }
        // Computed from the start URL only. It enables the uninstall handling for the rest of the
        // session.
        unInstallPage = isUninstallUrl(pageUrl);

        // The indicator shows until onPageFinished, progress 100 or an error hides it.
        showLoading3();
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on before the load call; the settings from the
        // zoom options onward are applied only after the load has been requested.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // For this exact current_page and url_type "game_charge", nothing loads until the dialog's
        // first button is pressed; its second button finishes the activity without loading the
        // page.
        if(TextUtils.equals(currentPage,"游戏内_悬浮球") && TextUtils.equals(urlType, "game_charge") ){
            DialogUtil.showGameChargeDialog(this, new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment fragment) {
                    if(fragment!=null){
                        fragment.dismiss();
                    }
                    Tracker.loadUrl(webView,pageUrl);
                }
            }, new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment fragment) {
                    if(fragment!=null){
                        fragment.dismiss();
                    }
                    finish();
                }
            }, currentPage);
        }else{
            Tracker.loadUrl(webView, pageUrl);
        }

        // For URLs with this prefix the method returns right after starting the load. None of the
        // later settings, JavaScript bridges, WebViewClient, chrome client, download listener or
        // long-press listener are installed for such pages.
        if (pageUrl.startsWith("https://pay-portal.example")) {
            return;
        }


        // The rollback button, tagged 2, appears only on the three privacy or agreement URLs, and
        // only while privacy is currently agreed.
        if (ServerUrls.privacyUrl.equals(pageUrl) || ServerUrls.agreementUrl.equals(pageUrl) ||
                ServerUrls.privacyCompleteUrl.equals(pageUrl)) {
            if (isPrivacyAgreed()) {
                TextView rightView = (TextView) ViewFinder.getInstance(mContext).findViewByNameAndSetTag(
                        rootView, "right_btn", 2);
                rightView.setText(R.string.rollback);
                rightView.setVisibility(View.VISIBLE);
                rightView.setOnClickListener(this);
            }
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");
        // setSafeBrowsingEnabled exists only from API 26. The catch keeps a WebView build that
        // throws here from aborting the rest of the setup.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                settings.setSafeBrowsingEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        initJsInterfaces();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.e("WebNoVideoActivity", "shouldOverrideUrlLoading: url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    // Needs any one of the three listed packages to be installed; otherwise a
                    // toast is shown. After a successful launch this screen finishes.
                    if (url.startsWith("mqqwpa")) {
                        boolean qq = GSUtil.isAppInstalled(mContext, "com.tencent.mobileqq")
                                || GSUtil.isAppInstalled(mContext, "com.tencent.tim") ||
                                GSUtil.isAppInstalled(mContext, "com.tencent.qqlite");
                        if (!qq) {
                            ToastUtil.showToast(mContext,
                                    mContext.getString(R.string.native_no_qq_installed));
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    } else if (url.startsWith("weixin:") || url.startsWith("alipays:")) {
                        if (url.startsWith("weixin:") && !GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                            return true;
                        }
                        if (url.startsWith("alipays:") && !GSUtil.isAppInstalled(mContext, "com.eg.android.AlipayGphone")) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.share_sdk_not_install_ali));
                            return true;
                        }
                        try {
                            LogUtil2.e("WebNoVideoActivity", "shouldOverrideUrlLoading 1 url:" + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);//正常微信支付逻辑
                            if (TextUtils.equals(currentPage, "yuan_shen_pay")) {
                                returnToAppOnResume = true;
                            }
                        } catch (Exception e) {
                            LogUtil2.e("WebNoVideoActivity", "white can't parse url..." + url);
                        }
                        return true;
                    } else if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (android.os.Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }
                            PackageManager pm = mContext.getPackageManager();
                            List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
                            if (info.size() > 0) {
                                startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other scheme on an uninstall page: a link on the hard-coded host
                        // with no action parameter opens the system uninstall screen for this app
                        // and records that it was requested.
                        if (isWjxUninstallUrl(url)) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                            try {
                                startActivity(uninstallIntent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            uninstallRequested = true;
                        }
                    }
                }
                // "http" also matches https. Any other remaining scheme is sent out as a browsable
                // Intent unless its obj_locate value is app_call, and it is always consumed.
                if (!url.startsWith("http")) {
                    Log.d("WebNoVideoActivity", "shouldOverrideUrlLoading: not http");
                    try {
                        if(isNotAppCallLocate(url)) {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is also called for failed subresources, so an error on any single
                // resource hides the indicator.
                super.onReceivedError(view, request, error);
                hideLoading3();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onWebPageStarted(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading3();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // pageUrl is non-empty by this point, since empty URLs returned earlier, so the
                // toolbar always follows the page title. pageTitle is later reported as link_name
                // in disExposure.
                super.onReceivedTitle(view, title);
                if (pageUrl != null) {
                    titleView.setText(title);
                }
                pageTitle = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Tracker.onProgressChanged(this, view, newProgress);
                /* 设置进度 */
                super.onProgressChanged(view, newProgress);
                /* 如果进度条完成 */
                if (newProgress == 100) {
                    // This is a second trigger besides onPageFinished; hideLoading3 tolerates
                    // being called more than once.
                    hideLoading3();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                fileChooserCallback = callback;
                if (fileChooserParams.isCaptureEnabled()) {
                    openCamera();
                } else {
                    WebNoVideoActivity.this.fileChooserParams = fileChooserParams;
                    String fileType = "*/*";
                    if (fileChooserParams.getAcceptTypes().length > 0) {
                        String acceptType = fileChooserParams.getAcceptTypes()[0];
                        if (!TextUtils.isEmpty(acceptType)) {
                            fileType = acceptType;
                        }
                    }
                    WebNoVideoActivity.this.openFileChooser(fileType);
                }
                return true;
            }

        });
        // With supportDownload == 1 and a network connection, the download is wrapped in a
        // DataFlowInterceptor, which decides whether the runnable runs; it reports event 5 when
        // confirmed and 6 when cancelled. Without a network the request is only logged. Otherwise
        // the URL opens externally and a BI click is reported, using the current toolbar title as
        // the page.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                LogUtil2.d("WebNoVideoActivity", "onDownloadStart  url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition +
                        " mimetype:" + mimetype + " contentLength:" + contentLength + " bannerid:" + bannerId + " supportDownload:" + supportDownload);
                if (supportDownload == 1) {
                    if (NetworkStateUtils.isNetworkConnected(mContext)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                DownloadProviderMonitorService.launchDownload(mContext, url, userAgent,
                                        contentDisposition, mimetype, contentLength, bannerId, bannerDownloadPkg);
                            }
                        };
                        DataFlowInterceptor artice = new DataFlowInterceptor(mContext, runnable);
                        artice.setListener(new DataFlowInterceptor.DataFlowListener() {
                            @Override
                            public void onConfirm() {
                                StatisticsManager2.getInstance().reportDownloadEvent(mContext, 5, bannerDownloadPkg, bannerId);
                            }

                            @Override
                            public void onCancel() {
                                StatisticsManager2.getInstance().reportDownloadEvent(mContext, 6, bannerDownloadPkg, bannerId);
                            }
                        });
                        artice.run();
                    } else {
                        LogUtil2.d("WebNoVideoActivity", "onDownloadStart 1  url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition +
                                " mimetype:" + mimetype + " contentLength:" + contentLength + " bannerid:" + bannerId + " supportDownload:" + supportDownload);
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.button_function = "GT下载";
                            // A title containing the hard-coded name switches the reported
                            // button_function label.
                            if (!TextUtils.isEmpty(titleView.getText().toString())
                                    && titleView.getText().toString().contains("Ourplay")) {
                                biEventClick.button_function = "Ourplay下载";
                            }
                            biEventClick.current_page = titleView.getText().toString();
                            BiUploadHelper.getInstance().reportClick(biEventClick);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //添加长按监听
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only link anchors (SRC_ANCHOR_TYPE) copy their URL to the clipboard and consume
                // the press. Returning false for anything else leaves default long-press handling
                // in place.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    //获取剪贴板管理服务
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(url);
                    //这里复制剪切板成功
                    ToastUtil.showToast(mContext, getString(R.string.copy_success));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The WebView waits until the callback is answered, and null counts as a cancel. Clearing the
     * callback after the call keeps a later result from answering the same request twice.
     */
    private void deliverFileChooserResult(Uri[] uris) {
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(uris);
            fileChooserCallback = null;
        }
    }

    /**
     * Set by onShowFileChooser and set to null by deliverFileChooserResult, so a non-null value
     * means a request is still open.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * Request code 1 is the one onActivityResult treats as a file pick. A permission denial
     * answers null, which cancels the page's request.
     */
    private void openFileChooser(final String mimeType) {
        PermissionHelper.requestWriteStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                //调用系统文件选择器
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType(mimeType);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                Intent chooser = Intent.createChooser(i, "选择文件");
                startActivityForResult(chooser, 1);
            }

            @Override
            public void onDenied() {
                deliverFileChooserResult(null);
            }
        });
    }

    /**
     * Content URI the camera writes into. It becomes the result for request code 2, because the
     * camera result Intent itself is not read.
     */
    Uri cameraImageUri;

    /**
     * Creates a target file and its content URI, then passes the URI as EXTRA_OUTPUT with
     * read/write grant flags so the camera app can write the photo. Request code 2 routes the
     * result back to the camera branch.
     */
    private void openCamera() {
        PermissionHelper.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                //调用系统相机
                File cameraFile = FileUtil.createCameraFile(WebNoVideoActivity.this);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("mime_type", "image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraImageUri = FileUtil.getUriForFile(WebNoVideoActivity.this, cameraFile);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onDenied() {
                deliverFileChooserResult(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            deliverFileChooserResult(null);
            return;
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            //相机回调
            deliverFileChooserResult(new Uri[]{cameraImageUri});
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            //文件选择回调
            if (data == null) {
                deliverFileChooserResult(null);
                return;
            }
            String dataString = data.getDataString();
            if (dataString != null) {
                deliverFileChooserResult(new Uri[]{Uri.parse(dataString)});
                return;
            }
            ClipData clipData = data.getClipData();
            // Stays null when the Intent has neither a data string nor ClipData, and that null
            // cancels the request.
            Uri[] results = null;
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = Uri.parse(clipData.getItemAt(i).getUri().toString());
                }
            }
            deliverFileChooserResult(results);
        }
    }

    /**
     * Calls the static InitHelper.getPrivacyAgreed(Context) by reflection. Any failure, including
     * a missing class or method or a null result failing to unbox, is caught and gives false,
     * which keeps the rollback button hidden.
     */
    private boolean isPrivacyAgreed() {
        try {
            Class<?> initHelperClass = Class.forName("com.galtenor.kxqp.helper.InitHelper");
            Method method = initHelperClass.getDeclaredMethod("getPrivacyAgreed", Context.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, this);
        } catch (Exception e) {
            Log.e("WebNoVideoActivity", "error when check privacy:");
            e.printStackTrace();
            return false;
        }
    }

    private boolean openInSystemBrowser(String url) {
        if (TextUtils.equals(url, "https://www.ubisoft.com/zh-tw/game/rainbow-six/mobile")) {
            int nativeBrowserSize = 0;
            try {
                PackageManager pm = mContext.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("http://"));
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                nativeBrowserSize = resolveInfos != null ? resolveInfos.size() : 0;
            } catch (Exception e) {
                nativeBrowserSize = 0;
            }
            LogUtil2.d("WebNoVideoActivity", "isJumpNativeBrowser size = " + nativeBrowserSize);
            if (nativeBrowserSize > 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean isNotAppCallLocate(String url) {
        if(url.contains("obj_locate")) {
            try {
                url = url.substring(url.indexOf("obj_locate"));
                int endIndex;
                if (url.indexOf("&") == -1) {
                    endIndex = url.length();
                } else {
                    endIndex = url.indexOf("&");
                }
                url = url.substring(url.indexOf("=") + 1, endIndex);
                return !TextUtils.equals(url, "app_call");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the bridges under their JavaScript names. "AndroidJs" and "AndroidJS" differ only
     * in case, so they are separate objects: two WeixinJsInterface instances sit under "AndroidJs"
     * and "androidObj", and the PageJsBridge is always added under "AndroidJS" whatever the SDK
     * level. The three removals drop objects that some platform builds inject on their own.
     */
    private void initJsInterfaces() {
        clickToOfficialDownload = getIntent().getBooleanExtra("clickToOfficialDownload", false);
        // SDK_INT > 17 means API 18 and later; on older devices only the PageJsBridge is added.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new CommonJsInterface(mContext), "commonInterface");
            WeixinJsInterface weixinJsInterface = new WeixinJsInterface();
            webView.addJavascriptInterface(weixinJsInterface, "AndroidJs");
            webView.addJavascriptInterface(new WeixinJsInterface(), "androidObj");
            if (clickToOfficialDownload) {
                webView.addJavascriptInterface(new OuterBrowserJsInterface(), "outerBrowserJS");
            }
        }
        //过年活动 js
        if (NewYearHelper.isNewYearEnabled(mContext) && Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new NewYearJsBridge(mContext), "newYearInterface");
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(new PageJsBridge(), "AndroidJS");
    }

    /**
     * Returns null when the "url" extra is absent; initWebView then finishes the activity.
     */
    private String getPageUrlFromIntent() {
        Intent intent = getIntent();
        return intent.getStringExtra("url");
    }

    /**
     * Every launcher puts the target under "url", the only extra getPageUrlFromIntent reads.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebNoVideoActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String url,boolean t) {
        Intent intent = new Intent(context, WebNoVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra", t);
        context.startActivity(intent);
    }

    /**
     * Any bundle given here comes back under "bundle" when the page reports success through
     * onResult. The caller gets RESULT_OK with "data", or result code 1 from finish() in every
     * other case.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String url, Bundle bundle) {
        Intent intent = new Intent(activity, WebNoVideoActivity.class);
        intent.putExtra("url", url);
        if (bundle != null) {
            intent.putExtra("KEY_BUNDLE", bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode, String url, Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), WebNoVideoActivity.class);
        intent.putExtra("url", url);
        if (bundle != null) {
            intent.putExtra("KEY_BUNDLE", bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(this);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                openUninstallPageIfNeeded();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true whenever it tried to launch the uninstall screen, even if startActivity threw.
     */
    public boolean openUninstallPageIfNeeded() {
        boolean goUninstallPage = unInstallPage && !uninstallRequested;
        if (goUninstallPage) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent uninstIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            try {
                startActivity(uninstIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean isUninstallUrl(String pageUrl) {
        if (StringUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return !StringUtils.isEmpty(uri.getQueryParameter("action")) && TextUtils.equals(uri.getQueryParameter("action"), "unInstall");
    }

    /**
     * Only while the start page was an uninstall page. Example: after starting on an
     * action=unInstall page, a later link with the hard-coded host prefix and no action parameter
     * gives true.
     */
    public boolean isWjxUninstallUrl(String url) {
        if (StringUtils.isEmpty(url) || !unInstallPage) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return url.startsWith("https://www.wjx.cn") && StringUtils.isEmpty(uri.getQueryParameter("action"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    }

    @Override
    public void disExposure() {
        super.disExposure();
        Intent intent = getIntent();
        boolean uploadPageViewEvent = intent.getBooleanExtra("upload_page_view_event", false);
        if (!uploadPageViewEvent) {
            return;
        }
        Bundle gameInfo = intent.getBundleExtra("game_info");
        String curPage = intent.getStringExtra("current_page");
        if (gameInfo != null) {
            BiEventBrowsePage build = new BiEventBrowsePage();
            if (TextUtils.isEmpty(curPage)) {
                build.current_page = "文章";
            } else {
                build.current_page = curPage;
            }
            build.pageview_duration = "" + DurationUtil.getDuration(mPageBrowseHandle.startTime);
            build.game_packagename = gameInfo.getString("game_package_name");
            build.game_update_time = gameInfo.getString("game_update_time");
            build.game_version = gameInfo.getString("game_version");
            build.link_address = pageUrl;
            build.link_name = pageTitle;
            BiUploadHelper.getInstance().reportBrowsePage(build);
        }
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_question");
        return rootView;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 0:
                //点击返回键
                hideKeyboard(this);
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();//回退页面功能
                } else {
                    openUninstallPageIfNeeded();
                    finish();
                }
                break;
            case 1:
                //点击右上角修改信息
                ToGpUtil.showGoogleProgressDialog(mContext, 4);
                // The broadcast action is prefixed with this app's package name, so only receivers
                // registered for that exact string get it.
                mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".ACTION_FUNCTION_MODIFY_GOOGLE_LANGUAGE_ACCOUNT"));
                break;
            case 2:
                //右上角撤回隐私协议
                showPrivacyRevokeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The message is formatted with the protocol name and the agent app name, or app_name when the
     * agent name is empty. The left button revokes; the right button only dismisses.
     */
    public void showPrivacyRevokeDialog() {
        String message = getResources().getString(R.string.privacy_policy_notice);
        String agentAppName = AppNameUtil.getAgentAppName(this);
        if (TextUtils.isEmpty(agentAppName)) {
            agentAppName = getResources().getString(R.string.app_name);
        }
        if (ServerUrls.privacyUrl.equals(pageUrl) || ServerUrls.privacyCompleteUrl.equals(pageUrl)) {
            message = String.format(message, getResources().getString(R.string.privacy_protocol), agentAppName);
        } else if (ServerUrls.agreementUrl.equals(pageUrl)) {
            message = String.format(message, getResources().getString(R.string.service_protocol), agentAppName);
        }
        String revoke = getResources().getString(R.string.revoke_and_exit);
        String cancel = getResources().getString(R.string.not_revoke);
        new ContainerDialog.Builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setLeftText(revoke)
                .setRightText(cancel)
                .setCanceledOnTouchOutside(true)
                .setMessage(message)
                .setTitle(getResources().getString(R.string.title))
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                })
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        // commit() writes the two flags synchronously before the reflective steps.
                        // If reflection then fails, these preferences stay false, the dialog stays
                        // open and an error toast is shown.
                        SharedPreferences sharePrefs = getSharedPreferences("hello", Context.MODE_PRIVATE);
                        sharePrefs.edit().putBoolean("privacy_agreed", false).commit();
                        sharePrefs.edit().putBoolean("nav", false).commit();
                        Class initHelperClass;
                        try {
                            // 需要修改InitHelper类, 但不能直接使用该类
                            initHelperClass = Class.forName("com.galtenor.kxqp.helper.InitHelper");
                            // Sets the static InitHelper.mPrivacySet field to false through
                            // reflection, matching the revoked preference.
                            Field field = initHelperClass.getDeclaredField("mPrivacySet");
                            field.setAccessible(true);
                            field.set(null, false);
                            fragment.dismiss();
                            SharedPreferences sharedPreferences = getSharedPreferences("USERINFO",
                                    MODE_MULTI_PROCESS);
                            UserUtil.getInstance().clearLocalUserInfo(sharedPreferences, mContext);
                            sharedPreferences.edit().putString("USER_P002", null).apply();
                            MoneyUtil.getInstance().updateMoneyOnLoginOut(mContext);
                            FlowManager.getInstance().reset(mContext);
                            LogUtil2.d("WebNoVideoActivity", "LoginOut");
                            if (StoreConfigUtil.needRefreshStore(mContext)) {
                                AppStoreManager.getInstance().refresh(null, mContext.getApplicationContext(), 2);
                            }
                            // Runs last, after the user data is cleared and resets are done, and
                            // closes every activity in the stack.
                            ActivityStack.getInstance().finishAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(mContext, mContext.getString(R.string.userinfo_error));
                        }

                    }
                })
                .build()
                .show(getSupportFragmentManager(), "OnPrivacyRevokeClick");
    }

    /**
     * Each method checks that the package is installed and shows a toast instead if it is not.
     */
    class WeixinJsInterface {

        public WeixinJsInterface() {
        }

        @JavascriptInterface
        public void gotoWeixin(String url) {
            if (!GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                return;
            }
            WeixinJumper weixinJumper = new WeixinJumper();
            weixinJumper.jumpToFocusPage(mContext);
        }
    }

    /**
     * Methods called from JavaScript run off the main thread, so onResult posts its work to the
     * main thread before touching the activity. It calls WebNoVideoActivity.super.finish() to skip
     * this class's finish(), whose setResult(1) would otherwise overwrite RESULT_OK. A false
     * isSuccess does nothing.
     */
    class PageJsBridge {

        // 处理web传递过来的结果，放入intent中返回
        @JavascriptInterface
        public void onResult(boolean isSuccess, String jsonObjectStr) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (isSuccess) {
                            Intent intent = new Intent();
                            intent.putExtra("data", jsonObjectStr);
                            if (extraBundle != null) {
                                intent.putExtra("bundle", extraBundle);
                            }
                            setResult(RESULT_OK, intent);
                            WebNoVideoActivity.super.finish();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            if (isOnOtherHost()) {
                return null;
            }
            JSONObject jsonObject = VipUtil.getApiInfo(mContext);
            if (jsonObject != null) {
                GameUtil intance = GameUtil.getIntance();
                try {
                    jsonObject.put("uqid", intance.getStatisticsUqid(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject != null ? jsonObject.toString() : null;
        }

        @JavascriptInterface
        public void msgSubscribe() {
            if (!GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                return;
            }
            WeixinJumper weixinJumper = new WeixinJumper();
            weixinJumper.subscribeMessage(mContext);
        }
    }

    /**
     * Registered only when the clickToOfficialDownload extra is true.
     */
    class OuterBrowserJsInterface {

        @JavascriptInterface
        public void gotoOfficialDownload(String url) {
            LogUtil2.d("WebNoVideoActivity", "enter gotoOfficial url:" + url);
            GSUtil.openUrlInBrowser(mContext, url);
        }
    }

    @Override
    public void finish() {
        setResult(1);
        super.finish();
    }

    /**
     * Only when showProgressBar is 1: shows the bar and loads the loading drawable into the image,
     * keeping the request handle for hideLoading3.
     */
    protected void showLoading3() {
        if (showProgressBar == 1) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progressImage != null) {
                loadingRequest = ImageLoader.with(this)
                        .load(R.drawable.ic_h5_loading)
                        .into(progressImage);
            }
        }
    }

    /**
     * Hides the bar and releases the image request. The null check lets repeated calls from
     * onPageFinished, progress 100 and errors pass harmlessly.
     */
    protected void hideLoading3() {
        if (showProgressBar == 1) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (loadingRequest != null) {
                loadingRequest.clear();
                loadingRequest = null;
            }
        }
    }
}
