package com.galtenor.kxqp.gs.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.appstore.category.ui.CategoryListActivity;
import com.galtenor.kxqp.gs.appstore.recommend.ui.AppListDetailActivity;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// Store list pages, answered by a server of the test's own on this machine: a category's page (CategoryListActivity ->
// CategoryListFragment -> GameListLoader) as the categories tab opens it, and the full app list of one store row
// (AppListDetailActivity -> AppListDetailFragment -> ItemHelper) as a row's title bar opens it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StoreListPagesTest {
    private final String savedCateListUrl = ServerUrls.goneloadCateListUrl;
    private final String savedByTagUrl = ServerUrls.rankListByTagUrl;
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        // a returning user: the store's requests carry the user's token
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/catelist", "{\"code\":0,\"data\":[{\"title\":\"Hot shooters\",\"type\":\"tag\",\"id\":7,\"version\":2,"
                + "\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"star\":\"4.5\"}]}]}");
        server.answer("/bytag", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\"},"
                + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]}}");
        ServerUrls.goneloadCateListUrl = server.url() + "catelist";
        ServerUrls.rankListByTagUrl = server.url() + "bytag";
    }

    @After
    public void tearDown() {
        ServerUrls.goneloadCateListUrl = savedCateListUrl;
        ServerUrls.rankListByTagUrl = savedByTagUrl;
    }

    @Test
    public void categoryPageShowsTheRowsAndAppsOfItsAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        intent.putExtra("cat_id", 3);
        intent.putExtra("cat_title", "Action");
        Activity page = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();

        List<String> apps = waitForApps(page, 1);
        List<String> rows = new ArrayList<>();
        collectTexts(page.getWindow().getDecorView(), R.id.gsappstore_recommend_item_top_title_tv, rows);
        List<String> titles = new ArrayList<>();
        collectTexts(page.getWindow().getDecorView(), R.id.title_tv, titles);
        assertTrue(titles.toString(), titles.contains("Action"));
        assertEquals("Hot shooters", rows.get(0));
        assertEquals("Tanks", apps.get(0));
        String request = server.requests("/catelist").get(0);
        assertTrue(request, request.contains("\"cate\":3"));
        assertTrue(request, request.contains("\"page\":0"));
    }

    @Test
    public void aRowWhoseNextPageFailsOffersARetryThatLoadsIt() throws Exception {
        server.answer("/bytag", "{\"code\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        intent.putExtra("cat_id", 3);
        intent.putExtra("cat_title", "Action");
        Activity page = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();

        View failed = waitForText(page, page.getString(R.string.store_list_load_failed));
        assertNotNull("the row's failed next page shows no retry", failed);
        server.answer("/bytag", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]}}");
        failed.performClick();

        assertNotNull("the retry shows no app of that page", waitForText(page, "Planes"));
    }

    @Test
    public void rowListShowsTheAppsOfItsAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListDetailActivity.class);
        intent.putExtra("type", "tag");
        intent.putExtra("id", 7);
        intent.putExtra("version", 2);
        intent.putExtra("title", "Hot shooters");
        Activity page = Robolectric.buildActivity(AppListDetailActivity.class, intent).setup().get();

        List<String> apps = waitForApps(page, 2);
        assertEquals("Tanks", apps.get(0));
        assertEquals("Planes", apps.get(1));
        String request = server.requests("/bytag").get(0);
        assertTrue(request, request.contains("\"id\":7"));
        assertTrue(request, request.contains("\"version\":2"));
    }

    /** Lays the page out until it shows at least {@code count} app titles (or about ten seconds pass). */
    private static List<String> waitForApps(Activity page, int count) throws InterruptedException {
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < 500 && apps.size() < count; i++) {
            View root = layOut(page);
            apps.clear();
            collectTexts(root, R.id.recommend_rcyc_top_title_top_tv, apps);
        }
        return apps;
    }

    /** Waits 20 ms, runs the main looper and lays the page out at 1080x1920. */
    private static View layOut(Activity page) throws InterruptedException {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Lays the page out until a view shows {@code text} (or about ten seconds pass); null if none does. */
    private static View waitForText(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            View found = findText(layOut(page), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
