/*
 * Shows a web page in a WebView inside the activity_regin_setting layout, with no presenter.
 * initId reports a user action, finds the WebView and back control, then setupWebView configures
 * and loads the page. Back, from either the hardware key or the on-screen control, first steps
 * back through web history and closes the screen only when there is none. onDestroy tears the
 * WebView down and clears the field.
 */
package com.galtenor.kxqp.gs.ui.googlecard;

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
public class ReginSettingActivity extends GSBaseActivity {

    private View rootView;
    private WebView webView;

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        //上报介绍页面
        StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                134, 3, 1);

        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Found without a tag because the WebView is not a click target; it must be set before
        // setupWebView runs.
        webView = (WebView) viewFinder.findViewByName("reginWebView", rootView);
        View back = viewFinder.findViewByNameAndSetTag(rootView, "back", 0);
        // Used without a null check, so the layout must contain a back view.
        back.setOnClickListener(this);
        setupWebView();
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_regin_setting");
        return rootView;
    }

    private void setupWebView(){
        // All settings are applied before the page load starts; the client is attached after the
        // load call and keeps the default URL handling.
        WebSettings webSettings = webView.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        // Cached content is used when present, even if expired, and the network only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //缓存
        webSettings.setDomStorageEnabled(true);
        Tracker.loadUrl(webView, "https://www.gamecenter.example/card/index.html");
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        webView.setWebViewClient(wvc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Scripts are switched off and both clients detached before destroy, and the field is
            // set to null so the null checks in onKeyDown and singleClick see it is gone.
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
        // Back is always consumed here: it steps back in web history when possible, otherwise
        // finishes; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果按下的是回退键
            hideKeyboard(ReginSettingActivity.this);
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void singleClick(View view) {
        // Tag 0 mirrors the back key: go back in web history if possible, else finish, and also
        // finish when the WebView is already null.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag){
            case 0:{
                hideKeyboard(ReginSettingActivity.this);
                if (webView != null) {
                    if ((webView != null) && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
