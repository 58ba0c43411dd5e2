package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.newappstore.Bean.AppCategoryBean;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The new store's category page: with no answer to its categories request it shows its retry text; once its
// presenter hands it the categories it shows one tab per category (the first one selected) beside a pager with one
// app list per category, and a tab click moves the pager to that category.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class NewCategoryFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Before
    public void noServer() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // the category pages' own list requests find no server here
        ApiManager2.init("http://127.0.0.1:9/");
    }

    private static AppCategoryBean category(String id, String name) {
        AppCategoryBean bean = new AppCategoryBean();
        bean.id = id;
        bean.name = name;
        return bean;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void categoriesBecomeTabsAndPagesAndATabClickTurnsThePage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewCategoryFragment page = new NewCategoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();
        // The page's own request (no server here) fails first: the retry text shows in place of the tabs.
        for (int i = 0; i < 500 && root.findViewById(R.id.rl_try).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, root.findViewById(R.id.ll_view).getVisibility());
        assertEquals(root.getContext().getString(R.string.recommend_nodata_try), ((TextView) root.findViewById(R.id.tv_retry)).getText().toString());

        List<AppCategoryBean> categories = new ArrayList<>();
        categories.add(category("17", "Strategy"));
        categories.add(category("18", "Racing"));
        page.onCategoriesLoaded(categories, true);
        ShadowLooper.idleMainLooper();
        layout(root);

        RecyclerView tabs = root.findViewById(R.id.recycler_view);
        ViewPager pager = root.findViewById(R.id.view_pager);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Strategy", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getWidth() > 0 && pager.getHeight() == 1920);

        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        layout(root);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("18", ((NewStoreAPPListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(1)).getArguments().getString("category_id"));
    }
}
