package com.galtenor.kxqp.gs.appstore.recommend.ui;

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

// The full app list of one store row (AppListDetailActivity -> AppListDetailFragment -> ItemHelper) as a row's
// title bar opens it, answered by a server of the test's own on this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppListDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private List<String> requests;
    private final String savedUrl = ServerUrls.rankListByTagUrl;
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // a returning user: the store's requests carry the user's token
        PassportManager.login(1L, "tests-token", 1L);
        requests = server.answer("/bytag", "{\"code\":0,\"data\":{\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\"},"
                + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]}}").requests("/bytag");
        ServerUrls.rankListByTagUrl = server.url() + "bytag";
    }

    @After
    public void tearDown() {
        ServerUrls.rankListByTagUrl = savedUrl;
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
    public void rowListShowsTheAppsOfItsAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListDetailActivity.class);
        intent.putExtra("type", "tag");
        intent.putExtra("id", 7);
        intent.putExtra("version", 2);
        intent.putExtra("title", "Hot shooters");
        AppListDetailActivity page = Robolectric.buildActivity(AppListDetailActivity.class, intent).setup().get();

        List<String> apps = new ArrayList<>();
        for (int i = 0; i < 500 && apps.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            apps.clear();
            collectTexts(root, R.id.recommend_rcyc_top_title_top_tv, apps);
        }
        assertEquals("Tanks", apps.get(0));
        assertEquals("Planes", apps.get(1));
        assertTrue(requests.get(0), requests.get(0).contains("\"id\":7"));
        assertTrue(requests.get(0), requests.get(0).contains("\"version\":2"));
    }
}
