package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.ab.abContent.MiniGameListFragment;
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// Pages on the rank list (RankFragment): the mini games of a rank and a developer's games, a page at a time,
// answered by a server of the test's own on this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankListPagesTest {
    private static final String TWO_GAMES = "{\"code\":1,\"data\":{\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"size\":\"1024\"},"
            + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\",\"size\":\"2048\"}]}}";
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        PassportManager.login(1L, "tests-token", 1L);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[]{"/app/list/rank", "/game/list/developer"}) {
            server.createContext(path, exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(body);
                byte[] bytes = (body.contains("page=0") ? TWO_GAMES : "{\"code\":1,\"data\":{\"list\":[]}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
            });
        }
        server.start();
        ApiManager2.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void miniGameListShowsTheGamesOfItsRank() throws Exception {
        Bundle args = new Bundle();
        args.putString("category_id", "30");
        args.putString("category_string", "Mini games");
        assertShowsTwoGames(new MiniGameListFragment(), args);
        String first = requests.get(0);
        assertTrue(first, first.contains("rankId=30"));
    }

    @Test
    public void developerPageShowsTheGamesOfItsAnswer() throws Exception {
        Bundle args = new Bundle();
        args.putString("GAME_ID", "12");
        args.putString("GROUP_ID", "3");
        args.putString("DEVELOPER_ID", "9");
        assertShowsTwoGames(new AppManufacturerFragment(), args);
        String first = requests.get(0);
        assertTrue(first, first.contains("gameid=12") && first.contains("groupId=3") && first.contains("developerId=9"));
    }

    private void assertShowsTwoGames(Fragment page, Bundle args) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            titles.clear();
            collectTitles(root, titles);
        }
        assertEquals(2, titles.size());
        assertEquals("Tanks", titles.get(0));
        assertEquals("Planes", titles.get(1));
        assertTrue(requests.get(0), requests.get(0).contains("page=0"));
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
}
