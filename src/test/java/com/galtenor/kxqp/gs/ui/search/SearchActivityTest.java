package com.galtenor.kxqp.gs.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.search.SearchClient;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.storage.GameDao;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.mibelor.ggspace.main.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class SearchActivityTest {

    @Test
    public void aHistoryTagSearchesItsWordOnTheResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameDao.getInstance(app).addHistory("minecraft");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View historyLayout = search.findViewById(R.id.history_layout);
        for (int i = 0; i < 100 && historyLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, historyLayout.getVisibility());
        ViewGroup history = search.findViewById(R.id.history);
        assertEquals(1, history.getChildCount());

        ((ViewGroup) history.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("minecraft", ((EditText) search.findViewById(R.id.search_input_view)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_pre_display).getVisibility());
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content) instanceof SearchResultFragment);
    }

    @Test
    public void typedTextIsAnsweredWithTheTitlesTheSearchServerFinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1001").commit();
        app.getSharedPreferences("sp_total_info", 0).edit().putBoolean("sp_key_is_search_key_result_enabled", true).commit();
        app.getSharedPreferences("sp_city_config", 0).edit()
                .putString("sp_city_config", "{\"regin\":[{\"id\":\"hk\",\"name\":\"Hong Kong\",\"type\":1}]}").commit();
        LocalServer server = new LocalServer();
        List<String> requests = server.answer("/search", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"list\":["
                + "{\"name\":\"Tanks\",\"pkgname\":\"com.example.tanks\"}]}}").requests("/search");
        SearchClient.setServerUrl(server.url() + "search");
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.search_input_view)).setText("tan");
            assertEquals(View.VISIBLE, search.findViewById(R.id.search_key_result_root_ll).getVisibility());
            RecyclerView list = search.findViewById(R.id.recycler_search_key_result_list);
            for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            SearchKeyResultAdapter adapter = (SearchKeyResultAdapter) list.getAdapter();
            assertEquals(1, adapter.getItemCount());
            assertEquals("Tanks", adapter.getItem(0).title);
            assertTrue(requests.get(0), requests.get(0).startsWith("q=tan&r=hk&"));
        } finally {
            SearchClient.setServerUrl(null);
            server.stop();
        }
    }

    // The user leaves the search screen before any search and comes back: a search then shows its result page.
    @Test
    public void aSearchAfterComingBackShowsTheResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameDao.getInstance(app).addHistory("minecraft");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        SearchActivity search = controller.get();
        View historyLayout = search.findViewById(R.id.history_layout);
        for (int i = 0; i < 100 && historyLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ViewGroup history = search.findViewById(R.id.history);
        ((ViewGroup) history.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content) instanceof SearchResultFragment);
    }
}
