package com.galtenor.kxqp.gs.appstore.category.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

// A store category's page (CategoryListActivity -> CategoryListFragment -> GameListLoader) as the categories tab
// opens it, answered by a server of the test's own on this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CategoryListActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private List<String> requests;
    private final String savedUrl = ServerUrls.goneloadCateListUrl;
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // a returning user: the store's requests carry the user's token
        PassportManager.login(1L, "tests-token", 1L);
        requests = server.answer("/catelist", "{\"code\":0,\"data\":[{\"title\":\"Hot shooters\",\"type\":\"tag\",\"id\":7,\"version\":2,"
                + "\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"star\":\"4.5\"}]}]}").requests("/catelist");
        ServerUrls.goneloadCateListUrl = server.url() + "catelist";
    }

    @After
    public void tearDown() {
        ServerUrls.goneloadCateListUrl = savedUrl;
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

    @Test
    public void categoryPageShowsTheRowsAndAppsOfItsAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        intent.putExtra("cat_id", 3);
        intent.putExtra("cat_title", "Action");
        CategoryListActivity page = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();

        List<String> rows = new ArrayList<>();
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < 500 && apps.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            rows.clear();
            apps.clear();
            collectTexts(root, R.id.gsappstore_recommend_item_top_title_tv, rows);
            collectTexts(root, R.id.recommend_rcyc_top_title_top_tv, apps);
        }
        List<String> titles = new ArrayList<>();
        collectTexts(page.getWindow().getDecorView(), R.id.title_tv, titles);
        assertTrue(titles.toString(), titles.contains("Action"));
        assertEquals("Hot shooters", rows.get(0));
        assertEquals("Tanks", apps.get(0));
        assertTrue(requests.get(0), requests.get(0).contains("\"cate\":3"));
        assertTrue(requests.get(0), requests.get(0).contains("\"page\":0"));
    }
}
