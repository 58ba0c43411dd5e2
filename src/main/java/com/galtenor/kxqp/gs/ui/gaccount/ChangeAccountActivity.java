/*
 * Hosts a WebView showing the Google-account guide page and turns the page's JavaScript calls into
 * account-edit flows. initId sets up the WebView and loads the guide url, and onPageStarted keeps
 * the latest main-frame url, which setWebCommonUrl checks before acting. Each bridge call reports
 * a BI click and then starts the matching flow on the GoogleAccountViewWrapper singleton. That
 * singleton needs this activity as its host, so the host is attached in onResume and detached in
 * onPause, and onDestroy takes the WebView apart.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.ServerUrls;

/**
 * Shows the page at ServerUrls.guideGoogleUrl. The page's buttons call back through the "app"
 * bridge, and each call logs a click and then hands off to GoogleAccountViewWrapper.
 */
public class ChangeAccountActivity extends DeepBaseActivity<BasePresenter> implements GoogleAccountViewWrapper.ActivityResultHost {
    private WebView webView;
    private TextView titleView;
    // Main-frame url last started in the WebView; read on the bridge thread.
    private volatile String currentPageUrl;

    @Override
    public String getLayoutName() {
        return "activity_change_account";
    }

    @Override
    protected void initId() {
        webView = (WebView) findId("webView");
        titleView = (TextView) findId("tv_title");
        // Tag 1 is the id that onClick receives, so the back arrow behaves like the system back
        // key.
        findIdAndSetTag("back", 1).setOnClickListener(this);
        initWebSettings();
        // The tint is applied only when ThemeColors reports the theme as on, and either bar may be
        // missing from the layout, hence the null checks.
        if (ThemeColors.isThemeEnabled(this)) {
            View layoutStatus = findId("statusbar");
            View layoutTitle = findId("layout_title_bar");
            if (layoutStatus != null) {
                layoutStatus.setBackgroundColor(ThemeColors.themeColor);
            }
            if (layoutTitle != null) {
                layoutTitle.setBackgroundColor(ThemeColors.themeColor);
            }
        }
    }

    @Override
    public void onClick(int id) {
        if (id == 1) {
            onBackPressed();
        }
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //支持js功能
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        //设置加载方式
        webSettings.setLoadWithOverviewMode(true);
        //设置是否支持缩放
        webSettings.setSupportZoom(false);
        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        //设置cache缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //禁止访问文件信息
        webSettings.setAllowFileAccess(false);
        //设置是否自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认字符编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        //兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        // Exposes this activity to page scripts as window.app, and only its @JavascriptInterface
        // methods can be called from the page.
        webView.addJavascriptInterface(this, "app");
        Tracker.loadUrl(webView, ServerUrls.guideGoogleUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The url is stored before the super call, so isGuidePage sees the new page as
                // soon as loading starts.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Shows the page's own title in the title bar instead of a fixed string.
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                Tracker.onProgressChanged(this, webView, i);
                super.onProgressChanged(webView, i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wrapper starts flows and receives results through its host, so it points at this
        // activity only while the activity is in the foreground.
        GoogleAccountViewWrapper.getInstance().setHost(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GoogleAccountViewWrapper.getInstance().detachHost(this);
    }

    // 点击修改语言
    @JavascriptInterface
    public void setLanguage() {
        // Bridge methods are invoked on a WebView background thread, not the main thread, so both
        // the report and the wrapper call run on that thread.
        BiUploadHelper.getInstance().reportClickSimple("修改账号资料页", null, null, "修改账号资料页_立即修改语言按钮", "进入谷歌账号登录页");
        GoogleAccountViewWrapper.getInstance().startModifyLanguage();
    }

    // 点击修改密码
    @JavascriptInterface
    public void setPassword() {
        BiUploadHelper.getInstance().reportClickSimple("修改账号资料页", null, null, "修改账号资料页_立即修改密码按钮", "进入谷歌账号登录页");
        GoogleAccountViewWrapper.getInstance().startAddPassword();
    }

    // 点击修改邮箱
    @JavascriptInterface
    public void setEmail() {
        BiUploadHelper.getInstance().reportClickSimple("修改账号资料页", null, null, "修改账号资料页_立即修改邮箱按钮", "进入谷歌账号登录页");
        GoogleAccountViewWrapper.getInstance().startAddEmail();
    }

    // 点击修改号码
    @JavascriptInterface
    public void setPhone() {
        BiUploadHelper.getInstance().reportClickSimple("修改账号资料页", null, null, "修改账号资料页_立即修改号码按钮", "进入谷歌账号登录页");
        GoogleAccountViewWrapper.getInstance().startAddPhone();
    }

    /**
     * Unlike the four calls above, this one takes a url from the page, so it does nothing unless
     * the loaded page is on the guide's scheme and host.
     */
    @JavascriptInterface
    public void setWebCommonUrl(String url) {
        if (!isGuidePage()) {
            return;
        }
        BiUploadHelper.getInstance().reportClickSimple("修改账号资料页", null, null, "修改账号资料页_立即修改密码（跳过安全码）按钮", "进入谷歌账号登录页");
        GoogleAccountViewWrapper.getInstance().openCommonUrl(url);
    }

    private boolean isGuidePage() {
        // The volatile field is read once, so the null check and the parse use the same value even
        // if a new page starts in the meantime.
        String pageUrl = currentPageUrl;
        if (pageUrl == null || ServerUrls.guideGoogleUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri guide = Uri.parse(ServerUrls.guideGoogleUrl);
        // Only scheme and host are compared, ignoring case, and path and query are ignored. A
        // different path on the guide's host over the same scheme passes, the same host over
        // another scheme fails, and a page url with no host fails because equalsIgnoreCase(null)
        // is false.
        return guide.getHost() != null && guide.getHost().equalsIgnoreCase(page.getHost())
                && guide.getScheme() != null && guide.getScheme().equalsIgnoreCase(page.getScheme());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // JavaScript is switched off and both clients are removed before destroy, so no bridge
        // call or page callback reaches the finished activity. Clearing webView makes this block
        // run only once.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
