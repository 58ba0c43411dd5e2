/*
 * Hosts a lottery web page in a WebView and ties it to native sharing and prize claiming. The page
 * comes from the targetUrl extra, or a fixed fallback, and is loaded after a NewYearJsBridge is
 * exposed to it as newYearInterface. Share results arrive two ways: a broadcast handled by
 * resultReceiver, and an IUiListener on the SocialShare instance. Successes on these paths report
 * to the presenter's uploadShare with channel 1 and 2 respectively. A prize id returned through
 * onActivityResult goes to the presenter's getPrize, whose onPrizeLoaded callback shows a claim
 * dialog. The receiver and share manager are set up in onCreate and released in onDestroy.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.model.ShareBean;
import com.galtenor.kxqp.task.share.SocialShare;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.mibelor.glide.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class LotteryActivity extends DeepBaseActivity implements PrizeContract.View2 {
    private WebProgressBarView progressBar;
    private WebView webView;
    private View statusBar;
    private NewYearJsBridge jsInterface;
    private SharePopupWindow shareDialog;
    private SocialShare shareManager;
    /**
     * Server site address, used only when onClick starts a fresh instance; getTargetUrl uses a
     * different fallback.
     */
    private static final String defaultUrl = ServerUrls.siteUrl;

    /**
     * Handles the share-result broadcast. Status 200 reloads the page, shows a toast and reports a
     * channel-1 share. Statuses 202 and 201 only show a toast. Any other code, including the -1
     * used when status_code is missing, is ignored.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            int status = intent.getIntExtra("status_code", -1);
            String msg = intent.getStringExtra("status_msg");
            LogUtil2.d(TAG, "get result from broadcast:" + status);

            if (status == 200) {
                webView.reload();
                Log.d(TAG, "get result from broadcast: success");
                ToastUtil.show(context, ResourceUtil2.getString(context, "share_success"));
                ((PrizeContract.Presenter) mPresenter).uploadShare(NewYearJsBridge.shareCount, 1);
            } else if (status == 202) {
                Log.d(TAG, "get result from broadcast: failed");
                ToastUtil.show(context, ResourceUtil2.getString(context, "share_error"));
            } else if (status == 201) {
                Log.d(TAG, "get result from broadcast: cancel");
                ToastUtil.show(context, ResourceUtil2.getString(context, "cancel_auth"));
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered from here until onDestroy. On Android 13 and later it is
        // registered as not exported, so broadcasts from other apps don't reach it.
        IntentFilter filter = new IntentFilter("com.zm.share.wechat.result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }

        initQqShare();
    }

    /**
     * Builds the listener and the SocialShare instance that showShareDialog, onActivityResult and
     * onDestroy use; shareManager stays null until this runs.
     */
    private void initQqShare() {
        IUiListener shareWithQQ = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Reports the share with channel 2, using the share count held by NewYearJsBridge.
                LogUtil2.d(TAG, "qq share onComplete: ");
                ToastUtil.show(mContext, "分享成功！");
                ((PrizeContract.Presenter) mPresenter).uploadShare(NewYearJsBridge.shareCount, 2);
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtil.show(mContext, "分享失败！");
                LogUtil2.d(TAG, "qq share onError: " + uiError.errorCode);
                LogUtil2.d(TAG, "qq share onError: " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                LogUtil2.d(TAG, "qq share onCancel: ");
                ToastUtil.show(mContext, "分享成功！");
                ((PrizeContract.Presenter) mPresenter).uploadShare(NewYearJsBridge.shareCount, 2);
            }
        };

        shareManager = SocialShare.create(this);
        shareManager.setUiListener(shareWithQQ);
    }


    public PrizeContract.Presenter createPresenter() {
        return new NewYearPresenter(mContext, this);
    }

    @Override
    protected void initId() {
        webView = (WebView) findId("webView");
        progressBar = (WebProgressBarView) findId("progressBar");
        statusBar = findId("status_bar");
        progressBar.setColor(Color.parseColor("#FA9B16"));
        initWebView();
    }


    /**
     * Order matters here: the bridge is added before Tracker.loadUrl, because objects added with
     * addJavascriptInterface appear only in pages loaded after the call.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        // Uses cached resources when present, even expired ones, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        String url = getTargetUrl();
        addJsInterface(webView);
        // Removes any objects registered under these three names from the page's JavaScript scope.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        Tracker.loadUrl(webView, url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the progress bar and status-bar view are hidden, and nothing in this
                // class makes them visible again.
                Tracker.onProgressChanged(this, view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (statusBar != null)
                        statusBar.setVisibility(View.GONE);//去掉加载进度条
                } else {
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history while there is any, and otherwise closes the activity; both
        // paths return true, so the default back handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //点击返回键
            hideKeyboard(this);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate and releases the share manager. Then it disables
        // scripts, clears the WebView cache in memory and on disk, detaches the clients, and
        // destroys and drops the WebView.
        super.onDestroy();

        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }

        shareManager.release();

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);//禁用js脚本

            webView.clearCache(true);//清理缓存
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();

            webView.destroy();//webivew销毁
            webView = null;
        }
    }


    private void addJsInterface(WebView web) {
        // The bridge is created at most once, and is registered only on API levels above 17.
        if (jsInterface == null) {
            jsInterface = new NewYearJsBridge(this);
            if (Build.VERSION.SDK_INT > 17) {
                web.addJavascriptInterface(jsInterface, "newYearInterface");
            }
        }
    }

    /**
     * targetUrl names the page to open; getTargetUrl substitutes a fixed address when the extra is
     * null or empty.
     */
    public static void start(Context context, String targetUrl) {
        Intent intent = new Intent(context, LotteryActivity.class);
        intent.putExtra("targetUrl", targetUrl);
        context.startActivity(intent);
    }

    private String getTargetUrl() {
        Intent intent = getIntent();
        String targetUrl = intent.getStringExtra("targetUrl");
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = "https://lottery.example/turnplate2/";
        }
        return targetUrl;
    }

    @Override
    public String getLayoutName() {
        return "activity_new_year_lottery";
    }


    /**
     * Only id 2 is handled: it opens another LotteryActivity on the server site address, and every
     * other id is ignored.
     */
    @Override
    public void onClick(int id) {
        if (id != 2) return;
        start(mContext, defaultUrl);
    }

    /**
     * Every result reloads the page. Request code 1 carries a prizeId to claim through the
     * presenter, which answers in onPrizeLoaded; any other code is passed to the share manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
        webView.reload();
        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                String prizeId = data.getExtras().getString("prizeId");
                if (!TextUtils.isEmpty(prizeId)) {
                    ((PrizeContract.Presenter) mPresenter).getPrize(prizeId);
                }
            }
        } else {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Does nothing unless loading succeeded. Shows the award dialog and fills its icon and title;
     * a description, formatted into the red_packet_desc string, is shown only for type 4.
     */
    @Override
    public void onPrizeLoaded(boolean success, ShareItem item) {
        if (!success) return;

        ShareItemClickListener shareClickListener = new ShareItemClickListener();

        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(mContext)
                .setLayoutName("dialog_receive_award_tips")
                .setRightText("炫耀一下")
                .setLeftText("确定")
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        // The prize item is attached as the clicked view's tag before that view is
                        // handed to the share click listener.
                        dialog.dismiss();
                        v.setTag(item);
                        shareClickListener.onClick(v);
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View v, Dialog dialog) {
                        dialog.dismiss();
                        // Passes the prize's icon url, url and title to the bridge's image share.
                        jsInterface.shareNewYearImage(item.iconUrl, item.url, item.title);
                    }
                })
                .build();
        dialog.show();

        // These views are looked up by resource name in the dialog's content view, after show().
        View contentView = dialog.getContentView();
        ImageView ivIcon = (ImageView) TextViewUtils.findView("iv_icon", contentView);
        TextView tvTitle = (TextView) TextViewUtils.findView("tv_prize_title", contentView);
        TextView tvDesc = (TextView) TextViewUtils.findView("tv_prize_desc", contentView);

        if (item.type == 4) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(String.format(ResourceUtil2.getString(mContext, "red_packet_desc"), item.description));
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        ImageLoader.with(this)
                .load(item.iconUrl)
                .into(ivIcon);
        tvTitle.setText(item.title);
    }

    public void getPrizeRequest(String id) {
        ((PrizeContract.Presenter) mPresenter).getPrize(id);
    }

    /**
     * The popup and its listener are built once and reused. Type 2 needs com.tencent.mobileqq and
     * shares to Qzone; type 5 needs com.tencent.mm and shares a web page with the share icon as
     * thumbnail. Other types do nothing. When the required app is missing, a toast is shown and
     * the popup stays open.
     */
    public void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(this);
            shareDialog.setListener(new MakeMoneySharePopup.OnShareItemClickListener() {
                @Override
                public void onItemClick(View v, int type) {
                    String title = ResourceUtil2.getString(mContext, "nyactivitys_share_title");
                    String desc = ResourceUtil2.getString(mContext, "nyactivitys_share_content");
                    switch (type) {
                        case 2:
                            //分享到QQ
                            if (!GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                                ToastUtil.show(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                                return;
                            }
                            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), ResourceUtil2.getDrawableId(mContext, "icon_share"));
                            // The Qzone share bean takes image paths, so the decoded icon is
                            // written to a cache file and its path is passed in a one-element
                            // list.
                            String path = ApkImageHelper.saveBitmapToCache(thumb);
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(path);
                            shareManager.shareToQzone(ShareBean.getImageTextQQZone(title, desc, NewYearJsBridge.shareText, urls));
                            shareDialog.dismiss();
                            break;
                        case 5:
                            if (!GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                                ToastUtil.show(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                                return;
                            }
                            Bitmap thumb1 = BitmapFactory.decodeResource(mContext.getResources(), ResourceUtil2.getDrawableId(mContext, "icon_share"));
                            // The web-page share gets the decoded bitmap directly, with 1 as its
                            // second argument.
                            shareManager.shareWebpage(ShareBean.getCommonBean(title, desc, NewYearJsBridge.shareText, thumb1), 1);
                            shareDialog.dismiss();
                            break;
                    }
                }
            });
        }
        // show is called only while the popup is closed, and anchors it on the activity's content
        // root.
        if (!shareDialog.isShowing()) shareDialog.show(findViewById(android.R.id.content));
    }
}
