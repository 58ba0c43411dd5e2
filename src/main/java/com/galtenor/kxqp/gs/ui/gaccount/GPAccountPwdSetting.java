/*
 * Shows a password-reset web page in a WebView inside an activity. initId records a user action,
 * finds the WebView and back view in the layout returned by getLayout, and calls setupWebView,
 * which configures the settings, loads the page and installs a WebViewClient. The back key and the
 * back view follow the same rule: step back through the page history when possible, otherwise
 * finish. onDestroy tears the WebView down and clears the field so that later null checks skip it.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.sdk.StatisticsGS;

@Deprecated
public class GPAccountPwdSetting extends GSBaseActivity {
    private WebView webView;
    /**
     * Root of the inflated layout, set in getLayout and searched by initId.
     */
    private View layoutView;

    @Override
    protected void initId() {
        // Reports a user action to StatisticsGS each time the screen is set up.
        StatisticsGS.getInstance().uploadUserAction(getApplicationContext(), 134, 3, 1);

        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        webView = (WebView) viewFinder.findViewByName("accountWebView", layoutView);

        // Tagged 0 so singleClick can recognise it; it is used without a null check, so the layout
        // must contain a view named back.
        View viewBack = viewFinder.findViewByNameAndSetTag(layoutView, "back", 0);
        viewBack.setOnClickListener(this);

        setupWebView();

    }

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.getLayout(mContext, "gpaccount_pwd_setting");
        return layoutView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings(); //获取webView设置属性
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true);
        // Cached copies are served even when expired; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webSettings.setAllowFileAccess(false); //禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);

        String url = "https://h5.appstore.example/html/forgetPwd/forgetPwd.html";
        Tracker.loadUrl(webView, url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Keeping the default result lets the WebView load clicked links itself instead of
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: scripts off, cache cleared, both clients detached, view
        // hidden, children removed, then destroy; nulling the field makes the null checks in
        // onKeyDown and singleClick skip the WebView.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press is consumed here, with the keyboard hidden first; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(this);

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void singleClick(View v) {
        // The tag is parsed as an int; only tag 0, the back view, is acted on, using the same
        // history-or-finish rule as onKeyDown.
        int id = Integer.valueOf(v.getTag().toString());
        if (id == 0) {
            hideKeyboard(this);

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }
}
