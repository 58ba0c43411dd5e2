package com.galtenor.kxqp.bitmap.ui.imp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The rank tab of the main screen's tab bar, hosted on its own; the store's server is not reachable here.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankingGroupFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void rankTabOffersRetryWhenTheCategoriesCannotBeLoaded() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingGroupFragment rank = new RankingGroupFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();

        View retry = rank.getView().findViewById(R.id.tv_try);
        for (int i = 0; i < 300 && retry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, rank.getView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void rankListAnswerKeepsTheFirstCategoryAndFailsWithoutOne() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        RankingRepository ranks = RankingRepository.getInstance(app);
        ResponseData<List<GaltenorAppInfo>> failed = ranks.parseListResponse(null);
        assertEquals(1, failed.code);
        assertEquals(app.getString(R.string.server_wrong), failed.msg);

        ResponseData<List<GaltenorAppInfo>> ok = ranks.parseListResponse("{\"code\":0,\"data\":["
                + "{\"cate\":\"hot\",\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"size\":\"1024\"}]},"
                + "{\"cate\":\"new\",\"list\":[{\"name\":\"Other\",\"pkg\":\"com.example.other\"}]}]}");
        assertEquals(0, ok.code);
        assertEquals(1, ok.data.size());
        assertEquals("com.example.tanks", ok.data.get(0).getAppPackageName());
        assertEquals(1024L, ok.data.get(0).getAppSize());
    }

    // A new view of the tab loads its categories again into the same fragment: one page per category.
    @Test
    public void categoriesLoadedAgainGiveOnePagePerCategory() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingGroupFragment rank = new RankingGroupFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        List<AppCategory> categories = new ArrayList<>();
        for (String id : new String[]{"4", "7"}) {
            AppCategory category = new AppCategory();
            category.id = id;
            category.categoryName = "cate" + id;
            categories.add(category);
        }

        rank.onCategoriesLoaded(categories);
        rank.onCategoriesLoaded(categories);
        ViewPager2 pager = rank.getView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
    }
}
