/*
 * Configures a WebView for HTML5 banner content: JavaScript and DOM storage on, cache-first
 * loading, no file access, no zoom, no scrollbars, Safe Browsing off where the setting exists, and
 * software rendering. A chrome client reports load progress to Tracker, and every finger lift
 * becomes a click, so a listener set through setOnClickListener fires.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;

/**
 * 加载html5页面的webView
 */
public class BannerWebView extends BaseWebView {

    private ImageView placeHolder;

    public BannerWebView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so every instance has the same settings before anything is
     * loaded.
     */
    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        setHorizontalScrollBarEnabled(false);//水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块

        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //缩放操作
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件

        //其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webSettings.setAllowFileAccess(false); //禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        webSettings.setDomStorageEnabled(true);//开启DOM存储(本地存储)，默认false，可被本地存储API使用

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        if (placeHolder != null) {
            placeHolder.setVisibility(GONE);
        }

        setWebChromeClient(new WebChromeClient() {

            /**
             * 接收到标题回调
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Progress goes only to Tracker; the default handling is not called.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Tracker.onProgressChanged(this, view, newProgress);
            }
        });

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染

    }


    /**
     * Calls performClick on every ACTION_UP, including lifts that end a drag, and then still
     * passes the event to WebView's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setPlaceHolder(ImageView placeHolder) {
        this.placeHolder = placeHolder;
    }
}
