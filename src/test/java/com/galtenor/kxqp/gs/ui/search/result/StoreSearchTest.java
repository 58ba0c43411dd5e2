package com.galtenor.kxqp.gs.ui.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.search.SearchClient;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.provider.SearchProvider;
import com.mibelor.ggspace.main.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// Store search as the result page runs it: SearchResultModel -> SearchProvider -> the search SDK's client, which
// asks the search server (here a server of the test's own on this machine).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StoreSearchTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // A returning user: the app has stored the user id it sends with each search.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("uid", "1001").commit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", exchange -> {
            requests.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] bytes = ("{\"code\":1,\"msg\":\"ok\",\"data\":{\"list\":[{\"name\":\"Tanks\",\"pkgname\":\"com.example.tanks\","
                    + "\"star\":8,\"tag\":\"war,,action\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        SearchClient.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/search");
    }

    @After
    public void tearDown() {
        SearchClient.setServerUrl(null);
        server.stop(0);
    }

    private static void collectTitles(View view, List<String> titles) {
        if (view.getId() == R.id.search_result_item_title) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void resultPageShowsTheSearchServersAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchResultFragment page = SearchResultFragment.newInstance("tanks", new CityBean("hk", "Hong Kong"), 0, 0, "手动搜索");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            collectTitles(root, titles);
        }
        assertEquals("[Tanks]", titles.toString());
        assertTrue(requests.get(0), requests.get(0).startsWith("q=tanks&r=hk&"));
    }

    @Test
    public void withNoServerTheSearchGivesNothing() {
        server.stop(0);
        assertEquals("", SearchProvider.searchWithCache(RuntimeEnvironment.getApplication(), "tanks", "hk", 0));
    }
}
