package com.galtenor.kxqp.gs.ui.astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;
import com.sun.net.httpserver.HttpServer;
import com.zero.support.core.api.ApiManager2;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The abroad store page as it opens for a signed-in user: it asks the store's discover list (a server of the test's own on this
// machine) for its first page and shows one row per row of the answer: the banner row with its first banner's title, the app rows
// with their titles and apps.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AbroadStoreFragmentTest {
    private HttpServer server;
    private volatile String asked;
    private final List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        PassportManager.login(1L, "tests-token", 1L);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/shop/discovery/list", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] more = "{\"code\":1,\"data\":{\"list\":[]}}".getBytes(StandardCharsets.UTF_8);
            // the page's next pages and a row's further apps (shop/discovery/list/more): none
            if (exchange.getRequestURI().getPath().endsWith("/more") || asked != null) {
                pages.add(body);
                exchange.sendResponseHeaders(200, more.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(more); }
                return;
            }
            asked = body;
            byte[] bytes = ("{\"code\":1,\"data\":{\"list\":["
                    + "{\"id\":\"2\",\"type\":\"banner\",\"ver\":\"2\",\"title\":\"Top\",\"idtype\":\"banner\",\"list\":["
                    + "{\"id\":\"21\",\"name\":\"Summer sale\",\"compilationId\":21},{\"id\":\"22\",\"name\":\"Top racing\",\"compilationId\":22}]},"
                    + "{\"id\":\"3\",\"type\":\"smallsize\",\"ver\":\"2\",\"title\":\"Picks\",\"idtype\":\"collection\",\"list\":["
                    + "{\"id\":\"31\",\"name\":\"Racing set\",\"pkg\":\"\",\"compilationId\":31}]},"
                    + "{\"id\":\"4\",\"type\":\"flag_list\",\"ver\":\"2\",\"title\":\"New games\",\"idtype\":\"new\",\"list\":["
                    + "{\"id\":\"41\",\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\"},"
                    + "{\"id\":\"42\",\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        ApiManager2.init("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    @Test
    public void storePageShowsTheRowsOfTheServersAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbroadStoreFragment page = new AbroadStoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        View root = page.getView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && (asked == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        root.layout(0, 0, 1080, 1920);

        assertTrue(asked, asked.startsWith("page=0&"));
        // scrolled to its end, the page asks for its next page
        for (int i = 0; i < 300 && pages.stream().noneMatch(p -> p.startsWith("page=1&installed_list")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(pages.toString(), pages.stream().anyMatch(p -> p.startsWith("page=1&installed_list")));
        List<String> bannerTitles = new ArrayList<>();
        collectTexts(root, R.id.tv_banner_title, bannerTitles);
        assertEquals(1, bannerTitles.size());
        assertEquals("Summer sale", bannerTitles.get(0));
        List<String> titles = new ArrayList<>();
        collectTexts(root, R.id.tv_category_title, titles);
        assertEquals(2, titles.size());
        assertEquals("Picks", titles.get(0));
        assertEquals("New games", titles.get(1));
        List<String> names = new ArrayList<>();
        collectTexts(root, R.id.tv_name, names);
        assertEquals(3, names.size());
        assertEquals("Racing set", names.get(0));
        assertEquals("Tanks", names.get(1));
        assertEquals("Planes", names.get(2));
    }
}
