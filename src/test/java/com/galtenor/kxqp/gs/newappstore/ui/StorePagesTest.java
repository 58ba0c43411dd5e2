package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The pages the store's discover list opens (DiscoverAdapter, NewHorizontalItemAdapter, GameCompilationAdapter).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StorePagesTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private FragmentActivity store;

    @Before
    public void openStore() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void categoryAppListShowsItsTitleAndListsTheCategory() {
        NewStoreAppListActivity.start(store, "17", "Strategy", 5, 0, "商店页发现页", "商店页发现页_Strategy");
        NewStoreAppListActivity list = Robolectric.buildActivity(NewStoreAppListActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Strategy", ((TextView) list.findViewById(R.id.store_actionbar_title)).getText().toString());
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.store_fragment_content);
        assertEquals("17", page.getArguments().getString("category_id"));
    }

    @Test
    public void compilationPageHostsTheCompilationItNames() {
        GameCompilationActivity.start(store, "Best of May", 9, "b1");
        GameCompilationActivity page = Robolectric.buildActivity(GameCompilationActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment compilation = page.getSupportFragmentManager().findFragmentById(R.id.rl_container);
        assertTrue(compilation instanceof GameCompilationFragment);
        assertEquals(9, compilation.getArguments().getInt("compilationId"));
    }

    @Test
    public void bannerPageLoadsTheBannersLink() {
        BannerDetailActivity.start(store, "https://store.example/banner/3", "mainPage", "com.example.tanks");
        BannerDetailActivity banner = Robolectric.buildActivity(BannerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        WebView web = banner.findViewById(R.id.webView);
        assertEquals("https://store.example/banner/3", shadowOf(web).getLastLoadedUrl());
    }
}
