package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.newappstore.adapter.NewStorePagerAdapter;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The store tab of the main screen's tab bar, hosted on its own.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class DomesticAndOverseasStoreFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void storeTabShowsItsPagesAndTheDiscoverPageOffersRetryOffline() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DomesticAndOverseasStoreFragment store = new DomesticAndOverseasStoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        ShadowLooper.idleMainLooper();

        ViewPager pager = store.getView().findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter().getCount() >= 2);
        DiscoverFragment discover = (DiscoverFragment) ((NewStorePagerAdapter) pager.getAdapter()).getItem(0);
        View retry = discover.getView().findViewById(R.id.rl_try);
        View overlay = (View) retry.getParent();
        for (int i = 0; i < 300 && retry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        store.getView().findViewById(R.id.search).performClick();
        assertEquals(SearchActivityWithDiscover.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoverPageLaysOutItsBannerRowWithPagesFillingThePager() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/shop/discovery/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":\"2\",\"type\":\"banner\","
                + "\"title\":\"Top\",\"idtype\":\"banner\",\"list\":[{\"id\":\"21\",\"desc\":\"Summer sale\"}]}]}}");
        ApiManager2.init(server.url());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DomesticAndOverseasStoreFragment store = new DomesticAndOverseasStoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        View root = store.getView();
        DiscoverFragment discover = (DiscoverFragment) ((NewStorePagerAdapter) ((ViewPager) root.findViewById(
                R.id.viewPager)).getAdapter()).getItem(0);
        RecyclerView rows = discover.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the next pages (asked once the list is laid out) have no rows
        server.answer("/shop/discovery/list", "{\"code\":1,\"data\":{\"list\":[]}}");
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            ShadowLooper.idleMainLooper();
        }

        ViewPager2 banner = root.findViewById(R.id.op_banner_viewpager);
        View page = ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(), page.getHeight());
        assertEquals(page.getWidth(), page.findViewById(R.id.op_banner_item_image).getWidth());
    }
}
