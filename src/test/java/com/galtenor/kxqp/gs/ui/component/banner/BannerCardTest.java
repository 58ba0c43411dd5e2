package com.galtenor.kxqp.gs.ui.component.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.mibelor.ggspace.main.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The banner row (op_banner_layout) on a shown page.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class BannerCardTest {

    private static BannerItemBean item(String id) {
        BannerItemBean item = new BannerItemBean();
        item.id = id;
        item.type = "ourPlayBrowser";
        item.url = "https://example.invalid/" + id;
        return item;
    }

    // Two banners play on their own: while the host page is paused the banner stays put, and once it resumes
    // the next banner comes up.
    @Test
    public void pausedBannerStaysAndResumedBannerMovesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.op_banner_layout);
        // Robolectric keeps the window's visibility GONE; a shown window tells its views so
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        BannerCard card = activity.findViewById(R.id.op_banner_card);
        ViewPager2 pager = activity.findViewById(R.id.op_banner_viewpager);
        BannerBean bean = new BannerBean();
        bean.items = new ArrayList<>();
        bean.items.add(item("1"));
        bean.items.add(item("2"));
        card.setData(bean);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        card.onPause();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        card.onResume();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
    }
}
