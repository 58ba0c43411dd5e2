package com.galtenor.kxqp.gs.ui.component.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

// A tap on a banner of the component banner row (BannerCard) opens what its type names.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class BannerClickHandlerTest {

    // A default-browser banner with a web link opens the link in the device's browser (as on a device:
    // unresolved starts throw).
    @Test
    public void defaultBrowserBannerOpensTheLinkInTheBrowser() throws Exception {
        String url = "https://example.invalid/news/5";
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerItemBean item = new BannerItemBean();
        item.id = "5";
        item.type = "defaultBrowser";
        item.url = url;

        new BannerClickHandler(activity).handleClick(item);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
