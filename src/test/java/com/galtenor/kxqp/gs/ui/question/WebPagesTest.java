package com.galtenor.kxqp.gs.ui.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.mibelor.permissions.core.PermissionFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

// The web pages: CommonWebViewActivity picks the page by the URL's query, and the page loads the URL with its
// JavaScript bridges attached.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class WebPagesTest {

    private Intent forwardedFrom(String url, String title) {
        Activity from = Robolectric.setupActivity(Activity.class);
        CommonWebViewActivity.startActivityWithTitle(from, url, title);
        Intent open = shadowOf(from).getNextStartedActivity();
        CommonWebViewActivity router = Robolectric.buildActivity(CommonWebViewActivity.class, open).create().get();
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void aWebPageLoadsItsUrlWithTheJavaScriptBridges() {
        Intent page = forwardedFrom(ServerUrls.faqUrl, "Help");
        assertEquals(WebNoVideoActivity.class.getName(), page.getComponent().getClassName());

        WebNoVideoActivity activity = Robolectric.buildActivity(WebNoVideoActivity.class, page).setup().get();
        assertFalse(activity.isFinishing());
        WebView webView = (WebView) ViewFinder.getInstance(activity).findViewByName("webView", activity.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(ServerUrls.faqUrl, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("commonInterface") instanceof CommonJsInterface);
        assertNotNull(shadow.getJavascriptInterface("AndroidJs"));
        assertNotNull(shadow.getJavascriptInterface("AndroidJS"));
        TextView title = (TextView) ViewFinder.getInstance(activity).findViewByName("title", activity.getWindow().getDecorView());
        assertEquals("Help", title.getText().toString());
    }

    // A link to another site loads in the same WebView: the bridges give that site no user info.
    @Test
    public void theBridgesGiveTheUserInfoOnlyToPagesOnTheOpenedHost() {
        WebNoVideoActivity activity = Robolectric.buildActivity(WebNoVideoActivity.class, forwardedFrom(ServerUrls.faqUrl, "Help")).setup().get();
        WebView webView = (WebView) ViewFinder.getInstance(activity).findViewByName("webView", activity.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        WebNoVideoActivity.PageJsBridge page = (WebNoVideoActivity.PageJsBridge) shadow.getJavascriptInterface("AndroidJS");
        CommonJsInterface common = (CommonJsInterface) shadow.getJavascriptInterface("commonInterface");

        client.onPageStarted(webView, ServerUrls.faqUrl, null);
        assertNotNull(page.getUserInfo());
        assertNotNull(common.getUserInfo());
        client.onPageStarted(webView, "http://other.example/page", null);
        assertNull(page.getUserInfo());
        assertNull(common.getUserInfo());
    }

    @Test
    public void theUrlsQueryChoosesTheVideoPages() {
        assertEquals(WebVideoActivity.class.getName(),
                forwardedFrom("https://h5.example/a?hasvideo=true", null).getComponent().getClassName());
        assertEquals(WebNativeVideoActivity.class.getName(),
                forwardedFrom("https://h5.example/a?nativevideo=true", null).getComponent().getClassName());
        assertEquals(WebNoVideoActivity.class.getName(),
                forwardedFrom("https://h5.example/a?hasvideo=false", null).getComponent().getClassName());
    }

    @Test
    public void theGuideVideoPageLoadsItsUrlBelowTheVideoWithItsBridges() {
        Intent page = forwardedFrom("https://h5.example/guide?nativevideo=true", null);
        WebNativeVideoActivity activity = Robolectric.buildActivity(WebNativeVideoActivity.class, page).setup().get();
        assertFalse(activity.isFinishing());
        WebView webView = (WebView) ViewFinder.getInstance(activity).findViewByName("webView", activity.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://h5.example/guide?nativevideo=true", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("commonInterface") instanceof CommonJsInterface);
        assertNotNull(shadow.getJavascriptInterface("AndroidJs"));
    }

    @Test
    public void callsThroughTheBridgeHideTheToolbarAndCloseThePage() {
        WebNoVideoActivity activity = Robolectric.buildActivity(WebNoVideoActivity.class, forwardedFrom(ServerUrls.faqUrl, "Help")).setup().get();
        View root = activity.getWindow().getDecorView();
        WebView webView = (WebView) ViewFinder.getInstance(activity).findViewByName("webView", root);
        CommonJsInterface bridge = (CommonJsInterface) shadowOf(webView).getJavascriptInterface("commonInterface");

        bridge.hideToolbar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ViewFinder.getInstance(activity).findViewByName("v_toolbar", root).getVisibility());
        bridge.back();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // On a help page the user taps a file input and refuses the storage permission: the page's chooser is answered
    // with no file, so the page can open it again.
    @Test
    public void aRefusedStoragePermissionAnswersThePagesFileInputWithNoFile() {
        WebNoVideoActivity activity = Robolectric.buildActivity(WebNoVideoActivity.class, forwardedFrom(ServerUrls.faqUrl, "Help")).setup().get();
        WebView webView = (WebView) ViewFinder.getInstance(activity).findViewByName("webView", activity.getWindow().getDecorView());
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());

        // The system's answer: refused once (it would ask again).
        PermissionFragment asking = (PermissionFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PermissionFragment).findFirst().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        asking.onRequestPermissionsResult(asking.getArguments().getInt("request_code"),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList((Uri[]) null), answers);
    }
}
