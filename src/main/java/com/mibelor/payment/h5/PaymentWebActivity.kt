/*
 * Hosts the H5 payment page. startActivity puts channel and url into the intent, and initPage
 * reads them back, closing at once on an empty URL, then configures the WebView and loads the page
 * through Tracker. Links with the weixin: or alipays: scheme open an external app instead; for
 * channel 6 this sets pendingFinish, so the next onResume closes the page. Back walks the WebView
 * history before closing, and onDestroy tears the WebView down.
 */
package com.mibelor.payment.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.applog.tracker.Tracker
import com.mibelor.payment.R

class PaymentWebActivity : Activity() {

    companion object {
        fun startActivity(context: Context, channel: Int, url: String?) {
            val intent = Intent(context, PaymentWebActivity::class.java).apply {
                putExtra("channel", channel)
                putExtra("url", url)
            }
            context.startActivity(intent)
        }
    }

    private var webView: WebView? = null
    private var url: String? = null
    private var channel = 0
    /**
     * Set when channel 6 hands a URL to an external app, and cleared by the next onResume.
     */
    private var pendingFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_web)
        val window = window
        // Clearing the translucent flag and drawing the bar background lets the transparent
        // statusBarColor take effect. The layout flags let the content extend behind the status
        // bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        initPage()
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before finish, so it closes the page at most once per external launch.
        if (pendingFinish) {
            pendingFinish = false
            finish()
        }
    }

    private fun initPage() {
        val intent = intent
        if (intent != null) {
            url = intent.getStringExtra("url")
            channel = intent.getIntExtra("channel", 0)
        }
        // A missing or empty URL closes the page before the WebView is touched, which also keeps
        // url!! below from throwing.
        if (TextUtils.isEmpty(url)) {
            finish()
            return
        }

        webView = findViewById(R.id.webView)
        webView?.setBackgroundColor(Color.TRANSPARENT)
        configureWebView()
        webView?.let { Tracker.loadUrl(it, url!!) }
    }

    private fun configureWebView() {
        webView?.let { wv ->
            wv.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = true
                // LOAD_NO_CACHE fetches the page from the network on every open instead of from
                // the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                allowFileAccess = false
                setJavaScriptCanOpenWindowsAutomatically(true)
                loadsImagesAutomatically = true
                defaultTextEncodingName = "utf-8"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        setSafeBrowsingEnabled(false)
                    } catch (th: Exception) {
                        th.printStackTrace()
                    }
                }
            }
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the WebView from loading these scheme links itself; all
                // other URLs return false and load normally. If no app can handle the intent, the
                // exception is logged and the link is still consumed.
                if (!TextUtils.isEmpty(url) && (url.startsWith("weixin:") || url.startsWith("alipays:"))) {
                    try {
                        Log.e("PaymentWebActivity", "shouldOverrideUrlLoading url:$url")
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        // 该渠道跳转外部 app 后，回到页面时关闭
                        if (channel == 6) {
                            pendingFinish = true
                        }
                    } catch (th2: Exception) {
                        Log.e("PaymentWebActivity", "Can't parse url...$url")
                    }
                    return true
                }
                return false
            }
        }
        // Pages call the bridge as zmpayment, which needs the JavaScript setting enabled above.
        webView?.addJavascriptInterface(JsBridge(this), "zmpayment")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is always consumed: it goes back in the WebView history while there is any, and
        // closes the Activity only on the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard()
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Scripts are turned off and the cache cleared before destroy(). The field is then nulled,
        // so the null-safe calls elsewhere do nothing afterwards.
        webView?.let {
            it.settings.javaScriptEnabled = false
            it.clearCache(true)
            it.webChromeClient = null
            it.visibility = View.GONE
            it.removeAllViews()
            it.destroy()
        }
        webView = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch is reported to Tracker before the normal dispatch runs.
        Tracker.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
