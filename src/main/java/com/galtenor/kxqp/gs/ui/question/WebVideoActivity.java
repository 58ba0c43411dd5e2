/*
 * Shows a web page, typically with video, loaded from the "url" intent extra into a WebView that
 * carries CommonJsInterface as "commonInterface". getLayout inflates rootView and initId looks up
 * every view inside it, so rootView must exist before initId runs. When the page asks for a custom
 * view (HTML5 fullscreen video), the chrome client swaps the content container for the video
 * container and flips orientation, and onConfigurationChanged then sets window fullscreen flags to
 * match. The back key and back button walk web history before finishing, every finish sets result
 * 1, and disExposure can report a browse-page event using the title the chrome client captured.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.lang.reflect.Method;

public class WebVideoActivity extends AbsWebActivity {

    private View contentContainer;
    private ViewGroup videoContainer;
    private TextView titleView;
    private View rootView;
    private String url, title;
    /**
     * True only between onShowCustomView and onHideCustomView; while set, onKeyDown leaves the
     * back key to the default handling.
     */
    private boolean isFullScreen = false;

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        contentContainer = viewFinder.findViewByName("content_container", rootView);
        videoContainer = (ViewGroup) viewFinder.findViewByName("video_container", rootView);
        // 返回按钮的tag为0
        View backView = viewFinder.findViewByNameAndSetTag(rootView, "back", 0);
        webView = (WebView) viewFinder.findViewByName("webView", rootView);
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0); // 设置背景色
        //视频title
        titleView = (TextView) viewFinder.findViewByName("title", rootView);
        // Clicks go to this activity and reach singleClick, which acts on tag 0.
        backView.setOnClickListener(this);
        toolbarView = viewFinder.findViewByName("v_toolbar", rootView);
        if (ThemeColors.isThemeEnabled(this)) {
            if (toolbarView != null) {
                toolbarView.setBackgroundColor(ThemeColors.themeColor);
            }
        }
        initWebView();
    }

    private void initWebView() {
        // 从url跳转
        url = getUrlFromIntent();
        // Without a url the activity finishes and no settings, clients or load are applied.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bridge is only added above JELLY_BEAN_MR1 (API 17), so pages on API 17 and below
        // have no commonInterface.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new CommonJsInterface(mContext), "commonInterface");
        }

        /**
         * 清除可能被注入的js interface
         */
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false);  //不支持缩放
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件

        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false); //禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置支持js访问windows
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // If the method is absent, getMethod throws and the catch only prints the stack
                // trace, leaving the setting as it was.
                Method method = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (method != null) {
                    method.invoke(webSettings, new Object[]{Boolean.valueOf(true)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //通过反射给setAllowUniversalAccessFromFileURLs 赋值
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        webSettings.setDomStorageEnabled(true); //控制html5 webstorage 不开将无法加载
        webSettings.setLoadsImagesAutomatically(true); //自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Sets the cookie string "android" for the page URL before it loads, then enables cookie
        // acceptance.
        cookieManager.setCookie(url, "android");
        cookieManager.setAcceptCookie(true);

        webView.setWebViewClient(new VideoWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());

        // The page is loaded through Tracker.loadUrl rather than calling webView.loadUrl directly.
        Tracker.loadUrl(webView, url);
    }

    /*
     * 获取外部传入的url
     */
    private String getUrlFromIntent() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    private class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Notifies the base activity of each page start before the default handling runs.
            onWebPageStarted(url);
            super.onPageStarted(view, url, favicon);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Log.i("ToVmp", "onShowCustomView");
            // Orientation is flipped first, then the normal content is hidden and the page's
            // fullscreen view is added to the video container; the flag is set last.
            toggleOrientation();
            contentContainer.setVisibility(View.GONE);//将原布局隐藏
            videoContainer.setVisibility(View.VISIBLE);//显示自定义的全屏布局
            videoContainer.addView(view);//设置自定义布局
            this.customViewCallback = callback;//保存回调
            super.onShowCustomView(view, callback);
            isFullScreen = true;
        }

        @Override
        public void onHideCustomView() {
            Log.i("ToVmp", "onHideCustomView");
            toggleOrientation();
            contentContainer.setVisibility(View.VISIBLE);//显示原布局
            videoContainer.setVisibility(View.GONE);//因为不全屏，所以隐藏自定义全屏的布局
            // Removing the fullscreen view leaves the container empty, so the next
            // onShowCustomView adds only the new view.
            videoContainer.removeAllViews();
            super.onHideCustomView();
            isFullScreen = false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The title is shown only when url is set, but it is always stored in the field that
            // disExposure reports as link_name.
            if (url != null) {
                titleView.setText(title);
            }
            WebVideoActivity.this.title = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Tracker.onProgressChanged(this, view, newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available the WebView goes back; otherwise the activity finishes; both
        // paths consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen) {
            hideKeyboard(this); //隐藏键盘
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Teardown disables JavaScript, clears the cache including disk files, detaches both
        // clients and destroys the view; nulling the field makes the later null checks in
        // onKeyDown and singleClick skip it.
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
        // The event is sent only when the extra is true and a "game_info" bundle is present; the
        // duration is measured from mPageBrowseHandle.startTime.
        boolean uploadPageView = intent.getBooleanExtra("upload_page_view_event", false);
        if (uploadPageView) {
            Bundle bundle = intent.getBundleExtra("game_info");
            if (bundle != null) {
                BiEventBrowsePage biPageEvent = new BiEventBrowsePage();
                biPageEvent.current_page = "文章";
                biPageEvent.pageview_duration = "" + DurationUtil.getDuration(mPageBrowseHandle.startTime);
                biPageEvent.game_packagename = bundle.getString("game_package_name");
                biPageEvent.game_update_time = bundle.getString("game_update_time");
                biPageEvent.game_version = bundle.getString("game_version");
                biPageEvent.link_address = url;
                biPageEvent.link_name = title;
                BiUploadHelper.getInstance().reportBrowsePage(biPageEvent);
            }
        }
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_question");
        return rootView;
    }

    @Override
    public void singleClick(View view) {
        super.singleClick(view);
        // Every view routed here must carry a tag that parses as an int; the back view gets tag 0
        // in initId.
        int viewId = Integer.valueOf(view.getTag().toString());
        if (viewId == 0) {
            hideKeyboard(this); //隐藏键盘
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the missing-url one, returns result 1 to the caller.
        setResult(1);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Landscape swaps in FLAG_FULLSCREEN and portrait swaps it back for
        // FLAG_FORCE_NOT_FULLSCREEN; any other orientation leaves the flags unchanged.
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // 横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // 竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    //切换横竖屏
    private void toggleOrientation() {
        // Portrait switches to landscape; any other reported orientation switches to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }
}
