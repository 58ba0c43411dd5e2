package com.galtenor.kxqp.bitmap.ui.imp.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.newappstore.adapter.DiscoverAdapter;
import com.galtenor.kxqp.gs.newappstore.adapter.NewHorizontalItemAdapter;
import com.galtenor.kxqp.gs.newappstore.adapter.NewStorePagerAdapter;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.ui.DiscoverFragment;
import com.galtenor.kxqp.gs.newappstore.ui.DomesticAndOverseasStoreFragment;
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment;
import com.galtenor.kxqp.gs.ui.container.card.BannerCard2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// The store's lists as they show an answer: the rank tab's and the categories page's rows (RankItemBinder on
// rank_list_item) and the Discover page's rows (DiscoverAdapter, one layout per item style, from the server's answer).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StoreListRowsTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private FragmentActivity host;
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void openHost() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static JSONObject rankAnswer(String categoryId) {
        List<GaltenorAppInfo> apps = RankingRepository.getInstance(RuntimeEnvironment.getApplication())
                .parseListResponse("{\"code\":0,\"data\":[{\"cate\":\"hot\",\"list\":["
                        + "{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"size\":\"1024\",\"star\":8},"
                        + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\",\"size\":\"2048\"}]}]}").data;
        List<JSONObject> rows = new ArrayList<>();
        for (GaltenorAppInfo app : apps) {
            rows.add(RankModel.buildItemJson(app, categoryId));
        }
        JSONObject group = new JSONObject();
        group.put("type", BannerCard2.TYPE);
        group.put("id", RankModel.oneColumnType);
        group.put("items", rows);
        group.put("hasMore", true);
        List<JSONObject> groups = new ArrayList<>();
        groups.add(group);
        JSONObject page = new JSONObject();
        page.put("items", groups);
        return page;
    }

    private static List<String> shownTitles(View root) {
        List<View> views = new ArrayList<>();
        collectViews(root, R.id.search_result_item_title, views);
        List<String> titles = new ArrayList<>();
        for (View title : views) {
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    private static void collectViews(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private List<String> showAnswer(RankFragment page, String categoryId) throws Exception {
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        args.putString("category_name", "Hot");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The page's own first request (no server here) ends before the answer is handed in.
        for (int i = 0; i < 300 && page.refreshing; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        page.onDataLoaded(rankAnswer(categoryId));
        ShadowLooper.idleMainLooper();
        View root = page.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return shownTitles(root);
    }

    // At phone size each app is one line: its icon, name and button side by side.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rankTabShowsTheRowsOfItsAnswerOneLineAnApp() throws Exception {
        RankFragment page = new RankFragment();
        List<String> titles = showAnswer(page, "1");
        assertEquals(2, titles.size());
        assertEquals("Tanks", titles.get(0));
        assertEquals("Planes", titles.get(1));
        List<View> names = new ArrayList<>();
        collectViews(page.getView(), R.id.search_result_item_title, names);
        for (View name : names) {
            View row = (View) name.getParent().getParent();
            View icon = row.findViewById(R.id.search_result_item_icon_container);
            View button = row.findViewById(R.id.op_download_item_look);
            String where = "row " + row.getHeight() + " px, icon at " + icon.getLeft() + ", name at " + name.getLeft();
            assertTrue(where, row.getHeight() <= 300 && icon.getRight() <= ((View) name.getParent()).getLeft());
            assertTrue(where, ((View) button.getParent().getParent()).getLeft() >= ((View) name.getParent()).getRight());
        }
    }

    @Test
    public void categoriesPageShowsTheRowsOfItsAnswer() throws Exception {
        List<String> titles = showAnswer(new CategoryListFragment(), "17");
        assertEquals(2, titles.size());
        assertEquals("Tanks", titles.get(0));
    }

    // Store › Categories shows its rows in the pane beside the category tabs (360 - 88 dp at phone size): each row's
    // score has the width of its words beside the stars (it wrapped in 48 px), and the name 100dp or more (it had 80dp).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoriesRowsInTheirPaneKeepTheScoreOnOneLine() throws Exception {
        CategoryListFragment page = new CategoryListFragment();
        showAnswer(page, "17");
        View root = page.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(3 * (360 - 88), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 3 * (360 - 88), 1920);
        List<View> scores = new ArrayList<>();
        collectViews(root, R.id.search_result_item_rate_score, scores);
        assertEquals(2, scores.size());
        for (View score : scores) {
            View name = ((View) score.getParent().getParent()).findViewById(R.id.search_result_item_title);
            assertTrue(score.getWidth() >= ((TextView) score).getPaint().measureText(((TextView) score).getText().toString()));
            assertTrue("name " + name.getWidth() + " px", name.getWidth() >= 3 * 100);
        }
    }

    // The Discover page's grid row (app_grid_new) as the server answers it: each app's button reads the server's
    // buttonText, as RankingItem.getStateNameResult gives it for an app not downloaded.
    @Test
    public void discoverGridRowButtonsReadTheServersButtonText() throws Exception {
        server.answer("/shop/discovery/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":\"8\",\"type\":\"app_grid_new\","
                + "\"title\":\"New\",\"list\":[{\"name\":\"Tanks\",\"pkg\":\"p.a\",\"desc\":\"d\",\"buttonText\":\"Get\"},"
                + "{\"name\":\"Planes\",\"pkg\":\"p.b\",\"desc\":\"d\",\"buttonText\":\"Get\"}]}]}}");
        ApiManager2.setBaseUrl(server.url());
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
        server.answer("/shop/discovery/list", "{\"code\":1,\"data\":{\"list\":[]}}");
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            ShadowLooper.idleMainLooper();
        }
        List<View> buttons = new ArrayList<>();
        collectViews(root, R.id.bt_switch, buttons);
        assertEquals(2, buttons.size());
        for (View button : buttons) {
            assertEquals("Get", ((TextView) button).getText().toString());
        }
    }

    // Store › Discover's ranked rows (app_grid): the first two rows' white numbers read on their badges.
    @Test
    public void discoverRankedRowsNumbersReadOnTheirBadges() {
        List<StoreLayoutMap.AppModel> apps = new ArrayList<>();
        for (String name : new String[]{"Tanks", "Planes"}) {
            StoreLayoutMap.AppModel app = new StoreLayoutMap.AppModel();
            app.style = R.layout.item_new_store_discover_download;
            app.name = name;
            app.mGaltenorAppInfo = new GaltenorAppInfo();
            app.mGaltenorAppInfo.appName = name;
            apps.add(app);
        }
        NewHorizontalItemAdapter adapter = new NewHorizontalItemAdapter(host, apps, null);
        for (int i = 0; i < apps.size(); i++) {
            ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            TextView number = row.findView(R.id.tv_icon_rank);
            Drawable badge = ((ImageView) row.findView(R.id.iv_icon_rank)).getDrawable();
            assertEquals(String.valueOf(i + 1), number.getText().toString());
            assertTrue(ColorUtils.calculateContrast(number.getCurrentTextColor(),
                    ((GradientDrawable) badge).getColor().getDefaultColor()) >= 3);
        }
    }

    @Test
    public void discoverRowIsCreatedFromItsStylesLayout() {
        StoreLayoutMap.CategoryModel collection = new StoreLayoutMap.CategoryModel();
        collection.style = StoreLayoutMap.getLayoutId("smallsize_style_v2");
        collection.span = 1;
        List<StoreLayoutMap.CategoryModel> items = new ArrayList<>();
        items.add(collection);
        DiscoverAdapter adapter = new DiscoverAdapter(host, items, null);
        ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        assertEquals(R.layout.item_new_store_collection, adapter.getItemViewType(0));
        assertNotNull(row.findView(R.id.recycler_view));
    }
}
