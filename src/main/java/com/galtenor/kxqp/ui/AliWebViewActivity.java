/*
 * Opens the URL from the "click_url" intent extra in one of two ways. When the "type" extra is
 * "apk", it hands the URL to an ApkUpdateHelper. Otherwise it inflates a layout and shows the page
 * in a WebView. Page navigation goes through a WebViewClient that starts tel/sms/mailto intents
 * and offers URLs to WebActionRouter. A WebChromeClient drives the progress bar, and a
 * DownloadListener sends page downloads back into downloadApk. Messages 101 and 102 on the Handler
 * reach the same two paths, and onDestroy drops pending messages and destroys the WebView.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.spush.WebActionRouter;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.update.ApkUpdateHelper;

import java.util.HashMap;
import java.util.Map;

public class AliWebViewActivity extends Activity {
    /**
     * Layout id resolved by name in onCreate; loadWebPage passes it to setContentView.
     */
    private int mActivity_ali_web_view;
    /**
     * Stays null in APK mode and after onDestroy, so the back key, the download callback and the
     * download listener check it before use.
     */
    private WebView wv_ali;

    /**
     * One helper per APK URL, so asking again for the same URL reuses its helper instead of
     * creating another.
     */
    public Map<String, ApkUpdateHelper> handlers = new HashMap<>();

    /**
     * Replaced by each newly created helper; until then it holds one built with the no-argument
     * constructor.
     */
    public ApkUpdateHelper currentHandler = new ApkUpdateHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity_ali_web_view = ResourceUtil2.getLayoutId(this, "activity_ali_web_view");
        Log.d("AliWebViewActivity", "mActivity_ali_web_view : " + mActivity_ali_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("click_url");
        // A missing "type" extra gives false, because "apk".equals(null) is false.
        boolean isApk = "apk".equals(intent.getStringExtra("type"));

        Log.d("AliWebViewActivity", "click_url : " + url);

        // URLUtil.isValidUrl is false for a null or empty URL, so a missing "click_url" ends the
        // activity before any view is set.
        if (!URLUtil.isValidUrl(url)) {
            finish();
            return;
        }

        // The APK path never calls setContentView, so wv_ali stays null for the whole life of the
        // activity.
        if (isApk) {
            downloadApk(url);
        } else {
            loadWebPage(url);
        }
    }

    String url = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; with no history, or with no WebView, the
        // default handling finishes the activity.
        if (wv_ali != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_ali.canGoBack()) {
                // 当WebView可以返回时（即WebView当前加载的页面不是首页），返回上一页而不关闭应用
                wv_ali.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued 101/102 messages so downloadApk or loadWebPage cannot run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (wv_ali != null) {
            wv_ali.stopLoading();
            wv_ali.destroy();
            // Clearing the field makes later callbacks, such as a helper's onFinished, take their
            // no-WebView branch.
            wv_ali = null;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity. Code 101 treats obj as an APK URL and 102 treats it as a page URL; any other code
     * is ignored, and an obj that is not a String fails the cast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    String apkUrl = (String) msg.obj;
                    downloadApk(apkUrl);
                    break;
                case 102:
                    String url = (String) msg.obj;
                    loadWebPage(url);
                    break;
            }
        }
    };

    /**
     * A known URL only reruns checkNetworkAndUpdate on its stored helper and keeps the callback it
     * got the first time. A new URL gets a helper that is set up, stored and given its callback
     * before the update starts.
     */
    private void downloadApk(String apkUrl) {
        ApkUpdateHelper handler = null;
        if (handlers.containsKey(apkUrl)) {
            handler = handlers.get(apkUrl);
            handler.checkNetworkAndUpdate();
        } else {
            handler = new ApkUpdateHelper(this);
            handler.setUrl(apkUrl);
            handlers.put(apkUrl, handler);
            currentHandler = handler;

            handler.callback = new ApkUpdateHelper.Callback() {
                @Override
                public void onFinished() {
                    // In APK mode wv_ali is null, so the activity finishes. In page mode with
                    // history, the WebView steps back one page instead.
                    if (!isFinishing() && (wv_ali == null || !wv_ali.canGoBack())) {
                        finish();
                    } else if (wv_ali != null && wv_ali.canGoBack()) {
                        wv_ali.goBack();
                    }
                }
            };
            handler.checkNetworkAndUpdate();
        }

    }

    private void loadWebPage(String webUrl) {
        // Each call inflates the layout again and looks up a fresh WebView, replacing wv_ali.
        setContentView(mActivity_ali_web_view);
        int resId = ResourceUtil2.getViewId(this, "wv_ali");
        Log.d("AliWebViewActivity", "wv_ali : " + resId);
        wv_ali = (WebView) findViewById(resId);

        // A layout without the wv_ali view, or an empty URL, ends the activity.
        if (wv_ali == null || TextUtils.isEmpty(webUrl)) {
            finish();
            return;
        }


        wv_ali.getSettings().setJavaScriptEnabled(true);
        // These named interfaces are removed before any page loads in the JavaScript-enabled view.
        wv_ali.removeJavascriptInterface("searchBoxJavaBridge_");
        wv_ali.removeJavascriptInterface("accessibility");
        wv_ali.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = wv_ali.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache lives in a "webcache" folder under the app's private files directory.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/" + "webcache";
        wv_ali.getSettings().setAppCachePath(cacheDirPath);
        wv_ali.getSettings().setAppCacheEnabled(true);

        // One router per page load, shared by every URL override from this WebView.
        WebActionRouter router = new WebActionRouter(this);

        wv_ali.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("AliWebViewActivity", "内部url：" + url);
                // The code treats a hit result of known type with non-empty extra as a tapped
                // element, and other cases as navigation without a tap.
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();

                if (hitTestResult != null) {
                    // This branch always returns true, so the WebView never loads the URL on its
                    // own. A tel/sms/mailto URL also starts an outside app, and then every
                    // non-empty URL is offered to the router; if the router declines, the URL is
                    // loaded through Tracker.loadUrl.
                    if (hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE && !TextUtils.isEmpty(hitTestResult.getExtra())) {
                        if (!TextUtils.isEmpty(url)) {
                            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.w("AliWebViewActivity", "no activity for url: " + url, e);
                                }
                            }

                            if (!router.handle(url)) {
                                Tracker.loadUrl(view, url);
                            }
                        }
                        return true;
                    }

                    // Without a tapped element the router can still claim the URL. Otherwise the
                    // default return of false lets the WebView load it. A null hit result skips
                    // the router.
                    if (router.handle(url)) {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ProgressBar pb_bar;
        TextView tv_show;
        int pg_bar = ResourceUtil2.getViewId(this, "pg_bar");
        int tv_show_id = ResourceUtil2.getViewId(this, "tv_show");

        // The progress UI is wired only when both view ids resolve to non-zero; otherwise no
        // chrome client is set.
        if (pg_bar != 0 && tv_show_id != 0) {
            pb_bar = findViewById(pg_bar);
            tv_show = findViewById(tv_show_id);
            wv_ali.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Tracker.onProgressChanged(this, view, newProgress);
                    // For example, 30 shows the loading text and sets the bar to 30; 70 hides the
                    // text but keeps the bar at 70; 100 hides both.
                    if (newProgress == 100) {
                        //加载完毕
                        tv_show.setText("");
                        tv_show.setVisibility(View.GONE);
                        pb_bar.setVisibility(View.GONE);
                    } else {
                        //加载中
                        if (newProgress > 50) {
                            tv_show.setText("");
                            tv_show.setVisibility(View.GONE);
                        } else {
                            tv_show.setText("正在加载。。。");
                            tv_show.setVisibility(View.VISIBLE);
                        }
                        pb_bar.setVisibility(View.VISIBLE);
                        pb_bar.setProgress(newProgress);
                    }
                }
            });
        }


        // Every download the page starts goes to downloadApk, whatever its mime type. The WebView
        // then steps back, or hides itself if it has no history.
        wv_ali.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long l) {
                //监听下载，点击下载链接时交给应用内的下载处理
                downloadApk(url);
                if (wv_ali != null) {
                    //回退
                    if (wv_ali.canGoBack()) {
                        wv_ali.goBack();
                    } else {
                        wv_ali.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The first page uses Tracker.loadUrl, the same path as tapped links.
        Tracker.loadUrl(wv_ali, webUrl);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
