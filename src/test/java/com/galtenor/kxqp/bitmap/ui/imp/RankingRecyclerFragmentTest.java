package com.galtenor.kxqp.bitmap.ui.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The rank list of one category (RankingRecyclerFragment with its view model and adapter), answered by a
// server of the test's own on this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankingRecyclerFragmentTest {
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
        // a plain answer (no base64: the icon address holds a "="), which the app reads as it is
        requests = server.answer("/catelist", "{\"code\":0,\"data\":[{\"cate\":\"hot\",\"list\":["
                + "{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\",\"size\":\"1024\",\"icon\":\"http://127.0.0.1/icon?id=1\"},"
                + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\",\"size\":\"2048\"}]}]}").requests("/catelist");
        ServerUrls.goneloadCateListUrl = server.url() + "catelist";
    }

    @After
    public void tearDown() {
        ServerUrls.goneloadCateListUrl = savedUrl;
    }

    private static void collectNames(View view, List<String> names) {
        // a row holds a name view per style; the one in use has the app's name
        if (view.getId() == R.id.tv_name && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    @Test
    public void rankListShowsTheRowsOfItsCategorysAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingRecyclerFragment page = new RankingRecyclerFragment();
        Bundle args = new Bundle();
        args.putString("category_id", "7");
        args.putString("source_from", "mainPage");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);

        RecyclerView list = page.getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 500 && names.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            names.clear();
            collectNames(list, names);
        }
        assertEquals("Tanks", names.get(0));
        assertEquals("Planes", names.get(1));
        // the category is asked for by its id, from the first app on
        assertTrue(requests.get(0), requests.get(0).contains("\"id\":[\"7\"]"));
        assertTrue(requests.get(0), requests.get(0).contains("\"page\":\"0\""));
    }

    // The compliance notice is off (the default): an empty list offers to get apps, not the notice.
    @Test
    public void noDataTextOffersToGetAppsWhileTheComplianceNoticeIsOff() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankingRecyclerFragment page = new RankingRecyclerFragment();
        Bundle args = new Bundle();
        args.putString("category_id", "7");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        TextView noData = page.getView().findViewById(R.id.tv_no_data);
        assertEquals(host.getString(R.string.no_data_click_get), noData.getText().toString());
    }
}
