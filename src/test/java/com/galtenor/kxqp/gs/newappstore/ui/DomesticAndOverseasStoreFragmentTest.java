package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.newappstore.adapter.NewStorePagerAdapter;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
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
        View rows = laidOutDiscoverPage("{\"id\":\"2\",\"type\":\"banner\","
                + "\"title\":\"Top\",\"idtype\":\"banner\",\"list\":[{\"id\":\"21\",\"desc\":\"Summer sale\"}]}");
        ViewPager2 banner = rows.findViewById(R.id.op_banner_viewpager);
        View page = ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(), page.getHeight());
        assertEquals(page.getWidth(), page.findViewById(R.id.op_banner_item_image).getWidth());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void discoverPageShowsBothAppsOfARowUnderItsTitle() throws Exception {
        RecyclerView rows = laidOutDiscoverPage("{\"id\":\"7\",\"type\":\"smallsize_style_v3\",\"title\":\"Picks\","
                + "\"idtype\":\"dailyFind\",\"list\":[{\"id\":\"1\",\"name\":\"Tanks of war\","
                + "\"pkg\":\"com.example.tanks\"},{\"id\":\"2\",\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]}");
        View row = rows.getChildAt(0);
        TextView title = row.findViewById(R.id.tv_category_title);
        ViewGroup apps = row.findViewById(R.id.recycler_view);
        assertEquals("Picks", title.getText().toString());
        assertTrue("title ends " + title.getBottom() + ", apps start " + apps.getTop(), title.getBottom() <= apps.getTop());
        assertEquals(2, apps.getChildCount());
        for (int i = 0; i < 2; i++) {
            View app = apps.getChildAt(i);
            assertTrue("app " + i + " at " + app.getLeft() + ".." + app.getRight(), app.getRight() <= 1080);
            // the name as the adapter breaks it: four letters over the rest
            assertEquals(2, ((TextView) app.findViewById(R.id.tv_name)).getLineCount());
        }
    }

    // With real text widths a grid row (three apps a column, one a line) leaves the small row after it on the first
    // screen, its apps side by side with two-line names.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void discoverPageFitsAGridRowAndShowsASmallRowsAppsSideBySide() throws Exception {
        String apps = "[{\"name\":\"Papa Puzzle\",\"pkg\":\"p.a\",\"desc\":\"d\"},{\"name\":\"Tanks of war\","
                + "\"pkg\":\"p.b\",\"desc\":\"d\"},{\"name\":\"Planes\",\"pkg\":\"p.c\",\"desc\":\"d\"}]";
        RecyclerView rows = laidOutDiscoverPage("{\"id\":\"8\",\"type\":\"app_grid_new\",\"title\":\"New\",\"list\":" + apps
                + "},{\"id\":\"9\",\"type\":\"smallsize_style_v2\",\"title\":\"Small\",\"list\":" + apps + "}");
        assertTrue("small row " + rows.getChildCount(), rows.getChildCount() == 2 && rows.getChildAt(1).getBottom() <= rows.getHeight());
        ViewGroup small = rows.getChildAt(1).findViewById(R.id.recycler_view);
        View second = small.getChildAt(1);
        assertTrue("second app at " + second.getLeft(), second.getLeft() >= small.getChildAt(0).getRight() && second.getRight() <= 1080);
        assertEquals(2, ((TextView) second.findViewById(R.id.tv_name)).getLineCount());
    }

    // One row of each style the store maps, a video row among them: each lays out, its title and More above its
    // list; a sideways list shows its second app on the screen, and each app's name is shown whole.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void discoverPageLaysOutARowOfEachStyleTitleFirstAndAppsSideBySide() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        String app = "{\"name\":\"Tanks of war\",\"pkg\":\"p.%s\",\"icon\":\"default_icon_v1\",\"desc\":\"d\","
                + "\"app_bean\":{\"name\":\"Tanks of war\",\"pkg\":\"p.%s\"}}";
        StringBuilder answer = new StringBuilder();
        for (String style : StoreLayoutMap.layoutMap.keySet()) {
            answer.append(answer.length() == 0 ? "" : ",").append("{\"id\":\"").append(style).append("\",\"type\":\"")
                    .append(style).append("\",\"title\":\"Row ").append(style).append("\",\"list\":[")
                    .append(String.format(app, style + 1, style + 1)).append(",")
                    .append(String.format(app, style + 2, style + 2)).append("]}");
        }
        RecyclerView rows = laidOutDiscoverPage(answer.toString());
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        int titled = 0;
        for (int step = 0; step < 80 && seen.size() < StoreLayoutMap.layoutMap.size(); step++) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                int position = rows.getChildAdapterPosition(row);
                if (row.getTop() < 0 || row.getBottom() > rows.getHeight() || !seen.add(position)) {
                    continue;
                }
                TextView title = row.findViewById(R.id.tv_category_title);
                View more = row.findViewById(R.id.tv_more);
                View list = row.findViewById(R.id.recycler_view);
                if (list == null || title == null) {
                    continue;
                }
                titled++;
                String where = title.getText() + ": title ends " + title.getBottom() + ", list starts " + list.getTop();
                assertTrue(where, title.getText().toString().startsWith("Row ") && title.getBottom() <= list.getTop());
                assertTrue(where, more == null || more.getVisibility() != View.VISIBLE || more.getBottom() <= list.getTop());
                ViewGroup apps = (ViewGroup) list;
                assertTrue(where + ", apps " + apps.getChildCount(), apps.getChildCount() >= 2);
                assertTrue(where + ", second app at " + apps.getChildAt(1).getLeft(), apps.getChildAt(1).getLeft() < 1080
                        && apps.getChildAt(1).getBottom() <= apps.getHeight());
                for (int a = 0; a < 2; a++) {
                    for (int id : new int[]{R.id.tv_name, R.id.app_name_tv}) {
                        TextView name = apps.getChildAt(a).findViewById(id);
                        if (name != null && name.isShown()) {
                            assertEquals(where, "Tanks of war", name.getText().toString().replace("\n", ""));
                            assertTrue(where + ", name " + name.getWidth() + " wide", name.getWidth() > 0
                                    && name.getLayout().getEllipsisCount(name.getLineCount() - 1) == 0);
                        }
                    }
                }
            }
            rows.scrollBy(0, 400);
            View root = rows;
            while (((View) root.getParent()).getId() != android.R.id.content) {
                root = (View) root.getParent();
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(StoreLayoutMap.layoutMap.size(), seen.size());
        assertEquals(9, titled);
    }

    // The store tab on a 1080x1920 screen, its Discover page's rows laid out with the one the server answers.
    private RecyclerView laidOutDiscoverPage(String row) throws Exception {
        server.answer("/shop/discovery/list", "{\"code\":1,\"data\":{\"list\":[" + row + "]}}");
        ApiManager2.setBaseUrl(server.url());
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
        return rows;
    }
}
