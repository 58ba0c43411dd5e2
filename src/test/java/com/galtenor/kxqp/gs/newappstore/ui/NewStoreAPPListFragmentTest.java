package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtenor.kxqp.LocalServer;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The new store's category app list as it opens for a signed-in user: its presenter asks the store's category list API (a server of the
// test's own on this machine) for the category's first page and the list shows one row per app of the answer.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class NewStoreAPPListFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // the store's API client carries the signed-in user's token
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/shop/game/list/category", "{\"code\":1,\"data\":{\"list\":["
                + "{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"size\":\"1024\",\"star\":\"8\"},"
                + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\",\"size\":\"2048\"}]}}");
        ApiManager2.init(server.url());
    }

    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.tv_name && view.getVisibility() == View.VISIBLE
                && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    @Test
    public void categoryListShowsTheRowsOfTheServersAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewStoreAPPListFragment page = new NewStoreAPPListFragment();
        Bundle args = new Bundle();
        args.putString("category_id", "17");
        args.putInt("url_type", 5);
        args.putString("source_from", "fromCategory");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        View root = page.getView();
        SwipeRefreshLayout refresh = root.findViewById(R.id.ptrv_refresh);
        for (int i = 0; i < 300 && (server.last("/shop/game/list/category") == null || refresh.isRefreshing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        List<String> names = new ArrayList<>();
        collectNames(root, names);
        assertEquals("id=17&page=0&pageSize=20", server.last("/shop/game/list/category"));
        assertEquals(2, names.size());
        assertEquals("Tanks", names.get(0));
        assertEquals("Planes", names.get(1));
    }
}
