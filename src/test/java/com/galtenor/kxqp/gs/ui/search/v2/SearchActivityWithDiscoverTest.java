package com.galtenor.kxqp.gs.ui.search.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.storage.GameDao;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class SearchActivityWithDiscoverTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void searchedKeywordIsStoredAndShownAsHistory() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchActivityWithDiscover.start(store, "minecraft", 6);
        Intent intent = shadowOf(store).getNextStartedActivity();
        SearchActivityWithDiscover search = Robolectric.buildActivity(SearchActivityWithDiscover.class, intent).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_layout).getVisibility());
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content) instanceof SearchResultFragment);
        for (int i = 0; i < 100 && GameDao.getInstance(app).query("history").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("minecraft", GameDao.getInstance(app).query("history").get(0));

        SearchActivityWithDiscover.start(store, 6);
        SearchActivityWithDiscover again = Robolectric.buildActivity(SearchActivityWithDiscover.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        View history = again.findViewById(R.id.history_layout);
        for (int i = 0; i < 100 && history.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void keywordsNamingVpnAreRefusedWhateverTheirSpacingOrCase() {
        SearchPresenter presenter = new SearchPresenter(RuntimeEnvironment.getApplication(), null);
        assertTrue(presenter.checkBlackApp("My V PN"));
        assertTrue(!presenter.checkBlackApp("minecraft"));
        presenter.release();
    }
}
