/*
 * Acts as a layout-less router that resolves a target URL from the launching Intent and starts one
 * of three web activities. The URL's query parameters decide which activity starts, and this
 * router finishes as soon as a result comes back. The URL comes from the "url" extra or, failing
 * that, from a numeric "src" code mapped to fixed addresses. The static start helpers are the
 * entry points: each packs the URL and options into extras, and the cloned Intent carries them on
 * to the chosen activity.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.util.Set;

public class CommonWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //解决Android 8.0 屏幕旋转异常
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            DensityUtil.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        // No content view is set; the activity only forwards its Intent.
        String url = getTargetUrl();
        routeToPage(url);

    }

    /**
     * An explicit non-empty "url" extra always wins over "src".
     */
    private String getTargetUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        LogUtil2.debug("CommonWebViewActivity", " url: " + url);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        // src values 0 to 5 select built-in addresses, and 5 also appends the display style as the
        // abtest parameter. A missing src (-1) or any other value returns null.
        int source = intent.getIntExtra("src", -1);
        if (source == 0) {
            return "https://mp.weixin.qq.com/s?__biz=MzU5OTY2MDgwMg==&mid=2247486069&idx=1&sn=93ed31a7d47e4c4f216f412029b79c9e&chksm=feb0ca18c9c7430e1e21d8705594c90ba8531d124343581369c489792ffdde58ac1b3d1c05e6&token=1174143565&lang=zh_CN#rd";
        } else if (source == 1) {
            return ServerUrls.forgetPwdUrl;
        } else if (source == 2) {
            return ServerUrls.cardUrl;
        } else if (source == 3) {
            return ServerUrls.faqUrl;
        } else if (source == 4) {
            return ServerUrls.conCodeUrl;
        } else if (source == 5) {
            return ServerUrls.guideUrl + "&abtest=" + AppConfig.getDisplayStyle(CommonWebViewActivity.this);
        }
        return null;
    }

    /**
     * 根据url的查询参数路由到视频、原生视频或无视频的网页界面
     *
     * @param url 路由的目标url
     */
    private void routeToPage(String url) {
        // Any exception finishes this activity without starting anything, including Uri.parse
        // throwing on a null URL from getTargetUrl.
        try {
            Uri uri = Uri.parse(url);
            boolean uploadPageViewEvent = getIntent().getBooleanExtra("upload_page_view_event", false);
            String currentPage = getIntent().getStringExtra("current_page");
            Bundle gameInfoBundle = getIntent().getBundleExtra("game_info");
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            // A URL without query parameters skips both video checks and goes to
            // WebNoVideoActivity.
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                String hasVideo = uri.getQueryParameter("hasvideo");
                Log.d("CommonWebViewActivity", "router: " + hasVideo);
                // Matching is exact, so hasvideo must be the lower-case string "true". When both
                // hasvideo and nativevideo are "true", hasvideo wins.
                if (TextUtils.equals(hasVideo, "true")) {
                    // The clone keeps every original extra and flag. The explicit url put matters
                    // when the URL came from src, because the original Intent then had no url
                    // extra.
                    Intent clone = (Intent) getIntent().clone();
                    String pkgName = getPackageName();
                    // setClassName plus setPackage pin the clone to this app's own package.
                    clone.setClassName(pkgName, WebVideoActivity.class.getName());
                    clone.setPackage(pkgName);
                    clone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    clone.putExtra("url", url);
                    clone.putExtra("upload_page_view_event", uploadPageViewEvent);
                    clone.putExtra("game_info", gameInfoBundle);
                    startActivityForResult(clone, 0);
                    return;
                } else {
                    String nativeVideo = uri.getQueryParameter("nativevideo");
                    Log.d("CommonWebViewActivity", "router: " + nativeVideo);
                    if (TextUtils.equals(nativeVideo, "true")) {
                        Intent clone = (Intent) getIntent().clone();
                        String pkgName = getPackageName();
                        clone.setClassName(pkgName, WebNativeVideoActivity.class.getName());
                        clone.setPackage(pkgName);
                        clone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clone.putExtra("url", url);
                        clone.putExtra("current_page", currentPage);
                        clone.putExtra("upload_page_view_event", uploadPageViewEvent);
                        clone.putExtra("game_info", gameInfoBundle);
                        startActivityForResult(clone, 0);
                        return;
                    }
                }

            }
            // Reached when there are no query parameters or neither video flag is "true". For
            // example, a URL whose only parameter is hasvideo=false lands here.
            Intent intent = getIntent();
            Intent clone = (Intent) intent.clone();
            String pkgName = getPackageName();
            clone.setClassName(pkgName, WebNoVideoActivity.class.getName());
            clone.setPackage(pkgName);
            clone.putExtra("url", url);
            clone.putExtra("url_type", intent.getStringExtra("url_type"));
            clone.putExtra("title", intent.getStringExtra("title"));
            clone.putExtra("upload_page_view_event", uploadPageViewEvent);
            clone.putExtra("game_info", gameInfoBundle);
            clone.putExtra("current_page", intent.getStringExtra("current_page"));
            // Every route uses request code 0; onActivityResult ignores the code and finishes.
            startActivityForResult(clone, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * gameInfoBundle must be non-null, because its current_page and title are read here and copied
     * into top-level extras that the routing and the target pages read.
     */
    public static void startActivity(Context context, String url, boolean uploadPageViewEvent, Bundle gameInfoBundle) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("upload_page_view_event", uploadPageViewEvent);
        intent.putExtra("game_info", gameInfoBundle);
        intent.putExtra("current_page", gameInfoBundle.getString("current_page"));
        intent.putExtra("title", gameInfoBundle.getString("title"));
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPayActivity(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Marks the launch with a fixed current_page value.
        intent.putExtra("current_page", "yuan_shen_pay");
        context.startActivity(intent);
    }

    public static void startActivityWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Alias for startActivityWithTitle.
     */
    public static void start(Context context, String url, String title) {
        startActivityWithTitle(context, url, title);
    }

    public static void startActivity(Context context, String url, boolean extra) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String url, int supportDownload, String bannerId, String bannerDownloadPkg) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        // WebNativeVideoActivity reads these three extras to decide whether page downloads are
        // handled and which banner package and id they are reported under.
        intent.putExtra("page_support_download", supportDownload);
        intent.putExtra("page_banner_id", bannerId);
        intent.putExtra("page_banner_download_pkg", bannerDownloadPkg);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String url, int withProgressBar) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("with_progress_bar", withProgressBar);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Tracker before normal dispatch, and the dispatch result is returned
        // unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
