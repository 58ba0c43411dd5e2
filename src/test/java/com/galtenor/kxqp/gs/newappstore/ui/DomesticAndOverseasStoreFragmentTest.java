package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.newappstore.adapter.NewStorePagerAdapter;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        for (int i = 0; i < 300 && overlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        store.getView().findViewById(R.id.search).performClick();
        assertEquals(SearchActivityWithDiscover.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
